/*
 * Lists the areas under a city passed in the "city" extra and returns the chosen one to the
 * caller. The areas are fetched through SettingApi with the city's id and the logged-in user's uid
 * and key from CommonData. Tapping a row puts that Address in the "area" extra and finishes with
 * AREARESULT.
 */
package com.welmelio.read.qukan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.welmelio.read.qukan.R;
import com.welmelio.read.qukan.adapter.AddressAdapter;
import com.welmelio.read.qukan.api.ErrorCode;
import com.welmelio.read.qukan.api.item.SettingApi;
import com.welmelio.read.qukan.api.listener.OnListListener;
import com.welmelio.read.qukan.bean.Address;
import com.welmelio.read.qukan.bean.User;
import com.welmelio.read.qukan.data.CommonData;
import com.welmelio.read.qukan.dialog.ToastDialog;

import java.util.ArrayList;
import java.util.List;

public class AreaActivity extends Activity{
	
	/**
	 * Tells the caller that the "area" extra holds the chosen Address; the back button finishes
	 * without setting any result.
	 */
	public static final int AREARESULT = 400;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_area);
		
		Intent intent = getIntent();
		// Without a city there is nothing to fetch, so the screen closes at once, and return stops
		// the rest of onCreate from running.
		if(!intent.hasExtra("city")) {
			finish();
			return;
		}
		final Address address = (Address)intent.getSerializableExtra("city");
		
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ListView listView = (ListView)findViewById(R.id.listView);
		final List<Address> addresses = new ArrayList<Address>();
		final AddressAdapter adapter = new AddressAdapter(this, addresses);
		listView.setAdapter(adapter);
		
		SettingApi api = new SettingApi();
		api.setOnGetAddressListener(new OnListListener<Address>() {
			
			@Override
			public void onList(boolean flag, List<Address> list, String errorno, String msg) {
				ToastDialog dialog = new ToastDialog(AreaActivity.this);
				if(flag){
					if(list != null && list.size() > 0){
						addresses.clear();
						addresses.addAll(list);
						adapter.notifyDataSetChanged();
					}else{
						// A successful but empty reply shows a no-data toast and leaves the list
						// empty.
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
				ToastDialog dialog = new ToastDialog(AreaActivity.this);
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
		User user = CommonData.getInstance().getmUser();
		// When no user is logged in no request is sent, so the list stays empty and no toast
		// appears.
		if(user != null){
			api.getAddress(address.getId(), user.getMyuid(), user.getMykey());
		}
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Address area = (Address) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				// The Address goes back through the same Serializable extra mechanism used to read
				// the "city" extra.
				intent.putExtra("area", area);
				setResult(AREARESULT, intent);
				finish();
			}
		});
	}
}
