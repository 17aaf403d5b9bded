/*
 * Collects feedback text and returns it to the caller under "content" with result code FEEDBACK;
 * the back view closes with no result set.
 */
package com.welmelio.read.qukan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welmelio.read.qukan.R;

public class FeedBackActivity extends Activity {

	public final static int FEEDBACK = 400;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_feed_back);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		final EditText editText = (EditText) findViewById(R.id.editText);
		findViewById(R.id.feed_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FeedBackActivity.this,
						MainActivity.class);
				// The text goes back as typed, even when empty; nothing here checks it.
				intent.putExtra("content", editText.getText().toString());
				setResult(FEEDBACK, intent);
				finish();
			}
		});
	}

}
