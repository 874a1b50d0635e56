/*
 * A Recorder proxy on a free port writes into a fresh session for each test. The server stores
 * each request body in seen and answers "pong". The tests write raw proxy requests with absolute
 * URIs to the proxy socket, then check the recorded request, the recorded response, multipart
 * parsing, and that playing the recording sends the same body again.
 */
package com.zaldedor.solex.core;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Records through the proxy, with a server on the loopback address.
 */
public class RecorderTest {

    private HttpServer server;

    private String base;

    private String seen;

    private HTTPSession session = new HTTPSession();

    /**
     * Port 0 lets the recorder pick a free port, which getPort reports.
     */
    private Recorder recorder = new Recorder(session, 0);

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                seen = new String(exchange.getRequestBody().readAllBytes());
                // A length of 0 makes HttpServer send the response chunked.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write("pong".getBytes());
                exchange.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Started after the server so that base is already known.
        recorder.start();
    }

    @After
    public void tearDown() {
        recorder.stop();
        server.stop(0);
    }

    /**
     * Sends a request through the proxy and returns the whole answer.
     */
    private String send(String request) throws Exception {
        Socket socket = new Socket(InetAddress.getLoopbackAddress(), recorder.getPort());
        socket.getOutputStream().write(request.getBytes());
        InputStream in = socket.getInputStream();
        // readAllBytes returns only when the proxy closes the connection.
        String result = new String(in.readAllBytes());
        socket.close();
        return result;
    }

    @Test
    public void testRecord() throws Exception {
        // The absolute URI is the proxy form of a request line; Proxy-Connection must not be
        // recorded.
        String answer = send("GET " + base + "/a?x=1 HTTP/1.1\r\nProxy-Connection: keep-alive\r\nX-T: v\r\n\r\n");
        assertTrue(answer, answer.endsWith("\r\n\r\npong"));
        HTTPRequest request = session.getRequest(0);
        assertEquals("GET " + base + "/a?x=1 HTTP/1.1", request.toString());
        assertEquals("v", request.getFirstHeaderValue("X-T"));
        assertNull(request.getFirstHeaderValue("Proxy-Connection"));
        HTTPResponse response = request.getHTTPResponse();
        assertEquals("HTTP/1.1 200 OK", response.getStatus());
        // The server replied chunked, yet the recording holds a Content-Length of 4, matching
        // "pong".
        assertEquals("4", response.getFirstHeaderValue("Content-Length"));
        assertEquals("pong", ((HTTPMessageSimpleBody) response.getBody()).getData());
        recorder.stop();
        // Binding the same port again succeeds only once stop has released it; tearDown then calls
        // stop a second time.
        new ServerSocket(recorder.getPort(), 50, InetAddress.getLoopbackAddress()).close();
    }

    @Test
    public void testMultipart() throws Exception {
        String body = "--xyz\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\none\r\n--xyz\r\n"
                + "Content-Disposition: form-data; name=\"f\"; filename=\"t.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\ntwo\r\n--xyz--\r\n";
        // body.length() counts chars, which equals its byte count here because the body is ASCII.
        send("POST " + base + "/p HTTP/1.1\r\nContent-Type: multipart/form-data; boundary=xyz\r\n"
                + "Content-Length: " + body.length() + "\r\n\r\n" + body);
        // The server received the body unchanged through the proxy.
        assertEquals(body, seen);
        HTTPMessageMultipartBody parts = (HTTPMessageMultipartBody) session.getRequest(0).getBody();
        assertEquals(2, parts.getPartCount());
        // Parts are indexed from 0, so part 1 is the file part, whose data is "two".
        assertEquals("two", parts.getPart(1).getData());
        // Cleared so the check below proves that replaying sent the body again.
        seen = null;
        new Player(session).playNext();
        assertEquals(body, seen);
    }
}
