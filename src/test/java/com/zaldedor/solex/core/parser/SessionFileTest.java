/*
 * Checks that a session survives being saved and loaded. The first test builds a session in memory
 * that holds rules, assertions, inactive parts, a binary body and a multipart body. It writes that
 * session with SessionWriter, parses the bytes with SessionParser, and compares both a second
 * write and single fields. The second test feeds hand-typed XML to the parser and checks the
 * objects it builds.
 */
package com.zaldedor.solex.core.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaldedor.solex.core.Assertion;
import com.zaldedor.solex.core.ComparisonAssertion;
import com.zaldedor.solex.core.HTTPElementFactory;
import com.zaldedor.solex.core.HTTPHeader;
import com.zaldedor.solex.core.HTTPMessageMultipartBody;
import com.zaldedor.solex.core.HTTPMessageSimpleBody;
import com.zaldedor.solex.core.HTTPRequest;
import com.zaldedor.solex.core.HTTPResponse;
import com.zaldedor.solex.core.HTTPSession;
import com.zaldedor.solex.core.Rule;
import com.zaldedor.solex.core.URL;
import com.zaldedor.solex.core.URLParameter;
import com.zaldedor.solex.core.rules.PropertyExtractionRule;
import com.zaldedor.solex.core.rules.PropertyReplacementRule;
import com.zaldedor.solex.core.rules.RegexpExtractionRule;
import com.zaldedor.solex.core.rules.RegexpReplacementRule;
import com.zaldedor.solex.core.rules.XPathExtractionRule;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

import org.junit.Test;

/**
 * Writes sessions to files and reads them back.
 */
public class SessionFileTest {

