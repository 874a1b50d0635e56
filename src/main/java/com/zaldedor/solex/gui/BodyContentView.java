package com.zaldedor.solex.gui;

import com.zaldedor.solex.core.HTTPMessageSimpleBody;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

/**
 * View showing the content of a body, whose selected text the rule dialogs offer.
 */

public class BodyContentView extends ViewPart {

	private Text text;
	private String data;

	public void createPartControl(Composite parent){
		text=new Text(parent,SWT.MULTI|SWT.READ_ONLY|SWT.H_SCROLL|SWT.V_SCROLL);
	}

	public void setFocus(){
		text.setFocus();
	}

	/**
	 * Shows the body; showing the same content again keeps the selection.
	 */
	public void setInput(HTTPMessageSimpleBody body){
		String content=body.getData();
		// Setting the text again would clear the selection, so it is set only when the content
		// differs. The first call always sets it because data starts null.
		if(!content.equals(data)) text.setText(data=content);
	}

	public String getSelection(){
		return text.getSelectionText();
	}
}
