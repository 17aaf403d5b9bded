/*
 * Shows an article feed: a pull-to-refresh list whose header holds an image pager of focus
 * articles, both loaded through one API object with separate listeners. Pulling down resets to
 * page 1 and reloads both the pager images and the first page of articles; pulling up appends the
 * next page. A page counter shared by the callbacks and the pull handlers is stepped back on a
 * failure or an empty page. Tapping a list row or a pager image opens the article detail screen
 * with that article put into the intent.
 */
package com.welmelio.read.qukan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.viewpagerindicator.PageIndicator;
import com.welmelio.read.qukan.R;
import com.welmelio.read.qukan.activity.ArticleDetailsActivity;
import com.welmelio.read.qukan.activity.MainActivity;
import com.welmelio.read.qukan.adapter.InformationAdapter;
import com.welmelio.read.qukan.adapter.InformationHeaderAdapter;
import com.welmelio.read.qukan.api.ErrorCode;
import com.welmelio.read.qukan.api.item.InformationApi;
import com.welmelio.read.qukan.api.listener.OnListListener;
import com.welmelio.read.qukan.bean.Article;
import com.welmelio.read.qukan.dialog.ToastDialog;
import com.welmelio.read.qukan.view.PullToRefreshBase;
import com.welmelio.read.qukan.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 内容：资讯内容Fragment
 */
public class InformationFragment extends Fragment{
	
	private FragmentActivity mActivity;
	
	private int mPage = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reset on each view rebuild so that the first load below asks for page 1.
		mPage = 1;
		
		View view = inflater.inflate(R.layout.layout_information, null);
		final PullToRefreshListView listView = (PullToRefreshListView)view.findViewById(R.id.listView);
		
		
		// Both directions are on: pulling down refreshes the feed, and pulling up loads the next
		// page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		
		View header = inflater.inflate(R.layout.layout_information_header, null);
		final ViewPager viewPager = (ViewPager)header.findViewById(R.id.viewPager);
		final PageIndicator indicator = (PageIndicator)header.findViewById(R.id.indicator);
		
		final List<Article> pagerArticles = new ArrayList<Article>();
		final InformationHeaderAdapter pagerAdapter = new InformationHeaderAdapter(mActivity, pagerArticles);
		viewPager.setAdapter(pagerAdapter);
		
		
		// The host must be MainActivity; any other activity makes this cast throw
		// ClassCastException.
		final MainActivity activity = (MainActivity)mActivity;
		final SlidingMenu sm = activity.getSlidingMenu();
	    indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
				// On the first image the pager is taken off the sliding menu's ignored views, so a
				// swipe there can open the menu; on any later image it is ignored, so swipes page
				// through the images instead.
				if (position == 0) {
					sm.removeIgnoredView(viewPager);
				} else {
					sm.addIgnoredView(viewPager);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				//指定父类(不拦截触摸事件)，true表示父类不拦截
				viewPager.getParent().requestDisallowInterceptTouchEvent(true);
			}
		});
		
		// The header goes in before setAdapter below; ListView on older Android versions refuses
		// headers added after an adapter is set.
		listView.getRefreshableView().addHeaderView(header);
		
		
		final InformationApi api = new InformationApi();
		api.setOnGetInformationsImagesListener(new OnListListener<Article>() {
			@Override
			public void onList(boolean status, List<Article> data, String errorno, String message) {
				ToastDialog dialog = new ToastDialog(mActivity);
				if (status) {
					if (data != null && data.size() > 0) {
						// The header list is replaced, not appended, and the indicator is bound
						// only once images exist; an empty or failed result leaves the previous
						// images in place.
						pagerArticles.clear();
						pagerArticles.addAll(data);
						indicator.setViewPager(viewPager);
						pagerAdapter.notifyDataSetChanged();
					} else {
						dialog.setResult(false, "暂无图片");
						dialog.show();
					}
				} else {
					dialog.setResult(false, message);
					dialog.show();
				}
			}
			@Override
			public void onError(ErrorCode code) {
				ToastDialog dialog = new ToastDialog(mActivity);
				if (code.equals(ErrorCode.NetworkError)) {
					dialog.setResult(false, "网络错误");
				} else if (code.equals(ErrorCode.ServerError)) {
					dialog.setResult(false, "服务器错误");
				} else if (code.equals(ErrorCode.DataError)) {
					dialog.setResult(false, "数据错误");
				}
				dialog.show();
			}
		});
		// Images are always requested as page 1 of the focus set, whatever the value of mPage.
		api.getInformationsImages("0", "focus", 1);
		
		
		final List<Article> articles = new ArrayList<Article>();
		final InformationAdapter adapter = new InformationAdapter(mActivity, articles);
		listView.setAdapter(adapter);
		
		api.setOnGetInformationsListener(new OnListListener<Article>() {
			@Override
			public void onList(boolean status, List<Article> data, String errorno, String message) {
				ToastDialog dialog = new ToastDialog(mActivity);
				if (status) {
					if (data != null && data.size() > 0) {
						// Page 1 replaces the list and other pages append to it. If a pull-down
						// refresh fails, mPage drops to 0, so the next pull-up asks for page 1,
						// which then clears the list as well.
						if (mPage == 1) {
							articles.clear();
						}
						articles.addAll(data);
						adapter.notifyDataSetChanged();
						
					} else {
						dialog.setResult(false, "暂无数据");
						dialog.show();
						// No page came, so the next pull asks for the same page again.
						mPage--;
					}
				} else {
					dialog.setResult(false, message);
					dialog.show();
					mPage--;
				}
				listView.onRefreshComplete();
			}
			@Override
			public void onError(ErrorCode code) {
				ToastDialog dialog = new ToastDialog(mActivity);
				if (code.equals(ErrorCode.NetworkError)) {
					dialog.setResult(false, "网络错误");
				} else if (code.equals(ErrorCode.ServerError)) {
					dialog.setResult(false, "服务器错误");
				} else if (code.equals(ErrorCode.DataError)) {
					dialog.setResult(false, "数据错误");
				}
				dialog.show();
				mPage--;
				listView.onRefreshComplete();
			}
		});
		api.getInformations("0", "default", mPage);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's item is read back through the list and sent as the "article" extra
				// that the detail screen receives.
				Article article = (Article)parent.getItemAtPosition(position);
				
				Intent intent = new Intent(mActivity, ArticleDetailsActivity.class);
				intent.putExtra("article", article);
				startActivity(intent);
			}
		});
		
		// Pager images open the same detail screen with the tapped article.
		pagerAdapter.setOnInformationItemClickListener(new InformationHeaderAdapter.InformationItemClickListener() {
			@Override
			public void onClick(Article article) {
				Intent intent = new Intent(mActivity, ArticleDetailsActivity.class);
				intent.putExtra("article", article);
				startActivity(intent);
			} 
		});
		
		
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				//下拉刷新
				//设置最新页码
				mPage = 1;
				// Pulling down refreshes both parts, but only the article callbacks end the
				// refresh animation.
				api.getInformationsImages("0", "focus", 1);
				api.getInformations("0", "default", mPage);
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				//上拉刷新
				api.getInformations("0", "default", ++mPage);
			}
		});
		
		return view;
	}

}
