/*
 * Edits an existing assertion in place. The dialog area is filled from the assertion's predicate
 * and existence flag, and okPressed writes both back, so cancelling leaves the assertion
 * unchanged.
 */
package com.zaldedor.solex.gui.actions;

import com.zaldedor.solex.core.Assertion;
import com.zaldedor.solex.core.HTTPMessageSimpleBody;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog to modify the predicate of an assertion and whether it must hold.
 */

public class AssertionDialog extends Dialog {

	private Assertion assertion;
	private Text predicate;
	private Button existence;

	public AssertionDialog(Shell shell,HTTPMessageSimpleBody body,Assertion assertion){
		super(shell);
		this.assertion=assertion;
	}

	protected void configureShell(Shell newShell){
		super.configureShell(newShell);
		newShell.setText("Assertion");
	}

	protected Control createDialogArea(Composite parent){
		Composite composite=(Composite)super.createDialogArea(parent);
		// The predicate has the form variable,operator,value, e.g. "total,>,9".
		new Label(composite,SWT.NONE).setText("Predicate: <variable name>,<comparison-operator>,<value>\nOperators: = != < <= > >=");
		predicate=new Text(composite,SWT.SINGLE|SWT.BORDER);
		// A null predicate is shown as an empty field.
		predicate.setText(assertion.getPredicate()==null?"":assertion.getPredicate());
		predicate.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		existence=new Button(composite,SWT.CHECK);
		existence.setText("must hold");
		existence.setSelection(assertion.getExistence());
		return composite;
	}

	protected void okPressed(){
		// Surrounding spaces are trimmed from the predicate before it is stored.
		assertion.setPredicate(predicate.getText().trim());
		assertion.setExistence(existence.getSelection());
		// The fields are read before super.okPressed closes the dialog and disposes its widgets.
		super.okPressed();
	}
}
