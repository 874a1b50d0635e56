package com.zaldedor.solex.core;

/**
 * One parameter of the query of an <code>URL</code>: its name, its value as
 * data, and the rules that work on the value.
 * 
 * 
 */
public class URLParameter extends AbstractHTTPElement implements HTTPDataElement {

    /**
     * The active flag: inactive parameters are not sent.
     */
    protected boolean active = true;

    /**
     * The parameter name.
     */
    protected String name;

    /**
     * The parameter value, as written in the URL.
     */
    protected String value;

    /**
     * The folder holding all the rules.
     */
    protected RuleFolder rules;

    /**
     * Constructor for <code>URLParameter</code>.
     * 
     * @param parent the parent <code>HTTPElement</code>
     */
    public URLParameter(HTTPElement parent) {
        super(parent);
        // The folder is made here with this parameter as its parent, so a new parameter already
        // has a folder for its rules.
        this.rules = HTTPElementFactory.newRuleFolder(this);
    }

    /**
     * @see HTTPElement#accept
     */
    public void accept(HTTPElementVisitor v) {
        v.visit(this);
    }

    /**
     * @see HTTPDataElement#getData
     */
    public String getData() {
        // The value is stored and returned exactly as given. No encoding or decoding is done here.
        return this.value;
    }

    /**
     * @see HTTPDataElement#setData
     */
    public void setData(String data) {
        this.value = data;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Returns the <code>RuleFolder</code> for this parameter.
     * 
     * @return the <code>RuleFolder</code> for this parameter
     */
    public RuleFolder getRules() {
        return this.rules;
    }

    /**
     * Returns the parameter as written in a query: "name=value", or the name
     * alone when it has no value.
     * 
     * @return the parameter as written in a query
     */
    public String toString() {
        // A null value gives the bare name, such as "debug". An empty value gives "debug=", so
        // null and "" write different queries.
        return (this.value == null) ? this.name : this.name + "=" + this.value;
    }
}
