/*
 * Shows one article's details from a serializable "article" extra and sets up its actions.
 * ArticleApi drives the screen through callbacks: the details callback fills the title, date,
 * reply count and a mixed text-and-image body, builds the share object, enables collecting and
 * then requests related articles for the list. Collect state is kept in a local FinalDb table
 * keyed by article id and category id. The comment bar switches the count view between "view
 * comments" and "send comment" modes as its bounds shift, and fetches a topic id first when the
 * article has none. dispatchTouchEvent hides the soft keyboard on taps outside the focused
 * EditText.
 */
package com.welmelio.read.qukan.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welmelio.read.qukan.R;
import com.welmelio.read.qukan.adapter.ArticleAdapter;
import com.welmelio.read.qukan.api.ErrorCode;
import com.welmelio.read.qukan.api.item.ArticleApi;
import com.welmelio.read.qukan.api.listener.OnDataListener;
import com.welmelio.read.qukan.api.listener.OnListListener;
import com.welmelio.read.qukan.bean.Article;
import com.welmelio.read.qukan.bean.User;
import com.welmelio.read.qukan.bean.WeiBo;
import com.welmelio.read.qukan.data.CommonData;
import com.welmelio.read.qukan.dialog.ToastDialog;
import com.welmelio.read.qukan.util.DensityUtil;
import com.welmelio.read.qukan.view.InputLinearLayout;
import com.welmelio.read.qukan.view.OnekeyShare;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 文章详情界面
 */
