package com.norbevia.cmutils.messages;

import java.util.ArrayList;
import java.util.Locale;

import org.xml.sax.SAXException;

public class ExceptionUtils
{
 static
 public String
 getRootStackTrace(Throwable th)
 {
  Throwable cause;
  // Follows getCause, so SAXException wrapped exceptions are unwrapped too; a cause cycle would
  // loop forever.
  while ((cause = getCause(th)) != null)
  {
   th = cause;
  }

  StringBuffer buf = new StringBuffer(th.getClass().getName());
  for (StackTraceElement se : th.getStackTrace())
  {
   buf.append("\n\tat ").append(se.toString());
  }

  return buf.toString();
 } 

 static 
 public Throwable 
 getCause(Throwable th)
 {
  Throwable cause = th.getCause();
  if (cause != null) return cause;
  
  if (th instanceof SAXException)
  {
   return ((SAXException)th).getException();
  }
  return null;
 }

 static
 public ArrayList<String>
 getAllMessages(Throwable th, Locale locale)
 {
  ArrayList<String> result = new ArrayList<String>();
  Throwable guard = null;
  Throwable cause = th;
  while (cause != null)
  {
   // Each CheckedException or UncheckedException in the chain adds all its message records and
   // resets guard, so only plain throwables after the last one are listed.
   if (cause instanceof CheckedException || cause instanceof UncheckedException)
   {
    guard = null;
    Message message = (cause instanceof CheckedException)
     ? ((CheckedException)cause).message : ((UncheckedException)cause).message;
    result.addAll(message.formatAll(locale));
   }
   else
   {
    if (guard == null)
    {
     guard = cause;
    }
   }
   cause = getCause(cause);
  }

  // The first plain throwable after the last message exception and all its causes are appended as
  // toString text, after every message record.
  while (guard != null)
  {
   result.add(guard.toString());
   guard = getCause(guard);
  }
  return result;
 }
}
