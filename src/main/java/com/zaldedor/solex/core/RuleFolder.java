package com.zaldedor.solex.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import com.zaldedor.solex.core.rules.ExtractionRule;

/**
 * The rules of one header, URL parameter or body, run in the order they were
 * added.
 * 
 * 
 */
public class RuleFolder extends AbstractHTTPElement {

    /**
     * Holds the rules.
     */
    private Vector rules;

    /**
     * Creates an empty folder.
     * 
     * @param parent the element whose data the rules work on
     */
    public RuleFolder(HTTPElement parent) {
        super(parent);
        this.rules = new Vector();
    }

    /**
     * @see HTTPElement#accept
     */
    public void accept(HTTPElementVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Adds a rule and makes this folder its parent.
     * 
     * @param rule the <code>Rule</code> to add
     */
    public void add(Rule rule) {
        // Reparented before being stored, so the rule's parent is always the folder holding it.
        rule.setParent(this);
        this.rules.add(rule);
    }

    /**
     * Returns an <code>Iterator</code> on the rules.
     * 
     * @return the <code>Iterator</code> on the rules
     */
    public Iterator rules() {
        return this.rules.iterator();
    }

    /**
     * Returns whether this folder holds no rule.
     * 
     * @return whether this folder holds no rule
     */
    public boolean isEmpty() {
        return this.rules.isEmpty();
    }

    /**
     * Runs every rule on the subject, in order.
     * 
     * @param subject the element the rules work on
     * @param environment the <code>Environment</code> holding the variables
     */
    public void run(HTTPDataElement subject, Environment environment) {
        // Every rule runs whatever earlier ones returned, and each sees the data as earlier rules
        // left it.
        Iterator ite = rules();
        while (ite.hasNext())
            ((Rule) ite.next()).run(subject, environment);
    }

    /**
     * Returns the variables bound by the extraction rules of this folder,
     * each mapped to the rule that binds it.
     * 
     * @return the name-rule map of bound variables
     */
    public Map getBoundVariables() {
        // Keyed by variable name, so when two extraction rules bind one name the later rule is
        // kept.
        HashMap result = new HashMap();
        Iterator ite = rules();
        while (ite.hasNext()) {
            Rule rule = (Rule) ite.next();
            // Replacement rules read variables instead of binding them, so they are left out.
            if (rule instanceof ExtractionRule)
                result.put(rule.getVariable(), rule);
        }
        return result;
    }
}
