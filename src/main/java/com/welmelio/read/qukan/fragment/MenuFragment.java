/*
 * Shows the menu tags fetched by MenuApi, with two fixed entries placed first. Tapping a tag opens
 * MenuItemActivity, and the add button opens AddSubscribeActivity. The download button walks the
 * tags stored in FinalDb one at a time through getNewsArticles. Each article is saved or updated
 * in the database, and the article plus each of its http content images is queued in mArticles.
 * The queued items are then downloaded one after another through DownloadAsyncTask, while show()
 * writes a percentage to mProgress. CommonData's downloading flag is held for the whole run, so
 * pressing the button again during a run does nothing.
 */
package com.welmelio.read.qukan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmelio.read.qukan.R;
import com.welmelio.read.qukan.activity.AddSubscribeActivity;
import com.welmelio.read.qukan.activity.MenuItemActivity;
import com.welmelio.read.qukan.adapter.MenuTagAdapter;
import com.welmelio.read.qukan.api.ErrorCode;
import com.welmelio.read.qukan.api.item.MenuApi;
import com.welmelio.read.qukan.api.listener.OnListListener;
import com.welmelio.read.qukan.bean.Article;
import com.welmelio.read.qukan.bean.MenuTag;
import com.welmelio.read.qukan.data.CommonData;
import com.welmelio.read.qukan.dialog.ToastDialog;
import com.welmelio.read.qukan.util.DownloadAsyncTask;
import com.welmelio.read.qukan.util.MD5Util;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class MenuFragment extends Fragment {
	private FragmentActivity mActivity;
	private MenuApi mApi;
	private List<Article> mArticles;
	private TextView mProgress;

	/**
	 * mCurrent indexes the tag being fetched. mSuccess and mFail count finished downloads, and
	 * mDownLoadCurrent indexes the next queued item to download. All four are reset when a run
	 * starts.
	 */
	private int mCurrent = 0;
	private int mSuccess = 0;
	private int mFail = 0;
	private int mDownLoadCurrent = 0;

	/**
	 * Taken relative to the external storage root. Images are saved here as the MD5 of their URL
	 * plus ".jpg".
	 */
	private String dirName = "/qukan/download";
	/**
	 * Ends with "/" so file names can be appended directly. It stays null when storage is not
	 * mounted or getCanonicalPath throws.
	 */
	private String mAbsolutePath;

	private final static int ADDREQUEST = 100;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		String state = Environment.getExternalStorageState();
		// The download directory is prepared only when external storage is mounted.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			try {
				String SDPath = Environment.getExternalStorageDirectory()
						.getCanonicalPath();
				File dir = new File(SDPath + dirName);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				mAbsolutePath = dir.getAbsolutePath() + "/";
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_menu, null);
		// The adapter and the menu listener share this list. The listener refills it in place and
		// notifies, so the adapter never needs a new list.
		final List<MenuTag> menuTags = new ArrayList<MenuTag>();
		final ListView listView = (ListView) view.findViewById(R.id.listView);
		final MenuTagAdapter adapter = new MenuTagAdapter(mActivity, menuTags);
		listView.setAdapter(adapter);
		mApi = new MenuApi();
		mApi.setOnGetMenusListener(new OnListListener<MenuTag>() {

			@Override
			public void onList(boolean status, List<MenuTag> data,
				String errorno, String message) {
				ToastDialog dialog = new ToastDialog(mActivity);
				if (status) {
					if (data != null && data.size() > 0) {
						// Clearing first means a reload after adding a subscription replaces the
						// entries instead of appending to them.
						menuTags.clear();

						// The favourites entry ("收藏", id "-1") and the latest entry ("最新", id "0")
						// always take positions 0 and 1. Server tags follow in their given order,
						// so 3 server tags give 5 rows.
						MenuTag menuTag = new MenuTag();
						menuTag.setTagname("收藏");
						menuTag.setTagid("-1");
						menuTags.add(menuTag);

						menuTag = new MenuTag();
						menuTag.setTagname("最新");
						menuTag.setTagid("0");
						menuTags.add(menuTag);

						menuTags.addAll(data);

						adapter.notifyDataSetChanged();
					} else {
						// On an empty result the previous list stays on screen.
						dialog.setResult(false, "暂无数据");
						dialog.show();
					}
				} else {
					dialog.setResult(false, message);
					dialog.show();
				}
			}

			@Override
			public void onError(ErrorCode errorCode) {
				ToastDialog dialog = new ToastDialog(mActivity);
				// An ErrorCode other than these three reaches show() without a result being set.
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
		mApi.getMenus();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
				MenuTag menuTag = (MenuTag) parent.getItemAtPosition(position);
				// Clears the tapped tag's new flag and redraws it before the activity opens. The
				// tag itself travels as the "tag" extra.
				menuTag.setIsNew("false");
				adapter.notifyDataSetChanged();
				Intent intent = new Intent(mActivity, MenuItemActivity.class);
				intent.putExtra("tag", menuTag);
				startActivity(intent);
			}

		});

		view.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,AddSubscribeActivity.class);
				startActivityForResult(intent, ADDREQUEST);
			}
		});

		mArticles = new ArrayList<Article>();
		mProgress = (TextView) view.findViewById(R.id.progress);
		view.findViewById(R.id.download).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 离线下载: the tags flagged in DownloadActivity, one run at a time.
				List<MenuTag> tags = FinalDb.create(mActivity).findAll(MenuTag.class);
				// Starts only when no run is active and at least one tag is stored. Otherwise the
				// press is ignored.
				if (!CommonData.getInstance().isDownLoading() && tags.size() > 0) {
					// Resetting the counters and the queue keeps a previous run's progress from
					// carrying over.
					mCurrent = mSuccess = mFail = mDownLoadCurrent = 0;
					mArticles.clear();
					CommonData.getInstance().setDownLoading(true);
					mProgress.setVisibility(View.VISIBLE);
					downLoad(tags);
				}
			}
		});
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The menu reloads only when the add screen returns ADDRESULT as its result code, not
		// RESULT_OK.
		if (requestCode == ADDREQUEST && resultCode == AddSubscribeActivity.ADDRESULT) {
			mApi.getMenus();
		}
	}

	/**
	 * Fetches one tag per call, with mCurrent as the index; every outcome (data, empty, failure)
	 * advances mCurrent and recurses, so a failing tag does not stop the chain. Once every tag is
	 * done, file downloads start, or the run ends when nothing was queued.
	 */
	private void downLoad(final List<MenuTag> menuTags) {
		if (menuTags == null || menuTags.size() == 0) {
			return;
		}
		final FinalDb finalDb = FinalDb.create(mActivity);
		// The listener is replaced on each recursive call. Every replacement captures the same
		// menuTags and finalDb.
		mApi.setOnGetNewsArticlesListener(new OnListListener<Article>() {

			@Override
			public void onList(boolean status, List<Article> data,
				String errorno, String message) {
				ToastDialog dialog = new ToastDialog(mActivity);
				if (status) {
					if (data != null && data.size() > 0) {
						for (Article article : data) {
							// The database key is articleid_catid, so article 12 in category 3
							// becomes "12_3". findById uses it below to choose between save and
							// update.
							String id = article.getArticleid() + "_"
								+ article.getCatid();
							article.setId(id);
							article.setThumPath(mAbsolutePath
								+ MD5Util.string2MD5(article.getThumb())
								+ ".jpg");
							StringBuilder contentThumBuild = new StringBuilder();
							StringBuilder contentPathBuild = new StringBuilder();
							for (int i = 0; i < article.getContent().size(); i++) {
								String content = article.getContent().get(i);
								// Only content entries beginning with "http" become download
								// items. Each is a separate Article whose local path is the MD5 of
								// the URL, queued ahead of its parent article.
								if (content.startsWith("http")) {
									Article newArticle = new Article();
									newArticle.setContentThum(content);
									newArticle
										.setContentPath(mAbsolutePath
											+ MD5Util
												.string2MD5(newArticle
													.getContentThum())
											+ ".jpg");
									contentThumBuild.append(content);
									contentThumBuild.append(",");
									contentPathBuild.append(newArticle
										.getContentPath());
									contentPathBuild.append(",");
									mArticles.add(newArticle);
								}
							}
							mArticles.add(article);
							Article isExist = finalDb.findById(id,
								Article.class);
							if (isExist == null) {
								finalDb.save(article);
							} else {
								// the stored row keeps its collected state
								article.setCollect(isExist.isCollect());
								article.setCollectTime(isExist.getCollectTime());
								finalDb.update(article);
							}
						}
					} else {
						dialog.setResult(false, "暂无数据");
						dialog.show();
					}
				} else {
					dialog.setResult(false, message);
					dialog.show();
				}
				// Advancing after every outcome, including errors, lets the chain reach the end of
				// the tag list.
				mCurrent++;
				downLoad(menuTags);
			}

			@Override
			public void onError(ErrorCode errorCode) {
				ToastDialog dialog = new ToastDialog(mActivity);
				if (errorCode.equals(ErrorCode.NetworkError)) {
					dialog.setResult(false, "网络错误");
				} else if (errorCode.equals(ErrorCode.ServerError)) {
					dialog.setResult(false, "服务器错误");
				} else if (errorCode.equals(ErrorCode.DataError)) {
					dialog.setResult(false, "数据错误");
				}
				dialog.show();
				mCurrent++;
				downLoad(menuTags);
			}
		});

		// With 2 tags, the calls with mCurrent 0 and 1 fetch. The call with mCurrent 2 ends the
		// fetch phase.
		if (mCurrent >= menuTags.size()) {
			if (mArticles.size() > 0) {
				downLoadForEach();
			} else {
				// nothing was queued: the run ends as a finished one does
				CommonData.getInstance().setDownLoading(false);
				mProgress.setVisibility(View.GONE);
			}
		} else {
			MenuTag menuTag = menuTags.get(mCurrent);
			mApi.getNewsArticles(menuTag.getTagname());
		}

	}

	/**
	 * Starts a task only for the item at mDownLoadCurrent. The next task is started from show()
	 * after this one reports, so only one download runs at a time.
	 */
	private void downLoadForEach() {
		DownloadAsyncTask task = new DownloadAsyncTask();
		task.setOnDowloadListener(new DownloadAsyncTask.OnDowloadListener() {

			@Override
			public void success() {
				mSuccess++;
				show();
			}

			@Override
			public void fail() {
				mFail++;
				show();
			}
		});
		task.execute(mArticles.get(mDownLoadCurrent));
	}

	private void show() {
		NumberFormat numberFormat = NumberFormat.getPercentInstance();
		numberFormat.setMaximumFractionDigits(1);
		// The pre-increment counts the item that just finished. After the 3rd of 8 items, 3/8
		// formats as 37.5% with one fraction digit.
		mProgress.setText(numberFormat.format((double) ++mDownLoadCurrent
			/ mArticles.size()));
		// Each callback bumps mSuccess or mFail before calling show(), so their sum equals
		// mDownLoadCurrent. The chain stops once every queued item has reported.
		if (mSuccess + mFail < mArticles.size()) {
			downLoadForEach();// 递归
		} else {
			// Ends the run the same way an empty fetch phase does.
			CommonData.getInstance().setDownLoading(false);
			mProgress.setVisibility(View.GONE);
		}
	}
}
