// Stand-in written for this project for the net.xineo.xml.handler library, which no registry serves.
package net.xineo.xml.handler;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Hands the SAX events of a document to the root handler and, for each child element, to the
 * sub-handler its parent's handler has for that name. Elements without one are skipped with all
 * they hold.
 */
public class ObjectHandlerParser extends DefaultHandler {

    /**
     * The handler of each open element, <code>null</code> for a skipped one.
     */
    private Stack handlers = new Stack();

    /**
     * The text of each open element.
     */
    private Stack texts = new Stack();

    private ObjectHandlerParser(ObjectHandler root) {
        ObjectHandlerAdapter document = new ObjectHandlerAdapter(null);
        document.addSubHandler(root);
        handlers.push(document);
        texts.push(new StringBuffer());
    }

    /**
     * Parses a document whose root element is handled by a root handler.
     * 
     * @param in the stream holding the document
     * @param root the handler of the root element
     */
    public static void parse(InputStream in, ObjectHandler root) throws IOException {
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(in, new ObjectHandlerParser(root));
        } catch (SAXException | ParserConfigurationException e) {
            throw new IOException(e);
        }
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        ObjectHandler parent = (ObjectHandler) handlers.peek();
        ObjectHandler handler = (parent == null) ? null : parent.getSubHandler(qName);
        handlers.push(handler);
        texts.push(new StringBuffer());
        if (handler != null)
            handler.initialize(attributes);
    }

    public void characters(char[] ch, int start, int length) {
        ((StringBuffer) texts.peek()).append(ch, start, length);
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        ObjectHandler handler = (ObjectHandler) handlers.pop();
        String text = texts.pop().toString();
        if (handler != null) {
            handler.terminate(text);
            ((ObjectHandler) handlers.peek()).subHandlerTerminated(handler);
        }
    }
}
