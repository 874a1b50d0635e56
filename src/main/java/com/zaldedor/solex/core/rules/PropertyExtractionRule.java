/*
 * Copies an element's entire data into the environment under the rule's variable, ignoring the
 * expression.
 */
package com.zaldedor.solex.core.rules;

import com.zaldedor.solex.core.Environment;
import com.zaldedor.solex.core.HTTPDataElement;
import com.zaldedor.solex.core.HTTPElementVisitor;

public class PropertyExtractionRule extends ExtractionRule {

    public PropertyExtractionRule() {
        super();
    }

    public PropertyExtractionRule(String variable, String expression) {
        super();
        this.variable = variable;
        this.expression = expression;
    }

    /**
     * Returns true even when the element or its data is null and nothing is stored; the variable
     * is then left as it was.
     */
    public boolean run(HTTPDataElement element, Environment env) {
        if (element != null) {
            String value = element.getData();
            if (value != null) {
                env.put(variable, value);
            }
        }
        return true;
    }

    public void accept(HTTPElementVisitor visitor) {
        visitor.visit(this);
    }

    public String toString() {
        return "";
    }

    /**
     * Shows what run would store: the whole data, or null for a null element.
     */
    public String preview(HTTPDataElement element) {
        if (element != null) {
            return element.getData(); 
        }
        return null;
    }
}
