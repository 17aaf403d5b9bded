/*
 * Compares the installed version name with the newest one passed in as a Version under "version",
 * and shows a download button only when they differ. Tapping download opens the Version's URL
 * through an ACTION_VIEW Intent, so whichever installed app handles that URL opens it.
 */
package com.welmelio.read.qukan.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmelio.read.qukan.R;
import com.welmelio.read.qukan.bean.Version;

public class UpdateVersion extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_update_version);
		Intent intent = getIntent();
		if (!intent.hasExtra("version")) {
			finish();
		} else {
			findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			TextView current = (TextView) findViewById(R.id.current);
			TextView newest = (TextView) findViewById(R.id.newest);
			// Stays null if the package lookup throws, and the current-version label then keeps
			// its layout text.
			String currentName = null;
			try {
				currentName = getPackageManager().getPackageInfo(
						getPackageName(), 0).versionName;
				current.setText("当前版本:" + currentName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			final Version version = (Version) intent
					.getSerializableExtra("version");
			ImageView download = (ImageView) findViewById(R.id.download);
			// A missing Version, or a null or blank version string, counts as no update: the
			// newest label repeats the installed name and download stays hidden.
			if (version != null && version.getVersion() != null
					&& !version.getVersion().trim().equals("")) {
				newest.setText("最新版本:" + version.getVersion());
				// An exact string match: "1.0" and "1.0.0" count as different and show the
				// download button.
				if (currentName.equals(version.getVersion())) {
					download.setVisibility(View.GONE);
				} else {
					download.setVisibility(View.VISIBLE);
				}
			} else {
				newest.setText("最新版本:" + currentName);
				download.setVisibility(View.GONE);
			}
			download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The URL is read at tap time from the Version captured by this listener.
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(version.getUrl()));
					startActivity(intent);
				}
			});
		}
	}
}
