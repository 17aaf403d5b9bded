/*
 * Short-lived result dialog that shows a smile or a cry icon with a message and closes itself two
 * seconds after it is shown. setResult must be called before the first show, because the icon and
 * text are set in onCreate. When the timer closes the dialog, it also calls the dismiss listener.
 */
package com.welmelio.read.qukan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmelio.read.qukan.R;

public class ToastDialog extends Dialog {

	private OnDialogDismissListener mOnDialogDismissListener;

	private boolean mIsSuccess;

	private String mMsg;

	public ToastDialog(Context context) {
		super(context, R.style.DialogTheme);
		// Only touches outside the dialog are blocked; the back key can still close it early.
		setCanceledOnTouchOutside(false);
	}

	public void setResult(boolean isSuccess, String msg) {
		this.mIsSuccess = isSuccess;
		this.mMsg = msg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_toast_dialog);
		ImageView img = (ImageView) findViewById(R.id.img);
		TextView msg = (TextView) findViewById(R.id.msg);
		if (mIsSuccess) {
			img.setImageResource(R.drawable.ic_smile);
		} else {
			img.setImageResource(R.drawable.ic_cry);
		}
		msg.setText(mMsg);

	}

	@Override
	public void show() {
		super.show();
		// The Handler is bound to the looper of the calling thread, so show must run on a thread
		// that has one. Each call to show posts its own two-second timer.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// If the dialog was already closed, for example by the back key, this check skips
				// both dismiss and the listener callback.
				if (isShowing()) {
					dismiss();
					if (mOnDialogDismissListener != null) {
						mOnDialogDismissListener.onSuccess();
					}
				}

			}
		}, 2000L);

	}

	public void setOnDialogDismissListener(OnDialogDismissListener onDialogDismissListener) {
		this.mOnDialogDismissListener = onDialogDismissListener;
	}

	public interface OnDialogDismissListener {
		public void onSuccess();
	}

}
