package com.zaldedor.solex.core.parser;

import net.xineo.xml.handler.HandlerException;
import net.xineo.xml.handler.ObjectHandlerAdapter;

/**
 * Captures the text of an element holding a single value. The text is kept until the next
 * element of the same name closes.
 */
public class SimpleNodeHandler extends ObjectHandlerAdapter {

    private String text;

    public SimpleNodeHandler(String name) {
        super(name);
    }

    /**
     * Called when an element of this name closes; each call overwrites the text of the one before.
     */
    public void terminate(String body) throws HandlerException {
        text = body;
    }

    /**
     * Returns the text of the last element handled.
     * 
     * @return the text, or <code>null</code> before any element
     */
    public String getText() {
        return text;
    }
}