public class ArticleDetailsActivity extends Activity {
	/**
	 * Null until the details callback succeeds; collecting, sending or viewing comments and
	 * sharing all check it or wait for it.
	 */
	private Article mArticle;
	private TextView mNum;
	/**
	 * Starts from the stored collect flag for this article and flips on each collect tap.
	 */
	private boolean mIsCollect = false;
	/**
	 * Result code set on every collect tap, so a caller started for result can reload its
	 * collected list.
	 */
	public static final int COLLECTRESULT = 100;
	private ImageView mCollect;
	/**
	 * Parsed from the details reply count, then raised by one after each comment posted here or in
	 * the comment list.
	 */
	private int mReplys;
	private InputMethodManager mImm;
	/**
	 * Cleared by an ACTION_DOWN on the count in send mode so the next ACTION_UP leaves the
	 * keyboard open; dispatchTouchEvent sets it back to true after each ACTION_UP.
	 */
	private boolean mIselected = true;
	/**
	 * Comment text captured at touch time, so it is still available when a topic id arrives later
	 * and the send goes ahead.
	 */
	private String mText;
	/**
	 * Tells the topic-id callback whether to send the stored comment (true) or open the comment
	 * list (false).
	 */
	private boolean mIsSend = false;
	private int COMMENTLISTREQUEST = 100;
	/**
	 * Last top and bottom of the comment bar, compared with the new bounds in each height change.
	 */
	private int mTop;
	private int mBottom;
	/**
	 * Built only when details load; the share button does nothing while this is null.
	 */
	private OnekeyShare oks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_article_details);
		Intent intent = getIntent();
		// Without the extra there is no article to request, so the activity closes before any view
		// or listener is set up.
		if (!intent.hasExtra("article")) {
			finish();
			return;
		}
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final Article article = (Article) intent.getSerializableExtra("article");
		final ArticleApi api = new ArticleApi();
		final TextView title = (TextView) findViewById(R.id.title);
		final TextView time = (TextView) findViewById(R.id.time);
		final LinearLayout content = (LinearLayout) findViewById(R.id.content);
		final ListView listView = (ListView) findViewById(R.id.listView);
		final List<Article> articles = new ArrayList<Article>();
		final ArticleAdapter adapter = new ArticleAdapter(ArticleDetailsActivity.this, articles);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// A related article opens a new instance of this same activity on top of the
				// current one.
				Article a = (Article) parent.getItemAtPosition(position);
				Intent intent = new Intent(ArticleDetailsActivity.this, ArticleDetailsActivity.class);
				intent.putExtra("article", a);
				startActivity(intent);

			}
		});
		// Related articles replace the list only on a non-empty success; an empty or failed reply
		// shows a toast and leaves the old rows in place.
		api.setOnGetRelevanceListener(new OnListListener<Article>() {
			@Override
			public void onList(boolean status, List<Article> results, String errorno, String message) {
				ToastDialog dialog = new ToastDialog(ArticleDetailsActivity.this);
				if (status) {
					if (results != null && results.size() > 0) {
						articles.clear();
						articles.addAll(results);
						adapter.notifyDataSetChanged();
					} else {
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
				ToastDialog dialog = new ToastDialog(ArticleDetailsActivity.this);
				// Only these three codes set a message; any other code shows the dialog with no
				// message set here.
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

		WindowManager wm = getWindowManager();
		// Display width in pixels, used as the width of every body image.
		final int width = wm.getDefaultDisplay().getWidth();
		mNum = (TextView) findViewById(R.id.num);
		mCollect = (ImageView) findViewById(R.id.collect);
		// Disabled until details arrive, since collecting saves the loaded article.
		mCollect.setClickable(false);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ArticleDetailsActivity.this).build();
		final ImageLoader loader = ImageLoader.getInstance();
		// The image loader is initialised with a default configuration each time this activity is
		// created.
		loader.init(config);
		api.setOnGetArticleDetailsListener(new OnDataListener<Article>() {
			@Override
			public void onData(boolean status, Article result, String errorno, String message) {
				ToastDialog dialog = new ToastDialog(ArticleDetailsActivity.this);
				if (status && result != null) {
					mArticle = result;
					// 一键分享
					oks = new OnekeyShare();
					oks.setNotification(R.drawable.ic_logo, getString(R.string.app_name));
					oks.setText(mArticle.getTitle() + " " + mArticle.getWeburl());
					oks.setTitle(mArticle.getTitle());
					oks.setUrl(mArticle.getWeburl());
					List<String> contents = mArticle.getContent();
					// The first body entry that starts with "http" becomes the share image; if
					// there is none, no image is set.
					for (String url : contents) {
						if (url.startsWith("http")) {
							oks.setImageUrl(url);
							break;
						}
					}
					oks.setDialogMode();
					// 在自动授权时可以禁用SSO方式
					oks.disableSSOWhenAuthorize();
					mCollect.setClickable(true);
					// Related articles are requested only after details succeed, using the id and
					// category from the server result.
					api.getRelevance(result.getArticleid(), result.getCatid());
					title.setText(result.getTitle());
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					// Input time is read as seconds and multiplied by 1000 to get the milliseconds
					// Date expects.
					Long t = Long.valueOf(result.getInputtime()) * 1000;
					time.setText(sdf.format(new Date(t)));
					mReplys = Integer.valueOf(result.getReplys());
					mNum.setText(result.getReplys());
					// Each body entry becomes an image view if it starts with "http" and a text
					// view otherwise, added in list order.
					for (String contentUrl : result.getContent()) {
						if (contentUrl.startsWith("http")) {
							View view = View.inflate(ArticleDetailsActivity.this, R.layout.layout_article_image, null);
							final ImageView imageView = (ImageView) view.findViewById(R.id.image);
							// 通过图片网址获取图片大小
							String size = contentUrl.substring(contentUrl.indexOf("?") + 1, contentUrl.length());
							// The size is read from the text after "?": for "...jpg?640X480" the
							// parts are "640" and "480".
							String[] split = size.split("X");
							final ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);
							final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
									FrameLayout.LayoutParams.WRAP_CONTENT);
							params.width = width;
							// A zero in either part means the size is unknown, so the bitmap is
							// fetched first and the height comes from its real dimensions.
							if (split[0].equals("0") || split[1].equals("0")) {
								// 从数据中获取的图片，因为图片大小读取为0，所以需要从网络获取大小
								loader.loadImage(contentUrl, new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri, View view) {
										progress.setVisibility(View.VISIBLE);
									}

									@Override
									public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
										progress.setVisibility(View.GONE);
									}

									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										int imageWidth = loadedImage.getWidth();
										int imageHeight = loadedImage.getHeight();
										int widthPx = DensityUtil.dip2px(ArticleDetailsActivity.this, imageWidth);
										int heightPx = DensityUtil.dip2px(ArticleDetailsActivity.this, imageHeight);
										// Same aspect-ratio rule as the sized branch, using the
										// decoded bitmap's width and height.
										params.height = width * heightPx / widthPx;
										imageView.setImageBitmap(loadedImage);
										progress.setVisibility(View.GONE);
									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {
										progress.setVisibility(View.GONE);
									}
								});
							} else {
								// 从网络获取的数据，不用再次从网络获取大小
								int imageWidth = Integer.parseInt(split[0]);
								int imageHeight = Integer.parseInt(split[1]);
								int widthPx = DensityUtil.dip2px(ArticleDetailsActivity.this, imageWidth);
								int heightPx = DensityUtil.dip2px(ArticleDetailsActivity.this, imageHeight);
								// Keeps the image's aspect ratio at full screen width. For 640X480
								// at density 2, widthPx is 1280 and heightPx is 960, so with width
								// 1080 the height is 1080 * 960 / 1280 = 810. Multiplying before
								// dividing avoids losing the fraction.
								params.height = width * heightPx / widthPx;
								// Loads straight into the image view; every end state, success or
								// not, hides the progress bar.
								loader.displayImage(contentUrl, imageView, new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri, View view) {
										progress.setVisibility(View.VISIBLE);
									}

									@Override
									public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
										progress.setVisibility(View.GONE);
									}

									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										progress.setVisibility(View.GONE);
									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {
										progress.setVisibility(View.GONE);
									}
								});
							}

							// Sized images get their final height here before loading, so the
							// layout holds their space; unsized ones start at WRAP_CONTENT.
							imageView.setLayoutParams(params);
							content.addView(view);
						} else {
							TextView textView = (TextView) View.inflate(ArticleDetailsActivity.this, R.layout.layout_article_text, null);
							textView.setText(contentUrl);
							content.addView(textView);
						}
					}
				} else {
					// A failed or empty details reply shows the server message and leaves the body
					// empty.
					dialog.setResult(false, message);
					dialog.show();
				}

			}

			@Override
			public void onError(ErrorCode errorCode) {
				ToastDialog dialog = new ToastDialog(ArticleDetailsActivity.this);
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
		User user = CommonData.getInstance().getmUser();
		// When no user is logged in, the string "0" is sent as the uid.
		String uid = "0";
		if (user != null) {
			uid = user.getMyuid();
		}
		api.getArticleDetails(article.getArticleid(), article.getCatid(), uid);
		final FinalDb db = FinalDb.create(this);
		// A stored row counts as collected only if its flag is set; with no row, the icon stays
		// unselected.
		Article ar = db.findById(article.getArticleid() + "_" + article.getCatid(), Article.class);
		if (ar != null) {
			if (ar.isCollect()) {
				mIsCollect = true;
				mCollect.setSelected(mIsCollect);
			}
		}
		mCollect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// setOnClickListener makes the view clickable again, so details may not be loaded yet
				if (mArticle == null) {
					return;
				}
				// Each tap flips the state, stamps the time, sets the "articleid_catid" key and
				// saves or updates the row, so un-collecting keeps a row with the flag off.
				mIsCollect = !mIsCollect;
				mCollect.setSelected(mIsCollect);
				mArticle.setCollect(mIsCollect);
				mArticle.setCollectTime(new Date().getTime());
				String id = mArticle.getArticleid() + "_" + mArticle.getCatid();
				mArticle.setId(id);
				Article a = db.findById(id, Article.class);
				if (a == null) {
					db.save(mArticle);
				} else {
					db.update(mArticle);
				}
				// Set on every tap, even one that restores the starting state.
				setResult(COLLECTRESULT);
			}
		});
		InputLinearLayout comment = (InputLinearLayout) findViewById(R.id.comment);
		comment.setOnHeightChangedListener(new InputLinearLayout.OnHeightChangedListener() {

			@Override
			public void onChange(int l, int t, int r, int b) {
				// Both edges moving up from the last layout switches the count to send mode:
				// collect hidden, count selected and blanked. Any other change restores view mode.
				// On the first call both fields are 0, so view mode is kept.
				if (t < mTop && b < mBottom) {
					mCollect.setVisibility(View.GONE);
					mNum.setSelected(true);
					mNum.setText(" ");
				} else {
					mCollect.setVisibility(View.VISIBLE);
					mNum.setSelected(false);
					if (mArticle != null) {
						mNum.setText(String.valueOf(mReplys));
					}
				}
				// Stored for comparison with the next layout change.
				mTop = t;
				mBottom = b;
			}
		});
		final EditText editText = (EditText) findViewById(R.id.editText);
		mNum.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final User user = CommonData.getInstance().getmUser();
				// Both listeners are reassigned on every touch event and capture the user read at
				// that moment.
				api.setOnSendCommentListener(new OnDataListener<WeiBo>() {
					@Override
					public void onData(boolean status, WeiBo data, String errorno, String message) {
						ToastDialog dialog = new ToastDialog(ArticleDetailsActivity.this);
						if (status && data != null) {
							dialog.setResult(true, "评论成功");
							mNum.setSelected(false);
							mNum.setText(String.valueOf(++mReplys));
						} else {
							dialog.setResult(false, message);
						}
						dialog.show();
					}

					@Override
					public void onError(ErrorCode errorCode) {
						ToastDialog dialog = new ToastDialog(ArticleDetailsActivity.this);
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
				api.setOnGetArticleWeiBoIdListener(new OnDataListener<String>() {
					@Override
					public void onData(boolean status, String result, String errorno, String message) {
						if (status) {
							// The flag is reset before sending so a later topic-id reply in view
							// mode opens the list instead.
							if (mIsSend) {
								mIsSend = false;
								api.sendComment("0", user.getMyuid(), user.getMykey(), mText, result, "android");
							} else {
								Intent intent = new Intent(ArticleDetailsActivity.this, CommentListActivity.class);
								mArticle.setWbTopicid(result);
								intent.putExtra("article", mArticle);
								startActivityForResult(intent, COMMENTLISTREQUEST);
							}
						} else {
							ToastDialog dialog = new ToastDialog(ArticleDetailsActivity.this);
							dialog.setResult(false, message);
							dialog.show();
						}
					}

					@Override
					public void onError(ErrorCode errorcode) {
						ToastDialog dialog = new ToastDialog(ArticleDetailsActivity.this);
						if (errorcode.equals(ErrorCode.NetworkError)) {
							dialog.setResult(false, "网络错误");
						} else if (errorcode.equals(ErrorCode.ServerError)) {
							dialog.setResult(false, "服务器错误");
						} else if (errorcode.equals(ErrorCode.DataError)) {
							dialog.setResult(false, "数据错误");
						}
						dialog.show();
					}
				});
				// Only ACTION_DOWN acts; a selected count means send mode, set by the comment bar
				// listener.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (mNum.isSelected()) {
						mIselected = false;
						if (user == null) {
							//未登录用户先登录
							Intent intent = new Intent(ArticleDetailsActivity.this, LoginActivity.class);
							startActivity(intent);
						} else {
							mText = editText.getText().toString();
							// Empty text shows a toast with no request; with details not yet
							// loaded the tap does nothing.
							if (mText != null && !mText.equals("")) {
								if (mArticle != null) {
									// A topic id of "0" means it must be fetched first; the
									// callback then sends the comment because mIsSend is true.
									if (mArticle.getWbTopicid().equals("0")) {
										//如果wbTopicid为0，先获取，再发送
										mIsSend = true;
										api.getArticleWeiBoId(mArticle.getArticleid(), mArticle.getCatid());
									} else {
										//如果wbTopicid不为0，直接发送评论
										api.sendComment("0", user.getMyuid(), user.getMykey(), mText,
												mArticle.getWbTopicid(), "android");
									}
								}
							} else {
								ToastDialog dialog = new ToastDialog(ArticleDetailsActivity.this);
								dialog.setResult(false, "评论内容不能为空");
								dialog.show();
							}
						}
					} else {
						if (mArticle != null) {
							mIselected = true;
							// In view mode a "0" topic id is fetched first and the callback opens
							// the list; otherwise the list opens at once.
							if (mArticle.getWbTopicid().equals("0")) {
								//如果wbTopicid为0，先获取，再查看
								mIsSend = false;
								api.getArticleWeiBoId(mArticle.getArticleid(), mArticle.getCatid());
							} else {
								// 查看评论
								Intent intent = new Intent(ArticleDetailsActivity.this, CommentListActivity.class);
								intent.putExtra("article", mArticle);
								startActivityForResult(intent, COMMENTLISTREQUEST);
							}
						}
					}
				}
				// Returning false lets the event continue to the view's other handlers.
				return false;
			}
		});
		findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (oks != null) {
					// If the share object reports it is finished, finish is called; otherwise the
					// share UI is shown.
					if (oks.onFinish()) {
						oks.finish();
					} else {
						// 启动分享GUI
						oks.show(ArticleDetailsActivity.this);
					}
				}
			}
		});
		// Used by dispatchTouchEvent to hide the keyboard.
		mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On ACTION_UP outside the focused EditText the keyboard is hidden, unless a send-mode tap
		// cleared mIselected. The flag is always reset and the event dispatched normally.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				if (mIselected && mImm != null) {
					mImm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			mIselected = true;
			return super.dispatchTouchEvent(ev);
		}
		// 对于其他事件的处理
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * 判断点击的位置是否在获得焦点的editText之外，是则收起键盘
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		// Compares the EditText's window position with the event position. With left 20, top 1500,
		// width 800 and height 100, a tap at (500, 1550) is inside and returns false, while (500,
		// 1400) returns true. Exact edge hits count as outside.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		// 如果焦点不是EditText则忽略
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A comment posted from the comment list raises the shown count by one.
		if (requestCode == COMMENTLISTREQUEST && resultCode == CommentListActivity.COMMENTSUCCESS) {
			// Other request codes and result codes are ignored.
			mNum.setText(String.valueOf(++mReplys));
		}
	}
}
