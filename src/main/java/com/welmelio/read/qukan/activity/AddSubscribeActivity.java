/*
 * Lets the user view, reorder and remove subscribed menu tags, then saves the result to the
 * server. onCreate fetches the tags through MenuApi into mMenus, the list the adapter shows, and
 * keeps a second copy in mTags. Touching the header search field opens SearchActivity, and a
 * SEARCHRESULT reply triggers a refetch. The edit button toggles drag mode. Leaving that mode
 * builds the save list from mTags and mMenus and calls saveMenus. Only when the save succeeds does
 * it call orderMenus with mMenus, so the order is sent after the save.
 */
package com.welmelio.read.qukan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;

import com.welmelio.read.qukan.R;
import com.welmelio.read.qukan.adapter.AddSubscribeAdapter;
import com.welmelio.read.qukan.api.ErrorCode;
import com.welmelio.read.qukan.api.item.MenuApi;
import com.welmelio.read.qukan.api.listener.OnListListener;
import com.welmelio.read.qukan.api.listener.OnNoDataListener;
import com.welmelio.read.qukan.bean.MenuTag;
import com.welmelio.read.qukan.dialog.ToastDialog;
import com.welmelio.read.qukan.view.DragSortListView;
import com.welmelio.read.qukan.view.DragSortListView.DropListener;
import com.welmelio.read.qukan.view.DragSortListView.RemoveListener;

import java.util.ArrayList;
import java.util.List;

public class AddSubscribeActivity extends Activity{
	
	/**
	 * Result code sent to the caller from both the back button and system back, so the caller sees
	 * the same code either way.
	 */
	public static final int ADDRESULT = 100;
	/**
	 * Request code for SearchActivity, matched in onActivityResult.
	 */
	private static final int ADDREQUEST = 100;
	
	private MenuApi mApi;
	/**
	 * Backing list of the adapter, holding the tags shown on screen in their on-screen order.
	 */
	private List<MenuTag> mMenus;
	/**
	 * Copy of the last fetched list, used when edit mode ends to find the tags the user took out
	 * of mMenus.
	 */
	private List<MenuTag> mTags;
	
