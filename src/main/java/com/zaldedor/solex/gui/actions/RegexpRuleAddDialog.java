/*
 * Edits the expression and variable of a regexp rule. While the expression is typed, a label shows
 * what the expression gives on the body. For an extraction rule (type 0) the variable is typed
 * freely. For a replacement rule it is chosen from the bound variables. okPressed stores both
 * values, and the getters return them afterwards.
 */
package com.zaldedor.solex.gui.actions;

import com.zaldedor.solex.core.HTTPMessageSimpleBody;
import com.zaldedor.solex.core.rules.RegexpExtractionRule;
import com.zaldedor.solex.core.rules.RegexpReplacementRule;

import org.apache.oro.text.regex.Perl5Compiler;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog to edit the expression and variable of a regexp rule, showing what the expression matches
 * in the body. Type 0 is an extraction rule, type 1 a replacement rule.
 */

public class RegexpRuleAddDialog extends Dialog {

	private int type;
	private HTTPMessageSimpleBody body;
	/**
	 * Only used to fill the combo for a replacement rule.
	 */
	private String[] boundVariables;
	private String variable;
	private String expression;
	private Text expressionText;
	private Control variableControl;
	private Label match;

	public RegexpRuleAddDialog(Shell shell,int type,HTTPMessageSimpleBody body,String[] boundVariables,
			String selectedText,String variable,String expression){
		super(shell);
		this.type=type;
		this.body=body;
		this.boundVariables=boundVariables;
		this.variable=variable;
		// A non-empty selection in the body replaces the given expression with its escaped text as
		// group 1: the selection "a.b" becomes "(a\.b)".
		this.expression=selectedText!=null && selectedText.length()>0?"("+Perl5Compiler.quotemeta(selectedText)+")":expression;
	}

	protected void configureShell(Shell newShell){
		super.configureShell(newShell);
		newShell.setText(type==0?"Regexp extraction rule":"Regexp replacement rule");
	}

	protected Control createDialogArea(Composite parent){
		Composite composite=(Composite)super.createDialogArea(parent);
		new Label(composite,SWT.NONE).setText("Body:");
		Text content=new Text(composite,SWT.MULTI|SWT.READ_ONLY|SWT.BORDER|SWT.H_SCROLL|SWT.V_SCROLL);
		// Shown read-only so the user can see the text the expression is tested on.
		content.setText(body.getData());
		GridData gridData=new GridData(GridData.FILL_BOTH);
		gridData.heightHint=240;
		gridData.widthHint=480;
		content.setLayoutData(gridData);
		new Label(composite,SWT.NONE).setText("Regular expression, its group 1 being the value:");
		expressionText=new Text(composite,SWT.SINGLE|SWT.BORDER);
		expressionText.setText(expression==null?"":expression);
		expressionText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		new Label(composite,SWT.NONE).setText("Variable:");
		if(type==0){
			Text text=new Text(composite,SWT.SINGLE|SWT.BORDER);
			text.setText(variable==null?"":variable);
			text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			variableControl=text;
		}else{
			// A replacement must use a variable that is already bound, so only those names are
			// offered.
			variableControl=ComboInputDialog.combo(composite,boundVariables,variable);
		}
		match=new Label(composite,SWT.NONE);
		match.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Added after setText and after match is created, so the first preview below does not run
		// before the label exists.
		expressionText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e){
				preview();
			}
		});
		preview();
		return composite;
	}

	private void preview(){
		String text=expressionText.getText();
		// A throwaway rule with no variable is built on each change only to compute the preview; a
		// null result is shown as "No match".
		String result=(type==0?new RegexpExtractionRule(null,text):new RegexpReplacementRule(null,text)).preview(body);
		match.setText(result==null?"No match":"Matches: "+result);
	}

	protected void okPressed(){
		expression=expressionText.getText();
		// A typed variable name is trimmed; a combo value is taken as it is.
		variable=variableControl instanceof Text?((Text)variableControl).getText().trim():((Combo)variableControl).getText();
		super.okPressed();
	}

	/**
	 * Holds the initial expression when the dialog was cancelled.
	 */
	public String getExpressionResult(){
		return expression;
	}

	/**
	 * Holds the initial variable when the dialog was cancelled.
	 */
	public String getVariableResult(){
		return variable;
	}
}
