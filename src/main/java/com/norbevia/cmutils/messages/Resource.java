/*
 * Looks up localized strings in a ResourceBundle named by the constructor's file name, and returns
 * the key itself whenever the bundle or the entry is missing.
 */
package com.norbevia.cmutils.messages;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Resource
{
 public interface Id
 {
  String load(Locale loc);
 }

 private final String fileName;

 public Resource(String filename)
 {
  fileName = filename;
 }

 public
 String loadString(String id, Locale locale)
 {
  try
  {
   ResourceBundle bundle = getBundle(locale);
   if (bundle == null) return id;
   String message = bundle.getString(id);
   return (message == null) ? id : message;
  }
  catch (MissingResourceException e)
  {
   return id;
  }
 }

 public
 String loadString(Id id, Locale locale)
 {
  try
  {
   // The key is id.toString(), which is also the result when nothing is found.
   ResourceBundle bundle = getBundle(locale, id);
   if (bundle != null)
   {
    String message = bundle.getString(id.toString());
    if (message != null)
    {
     return message;
    }
   }
  }
  catch (MissingResourceException e)
  {
  }
  return id.toString();
 }

 private
 ResourceBundle getBundle(Locale locale)
 {
  return ResourceBundle.getBundle(fileName, locale);
 }

 private
 ResourceBundle getBundle(Locale locale, Id id)
 {
  try
  {
   return ResourceBundle.getBundle(fileName, locale);
  }
  catch (MissingResourceException e)
  { 
   // If the plain name has no bundle, the name is tried again under the package path of the id's
   // class; package a.b with file Msgs gives "a/b/Msgs".
   String pkg = id.getClass().getPackage().getName().replace('.', '/');
   StringBuffer buf = new StringBuffer(pkg).append('/').append(fileName);
   try
   {
    return ResourceBundle.getBundle(buf.toString(), locale);
   }
   catch (MissingResourceException ee)
   {
    return null;
   }
  }
 }
}
