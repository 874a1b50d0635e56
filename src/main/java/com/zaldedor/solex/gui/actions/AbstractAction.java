package com.zaldedor.solex.gui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPropertyListener;

/**
 * Toolbar action working on the active editor, whose property changes it listens to.
 */

public abstract class AbstractAction extends Action implements IPropertyListener {

	protected IEditorPart activeEditor;

	public AbstractAction(String label){
		super(label);
	}

	public void setActiveEditor(IEditorPart part){
		// Detaching first keeps an action listening to one editor at a time. A null part leaves it
		// listening to none.
		if(activeEditor!=null) activeEditor.removePropertyListener(this);
		activeEditor=part;
		if(part!=null) part.addPropertyListener(this);
	}
}
