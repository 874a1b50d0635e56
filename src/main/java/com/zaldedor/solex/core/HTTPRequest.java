package com.zaldedor.solex.core;

import java.util.Map;

/**
 * An HTTP request: its trailer (method, URL, protocol), headers and body, and
 * the <code>HTTPResponse</code> it was answered with.
 * 
 * 
 */
public class HTTPRequest extends HTTPMessage {

    private String method;

    private String protocol;

    private URL url;

    private HTTPResponse response;

    public HTTPRequest(HTTPElement parent) {
        super(parent);
    }

    /**
     * @see HTTPElement#accept
     */
    public void accept(HTTPElementVisitor v) {
        v.visit(this);
    }

    /**
     * Runs the rules of the URL parameters, then of the headers and body.
     * 
     * @see HTTPMessage#applyRules(Environment)
     */
    public void applyRules(Environment environment) {
        // URL parameter rules run before the header and body rules, so those later rules see any
        // variable the parameters bind.
        if (url != null)
            url.getParameters().applyRules(environment);
        super.applyRules(environment);
    }

    /**
     * Returns the variables bound by the rules of this request, not of its
     * response.
     * 
     * @see HTTPMessage#getBoundVariables()
     */
    public Map getBoundVariables() {
        // Parameter variables are put last, so on a shared name the parameter's rule replaces the
        // header's or body's.
        Map result = super.getBoundVariables();
        if (url != null)
            result.putAll(url.getParameters().getBoundVariables());
        return result;
    }

    /**
     * Returns the request line, such as "GET http://host/ HTTP/1.1".
     * 
     * @return the request line
     */
    public String toString() {
        // Any unset part prints as "null".
        return method + " " + url + " " + protocol;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public URL getURL() {
        return url;
    }

    /**
     * Sets the URL and makes this request its parent.
     * 
     * @param url the <code>URL</code>
     */
    public void setURL(URL url) {
        // A null URL clears the field without touching the old URL's parent.
        this.url = url;
        if (url != null)
            url.setParent(this);
    }

    public HTTPResponse getHTTPResponse() {
        return response;
    }

    /**
     * Sets the response and makes this request its parent.
     * 
     * @param response the <code>HTTPResponse</code>
     */
    public void setHTTPResponse(HTTPResponse response) {
        this.response = response;
        // A null response clears the field without touching the old response's parent.
        if (response != null)
            response.setParent(this);
    }
}
