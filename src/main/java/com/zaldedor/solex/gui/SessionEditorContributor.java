/*
 * Keeps one set of four toolbar actions, Record, Play, Play one and Stop, and adds them to the
 * editor toolbar once. Whenever another editor becomes active, each action is pointed at it
 * through setActiveEditor, which moves its property listener from the old editor to the new one.
 */
package com.zaldedor.solex.gui;

import com.zaldedor.solex.gui.actions.AbstractAction;
import com.zaldedor.solex.gui.actions.PlayAction;
import com.zaldedor.solex.gui.actions.PlayoneAction;
import com.zaldedor.solex.gui.actions.RecordAction;
import com.zaldedor.solex.gui.actions.StopAction;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.EditorActionBarContributor;

/**
 * Puts the record and play actions of the session editor on the toolbar.
 */

public class SessionEditorContributor extends EditorActionBarContributor {

	/**
	 * Created once per contributor and reused for every editor it serves.
	 */
	private AbstractAction[] actions={new RecordAction("Record"),new PlayAction("Play"),new PlayoneAction("Play one"),new StopAction("Stop")};

	public void contributeToToolBar(IToolBarManager manager){
		for(int i=0;i<actions.length;i++) manager.add(actions[i]);
	}

	public void setActiveEditor(IEditorPart part){
		// Also called with null when no editor is active, which leaves each action without a
		// target.
		for(int i=0;i<actions.length;i++) actions[i].setActiveEditor(part);
	}
}
