/*
 * Writes XML as a stream of fluent calls. element writes "<name" and pushes an Item; the start tag
 * stays open so attr and namespace can add attributes. The next element, text, cdata or comment
 * call closes it with '>', and end writes either "/>" or a full end tag. Namespace declarations
 * are queued on the Item and written just before the start tag closes. nsMap remembers which
 * namespaces are in scope, so descendants don't repeat them, and end removes them again. Output
 * gathers in buf and goes to out at 2048 chars, when the root ends, or on autoFlush. I/O failures
 * are stored, not thrown.
 */
package com.norbevia.cmutils.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * <code>XMLWriterBase</code> writes XML data,
 * performing character encoding and escaping in the process. This is
 * not a strict or well formed XML writer, it will believe the data passed in.
 * Is however does track name spaces and will only output a name space once.
 * You are responsible of correctly opening and closing elements.
 * If you do not, an IllegalStateException will be thrown when you close the writer.
 * I/O errors while streaming can be found through {@link XMLWriterBase#getError()}.
 * <p>
 * Using the XMLWriter provides the following guarantees:
 * <ul>
 *      <li> elements without content will only be written
 *           as an empty element
 *      <li> No optimizations are performed, the order in which the calls are performed
 *           is the order in which the file will be written out
 * </ul>
 */
public abstract class XMLWriterBase<T extends XMLWriterBase<T>>
{

    /**
     * Do not map this namespace.
     * It should not show up in the stack.
     * It is illegal in an XML document to declare this namespace
     */
    private static final Namespace XMLNS = new DefaultNamespace(null, "xmlns");

    // Flags for the elements inside the stack
    private static final int 
        HASCONTENT   = 1,
        MIXEDCONTENT = 2;

    /**
     * This flag is set to true if the XMLWriterBase should automatically
     * flush after each element is ended.
     * Default value for this is false, you can set it to true through
     * {@link XMLWriterBase#setAutoFlush}.
     */
    protected boolean autoFlush = false;

    /**
     * A boolean that governs whether namespaces should be automatically
     * tracked and declared. If this is <b>false</b>, you should declare
     * all namespaces you use and will be responsible of correctness of the
     * resulting XML fragments.
     */
    protected boolean trackNamespaces = true;

    /**
     * A boolean that governs whether escaping should automatically happen
     * when calling {@link XMLWriterBase#attr(String, String)} and {@link XMLWriterBase#text(String)}.
     * If this is false, {@link #attr(String, String)} and {@link #text(String)}
     * behave like {@link XMLWriterBase#rawAttr(String, String)} resp
     * {@link #rawText(String)}.
     * Default : true.
     */
    protected boolean escapeText = true;

    /**
     * The writer to output to
     */
    private Writer out;

    /**
     * Exception thrown while streaming
     */
    private Exception ex;

    /**
     * The stack for keeping track of start tags.
     */
    private Stack stack = new Stack();

    /**
     * The namespace map for keeping track of the namespaces.
     */
    private NamespaceMap nsMap = new NamespaceMap();

    /** 
     * The buffer that holds the pending data.
     * It is flushed to the writer once it holds 2k
     */
    private StringBuilder buf = new StringBuilder(2048);

    /*
     * Indent stuff
     */
    private StringBuilder indents;
    /**
     * Indenting is on only while indents is non-null. indents holds one indentStr per level,
     * matching indentLevel, the stack depth it was last adjusted to.
     */
    private String indentStr;
    private int indentLevel;
    /**
     * Line separator written by println; it is only used while indenting is on.
     */
    private String eol;


    /**
     * The stack that holds an element item on top.
     */
    private static class Stack
        extends ArrayList<Item>
    {
        /**
         * Element operations go through top or pop, so calling attr, namespace or end with no open
         * element throws IllegalStateException here.
         */
        Item top()
        {
            if (isEmpty())
                throw new IllegalStateException("Element stack is empty");
            return get(size() - 1);
        }

        Item push(Namespace ns, String name)
        {
            Item item = new Item(ns, name);
            add(item);
            return item;
        }

        Item pop()
        {
            if (isEmpty())
                throw new IllegalStateException("Element stack is empty");
            return remove(size() - 1);
        }
    }

    /**
     * Creates an XMLWriterBase object through a streaming Writer.
     */
    protected XMLWriterBase(Writer out)
    {
        // Output is buffered in the default 2048-char builder and written to out by flush.
        this.out = out;
    }

    /**
     * Creates an XMLWriterBase that writes to an output stream
     * using the given character encoding.
     */
    protected XMLWriterBase(OutputStream out, String encoding)
    {
        // An unsupported encoding surfaces as an unchecked RuntimeException from the constructor.
        try
        {
            this.out = new OutputStreamWriter(out, encoding);
        }
        catch(UnsupportedEncodingException uee)
        {
            throw new RuntimeException(uee);
        }
    }


    /**
     * Creates an XMLWriterBase object through a StringBuilder.
     */
    protected XMLWriterBase(StringBuilder buf)
    {
        // With out null, append never flushes and flush and close write nothing. All markup stays
        // in the caller's builder, which replaces the default buffer.
        this.out = null;
        this.buf = buf;
    }

    /**
     * Set whether the writer should automatically flush after
     * each element is ended.
     */
    public void setAutoFlush(boolean autoFlush)
    {
        this.autoFlush = autoFlush;
    }

    /**
     * Sets indenting
     * @param indentStr String used to indent a level
     * @param initialLevel initial level as indent.
     */
    public void setIndent(String indentStr, int initialLevel)
    {
        // Example: an indentStr of two spaces with initialLevel 1 on a fresh writer indents the
        // root start tag by two spaces, and each child two spaces deeper. indentLevel is set to
        // the current depth, so later indent() calls grow or shrink relative to the text built
        // here. Passing null turns off both indenting and line separators.
        if (indentStr != null)
        {
            this.indentStr = indentStr;
            indents = new StringBuilder(indentStr.length() * (10 + initialLevel));
            for (int i = 0; i < initialLevel; i++)
            {
                indents.append(indentStr);
            }
            indentLevel = stack.size();
            // Keeps a separator chosen earlier through setLineSeparator.
            if (eol == null)
            {
                eol = System.getProperty("line.separator");
            }
        }
        else
        {
            indents = null;
            eol = null;
        }
    }

    /**
     * Sets line separator.
     * @param eol String - may be null
     */
    public void setLineSeparator(String eol)
    {
        // Null restores the platform's line.separator property.
        if (eol != null)
        {
            this.eol = eol;
        }
        else
        {
            this.eol = System.getProperty("line.separator");
        }
    }

    /**
     * Set whether the namespaces will be tracked.
     * When a new namespace is used, its name space
     * declaration will automatically be written and
     * assigned to the given name space prefix. If you
     * do not like this, set this property to <CODE>false</CODE>.
     * <P>
     * You should be very sure what you're doing and know how
     * your application behaves if you set this property to <CODE>false</CODE>.
     * The default value is <CODE>true</CODE>
     *
     */
    public void setTrackNamespaces(boolean trackNamespaces)
    {
        this.trackNamespaces = trackNamespaces;
    }

    /**
     * Sets whether the text and attribute values passed to this writer
     * will automatically be escaped.
     * 
     * @return the previous value
     */
    public boolean setEscapeText(boolean escape)
    {
        // Returning the old flag lets a caller switch escaping off temporarily and restore it
        // afterwards.
        boolean ret = escapeText;
        this.escapeText = escape;
        return(ret);
    }

    /**
     * Marks the given namespaces as already declared, so no declarations are written for them.
     */
    public void addNamespaces(Namespace... ns)
    {
        // Namespaces marked here never enter an element's declaration list. end therefore never
        // unmaps them, and they stay treated as declared for the writer's lifetime.
        for (Namespace namespace : ns)
        {
            nsMap.map(namespace);
        }
    }

    public Set<Namespace> getDeclaredNamespaces()
    {
        // Copies the live key set, so the returned set does not change as elements end.
        return new HashSet<Namespace>(nsMap.getDeclared());
    }
    
    /**
     * Writes the xml declaration. This must be the first bytes written to the writers
     * @param version the version of the xml
     * @param encoding the encoding written into the declaration
     */
    public T xmlDecl(float version, String encoding)
    {
        // Only allowed before any element is open, else IllegalStateException. Float.toString
        // renders 1.0f as "1.0"; the encoding is written without escaping.
        if (!stack.isEmpty())
            throw new IllegalStateException();
        append("<?xml version=\"");
        append(Float.toString(version));
        append("\" encoding=\"");
        append(encoding);
        append("\"?>");
        // With no line separator set, nothing follows the declaration.
        if (eol != null)
            append(eol);
        return This();
    }

    private void writeQName(Namespace ns, String name)
    {
        if (ns != null)
        {
            // A null namespace or a null prefix writes the bare local name.
            String prefix = ns.getPrefix();
            if (prefix != null)
            {
                append(prefix);
                append(':');
            }
        }
        append(name);
    }

    /**
     * Returns a fully qualified name consisting of namespace prefix and name.
     * @param ns namespace for $name
     * @param name
     * @return String of form <prefix>:<name>
     */
    protected String getQName(Namespace ns, String name)
    {
        // Example: getQName(Namespace.XSD, "string") returns "xsd:string".
        if ((ns == null) || (ns.getPrefix() == null))
        {
            return name;
        }
        return new StringBuilder(ns.getPrefix()).append(':').append(name).toString();
    }

    /**
     * Clears the exception that might have occured during the streaming.
     */
    public void clearError()
    {
        ex = null;
    }

    /**
     * Returns the exception that occured during the streaming.
     */
    public Exception getError()
    {
        return ex;
    }

    /**
     * Adds a name space declaration to the current element.
     * If namespace tracking is in effect, a name space that has
     * already been declared is not declared again.
     * 
     * @param ns the name space to declare.
     */
    public T namespace(Namespace ns)
    {
        // Throws IllegalStateException when no element is open. With tracking on, a namespace
        // already in scope is skipped; with tracking off it is always queued, even twice. Queued
        // declarations are written when the start tag closes.
        Item top = stack.top();
        if (!trackNamespaces || nsMap.map(ns))
        {
            top.addNsDecl(ns);
        }
        return This();
    }

    /**
     * Opens an XMLWriterBase element within the default name space.
     * 
     * @param name the name of the element
     */
    public T element(String name)
    {
        // A null namespace gets no prefix and is never declared, since NamespaceMap.map rejects
        // null.
        return element(null, name);
    }

    private void indent()
    {
        if (indents == null)
        {
            return;
        }
        // Example: with indentStr of one tab, indentLevel 3 and a stack depth of 1, delta is -2,
        // so two tabs are cut from indents before it is written.
        int len = stack.size();
        int delta = len - indentLevel;
        if (delta > 0)
        {
            while (delta > 0)
            {
                indents.append(indentStr);
                delta--;
            }
        }
        else if (delta < 0)
        {
            delta = delta * indentStr.length();
            indents.setLength(indents.length() + delta);
        }
        indentLevel = len;
        append(indents);
    }

    /**
     * Opens a new XMLWriterBase element within a name space.
     * If a name space is not supplied, the element name is written without prefix.
     * If namespace tracking is in effect and the name space has not been
     * declared yet, it is declared on this element.
     *
     * @param ns the name space
     * @param name the element name
     */
    public T element(Namespace ns, String name)
    {
        // Closes the parent's start tag if it is still open, so this element becomes its content;
        // this does nothing for the root.
        closeElement(false);
        // needIndent is false inside an element that already holds text, so no whitespace is
        // injected into mixed content. The root gets no leading line break.
        if (needIndent())
        {
            if (!stack.isEmpty())
            {
                println();
            }
            indent();
        }
        append('<');
        writeQName(ns, name);
        // Pushed before mapping, so any declaration lands on this element and is unmapped when it
        // ends.
        Item item = stack.push(ns, name);
        if (trackNamespaces && nsMap.map(ns))
        {
            item.addNsDecl(ns);
        }
        return This();
    }

    private void closeElement(boolean mustExist)
    {
        if (!stack.isEmpty())
        {
            Item top = stack.top();
            // Declarations and '>' are written only once per element; HASCONTENT marks the start
            // tag as closed.
            if ((top.flags & HASCONTENT) == 0)
            {
                writeNsDecls(top);
                append('>');
                top.flags |= HASCONTENT;
            }
        }
        else if (mustExist)
        {
            throw new IllegalStateException("no open elements");
        }
    }

    private void writeNsDecls(Item top)
    {
        // Each declaration is written as an xmlns-prefixed attribute with the unescaped URI as its
        // value, or as a bare xmlns attribute for a namespace without prefix. NamespaceMap.map
        // ignores XMLNS, so this never declares itself.
        if (top.nsDecls != null)
            for (Namespace ns : top.nsDecls)
                if (ns.getPrefix() == null)
                    rawAttr(XMLNS.getPrefix(), ns.getUri());
                else
                    rawAttr(XMLNS, ns.getPrefix(), ns.getUri());
    }

    /**
     * Ends the element that was most recently added to this writer
     */
    public T end()
    {
        Item item = stack.top();
        // An element with content gets a full end tag. One with nothing after its start tag
        // collapses to a self-closing tag, after its pending declarations are written.
        if ((item.flags & HASCONTENT) != 0)
        {
            stack.pop();
            // The end tag gets its own indented line only if the element had no text or cdata,
            // which keeps "<a>text</a>" on one line. The pop comes first so indent() uses the
            // parent's depth.
            if (needIndent() && (item.flags & MIXEDCONTENT) == 0) 
            {
                println();
                indent();
            }
            append("</");
            writeQName(item.namespace, item.name);
            append('>');
        }
        else
        {
            writeNsDecls(item);
            stack.pop();
            append("/>");
        }
        // After the root ends, a line separator follows when indenting is on.
        if (stack.isEmpty())
        {
            println();
        }
        // Removing this element's declarations makes later siblings declare the same namespaces
        // again, since they were out of scope there.
        if (item.nsDecls != null)
            for (Namespace ns : item.nsDecls)
                nsMap.unmap(ns);
        // Pending output is flushed once the document is complete, or after every end when
        // autoFlush is set.
        if (stack.isEmpty() || this.autoFlush)
            flush();
        return This();
    }

    @SuppressWarnings("unchecked")
    private final T This()
    {
        // Unchecked cast to the self type. It matches as long as each concrete subclass names
        // itself as T, as XMLWriter and SOAPWriter do.
        return (T) this;
    }

    /**
     * Adds an attribute. The value is escaped if escaping of text is in effect.
     *
     * @param name the name of this attribute
     * @param value the (unescaped) value for this attribute
     */
    public T attr(String name, String value)
    {
        // Uses the escapeText setting in effect at call time.
        return attr(null, name, value, escapeText);
    }

   /**
     * Adds an attribute. The value is escaped if escaping of text is in effect.
     *
     * @param ns the namespace this attribute lives in
     * @param name the name of this attribute
     * @param value the (unescaped) value for this attribute
     */
    public T attr(Namespace ns, String name, String value)
    {
        return attr(ns, name, value, escapeText);
    }

   /**
     * Adds an attribute. Note that the value will <b>not</b>
     * be escaped on this attribute
     * before writing it to this writer.
     *
     * @param name the name of this attribute
     * @param value the (escaped) value for this attribute
     */
    public T rawAttr(String name, String value)
    {
        return attr(null, name, value, false);
    }

    /**
     * Adds an attribute. Note that you must escape the value for this attribute
     * before writing it to this writer.
     *
     * @param ns the namespace this attribute lives in
     * @param name the name of this attribute
     * @param value the (escaped) value for this attribute
     */
    public T rawAttr(Namespace ns, String name, String value)
    {
        return attr(ns, name, value, false);
    }

    private T attr(Namespace ns, String name, String value, boolean escape)
    {
        // Must be called while the current start tag is still open. Once '>' is written, or with
        // no open element, IllegalStateException is thrown.
        Item item = stack.top();
        if ((item.flags & HASCONTENT) != 0)
        {
            throw new IllegalStateException("no open elements");
        }
        // An attribute's namespace is declared, on first use, on the element that carries it.
        if (trackNamespaces && nsMap.map(ns))
        {
            item.addNsDecl(ns);
        }
        append(' ');
        writeQName(ns, name);
        append("=\"");
        if (escape)
        {
            // escape also turns double quotes into &quot;, so the value cannot end the surrounding
            // double-quoted attribute.
            value = XMLUtils.escape(value);
        }
        append(value);
        append('\"');
        return This();
    }

    /**
     * Writes a comment at the location of this writer
     * @param comment content of the comment
     */
    public T comment(String comment)
    {
        // Unlike text, a comment is allowed with no open element, for example before or after the
        // root. Its content is written unescaped.
        closeElement(false);
        if (needIndent())
        {
            if (!stack.isEmpty())
            {
                println();
            }
            indent();
        }
        append("<!-- ");
        append(comment);
        append(" -->");
        // A top-level comment is followed by a line separator when indenting is on.
        if (stack.isEmpty())
        {
            println();
        }
        return This();
    }

    /**
     * Writes a cdata section in the current place.
     * <P>
     * If there was an open tag, it is closed now.
     * @throws IllegalStateException when there is no open element
     */
    public T cdata(String cdata)
    {
        // Requires an open element. MIXEDCONTENT stops indentation inside this element, so the
        // data is not padded with whitespace.
        closeElement(true);
        stack.top().flags |= MIXEDCONTENT;
        append("<![CDATA[");
        append(cdata);
        append("]]>");
        return This();
    }

    /**
     * Writes plain text into the xml stream
     * 
     * @throws IllegalStateException when there is no open element
     */
    private T text(String str, boolean escape)
    {
        // closeElement(true) throws when no element is open.
        closeElement(true);
        stack.top().flags |= MIXEDCONTENT;
        if (escape)
        {   
            str = XMLUtils.escape(str);
        }
        append(str);
        return This();
    }

    /**
     * Writes plain text into the xml stream
     * 
     * @throws IllegalStateException when there is no open element
     */
    public T text(String str)
    {
        return text(str, escapeText);
    }
   
    /**
     * Writes plain text into the xml stream
     * 
     * @throws IllegalStateException when there is no open element
     */
    public T rawText(String str)
    {
        return(text(str, false));
    }


    /**
     * Appends data to the buffer. The String and StringBuilder variants
     * flush once 2k of data is pending
     */
    protected final void append(char ch)
    {
        // Single characters never trigger a flush, so the buffer can pass 2048 until the next
        // String append.
        buf.append(ch);
    }

    protected final void append(String s)
    {
        buf.append(s);
        // The threshold only applies with a Writer; in StringBuilder mode the buffer is the output
        // and simply grows.
        if ((out != null) && (buf.length() >= 2048))
        {
            flush();
        }
    }

    protected final void append(StringBuilder val)
    {
        buf.append(val); 
        if ((out != null) && (buf.length() >= 2048))
        {
            flush();
        }
    }

    protected final void println()
    {
        // Does nothing unless indenting is on.
        if ((indents != null) && (eol != null))
        {
            append(eol);
        }
    }

    private final boolean needIndent()
    {
        // True when indenting is on and either no element is open or the current one holds no text
        // yet.
        return(indents != null && (stack.isEmpty() || ((stack.top().flags & MIXEDCONTENT) == 0)));
    }
    
    /**
     * Flushes all the currently pending data out to the
     * underlying writer. If you use an underlying buffering writer,
     * you cannot be sure that this data will actually be written
     * out to disk, you have to call flush() on that writer
     * yourself for that.
     */
    public void flush()
    {
        // Sends the whole pending buffer, then flushes out. Only the first IOException is kept for
        // getError, and the buffer is cleared even when writing failed.
        if ((out != null) && (buf.length() != 0))
        {
            try
            {
                out.write(buf.toString());
                out.flush();
            }
            catch(IOException ioe)
            {
                if (ex == null)
                    ex = ioe;
            }
            buf.setLength(0);
        }
    }

    /**
     * Flushes all data and closes the streaming writer
     * @throws IllegalStateException upon an open element
     */
    public void close()
    {
        // Checked before flushing, so nothing is written while elements remain open. Closing an
        // OutputStreamWriter also closes the stream it wraps.
        if (!stack.isEmpty())
        {
            throw new IllegalStateException("element tree is not empty");
        }
        flush();
        try
        {
            if (out != null)
            {
                out.close();
            }
        }
        catch(IOException ioe)
        {
            if (ex == null)
                ex = ioe;
        }
    }

    /**
     * The name space map keeps track of the
     * name spaces that have been declared
     */
    private static class NamespaceMap
    {
        /**
         * Keyed by identity, so two distinct Namespace objects with the same URI and prefix are
         * tracked and declared separately.
         */
        IdentityHashMap<Namespace,Boolean> declared =
            new IdentityHashMap<Namespace,Boolean>();

        boolean map(Namespace ns)
        {
            // Returns true only when ns is newly recorded. Null, XMLNS and already declared
            // namespaces give false.
            return (ns == null) || (ns == XMLNS) ? false : (declared.put(ns, Boolean.TRUE) == null);
        }

        void unmap(Namespace ns)
        {
            declared.remove(ns);
        }

        Set<Namespace> getDeclared()
        {
            // Returns a live view; getDeclaredNamespaces copies it before handing it out.
            return(declared.keySet());
        }
    }

    /**
     * An opened element kept on the element stack.
     */
    private static class Item
    {
        public String name;
        public Namespace namespace;
        /**
         * Bit set of HASCONTENT and MIXEDCONTENT.
         */
        public int flags;
        /**
         * Namespaces declared on this element, created on first use. They are written when the
         * start tag closes and unmapped by end.
         */
        public ArrayList<Namespace> nsDecls;

        public Item(Namespace ns, String name)
        {
            this.namespace = ns;
            this.name = name;
        }
        public void addNsDecl(Namespace ns)
        {
            if(nsDecls == null)
                nsDecls = new ArrayList<Namespace>();
            nsDecls.add(ns);
        }
    }
    
}
