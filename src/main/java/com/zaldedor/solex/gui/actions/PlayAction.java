/*
 * Starts playback of the active session editor and is enabled only while its getState() returns 1;
 * run checks that value again, and the enabled state is refreshed when an editor becomes active or
 * reports property 4353.
 */
package com.zaldedor.solex.gui.actions;

import com.zaldedor.solex.gui.SessionEditor;

import org.eclipse.ui.IEditorPart;

/**
 * Action to run a session
 */

public class PlayAction extends AbstractAction {

	public PlayAction(String label){
		super(label);
	}
	
	public void run(){			
		if(activeEditor instanceof SessionEditor){
			SessionEditor editor=(SessionEditor)activeEditor;
			if(editor.getState()==1){
				editor.play();
			}
		}
	}
	
	public void propertyChanged(Object source,int propId){
		if(source instanceof SessionEditor && propId==4353){
			SessionEditor editor=(SessionEditor)source;	
			setEnabled(editor.getState()==1);
		}
	}

	public void setActiveEditor(IEditorPart part){
		super.setActiveEditor(part);
		if(activeEditor instanceof SessionEditor){
			SessionEditor editor=(SessionEditor)activeEditor;
			setEnabled(editor.getState()==1);
		}		
	}
	
}
