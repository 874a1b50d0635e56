/*
 * Parses one parameter element into a URLParameter and adds it to the list set through
 * setURLParameterList. initialize creates the parameter, reads its active attribute and points the
 * rules child at the parameter's rule folder. terminate fills in the name and value and appends
 * the parameter, so one parameter is added per element.
 */
package com.zaldedor.solex.core.parser;

import com.zaldedor.solex.core.URLParameter;
import com.zaldedor.solex.core.URLParameterList;

import net.xineo.xml.handler.HandlerException;
import net.xineo.xml.handler.ObjectHandlerAdapter;

import org.xml.sax.Attributes;

public class URLParameterHandler extends ObjectHandlerAdapter {
    
    private URLParameterList parameters;
    private URLParameter parameter;

    private SimpleNodeHandler nameHandler;
    private SimpleNodeHandler valueHandler;
    private RuleFolderHandler rulesHandler;
    
    public URLParameterHandler() {
        super("parameter");
        nameHandler = new SimpleNodeHandler("name");
        valueHandler = new SimpleNodeHandler("value");
        rulesHandler = new RuleFolderHandler();
        
        addSubHandler(nameHandler);
        addSubHandler(valueHandler);
        addSubHandler(rulesHandler);
    }

    public void setURLParameterList(URLParameterList parameters) {
        this.parameters = parameters;
    }

    
    public void initialize(Attributes attributes) throws HandlerException {
        parameter = new URLParameter(parameters);
        // Boolean.valueOf yields true only for the text true, in any case; a missing attribute
        // gives null and therefore false.
        parameter.setActive(Boolean.valueOf(attributes.getValue("active")));
        // Rules parsed inside this element go straight into this parameter's own folder.
        rulesHandler.setRuleFolder(parameter.getRules());
    }
    
    
    public void terminate(String body) throws HandlerException {        
        parameter.setName(nameHandler.getText());
        parameter.setData(valueHandler.getText());
        
        parameters.add(parameter);
    }
}
