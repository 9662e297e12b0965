/*
 * Shows a title-less dialog with a chord name and three drawables supplied by the caller. The
 * constructor fills the views and makes the dialog the click listener of all three images, and
 * onClick records which image was tapped in which.
 */
package com.almebex;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class Additional extends Dialog implements View.OnClickListener 
	{
	String chord = "";
	
	 
	ImageView buttonImage;
	Drawable one;
	Drawable two;
	Drawable three;
	
	/**
	 * Set by onClick to 0 for the first image, 2 for the second and 3 for the third.
	 */
	int which = 0;

	TextView nameLabel;
	
	public Additional(Context context, String name, Drawable A, Drawable B, Drawable C) 
		{
		super(context);
		chord = name;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog2);
		nameLabel = (TextView) findViewById(R.id.nameofac);
		nameLabel.setText(chord);
		
		// buttonImage is reused for each image, so after construction it points at the third one.
		buttonImage = (ImageView) findViewById(R.id.ImageView01);
		buttonImage.setImageDrawable(A);
		buttonImage.setOnClickListener(this);
		
		buttonImage = (ImageView) findViewById(R.id.ImageView02);
		buttonImage.setImageDrawable(B);
		buttonImage.setOnClickListener(this);
		
		buttonImage = (ImageView) findViewById(R.id.ImageView03);
		buttonImage.setImageDrawable(C);
		buttonImage.setOnClickListener(this);
		
		}

	
	public void onClick(View v) 
		{
		// Images are told apart by view id; any other id leaves which unchanged.
		switch (v.getId()) 
			{
			case R.id.ImageView01:
				which = 0;
				break;
				
			case R.id.ImageView02:
				which = 2;
				break;
			
			case R.id.ImageView03:
				which = 3;
				break;
				
			default:
				break;
				
			}
		
		}
	}
