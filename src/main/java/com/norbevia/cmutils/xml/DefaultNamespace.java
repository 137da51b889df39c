/*
 * Plain Namespace holding a URI and a prefix. XMLWriterBase tracks namespaces by object identity,
 * so one instance should be shared by every use of the same namespace.
 */
package com.norbevia.cmutils.xml;

/** Namespace given by its URI and prefix.
 */
public class DefaultNamespace implements Namespace
{
    private final String uri;
    private final String prefix;

    /**
     * @param uri URI of the namespace
     * @param prefix prefix to write, or null for none
     */
    public DefaultNamespace(String uri, String prefix)
    {
        this.uri = uri;
        this.prefix = prefix;
    }

    public String getUri()
    {
        return uri;
    }

    public String getPrefix()
    {
        return prefix;
    }
}
