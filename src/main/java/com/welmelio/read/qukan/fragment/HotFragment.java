/*
 * Shows a pull-to-refresh list of hot items fetched page by page. Each pull from the top asks the
 * API for the next page number. Arriving items are appended to one shared list, the whole list is
 * re-sorted by add time, and the adapter is told to redraw. Failures and empty pages show a toast
 * dialog and step the page counter back, and both callbacks end the refresh animation.
 */
package com.welmelio.read.qukan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welmelio.read.qukan.R;
import com.welmelio.read.qukan.adapter.HotAdapter;
import com.welmelio.read.qukan.api.ErrorCode;
import com.welmelio.read.qukan.api.item.HotApi;
import com.welmelio.read.qukan.api.listener.OnListListener;
import com.welmelio.read.qukan.bean.Hot;
import com.welmelio.read.qukan.dialog.ToastDialog;
import com.welmelio.read.qukan.view.PullToRefreshBase;
import com.welmelio.read.qukan.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 内容：热点内容Fragment
 */
public class HotFragment extends Fragment{
	
	private FragmentActivity mActivity;
	/**
	 * Orders items by ascending add time, boxing each value as a Long, so older items come first.
	 */
	private Comparator<Hot> comparator = new Comparator<Hot>() {
		@Override
		public int compare(Hot lhs, Hot rhs) {
			return Long.valueOf(lhs.getAddtime()).compareTo(Long.valueOf(rhs.getAddtime()));
		}
	};
	
	private int mPage = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reset each time the view is rebuilt, so a recreated view starts again from page 1 with a
		// fresh list.
		mPage = 1;
		
		View view = inflater.inflate(R.layout.layout_hot_fragment, null);
		
		final PullToRefreshListView listView = (PullToRefreshListView)view.findViewById(R.id.listView);
		// Only pulling from the top is enabled, and that pull is what loads further pages.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		
		final List<Hot> hots = new ArrayList<Hot>();
		final HotAdapter adapter = new HotAdapter(mActivity, hots);
		listView.setAdapter(adapter);
		
		final HotApi api = new HotApi();
		api.setOnGetHotsListener(new OnListListener<Hot>() {
			@Override
			public void onList(boolean status, List<Hot> data, String errorno, String message) {
				ToastDialog dialog = new ToastDialog(mActivity);
				if (status) {
					if (data != null && data.size() > 0) {
						if (mPage == 1) {
							// On the first page the list is anchored to its bottom; with the
							// ascending sort, this keeps the newest items in view.
							listView.getRefreshableView().setStackFromBottom(true);
						}
						hots.addAll(data);
						Collections.sort(hots, comparator);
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
					// If the very first request fails, the counter drops to 0, so the next pull
					// asks for page 1 again.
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
		api.getHots(mPage);
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is incremented before the request; a failed one is stepped back.
				api.getHots(++mPage);
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}
		});
		
		return view;
	}

}
