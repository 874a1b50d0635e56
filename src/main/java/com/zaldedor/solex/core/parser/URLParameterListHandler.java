/*
 * Relays the list it is given to its parameter child when a parameters element starts, so every
 * parameter parsed inside is appended to that list.
 */
package com.zaldedor.solex.core.parser;

import com.zaldedor.solex.core.URLParameterList;

import net.xineo.xml.handler.HandlerException;
import net.xineo.xml.handler.ObjectHandlerAdapter;

import org.xml.sax.Attributes;

public class URLParameterListHandler extends ObjectHandlerAdapter {
    
    private URLParameterList parameters;
    private URLParameterHandler urlParameterHandler;
    
    

    public URLParameterListHandler() {
        super("parameters");
        urlParameterHandler = new URLParameterHandler();
        addSubHandler(urlParameterHandler);
    }



    public void setURLParameterList(URLParameterList parameters) {
        this.parameters = parameters;
    }

    /**
     * setURLParameterList must already have been called, as URLHandler.initialize does before this
     * element begins.
     */
    public void initialize(Attributes attributes) throws HandlerException {
        urlParameterHandler.setURLParameterList(parameters);
    }
}
