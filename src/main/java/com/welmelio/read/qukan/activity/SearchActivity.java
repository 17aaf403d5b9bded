/*
 * Lists searchable tag strings from MenuApi page by page in a grid, appending each page to the
 * adapter's list, and opens MenuItemActivity for a tapped entry. mPage is the last page asked for.
 * The first page loads in onCreate, and the load-more button disables itself and asks for the next
 * page. Any empty, failed or error reply re-enables the button and steps mPage back. Both back
 * paths return SEARCHRESULT with an empty intent.
 */
package com.welmelio.read.qukan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welmelio.read.qukan.R;
import com.welmelio.read.qukan.adapter.SearchAdapter;
import com.welmelio.read.qukan.api.ErrorCode;
import com.welmelio.read.qukan.api.item.MenuApi;
import com.welmelio.read.qukan.api.listener.OnListListener;
import com.welmelio.read.qukan.bean.MenuTag;
import com.welmelio.read.qukan.dialog.ToastDialog;
import com.welmelio.read.qukan.view.ShowAllGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索
 * @ClassName:SearchActivity
 */
public class SearchActivity extends Activity {
	/** 返回成功 */
	public static int SEARCHRESULT = 100;
	/** 标签页数 */
	private int mPage = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_search);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(SEARCHRESULT,new Intent());
				finish();
			}
		});
		ShowAllGridView gridView = (ShowAllGridView) findViewById(R.id.gridView);
		// The adapter is built on this list, so each page is appended here and then the adapter is
		// notified.
		final List<String> searchs = new ArrayList<String>();
		final SearchAdapter adapter = new SearchAdapter(this, searchs);
		gridView.setAdapter(adapter);
		final MenuApi api = new MenuApi();
		final TextView load_more = (TextView) findViewById(R.id.load_more);
		api.setOnSearchTagsListener(new OnListListener<String>() {
			
			@Override
			public void onList(boolean status, List<String> data, String errorno,
					String message) {
				ToastDialog dialog = new ToastDialog(SearchActivity.this);
				if(status){
					if(data != null && data.size() > 0){
						load_more.setClickable(true);
						searchs.addAll(data);
						adapter.notifyDataSetChanged();
					}else{
						dialog.setResult(false, "暂无数据");
						dialog.show();
						// No page came: the button works again and asks for the same page.
						load_more.setClickable(true);
						mPage--;
					}
				}else{
					dialog.setResult(false, message);
					dialog.show();
					load_more.setClickable(true);
					// Example: a click moves mPage from 2 to 3; if page 3 fails, mPage returns to
					// 2 and the next click asks for 3 again. If the first load fails, mPage drops
					// to 0 and the first click asks for page 1.
					mPage--;
				}
			}
			
			@Override
			public void onError(ErrorCode code) {
				ToastDialog dialog = new ToastDialog(SearchActivity.this);
				if(code.equals(ErrorCode.NetworkError)){
					dialog.setResult(false, "网络错误");
				}else if(code.equals(ErrorCode.ServerError)){
					dialog.setResult(false, "服务器错误");
				}else if(code.equals(ErrorCode.DataError)){
					dialog.setResult(false, "数据错误");
				}
				dialog.show();
				load_more.setClickable(true);
				mPage--;
			}
		});
		api.searchTags(mPage);
		load_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabling the button before the request keeps a second tap from asking for
				// another page while one is pending.
				load_more.setClickable(false);
				api.searchTags(++mPage);
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String search = (String) parent.getItemAtPosition(position);
				MenuTag tag = new MenuTag();
				tag.setTagname(search);
				// A search entry carries only a name, so the tag is built with an empty id.
				tag.setTagid("");
				Intent intent = new Intent(SearchActivity.this,MenuItemActivity.class);
				intent.putExtra("tag", tag);
				startActivity(intent);
			}
		});
	}
	@Override
	public void onBackPressed() {
		setResult(SEARCHRESULT,new Intent());
		super.onBackPressed();
	}
}
