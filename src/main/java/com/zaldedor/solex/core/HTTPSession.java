package com.zaldedor.solex.core;

import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

/**
 * A recorded session: its constants and its requests, in the order they were
 * made. Listeners are told of the elements added or updated.
 * 
 * 
 */
public class HTTPSession extends AbstractHTTPElement {

    /**
     * Listener of session changes.
     */
    public static interface Listener {

        /**
         * When an element is added to the session.
         */
        void added(HTTPElement element);

        /**
         * When an element of the session is changed.
         */
        void updated(HTTPElement element);
    }

    private Vector requests;

    private Constants constants;

    private Vector listeners;

    /**
     * The session is the root, so it has no parent.
     */
    public HTTPSession() {
        super(null);
        this.requests = new Vector();
        this.listeners = new Vector();
        this.constants = HTTPElementFactory.newConstants(this);
    }

    /**
     * @see HTTPElement#accept
     */
    public void accept(HTTPElementVisitor v) {
        v.visit(this);
    }

    /**
     * Appends a request and makes this session its parent.
     * 
     * @param request the <code>HTTPRequest</code> to add
     */
    public void add(HTTPRequest request) {
        // The request is reparented before it is appended, so listeners told later see it under
        // this session.
        request.setParent(this);
        this.requests.add(request);
    }

    /**
     * Returns an <code>Iterator</code> on the requests.
     * 
     * @return the <code>Iterator</code> on the requests
     */
    public Iterator requests() {
        return this.requests.iterator();
    }

    public int getSize() {
        return this.requests.size();
    }

    public HTTPRequest getRequest(int index) {
        // An index outside 0..getSize()-1 throws.
        return (HTTPRequest) this.requests.elementAt(index);
    }

    public Constants getConstants() {
        return constants;
    }

    /**
     * Returns the names of the variables that can be used at a request: the
     * constants and the variables bound by the requests before it and their
     * responses.
     * 
     * @param request the request, or <code>null</code> for after the last one
     * @return the sorted variable names
     */
    public String[] getBoundVariables(HTTPRequest request) {
        // The TreeSet sorts the names and drops duplicates, such as a constant rebound by an
        // extraction rule.
        TreeSet result = new TreeSet(constants.getNames());
        Iterator ite = requests();
        while (ite.hasNext()) {
            HTTPRequest previous = (HTTPRequest) ite.next();
            // The loop stops before the given request, so its own variables and later ones are
            // left out. A null request, or one not in the session, yields every variable.
            if (previous == request)
                break;
            result.addAll(previous.getBoundVariables().keySet());
            if (previous.getHTTPResponse() != null)
                result.addAll(previous.getHTTPResponse().getBoundVariables().keySet());
        }
        return (String[]) result.toArray(new String[result.size()]);
    }

    public void addListener(Listener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Tells the listeners that an element was added.
     * 
     * @param element the added element
     */
    public void fireAdded(HTTPElement element) {
        // Listeners run on the caller's thread. Adding or removing one from inside a callback
        // makes the Vector iterator throw.
        Iterator ite = this.listeners.iterator();
        while (ite.hasNext())
            ((Listener) ite.next()).added(element);
    }

    /**
     * Tells the listeners that an element was changed.
     * 
     * @param element the changed element
     */
    public void fireUpdated(HTTPElement element) {
        Iterator ite = this.listeners.iterator();
        while (ite.hasNext())
            ((Listener) ite.next()).updated(element);
    }
}
