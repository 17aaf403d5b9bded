/*
 * Lists the menu tags from MenuApi and stores in a FinalDb table which tags are marked for
 * download. On load, each stored flag is copied onto the matching fresh tag before the adapter
 * shows the list. Leaving through the back view or the system back key rewrites the table with
 * only the flagged tags; both paths run the same save.
 */
package com.welmelio.read.qukan.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.welmelio.read.qukan.R;
import com.welmelio.read.qukan.adapter.DownloadAdapter;
import com.welmelio.read.qukan.api.ErrorCode;
import com.welmelio.read.qukan.api.item.MenuApi;
import com.welmelio.read.qukan.api.listener.OnListListener;
import com.welmelio.read.qukan.bean.MenuTag;
import com.welmelio.read.qukan.dialog.ToastDialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class DownloadActivity extends Activity {

	private FinalDb mDb;
	/**
	 * Shared with the adapter and read by both save paths.
	 */
	private List<MenuTag> mMenuTags;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_download);

		final ListView listView = (ListView) findViewById(R.id.listView);
		mMenuTags = new ArrayList<MenuTag>();
		final DownloadAdapter adapter = new DownloadAdapter(this, mMenuTags);
		listView.setAdapter(adapter);
		final MenuApi api = new MenuApi();
		mDb = FinalDb.create(this);
		api.setOnGetMenusListener(new OnListListener<MenuTag>() {

			@Override
			public void onList(boolean result, List<MenuTag> list,
					String code, String msg) {
				ToastDialog dialog = new ToastDialog(DownloadActivity.this);
				if (result) {
					if (list != null && list.size() > 0) {
						mMenuTags.clear();
						// Carry over the saved download flags onto the fresh menu list
						List<MenuTag> tags = mDb.findAll(MenuTag.class);
						for (MenuTag tag : tags) {
							// Matching relies on MenuTag equality; a stored tag missing from the
							// new list is skipped and disappears at the next save.
							if (list.contains(tag)) {
								MenuTag menuTag = list.get(list.indexOf(tag));
								menuTag.setDownload(tag.isDownload());
							}
						}
						// Added after the merge so the adapter shows the restored flags.
						mMenuTags.addAll(list);
						adapter.notifyDataSetChanged();
					} else {
						dialog.setResult(false, "暂无数据");
						dialog.show();
					}
				} else {
					dialog.setResult(false, msg);
					dialog.show();
				}
			}

			@Override
			public void onError(ErrorCode errorCode) {
				ToastDialog dialog = new ToastDialog(DownloadActivity.this);
				if (errorCode.equals(ErrorCode.NetworkError)) {
					dialog.setResult(false, "网络错误");
				} else if (errorCode.equals(ErrorCode.ServerError)) {
					dialog.setResult(false, "服务器错误");
				} else if (errorCode.equals(ErrorCode.DataError)) {
					dialog.setResult(false, "数据错误");
				}
				dialog.show();
			}
		});
		api.getMenus();
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The table is emptied before saving, so only tags still flagged survive. A menu
				// that never loaded (mMenuTags empty) leaves the stored flags as they are.
				if (!mMenuTags.isEmpty())
					mDb.deleteAll(MenuTag.class);
				for (MenuTag tag : mMenuTags) {
					if (tag.isDownload()) {
						mDb.save(tag);
					}
				}
				finish();
			}

		});
	}

	@Override
	public void onBackPressed() {
		// Same save as the back view, so the system back key keeps the flags too.
		if (!mMenuTags.isEmpty())
			mDb.deleteAll(MenuTag.class);
		for (MenuTag tag : mMenuTags) {
			if (tag.isDownload()) {
				mDb.save(tag);
			}
		}
		super.onBackPressed();
	}

}
