/*
 * Captures the name and value texts of a variable element as each text child terminates, and
 * exposes them through the getters.
 */
package com.zaldedor.solex.core.parser;

import net.xineo.xml.handler.HandlerException;
import net.xineo.xml.handler.ObjectHandler;
import net.xineo.xml.handler.ObjectHandlerAdapter;

public class VariableHandler extends ObjectHandlerAdapter {

    private SimpleNodeHandler nameHandler;
    private SimpleNodeHandler valueHandler;
    private String name;
    private String value;

    public VariableHandler() {
        super("variable");

        nameHandler = new SimpleNodeHandler("name");
        valueHandler = new SimpleNodeHandler("value");

        addSubHandler(nameHandler);
        addSubHandler(valueHandler);
    }

    public String getVariableName() {
        return name;
    }

    public String getVariableValue() {
        return value;
    }

    /**
     * Matched by reference; a second name or value child replaces the earlier text. The fields are
     * only ever overwritten here and never cleared, and the getters return null for a child that
     * has not yet ended.
     */
    public void subHandlerTerminated(ObjectHandler handler)
            throws HandlerException {
        if (handler == nameHandler) {
            name = nameHandler.getText();
            return;
        }
        if (handler == valueHandler) {
            value = valueHandler.getText();
            return;
        }
    }
}
