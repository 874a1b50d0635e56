/*
 * Stops the active session editor and is enabled whenever its getState() is not 1.
 */
package com.zaldedor.solex.gui.actions;

import com.zaldedor.solex.gui.SessionEditor;

import org.eclipse.ui.IEditorPart;

/**
 * Action to stop an action currently running.
 */

public class StopAction extends AbstractAction {

	public StopAction(String label){
		super(label);
	}
	
	public void run(){			
		if(activeEditor instanceof SessionEditor){
			SessionEditor editor=(SessionEditor)activeEditor;
			// State 2 leads to stopRecording and state 3 to stopPlaying; the state is read afresh
			// before the second test.
			if(editor.getState()==2) editor.stopRecording();
			if(editor.getState()==3) editor.stopPlaying();
		}
	}
	
	public void propertyChanged(Object source,int propId){
		if(source instanceof SessionEditor && propId==4353){
			SessionEditor editor=(SessionEditor)source;	
			setEnabled(editor.getState()!=1);
		}
	}
	
	public void setActiveEditor(IEditorPart part) {
		super.setActiveEditor(part);
		if(activeEditor instanceof SessionEditor){
			SessionEditor editor=(SessionEditor)activeEditor;
			setEnabled(editor.getState()!=1);
		}
	}

	
}
