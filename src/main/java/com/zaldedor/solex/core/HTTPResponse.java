package com.zaldedor.solex.core;

import java.util.HashMap;
import java.util.Map;

/**
 * An HTTP response: its status line, headers and body.
 * 
 * 
 */
public class HTTPResponse extends HTTPMessage {

    /**
     * The status line, such as "HTTP/1.1 200 OK".
     */
    private String status;

    public HTTPResponse(HTTPElement parent) {
        super(parent);
    }

    /**
     * @see HTTPElement#accept
     */
    public void accept(HTTPElementVisitor v) {
        v.visit(this);
    }

    /**
     * Runs the rules of the headers and of the body.
     * 
     * @param environment the <code>Environment</code> holding the variables
     */
    public void applyRules(Environment environment) {
        getHeaders().applyRules(environment);
        if (getBody() != null)
            getBody().applyRules(environment);
    }

    /**
     * Returns the variables bound by the rules of the headers and body.
     * 
     * @return the map of bound variables
     */
    public Map getBoundVariables() {
        HashMap result = new HashMap();
        result.putAll(getHeaders().getBoundVariables());
        if (getBody() != null)
            result.putAll(getBody().getBoundVariables());
        return result;
    }

    /**
     * Verifies the assertions of the body.
     * 
     * @param environment the <code>Environment</code> holding the variables
     * @return the message of the first failed assertion, or <code>null</code>
     */
    public String verify(Environment environment) {
        return (getBody() == null) ? null : getBody().verify(environment);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String toString() {
        return status;
    }
}
