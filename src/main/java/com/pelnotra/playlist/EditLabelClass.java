/*
 * Same shape as the create dialog but showing edit_label: a dialog with no title bar whose add
 * button, close button and name field the caller fetches and wires up after show, since onCreate
 * sets the layout.
 */
package com.pelnotra.playlist;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.pelnotra.songok.R;

public class EditLabelClass extends Dialog  {

	public Activity ctx;
	public Dialog d;
	private Button addPlaylist , btnClose;
	private EditText lbName;

	public EditLabelClass(Activity ctx) {
		super(ctx, R.style.Theme_Dialog);
		this.ctx = ctx;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_label);
	}
	
	public View addPlaylist(){
    	// The ids addPlaylist, btnClose and lbName must exist in edit_label, or these lookups
    	// return null.
    	return addPlaylist = findViewById(R.id.addPlaylist);
    }
	
	public View isCancel(){
		return btnClose = findViewById(R.id.btnClose);
	}
	
	public EditText labelName(){
    	return lbName = findViewById(R.id.lbName);
    }
}
