package com.zaldedor.solex.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Hold a cache of static values for to perform substitution.
 * 
 * 
 */
public class Constants extends AbstractHTTPElement {

    /**
     * Internally store the map for cache.
     */
    private HashMap constants;

    public void accept(HTTPElementVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Creates a new constants storage.
     * 
     * @param parent the parent
     */
    public Constants(HTTPElement parent) {
        super(parent);
        this.constants = new HashMap();
    }

    /**
     * Adds or replaces a constant. A <code>null</code> value leaves an
     * existing constant unchanged, and is stored as an empty string otherwise.
     * 
     * @param name the name of the entry
     * @param value the value of the entry
     */
    public Object add(String name, String value) {
        // A null value never overwrites an existing entry. For a new name it is stored as "", so
        // getValue then returns "" rather than null.
        if ((value == null) && (constants.containsKey(name)))
            return null;
        else if (value == null)
            value = "";
        // Returns the previous value, or null for a new name. The early return above also yields
        // null.
        return constants.put(name, value);
    }

    /**
     * Returns an <code>Iterator</code> on the constants' names.
     * 
     * @return the <code>Iterator</code> on the constants' names
     */
    public Iterator names() {
        return constants.keySet().iterator();
    }

    /**
     * Returns the number of constant entries.
     * 
     * @return the number of constant entries
     */
    public int getSize() {
        return constants.size();
    }

    /**
     * Removes a particular constant entry.
     * 
     * @param name the name of the constant
     * @return <code>Object</code> the previously placed <code>Object</code> with
     * the same key
     */
    public Object remove(String name) {
        return constants.remove(name);
    }

    /**
     * Returns the <code>Set</code> of names for the current
     * <code>Constants</code>.
     * 
     * @return the <code>Set</code> of names for the current
     * <code>Constants</code>
     */
    public Set getNames() {
        // Returns the live key set of the backing map, so removals through it change the
        // constants.
        return constants.keySet();
    }

    /**
     * Returns the value associated with the constant name.
     * 
     * @param name the name of the constant
     * @return <code>String</code> the value associated with the constant
     */
    public String getValue(String name) {
        if ((name != null) && constants.containsKey(name))
            return (String) constants.get(name);
        return null;
    }

    /**
     * Returns the constants's internal cache representation.
     * 
     * @return the constants's internal cache representation
     */
    public Map getMap() {
        // Returns the backing map itself, not a copy, so writes go straight into these constants.
        return constants;
    }

    /**
     * Clear the constants's representation by clearing the map.
     */
    public void clear() {
        constants.clear();
    }
}
