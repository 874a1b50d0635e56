/*
 * Renders a session tree as XML. The visit methods walk from the session down and append every
 * element to one StringBuffer. open and close keep the depth for indentation, and leaf writes
 * one-line text elements with escaping. The element names match the parser's handlers, so the
 * output parses back into an equal tree. write sends the whole text to the stream only after the
 * visit has ended.
 */
package com.zaldedor.solex.core.parser;

import com.zaldedor.solex.core.Assertion;
import com.zaldedor.solex.core.AssertionList;
import com.zaldedor.solex.core.Constants;
import com.zaldedor.solex.core.HTTPElement;
import com.zaldedor.solex.core.HTTPElementVisitor;
import com.zaldedor.solex.core.HTTPHeader;
import com.zaldedor.solex.core.HTTPHeaderList;
import com.zaldedor.solex.core.HTTPMessage;
import com.zaldedor.solex.core.HTTPMessageMultipartBody;
import com.zaldedor.solex.core.HTTPMessageSimpleBody;
import com.zaldedor.solex.core.HTTPRequest;
import com.zaldedor.solex.core.HTTPResponse;
import com.zaldedor.solex.core.HTTPSession;
import com.zaldedor.solex.core.Rule;
import com.zaldedor.solex.core.RuleFolder;
import com.zaldedor.solex.core.URL;
import com.zaldedor.solex.core.URLParameter;
import com.zaldedor.solex.core.URLParameterList;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Writes a whole session file in UTF-8, in the format SessionParser reads. Every child element
 * holding a value is written, empty for a <code>null</code> value; body contents are in base64.
 */
public class SessionWriter implements HTTPElementVisitor {

    /**
     * Each entity sits at the same index as its character in "&<>\r" in leaf, so the lookup result
     * indexes this array directly.
     */
    private static final String[] ENTITIES = { "&amp;", "&lt;", "&gt;", "&#13;" };

    /**
     * The declaration is written first and depth starts at 0, so "session" sits flush left.
     */
    private StringBuffer buffer = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    private int depth;

    public static void write(HTTPSession session, OutputStream out) throws IOException {
        SessionWriter writer = new SessionWriter();
        session.accept(writer);
        // The stream is flushed but not closed; the caller still owns it.
        out.write(writer.buffer.toString().getBytes("UTF-8"));
        out.flush();
    }

    private void indent() {
        // Two spaces per level: a "variable" inside "variables" inside "session" is indented by
        // four spaces.
        for (int i = 0; i < depth; i++)
            buffer.append("  ");
    }

    /**
     * Opens an element with an attribute, or none when the attribute is <code>null</code>.
     */
    private void open(String name, String attribute, Object value) {
        indent();
        buffer.append('<').append(name);
        if (attribute != null)
            buffer.append(' ').append(attribute).append("=\"").append(value).append('"');
        buffer.append(">\n");
        // Depth grows after the opening tag and close lowers it before the closing tag, so both
        // tags of an element line up and its children sit one level deeper.
        depth++;
    }

    private void open(String name) {
        open(name, null, null);
    }

    private void close(String name) {
        depth--;
        indent();
        buffer.append("</").append(name).append(">\n");
    }

    /**
     * Writes an element holding a text, escaped.
     */
    private void leaf(String name, String text) {
        indent();
        buffer.append('<').append(name).append('>');
        // A null text writes an empty element such as <fragment></fragment>, since the loop never
        // runs.
        for (int i = 0; (text != null) && (i < text.length()); i++) {
            // For example, "a<b" writes a&lt;b. A carriage return becomes &#13; so that XML
            // line-end handling on reading does not turn it into a newline.
            int entity = "&<>\r".indexOf(text.charAt(i));
            if (entity == -1)
                buffer.append(text.charAt(i));
            else
                buffer.append(ENTITIES[entity]);
        }
        buffer.append("</").append(name).append(">\n");
    }

    private void all(Iterator ite) {
        while (ite.hasNext())
            ((HTTPElement) ite.next()).accept(this);
    }

    /**
     * Shared by requests and responses: the headers element is always written, the body only when
     * one is present.
     */
    private void message(HTTPMessage value) {
        value.getHeaders().accept(this);
        if (value.getBody() != null)
            value.getBody().accept(this);
    }

