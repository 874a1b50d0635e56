/*
 * Evaluates the rule's XPath expression against an element's data and stores the result in the
 * environment under the rule's variable. The data is parsed as XML when DocumentManager judges it
 * may be XML, and falls back to an XHTML parse when that check fails or the XML parse returns
 * null. Only a single attribute or text node counts as a result.
 */
package com.zaldedor.solex.core.rules;

import com.zaldedor.solex.core.Environment;
import com.zaldedor.solex.core.HTTPDataElement;
import com.zaldedor.solex.core.HTTPElementVisitor;
import com.zaldedor.solex.core.dom.DocumentManager;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XPathExtractionRule extends ExtractionRule {

    private static final Log LOG = LogFactory
            .getLog(XPathExtractionRule.class);

    public XPathExtractionRule() {
        super();
    }

    public XPathExtractionRule(String variable, String xpath) {
        super();
        this.variable = variable;
        this.expression = xpath;
    }

    public String toString() {
        StringBuffer s = new StringBuffer();
        s.append(", XPath expression: ").append(expression);
        return s.toString();
    }

    public void accept(HTTPElementVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Returns true only when preview produced a value; the data must be non-null because its
     * length is read directly.
     */
    public boolean run(HTTPDataElement element, Environment env) {
        if (element != null && element.getData().length() > 0) {
            String value = preview(element);
            if (value != null) {
                env.put(variable, value);
                return true;
            }
        }
        return false;
    }

    public String preview(HTTPDataElement element) {
        try {
            // getBytes uses the platform default charset, so non-ASCII text is encoded with
            // whatever that charset is.
            byte[] data = element.getData().getBytes();
            Document doc = null;
            if (DocumentManager.getInstance().maybeXML(data)) {
                doc = DocumentManager.getInstance().parse(
                        new ByteArrayInputStream(data), false);

            }
            // Reached both when the data did not look like XML and when the XML parse gave null,
            // so HTML-like content still gets a document.
            if (doc == null) {
                doc = DocumentManager.getInstance().parseXHTML(
                        new ByteArrayInputStream(data), false);
            }
            if (doc != null) {
                List l = DocumentManager.getInstance().applyXPath(doc,
                        getExpression());
                // Zero or several matching nodes give null, as does a single element node; an
                // expression such as //input/@value matching one attribute returns that
                // attribute's text.
                if (l != null && l.size() == 1) {
                    Node n = (Node) l.get(0);
                    if (n.getNodeType() == Node.ATTRIBUTE_NODE
                            || n.getNodeType() == Node.TEXT_NODE) {
                        return n.getNodeValue();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure in parsing or evaluation is logged together with the expression and
            // treated as no result.
            LOG.error("Unable to compute XPath expression: "
                    + getExpression(), e);
        }
        return null;
    }
}
