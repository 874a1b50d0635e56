package com.zaldedor.solex.core;

/**
 * Visitor interface that defines the operations for all the HTTP elements.
 * 
 * 
 */
public interface HTTPElementVisitor {

    /**
     * Visits an <code>HTTPSession</code>.
     * 
     * @see HTTPSession
     * @param value the <code>Session</code> to visit
     */
    public void visit(HTTPSession value);

    /**
     * Visits an <code>HTTPRequest</code>.
     * 
     * @see HTTPRequest
     * @param value the <code>HTTPRequest</code> to visit
     */
    public void visit(HTTPRequest value);

    /**
     * Visits an <code>HTTPResponse</code>.
     * 
     * @see HTTPResponse
     * @param value the <code>HTTPResponse</code> to visit
     */
    public void visit(HTTPResponse value);

    /**
     * Visits an <code>URL</code>.
     * 
     * @param value the <code>URL</code> to visit
     */
    public void visit(URL value);

    /**
     * Visits an <code>URLParameter</code>.
     * 
     * @see URLParameter
     * @param value the <code>URLParameter</code> to visit
     */
    public void visit(URLParameter value);

    /**
     * Visits an <code>URLParameterList</code>.
     * 
     * @see URLParameterList
     * @param value the <code>URLParameterList</code> to visit
     */
    public void visit(URLParameterList value);

    /**
     * Visits an <code>HTTPHeader</code>.
     * 
     * @see HTTPHeader
     * @param value the <code>HTTPHeader</code> to visit
     */
    public void visit(HTTPHeader value);

    /**
     * Visits an <code>HTTPHeaderList</code>.
     * 
     * @see HTTPHeaderList
     * @param value the <code>HTTPHeaderList</code> to visit
     */
    public void visit(HTTPHeaderList value);

    /**
     * Visits an <code>HTTPMessageSimpleBody</code>.
     * 
     * @see HTTPMessageSimpleBody
     * @param value the <code>HTTPMessageSimpleBody</code> to visit
     */
    public void visit(HTTPMessageSimpleBody value);

    /**
     * Visits an <code>HTTPMessageMultipartBody</code>.
     * 
     * @see HTTPMessageMultipartBody
     * @param value the <code>HTTPMessageMultipartBody</code> to visit
     */
    public void visit(HTTPMessageMultipartBody value);

    /**
     * Visits a <code>RuleFolder</code>.
     * 
     * @see RuleFolder
     * @param value the <code>RuleFolder</code> to visit
     */
    public void visit(RuleFolder value);

    /**
     * Visits a <code>Rule</code>.
     * 
     * @see Rule
     * @param value the <code>Rule</code> to visit
     */
    public void visit(Rule value);

    /**
     * Visits an <code>Assertion</code>.
     * 
     * @param value the <code>Assertion</code> to visit
     */
    public void visit(Assertion value);

    /**
     * Visits an <code>AssertionList</code>.
     * 
     * @see AssertionList
     * @param value the <code>AssertionList</code> to visit
     */
    public void visit(AssertionList value);

    /**
     * Visits a <code>Constants</code>.
     * 
     * @param value the <code>Constants</code> to visit
     */
    public void visit(Constants value);
}
