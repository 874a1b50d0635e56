/*
 * Each test gets a new HttpServer on a free loopback port. Its handler records the query and
 * answers with HTML carrying a title when there is no query, or with a small XML document
 * otherwise, always with two Set-Cookie headers. The test builds a two-request session, plays it
 * one step at a time, and checks the assertion results, the query actually sent, and the variables
 * the Player's environment collected.
 */
package com.zaldedor.solex.core;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zaldedor.solex.core.rules.PropertyExtractionRule;
import com.zaldedor.solex.core.rules.PropertyReplacementRule;
import com.zaldedor.solex.core.rules.RegexpExtractionRule;
import com.zaldedor.solex.core.rules.XPathExtractionRule;

/**
 * Plays a session built in code against a server on the loopback address.
 */
public class PlayerTest {

    private HttpServer server;

    private String query;

    private HTTPSession session = new HTTPSession();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, read back through getAddress, and backlog 0
        // uses the default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // Overwritten by every request, so after playing it holds the second request's
                // query.
                query = exchange.getRequestURI().getQuery();
                // "/login" has no query and gets the HTML; "/next?t=..." gets the XML with v=7.
                byte[] body = (query == null ? "<html><head><title>abc123</title></head></html>"
                        : "<r><v>7</v></r>").getBytes();
                exchange.getResponseHeaders().add("Set-Cookie", "lang=en");
                // Sent after lang=en; the test expects this value in "sid".
                exchange.getResponseHeaders().add("Set-Cookie", "sid=347872");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Adds a GET request with an empty response and returns its body.
     */
    private HTTPMessageSimpleBody add(String file) {
        HTTPRequest request = HTTPElementFactory.newHTTPRequest(session);
        request.setMethod("GET");
        request.setProtocol("HTTP/1.1");
        URL url = HTTPElementFactory.newURL(request);
        url.parse("http://127.0.0.1:" + server.getAddress().getPort() + file);
        request.setURL(url);
        session.add(request);
        request.setHTTPResponse(HTTPElementFactory.newHTTPResponse(request));
        // A null content gives an empty simple body, on which the test hangs rules and assertions.
        return (HTTPMessageSimpleBody) request.getHTTPResponse().setBody("text/html", null);
    }

    @Test
    public void testPlay() throws Exception {
        HTTPMessageSimpleBody first = add("/login");
        // Group 1 of "<title>(\w+)<" is abc123 in the served HTML.
        first.getRules().add(new RegexpExtractionRule("token", "<title>(\\w+)<"));
        first.getRules().add(new XPathExtractionRule("title", "//title/text()"));
        HTTPResponse response = first.getHTTPRequest().getHTTPResponse();
        response.addHeader("Set-Cookie", "lang=fr", true);
        response.addHeader("Set-Cookie", "sid=1", true).getRules()
                .add(new PropertyExtractionRule("sid", null));
        HTTPMessageSimpleBody second = add("/next?t=old");
        ((URLParameter) second.getHTTPRequest().getURL().getParameters().iterator().next())
                .getRules().add(new PropertyReplacementRule("token", null));
        second.getRules().add(new XPathExtractionRule("v", "/r/v/text()"));
        ComparisonAssertion assertion = new ComparisonAssertion(null);
        // The server's XML gives v=7, so this predicate fails with "Assertion failed: v,=,8".
        assertion.setPredicate("v,=,8");
        second.getAssertions().add(assertion);
        Player player = new Player(session);
        // Every assertion of the first request passes, so playNext returns null.
        assertNull(player.playNext());
        assertEquals("Assertion failed: v,=,8", player.playNext());
        // Both requests have been played.
        assertFalse(player.hasNext());
        assertEquals("t=abc123", query);
        assertEquals("abc123", player.getEnvironment().getValue("title"));
        assertEquals("7", player.getEnvironment().getValue("v"));
        assertEquals("sid=347872", player.getEnvironment().getValue("sid"));
    }
}
