/*
 * Escapes and unescapes the five predefined XML entities, and wraps dom4j XPath node selection.
 * escape scans for the first character needing replacement and returns the input unchanged when
 * there is none, so the common case builds no buffer. Otherwise it copies the unchanged runs and
 * inserts entity text between them. unescape jumps from one ampersand to the next, replacing only
 * the five named entities and copying anything else, including numeric references, as is.
 */
package com.norbevia.cmutils.xml;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.XPath;

/**
 * A collection of XML utilities.
 */

public class XMLUtils
{
    /**
     * Entity texts are kept as char arrays so they can be appended straight into the buffer.
     */
    private static final char[]
        ENCODED_QUOT = "&quot;".toCharArray(),
        ENCODED_AMP  = "&amp;".toCharArray(),
        ENCODED_APOS = "&apos;".toCharArray(),
        ENCODED_LT   = "&lt;".toCharArray(),
        ENCODED_GT   = "&gt;".toCharArray();

    /**
     * Use {@link #escape}
     */
    public static String encode(String str)
    {
        return escape(str);
    }

    /**
     * Escapes a string for XML. Replaces the popular entities (<, >, &, ' and ").
     * Double quotes are escaped. 
     */
    public static String escape(String str)
    {
        return escape(str, true);
    }

    /**
     * Escapes a string for XML. Replaces the popular entities (<, >, & and '),
     * and " if requested.
     *
     * @param str string to escape
     * @param quot escape the quot character?
     */
    public static String escape(String str, boolean quot)
    {
        String result = str;
        // Null and empty input both yield the empty string, never null.
        if (str == null || str.length() == 0)
        {
            return "";
        }
        int len = str.length();
        
        char[] entity = null;
        char[] cPtr = result.toCharArray();
        int p = 0;
        int lim = 0;
        
        /* We look for a needed escape character */
        
        for (lim = 0; lim < len; lim++)
        {
            // First pass: lim stops at the first character to replace. A double quote stops it
            // only when quot is set.
            char c = cPtr[lim];
            if (c == '<')
            {
                entity = ENCODED_LT;
                break;
            }
            else if (c == '>')
            {
                entity = ENCODED_GT;
                break;
            }
            else if (c == '"')
            {
                if (quot)
                {
                    entity = ENCODED_QUOT;
                    break;
                }
            }
            else if (c == '&')
            {
                entity = ENCODED_AMP;
                break;
            }
            else if (c == '\'')
            {
                entity = ENCODED_APOS;
                break;
            }
        }
        if (entity != null)
        {
            // The capacity leaves 64 chars of room for entity growth before the buffer must
            // expand.
            StringBuffer buf = new StringBuffer(len + 64);
            // Copies the untouched prefix before lim, then its entity; p marks the start of the
            // next unescaped run.
            buf.append(cPtr, 0, lim);
            buf.append(entity);
            p = lim + 1;
            // Second pass: ordinary chars are skipped with continue and copied in bulk later from
            // p. Example: "a<b&c" gives "a&lt;b&amp;c".
            for (lim = p; lim < len; lim++)
            {
                char c = cPtr[lim];
                if (c == '<')
                {
                    entity = ENCODED_LT;
                }
                else if (c == '>')
                {
                    entity = ENCODED_GT;
                }
                else if (c == '"')
                {
                    if (quot)
                    {
                        entity = ENCODED_QUOT;
                    }
                    else
                    {
                        // With quot false, a double quote stays literal in the output.
                        continue;
                    }
                }
                else if (c == '&')
                {
                    entity = ENCODED_AMP;
                }
                else if (c == '\'')
                {
                    entity = ENCODED_APOS;
                }
                else
                {
                    continue;
                }
                buf.append(cPtr, p, lim - p);
                p = lim + 1;
                buf.append(entity);
            }
            // Copies the tail after the last replaced character.
            buf.append(cPtr, p, len - p);
            result = buf.toString(); 
        }
        return result;
    }

