package com.norbevia.cmutils.path;

/** Class operates on a single search path element or collection of search strings and doubles
  the observed delimeter character wherever it is found.

  Note this expects no overlapped delimiters - its very easy to sytactically pervert decoding.
  Given a search path item such as '''ab'c'' note there will be conflicts with how to decode these
  based on the application of (foo'bar) and (foo''bar).
*/
public class SearchPathEncoder {
  public static String escapeDelimiter(String src, char delimiter)
  {
    char[] srcBuffer = new char[src.length()];
    // Each source char is written at most twice, so twice the source length always suffices; an
    // empty source yields an empty string.
    char[] destBuffer = new char[src.length() * 2];
    src.getChars(0, src.length(), srcBuffer, 0);

    int destPos = 0;
    int srcPos  = 0;
    while(srcPos < srcBuffer.length) {
      destBuffer[destPos] = srcBuffer[srcPos];
      // A delimiter is copied a second time, so "it's" with a quote delimiter becomes "it''s".
      if( srcBuffer[srcPos] == delimiter ) {
        destPos++;
        destBuffer[destPos] = srcBuffer[srcPos];
      }
      
      srcPos++;
      destPos++;
    }
    // Only the filled prefix is returned, as the buffer is usually longer than the result.
    return new String(destBuffer,0,destPos);
  }

  public static String signleQuoteString(String src) {
    return escapeDelimiter(src,'\'');
  }
  public static String quoteString(String src) {
    // Prefers double quotes, falls back to single quotes, and doubles embedded double quotes only
    // when both kinds occur.
    if( src.indexOf('"') < 0 )
      return "\"" + src + "\"";
    else if( src.indexOf('\'') < 0 )
      return "\'" + src + "\'";
    else
      return "\"" + escapeDelimiter(src,'"') + "\"";
  }
}
