/*
 * Keeps the part and selection that the workbench passes to a context menu action, so subclasses
 * can act on them when run.
 */
package com.zaldedor.solex.gui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Context menu action working on the selection of a part.
 */

public abstract class AbstractPopupMenuAction implements IObjectActionDelegate {

	/**
	 * Set through setActivePart before the action runs.
	 */
	protected IWorkbenchPart part;
	/**
	 * Replaced on each selection change; it may be an empty selection.
	 */
	protected ISelection selection;

	public void setActivePart(IAction action,IWorkbenchPart targetPart){
		part=targetPart;
	}

	public void selectionChanged(IAction action,ISelection selection){
		this.selection=selection;
	}
}
