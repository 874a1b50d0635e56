/*
 * Adds each parsed variable's name and value to the Constants object set by setVariables, which
 * must be set before any variable element ends.
 */
package com.zaldedor.solex.core.parser;

import com.zaldedor.solex.core.Constants;

import net.xineo.xml.handler.HandlerException;
import net.xineo.xml.handler.ObjectHandler;
import net.xineo.xml.handler.ObjectHandlerAdapter;

public class VariablesHandler extends ObjectHandlerAdapter {

    private Constants variables;

    public VariablesHandler() {
        super("variables");
        addSubHandler(new VariableHandler());
    }
    
    public void setVariables(Constants variables) {
        this.variables = variables;
    }

    /**
     * The cast holds because the only child registered is a VariableHandler; name and value are
     * passed to add even when either is null.
     */
    public void subHandlerTerminated(ObjectHandler subHandler)
            throws HandlerException {
        String name = ((VariableHandler) subHandler).getVariableName();
        String value = ((VariableHandler) subHandler).getVariableValue();
        variables.add(name, value);
    }
}
