/*
 * Shows the articles of the MenuTag passed in the "tag" extra, choosing its mode from the tag id.
 * Id "-1" lists collected articles from the local FinalDb, with an edit button that marks articles
 * and uncollects them. Any other id loads pages of articles from InformationApi into a
 * pull-to-refresh list, and ids other than "0" and "" also fill a swipeable image header. An empty
 * id also shows a follow toggle that calls saveTag or deleteTag. mPage, mArticles and the delete
 * flags are shared by the API callbacks, the refresh listener and refushData.
 */
package com.welmelio.read.qukan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.viewpagerindicator.PageIndicator;
import com.welmelio.read.qukan.R;
import com.welmelio.read.qukan.adapter.InformationAdapter;
import com.welmelio.read.qukan.adapter.InformationAdapter.OnDeleteListener;
import com.welmelio.read.qukan.adapter.InformationHeaderAdapter;
import com.welmelio.read.qukan.api.ErrorCode;
import com.welmelio.read.qukan.api.item.InformationApi;
import com.welmelio.read.qukan.api.listener.OnListListener;
import com.welmelio.read.qukan.api.listener.OnNoDataListener;
import com.welmelio.read.qukan.bean.Article;
import com.welmelio.read.qukan.bean.MenuTag;
import com.welmelio.read.qukan.dialog.ToastDialog;
import com.welmelio.read.qukan.view.PullToRefreshBase;
import com.welmelio.read.qukan.view.PullToRefreshBase.Mode;
import com.welmelio.read.qukan.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 分类界面Activity
 * 
 */
public class MenuItemActivity extends Activity {
	private PullToRefreshListView mListView;
	private InformationAdapter mAdapter;
	/**
	 * Backing list for mAdapter. It is created once and then only cleared and refilled in place,
	 * so the adapter always sees the same instance.
	 */
	private List<Article> mArticles;

