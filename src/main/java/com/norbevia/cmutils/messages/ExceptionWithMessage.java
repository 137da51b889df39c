/*
 * Common contract for message-carrying exceptions: adding parameters and detail records to a
 * Message chain, formatting it per locale, and exposing a code.
 */
package com.norbevia.cmutils.messages;

import java.util.ArrayList;
import java.util.Locale;

public
interface ExceptionWithMessage 
{
 Message param(String name, String value);
 Message addDetail(Resource.Id id);
 Message addDetail(String text);
 Message addDetail(Message m);
 ArrayList<String> getAllMessages(Locale locale);
 String format(Locale locale);
 String format(Locale locale, String separator);
 Resource.Id getCode();
}
