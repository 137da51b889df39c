/*
 * Describes an XML namespace as a URI plus an optional prefix, and supplies shared instances for
 * schema-instance, schema, SOAP envelope and SOAP encoding. XMLWriterBase tracks namespaces by
 * object identity, so reuse these instances rather than equal copies.
 */
package com.norbevia.cmutils.xml;

/** Interface for namespace descriptions.
 */
public interface Namespace
{
    /** URI of this namespace.
     */
    String getUri();

    /** XML prefix to use for this namespace. A null value
     *  means that no prefix is written.
     */
    String getPrefix();

    public static final DefaultNamespace
        XSI     = new DefaultNamespace("http://www.w3.org/2001/XMLSchema-instance", "xsi"),
        XSD     = new DefaultNamespace("http://www.w3.org/2001/XMLSchema", "xsd"),
        SOAPENV = new DefaultNamespace("http://schemas.xmlsoap.org/soap/envelope/", "SOAP-ENV"),
        SOAPENC = new DefaultNamespace("http://schemas.xmlsoap.org/soap/encoding/", "SOAP-ENC");

}
