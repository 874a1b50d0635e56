package com.zaldedor.solex.core.parser;

import com.zaldedor.solex.core.AssertionList;
import com.zaldedor.solex.core.ComparisonAssertion;

import net.xineo.xml.handler.HandlerException;
import net.xineo.xml.handler.ObjectHandlerAdapter;

import org.xml.sax.Attributes;

/**
 * Builds one ComparisonAssertion per "assertion" element and appends it to the list given through
 * setAssertionList. Its existence attribute must be "true" for the predicate to have to hold.
 */
public class AssertionHandler extends ObjectHandlerAdapter {

    private AssertionList assertions;
    private ComparisonAssertion assertion;

    private SimpleNodeHandler predicateHandler;

    public AssertionHandler() {
        super("assertion");
        predicateHandler = new SimpleNodeHandler("predicate");
        addSubHandler(predicateHandler);
    }

    public void setAssertionList(AssertionList assertions) {
        this.assertions = assertions;
    }

    public void initialize(Attributes attributes) throws HandlerException {
        // setAssertionList must be called before the element starts. The assertion is made with
        // that list as its parent.
        assertion = new ComparisonAssertion(assertions);
        // Boolean.valueOf gives true only for "true" in any case. A missing attribute or any other
        // text gives false.
        assertion.setExistence(Boolean.valueOf(attributes.getValue("existence")));
    }

    public void terminate(String body) throws HandlerException {
        assertion.setPredicate(predicateHandler.getText());
        // The assertion is added only at the end tag, once its predicate text is known.
        assertions.add(assertion);
    }
}
