package com.zaldedor.solex.core;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * HTTP Multi-part message entity character-encoding tests sample
 * 
 * <code>
 * --xyz
 * Content-Disposition: form-data; name="field3"; filename=PICT0469.JPG
 * Content-Type: image/jpeg
 * Content-Transfer-Encoding: binary
 * 
 * ...contents of PICT0469.JPG...
 * --xyz--
 * </code>
 * 
 * HTTP Multi-part message form-data character tests sample
 * 
 * <code>
 * POST / HTTP/1.1
 * Content-Type: multipart/form-data; boundary=AaB03x
 * Content-Length: 449
 * 
 * --AaB03x
 * content-disposition: form-data; name="field1"
 * 
 * Joe Blow
 * --AaB03x
 * content-disposition: form-data; name="pics"; filename="file1.txt"
 * Content-Type: text/plain
 * 
 * ... contents of file1.txt ...
 * --AaB03x--
 * </code>
 * 
 * 
 */
public class HTTPMessageMultipartBody extends HTTPMessageBody {

	private static final Log LOG = LogFactory.getLog(HTTPMessageMultipartBody.class);

    /**
     * Holds the simple bodies recursively.
     */
    protected Vector parts;

    /**
     * Constructor for <code>HTTPMessageMultipartBody</code>.
     * 
     * @param parent the parent <code>HTTPMessage</code>
     */
    public HTTPMessageMultipartBody(HTTPElement parent) {
        super(parent);
        // Holds only HTTPMessageSimpleBody instances; every accessor casts to that type.
        parts = new Vector();
    }

