package com.zaldedor.solex.core;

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
     * Verifies the assertions of the body.
     * 
     * @param environment the <code>Environment</code> holding the variables
     * @return the message of the first failed assertion, or <code>null</code>
     */
    public String verify(Environment environment) {
        // Only body assertions are checked. A response without a body passes, like one whose
        // assertions all hold.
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
