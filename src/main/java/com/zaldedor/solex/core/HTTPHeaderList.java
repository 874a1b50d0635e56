package com.zaldedor.solex.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <code>HTTPHeaderList</code> is conceptually a list of
 * <code>HTTPHeader</code>s where each header is identified by its name. The
 * aim is to provide a way to add, remove and retrieve any bach of headers that
 * share an identical name.
 * 
 * 
 */
public class HTTPHeaderList extends AbstractHTTPElement {

    /**
     * List of headers per name
     */
    private List headers;

    /**
     * Constructor with a parent and an empty headers
     * 
     * @param parent the parent Object (HTTPMessage in most of the cases)
     */
    public HTTPHeaderList(HTTPElement parent) {
        super(parent);
        // A list rather than a map, so duplicate names are allowed and insertion order is kept.
        this.headers = new ArrayList();
    }

    /**
     * Adds a header to this list. Will create a new instance of
     * <code>HTTPHeader</code>.
     * 
     * @param name
     * @param value
     * @param active
     */
    public HTTPHeader addHeader(String name, String value, boolean active) {
        // The new header is parented to this list and appended even if a header of the same name
        // already exists.
        HTTPHeader newHeader = HTTPElementFactory.newHTTPHeader(this);
        newHeader.setName(name);
        newHeader.setData(value);
        newHeader.setActive(active);
        this.headers.add(newHeader);
        return newHeader;
    }

    /**
     * Add an already made <code>HTTPHeader</code> to the list.
     * 
     * @param header an instance of <code>HTTPHeader</code>
     */
    final public void add(HTTPHeader header) {
        // Reparents the header to this list. Nothing prevents adding the same instance twice.
        header.setParent(this);
        this.headers.add(header);
    }

    /**
     * Queries previous headers and remove them. Removes headers based on the
     * name and not the hash value of the header.
     * 
     * @param header an instance of <code>HTTPHeader</code>
     */
    final public void remove(HTTPHeader header) {
        // Removes every header sharing the given header's name, not just this instance.
        remove(header.getName());
    }

    /**
     * Remove all the headers with the given name. Removes headers based on the
     * name and not the hash value of the header.
     * 
     * @param name the name of header
     */
    final public void remove(String name) {
        // Removes through the iterator to avoid a ConcurrentModificationException while scanning.
        // A null name matches nothing; a stored header with a null name throws.
        Iterator ite = this.headers.iterator();
        while (ite.hasNext()) {
            HTTPHeader h = (HTTPHeader) ite.next();
            if (h.name.equalsIgnoreCase(name))
                ite.remove();
        }
    }

    /**
     * Gets all the headers with the given name, compared case-insensitively,
     * in the order they were added.
     * 
     * @param name the name of header
     * @return an <code>HTTPHeader[]</code> of matching headers
     */

    final public HTTPHeader[] getHeaders(String name) {
        // Matching is case-insensitive, so "content-type" finds "Content-Type". Returns an empty
        // array, never null, when none match.
        List result = new ArrayList();
        Iterator ite = this.headers.iterator();
        while (ite.hasNext()) {
            HTTPHeader h = (HTTPHeader) ite.next();
            if (h.name.equalsIgnoreCase(name)) {
                result.add(h);
            }
        }
        return (HTTPHeader[]) result.toArray(new HTTPHeader[result.size()]);
    }

    /**
     * Will get the value from the first header that has that name (assuming
     * that.there are more than one that have an identical name).
     * 
     * @param name the name of the header to search for
     * @return <code>String</code> the value from the first header that has that name
     */
    final public String getValueFromFirst(String name) {
        HTTPHeader[] someHeaders = this.getHeaders(name);
        // Returns null both when no header matches and when the first match has a null value.
        if (someHeaders.length > 0)
            return someHeaders[0].getData();
        return null;
    }

    /**
     * Returns the <code>String</code> representation of the headerList. Active,
     * as inactive header will be shown as well.
     * 
     * @return the headers with carriage return
     */
    final public String toString() {
        StringBuffer result = new StringBuffer();
        Iterator ite = iterator();

        while (ite.hasNext()) {
            // Inactive headers are included. Each header line ends with CRLF, and an empty list
            // gives "".
            result.append(ite.next()).append("\r\n");
        }
        return result.toString();
    }

    /**
     * Returns the <code>String</code> representation of the headerList with
     * active headers.
     * 
     * @return the headers with carriage return
     */
    final public String activeToString() {
        StringBuffer result = new StringBuffer();
        Iterator ite = iterator();

        while (ite.hasNext()) {
            HTTPHeader head = (HTTPHeader) ite.next();
            // Only active headers are emitted, each followed by CRLF.
            if (head.isActive()) {
                result.append(head).append("\r\n");
            }
        }
        return result.toString();
    }

    /**
     * Accepts a visitor.
     * 
     * @param v the <code>HTTPElementVisitor</code>
     */
    final public void accept(HTTPElementVisitor v) {
        v.visit(this);
    }

    /**
     * Returns the number of elements in this list.
     * 
     * @return the number of elements in this list
     */
    final public int getSize() {
        return headers.size();
    }

    /**
     * Returns the iterator of this list.
     * 
     * @return the iterator of this list
     */
    final public Iterator iterator() {
        return headers.iterator();
    }

    /**
     * Returns this list as an array.
     * 
     * @return this list as an array
     */
    final public Object[] toArray() {
        return headers.toArray();
    }

    /**
     * Returns whether this list is empty.
     * 
     * @return whether this list is empty
     */
    final public boolean isEmpty() {
        if (headers.size() == 0)
            return true;
        return false;
    }

    /**
     * Applies the <code>RuleFolder</code> associated with all the headers.
     * Note that this method is not automatically called under common use (such
     * as when the content of the list is modified).
     * 
     * @param environment the <code>Environment</code> to store the variables to
     */
    final public void applyRules(Environment environment) {
        Iterator ite = this.iterator();
        while (ite.hasNext()) {
            HTTPHeader head = (HTTPHeader) ite.next();
            // Each header's folder runs with that header as its subject, in list order, sharing
            // the one environment.
            head.getRules().run(head, environment);
        }
    }

    /**
     * Clears the content of the headerList.
     */
    final public void clear() {
        this.headers.clear();
    }

    /**
     * Getting bound variables from the headers.
     */
    final public Map getBoundVariables() {
        // Track the variables bound as you advance
        HashMap result = new HashMap();

        // Scan every header and add results
        Iterator ite = this.iterator();
        // Names bound by more than one header keep the value from the last header in list order.
        while (ite.hasNext())
            result.putAll(((HTTPHeader) ite.next()).getRules().getBoundVariables());
        return result;
    }
}
