/*
 * Collects the method, protocol and URL of a trailer element by registering three child handlers
 * and copying each child's result into a field when that child reports it has terminated. The
 * HTTPRequest given to setHTTPRequest is forwarded to the URL child only in initialize, so it must
 * be set before that call. After the element ends, the getters return the collected values, or
 * null for any child that never terminated.
 */
package com.zaldedor.solex.core.parser;

import com.zaldedor.solex.core.HTTPRequest;
import com.zaldedor.solex.core.URL;

import net.xineo.xml.handler.HandlerException;
import net.xineo.xml.handler.ObjectHandler;
import net.xineo.xml.handler.ObjectHandlerAdapter;

import org.xml.sax.Attributes;

public class TrailerHandler extends ObjectHandlerAdapter {

    /**
     * Request handed on to the URL child; stays null unless setHTTPRequest is called.
     */
    private HTTPRequest request;
    private String method;
    private String protocol;
    private URL url;

    private SimpleNodeHandler methodHandler;
    private SimpleNodeHandler protocolHandler;
    private URLHandler urlHandler;

    public TrailerHandler() {
        super("trailer");

        methodHandler = new SimpleNodeHandler("method");
        protocolHandler = new SimpleNodeHandler("protocol");
        urlHandler = new URLHandler();

        addSubHandler(methodHandler);
        addSubHandler(protocolHandler);
        addSubHandler(urlHandler);
    }

    public void setHTTPRequest(HTTPRequest request) {
        this.request = request;
    }

    /**
     * Identifies the finished child by reference and copies its result at once; a repeated child
     * overwrites the earlier value, and any other handler is ignored.
     */
    public void subHandlerTerminated(ObjectHandler handler)
            throws HandlerException {
        if (handler == methodHandler) {
            method = methodHandler.getText();
            return;
        }
        if (handler == protocolHandler) {
            protocol = protocolHandler.getText();
            return;
        }
        if (handler == urlHandler) {
            url = urlHandler.getURL();
            return;
        }
    }

    /**
     * Forwarding here rather than in setHTTPRequest means a request set at any time before this
     * call reaches the URL child.
     */
    public void initialize(Attributes attributes) throws HandlerException {
        urlHandler.setHTTPRequest(request);
    }

    public String getMethod() {
        return method;
    }

    public String getProtocol() {
        return protocol;
    }

    public URL getURL() {
        return url;
    }
}
