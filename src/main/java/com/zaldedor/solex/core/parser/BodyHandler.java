package com.zaldedor.solex.core.parser;

import com.zaldedor.solex.core.HTTPElement;
import com.zaldedor.solex.core.HTTPElementFactory;
import com.zaldedor.solex.core.HTTPMessage;
import com.zaldedor.solex.core.HTTPMessageMultipartBody;
import com.zaldedor.solex.core.HTTPMessageSimpleBody;

import java.util.Base64;

import net.xineo.xml.handler.HandlerException;
import net.xineo.xml.handler.ObjectHandlerAdapter;

import org.xml.sax.Attributes;

/**
 * Builds the body of a message from a "body" element, or one part of a multipart body from a
 * "part" element. A body whose content type starts with "multipart" is made of its "part"
 * children; any other body, and each part, has its base64 content, rules and assertions. Empty
 * text fields are read as <code>null</code>.
 */
public class BodyHandler extends ObjectHandlerAdapter {

    /**
     * Indexes into this array are used below: 0 is the content type, 1 to 4 the text fields, and 5
     * the base64 content. Keep that order.
     */
    private static final String[] FIELDS = { "contentType", "contentDisposition", "name",
            "filename", "contentTransferEncoding", "content" };

    private HTTPElement parent;
    private HTTPMessageSimpleBody body;
    private HTTPMessageMultipartBody multipart;

    private SimpleNodeHandler[] fieldHandlers = new SimpleNodeHandler[FIELDS.length];
    private RuleFolderHandler rulesHandler;
    private AssertionHandler assertionHandler;
    private BodyHandler partHandler;

    /**
     * @param name "body" or "part"
     */
    public BodyHandler(String name) {
        super(name);
        for (int i = 0; i < FIELDS.length; i++)
            addSubHandler(fieldHandlers[i] = new SimpleNodeHandler(FIELDS[i]));
        rulesHandler = new RuleFolderHandler();
        assertionHandler = new AssertionHandler();
        ObjectHandlerAdapter assertions = new ObjectHandlerAdapter("assertions");
        assertions.addSubHandler(assertionHandler);

        addSubHandler(rulesHandler);
        addSubHandler(assertions);
        // Only a "body" gets a part handler, so parts never nest.
        if (name.equals("body")) {
            partHandler = new BodyHandler("part");
            addSubHandler(partHandler);
        }
    }

    /**
     * Sets the message of a "body" element or the multipart body of a "part" element.
     */
    public void setParent(HTTPElement parent) {
        this.parent = parent;
    }

    public void initialize(Attributes attributes) throws HandlerException {
        // Both kinds of body are made at the start, because the content type is known only at the
        // end tag. The one not chosen is dropped, along with any rules and assertions the simple
        // body collected.
        body = HTTPElementFactory.newHTTPMessageSimpleBody(parent);
        rulesHandler.setRuleFolder(body.getRules());
        assertionHandler.setAssertionList(body.getAssertions());
        if (partHandler != null) {
            multipart = HTTPElementFactory.newHTTPMessageMultipartBody(parent);
            partHandler.setParent(multipart);
        }
    }

    public void terminate(String text) throws HandlerException {
        String type = field(0);
        // The check ignores case, so "Multipart/Form-Data" counts. A part with a multipart type is
        // still read as a simple body.
        if ((partHandler != null) && (type != null) && type.toLowerCase().startsWith("multipart")) {
            multipart.setContentType(type);
            ((HTTPMessage) parent).setBody(multipart);
            return;
        }
        body.setContentType(type);
        body.setContentDisposition(field(1));
        body.setName(field(2));
        body.setFilename(field(3));
        body.setContentTransferEncoding(field(4));
        // The content is read raw, not through field(), so an empty element decodes to an empty
        // array. The MIME decoder skips line breaks and other non-base64 characters.
        body.setContent(Base64.getMimeDecoder().decode(fieldHandlers[5].getText()));
        if (partHandler != null)
            ((HTTPMessage) parent).setBody(body);
        else
            ((HTTPMessageMultipartBody) parent).add(body);
    }

    private String field(int index) {
        String text = fieldHandlers[index].getText();
        // Empty text becomes null, matching SessionWriter, which writes null values as empty
        // elements. Example: "" gives null.
        return ((text == null) || (text.length() == 0)) ? null : text;
    }
}
