package com.zaldedor.solex.core;

/**
 * A <code>Rule</code> works on the data of one <code>HTTPDataElement</code>:
 * an extraction rule binds a variable of the <code>Environment</code> from the
 * data, a replacement rule changes the data with a variable's value.
 * 
 * 
 */
public interface Rule extends HTTPElement {

    /**
     * Runs this rule on an element.
     * 
     * @param element the element whose data is read or changed
     * @param environment the <code>Environment</code> holding the variables
     * @return whether the rule found what its expression selects
     */
    public boolean run(HTTPDataElement element, Environment environment);

    /**
     * Returns what this rule selects in the element's data, without changing
     * anything.
     * 
     * @param element the element to look at
     * @return the selected text or <code>null</code>
     */
    public String preview(HTTPDataElement element);

    /**
     * Returns the name of the variable this rule binds or reads.
     * 
     * @return the variable name
     */
    public String getVariable();

    /**
     * Sets the name of the variable this rule binds or reads.
     * 
     * @param variableName the variable name
     */
    public void setVariable(String variableName);

    /**
     * Returns the expression (ex: xpath, regexp, ...).
     * 
     * @return the expression
     */
    public String getExpression();

    /**
     * Sets the expression.
     * 
     * @param expression the expression
     */
    public void setExpression(String expression);
}
