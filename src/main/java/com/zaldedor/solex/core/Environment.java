package com.zaldedor.solex.core;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A storage area to map from names to variable values.
 * 
 * 
 */
public class Environment {

    /**
     * Listener of environment changes.
     */
    public static interface Listener {

        /**
         * When a variable is changed inside an environment.
         */
        void environmentUpdated();
    }


    /**
     * A simple <code>Listener</code> pointer.
     */
    protected Listener listener;

    /**
     * Stores the variables by name.
     */
    protected Hashtable variables;

    /**
     * Constants consulted when a variable is not set.
     */
    protected Constants constants;

    /**
     * Constructor for <code>Environment</code>.
     * 
     * @param constants values used when no variable of the same name is set
     */
    public Environment(Constants constants) {
        this.constants = constants;
        // A null constants is allowed. getValue then consults the variables alone.
        this.variables = new Hashtable();
    }

    /**
     * Gets the value of a name (key).
     * 
     * @param name the name of the variable
     * @return an <code>Object</code> stored previously
     */
    public String getValue(String name) {
        // Variables take precedence: constants are consulted only when no variable of that name is
        // set. For example, a variable x=1 hides a constant x=2.
        Object result = this.variables.get(name);
        if ((result == null) && (this.constants != null))
            result = constants.getValue(name);
        // Stored values are returned through toString. A name found in neither place gives null.
        return (result == null) ? null : result.toString();
    }

    /**
     * Associates an <code>Object</code> to a key.
     * 
     * @param key the key
     * @param value the <code>Object</code> to associate
     */
    public void put(String key, String value) {
        // Null keys and values are silently ignored, since a Hashtable rejects both. put never
        // notifies the listener.
        if ((key != null) && (value != null))
            this.variables.put(key, value);
    }

    /**
     * Removes all the variables in the environment.
     */
    public void clear() {
        // Clears only the variables. The constants stay attached and keep answering getValue.
        this.variables.clear();
    }

    /**
     * Returns the <code>Enumeration</code> of keys for the environment.
     * 
     * @return Returns the <code>Enumeration</code> of keys for this
     * <code>Environment</code>
     */
    public Enumeration keys() {
        // Enumerates variable names only. Constant names are not included.
        return this.variables.keys();
    }

    /**
     * Returns the <code>Constants</code> for overriding the
     * <code>Environment</code>.
     * 
     * @return the <code>Constants</code> for overriding the
     * <code>Environment</code>
     */
    public Constants getConstants() {
        return constants;
    }

    /**
     * Sets the <code>Constants</code> for overriding the
     * <code>Environment</code>.
     * 
     * @param constants the <code>Constants</code> for overriding the
     * <code>Environment</code>
     */
    public void setConstants(Constants constants) {
        this.constants = constants;
    }

    /**
     * Fires an update on the <code>Listener</code>. Note that this method is
     * not automatically called when the <code>put()</code> method is called.
     */
    public void fireUpdate() {
        if (this.listener != null)
            this.listener.environmentUpdated();
    }

    /**
     * Sets the <code>Listener</code> to this environment.
     * 
     * @param listener the <code>Listener</code> to this environment
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
