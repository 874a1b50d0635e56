package com.zaldedor.solex.core;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * A body held as one content, either the whole body of a message or one part
 * of a <code>HTTPMessageMultipartBody</code>. Its data is the content as text.
 * 
 * 
 */
public class HTTPMessageSimpleBody extends HTTPMessageBody implements HTTPDataElement {

    /**
     * The content bytes. Never null.
     */
    protected byte[] content = new byte[0];

    /**
     * The Content-Disposition of a part.
     */
    protected String contentDisposition;

    /**
     * The form field name of a part.
     */
    protected String name;

    /**
     * The file name of a part.
     */
    protected String filename;

    /**
     * The Content-Transfer-Encoding of a part.
     */
    protected String contentTransferEncoding;

    /**
     * The folder holding all the rules.
     */
    protected RuleFolder rules;

    /**
     * The assertions verified against this body.
     */
    protected AssertionList assertions;

    /**
     * The rule folder and assertion list are created here with this body as parent. No setter
     * replaces them, so neither is ever null.
     */
    public HTTPMessageSimpleBody(HTTPElement parent) {
        super(parent);
        this.rules = HTTPElementFactory.newRuleFolder(this);
        this.assertions = HTTPElementFactory.newAssertionList(this);
    }

    /**
     * @see HTTPElement#accept
     */
    public void accept(HTTPElementVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * @see HTTPDataElement#getData
     */
    public String getData() {
        // Decodes with the platform default charset, as setData encodes, so text survives the
        // round trip only when the charset can hold it.
        return new String(content);
    }

    /**
     * @see HTTPDataElement#setData
     */
    public void setData(String data) {
        // A null string becomes an empty body.
        setContent((data == null) ? new byte[0] : data.getBytes());
    }

    /**
     * @see HTTPMessageBody#getSize
     */
    public int getSize() {
        return content.length;
    }

    /**
     * @see HTTPMessageBody#setContent
     */
    public void setContent(byte[] content) {
        // Keeps the caller's array itself. Later writes to that array change this body, and null
        // becomes an empty array.
        this.content = (content == null) ? new byte[0] : content;
    }

    /**
     * Returns the content bytes.
     * 
     * @return the content bytes
     */
    public byte[] getContent() {
        // Returns the held array itself, so writes to it change the body.
        return content;
    }

    /**
     * @see HTTPMessageBody#content
     */
    public Iterator content() {
        // Yields exactly one element, the whole content, so a caller writing each element sends
        // the body once.
        Vector result = new Vector();
        result.add(content);
        return result.iterator();
    }

    /**
     * Runs the rules of this body on it.
     * 
     * @see HTTPMessageBody#applyRules
     */
    public void applyRules(Environment environment) {
        rules.run(this, environment);
    }

    /**
     * Verifies the assertions of this body.
     * 
     * @see HTTPMessageBody#verify
     */
    public String verify(Environment environment) {
        return assertions.verify(this, environment);
    }

    /**
     * @see HTTPMessageBody#getBoundVariables
     */
    public Map getBoundVariables() {
        // Only the variables of this body's own extraction rules.
        return rules.getBoundVariables();
    }

    /**
     * @see HTTPMessageBody#isMultiPart
     */
    public boolean isMultiPart() {
        return false;
    }

    public RuleFolder getRules() {
        return rules;
    }

    public AssertionList getAssertions() {
        return assertions;
    }

    public String getContentDisposition() {
        return contentDisposition;
    }

    public void setContentDisposition(String contentDisposition) {
        this.contentDisposition = contentDisposition;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getContentTransferEncoding() {
        return contentTransferEncoding;
    }

    public void setContentTransferEncoding(String contentTransferEncoding) {
        this.contentTransferEncoding = contentTransferEncoding;
    }
}
