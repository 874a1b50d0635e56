package com.zaldedor.solex.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds an HTTP message. An HTTP message can be divided into the headers and
 * the body (which can itself by divided if it is a Multi Part-type message).
 * 
 * 
 */
public abstract class HTTPMessage extends AbstractHTTPElement {

    /**
     * The list of headers for this message. Never null.
     */
    private HTTPHeaderList headers;

    /**
     * The message body. Null when empty (such as for a GET request).
     */
    private HTTPMessageBody body;

    public HTTPMessage(HTTPElement parent) {
        super(parent);
        // The header list is created here and never replaced, so getHeaders never returns null.
        headers = HTTPElementFactory.newHTTPHeaderList(this);
    }

    /**
     * Returns the HTTP body for a message.
     * 
     * @return the HTTP body for a message
     */
    final public HTTPMessageBody getBody() {
        return body;
    }

    /**
     * Returns the HTTP headers for a message.
     * 
     * @return the HTTP headers for a message
     */
    final public HTTPHeaderList getHeaders() {
        return headers;
    }

    /**
     * Defines the type of the content of a content that will either be a
     * <code>HTTPMessageMultipartBody</code> or a
     * <code>HTTPMessageSimpleBody</code>.
     * 
     * @param type the content type
     * @param content the array of bytes to get the content of the file from
     * @return the new body for this <code>HTTPMessage</code>
     */
    final public HTTPMessageBody setBody(String type, byte[] content) {
        // Create the right kind of Body according to the MIME type
        if (body == null) {
            // An existing body is reused whatever the new type, so its kind never changes after
            // the first call. The test ignores case.
            if ((type == null) || (!type.toLowerCase().startsWith("multipart")))
                body = HTTPElementFactory.newHTTPMessageSimpleBody(this);
            else
                body = HTTPElementFactory.newHTTPMessageMultipartBody(this);
        }

        // Set the type and the content
        body.setContentType(type);
        // The content type must be set before the content, because the multipart body reads its
        // boundary from the content type while parsing.
        body.setContent(content);
        return body;
    }

    final public void setBody(HTTPMessageBody body) {
        // Replaces the body without reparenting it. Null makes the message bodiless again.
        this.body = body;
    }

    final public HTTPHeader addHeader(String name, String value, boolean active) {
        return headers.addHeader(name, value, active);
    }

    /**
     * Returns all the headers with a name.
     * 
     * @param headerName the name of the header to search for
     * @return an array of headers with the name
     */
    final public HTTPHeader[] getHeaders(String headerName) {
        return headers.getHeaders(headerName);
    }

    /**
     * Returns the first header with the given name.
     * 
     * @param name the name of the header to search for
     * @return a <code>String</code> value of the first header with the given name
     */
    final public String getFirstHeaderValue(String name) {
        return headers.getValueFromFirst(name);
    }

    /**
     * Runs the rules of the headers and of the body.
     * 
     * @param environment the <code>Environment</code> holding the variables
     */
    public void applyRules(Environment environment) {
        headers.applyRules(environment);
        if (body != null)
            body.applyRules(environment);
    }

    /**
     * Returns the variables bound by the rules of the headers and body.
     * 
     * @return the map of bound variables
     */
    public Map getBoundVariables() {
        HashMap result = new HashMap(headers.getBoundVariables());
        if (body != null)
            result.putAll(body.getBoundVariables());
        return result;
    }

    // This abstract class is not visitable, only its subclasses are.
    public void accept(HTTPElementVisitor v) {
        // Subclasses must override this. Calling it on a subclass that does not override it throws
        // at runtime.
        throw (new RuntimeException("Cannot visit an abstract class."));
    }

    /**
     * Removes a header with a given name from the list of headers.
     * 
     * @param headerName the name of header to remove
     */
    final public void removeHeader(String headerName) {
        headers.remove(headerName);
    }

}