    /**
     * Use {@link #unescape}
     */
    public static String decode(String str)
    {
        return unescape(str);
    }

    /**
     * Unescapes a string for XML. Replaces only the popular entities (<, >, &, ' and ")
     */
    public static String unescape(String str)
    {
        // Null and empty input give "", and a string without an ampersand is returned as the same
        // instance.
        if ((str == null) || (str.length() < 1))
        {
            return "";
        }
        int len = str.length();
        int idx = str.indexOf('&');
        if (idx < 0)
        {
            return str;
        }
        char[] raw = str.toCharArray();
        int e = idx;

        StringBuffer buf = new StringBuffer(len);
        int s = 0; // Start of section that needs to be copied
        // loc holds the latest indexOf result; starting it at 0 guarantees the first iteration
        // runs.
        int loc = 0; 

        try
        {
            while (loc > -1)
            {
                // skip is the entity name length after the ampersand. With skip 0, raw[e] is the
                // ampersand itself and never a semicolon, so unknown names fall through
                // unreplaced.
                int skip = 0;
                char out = '&';
                char ch = raw[e+1];
                if (ch == 'q')
                {
                    if ((raw[e+2] == 'u') && (raw[e+3] == 'o') && (raw[e+4] == 't'))
                    {
                        skip = 5;
                        out = '"';
                    }
                }
                else if (ch == 'a')
                {
                    ch = raw[e+2];
                    if (ch == 'm')
                    {
                        if (raw[e+3] == 'p')
                        {
                            skip = 4;
                            out = '&';
                        }
                    }
                    else if (ch == 'p')
                    {
                        if ((raw[e+3] == 'o') && (raw[e+4] == 's'))
                        {
                            skip = 5;
                            out = '\'';
                        }
                    }
                }
                else if (ch == 'l')
                {
                    if (raw[e+2] == 't')
                    {
                        skip = 3;
                        out = '<';
                    }
                }
                else if (ch == 'g')
                {
                    if (raw[e+2] == 't')
                    {
                        skip = 3;
                        out = '>';
                    }
                }
                // Example: for "&lt;" skip is 3 and raw[e+3] is ';', so '<' is emitted and e moves
                // past the semicolon. "&lt" without a semicolon is left as is.
                if (raw[e+skip] == ';')
                {
                    buf.append(raw, s, e-s);
                    buf.append(out);
                    e += skip+1;
                    s = e;
                }
                else
                {
                    // Not a known entity: step past this ampersand. Its text stays in the run from
                    // s that is copied later.
                    e++;
                }
                loc = str.indexOf('&', e);
                e = loc;
            }
        }
        catch(IndexOutOfBoundsException aoob)
        {
            // No big deal, just copy the remaining bytes
        }
        // Also reached when an entity check reads past the end, as with a trailing "&am";
        // everything from s onward, including that fragment, is copied literally.
        buf.append(raw, s, len-s);
        return buf.toString();
    }

    /**
     * Selects the nodes specified with an XPath statement
     * 
     * @param rootElement the root element
     * @param xpath the xpath statement
     * @return a <code>List</code> of nodes
     */
    public static List selectNodes(Document rootElement, String xpath)
    {
        // Delegates to dom4j, which evaluates the expression against the document and returns the
        // matching nodes.
        return rootElement.selectNodes(xpath);
    }

    /**
     * Selects the nodes specified with an XPath statement
     * 
     * @param rootElement the root element
     * @param xpath the xpath statement
     * @return a <code>List</code> of nodes
     */
    public static List selectNodes(Element rootElement, String xpath)
    {
        return rootElement.selectNodes(xpath);
    }

    /**
     * Evaluates a precompiled XPath against the given context node or object.
     */
    public static List selectNodes(XPath xpath, Object node)
    {
        return xpath.selectNodes(node);
    }

}
