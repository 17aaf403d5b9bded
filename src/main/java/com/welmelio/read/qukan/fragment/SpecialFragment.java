/*
 * Shows one special topic per page as a screen-wide image inside a pull-to-refresh scroll view,
 * fetched from SpecialApi by page number. Pulling down requests the previous page, never going
 * below 1, and pulling up requests the next page. Universal Image Loader loads the topic image,
 * which replaces whatever was shown before. mPage is the page being requested, and a failed or
 * empty response rolls it back to mShownPage. Tapping the image opens SpecialListActivity with the
 * latest topic.
 */
package com.welmelio.read.qukan.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welmelio.read.qukan.R;
import com.welmelio.read.qukan.activity.SpecialListActivity;
import com.welmelio.read.qukan.api.ErrorCode;
import com.welmelio.read.qukan.api.item.SpecialApi;
import com.welmelio.read.qukan.api.listener.OnDataListener;
import com.welmelio.read.qukan.bean.Article;
import com.welmelio.read.qukan.dialog.ToastDialog;
import com.welmelio.read.qukan.util.DensityUtil;
import com.welmelio.read.qukan.view.PullToRefreshBase;
import com.welmelio.read.qukan.view.PullToRefreshScrollView;

public class SpecialFragment extends Fragment {
	private PullToRefreshScrollView mScrollView;
	private FragmentActivity mActivity;
	/**
	 * The page being requested, starting at 1. The refresh listeners change it before each
	 * request.
	 */
	private int mPage = 1;
	/** The page whose topic came last; a failed load goes back to it. */
	private int mShownPage = 1;
	/**
	 * Set by a pull gesture, whose own indicator is already visible, so the centre progress bar
	 * stays hidden for that load. It is cleared as soon as the image load starts.
	 */
	private boolean mIsFush=false;
	/**
	 * The click listener reads this field at tap time, so it opens the most recently received
	 * topic.
	 */
	private Article mArticle;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		// Fields outlive the view, so each rebuilt view starts again from page 1.
		mPage = 1;
		mShownPage = 1;
		View view = inflater.inflate(R.layout.layout_special_fragment, null);
		mScrollView = (PullToRefreshScrollView) view
			.findViewById(R.id.scrollView);
		final ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);
		
		// BOTH enables pulling down and pulling up, matching the two callbacks below.
		mScrollView.setMode(PullToRefreshBase.Mode.BOTH);

		final SpecialApi api = new SpecialApi();
		final LinearLayout content = (LinearLayout) view
			.findViewById(R.id.content);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
			getActivity()).build();
		final ImageLoader loader = ImageLoader.getInstance();
		// Sets up the shared ImageLoader singleton with default settings built from this activity.
		loader.init(config);
		api.setOnGetSpecialListener(new OnDataListener<Article>() {

			@Override
			public void onData(boolean status, Article data, String errorno,
				String message) {
				if (status && data != null) {
					mArticle=data;
					// Recorded only when a topic arrives, so it always names a page that loaded.
					mShownPage = mPage;
					final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
					// A fresh layout is inflated for each topic, so the previous image view is
					// replaced rather than reused.
					final View imageLayout = View.inflate(mActivity,
						R.layout.layout_article_image, null);
					final ImageView imageView = (ImageView) imageLayout
						.findViewById(R.id.image);
					loader.loadImage(data.getThumb(),
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
								View view) {
								if (!mIsFush) {
									progress.setVisibility(View.VISIBLE);
								} else {
									progress.setVisibility(View.GONE);
								}
								mIsFush=false;	
							}

							@Override
							public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
								progress.setVisibility(View.GONE);
								mScrollView.onRefreshComplete();
							}

							@Override
							public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
								WindowManager manager = mActivity
									.getWindowManager();
								int screenWidth = manager.getDefaultDisplay()
									.getWidth();
								// Width fills the screen and height keeps the bitmap's aspect
								// ratio. At density 3, a 600x400 bitmap on a 1080-pixel screen
								// gives 1200*1080/1800 = 720. The integer division drops any
								// remainder.
								lp.width = screenWidth;
								lp.height = DensityUtil.dip2px(mActivity,
									loadedImage.getHeight())
									* screenWidth
									/ DensityUtil.dip2px(mActivity,
										loadedImage.getWidth());
								imageView.setLayoutParams(lp);
								imageView.setImageBitmap(loadedImage);
								// Clearing before adding keeps exactly one topic image in the
								// content layout.
								if (content.getChildCount() != 0) {
									content.removeAllViews();
								}
								content.addView(imageLayout);
								mScrollView.onRefreshComplete();
								progress.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
								View view) {
								progress.setVisibility(View.GONE);
								mScrollView.onRefreshComplete();
							}
						});
					imageView.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(mActivity,SpecialListActivity.class);
							intent.putExtra("article", mArticle);
							startActivity(intent);							
						}
					});
				} else {
					ToastDialog dialog = new ToastDialog(mActivity);
					dialog.setResult(false, message);
					dialog.show();
					// Restores the last good page so the next pull moves relative to what is
					// shown.
					mPage = mShownPage;
					mScrollView.onRefreshComplete();
				}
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
				mPage = mShownPage;
				mScrollView.onRefreshComplete();
			}
		});
		api.getSpecial(mPage);

		mScrollView
			.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
				@Override
				public void onPullDownToRefresh(
					PullToRefreshBase refreshView) {
					mIsFush=true;
					// On page 1, pulling down reloads page 1.
					if (mPage > 1) {
						mPage--;
					}
					api.getSpecial(mPage);
				}

				@Override
				public void onPullUpToRefresh(
					PullToRefreshBase refreshView) {
					mIsFush=true;
					// The pre-increment requests the next page. If it fails, onData or onError
					// returns mPage to mShownPage.
					api.getSpecial(++mPage);
				}
			});

		return view;
	}
}
