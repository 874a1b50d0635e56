package com.zaldedor.solex.core.parser;

import com.zaldedor.solex.core.RuleFolder;

import net.xineo.xml.handler.HandlerException;
import net.xineo.xml.handler.ObjectHandler;
import net.xineo.xml.handler.ObjectHandlerAdapter;

/**
 * Adds the rule of each "rule" child of a "rules" element to the folder given through
 * setRuleFolder.
 */
public class RuleFolderHandler extends ObjectHandlerAdapter {

    private RuleFolder folder;

    public RuleFolderHandler() {
        super("rules");
        addSubHandler(new RuleHandler());
    }

    public void setRuleFolder(RuleFolder folder) {
        this.folder = folder;
    }

    /**
     * The only sub-handler is a RuleHandler, so the cast holds. Rules are added in the order they
     * finish. setRuleFolder must have been called first.
     */
    public void subHandlerTerminated(ObjectHandler handler) throws HandlerException {
        folder.add(((RuleHandler) handler).getRule());
    }
}
