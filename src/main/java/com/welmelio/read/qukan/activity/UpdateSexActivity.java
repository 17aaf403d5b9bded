/*
 * Lets the user choose a sex code passed in under "sex" and returns the chosen code with result
 * code SEXRESULT. The string codes drive which check image is visible: "0" hides both, "1" shows
 * only the man mark and "2" only the woman mark. mSex holds the current choice, and both the back
 * control and the system back key put it into the result before finishing.
 */
package com.welmelio.read.qukan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.welmelio.read.qukan.R;

public class UpdateSexActivity extends Activity {
	public static final int SEXRESULT = 100;
	/**
	 * Used only until onCreate copies the passed-in code over it.
	 */
	private String mSex = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_update_sex);
		Intent intent = getIntent();
		if (!intent.hasExtra("sex")) {
			finish();
		} else {
			final ImageView man = (ImageView) findViewById(R.id.img_man);
			final ImageView img_woman = (ImageView) findViewById(R.id.img_woman);
			String sex = intent.getStringExtra("sex");
			mSex = sex;
			// A code other than "0", "1" or "2" leaves both images at their layout visibility.
			if (sex.equals("0")) {
				man.setVisibility(View.GONE);
				img_woman.setVisibility(View.GONE);
			} else if (sex.equals("1")) {
				man.setVisibility(View.VISIBLE);
				img_woman.setVisibility(View.GONE);
			} else if (sex.equals("2")) {
				img_woman.setVisibility(View.VISIBLE);
				man.setVisibility(View.GONE);
			}
			findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// setResult has to run before finish() so that the caller receives the chosen
					// code.
					Intent intent = new Intent();
					intent.putExtra("sex", mSex);
					setResult(SEXRESULT, intent);
					finish();
				}
			});
			findViewById(R.id.man).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// mSex starts as the current code, so backing out without a tap returns it
					// unchanged.
					mSex = "1";
					man.setVisibility(View.VISIBLE);
					img_woman.setVisibility(View.GONE);
				}
			});
			findViewById(R.id.woman).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSex = "2";
					img_woman.setVisibility(View.VISIBLE);
					man.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		// Gives the same result as the back control, so either way of leaving reports the current
		// choice; setResult precedes super.onBackPressed(), which finishes the activity.
		Intent intent = new Intent();
		intent.putExtra("sex", mSex);
		setResult(SEXRESULT, intent);
		super.onBackPressed();
	}

}
