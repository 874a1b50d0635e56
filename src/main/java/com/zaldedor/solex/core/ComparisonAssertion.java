package com.zaldedor.solex.core;

/**
 * An <code>Assertion</code> whose predicate, in the form
 * <em>&lt;variable name&gt;,&lt;comparison-operator&gt;,&lt;value&gt;</em>,
 * compares the environment's value of the variable with the value. The
 * operators are =, !=, &lt;, &lt;=, &gt; and &gt;=; values that are both
 * numbers compare as numbers, others as text. An unbound variable makes the
 * comparison false.
 * 
 * 
 */
public class ComparisonAssertion extends AbstractHTTPElement implements Assertion {

    /**
     * Held as "<variable name>,<operator>,<value>"; only compare() reads its parts.
     */
    private String predicate;

    /**
     * When false, verify(HTTPMessageSimpleBody, Environment) inverts the comparison and the error
     * message says the predicate must not hold.
     */
    private boolean existence = true;

    public ComparisonAssertion(HTTPElement parent) {
        super(parent);
    }

    /**
     * @see HTTPElement#accept
     */
    public void accept(HTTPElementVisitor v) {
        v.visit(this);
    }

    /**
     * Returns the result of the comparison, which the caller compares with
     * the existence flag.
     * 
     * @see Assertion#verify(HTTPResponse, Environment)
     */
    public boolean verify(HTTPResponse httpResponse, Environment environment) {
        return compare(environment);
    }

    /**
     * Returns whether the result of the comparison is the desired one.
     * 
     * @see Assertion#verify(HTTPMessageSimpleBody, Environment)
     */
    public boolean verify(HTTPMessageSimpleBody body, Environment environment) {
        // Only this overload applies the existence flag; verify(HTTPResponse, Environment) returns
        // the raw comparison.
        return compare(environment) == existence;
    }

    /**
     * Evaluates the predicate in the environment.
     */
    private boolean compare(Environment environment) {
        // The limit of 3 keeps commas inside the value, so "total,=,1,000" compares with "1,000".
        // A null predicate gives no terms and so false.
        String[] terms = (predicate == null) ? new String[0] : predicate.split(",", 3);
        if (terms.length < 3)
            return false;
        String actual = environment.getValue(terms[0].trim());
        // An unbound variable is false for every operator, "!=" included.
        if (actual == null)
            return false;
        String operator = terms[1].trim();
        int comparison;
        // Both sides must parse as doubles to compare as numbers, so "10" > "9". If either fails,
        // both compare as text, where "10" < "9".
        try {
            comparison = Double.compare(Double.parseDouble(actual.trim()),
                    Double.parseDouble(terms[2].trim()));
        } catch (NumberFormatException e) {
            comparison = actual.compareTo(terms[2].trim());
        }
        if (operator.equals("="))
            return comparison == 0;
        if (operator.equals("!="))
            return comparison != 0;
        if (operator.equals("<"))
            return comparison < 0;
        if (operator.equals("<="))
            return comparison <= 0;
        if (operator.equals(">"))
            return comparison > 0;
        if (operator.equals(">="))
            return comparison >= 0;
        // An unknown operator is false.
        return false;
    }

    public void setPredicate(String predicate) {
        this.predicate = predicate;
    }

    public String getPredicate() {
        return predicate;
    }

    /**
     * @see Assertion#getErrorMessage()
     */
    public String getErrorMessage() {
        return "Assertion failed: " + predicate + (existence ? "" : " must not hold");
    }

    public void setExistence(boolean existenceResponse) {
        this.existence = existenceResponse;
    }

    public boolean getExistence() {
        return existence;
    }

    public String toString() {
        return (existence ? "" : "not ") + predicate;
    }
}
