/*
 * Starts recording on the active session editor; like playback it requires getState() to return 1,
 * checked both in run and for the enabled state, which is refreshed when an editor becomes active
 * or reports property 4353.
 */
package com.zaldedor.solex.gui.actions;

import com.zaldedor.solex.gui.SessionEditor;

import org.eclipse.ui.IEditorPart;

/**
 * Action to start recording a session.
 */

public class RecordAction extends AbstractAction {
	
	public RecordAction(String label){
		super(label);
	}
	
	public void run(){			
		if(activeEditor instanceof SessionEditor){
			SessionEditor editor=(SessionEditor)activeEditor;
			if(editor.getState()==1){
				editor.startRecording();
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
