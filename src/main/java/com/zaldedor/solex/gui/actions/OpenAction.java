/*
 * Opens an editor for the first element selected in a session editor, choosing a dialog by the
 * element's type and writing the result back onto that element. Each branch edits the model object
 * directly, then passes the editor's updated method the object that changed: the request for
 * headers and parameters, the enclosing body for assertions, and the rule or constants object
 * otherwise. Nothing happens unless the part is a SessionEditor and the selection is structured,
 * and every helper relies on that check when it casts part. For regexp rules the body content view
 * is also consulted so that its selected text can seed the dialog.
 */
package com.zaldedor.solex.gui.actions;

import com.zaldedor.solex.core.Assertion;
import com.zaldedor.solex.core.Constants;
import com.zaldedor.solex.core.HTTPHeader;
import com.zaldedor.solex.core.HTTPMessageSimpleBody;
import com.zaldedor.solex.core.HTTPRequest;
import com.zaldedor.solex.core.Rule;
import com.zaldedor.solex.core.URLParameter;
import com.zaldedor.solex.core.rules.PropertyExtractionRule;
import com.zaldedor.solex.core.rules.PropertyReplacementRule;
import com.zaldedor.solex.core.rules.RegexpExtractionRule;
import com.zaldedor.solex.core.rules.RegexpReplacementRule;
import com.zaldedor.solex.gui.BodyContentView;
import com.zaldedor.solex.gui.SessionEditor;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewPart;

/**
 * Open action for elements selected in a session editor.
 */

public class OpenAction extends AbstractPopupMenuAction {

	/**
	 * Only the first element of a multiple selection is handled; types are tested in order, the
	 * first match wins, and an element of any other type is ignored.
	 */
	public void run(IAction action){
		if(part instanceof SessionEditor && selection instanceof IStructuredSelection){
			Object selected=((IStructuredSelection)selection).getFirstElement();
			if(selected instanceof PropertyExtractionRule) openPropertyExtractionRule((PropertyExtractionRule)selected);
			else if(selected instanceof PropertyReplacementRule) openPropertyReplacementRule((PropertyReplacementRule)selected);
			else if(selected instanceof RegexpExtractionRule) openRegexpExtractionRule((RegexpExtractionRule)selected);
			else if(selected instanceof RegexpReplacementRule) openRegexpReplacementRule((RegexpReplacementRule)selected);			
			else if(selected instanceof Assertion) openAssertion((Assertion)selected);
			else if(selected instanceof Constants) openVariables((Constants)selected);
			else if(selected instanceof HTTPHeader) openHTTPHeader((HTTPHeader)selected);
			else if(selected instanceof URLParameter) openURLParameter((URLParameter)selected);
		}
	}	
	
	/**
	 * Opens the dialog to modify a URL parameter value.
	 */
	private void openURLParameter(final URLParameter parameter){
		InputDialog dialog=new InputDialog(part.getSite().getShell(),
		                                   "URL parameter",
		                                   "Enter a new value",
		                                   parameter.getData(),
		                                   new IInputValidator(){
												// Returning null accepts the text, while any message
												// disables OK and is shown, so blank or
												// whitespace-only values cannot be confirmed.
												public String isValid(String newText){
													if(newText!=null && newText.trim().length()>0) return null;
													else return "Please enter a non empty value.";
												}
                                       });
        if(dialog.open()==org.eclipse.jface.window.Window.OK){
        	// Stored trimmed, so "  abc " becomes "abc"; the owning request is the object reported
        	// as updated.
        	String value=dialog.getValue().trim();
        	parameter.setData(value);
        	((SessionEditor)part).updated(parameter.getHTTPRequest());
        }		                                   
	}

	/**
	 * Opens the dialog to modify a HTTP header value.
	 */
	private void openHTTPHeader(final HTTPHeader header){
		InputDialog dialog=new InputDialog(part.getSite().getShell(),
		                                   "HTTP Header",
		                                   "Enter a new value",
		                                   header.getData(),
		                                   new IInputValidator(){
		                                   		public String isValid(String newText){
		                                   			if(newText!=null && newText.trim().length()>0) return null;
		                                   			else return "Please enter a non empty value.";
		                                   		}
		                                   });
		if(dialog.open()==org.eclipse.jface.window.Window.OK){
			// As for parameters, the value is trimmed before storing and the header's request is
			// the one reported.
			String value=dialog.getValue().trim();
			header.setData(value);
			((SessionEditor)part).updated(header.getHTTPRequest());
		}
	}
		
	/**
	 * Opens the dialog to edit variables declarations.
	 */
	private void openVariables(Constants constants){
		ManageConstantsDialog dialog=new ManageConstantsDialog(part.getSite().getShell(),constants);
		// The return value is ignored because the dialog applies each change to the constants as
		// it happens; only its modified flag decides whether the editor is told.
		dialog.open();
		if(dialog.isModified())
			((SessionEditor)part).updated(constants);
	}
	
	/**
	 * Opens the dialog to modify an assertion.
	 */
	private void openAssertion(Assertion assertion){
		// The assertion's grandparent must be an HTTPMessageSimpleBody, or this cast throws
		// ClassCastException; that body is what gets reported after OK.
		HTTPMessageSimpleBody body=(HTTPMessageSimpleBody)assertion.getParent().getParent();
		AssertionDialog dialog=new AssertionDialog(part.getSite().getShell(),body,assertion);
		if(dialog.open()==org.eclipse.jface.window.Window.OK){
			((SessionEditor)part).updated(body);
		}
	}

