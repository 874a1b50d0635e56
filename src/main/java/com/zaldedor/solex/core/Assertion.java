package com.zaldedor.solex.core;

/**
 * An <code>Assertion</code> defines a verification against an HTTP response
 * body. Assertions can be parameterized against static values, the response,
 * etc.; see the documentation of implementors of this interface for more
 * information.
 * 
 * 
 */
public interface Assertion extends HTTPElement {

    /**
     * Defines how an <code>Assertion</code> is evaluated, which may be necessary
     * to verify the values of the variables in the comparison predicate using,
     * for example, the <code>Environment</code>. The
     * <code>existenceResponse</code> defines whether or not the result of the
     * evaluation is considered desirable or not.
     * 
     * @param httpResponse
     *            the <code>HTTPResponse</code> to evaluate
     * @param environment
     *            the <code>Environment</code> in which to do comparison
     * @return desired or not
     */

    public boolean verify(HTTPResponse httpResponse, Environment environment);

    /**
     * Verifies a <code>HTTPMessageSimpleBody</code>, such as a single part of a
     * multipart message.
     */
    public boolean verify(HTTPMessageSimpleBody body, Environment environment);

    /**
     * Defines the comparison predicate against which to evaluate the current
     * values of the environment.
     * 
     * @param predicate
     *            a <code>String</code> value in the format
     *            <em>&lt;variable
     *            name&gt;,&lt;comparison-operator&gt;,&lt;value&gt;</em> that
     *            refers to variables from the environment
     */

    public void setPredicate(String predicate);

    /**
     * Returns the comparison predicate against which to evaluate. See
     * setPredicate.
     * 
     * @return the comparison predicate
     */

    public String getPredicate();

    /**
     * Returns the message to show as output of the assertion.
     * 
     * @return the error message.
     */

    public String getErrorMessage();

    /**
     * Sets the existence flag that indicates whether the result of the evaluation
     * must be <code>true</code> or <code>false</code>.
     * 
     * @param existenceResponse
     */

    public void setExistence(boolean existenceResponse);

    /**
     * Returns the <code>boolean</code> field that indicates the result that
     * would be considered desirable from the comparison.
     * 
     * @return whether the result of the evaluation should be true or false
     */

    public boolean getExistence();
}
