package com.zaldedor.solex.core;

/**
 * This abstract class is the default model for HTTPElement. Element that know
 * their parents, such as almost all sub classes of HTTPElement can extend this
 * class.
 * 
 * 
 */
public abstract class AbstractHTTPElement implements HTTPElement {

    /**
     * Holds this element's parent.
     */
    private HTTPElement parent;

    /**
     * Base constructor for all <code>HTTPElement</code> that keeps track of
     * their parent.
     * 
     * @param parent
     *            the parent element
     */

    protected AbstractHTTPElement(HTTPElement parent) {
        this.parent = parent;
    }

    /**
     * @see HTTPElement#getParent
     */
    public HTTPElement getParent() {
        return parent;
    }

    /**
     * @see HTTPElement#setParent
     */
    public void setParent(HTTPElement parent) {
        this.parent = parent;
    }

    /**
     * @see HTTPElement#getHTTPRequest()
     */
    public HTTPRequest getHTTPRequest() {
        // Checks ancestors only, never this element itself, and walks up until it meets an
        // HTTPRequest. Returns null when the chain ends without one.
        if ((parent == null) || (parent instanceof HTTPRequest))
            return (HTTPRequest) parent;
        return parent.getHTTPRequest();
    }

    /**
     * @see HTTPElement#getHTTPSession()
     */
    public HTTPSession getHTTPSession() {
        // Walks the parent chain in the same way as getHTTPRequest, but stops at the first
        // HTTPSession ancestor.
        if ((parent == null) || (parent instanceof HTTPSession))
            return (HTTPSession) parent;
        return parent.getHTTPSession();
    }
}
