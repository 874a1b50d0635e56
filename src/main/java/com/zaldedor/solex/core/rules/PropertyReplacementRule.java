package com.zaldedor.solex.core.rules;

import com.zaldedor.solex.core.Environment;
import com.zaldedor.solex.core.HTTPDataElement;
import com.zaldedor.solex.core.HTTPElementVisitor;

public class PropertyReplacementRule extends ReplacementRule {

    public PropertyReplacementRule() {
        super();
    }

    public PropertyReplacementRule(String variable, String expression) {
        super();
        this.variable = variable;
        this.expression = expression;
    }

    /**
     * Overwrites the whole element data with the variable's value and ignores the expression.
     * Data is left alone and false is returned when the variable is unset.
     */
    public boolean run(HTTPDataElement element, Environment env) {        
        String value = env.getValue(variable);
        if (value == null)
            return false;
        element.setData(value);
        return true;
    }

    public void accept(HTTPElementVisitor visitor) {
        visitor.visit(this);
    }

    public String toString() {
        return "";
    }

    /**
     * No preview is offered, because the result depends on the environment rather than on the
     * element.
     */
    public String preview(HTTPDataElement elem) {
        return null;
    }

}
