package com.zaldedor.solex.core;

/**
 * Holds information of an HTTP <code>Header</code>.
 * 
 * 
 */
public class HTTPHeader extends AbstractHTTPElement implements HTTPDataElement {

    /**
     * The Content-Length header name.
     */
    public static final String NAME_CONTENT_LENGTH = "Content-Length";

    /**
     * The Proxy-Connection header name.
     */
    public static final String NAME_PROXY_CONNECTION = "Proxy-Connection";

    /**
     * The Connection header name.
     */
    public static final String NAME_CONNECTION = "Connection";

    /**
     * The Content-Type header name.
     */
    public static final String NAME_CONTENT_TYPE = "Content-Type";

    /**
     * The Host header name.
     */
    public static final String NAME_HOST = "Host";

    /**
     * The Accept-Encoding header name.
     */
    public static final String NAME_ACCEPT_ENCODING = "Accept-Encoding";

    /**
     * The Transfer-Encoding header name.
     */
    public static final String NAME_TRANSFER_ENCODING = "Transfer-Encoding";

    /**
     * The Keep-Alive value, also the name of the Keep-Alive header.
     */
    public static final String VALUE_KEEP_ALIVE = "Keep-Alive";

    /**
     * The identity encoding value.
     */
    public static final String VALUE_IDENTITY = "identity";

    /**
     * The active flag.
     */
    protected boolean active;

    /**
     * The <code>String</code> representing the header name.
     */
    protected String name;

    /**
     * The <code>String</code> representing the header value.
     */
    protected String value;

    /**
     * The folder holding all the rules.
     */
    protected RuleFolder rules;

    /**
     * Constructor for <code>HTTPHeader</code>.
     * 
     * @param parent the parent <code>HTTPElement</code>
     */
    public HTTPHeader(HTTPElement parent) {
        super(parent);
        // Each header owns a RuleFolder parented to itself. HTTPHeaderList.applyRules and
        // getBoundVariables read it without null checks.
        this.rules = HTTPElementFactory.newRuleFolder(this);
        // New headers are active. HTTPHeaderList.activeToString skips inactive ones.
        this.active = true; // by default
    }

    /**
     * @see HTTPDataElement#getData
     */
    public String getData() {
        return this.value;
    }

    /**
     * @see HTTPDataElement#setData
     */
    public void setData(String data) {
        // Name and data are independent: data is the header value, and the name is set only
        // through setName.
        this.value = data;
    }

    /**
     * Returns the active flag.
     * 
     * @return whether or not the header is active
     */

    public boolean isActive() {
        return active;
    }

    /**
     * Sets the active flag.
     * 
     * @param active whether or not the header is active
     */

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Returns <code>String</code> representation of the entry.
     * 
     * @return <code>String</code> representation of the entry
     */
    public String toString() {
        // Produces "name: value", for example "Host: example.com". A null name or value is printed
        // as "null".
        return new StringBuffer(String.valueOf(this.name)).append(": ").append(this.value).toString();
    }

    /**
     * Accepts visitor.
     * 
     * @param v the <code>HTTPElementVisitor</code>
     */
    public void accept(HTTPElementVisitor v) {
        v.visit(this);
    }

    /**
     * Sets the names of this header.
     * 
     * @param name the name of this header
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the name of this header.
     * 
     * @return the name of this header
     */
    public String getName() {
        return this.name;
    }

    /**
     * Returns the <code>RuleFolder</code> for this header.
     * 
     * @return the <code>RuleFolder</code> for this header
     */
    public RuleFolder getRules() {
        return this.rules;
    }

    /**
     * Sets the <code>RuleFolder</code> for this header.
     * 
     * @param rules the <code>RuleFolder</code> for this header
     */
    public void setRules(RuleFolder rules) {
        // Replaces the folder without reparenting it. A null here makes applyRules on the owning
        // list throw.
        this.rules = rules;
    }
}
