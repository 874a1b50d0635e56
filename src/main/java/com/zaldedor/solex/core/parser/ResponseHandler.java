/*
 * Builds the response of a request from its status, headers and body. initialize creates the
 * response with the request as parent and routes headers and body into it. terminate sets the
 * status and attaches the response to the request. The request must be set before the element
 * opens; RequestHandler does this in its initialize, so each request gets its own response.
 */
package com.zaldedor.solex.core.parser;

import com.zaldedor.solex.core.HTTPElementFactory;
import com.zaldedor.solex.core.HTTPRequest;
import com.zaldedor.solex.core.HTTPResponse;

import net.xineo.xml.handler.HandlerException;
import net.xineo.xml.handler.ObjectHandlerAdapter;

import org.xml.sax.Attributes;

/**
 * Builds the HTTPResponse of a "response" element, with its status line, headers and body, and
 * gives it to the request set through setHTTPRequest.
 */
public class ResponseHandler extends ObjectHandlerAdapter {

    private HTTPRequest request;
    private HTTPResponse response;

    private SimpleNodeHandler statusHandler;
    private HeaderHandler headerHandler;
    private BodyHandler bodyHandler;

    public ResponseHandler() {
        super("response");
        statusHandler = new SimpleNodeHandler("status");
        headerHandler = new HeaderHandler();
        bodyHandler = new BodyHandler("body");
        ObjectHandlerAdapter headers = new ObjectHandlerAdapter("headers");
        headers.addSubHandler(headerHandler);

        addSubHandler(statusHandler);
        addSubHandler(headers);
        addSubHandler(bodyHandler);
    }

    public void setHTTPRequest(HTTPRequest request) {
        this.request = request;
    }

    public void initialize(Attributes attributes) throws HandlerException {
        // A new response is made for each element, so a second "response" element inside one
        // request would replace the first one in terminate.
        response = HTTPElementFactory.newHTTPResponse(request);
        headerHandler.setHTTPHeaderList(response.getHeaders());
        // The response is an HTTPMessage, so BodyHandler sets the parsed body on it the same way
        // it does for a request.
        bodyHandler.setParent(response);
    }

    public void terminate(String body) throws HandlerException {
        // The status is kept as the raw text of its element, not parsed into a number.
        response.setStatus(statusHandler.getText());
        request.setHTTPResponse(response);
    }
}
