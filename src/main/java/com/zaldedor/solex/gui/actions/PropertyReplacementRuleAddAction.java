/*
 * Adds a property replacement rule to the rule folder of a selected URL parameter or HTTP header,
 * letting the user pick from the variables bound before the owning request. With no such variable
 * an error message is shown and nothing is added.
 */
package com.zaldedor.solex.gui.actions;

import com.zaldedor.solex.core.HTTPHeader;
import com.zaldedor.solex.core.HTTPRequest;
import com.zaldedor.solex.core.RuleFolder;
import com.zaldedor.solex.core.URLParameter;
import com.zaldedor.solex.core.rules.PropertyReplacementRule;
import com.zaldedor.solex.gui.SessionEditor;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Action to add a new property based replacement rule on a HTTP header or URL parameter.
 */

public class PropertyReplacementRuleAddAction extends AbstractPopupMenuAction {

	public void run(IAction action){
		if(part instanceof SessionEditor && selection instanceof IStructuredSelection){
			Object selected=((IStructuredSelection)selection).getFirstElement();
			run(selected);
		}
	}
	
	protected void run(Object selected){
		if(selected instanceof URLParameter){
			run(((URLParameter)selected).getRules());
		}
		if(selected instanceof HTTPHeader){
			run(((HTTPHeader)selected).getRules());	
		}
	}
	
	protected void run(RuleFolder rules){

		SessionEditor editor=(SessionEditor)part;
		HTTPRequest request=rules.getHTTPRequest();
		// Only variables bound before this request are offered, matching the error text shown when
		// there are none.
		String[] vars=editor.getHTTPSession().getBoundVariables(request);

		if(vars.length>0){
			// get the combo dialog
			ComboInputDialog dialog=new ComboInputDialog(part.getSite().getShell(),vars);

			// add rule to the list
	        if(dialog.open()==org.eclipse.jface.window.Window.OK){
	        	// Read before the add: an empty folder fires added, a non-empty one fires updated;
	        	// cancelling the combo adds nothing.
	        	boolean firstAdd=rules.isEmpty();
	        	// The chosen name is trimmed before the rule is built.
	        	rules.add(new PropertyReplacementRule(dialog.getVariable().trim(),null));
	        	// update graphical component
				if(firstAdd) ((SessionEditor)part).getHTTPSession().fireAdded(rules);
	        	else ((SessionEditor)part).getHTTPSession().fireUpdated(rules);
	        }
		}else{
			new MessageDialog(editor.getSite().getShell(),
			                  "Add a new replacement rule",
			                  null,
			                  "Unable to add a new rule since there is no variables defined before this HTTP message.",
			                  MessageDialog.ERROR,
			                  new String[]{"OK"},
			                  0).open();
		}		
		
	}
	
}
