package com.zaldedor.solex.core;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The recording HTTP proxy: forwards the requests of its clients to their
 * servers, answers the clients, and appends the requests with their responses
 * to a session.
 * 
 * 
 */
public class Recorder {

    private static final Log LOG = LogFactory.getLog(Recorder.class);

    private HTTPSession session;

    private int port;

    private ServerSocket server;

    /**
     * The thread accepting clients.
     */
    private Thread acceptor;

    /**
     * Creates a recorder.
     * 
     * @param session the session receiving the requests
     * @param port the port to listen on, 0 for any free port
     */
    public Recorder(HTTPSession session, int port) {
        this.session = session;
        this.port = port;
    }

    /**
     * Listens on the loopback address and accepts clients in a daemon thread.
     */
    public void start() throws IOException {
        // Listens only on the loopback address, with a backlog of 50. With port 0 the system picks
        // a port, read back just after.
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        port = server.getLocalPort();
        // Passing null makes the spawned thread the acceptor.
        acceptor = spawn(null);
    }

    /**
     * Stops listening. The port is free once the accepting thread has ended.
     */
    public void stop() {
        try {
            // Closing the server socket makes accept() throw, which ends the acceptor loop so
            // join() returns.
            server.close();
            acceptor.join();
        } catch (Exception e) {
            LOG.warn("Unable to close the proxy.", e);
        }
    }

    public int getPort() {
        return port;
    }

    /**
     * Starts a daemon thread serving a client, or accepting clients when it
     * is <code>null</code>.
     * 
     * @return the started thread
     */
    private Thread spawn(final Socket client) {
        Thread thread = new Thread() {
            public void run() {
                if (client != null)
                    serve(client);
                else
                    try {
                        // Each client gets its own thread. The loop ends only when accept()
                        // throws.
                        while (true)
                            spawn(server.accept());
                    } catch (IOException e) {
                        // closed by stop
                    }
            }
        };
        // Daemon threads do not keep the JVM alive after the application ends.
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /**
     * Forwards a client's request, answers it and records both.
     */
    private void serve(Socket client) {
        try {
            InputStream in = new BufferedInputStream(client.getInputStream());
            // The request line must split on spaces into method, URI and protocol. Fewer parts
            // throw, and the catch below logs it.
            String[] line = HTTPWire.readLine(in).split(" ");
            HTTPRequest request = HTTPElementFactory.newHTTPRequest(session);
            request.setMethod(line[0]);
            request.setProtocol(line[2]);
            URL url = HTTPElementFactory.newURL(request);
            url.parse(line[1]);
            request.setURL(url);
            // The body is read before the headers are edited, since reading can swap
            // Transfer-Encoding for Content-Length.
            byte[] body = HTTPWire.read(in, request);
            HTTPWire.set(request, HTTPHeader.NAME_PROXY_CONNECTION, null);
            HTTPWire.set(request, HTTPHeader.VALUE_KEEP_ALIVE, null);
            HTTPWire.set(request, "Expect", null);
            // With "close" the server ends the connection after one response, which HTTPWire.read
            // relies on for a response without a length.
            HTTPWire.set(request, HTTPHeader.NAME_CONNECTION, "close");
            // Asks for an unencoded body, so the recorded content is readable by rules.
            HTTPWire.set(request, HTTPHeader.NAME_ACCEPT_ENCODING, HTTPHeader.VALUE_IDENTITY);
            // Host comes from the parsed authority, since the server receives only the path and
            // query.
            HTTPWire.set(request, HTTPHeader.NAME_HOST, url.getAuthority());
            if (body.length > 0)
                request.setBody(request.getFirstHeaderValue(HTTPHeader.NAME_CONTENT_TYPE), body);
            HTTPResponse response = HTTPElementFactory.newHTTPResponse(request);
            Socket socket = HTTPWire.connect(url.getAuthority());
            try {
                // The server gets getFile(), the path and query, instead of the absolute URI the
                // client sent to the proxy.
                HTTPWire.writeHead(socket.getOutputStream(), line[0] + " " + url.getFile() + " "
                        + line[2], request);
                // The raw bytes read are forwarded, not the body element, so they match what the
                // client sent.
                socket.getOutputStream().write(body);
                in = new BufferedInputStream(socket.getInputStream());
                response.setStatus(HTTPWire.readLine(in));
                body = HTTPWire.read(in, response);
            } finally {
                socket.close();
            }
            HTTPWire.set(response, HTTPHeader.VALUE_KEEP_ALIVE, null);
            // The client connection is closed after one answer, so the client is told so.
            HTTPWire.set(response, HTTPHeader.NAME_CONNECTION, "close");
            if (body.length > 0)
                response.setBody(response.getFirstHeaderValue(HTTPHeader.NAME_CONTENT_TYPE), body);
            request.setHTTPResponse(response);
            OutputStream out = client.getOutputStream();
            HTTPWire.writeHead(out, response.getStatus(), response);
            out.write(body);
            out.flush();
            // Client threads append and notify one at a time. The session order is the order
            // exchanges finish, not the order they arrived.
            synchronized (session) {
                session.add(request);
                session.fireAdded(request);
            }
        } catch (Exception e) {
            LOG.warn("Unable to record a request.", e);
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
