/*
 * A dialog with no title bar that shows the create_label layout and gives the caller its add
 * button, close button and name field to wire up. The layout is only set in onCreate, so the
 * accessors find these views once the dialog has been shown.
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

public class CreateLabelClass extends Dialog  {

	public Activity ctx;
	public Dialog d;
	private Button addPlaylist , btnClose;
	private EditText lbName;

	public CreateLabelClass(Activity ctx) {
		super(ctx, R.style.Theme_Dialog);
		this.ctx = ctx;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.create_label);
	}
	
	public View addPlaylist(){
    	// Each accessor looks the view up again and stores it in its field.
    	return addPlaylist = findViewById(R.id.addPlaylist);
    }
	
	public View isCancel(){
		return btnClose = findViewById(R.id.btnClose);
	}
	
	public EditText labelName(){
    	return lbName = findViewById(R.id.lbName);
    }
}
