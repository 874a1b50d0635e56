package com.zaldedor.solex.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * The parameters of the query of an <code>URL</code>, in their order.
 * 
 * 
 */
public class URLParameterList extends AbstractHTTPElement {

    /**
     * Holds the parameters.
     */
    private Vector parameters;

    public URLParameterList(HTTPElement parent) {
        super(parent);
        this.parameters = new Vector();
    }

    /**
     * @see HTTPElement#accept
     */
    public void accept(HTTPElementVisitor v) {
        v.visit(this);
    }

    /**
     * Adds a parameter and makes this list its parent.
     * 
     * @param parameter the <code>URLParameter</code> to add
     */
    public void add(URLParameter parameter) {
        // The parent is reset here, so a parameter built under another element now belongs to this
        // list. Adding the same parameter twice lists it twice.
        parameter.setParent(this);
        this.parameters.add(parameter);
    }

    /**
     * Returns an <code>Iterator</code> on the parameters.
     * 
     * @return the <code>Iterator</code> on the parameters
     */
    public Iterator iterator() {
        return this.parameters.iterator();
    }

    /**
     * Runs the rules of every parameter on that parameter.
     * 
     * @param environment the <code>Environment</code> holding the variables
     */
    public void applyRules(Environment environment) {
        Iterator ite = iterator();
        while (ite.hasNext()) {
            URLParameter parameter = (URLParameter) ite.next();
            // Rules run in list order. Each folder works only on its own parameter.
            parameter.getRules().run(parameter, environment);
        }
    }

    /**
     * Returns the variables bound by the rules of the parameters.
     * 
     * @return the map of bound variables
     */
    public Map getBoundVariables() {
        HashMap result = new HashMap();
        Iterator ite = iterator();
        while (ite.hasNext())
            result.putAll(((URLParameter) ite.next()).getRules().getBoundVariables());
        return result;
    }

    /**
     * Returns the query made of the active parameters, joined by '&'.
     * 
     * @return the query
     */
    public String toString() {
        StringBuffer result = new StringBuffer();
        Iterator ite = iterator();
        while (ite.hasNext()) {
            URLParameter parameter = (URLParameter) ite.next();
            if (parameter.isActive()) {
                // The separator goes only between active parameters, so an inactive first one
                // leaves no leading '&'. Example: a=1 inactive, b=2, c gives "b=2&c". No '?' is
                // added, and a list with no active parameter gives "".
                if (result.length() > 0)
                    result.append('&');
                result.append(parameter);
            }
        }
        return result.toString();
    }
}
