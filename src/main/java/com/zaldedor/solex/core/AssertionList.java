package com.zaldedor.solex.core;

import java.util.Iterator;
import java.util.Vector;

/**
 * A <code>List</code> of <code>Assertion</code>s.
 * 
 * 
 */
public class AssertionList extends AbstractHTTPElement {

    /**
     * Holds the underlying collection.
     */
    private Vector assertions;

    public AssertionList(HTTPElement parent) {
        // Starts empty. Order of addition is kept and is the order in which verify checks the
        // assertions.
        super(parent);
        this.assertions = new Vector();
    }

    /**
     * @see HTTPElement#accept
     */
    public final void accept(HTTPElementVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Add a new <code>Assertion</code> to the list.
     * 
     * @param assertion the new <code>Assertion</code> to add
     */
    public final void add(Assertion assertion) {
        // The list takes ownership by reparenting the assertion to itself before storing it. The
        // same assertion can be added twice.
        assertion.setParent(this);
        this.assertions.add(assertion);
    }

    /**
     * Returns an <code>Iterator</code> on the underlying <code>assertions</code>
     * collection.
     * 
     * @return the <code>Iterator</code> on the assertions
     */
    public final Iterator assertionsIterator() {
        return this.assertions.iterator();
    }

    /**
     * Return <code>true</code> when there are no assertions.
     * 
     * @return whether there are no assertions
     */
    public final boolean isEmpty() {
        return this.assertions.isEmpty();
    }

    /**
     * Return the number of assertions in the list.
     * 
     * @return the number of assertions in the list
     */
    public final int getSize() {
        return this.assertions.size();
    }

    /**
     * Copies the assertions list to an <code>Assertion[]</code>.
     * 
     * @return and array of <code>Assertion</code>
     */
    public final Assertion[] toArray() {
        // Returns a typed copy, so changes to the array do not affect the list.
        return (Assertion[]) this.assertions.toArray(new Assertion[this.assertions
                .size()]);
    }

    /**
     * Remove a given assertion from the list.
     * 
     * @param assertion the assertion to remove
     * @return indicates whether the assertion was removed from the list
     */
    public final boolean remove(Assertion assertion) {
        return this.assertions.remove(assertion);
    }

    /**
     * Loops on every <code>Assertion</code> and returns the error message of
     * the first one whose result differs from its desired existence.
     * 
     * @param response the <code>HTTPResponse</code> to verify against
     * @param environment the <code>environment</code> to use for variable
     * replacement
     * @return an error message or <code>null</code> when no error occured
     */
    public final String verify(HTTPResponse response, Environment environment) {
        Iterator ite = assertionsIterator();
        while (ite.hasNext()) {
            Assertion assertion = (Assertion) ite.next();
            // The response check compares each result with the assertion's existence flag. An
            // assertion with existence false passes when verify returns false.
            boolean result = assertion.verify(response, environment);
            boolean desiredResult = assertion.getExistence();

            if (result != desiredResult) {
                // Stops at the first mismatch, so later assertions are not evaluated. An empty
                // list always yields null.
                return assertion.getErrorMessage();
            }
        }
        return null;
    }

    /**
     * Loops on every <code>Assertion</code> and returns the error message of
     * the first one whose verify returns false.
     * 
     * @param body the <code>HTTPMessageSimpleBody</code> to verify against
     * @param environment the <code>environment</code> to use for variable
     * replacement
     * @return an error message or <code>null</code> when no error occurred.
     */
    public final String verify(HTTPMessageSimpleBody body, Environment environment) {
        Iterator ite = assertionsIterator();
        while (ite.hasNext()) {
            Assertion assertion = (Assertion) ite.next();
            // Unlike the response overload, this ignores getExistence: a part passes only when
            // verify returns true.
            boolean result = assertion.verify(body, environment);
            if (!result) {
                return assertion.getErrorMessage();
            }
        }
        return null;
    }
}
