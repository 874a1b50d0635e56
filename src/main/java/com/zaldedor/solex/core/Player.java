package com.zaldedor.solex.core;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Plays a session's requests again, one at a time: runs the replacement rules
 * of a request, sends it, puts the reply into its response, runs the
 * extraction rules and verifies the assertions.
 * 
 * 
 */
public class Player {

    private HTTPSession session;

    private Environment environment;

    /**
     * The index of the next request.
     */
    private int next;

    /**
     * Creates a player starting at the first request.
     * 
     * @param session the session to play
     */
    public Player(HTTPSession session) {
        this.session = session;
        this.environment = new Environment(session.getConstants());
    }

    public boolean hasNext() {
        return next < session.getSize();
    }

    /**
     * Plays the next request.
     * 
     * @return the message of the first failed assertion, or <code>null</code>
     */
    public String playNext() throws IOException {
        // The index moves before sending, so a request whose exchange throws is skipped by the
        // next call, not retried.
        HTTPRequest request = session.getRequest(next++);
        // Replacement rules run before Content-Length is recomputed, since they can change the
        // body's size.
        request.applyRules(environment);
        HTTPMessageBody body = request.getBody();
        if (body != null)
            HTTPWire.set(request, HTTPHeader.NAME_CONTENT_LENGTH, String.valueOf(body.getSize()));
        // A scratch response parented to the request. It is kept only when the request has no
        // recorded response.
        HTTPResponse reply = HTTPElementFactory.newHTTPResponse(request);
        byte[] content;
        Socket socket = HTTPWire.connect(request.getURL().getAuthority());
        try {
            OutputStream out = socket.getOutputStream();
            HTTPWire.writeHead(out, request.getMethod() + " " + request.getURL().getFile() + " "
                    + request.getProtocol(), request);
            if (body != null)
                for (Iterator ite = body.content(); ite.hasNext();)
                    out.write((byte[]) ite.next());
            InputStream in = new BufferedInputStream(socket.getInputStream());
            reply.setStatus(HTTPWire.readLine(in));
            content = HTTPWire.read(in, reply);
        } finally {
            socket.close();
        }
        HTTPResponse response = request.getHTTPResponse();
        if (response == null)
            request.setHTTPResponse(response = reply);
        response.setStatus(reply.getStatus());
        // Recorded headers are updated in place. Reply headers with no recorded counterpart are
        // not added, and recorded ones with none keep their old value. With two recorded
        // Set-Cookie and one replied, only the first changes.
        for (Iterator ite = response.getHeaders().iterator(); ite.hasNext();) {
            HTTPHeader header = (HTTPHeader) ite.next();
            // The n-th recorded header of a name takes the n-th replied one of that name.
            int n = Arrays.asList(response.getHeaders(header.getName())).indexOf(header);
            HTTPHeader[] replied = reply.getHeaders(header.getName());
            if (n < replied.length)
                header.setData(replied[n].getData());
        }
        // An existing recorded body is replaced even when the reply has no content.
        if ((content.length > 0) || (response.getBody() != null))
            response.setBody(reply.getFirstHeaderValue(HTTPHeader.NAME_CONTENT_TYPE), content);
        // Extraction runs after the body is set and before verification, so assertions see
        // variables bound from this reply.
        response.applyRules(environment);
        String result = response.verify(environment);
        session.fireUpdated(request);
        return result;
    }

    public Environment getEnvironment() {
        return environment;
    }
}
