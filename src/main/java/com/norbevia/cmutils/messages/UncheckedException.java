/*
 * Gives RuntimeException the same Message chain handling as the checked base, so it can be thrown
 * without being declared. Subclasses supply getCode. ExceptionUtils reads the message field
 * directly when it collects messages from a cause chain.
 */
package com.norbevia.cmutils.messages;

import java.util.ArrayList;
import java.util.Locale;

public abstract class UncheckedException
    extends RuntimeException
    implements ExceptionWithMessage
{
    private static final long serialVersionUID = 3863199070424417131L;

    /**
     * Head of the Message chain; param and format(Locale) act on this head record.
     */
    protected Message message;

    public
    UncheckedException()
    {
        this(new Message(""));
    }

    public
    UncheckedException(String text)
    {
        this(new Message(text));
    }

    public
    UncheckedException(Resource.Id code)
    {
        this(new Message(code));
    }

    public
    UncheckedException(Message msg)
    {
        super();
        // Taking the head lets a caller pass any record of an existing chain.
        message = msg.getMessageHead();
    }

    public
    UncheckedException(Throwable cause)
    {
        this(new Message(""), cause);
    }

    public
    UncheckedException(String text, Throwable cause)
    {
        this(new Message(text), cause);
    }

    public
    UncheckedException(Resource.Id code, Throwable cause)
    {
        this(new Message(code), cause);
    }

    public
    UncheckedException(Message msg, Throwable cause)
    {
        super(cause);
        message = msg.getMessageHead();
    }

    public Message
    param(String name, String value)
    {
        message.param(name, value);
        return message;
    }

    public Message
    addDetail(Resource.Id id)
    {
        return addDetail(new Message(id));
    }

    public Message
    addDetail(Message m)
    {
        // Links the existing chain after m, so the new detail becomes the first record and
        // getMessage puts it ahead of earlier text.
        m.addDetail(message);
        message = m.getMessageHead();
        return message;
    }

    public Message
    addDetail(String text)
    {
        return addDetail(new Message(text));
    }

    public String
    getMessage()
    {
        // Joins all records with single spaces in the default locale, leaving out empty ones and
        // any causes.
        return message.format(Locale.getDefault(), " ");
    }

    public ArrayList<String>
    getAllMessages(Locale locale)
    {
        return ExceptionUtils.getAllMessages(this, locale);
    }

    public String
    format(Locale locale)
    {
        return message.format(locale);
    }

    public String
    format(Locale locale, String separator)
    {
        StringBuffer buf = new StringBuffer();
        boolean first = true;
        // Records of this exception and of chained message exceptions come first, then the
        // toString text of plain causes.
        for (String s : ExceptionUtils.getAllMessages(this, locale)) {
            if (first) {
                first = false;
            } else {
                buf.append(separator);
            }
            buf.append(s);
        }
        return buf.toString();
    }

    public Message
    message()
    {
        return message;
    }

    public String
    getRootStackTrace()
    {
        return ExceptionUtils.getRootStackTrace(this);
    }
}
