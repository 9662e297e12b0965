/*
 * Dialog subclass whose only code passes the given context to Dialog's constructor.
 */
package com.almebex;

import android.app.Dialog;
import android.content.Context;

/**
 * Type of Text2's customizeDialog field; nothing creates or shows it yet.
 */
public class Transpose extends Dialog {

	public Transpose(Context context) {
		super(context);
	}
}
