package com.zaldedor.solex.core.rules;

public abstract class ReplacementRule extends AbstractRule {

    /**
     * Default constructor
     */
    public ReplacementRule() {
        super();
    }

    /**
     * Requires 0 <= start <= end <= data length. Example: "abcdef" with start 2, end 4 and "X"
     * gives "abXef".
     */
    protected String replaceData(String data, String replace, int start, int end) {
        // start and end are character offsets into data
        return data.substring(0, start) + replace + data.substring(end);
    }
}