	/**
	 * Edit-mode flag flipped by the edit button; dragging is enabled only while it is true.
	 */
	private boolean mIsShow = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_add_subscribe);
		
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(ADDRESULT);
				finish();
			}
		});
		
		final DragSortListView listView = (DragSortListView)findViewById(R.id.listView);
		listView.setDragEnabled(false);
		View view = View.inflate(this, R.layout.layout_add_subscribe_header, null);
		final EditText editText = (EditText) view.findViewById(R.id.editText);
		editText.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					Intent intent = new Intent(AddSubscribeActivity.this, SearchActivity.class);
					startActivityForResult(intent, ADDREQUEST);
				}
				// Returning false lets the EditText still handle the touch after the search screen
				// is started on touch-down.
				return false;
			}
		});
		listView.addHeaderView(view);
		
		mTags = new ArrayList<MenuTag>();
		mMenus = new ArrayList<MenuTag>();
		final AddSubscribeAdapter adapter = new AddSubscribeAdapter(this, mMenus);
		adapter.setIsShow(mIsShow, false);
		listView.setAdapter(adapter);
		
		mApi = new MenuApi();
		mApi.setOnGetMenusListener(new OnListListener<MenuTag>() {
			
			@Override
			public void onList(boolean flag, List<MenuTag> list, String errorno, String msg) {
				ToastDialog dialog = new ToastDialog(AddSubscribeActivity.this);
				if(flag){
					if(list != null && list.size() > 0){
						mMenus.clear();
						mMenus.addAll(list);
						// mTags starts again from each fetch, so a refetch adds no duplicates.
						mTags.clear();
						mTags.addAll(list);
						adapter.notifyDataSetChanged();
					}else{
						// An empty successful reply leaves the previous list on screen and only
						// shows a no-data toast.
						dialog.setResult(false, "暂无数据");
						dialog.show();
					}
				}else{
					dialog.setResult(false, msg);
					dialog.show();
				}
			}
			
			@Override
			public void onError(ErrorCode error) {
				ToastDialog dialog = new ToastDialog(AddSubscribeActivity.this);
				if(error.equals(ErrorCode.NetworkError)){
					dialog.setResult(false, "网络错误");
				}else if (error.equals(ErrorCode.ServerError)){
					dialog.setResult(false, "服务器错误");
				}else if (error.equals(ErrorCode.DataError)){
					dialog.setResult(false, "数据错误");
				}
				dialog.show();
			}
		});
		mApi.getMenus();
		
		listView.setDropListener(new DropListener() {
			
			@Override
			public void drop(int from, int to) {
				adapter.setIsShow(mIsShow, false);
				// Dropping an item where it started skips the remove/insert pair.
				if(from != to){
					MenuTag tag = adapter.getItem(from);
					adapter.remove(tag);
					adapter.insert(tag, to);
				}
			}
		});
		
		listView.setRemoveListener(new RemoveListener() {
			
			@Override
			public void remove(int which) {
				adapter.setIsShow(mIsShow, false);
				// The tag leaves the adapter but stays in mTags, which is how the save step later
				// finds it.
				MenuTag tag = adapter.getItem(which);
				adapter.remove(tag);
			}
		});
		
		mApi.setOnOrderMenusListener(new OnNoDataListener() {
			
			@Override
			public void onData(boolean flag, String errorno, String msg) {
				ToastDialog dialog = new ToastDialog(AddSubscribeActivity.this);
				if(!flag){
					dialog.setResult(false, "保存失败");
					dialog.show();
				}
			}
			
			@Override
			public void onError(ErrorCode error) {
				ToastDialog dialog = new ToastDialog(AddSubscribeActivity.this);
				if(error.equals(ErrorCode.NetworkError)){
					dialog.setResult(false, "网络错误");
				}else if (error.equals(ErrorCode.ServerError)){
					dialog.setResult(false, "服务器错误");
				}else if (error.equals(ErrorCode.DataError)){
					dialog.setResult(false, "数据错误");
				}
				dialog.show();
			}
		});
		
		mApi.setOnSaveMenusListener(new OnNoDataListener() {
			
			@Override
			public void onData(boolean flag, String errorno, String msg) {
				if(flag){
					// The order request is chained here so it runs only after the save succeeds,
					// and it sends mMenus in its current order.
					mApi.orderMenus(mMenus);
				}else{
					ToastDialog dialog = new ToastDialog(AddSubscribeActivity.this);
					dialog.setResult(false, "保存失败");
					dialog.show();
				}
			}
			
			@Override
			public void onError(ErrorCode error) {
				ToastDialog dialog = new ToastDialog(AddSubscribeActivity.this);
				if(error.equals(ErrorCode.NetworkError)){
					dialog.setResult(false, "网络错误");
				}else if (error.equals(ErrorCode.ServerError)){
					dialog.setResult(false, "服务器错误");
				}else if (error.equals(ErrorCode.DataError)){
					dialog.setResult(false, "数据错误");
				}
				dialog.show();
			}
		});
		
		findViewById(R.id.edit).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mIsShow = !mIsShow;
				adapter.setIsShow(mIsShow, true);
				adapter.notifyDataSetChanged();
				// Leaving edit mode triggers the save, while entering it only enables dragging.
				if(!mIsShow){
					listView.setDragEnabled(false);
					// Takes out of mTags every tag still listed in mMenus, matched by
					// MenuTag.equals, so only removed tags remain; those are then marked as not
					// user tags.
					mTags.removeAll(mMenus);
					for(MenuTag tag:mTags){
						tag.setUserTag(false);
					}
					// Puts the kept tags first in their shown order, then the removed ones. For
					// example, fetched [A, B, C] with mMenus now [C, A] gives mTags [C, A, B],
					// with B unmarked.
					mTags.addAll(0, mMenus);
					mApi.saveMenus(mTags);
				}else{
					listView.setDragEnabled(true);
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		setResult(ADDRESULT);
		super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		// Only a SEARCHRESULT from the search request refetches the tags; any other result leaves
		// the list unchanged.
		if(request == ADDREQUEST && result == SearchActivity.SEARCHRESULT){
			mApi.getMenus();
		}
	}
}
