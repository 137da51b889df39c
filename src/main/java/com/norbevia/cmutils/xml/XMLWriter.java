/*
 * Concrete XML writer that binds the self type to itself, so fluent calls return XMLWriter. Each
 * constructor picks an output target from XMLWriterBase: a Writer, an encoded byte stream, or a
 * caller's StringBuilder.
 */
package com.norbevia.cmutils.xml;

import java.io.OutputStream;
import java.io.Writer;

public final class XMLWriter extends XMLWriterBase<XMLWriter>
{
    /**
     * Constructs an XMLWriter on a Writer
     */
    public XMLWriter(Writer out)
    {
        super(out);
    }

    /**
     * Constructs an XMLWriter that uses a given encoding to encode
     * passed chars and outputs them in bytes to an output stream. Does <B>not</B>
     * perform BOM processing or XML initial processing instruction writing,
     * as this might introduce inconsistencies in case a string is produced
     *
     */
    public XMLWriter(OutputStream out, String encoding)
    {
        super(out, encoding);
    }

    /**
     * Writes markup to a StringBuilder
     */
    public XMLWriter(StringBuilder buf)
    {
        // The builder becomes the writer's buffer, so markup appears in it as soon as it is
        // written, and flush() leaves it alone.
        super(buf);
    }
}