	/**
	 * Opens the dialog to modify a regexp based replacement rule.
	 */
	private void openRegexpReplacementRule(RegexpReplacementRule rule){
		// Type 1 selects the replacement form of the shared regexp dialog; extraction rules pass
		// 0.
		openRegexpRule(rule,1);
	}

	/**
	 * Opens the dialog to modify a regexp based extraction rule.
	 */
	private void openRegexpExtractionRule(RegexpExtractionRule rule){
		openRegexpRule(rule,0);
	}
	
	private void openRegexpRule(Rule rule,int type){
		// Same precondition as for assertions: the rule's grandparent must be an
		// HTTPMessageSimpleBody.
		HTTPMessageSimpleBody body=(HTTPMessageSimpleBody)rule.getParent().getParent();
		String selectedText="";
		try{
			// The body content view is looked up by id and, if open, pointed at this body so that
			// its selected text can prefill the dialog; if it is not found, selectedText stays
			// empty.
			IViewPart bodyview=part.getSite().getPage().findView("com.zaldedor.solex.gui.BodyContentView");
			if(bodyview instanceof BodyContentView){
				((BodyContentView)bodyview).setInput(body);
				selectedText=((BodyContentView)bodyview).getSelection();
			}
		}catch(Exception e){
			// A failure here is only printed, so the dialog still opens with an empty selection.
			e.printStackTrace();
		}
		// The variables offered are those bound before this rule's request, and the rule's current
		// variable and expression are passed in as well.
		RegexpRuleAddDialog dialog=new RegexpRuleAddDialog(part.getSite().getShell(),type,body,
				                                                  rule.getHTTPSession().getBoundVariables(rule.getHTTPRequest()),
				                                                  selectedText,rule.getVariable(),rule.getExpression());
		if(dialog.open()==org.eclipse.jface.window.Window.OK){
			// Both fields are replaced only on OK; cancelling leaves the rule untouched.
			rule.setExpression(dialog.getExpressionResult());
			rule.setVariable(dialog.getVariableResult());
			((SessionEditor)part).updated(rule);
		}
	}

	/**
	 * Opens the dialog to modify a property based replacement rule.
	 */
	private void openPropertyReplacementRule(PropertyReplacementRule rule){
		SessionEditor editor=(SessionEditor)part;
		HTTPRequest request=rule.getHTTPRequest();
		// With no variable bound before this request there is nothing to choose from, so an error
		// message is shown instead of the dialog.
		String[] vars=editor.getHTTPSession().getBoundVariables(request);
		if(vars.length>0){
			ComboInputDialog dialog=new ComboInputDialog(part.getSite().getShell(),vars,rule.getVariable());
	        if(dialog.open()==org.eclipse.jface.window.Window.OK){
	        	// The chosen name is trimmed before it is stored.
	        	rule.setVariable(dialog.getVariable().trim());
	        	((SessionEditor)part).updated(rule);
	        }
		}else{
			new MessageDialog(editor.getSite().getShell(),
			                  "Modify a replacement rule",
			                  null,
			                  "Unable to add a new rule since there is no variables defined before this HTTP message.",
			                  MessageDialog.ERROR,
			                  new String[]{"OK"},
			                  0).open();
		}
	}

	
	/**
	 * Opens the dialog to modify a property based extraction rule.
	 */
	private void openPropertyExtractionRule(final PropertyExtractionRule rule){		
		InputDialog dialog=new InputDialog(part.getSite().getShell(),
		                                   "Extraction rule",
		                                   "Which is the variable the value has to be bound to ?",
		                                   rule.getVariable(),
		                                   new IInputValidator(){
												public String isValid(String newText){
													if(newText!=null && newText.trim().length()>0) return null;
													else return "Please enter a non empty variable name.";
												}
                                       });
        if(dialog.open()==org.eclipse.jface.window.Window.OK){
			String variable=dialog.getValue().trim();
			// An unchanged name skips both the duplicate check and the update.
			if(!(variable.equals(rule.getVariable()))){
        		// verify if variable is already bound
        		SessionEditor editor=(SessionEditor)part;
        		String[] vars=editor.getHTTPSession().getBoundVariables(rule.getHTTPRequest());
        		// Each match against an already bound name asks for confirmation;
        		// MessageDialog.open returns the pressed button's index, so 1 is No, also the
        		// default, and it returns without renaming.
        		for(int i=0;i<vars.length;i++){
        			if(variable.equals(vars[i])){
        				MessageDialog messageDialog=new MessageDialog(part.getSite().getShell(),
								                                "Bind a new variable",
								                                null,
								                                "The variable is already bound, are you sure you want to overwrite it ?",
								                                MessageDialog.QUESTION,
        						                                new String[]{"Yes","No"},
        						                                1);
        				if(messageDialog.open()==1) return;
        			}
        		}
        		// set the new variable name
        		rule.setVariable(variable);
        		// Reached only when the name changed and no confirmation was answered No.
        		editor.updated(rule);
        	}
        }
	}
	
}