    /**
     * Collects the written session in memory so that two writes can be compared byte for byte.
     */
    private static byte[] write(HTTPSession session) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SessionWriter.write(session, out);
        return out.toByteArray();
    }

    /**
     * Creates a request bound to the session, parses the URI into its URL and appends the request
     * to the session, so it ends up at the next free index.
     */
    private static HTTPRequest request(HTTPSession session, String method, String uri) {
        HTTPRequest request = HTTPElementFactory.newHTTPRequest(session);
        request.setMethod(method);
        request.setProtocol("HTTP/1.1");
        URL url = HTTPElementFactory.newURL(request);
        url.parse(uri);
        request.setURL(url);
        session.add(request);
        return request;
    }

    /**
     * One session touches every saved feature; any field the parser drops or alters makes the
     * second write differ from the first.
     */
    @Test
    public void writtenSessionReadsBackWhole() throws IOException {
        HTTPSession session = new HTTPSession();
        session.getConstants().add("host", "example.com");
        // An empty value must come back as "" after loading (checked below), not disappear.
        session.getConstants().add("empty", "");

        // The query yields two parameters in order, user then debug, which is the order the
        // iterator is read in below.
        HTTPRequest first = request(session, "GET", "http://example.com/a?user=bob&debug=1#top");
        Iterator parameters = first.getURL().getParameters().iterator();
        URLParameter user = (URLParameter) parameters.next();
        // The two rules on this parameter must keep their order; the loaded parameter's first rule
        // is checked as the property rule and the second as the regexp rule.
        user.getRules().add(new PropertyReplacementRule("user", null));
        user.getRules().add(new RegexpReplacementRule("user", "(b.b)"));
        ((URLParameter) parameters.next()).setActive(false);
        first.addHeader("Host", "example.com", true).getRules()
                .add(new PropertyExtractionRule("host", null));
        // The value mixes XML-special characters, a CDATA end marker, CR, LF, tab and non-ASCII
        // text; false makes the header inactive. Both must survive unchanged.
        first.addHeader("X-Old", " a<b & \"c\"]]>\r\n\tü€", false);

        HTTPResponse response = HTTPElementFactory.newHTTPResponse(first);
        response.setStatus("HTTP/1.1 200 OK");
        response.addHeader("Content-Type", "image/png", true);
        // These bytes are not treated as text; they must be read back byte for byte, as compared
        // on the loaded body.
        byte[] binary = { (byte) 0xff, 0, (byte) 0xc3, 0x28, '<', '&', '\r', (byte) 0x80 };
        HTTPMessageSimpleBody body = (HTTPMessageSimpleBody) response.setBody("image/png", binary);
        body.getRules().add(new RegexpExtractionRule("id", "id=(\\d+)"));
        body.getRules().add(new XPathExtractionRule("title", "//title/text()"));
        ComparisonAssertion assertion = new ComparisonAssertion(null);
        assertion.setPredicate("id,<,42");
        assertion.setExistence(false);
        body.getAssertions().add(assertion);
        first.setHTTPResponse(response);

        // A relative URI with no scheme or authority.
        HTTPRequest second = request(session, "POST", "/upload");
        second.addHeader("Content-Type", "multipart/form-data; boundary=xyz", true);
        // The loaded copy of this body is cast to HTTPMessageMultipartBody and must hold two
        // parts, so the multipart content type has to lead to the body being split.
        second.setBody("multipart/form-data; boundary=xyz", ("--xyz\r\n"
                + "Content-Disposition: form-data; name=\"a\"\r\n\r\n1\r\n--xyz\r\n"
                + "Content-Disposition: form-data; name=\"f\"; filename=\"f.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\nhi\r\n--xyz--\r\n").getBytes());

        byte[] saved = write(session);
        HTTPSession loaded = SessionParser.parse(new ByteArrayInputStream(saved));
        // Writing the loaded session again must give the very same bytes as the first write.
        assertArrayEquals(saved, write(loaded));

        assertEquals("", loaded.getConstants().getValue("empty"));
        assertEquals(2, loaded.getSize());
        HTTPRequest request = loaded.getRequest(0);
        // toString covers the method, the full URL and the protocol, so equal strings mean the
        // request line was rebuilt.
        assertEquals(first.toString(), request.toString());
        parameters = request.getURL().getParameters().iterator();
        Iterator rules = ((URLParameter) parameters.next()).getRules().rules();
        assertTrue(rules.next() instanceof PropertyReplacementRule);
        Rule rule = (Rule) rules.next();
        assertTrue(rule instanceof RegexpReplacementRule);
        assertEquals("user", rule.getVariable());
        assertEquals("(b.b)", rule.getExpression());
        assertFalse(((URLParameter) parameters.next()).isActive());
        HTTPHeader header = request.getHeaders("X-Old")[0];
        assertFalse(header.isActive());
        assertEquals(" a<b & \"c\"]]>\r\n\tü€", header.getData());

        response = request.getHTTPResponse();
        assertEquals("HTTP/1.1 200 OK", response.getStatus());
        body = (HTTPMessageSimpleBody) response.getBody();
        assertArrayEquals(binary, body.getContent());
        rules = body.getRules().rules();
        // Skips the regexp rule so that the next rule read is the XPath one.
        rules.next();
        assertEquals("//title/text()", ((XPathExtractionRule) rules.next()).getExpression());
        Assertion loadedAssertion = body.getAssertions().toArray()[0];
        assertEquals("id,<,42", loadedAssertion.getPredicate());
        assertFalse(loadedAssertion.getExistence());

        HTTPMessageMultipartBody multipart = (HTTPMessageMultipartBody) loaded.getRequest(1)
                .getBody();
        assertEquals(2, multipart.getPartCount());
        // The first part declares no Content-Type header, so its content type is null.
        assertNull(multipart.getPart(0).getContentType());
        assertEquals("f.txt", multipart.getPart(1).getFilename());
        assertEquals("hi", multipart.getPart(1).getData());
    }

    /**
     * The nesting is session, variables, then request with a trailer holding method, protocol and
     * url, then response and body; the type attribute selects each rule's class.
     */
    @Test
    public void handWrittenSessionLoads() throws IOException {
        String file = "<session><variables><variable><name>host</name><value>example.com</value>"
                + "</variable></variables><request><trailer><method>GET</method>"
                + "<protocol>HTTP/1.1</protocol><url><scheme>http</scheme>"
                + "<authority>example.com</authority><path>/login</path></url></trailer>"
                + "<response><status>HTTP/1.1 200 OK</status><body><contentType>text/plain"
                + "</contentType><content>dG9rZW49YWJj</content><rules>"
                + "<rule type=\"RegexpExtractionRule\"><variable>token</variable>"
                + "<expression>token=(\\w+)</expression></rule></rules><assertions>"
                + "<assertion existence=\"true\"><predicate>token,=,abc</predicate></assertion>"
                + "</assertions></body></response></request><request><trailer><method>GET"
                + "</method><protocol>HTTP/1.1</protocol><url><path>/home</path><parameters>"
                + "<parameter active=\"true\"><name>token</name><value>x</value><rules>"
                + "<rule type=\"PropertyReplacementRule\"><variable>token</variable></rule>"
                + "</rules></parameter></parameters></url></trailer></request></session>";
        HTTPSession session = SessionParser.parse(new ByteArrayInputStream(file.getBytes()));

        assertEquals("example.com", session.getConstants().getValue("host"));
        assertEquals(2, session.getSize());
        // Scheme, authority and path are joined back into one URL in the request line.
        assertEquals("GET http://example.com/login HTTP/1.1", session.getRequest(0).toString());
        HTTPMessageSimpleBody body = (HTTPMessageSimpleBody) session.getRequest(0)
                .getHTTPResponse().getBody();
        Rule rule = (Rule) body.getRules().rules().next();
        assertTrue(rule instanceof RegexpExtractionRule);
        assertEquals("token", rule.getVariable());
        // Running the rule over the loaded body must give "abc", which shows the content element
        // was turned into the bytes the rule reads.
        assertEquals("abc", rule.preview(body));
        Assertion assertion = body.getAssertions().toArray()[0];
        assertEquals("token,=,abc", assertion.getPredicate());
        assertTrue(assertion.getExistence());

        HTTPRequest second = session.getRequest(1);
        // getFile joins the path with the parameters as the query.
        assertEquals("/home?token=x", second.getURL().getFile());
        URLParameter parameter = (URLParameter) second.getURL().getParameters().iterator().next();
        rule = (Rule) parameter.getRules().rules().next();
        assertTrue(rule instanceof PropertyReplacementRule);
        assertEquals("token", rule.getVariable());
    }
}