	private boolean mIsFoucs = false;// false:未关注
	/**
	 * Page of the network list, starting at 1. A pull-down resets it to 1, a pull-up increments
	 * it, and every failed or empty reply decrements it again.
	 */
	private int mPage = 1;
	/**
	 * Id sent with every getInformations call: "0" for tag id "0", otherwise the tag name.
	 */
	private String mId = "";
	private TextView mEdit;
	/**
	 * Edit mode of the collected list. It is true while the button reads "取消" and the adapter is
	 * in delete mode.
	 */
	private boolean mIsEdit = false;
	/**
	 * Request code for opening ArticleDetailsActivity; onActivityResult compares against it.
	 */
	private int COLLECTREQUEST = 100;
	/**
	 * Becomes true once any article in mArticles is marked for deletion, which turns the next
	 * edit-button click into the delete step.
	 */
	private boolean isNeedDelete = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_menu_item);
		Intent intent = getIntent();
		// Without a "tag" extra the screen closes at once and no view is wired.
		if (!intent.hasExtra("tag")) {
			this.finish();
		} else {
			findViewById(R.id.back).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MenuItemActivity.this.finish();
				}
			});
			final MenuTag tag = (MenuTag) intent.getSerializableExtra("tag");
			final TextView title = (TextView) findViewById(R.id.title);
			title.setText(tag.getTagname());

			final TextView isFoucs = (TextView) findViewById(R.id.isFoucs);
			final InformationApi api = new InformationApi();
			// On success the follow flag and label switch to followed. A failure only shows a
			// toast and leaves the state unchanged.
			api.setOnSaveTagListener(new OnNoDataListener() {
				@Override
				public void onData(boolean status, String errorno, String msg) {
					ToastDialog dialog = new ToastDialog(MenuItemActivity.this);
					if (status) {
						dialog.setResult(true, "关注成功");
						mIsFoucs = true;
						isFoucs.setText(getResources().getString(
								R.string.foucs_ok));
					} else {
						dialog.setResult(false, msg);
					}
					dialog.show();
				}

				@Override
				public void onError(ErrorCode errorCode) {
					ToastDialog dialog = new ToastDialog(MenuItemActivity.this);
					// An ErrorCode not matched here shows the dialog without setting a result.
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
			// Mirrors the follow callback: on success the flag goes back to false and the label
			// back to foucs_no.
			api.setOnDeleteTagListener(new OnNoDataListener() {
				@Override
				public void onData(boolean status, String errorno, String msg) {
					ToastDialog dialog = new ToastDialog(MenuItemActivity.this);
					if (status) {
						dialog.setResult(true, "取消关注");
						mIsFoucs = false;
						isFoucs.setText(getResources().getString(
								R.string.foucs_no));
					} else {
						dialog.setResult(false, msg);
					}
					dialog.show();
				}

				@Override
				public void onError(ErrorCode errorCode) {
					ToastDialog dialog = new ToastDialog(MenuItemActivity.this);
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
			// The follow toggle appears only for a non-null, empty tag id; every other id hides
			// it.
			if (tag.getTagid() != null && tag.getTagid().equals("")) {
				isFoucs.setVisibility(View.VISIBLE);
				isFoucs.setText(getResources().getString(R.string.foucs_no));
				isFoucs.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The flag and the label change only in the success callbacks, so after a
						// failed call the next click sends the same request again.
						if (!mIsFoucs) {
							api.saveTag(tag.getTagname());
						} else {
							api.deleteTag(tag.getTagname());
						}
					}
				});
			} else {
				isFoucs.setVisibility(View.GONE);
			}

			mListView = (PullToRefreshListView) findViewById(R.id.listView);

			final View header = View.inflate(this,
					R.layout.layout_information_header, null);
			final ViewPager viewPager = (ViewPager) header
					.findViewById(R.id.viewPager);
			final PageIndicator indicator = (PageIndicator) header
					.findViewById(R.id.indicator);
			final List<Article> pagerArticles = new ArrayList<Article>();
			final InformationHeaderAdapter pagerAdapter = new InformationHeaderAdapter(
					this, pagerArticles);
			viewPager.setAdapter(pagerAdapter);
			indicator
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageSelected(int position) {

						}

						@Override
						public void onPageScrolled(int position,
								float positionOffset, int positionOffsetPixels) {

						}

						@Override
						public void onPageScrollStateChanged(int state) {
							// Each scroll-state change asks the pager's parent not to intercept
							// touches, so the vertical list does not take over a horizontal swipe
							// on the header.
							viewPager.getParent()
									.requestDisallowInterceptTouchEvent(true);
						}
					});
			// The header is added and then removed before the adapter is set, so the list starts
			// without a header; the image callback adds it once images arrive.
			mListView.getRefreshableView().addHeaderView(header);
			mListView.getRefreshableView().removeHeaderView(header);
			mArticles = new ArrayList<Article>();
			mAdapter = new InformationAdapter(MenuItemActivity.this, mArticles);
			mAdapter.setmIsDelete(false);
			mAdapter.setmIsCollect(false);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// getItemAtPosition is used rather than indexing mArticles, so header rows do
					// not shift the position.
					Article article = (Article) parent
							.getItemAtPosition(position);
					Intent intent = new Intent(MenuItemActivity.this,
							ArticleDetailsActivity.class);
					intent.putExtra("article", article);
					// ArticleDetailsActivity may return COLLECTRESULT, which makes
					// onActivityResult reload the collected list.
					startActivityForResult(intent, COLLECTREQUEST);
				}
			});

			mEdit = (TextView) findViewById(R.id.edit);

			mAdapter.setOnDeleteListener(new OnDeleteListener() {
				@Override
				public void isNeed() {
					// As soon as any article is marked for deletion, the edit button becomes a
					// delete button. Only the delete sets the flag back to false.
					for (Article ar : mArticles) {
						if (ar.isIsnNeedDelete()) {
							isNeedDelete = true;
							mEdit.setText("删除");
						}
					}
				}
			});
			// Id "-1" takes the collected-articles path and skips all network setup, so no refresh
			// listener is installed for it.
			if (tag.getTagid().equals("-1")) {
				refushData();
			} else {

				mListView.setMode(Mode.BOTH);
				api.setOnGetInformationsImagesListener(new OnListListener<Article>() {

					@Override
					public void onList(boolean status, List<Article> data,
							String errorno, String msg) {
						ToastDialog dialog = new ToastDialog(
								MenuItemActivity.this);
						if (status) {
							if (data != null && data.size() > 0) {
								// Header pages are replaced, not appended, on every successful
								// non-empty image reply.
								pagerArticles.clear();
								pagerArticles.addAll(data);
								// The header is added only while the list has no header. Repeated
								// pull-downs therefore do not stack the same header view twice.
								if (mListView.getRefreshableView()
										.getHeaderViewsCount() == 0)
									mListView.getRefreshableView()
											.addHeaderView(header);
								indicator.setViewPager(viewPager);
								pagerAdapter.notifyDataSetChanged();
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
						ToastDialog dialog = new ToastDialog(
								MenuItemActivity.this);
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

				// Tag ids "0" and "" get no image header. A tag with id "5", for example, requests
				// the first "focus" page for its name.
				if (!(tag.getTagid().equals("0") || tag.getTagid().equals("")))
					api.getInformationsImages(tag.getTagname(), "focus", 1);

				api.setOnGetInformationsListener(new OnListListener<Article>() {

					@Override
					public void onList(boolean status, List<Article> data,
							String errorno, String msg) {
						ToastDialog dialog = new ToastDialog(
								MenuItemActivity.this);
						if (status) {
							if (data != null && data.size() > 0) {
								// Page 1 replaces the list and later pages append. For example, a
								// pull-down sets mPage to 1 and clears the list, and a pull-up
								// from 1 requests page 2 and adds its articles to the end.
								if (mPage == 1) {
									mArticles.clear();
								}
								mArticles.addAll(data);
								mAdapter.notifyDataSetChanged();
							} else {
								dialog.setResult(false, "暂无数据");
								dialog.show();
								// No page came, so the next pull asks for the same page again.
								mPage--;
							}
						} else {
							dialog.setResult(false, msg);
							dialog.show();
							// A failed reply also rolls the page back. A pull-up from page 2 asks
							// for page 3, fails and drops back to 2, so the next pull-up asks for
							// page 3 again.
							mPage--;
						}
						// Called on every reply, so the refresh indicator stops whether or not
						// data arrived.
						mListView.onRefreshComplete();
					}

					@Override
					public void onError(ErrorCode errorCode) {
						ToastDialog dialog = new ToastDialog(
								MenuItemActivity.this);
						if (errorCode.equals(ErrorCode.NetworkError)) {
							dialog.setResult(false, "网络错误");
						} else if (errorCode.equals(ErrorCode.ServerError)) {
							dialog.setResult(false, "服务器错误");
						} else if (errorCode.equals(ErrorCode.DataError)) {
							dialog.setResult(false, "数据错误");
						}
						dialog.show();
						// An error rolls the page back and ends the refresh just as a failed reply
						// does.
						mPage--;
						mListView.onRefreshComplete();
					}
				});

				if (tag.getTagid().equals("0"))
					mId = "0";
				else
					mId = tag.getTagname();
				api.getInformations(mId, "default", mPage);

				// Header pages open the detail screen without a request code, so closing it never
				// reloads this list.
				pagerAdapter
						.setOnInformationItemClickListener(new InformationHeaderAdapter.InformationItemClickListener() {
							@Override
							public void onClick(Article article) {
								Intent intent = new Intent(
										MenuItemActivity.this,
										ArticleDetailsActivity.class);
								intent.putExtra("article", article);
								startActivity(intent);
							}
						});
				mListView
						.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
							@Override
							public void onPullDownToRefresh(
									PullToRefreshBase pullToRefreshBase) {
								if (!(tag.getTagid().equals("0") || tag
										.getTagid().equals("")))
									api.getInformationsImages(
											tag.getTagname(), "focus", 1);
								// Resetting to 1 before the request makes onList clear the old
								// articles instead of appending.
								mPage = 1;
								api.getInformations(mId, "default", mPage);
							}

							@Override
							public void onPullUpToRefresh(
									PullToRefreshBase pullToRefreshBase) {
								mPage++;
								api.getInformations(mId, "default", mPage);
							}
						});
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// COLLECTRESULT from the detail screen means the collected state may have changed, so
		// the 收藏 list (tag id "-1") is rebuilt from the database; a tag's news list stays.
		if (requestCode == COLLECTREQUEST && resultCode == ArticleDetailsActivity.COLLECTRESULT
				&& "-1".equals(((MenuTag) getIntent().getSerializableExtra("tag")).getTagid())) {
			refushData();
		}
	}

	/**
	 * Rebuilds the collected-articles view. It shows the edit button, installs its click handler,
	 * disables pulling and reloads every article with isCollect=1 from FinalDb, newest collectTime
	 * first. It runs when tag "-1" is first shown, after a delete, and when the detail screen
	 * reports a collect change.
	 */
	private void refushData() {
		mEdit.setText("编辑");
		mEdit.setVisibility(View.VISIBLE);
		final FinalDb db = FinalDb.create(this);
		mEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Delete step: each marked article is set to not collected and written back. The
				// flags and adapter mode are reset, and refushData then reloads from the database
				// so those rows drop out.
				if (isNeedDelete) {
					for (Article a : mArticles) {
						if (a.isIsnNeedDelete()) {
							a.setCollect(false);
							db.update(a);
						}
					}
					isNeedDelete = false;
					mIsEdit = false;
					mAdapter.setmIsDelete(false);
					refushData();
				} else {
					// With nothing marked, a click only toggles edit mode, switching the label
					// between "编辑" and "取消".
					mIsEdit = !mIsEdit;
					if (mIsEdit) {
						mEdit.setText("取消");
						mAdapter.setmIsDelete(true);
					} else {
						mEdit.setText("编辑");
						mAdapter.setmIsDelete(false);
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		mListView.setMode(Mode.DISABLED);
		List<Article> list = db.findAllByWhere(Article.class, "isCollect=1",
				"collectTime desc");
		// An empty result still clears the list below, so the screen ends empty with a toast.
		if (list == null || list.size() == 0) {
			ToastDialog dialog = new ToastDialog(MenuItemActivity.this);
			dialog.setResult(false, "没有数据");
			dialog.show();
		}
		mArticles.clear();
		mArticles.addAll(list);
		mAdapter.setmIsCollect(true);
		mAdapter.notifyDataSetChanged();
	}
}
