/*
 * Asks which bound variable replaces a value, offering the names in a read-only combo. The chosen
 * name is read when OK is pressed, and getVariable returns it. The static combo helper is shared
 * with RegexpRuleAddDialog.
 */
package com.zaldedor.solex.gui.actions;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog to choose one of the given variables.
 */

public class ComboInputDialog extends Dialog {

	private String[] variables;
	private String variable;
	private Combo combo;

	public ComboInputDialog(Shell shell,String[] variables){
		this(shell,variables,null);
	}

	/**
	 * initial may be null, in which case the first item is preselected.
	 */
	public ComboInputDialog(Shell shell,String[] variables,String initial){
		super(shell);
		this.variables=variables;
		variable=initial;
	}

	protected void configureShell(Shell newShell){
		super.configureShell(newShell);
		newShell.setText("Replacement rule");
	}

	protected Control createDialogArea(Composite parent){
		Composite composite=(Composite)super.createDialogArea(parent);
		new Label(composite,SWT.NONE).setText("Which variable replaces the value ?");
		combo=combo(composite,variables,variable);
		return composite;
	}

	/**
	 * A read-only combo of the items, showing the selected one or else the first.
	 */
	static Combo combo(Composite parent,String[] items,String selected){
		Combo combo=new Combo(parent,SWT.READ_ONLY);
		combo.setItems(items);
		// String.valueOf turns a null selection into "null", and a missing item gives index -1,
		// which max raises to 0. So selecting "sid" in {"host","sid"} selects index 1, and
		// selecting null selects index 0.
		combo.select(Math.max(0,combo.indexOf(String.valueOf(selected))));
		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return combo;
	}

	protected void okPressed(){
		// Read before the widgets are disposed; after a cancel, getVariable still returns the
		// initial value.
		variable=combo.getText();
		super.okPressed();
	}

	public String getVariable(){
		return variable;
	}
}
