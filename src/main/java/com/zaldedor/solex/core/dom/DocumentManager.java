package com.zaldedor.solex.core.dom;

import java.io.InputStream;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Turns bodies into DOM documents, XML ones with the JDK's parser and HTML
 * pages with jsoup, and applies XPath expressions to them.
 * 
 * 
 */
public class DocumentManager {

    private static final Log LOG = LogFactory.getLog(DocumentManager.class);

    private static DocumentManager instance;

    /**
     * Returns the shared instance.
     * 
     * @return the shared instance
     */
    public static synchronized DocumentManager getInstance() {
        // Synchronized, so concurrent first calls still make only one instance.
        if (instance == null)
            instance = new DocumentManager();
        return instance;
    }

    /**
     * Tells whether the data looks like XML rather than HTML: it starts with
     * a tag, which is neither an HTML doctype nor the html element.
     * 
     * @param data the data to look at
     * @return whether the data may be XML
     */
    public boolean maybeXML(byte[] data) {
        // At most the first 256 bytes are read, in the platform charset. The text is lowercased,
        // so "<!DOCTYPE HTML" is caught. Empty data gives false. A leading byte order mark is not
        // removed by trim, so such data is not taken as XML.
        String start = new String(data, 0, Math.min(data.length, 256)).trim().toLowerCase();
        return start.startsWith("<") && !start.startsWith("<!doctype html")
                && !start.startsWith("<html");
    }

    /**
     * Parses an XML document, never loading external DTDs.
     * 
     * @param in the stream to read
     * @param validating whether the parser validates
     * @return the document, or <code>null</code> when it is not well formed
     */
    public Document parse(InputStream in, boolean validating) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setValidating(validating);
            // If the factory does not recognize this feature, setFeature throws. The catch below
            // then returns null, as for a body that is not XML.
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            return factory.newDocumentBuilder().parse(in);
        } catch (Exception e) {
            // Debug level, because null is an expected result for bodies that are not XML. Callers
            // must handle it.
            LOG.debug("Not an XML document.", e);
            return null;
        }
    }

    /**
     * Parses an HTML page into a DOM document, without namespaces, so that
     * XPath expressions such as "//title/text()" apply to it.
     * 
     * @param in the stream to read
     * @param validating unused, HTML pages are never validated
     * @return the document, or <code>null</code> when it cannot be read
     */
    public Document parseXHTML(InputStream in, boolean validating) {
        try {
            // A null charset lets jsoup pick one from the page, and the empty base URI leaves
            // links relative. Without namespaceAware(false), elements would carry the XHTML
            // namespace and unprefixed XPath steps would match nothing.
            return new W3CDom().namespaceAware(false).fromJsoup(Jsoup.parse(in, null, ""));
        } catch (Exception e) {
            LOG.error("Unable to parse the HTML page.", e);
            return null;
        }
    }

    /**
     * Returns the nodes that an XPath expression selects in a document.
     * 
     * @param doc the document
     * @param xpath the XPath expression
     * @return the <code>List</code> of matching nodes
     * @throws Exception when the expression is not valid
     */
    public List applyXPath(Document doc, String xpath) throws Exception {
        // Fresh factory and XPath objects per call, since neither is shared safely between
        // threads. An expression whose result is not a node set, such as "count(//a)", throws
        // here.
        NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, doc,
                XPathConstants.NODESET);
        // The matches are copied out of the NodeList. No match gives an empty list.
        Vector result = new Vector();
        for (int i = 0; i < nodes.getLength(); i++)
            result.add(nodes.item(i));
        return result;
    }
}
