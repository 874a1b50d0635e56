/*
 * Calls playone on the active session editor whenever its getState() is anything but 2, a test
 * repeated in run and for the enabled state, which is refreshed when an editor becomes active or
 * reports property 4353.
 */
package com.zaldedor.solex.gui.actions;

import com.zaldedor.solex.gui.SessionEditor;

import org.eclipse.ui.IEditorPart;

/**
 * Action to run a session.
 */

public class PlayoneAction extends AbstractAction {

	public PlayoneAction(String label){
		super(label);
	}
	
	public void run(){			
		if(activeEditor instanceof SessionEditor){
			SessionEditor editor=(SessionEditor)activeEditor;
			if(editor.getState()!=2){
				editor.playone();
			}
		}
	}
	
	public void propertyChanged(Object source,int propId){
		if(source instanceof SessionEditor && propId==4353){
			SessionEditor editor=(SessionEditor)source;	
			setEnabled(editor.getState()!=2);
		}
	}
	
	public void setActiveEditor(IEditorPart part){
		super.setActiveEditor(part);
		if(activeEditor instanceof SessionEditor){
			SessionEditor editor=(SessionEditor)activeEditor;
			setEnabled(editor.getState()!=2);
		}		
	}

}
