/*
 * Base for checked exceptions that carry a linked chain of Message records instead of a single
 * string. The constructors store the head of the given chain, addDetail puts new records in front
 * of it, and getMessage and the format methods render the records; format(Locale, String) also
 * takes in the cause chain through ExceptionUtils.
 */
package com.norbevia.cmutils.messages;

import java.util.ArrayList;
import java.util.Locale;

public abstract class CheckedException
 extends Exception
 implements ExceptionWithMessage
{
 private static final long serialVersionUID = -2958045466527346635L;

 /**
  * Kept at the head of the chain by the constructors and by addDetail.
  */
 protected Message message;

 public
 CheckedException()
 {
  this(new Message(""));
 }

 public
 CheckedException(Resource.Id code)
 {
  this(new Message(code));
 }

 public
 CheckedException(String text)
 {
  this(new Message(text));
 }

 public
 CheckedException(Message msg)
 {
  super();
  message = msg.getMessageHead(); 
 }

 public
 CheckedException(Throwable cause)
 {
  this(new Message(""), cause);
 }

 public
 CheckedException(String text, Throwable cause)
 {
  this(new Message(text), cause);
 }

 public
 CheckedException(Resource.Id code, Throwable cause)
 {
  this(new Message(code), cause);
 }

 public
 CheckedException(Message msg, Throwable cause)
 {
  super(cause);
  message = msg.getMessageHead(); 
 }

 public
 abstract
 Resource.Id getCode();

 public Message
 param(String name, String value)
 {
  message.param(name, value);
  return message;
 }

 public Message
 addDetail(Resource.Id id)
 {
  return addDetail(new Message(id));
 }

 public Message
 addDetail(String text)
 {
  return addDetail(new Message(text));
 }

 /**
  * The current chain is linked after m's tail, so the detail reads first: an exception with text
  * "B" given addDetail("A") formats as "A B".
  */
 public Message
 addDetail(Message m)
 {
  m.addDetail(message);
  message = m.getMessageHead();
  return message;
 }

 public String
 getMessage()
 {
  return message.format(Locale.getDefault(), " ");
 }

  public ArrayList<String>
 getAllMessages(Locale locale)
 {
  return ExceptionUtils.getAllMessages(this, locale);
 }

 /**
  * Formats the head record alone, with no later details and no causes.
  */
 public String
 format(Locale locale)
 {
  return message.format(locale);
 }

 /**
  * Every record is listed, empty ones included, followed by the toString text of plain causes
  * after the last message exception.
  */
 public String
 format(Locale locale, String separator)
 {
  StringBuffer buf = new StringBuffer();
  boolean first = true;
  for (String s : ExceptionUtils.getAllMessages(this, locale))
  { 
   if (first)
   {
    first = false;
   }
   else
   {
    buf.append(separator);
   }
   buf.append(s);
  }
  return buf.toString();
 }

 public Message
 message()
 {
  return message;
 }

 public String
 getRootStackTrace()
 {
  return ExceptionUtils.getRootStackTrace(this);
 }
}
