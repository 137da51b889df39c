/*
 * Concrete SOAP writer that binds the self type to itself, so fluent calls return SOAPWriter; all
 * behaviour comes from the base classes.
 */
package com.norbevia.cmutils.xml;

import java.io.OutputStream;
import java.io.Writer;

public final class SOAPWriter extends SOAPWriterBase<SOAPWriter>
{
    public SOAPWriter(
            OutputStream out,
            String encoding)
    {
        super(out, encoding);
    }

    public SOAPWriter(Writer out)
    {
        super(out);
    }

    public SOAPWriter(StringBuilder buf)
    {
        super(buf);
    }
}
