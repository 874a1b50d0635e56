package com.zaldedor.solex.core;

/**
 * Interface for the objects in the Model which hold a simple String content.
 * 
 * 
 */
public interface HTTPDataElement extends HTTPElement {

    /**
     * Returns the data.
     * 
     * @return a <code>String</code> container for the data
     */
    public String getData();

    /**
     * Sets the data for the element.
     * 
     * @param data the data
     */
    public void setData(String data);
}
