/*
 * Holds the two settings shared by every rule, a variable name and an expression, and passes null
 * to the AbstractHTTPElement constructor.
 */
package com.zaldedor.solex.core.rules;

import com.zaldedor.solex.core.AbstractHTTPElement;
import com.zaldedor.solex.core.Rule;

public abstract class AbstractRule extends AbstractHTTPElement implements Rule {

    protected String variable;
    protected String expression;

    public AbstractRule() {
        super(null);
    }

    /**
     * Name of the environment variable the rule writes to when extracting or reads from when
     * replacing.
     */
    public String getVariable() {
        return variable;
    }

    public void setVariable(String variableName) {
        this.variable = variableName;
    }

    /**
     * @return Returns the expression (ex: xpath, regexp, ...)
     */
    public String getExpression() {
        return expression;
    }
    
    public void setExpression(String expression) {
        this.expression = expression;
    }
}
