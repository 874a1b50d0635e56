/*
 * Adds a property extraction rule to the rule folder of a selected URL parameter or HTTP header
 * after asking for the variable name to bind. The name is compared with the variables already
 * bound before the request, and the user must confirm before an existing one is reused. After the
 * add, the session fires an added event if the folder was empty and an updated event otherwise.
 */
package com.zaldedor.solex.gui.actions;

import com.zaldedor.solex.core.HTTPHeader;
import com.zaldedor.solex.core.RuleFolder;
import com.zaldedor.solex.core.URLParameter;
import com.zaldedor.solex.core.rules.ExtractionRule;
import com.zaldedor.solex.core.rules.PropertyExtractionRule;
import com.zaldedor.solex.gui.SessionEditor;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Action to add a new property based extraction rule on a HTTP header or URL parameter.
 */

public class PropertyExtractionRuleAddAction extends AbstractPopupMenuAction {

	public void run(IAction action){
		if(part instanceof SessionEditor && selection instanceof IStructuredSelection){
			Object selected=((IStructuredSelection)selection).getFirstElement();
			run(selected);
		}
	}
	
	/**
	 * The two types are tested with separate ifs; the element's current data is passed along with
	 * its rules.
	 */
	protected void run(Object selected){
		if(selected instanceof URLParameter){
			run(((URLParameter)selected).getRules(),((URLParameter)selected).getData());
		}
		if(selected instanceof HTTPHeader){
			run(((HTTPHeader)selected).getRules(),((HTTPHeader)selected).getData());	
		}
	}
	
	protected void run(RuleFolder rules,String value){

		// get the new variable name
		InputDialog dialog=new InputDialog(part.getSite().getShell(),
						                   "Extraction rule",
						                   "Which is the variable the value has to be bound to ?",
						                   "",
						                   new IInputValidator(){
						                   	public String isValid(String newText){
						                   		// Blank names keep OK disabled, so the value read
						                   		// after OK is non-empty once trimmed.
						                   		if(newText!=null && newText.trim().length()>0) return null;
						                   		else return "Please enter a non empty variable name.";
						                   	}
						                   });
		if(dialog.open()==org.eclipse.jface.window.Window.OK){
			String variable=dialog.getValue().trim();

			// verify if variable is already bound
			SessionEditor editor=(SessionEditor)part;
			String[] vars=editor.getHTTPSession().getBoundVariables(rules.getHTTPRequest());
			for(int i=0;i<vars.length;i++){
				if(variable.equals(vars[i])){
					MessageDialog messageDialog=new MessageDialog(part.getSite().getShell(),
					                                              "Bind a new variable",
					                                              null,
					                                              "The variable is already bound, are you sure you want to overwrite it ?",
					                                              MessageDialog.QUESTION,
		        		                                          new String[]{"Yes","No"},
		        		                                          1);
					// Index 1 is the No button, also the default, so declining leaves the folder
					// untouched.
					if(messageDialog.open()==1) return;
			    }
			}
			
			// add rule to the list
			boolean firstAdd=rules.isEmpty();
			ExtractionRule newRule=new PropertyExtractionRule(variable,null);
			// firstAdd was read before this add, so a folder going from 0 to 1 rule fires added
			// and one going from 2 to 3 rules fires updated.
			rules.add(newRule);

			// update graphical component
			if(firstAdd) editor.getHTTPSession().fireAdded(rules);
			else editor.getHTTPSession().fireUpdated(rules);
		}		
	}
	
}
