/*
 * Chooses a rule class by reflection. initialize loads a class from the rules package by the type
 * attribute and creates it with its no-argument constructor. terminate sets the variable and
 * expression from the child elements. The same field is reused for each element, so
 * RuleFolderHandler reads getRule in subHandlerTerminated, before the next "rule" element starts.
 */
package com.zaldedor.solex.core.parser;

import com.zaldedor.solex.core.Rule;

import net.xineo.xml.handler.HandlerException;
import net.xineo.xml.handler.ObjectHandlerAdapter;

import org.xml.sax.Attributes;

/**
 * Builds one rule per "rule" element. Its type attribute is the simple name of the rule's class in
 * com.zaldedor.solex.core.rules, such as "RegexpExtractionRule".
 */
public class RuleHandler extends ObjectHandlerAdapter {

    private Rule rule;

    private SimpleNodeHandler variableHandler;
    private SimpleNodeHandler expressionHandler;

    public RuleHandler() {
        super("rule");
        variableHandler = new SimpleNodeHandler("variable");
        expressionHandler = new SimpleNodeHandler("expression");

        addSubHandler(variableHandler);
        addSubHandler(expressionHandler);
    }

    public Rule getRule() {
        return rule;
    }

    public void initialize(Attributes attributes) throws HandlerException {
        String type = attributes.getValue("type");
        try {
            // A missing attribute makes the name end in "null". A class that does not exist, has
            // no accessible no-argument constructor or is not a Rule all reach the catch below.
            rule = (Rule) Class.forName("com.zaldedor.solex.core.rules." + type)
                    .getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            // Only the type reaches the message; the original exception is not chained.
            throw new HandlerException("Unknown rule type: " + type);
        }
    }

    public void terminate(String body) throws HandlerException {
        rule.setVariable(variableHandler.getText());
        rule.setExpression(expressionHandler.getText());
    }
}
