package com.zaldedor.solex.core;

/**
 * Interface for all the object in the HTTP object model.
 * 
 * 
 */
public interface HTTPElement {

    /**
     * Accepts a visitor and calls the appropriate visit method.
     * 
     * @param v the visitor
     */
    public void accept(HTTPElementVisitor v);

    /**
     * Return this element's parent if any.
     * 
     * @return this element's parent
     */
    public HTTPElement getParent();

    /**
     * Set this element's parent.
     * 
     * @param parent this element's parent
     */
    public void setParent(HTTPElement parent);

    /**
     * Loops up the parent chain until it finds a <code>HTTPRequest</code>.
     * 
     * @return the <code>HTTPRequest</code> parent
     */
    public HTTPRequest getHTTPRequest();

    /**
     * Loops up the parent chain until it finds a <code>HTTPSession</code>.
     * 
     * @return the <code>HTTPSession</code> parent
     */
    public HTTPSession getHTTPSession();
}
