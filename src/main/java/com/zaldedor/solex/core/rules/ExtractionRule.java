/*
 * Base type for rules whose subclasses copy element data into the environment.
 */
package com.zaldedor.solex.core.rules;

public abstract class ExtractionRule extends AbstractRule {

    public ExtractionRule() {
        super();
    }

}
