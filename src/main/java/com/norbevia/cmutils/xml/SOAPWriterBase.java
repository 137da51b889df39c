/*
 * Adds SOAP envelope, header, body, fault and encoding-attribute helpers on top of the XML
 * writer's element and attribute calls. Element helpers open an element that the caller must close
 * with end(). Attribute helpers must run while the current start tag is still open, that is before
 * any text or child element, or XMLWriterBase throws IllegalStateException. Attribute values are
 * written raw, without escaping.
 */
package com.norbevia.cmutils.xml;

import java.io.OutputStream;
import java.io.Writer;

/**
* Add SOAP-specific helper methods to your XMLWriterBase implementation
* of choice
*
*/
public abstract class SOAPWriterBase<T extends SOAPWriterBase<T>>
    extends XMLWriterBase<T>
{
    /**
     * @see XMLWriterBase
     */
    public SOAPWriterBase(Writer out)
    {
        super(out);
    }

    /**
     * @see XMLWriterBase
     */
    public SOAPWriterBase(
            OutputStream out,
            String encoding)
    {
        super(out, encoding);
    }

    /**
     * @see XMLWriterBase
     */
    public SOAPWriterBase(StringBuilder buf)
    {
        super(buf);
    }

    /** Adds markup for a full SOAP envelope and several required namespaces */
    public T envelope()
    {
        // Opens the Envelope element and queues declarations for the encoding and schema-instance
        // namespaces on it. The envelope namespace itself is declared by element when tracking is
        // on. The caller must end the envelope.
        return element(Namespace.SOAPENV, "Envelope")
            .namespace(Namespace.SOAPENC)
            .namespace(Namespace.XSI);
    }

    /** Adds markup for a SOAP header element */
    public T header()
    {
        return element(Namespace.SOAPENV, "Header");
    }

    /** Adds markup for a SOAP body element */
    public T body()
    {
        return element(Namespace.SOAPENV, "Body");
    }

    /** Adds xsi:type to the current element using the given namespace and name.
     *  The namespace will be declared if namespace tracking is in effect
     *
     * @param ns namespace for the type
     * @param type name of the type (without any prefix)
     */
    public T type(Namespace ns, String type)
    {
        // The type's namespace is declared first so its prefix is bound on this element. The xsi
        // prefix is declared by rawAttr itself when tracking is on.
        if (trackNamespaces)
        {
            namespace(ns);
        }
        // Example: type(Namespace.XSD, "string") writes xsi:type="xsd:string".
        return rawAttr(Namespace.XSI, "type", getQName(ns, type));
    }

    /** Adds SOAP arrayType to the current element using the given namespace and name.
     *  The namespace will be declared if namespace tracking is in effect
     *
     * @param ns namespace for the type
     * @param type name of the array's content type (without any prefix)
     * @param count the number of elements in the array (or -1 for undetermined)
     */
    public T arrayType(Namespace ns, String type, int count)
    {
        // Also marks the element's xsi:type as the SOAP encoding Array type.
        type(Namespace.SOAPENC, "Array");
        if (trackNamespaces)
        {
            namespace(ns);
        }
        StringBuilder buf = new StringBuilder(32);
        buf.append(getQName(ns, type)).append('[');
        // Any negative count leaves the brackets empty. Example: arrayType(Namespace.XSD, "int",
        // 3) writes "xsd:int[3]", and with -1 it writes "xsd:int[]".
        if (count >= 0)
        {
            buf.append(count);
        }
        buf.append(']');
        return rawAttr(Namespace.SOAPENC, "arrayType", buf.toString());
    }

    /** Adds xsi:nil to the current element, indicating it to be nil */
    public T xsiNil()
    {
        return rawAttr(Namespace.XSI, "nil", "true");
    }

    /** Adds an encodingStyle attribute to the current element */
    public T encodingStyle(String uri)
    {
        return rawAttr(Namespace.SOAPENV, "encodingStyle", uri);
    }

    /** Adds a mustUnderstand attribute to the current element, indicating that the SOAP receiver
     *  must process it */
    public T mustUnderstand()
    {
        return rawAttr(Namespace.SOAPENV, "mustUnderstand", "1");
    }

    /** Adds an actor attribute to the current element, telling the SOAP receiver for which
     *  instance of the SOAP message that header element has been put there 
     */
    public T actor(String uri)
    {
        return rawAttr(Namespace.SOAPENV, "actor", uri);
    }

    /** Adds SOAP fault information. This method is short for calling {@link #element(Namespace, String)
     *  element("Fault"), element("faultcode").text(Namespace.SOAPENV.getPrefix()).text(":").text(faultcode).end(), element("faultstring").text(faultstring).end()}
     */
    public T fault(String faultcode, String faultstring)
    {
        // Leaves the Fault element open, so the caller must end it, after adding any further
        // children. The faultcode gets the envelope prefix, so "Client" becomes SOAP-ENV:Client.
        // Both texts are escaped when escapeText is on.
        element(Namespace.SOAPENV, "Fault");
        element("faultcode").text(Namespace.SOAPENV.getPrefix()).text(":").text(faultcode).end();
        return element("faultstring").text(faultstring).end();
    }

}
