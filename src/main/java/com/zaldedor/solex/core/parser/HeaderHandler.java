/*
 * Builds each header in two steps. When a "header" element opens, initialize creates the header
 * under the list set beforehand, sets its active flag and points the rules sub-handler at the
 * header's own folder. When the element closes, terminate copies the name and value texts onto the
 * header and appends it to the list. setHTTPHeaderList must be called before each element starts,
 * because initialize uses that list as the parent.
 */
package com.zaldedor.solex.core.parser;

import com.zaldedor.solex.core.HTTPElementFactory;
import com.zaldedor.solex.core.HTTPHeader;
import com.zaldedor.solex.core.HTTPHeaderList;

import net.xineo.xml.handler.HandlerException;
import net.xineo.xml.handler.ObjectHandlerAdapter;

import org.xml.sax.Attributes;

/**
 * Builds one HTTPHeader per "header" element and appends it to the list given through
 * setHTTPHeaderList. The header is active only when its active attribute is "true".
 */
public class HeaderHandler extends ObjectHandlerAdapter {

    private HTTPHeaderList headers;
    private HTTPHeader header;

    private SimpleNodeHandler nameHandler;
    private SimpleNodeHandler valueHandler;
    private RuleFolderHandler rulesHandler;

    public HeaderHandler() {
        super("header");
        nameHandler = new SimpleNodeHandler("name");
        valueHandler = new SimpleNodeHandler("value");
        rulesHandler = new RuleFolderHandler();

        addSubHandler(nameHandler);
        addSubHandler(valueHandler);
        addSubHandler(rulesHandler);
    }

    public void setHTTPHeaderList(HTTPHeaderList headers) {
        this.headers = headers;
    }

    public void initialize(Attributes attributes) throws HandlerException {
        header = HTTPElementFactory.newHTTPHeader(headers);
        // Boolean.valueOf(String) gives false for a missing attribute and for any text other than
        // "true" in any letter case, so "TRUE" also gives an active header.
        header.setActive(Boolean.valueOf(attributes.getValue("active")));
        // The folder is switched here, before the child elements are read, so that nested "rule"
        // elements go to this header and not to the previous one.
        rulesHandler.setRuleFolder(header.getRules());
    }

    public void terminate(String body) throws HandlerException {
        header.setName(nameHandler.getText());
        header.setData(valueHandler.getText());
        // The header was created with the list as its parent, but it joins the list only here,
        // once its name and value are known.
        headers.add(header);
    }
}
