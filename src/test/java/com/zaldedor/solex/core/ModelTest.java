/*
 * Checks the session model in memory, without any network. The request helper appends a request
 * with a parsed URL and an empty response to a fresh session. The tests cover rule application
 * through an Environment, passing an extracted value to a later request, assertion results,
 * bound-variable scoping, printing a URL with a parameter turned off, and multipart bodies
 * reproducing their exact bytes.
 */
package com.zaldedor.solex.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import org.junit.Test;

import com.zaldedor.solex.core.rules.PropertyReplacementRule;
import com.zaldedor.solex.core.rules.RegexpExtractionRule;
import com.zaldedor.solex.core.rules.RegexpReplacementRule;

public class ModelTest {

    /**
     * JUnit creates a new instance for each test, so each test starts with an empty session.
     */
    private HTTPSession session = new HTTPSession();

    private HTTPRequest request(String uri) {
        HTTPRequest request = HTTPElementFactory.newHTTPRequest(session);
        URL url = HTTPElementFactory.newURL(request);
        url.parse(uri);
        request.setURL(url);
        // The response is attached before the request joins the session.
        request.setHTTPResponse(HTTPElementFactory.newHTTPResponse(request));
        session.add(request);
        return request;
    }

    private HTTPMessageSimpleBody body(HTTPMessage message, String type, String content) {
        // The cast requires a non-multipart content type; the content is encoded with the platform
        // charset.
        return (HTTPMessageSimpleBody) message.setBody(type, content.getBytes());
    }

    @Test
    public void replacementRuleOnHeaderTakesConstant() {
        session.getConstants().add("agent", "solex");
        HTTPRequest request = request("http://h/");
        HTTPHeader header = request.addHeader("User-Agent", "curl", true);
        header.getRules().add(new PropertyReplacementRule("agent", null));
        HTTPHeader accept = request.addHeader("Accept", "*/*", true);
        accept.getRules().add(new PropertyReplacementRule("unset", null));
        // The environment is seeded with the session constants, so "agent" resolves to "solex".
        request.applyRules(new Environment(session.getConstants()));
        assertEquals("solex", header.getData());
        assertEquals("*/*", accept.getData());
    }

    @Test
    public void extractedVariableIsUsedByLaterRequest() {
        HTTPRequest first = request("http://h/login");
        body(first.getHTTPResponse(), "text/html", "<a href=\"/next?sid=AB12\">")
                .getRules().add(new RegexpExtractionRule("sid", "sid=(\\w+)"));
        HTTPRequest second = request("http://h/next?sid=old&x=1");
        URLParameter sid = (URLParameter) second.getURL().getParameters().iterator().next();
        // "(.*)" makes group 1 the whole value: the response rule extracts AB12 from "sid=AB12",
        // and applying this rule turns sid=old into sid=AB12 while x=1 stays as it is.
        sid.getRules().add(new RegexpReplacementRule("sid", "(.*)"));
        Environment environment = new Environment(session.getConstants());
        first.getHTTPResponse().applyRules(environment);
        second.applyRules(environment);
        assertEquals("http://h/next?sid=AB12&x=1", second.getURL().toString());
    }

    @Test
    public void assertionsCompareVariableAndHonourExistence() {
        HTTPRequest request = request("http://h/");
        HTTPMessageSimpleBody body = body(request.getHTTPResponse(), "text/plain", "total: 12");
        body.getRules().add(new RegexpExtractionRule("total", "total: (\\d+)"));
        // With "total" extracted as 12, "total,>,9" holds, so verify returns null.
        ComparisonAssertion greater = new ComparisonAssertion(null);
        greater.setPredicate("total,>,9");
        ComparisonAssertion equal = new ComparisonAssertion(null);
        equal.setPredicate("total,=,12");
        // The equality holds (12=12), but existence false requires it not to hold, so verify
        // reports this assertion's error message.
        equal.setExistence(false);
        body.getAssertions().add(greater);
        // No constants here; only extracted variables are available.
        Environment environment = new Environment(null);
        request.getHTTPResponse().applyRules(environment);
        assertNull(request.getHTTPResponse().verify(environment));
        body.getAssertions().add(equal);
        assertEquals(equal.getErrorMessage(), request.getHTTPResponse().verify(environment));
    }

    @Test
    public void boundVariablesLeaveOutLaterRequests() {
        session.getConstants().add("host", "h");
        HTTPRequest first = request("http://h/a");
        first.addHeader("Cookie", "c", true).getRules().add(new RegexpExtractionRule("cookie", "(.*)"));
        body(first.getHTTPResponse(), "text/plain", "x").getRules()
                .add(new RegexpExtractionRule("token", "(x)"));
        HTTPRequest second = request("http://h/b?p=1");
        URLParameter p = (URLParameter) second.getURL().getParameters().iterator().next();
        p.getRules().add(new RegexpExtractionRule("later", "(.*)"));
        // The variables bound for a request are the constants plus the names extracted in earlier
        // requests, listed alphabetically; "later", extracted by the second request itself, is
        // excluded.
        assertArrayEquals(new String[] { "cookie", "host", "token" }, session.getBoundVariables(second));
        // The first request sees only the constant, not its own extractions.
        assertArrayEquals(new String[] { "host" }, session.getBoundVariables(first));
    }

    @Test
    public void urlPrintsActiveParametersOnly() {
        URL url = request("http://h:8080/p/q?a=1&b&c=3#top").getURL();
        ((URLParameter) url.getParameters().iterator().next()).setActive(false);
        assertEquals("h:8080", url.getAuthority());
        // getFile covers the path and the active query but not the fragment, which toString adds
        // back.
        assertEquals("/p/q?b&c=3", url.getFile());
        assertEquals("http://h:8080/p/q?b&c=3#top", url.toString());
    }

    @Test
    public void multipartContentMatchesSizeAndParsesBack() throws Exception {
        // The part lines use this boundary with two more leading dashes.
        String type = "multipart/form-data; boundary=------------------------d74496d66958873e";
        String content = "--------------------------d74496d66958873e\r\n"
                + "Content-Disposition: form-data; name=\"field\"\r\n\r\nv\u00e6lue\r\n"
                + "--------------------------d74496d66958873e\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"r\u00e9sum\u00e9.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\nline\r\n"
                + "--------------------------d74496d66958873e\r\n"
                + "Content-Disposition: form-data; name=\"pics\"; filename=PICT0469.JPG\r\n"
                + "Content-Type: image/jpeg\r\nContent-Transfer-Encoding: binary\r\n\r\n\u00ff\u00d8\r\n"
                + "--------------------------d74496d66958873e--\r\n";
        // A multipart content type makes setBody return a multipart body split into parts.
        HTTPMessageMultipartBody body = (HTTPMessageMultipartBody) request("http://h/").setBody(type,
                content.getBytes(UTF_8));
        // Part headers are kept one char per byte.
        assertEquals(new String("r\u00e9sum\u00e9.txt".getBytes(UTF_8), ISO_8859_1),
                body.getPart(1).getFilename());
        // An unquoted filename is parsed as well.
        assertEquals("PICT0469.JPG", body.getPart(2).getFilename());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The byte chunks of content() are concatenated to check that the parts rebuild the
        // original bytes exactly.
        for (Iterator ite = body.content(); ite.hasNext();)
            out.write((byte[]) ite.next());
        assertEquals(content, out.toString(UTF_8));
        // The size counts bytes, not chars: each of æ, é, ÿ and Ø takes two bytes in UTF-8.
        assertEquals(content.getBytes(UTF_8).length, body.getSize());
    }
}
