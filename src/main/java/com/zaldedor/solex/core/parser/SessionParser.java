package com.zaldedor.solex.core.parser;

import com.zaldedor.solex.core.HTTPSession;

import java.io.IOException;
import java.io.InputStream;

import net.xineo.xml.handler.HandlerException;
import net.xineo.xml.handler.ObjectHandlerAdapter;
import net.xineo.xml.handler.ObjectHandlerParser;

import org.xml.sax.Attributes;

/**
 * Reads a whole session file. It handles the root "session" element, whose "variables" child
 * holds the constants, followed by the "request" elements.
 */
public class SessionParser extends ObjectHandlerAdapter {

    private HTTPSession session;

    private VariablesHandler variablesHandler;
    private RequestHandler requestHandler;

    /**
     * Private, so sessions are read only through parse, with a new parser per call.
     */
    private SessionParser() {
        super("session");
        variablesHandler = new VariablesHandler();
        requestHandler = new RequestHandler();

        addSubHandler(variablesHandler);
        addSubHandler(requestHandler);
    }

    public void initialize(Attributes attributes) throws HandlerException {
        // The session is made when the root element opens. Constants and requests are bound to it
        // before its children are parsed.
        session = new HTTPSession();
        variablesHandler.setVariables(session.getConstants());
        requestHandler.setHTTPSession(session);
    }

    /**
     * Reads a session file.
     * 
     * @param in the stream holding the file
     * @return the session, or <code>null</code> when the root element is not "session"
     */
    public static HTTPSession parse(InputStream in) throws IOException {
        SessionParser parser = new SessionParser();
        ObjectHandlerParser.parse(in, parser);
        // Null when the root is not "session", because initialize then never ran.
        return parser.session;
    }
}
