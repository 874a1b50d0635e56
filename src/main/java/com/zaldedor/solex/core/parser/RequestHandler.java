/*
 * Builds a request from its nested elements. initialize creates the request under the session and
 * wires every sub-handler to it before any child is read: the trailer handler, the header handler
 * through the request's header list, and the body and response handlers. terminate then copies the
 * method, protocol and URL that the trailer handler gathered, and adds the finished request to the
 * session. setHTTPSession must come first; SessionParser calls it in its own initialize.
 */
package com.zaldedor.solex.core.parser;

import com.zaldedor.solex.core.HTTPElementFactory;
import com.zaldedor.solex.core.HTTPRequest;
import com.zaldedor.solex.core.HTTPSession;

import net.xineo.xml.handler.HandlerException;
import net.xineo.xml.handler.ObjectHandlerAdapter;

import org.xml.sax.Attributes;

/**
 * Builds one HTTPRequest per "request" element, with its trailer, headers, body and response, and
 * adds it to the session set through setHTTPSession.
 */
public class RequestHandler extends ObjectHandlerAdapter {

    private HTTPSession session;
    private HTTPRequest request;

    private TrailerHandler trailerHandler;
    private HeaderHandler headerHandler;
    private BodyHandler bodyHandler;
    private ResponseHandler responseHandler;

    public RequestHandler() {
        super("request");
        trailerHandler = new TrailerHandler();
        headerHandler = new HeaderHandler();
        bodyHandler = new BodyHandler("body");
        responseHandler = new ResponseHandler();
        ObjectHandlerAdapter headers = new ObjectHandlerAdapter("headers");
        headers.addSubHandler(headerHandler);

        addSubHandler(trailerHandler);
        addSubHandler(headers);
        addSubHandler(bodyHandler);
        addSubHandler(responseHandler);
    }

    public void setHTTPSession(HTTPSession session) {
        this.session = session;
    }

    public void initialize(Attributes attributes) throws HandlerException {
        // The session is only the new request's parent here; the request is added to it in
        // terminate.
        request = HTTPElementFactory.newHTTPRequest(session);
        trailerHandler.setHTTPRequest(request);
        headerHandler.setHTTPHeaderList(request.getHeaders());
        // With a request as parent, BodyHandler stores a plain or multipart body through
        // HTTPMessage.setBody.
        bodyHandler.setParent(request);
        responseHandler.setHTTPRequest(request);
    }

    public void terminate(String body) throws HandlerException {
        // The trailer's child elements have already ended by the time the request element ends, so
        // these values are complete here.
        request.setMethod(trailerHandler.getMethod());
        request.setProtocol(trailerHandler.getProtocol());
        request.setURL(trailerHandler.getURL());
        // Requests are added in document order, which is the order SessionWriter iterates them
        // back out.
        session.add(request);
    }
}
