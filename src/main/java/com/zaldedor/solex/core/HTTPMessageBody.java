package com.zaldedor.solex.core;

import java.util.Iterator;
import java.util.Map;

/**
 * Represents the body of an HTTP message. The bodies are chained to a
 * <code>HTTPMessage</code>.
 * 
 * 
 */
public abstract class HTTPMessageBody extends AbstractHTTPElement {

    /**
     * The active flag.
     */
    protected boolean active = true; // by default.

    /**
     * The type of the message.
     */
    protected String contentType;

    /**
     * Constructor for <code>HTTPMessageBody</code>.
     * 
     * @param parent the parent object of this class
     */
    public HTTPMessageBody(HTTPElement parent) {
        // Subclasses supply size, parsing, serialisation, verification and rule handling. The
        // content type is not set here; HTTPMessage.setBody sets it before setContent.
        super(parent);
    }

    /**
     * Returns the number of characters for this <code>HTTPMessageBody</code>.
     * Depends on how the content is encoded, as the number is the number of
     * bytes/characters.
     * 
     * @return the number of characters in this body
     */
    public abstract int getSize();

    /**
     * Sets the content of this message from a byte array.
     * 
     * @param content the content in a byte[]
     */
    public abstract void setContent(byte[] content);

    /**
     * Returns an iterator on a list of byte arrays that represent the content
     * of this message to send. The content can vary upon the type of the
     * message.
     * 
     * @return the content of this <code>HTTPMessageBody</code>
     */
    public abstract Iterator content();

    /**
     * Method to verify the content of the body.
     * 
     * @param environment the <code>Environment</code> to use for variables
     * @return <code>String</code> an error message if invalid content or
     * <code>null</code>
     */
    public abstract String verify(Environment environment);

    /**
     * Returns the active flag.
     * 
     * @return whether or not the body is active
     */
    public boolean isActive() {
        // Bodies start active because the field is initialised to true.
        return active;
    }

    /**
     * Sets the active flag.
     * 
     * @param active whether or not the body is active
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Returns the content type of this <code>HTTPMessageBody</code> which is
     * similar to standard MIME types.
     * 
     * @return the content type of this <code>HTTPMessageBody</code>
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * Sets the content type for this body, which is directly parallel with the
     * MIME types.
     * 
     * @param content_type the content type for this body
     */
    public void setContentType(String content_type) {
        // For a multipart body this value must hold "boundary=", because its size, parsing and
        // output all derive the boundary from it.
        contentType = content_type;
    }

    /**
     * Sets the rules of the headers so that potential outside variables will be
     * substituted with their previous known values.
     * 
     * @param environment the variable-values map used for setting the values.
     */
    public abstract void applyRules(Environment environment);

    /**
     * Returns the variables bound by the rules of this body.
     * 
     * @return The variable-value map for this message
     */
    public abstract Map getBoundVariables();

    /**
     * Test to see if this body concerns itself with multiple parts.
     * 
     * @return whether or not the message body handles many parts.
     */
    public abstract boolean isMultiPart();

}
