/*
 * Extracts the text captured by the first group of a case-insensitive Perl5 regular expression
 * from an element's data and stores it in the environment under the rule's variable. run delegates
 * to preview, which delegates to match. match strips carriage returns and line feeds from the data
 * before searching, so a pattern can match across what were separate lines. Errors while compiling
 * or matching are logged and treated as no match.
 */
package com.zaldedor.solex.core.rules;

import com.zaldedor.solex.core.Environment;
import com.zaldedor.solex.core.HTTPDataElement;
import com.zaldedor.solex.core.HTTPElementVisitor;

import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * This class is used to extract a constant/variable/property from an existing
 * request/response data. To do so, it uses regular expressions. For this to
 * work, it is needed to delimit the interesting pattern by enclosing it by
 * parentheses, that is '(pattern)'
 */
public class RegexpExtractionRule extends ExtractionRule {

    /** Logger */
    private static final Log LOG = LogFactory
            .getLog(RegexpExtractionRule.class);

    /**
     * Default constructor
     */
    public RegexpExtractionRule() {
        super();
    }

    public RegexpExtractionRule(String variable, String regexp) {
        super();
        this.variable = variable;
        this.expression = regexp;
    }

    /**
     * Starts with a comma and a space and leaves the variable out.
     */
    public String toString() {
        StringBuffer s = new StringBuffer();
        s.append(", regular expression: ").append(expression);
        return s.toString();
    }

    /**
     * Returns group 1 of the first match, so the expression needs a capturing group; with pattern
     * id=(\d+) and data 'id=42;' the result is 42. A null element fails inside the try, is logged
     * and gives null.
     */
    public String preview(HTTPDataElement element) {
        MatchResult res = null;
        try {
            res = match(element.getData(), getExpression());

        } catch (Exception e) {
            LOG.error("Error during regexp rule preview.", e);
        }
        return res != null ? res.group(1) : null;
    }

    /**
     * Compiles the pattern on every call; contains finds the first match anywhere in the cleaned
     * text rather than requiring the whole text to match. Returns null on no match or on any
     * exception, including a malformed pattern.
     */
    private MatchResult match(String content, String reg) {
        MatchResult result = null;
        try {
            Perl5Compiler comp = new Perl5Compiler();
            Pattern pattern = comp.compile(reg, Perl5Compiler.CASE_INSENSITIVE_MASK);

            Perl5Matcher matcher = new Perl5Matcher();
            if (matcher.contains(clean(content), pattern)) {
                result = matcher.getMatch();
                return result;
            }
        } catch (Exception e) {
            LOG.error("Error during regexp match.", e);
        }
        return result;
    }

    protected String prepareRegexp(String reg, Hashtable vars) {
        int lastIndex = 0;
        int startDollar = 0;
        int closingPar = 0;
        while ((startDollar = reg.indexOf("$$(", lastIndex)) != -1) {
            closingPar = reg.indexOf(')', startDollar + 3);

            String name = reg.substring(startDollar + 3, closingPar);
            if (vars.containsKey(name)) {
                String repl = vars.get(name).toString();
                String res = reg.substring(0, startDollar) + repl
                        + reg.substring(closingPar + 1);
                reg = res;
            }
            lastIndex = closingPar + 1;
        }
        return null;
    }

    public void accept(HTTPElementVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Data must be non-null here, since its length is read directly. The variable is written, and
     * true returned, only when group 1 yielded text.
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

    /**
     * Drops every newline and carriage return, so match offsets refer to the cleaned text rather
     * than the original data; for example 'a\r\nb' becomes 'ab'.
     */
    private String clean(String s) {
        StringBuffer sb = new StringBuffer();

        char[] temp = s.toCharArray();
        for (int i = 0; i < temp.length; i++) {
            if ((temp[i] != '\n') && (temp[i] != '\r')) {
                sb.append(temp[i]);
            }
        }

        return sb.toString();
    }
}
