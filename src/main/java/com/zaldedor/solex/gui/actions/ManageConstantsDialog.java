/*
 * Shows a session's constants in a list as rows of the form name = value and lets the user delete,
 * edit and add them. Each button acts at once on both the Constants object and the list, so the
 * two stay in step and changes hold without any OK step. The row text is the only link from a list
 * row back to a constant's name, which is recovered by cutting at the first " =". The modified
 * flag records whether a delete or add reached the Constants, for the caller to read after the
 * dialog closes.
 */
package com.zaldedor.solex.gui.actions;

import com.zaldedor.solex.core.Constants;

import java.util.Iterator;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog to modify session constants.
 */

public class ManageConstantsDialog extends Dialog {

	/**
	 * The caller's object, changed in place by the Delete and Add buttons.
	 */
	protected Constants variables;
	List list;
	Text name;
	Text value;
	/**
	 * Set true by any delete or add that reaches the Constants; Edit alone leaves it unchanged.
	 */
	boolean modified;


	public ManageConstantsDialog(Shell shell,Constants variables) {
		super(shell);
		this.variables=variables;
		modified=false;
	}	

	protected void configureShell(Shell newShell) {
	    super.configureShell(newShell);
	    newShell.setText("Manage Constants");
	}

	/**
	 * Add buttons to button bar, only an OK button is present.
	 * @param parent the parent composite
	 */
	protected void createButtonsForButtonBar(Composite parent) {
   		// create OK Button
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);		
	}

	protected Control createDialogArea(Composite parent) {

	    Composite composite = (Composite) super.createDialogArea(parent);
	
		GridLayout layout = new GridLayout(); layout.numColumns=2;
		composite.setLayout(layout);
		
		// Filled once from the Constants' names, each row built as name + " = " + value, e.g. user
		// = bob; later changes patch single rows instead of reloading the list.
		list=new List(composite, org.eclipse.swt.SWT.MULTI | 
				        org.eclipse.swt.SWT.BORDER | 
				        org.eclipse.swt.SWT.V_SCROLL |
				        org.eclipse.swt.SWT.H_SCROLL);
		Iterator ite=variables.names();
		String var;
		while(ite.hasNext()){
			var=ite.next().toString();
			list.add(var+" = "+variables.getValue(var));
		}
		GridData gridData = new GridData(GridData.FILL_BOTH);
		// A 320 by 320 pixel size hint, while FILL_BOTH lets the list grow with the dialog.
		gridData.heightHint=320;
		gridData.widthHint=320;
		list.setLayoutData(gridData);
		
		// Second grid column: Delete and Edit stacked vertically, aligned to the top beside the
		// list.
		Composite cell = new Composite(composite, SWT.NONE);
	    gridData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
	    cell.setLayoutData(gridData);
	    FillLayout fillLayout = new FillLayout();
	    fillLayout.type=SWT.VERTICAL;
	    cell.setLayout(fillLayout);
	    
		Button delete=new Button(cell,SWT.NONE);
		delete.setText("Delete");
		delete.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent evt){
				String[] selection=list.getSelection();
				if(selection.length>0){
					for(int i=0;i<selection.length;i++){
						String var=selection[i];
						// The name is the row text before the first " =", so for the row user =
						// bob the key removed is user.
						variables.remove(var.substring(0,var.indexOf(" =")));
						list.remove(var);
						modified=true;
					}
				}			
			}
		});	
		
		Button edit=new Button(cell,SWT.NONE);
		edit.setText("Edit");
		edit.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent evt){
				if(list.getSelectionIndex()>=0){
					String var=list.getItem(list.getSelectionIndex());
					name.setText(var.substring(0,var.indexOf(" =")));
					// The value is everything after the first " = ", taken from that index plus 3;
					// Edit only copies the row into the fields, and Add writes it back.
					value.setText(var.substring(var.indexOf(" = ")+3));
				}			
			}
		});	
	
		// Four-column row holding the Name and Value labels, each followed by its field, which
		// stretches horizontally.
		Composite c = new Composite(composite, SWT.NONE);
	    layout = new GridLayout(); layout.numColumns=4;
	    c.setLayout(layout);
	    gridData = new GridData(GridData.FILL_HORIZONTAL);
	    c.setLayoutData(gridData);
	    new Label(c,SWT.NONE).setText("Name:");
		name=new Text(c,SWT.SINGLE | SWT.BORDER);
	    gridData = new GridData(GridData.FILL_HORIZONTAL);
	    name.setLayoutData(gridData);
	    new Label(c,SWT.NONE).setText("Value:");
		value=new Text(c,SWT.SINGLE | SWT.BORDER);
	    gridData = new GridData(GridData.FILL_HORIZONTAL);
	    value.setLayoutData(gridData);

		Button add=new Button(composite,SWT.NONE);
		add.setText("  Add  ");
		add.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent evt){
				String var=name.getText();
				// Blank or whitespace-only names are ignored, though the fields are still cleared
				// below.
				if((var!=null) && (var.trim().length()>0)){
					String val=value.getText();
					if(val==null) val="";
					// On a non-null result the row of that name is overwritten instead of a row being
					// added.
					Object previous=variables.add(var,val);
					if(previous!=null){
						// The old row is found by rebuilding its text from the previous value; if
						// no row matches, the list is left as it is although the Constants were
						// updated.
						int addedAt=list.indexOf(var+" = "+previous);
						if(addedAt>=0){
							list.setItem(addedAt,var+" = "+val);
						}
					}else{
						list.add(var+" = "+val);
					}
					modified=true;
				}		
				// The fields are cleared after every press, whether or not anything was added.
				name.setText("");
				value.setText("");
			}
		});	
		
		return composite;
	}

	/**
	 * Read by the caller after open() returns to decide whether to report the change.
	 */
	public boolean isModified(){
		return modified;
	}
	
}