    public void visit(HTTPSession value) {
        open("session");
        value.getConstants().accept(this);
        all(value.requests());
        close("session");
    }

    public void visit(Constants value) {
        open("variables");
        // Copying the names into a TreeSet writes them in alphabetical order, whatever order the
        // constants hold them in.
        Iterator ite = new TreeSet(value.getNames()).iterator();
        while (ite.hasNext()) {
            String name = (String) ite.next();
            open("variable");
            leaf("name", name);
            leaf("value", value.getValue(name));
            close("variable");
        }
        close("variables");
    }

    public void visit(HTTPRequest value) {
        open("request");
        open("trailer");
        leaf("method", value.getMethod());
        leaf("protocol", value.getProtocol());
        // The URL element is written inside "trailer", next to the method and protocol.
        value.getURL().accept(this);
        close("trailer");
        message(value);
        // The response is optional; a request without one writes no "response" element.
        if (value.getHTTPResponse() != null)
            value.getHTTPResponse().accept(this);
        close("request");
    }

    public void visit(HTTPResponse value) {
        open("response");
        leaf("status", value.getStatus());
        message(value);
        close("response");
    }

    public void visit(URL value) {
        open("url");
        leaf("scheme", value.getScheme());
        leaf("authority", value.getAuthority());
        leaf("path", value.getPath());
        leaf("fragment", value.getFragment());
        value.getParameters().accept(this);
        close("url");
    }

    public void visit(URLParameterList value) {
        open("parameters");
        all(value.iterator());
        close("parameters");
    }

    public void visit(URLParameter value) {
        // Boolean.valueOf gives "true" or "false", which the reading side turns back into the flag
        // with Boolean.valueOf(String).
        open("parameter", "active", Boolean.valueOf(value.isActive()));
        leaf("name", value.getName());
        leaf("value", value.getData());
        value.getRules().accept(this);
        close("parameter");
    }

    public void visit(HTTPHeaderList value) {
        open("headers");
        all(value.iterator());
        close("headers");
    }

    public void visit(HTTPHeader value) {
        open("header", "active", Boolean.valueOf(value.isActive()));
        leaf("name", value.getName());
        leaf("value", value.getData());
        value.getRules().accept(this);
        close("header");
    }

    /**
     * Writes a "body" element, or a "part" element for a part of a multipart body.
     */
    public void visit(HTTPMessageSimpleBody value) {
        // BodyHandler gives each part the multipart body as its parent, so that parent decides
        // between the "part" and "body" element names.
        String name = (value.getParent() instanceof HTTPMessageMultipartBody) ? "part" : "body";
        open(name);
        leaf("contentType", value.getContentType());
        leaf("contentDisposition", value.getContentDisposition());
        leaf("name", value.getName());
        leaf("filename", value.getFilename());
        leaf("contentTransferEncoding", value.getContentTransferEncoding());
        // The basic encoder writes no line breaks, and BodyHandler reads the text back with the
        // MIME decoder, which also accepts unbroken base64.
        leaf("content", Base64.getEncoder().encodeToString(value.getContent()));
        value.getRules().accept(this);
        value.getAssertions().accept(this);
        close(name);
    }

    public void visit(HTTPMessageMultipartBody value) {
        // Only the content type and the parts are written; BodyHandler recognises a multipart body
        // on reading because its content type starts with "multipart".
        open("body");
        leaf("contentType", value.getContentType());
        all(value.parts());
        close("body");
    }

    public void visit(RuleFolder value) {
        open("rules");
        all(value.rules());
        close("rules");
    }

    public void visit(Rule value) {
        // The simple class name is what RuleHandler appends to the rules package name to load the
        // class again.
        open("rule", "type", value.getClass().getSimpleName());
        leaf("variable", value.getVariable());
        leaf("expression", value.getExpression());
        close("rule");
    }

    public void visit(AssertionList value) {
        open("assertions");
        all(value.assertionsIterator());
        close("assertions");
    }

    public void visit(Assertion value) {
        // The existence flag is written as "true" or "false", the text AssertionHandler passes to
        // Boolean.valueOf.
        open("assertion", "existence", Boolean.valueOf(value.getExistence()));
        leaf("predicate", value.getPredicate());
        close("assertion");
    }
}
