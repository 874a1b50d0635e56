/*
 * Replaces the text captured by the first group of a case-insensitive regular expression in an
 * element's data with the current value of the rule's variable from the environment. run matches
 * against the raw data, unlike the extraction rule, which strips line breaks first, and splices
 * the value in at the group's offsets through replaceData. preview reports the text that run would
 * overwrite.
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

public class RegexpReplacementRule extends ReplacementRule {

    private static final Log LOG = LogFactory
            .getLog(RegexpReplacementRule.class);

    public RegexpReplacementRule() {
        super();
    }

    public RegexpReplacementRule(String variable, String regexp) {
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
     * Matches the data as given, so the group offsets index directly into it; the first match
     * anywhere is used. Pattern errors are logged and give null.
     */
    private MatchResult match(String content, String reg) {
        MatchResult result = null;
        try {
            Perl5Compiler comp = new Perl5Compiler();
            Pattern pattern = comp.compile(reg, Perl5Compiler.CASE_INSENSITIVE_MASK);

            Perl5Matcher matcher = new Perl5Matcher();
            if (matcher.contains(content, pattern)) {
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
     * Each guard returns false without touching the data: null element, empty data, unset
     * variable, or no match. Example: data 'sid=abc&x=1', expression sid=([a-z]+) and variable
     * value 'xyz' give group 1 offsets 4 to 7, so the data becomes 'sid=xyz&x=1'. Only the first
     * match is replaced.
     */
    public boolean run(HTTPDataElement element, Environment env) {
        if (element != null) {
            String data = element.getData();
            if (data.length() > 0) {
                String varValue = env.getValue(variable);
                if (varValue != null) {
                    MatchResult result = match(data, expression);
                    if (result != null) {
                        int startIndexReplace = result.beginOffset(1);
                        int endIndexReplace = result.endOffset(1);

                        data = replaceData(data, varValue, startIndexReplace,
                                endIndexReplace);
                        element.setData(data);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the current group 1 text, the part run would overwrite; a null element is caught and
     * logged and gives null.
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

}
