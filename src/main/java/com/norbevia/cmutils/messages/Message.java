/*
 * Message records form a doubly linked list through prev and next, and each record holds either a
 * resource id or literal text plus optional parameters. Formatting a record fills "{name}"
 * placeholders from parameters on that record or any record before it. The chain-level format and
 * formatAll walk the list from head to tail.
 */
package com.norbevia.cmutils.messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class Message
{
 protected Resource.Id          id;
 protected String               text;
 protected HashMap<String,String>    params;
 protected Message              next;
 protected Message              prev;

 public
 Message(Resource.Id rid)
 {
  id = rid;
 }

 public
 Message(String txt)
 {
  text = txt;
 }

 public
 Message param(String name, String value)
 {
  // setting a parameter is tricky because a message can
  // be composed of multiple messages and at this level
  // there is no knowledge on whether it will be used as
  // is or in conjunction with other message records.
  
  if (params == null)
  {
   params = new HashMap<String, String>();
  }
  // Only the first value set for a name is kept; a later call with the same name is ignored.
  if (params.containsKey(name) == false)
  {
   params.put(name, value);
  }
  return this;
 }

 public
 Message addDetail(Resource.Id detail)
 {
  return link(new Message(detail));
 }

 public
 Message addDetail(Message detail)
 {
  return link(detail);
 }

 public
 Message addDetail(String detail)
 {
  return link(new Message(detail));
 }

 /**
  * Appends m after the tail of this record's chain, not directly after this record, and returns m.
  */
 private
 Message link(Message m)
 {
  Message p = getMessageTail();
  p.next = m;
  m.prev = p;
  return m; 
 }

 public
 String format(Locale loc)
 {
  String msg = (id == null) ? text : id.load(loc);
  return insertParams(msg).toString();
 }

 public
 String format(Locale locale, String separator)
 {
  Message root;
  StringBuffer buf = new StringBuffer();
  boolean first = true;
  for (root = getMessageHead(); root != null; root = root.next) 
  { 
   String s = root.format(locale);
   // Empty records, such as the one made by a no-argument exception constructor, add neither text
   // nor a separator.
   if (s.length() != 0)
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
  }
  return buf.toString();
 }

 public
 ArrayList<String>
 formatAll(Locale loc)
 { 
  Message root;
  ArrayList<String> result = new ArrayList<String>();
  for (root = getMessageHead(); root != null; root = root.next)
  { 
   result.add(root.format(loc));
  }
  return result;
 }

 protected
 Message
 getMessageHead()
 { 
  Message head = this; 
  while (head.prev != null) head = head.prev;
  return head;
 }

 protected
 Message getMessageTail()
 { 
  Message tail = this;
  while (tail.next != null) tail = tail.next;
  return tail; 
 }

 /**
  * For "File {f} missing" with f=a.txt the result is "File a.txt missing"; an unknown name gives
  * "{f?}", and a "{" with no later "}" throws RuntimeException.
  */
 private
 StringBuffer insertParams(String txt)
 { 
  int start, end, pos;
  String param, value;
  StringBuffer buf = new StringBuffer(txt);
  pos = 0;
  while ((start = buf.indexOf("{", pos)) != -1)
  {
   if ((end = buf.indexOf("}", start + 1)) != -1)
   {
    param = buf.substring(start + 1, end);
    value = getParam(param);
    buf.replace(start, end + 1, value);
    // continue right after the inserted value
    pos = start + value.length();
   }
   else
   {
    throw new RuntimeException("invalid message format");
   }
  }
  return buf;
 }

 private
 String getParam(String name)
 {
  String value = null;
  // Walking toward the head makes the head's parameters visible to every record, and a record's
  // own value wins over earlier ones.
  for (Message m = this; m != null; m = m.prev) 
  {
   if (m.params != null)
   {
    value = m.params.get(name);
    if (value != null)
    {
     return value;
    }
   }
  }
  return '{' + name + "?}";
 }

 @Override
 public String
 toString()
 {
  return (id != null) ? id.toString() : text;
 }
}
