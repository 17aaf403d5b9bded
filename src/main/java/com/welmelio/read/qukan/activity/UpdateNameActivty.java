/*
 * Lets the user edit a name passed in under "name" and hands the edited value back to the caller
 * with result code UPDATENAME when the back control is pressed; the screen closes at once if the
 * extra is missing.
 */
package com.welmelio.read.qukan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welmelio.read.qukan.R;
import com.welmelio.read.qukan.dialog.ToastDialog;

public class UpdateNameActivty extends Activity {
	/**
	 * Passed as the result code, not a request code, so the caller tells a name update apart by
	 * checking it in onActivityResult.
	 */
	public static final int UPDATENAME = 500;
	private EditText mName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_update_name);
		Intent intent = getIntent();
		if (!intent.hasExtra("name")) {
			finish();
		} else {
			mName = (EditText) findViewById(R.id.name);
			mName.setText(intent.getStringExtra("name"));
			findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					back();
					finish();
				}
			});
		}
	}

	/**
	 * Blank or whitespace-only text sets no result and only shows a notice, and the click handler
	 * still calls finish() right after.
	 */
	private void back() {
		String name = mName.getText().toString();
		if (name == null || name.trim().equals("")) {
			ToastDialog toastDialog = new ToastDialog(this);
			toastDialog.setResult(false, "名字不能为空");
			toastDialog.show();
		} else {
			// Only the emptiness check trims; the returned name keeps any leading or trailing
			// spaces.
			setResult(
					UPDATENAME,
					new Intent(UpdateNameActivty.this, MainActivity.class)
							.putExtra("name", name));
		}
	}
}
