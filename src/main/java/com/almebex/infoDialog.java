/*
 * Shows a dialog in the custom title style whose text view displays the string handed to the
 * constructor, set once when the dialog is created.
 */
package com.almebex;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

public class infoDialog extends Dialog {
	String face;
	
	TextView aboutText;
	
	public infoDialog(Context context,String face) 
	{
		super(context,R.style.dialog_title_style);
		this.face = face;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about);

		aboutText = (TextView)findViewById(R.id.LL_text);
		// The string kept by the constructor is only applied here.
		aboutText.setText(face);
    }
}