    /*
     * @see HTTPElement#accept
     */
    public void accept(HTTPElementVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Retrieves the number of parts in the current message body.
     * 
     * @return the number of parts in the current message body
     */
    public int getPartCount() {
        return this.parts.size();
    }

    /**
     * Retrieves the <code>index</code>th part in the current message body.
     * 
     * @param index the index of the part to retrieve
     * @return Object the <code>index</code>th part in the current message body
     */
    public HTTPMessageSimpleBody getPart(int index) {
        // An out-of-range index returns null instead of throwing.
        if ((index >= 0) && (index < this.parts.size())) {
            return (HTTPMessageSimpleBody) this.parts.elementAt(index);
        }
        return null;
    }

    /**
     * Adds a sub part to this body.
     * 
     * @param sub the sub body to add
     */
    public void add(HTTPMessageSimpleBody sub) {
        // Appends the part and makes this body its parent.
        this.parts.add(sub);
        sub.setParent(this);
    }

    /**
     * Returns the number of character of this <code>HTTPMessageBody</code>.
     * Depends on how the content is encoded, as the number is the number of
     * bytes/characters.
     * 
     * @return the number of characters in this
     */

    public int getSize() {
        // Requires contentType to contain "boundary=". The boundary value is cut as in
        // setContent, so the size matches what content() emits.
        int result = 0;

        // Add the boundary strings, chars needed to separate multipart fields
        // 2*2, 2*CRLF
        result += 4;

        // Read the computed boundary header for getting the length
        // --<boundary>\r\n
        // For "multipart/form-data; boundary=AaB03x" this is "--AaB03x", which adds 8.
        String full_boundary = boundary();
        result += full_boundary.length();

        // Get the size of every part. Size includes:
        // <boundary> + \r\n +                       3 * CRLF
        // content-disposition + ':' + body +        
        // content-type + ':' + body +               0,1 * CRLF
        // <content bytes> +                         1 * CRLF
        // <boundary> 
        Iterator ite = this.parts.iterator();
        while (ite.hasNext()) {
            // Each part adds 8, then "Content-Disposition: " plus its value. An optional CRLF and
            // "Content-Type: " line follow, then one boundary and the part's own size.
            HTTPMessageSimpleBody part = (HTTPMessageSimpleBody) ite.next();
            // 3 * CRLF
            result += 8;
            
            // bodies
            result += new StringBuffer("Content-Disposition: ")
            .append(part.getContentDisposition()).toString().length();
            
            // optional
            if (part.getContentType() != null) {
                result += new StringBuffer("\r\n").append("Content-Type: ")
                        .append(part.getContentType()).toString().length();
            }
            if (part.getContentTransferEncoding() != null) {
                result += new StringBuffer("\r\n").append("Content-Transfer-Encoding: ")
                        .append(part.getContentTransferEncoding()).toString().length();
            }
            
            result += full_boundary.length();
            // data
            result += part.getSize();
        }
        return result;
    }

    /**
     * Returns "--" and the boundary of the content type, cut at the later of
     * a ',' or ';', so "AaB03x; charset=x" yields "--AaB03x".
     * 
     * @return the boundary line
     */
    private String boundary() {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        int cut = Math.max(boundary.indexOf(','), boundary.indexOf(';'));
        return (cut == -1) ? boundary : boundary.substring(0, cut);
    }

    /**
     * Get the set of parts that are mine.
     * 
     * @return Object[] the contained simple bodies
     */
    public Object[] getArrayParts() {
        return this.parts.toArray();
    }

    /**
     * Set the values of the bodies from a byte array, scan for boundary and
     * create the bodies if needed.
     * 
     * @param content the byte array describing bodies.
     */

    public void setContent(byte[] content) {

        // Decodes one char per byte, so that offsets in the string are offsets in the bytes. The
        // content type must already be set, since the boundary comes from it.
        String s_content = new String(content, StandardCharsets.ISO_8859_1);
        // Get the boundary string that matches the multipart alias.
        String boundary = boundary();
        LOG.debug("Printing boundary to be searched :" + boundary);
        int boundary_length = boundary.length();

        // See if it is worth to process for parts
        int start_boundary = s_content.indexOf(boundary);

        // Content without the boundary leaves the existing parts untouched.
        if (start_boundary == -1)
            return;

        // Parse the content to create new parts. Note that having an immediate
        // following sequence of boundary in the content is not possible because
        // a newline needs to preceed and follow the boundary.
        int part_index = 0;
        // Requires room for a boundary plus two characters. With a 100-byte content and "--AaB03x"
        // (8), parsing continues while the offset is below 90.
        while ((start_boundary + boundary_length + 2 < content.length)) {
            // advance start to be at the end of the boundary
            start_boundary = start_boundary + boundary_length;

            // <boundary> + "\r\n".
            // If a -- is after the boundary, it's a end_boundary
            if (s_content.startsWith("--", start_boundary)) {
                // end the loop
                start_boundary = content.length;
            }

            // The part has a normal text following
            else if (s_content.startsWith("\r\n", start_boundary)) {
                // advance on the "\r\n"
                start_boundary = start_boundary + 2;

                // Searching for CRLF plus boundary keeps the line break before the next boundary
                // out of the part content.
                int end_boundary = s_content.indexOf("\r\n" + boundary,
                        start_boundary);

                // If content don't start with the new boundary
                if (end_boundary > start_boundary) {
                    // Reuse the body if possible. If required more times than
                    // before, create a new one
                    HTTPMessageSimpleBody part;
                    // Existing parts are overwritten in order and new ones are added only when
                    // needed. Parts beyond those parsed in this call are kept.
                    if (part_index < this.parts.size()) {
                        part = (HTTPMessageSimpleBody) this.parts.elementAt(part_index);
                    } else {
                        part = HTTPElementFactory.newHTTPMessageSimpleBody(this);
                        this.add(part);
                    }

                    // Next time a new part will be instanciated if needed
                    part_index = part_index + 1;

                    // Scan the part headers line by line until the empty line
                    // that separates them from the part content.
                    while (!s_content.startsWith("\r\n", start_boundary)) {
                        // string contains the current attribute.
                        int end_attribute = s_content.indexOf("\r\n", start_boundary);
                        // Every header line must end with CRLF, and a blank line must end the part
                        // headers; otherwise indexOf gives -1 and substring throws.
                        String attribute = s_content.substring(start_boundary,
                                end_attribute);

                        // Known bodies are parsed and treated properly.
                        if (attribute.startsWith("Content-Disposition: ")) {
                            // 21 is the length of "Content-Disposition: ".
                            part.setContentDisposition(attribute.substring(
                                    21));
                            int name_index = attribute.indexOf("name=");
                            // The +6 skips `name="` and the value runs to the next quote, so
                            // `form-data; name="field1"` gives field1.
                            part.setName(attribute.substring(name_index + 6,
                                    attribute.indexOf('"', name_index + 6)));

                            // Filename is often after name
                            if (attribute.indexOf("filename=") != -1) {
                                name_index = attribute.indexOf("filename=");
                                // The +10 skips `filename="`, and the value again ends at the
                                // following quote. An unquoted value, as in the sample above,
                                // runs to the next ';' or to the end.
                                if (attribute.startsWith("\"", name_index + 9)) {
                                    part.setFilename(attribute.substring(
                                            name_index + 10, attribute.indexOf('"',
                                                    name_index + 10)));
                                } else {
                                    int end = attribute.indexOf(';', name_index);
                                    part.setFilename(attribute.substring(name_index + 9,
                                            (end == -1) ? attribute.length() : end));
                                }
                            }
                        } else if (attribute.startsWith("Content-Type: ")) {
                            // 14 is the length of "Content-Type: ".
                            part.setContentType(attribute.substring(14));
                        } else if (attribute.startsWith("Content-Transfer-Encoding")) {
                            // 27 is the length of "Content-Transfer-Encoding: ".
                            part.setContentTransferEncoding(attribute.substring(27));
                            LOG.debug("Content-Transfer-Encoding : " +
                            		attribute.substring(27));
                        }
                        // Advance.
                        start_boundary = end_attribute + 2;
                    }

                    // Skip the empty line ending the part headers.
                    start_boundary = start_boundary + 2;

                    // We have the substring which is the space between the
                    // end and the start of previous and next boundary.
                    int body_length = end_boundary - start_boundary;

                    // Copy the part content bytes.
                    byte[] part_bytes = new byte[body_length];
                    // Copies from the same offsets found in the decoded string. The next pass
                    // starts at the CRLF before the boundary, which the +2 below skips.
                    System.arraycopy(content, start_boundary, part_bytes, 0,
                            body_length);
                    part.setContent(part_bytes);

                    // Advance the offset to the end of next linefeed.
                    start_boundary = end_boundary + 2;
                }
            } else {
                // Gracefully end if the part does not respect syntax
                start_boundary = content.length;
            }
        }
    }

    /**
     * Returns the content of this <code>HTTPMessageMultipartBody</code>. It will
     * be the content type of each sub-element and the content.
     * 
     * @return the content of this <code>HTTPMessageMultipartBody</code>
     */
    public Iterator content() {
        // Emits the boundary, then per part: CRLF, headers each ending in CRLF, a blank line, the
        // content, CRLF and the boundary. It closes with "--" and CRLF.
        Vector result = new Vector();

        byte[] http_endline = "\r\n".getBytes();

        // Read the computed boundary from the content type header.
        String boundary = boundary();
        LOG.debug("BoudaryInside HTTPMessageMultipartBody.content() :" + boundary);
        result.add(boundary.getBytes(StandardCharsets.ISO_8859_1));

        // Add every part's body.
        for (int i = 0; i < this.parts.size(); i++) {

            // CRLF
            result.add(http_endline);

            HTTPMessageSimpleBody part = (HTTPMessageSimpleBody) this.parts.elementAt(i);
            // <content-disposition> + ':' + body
            result.add("Content-Disposition: ".getBytes());
            // Every part must have a content disposition, or this throws.
            result.add(part.getContentDisposition().getBytes(StandardCharsets.ISO_8859_1));
            result.add(http_endline);

            if (part.getContentType() != null) {
                // <content-type> + ':' + body + "\r\n"
                result.add("Content-Type: ".getBytes());
                result.add(part.getContentType().getBytes(StandardCharsets.ISO_8859_1));
                result.add(http_endline);
            }
            if (part.getContentTransferEncoding() != null) {
                // <content-transfer-encoding> + ':' + body + "\r\n"
                result.add("Content-Transfer-Encoding: ".getBytes());
                result.add(part.getContentTransferEncoding().getBytes(StandardCharsets.ISO_8859_1));
                result.add(http_endline);
            }

            // separate from content
            result.add(http_endline);

            // <content> + "\r\n"
            result.add(part.getContent());
            result.add(http_endline);

            // <boundary>
            result.add(boundary.getBytes(StandardCharsets.ISO_8859_1));
        }

        // <boundary-- + "\r\n".
        result.add("--".getBytes());
        // The final boundary plus "--" marks the end of the multipart body.
        result.add(http_endline);

        return result.iterator();
    }

    /**
     * @see HTTPMessageBody#applyRules(Environment)
     */
    public void applyRules(Environment environment) {
        // Rules run part by part in stored order, with the shared environment.
        Iterator ite = this.parts.iterator();
        while (ite.hasNext())
            ((HTTPMessageSimpleBody) ite.next()).applyRules(environment);
    }

    /**
     * Sends the verify throughout the parts.
     * 
     * @param environment the environment to verify
     * @return <code>String</code> an error message if invalid content or
     * <code>null</code>
     */
    public String verify(Environment environment) {
        // Stops at the first part that reports an error.
        String result = null;

        // Iterate through body parts
        Iterator ite = this.parts.iterator();
        // Stops at the first part returning a non-null message. With no parts the result is null.
        while (ite.hasNext() && (result == null)) {
            result = ((HTTPMessageSimpleBody) ite.next()).verify(environment);
        }
        return result;
    }

    /**
     * Returns every bound variables and work on the nested parts.
     * 
     * @return the name-value map of binded variables
     */

    public Map getBoundVariables() {
        HashMap result = new HashMap();
        for (int i = 0; i < this.parts.size(); i++) {
            // Later parts overwrite variables of the same name bound by earlier parts.
            result.putAll(((HTTPMessageSimpleBody) this.parts.elementAt(
                    i)).getBoundVariables());
        }
        return result;
    }

    /**
     * Gets the parts of this body.
     * 
     * @return the parts of this body
     */
    public Iterator parts() {
        return this.parts.iterator();
    }

    /**
     * Tells if it is a multipart or not :).
     * 
     * @return <code>boolean</code>
     */
    public boolean isMultiPart() {
        return true;
    }

    public String toString() {
        return this.parts.toString();
    }
}
