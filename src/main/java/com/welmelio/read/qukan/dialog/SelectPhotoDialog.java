/*
 * Photo-source dialog with three buttons, take, select and cancel, each forwarding to one listener
 * callback. The listener is read when a button is clicked, so it may be set before or after the
 * dialog is shown. A click with no listener set does nothing.
 */
package com.welmelio.read.qukan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.welmelio.read.qukan.R;

public class SelectPhotoDialog extends Dialog {
	
	private OnSelectPhotoListener mOnSelectPhotoListener;

	public SelectPhotoDialog(Context context) {
		super(context, R.style.SelectPhotoDialogTheme);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_select_photo);
		// None of these handlers dismisses the dialog, so the listener has to close it, cancel
		// included.
		findViewById(R.id.take).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mOnSelectPhotoListener != null){
					mOnSelectPhotoListener.take();
				}
				
			}
		});
		
		findViewById(R.id.select).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mOnSelectPhotoListener != null){
					mOnSelectPhotoListener.select();
				}
				
			}
		});
		
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mOnSelectPhotoListener != null){
					mOnSelectPhotoListener.cancel();
				}
				
			}
		});
		
	}
	
	
	public void setOnSelectPhotoListener(OnSelectPhotoListener onSelectPhotoListener){
		this.mOnSelectPhotoListener = onSelectPhotoListener;
	}
	
	/**
	 * Receives one call per button click; the methods are named after the take, select and cancel
	 * buttons.
	 */
	public interface OnSelectPhotoListener{
		public void take();
		public void select();
		public void cancel();
	}

}
