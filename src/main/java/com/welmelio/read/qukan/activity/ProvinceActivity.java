/*
 * Lets the user held in CommonData pick a province and then a city, and returns both as one
 * string. Provinces come from SettingApi.getAddress with "0" as the first argument. A tap
 * remembers the Address and opens CityActivity. A CITYRESULT reply is turned into a
 * "province/city" extra, sent back with PROVINCERESULT, and the screen closes.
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

/**
 * 地区Activity
 * 
 */
public class ProvinceActivity extends Activity {
	/**
	 * This is the request code for CityActivity. CityActivity must answer with CITYRESULT and a
	 * "city" string extra.
	 */
	private static final int PROVINCEREQUEST = 100;
	/**
	 * Result code a caller receives, together with a "province" extra in the form name/city.
	 */
	public static final int PROVINCERESULT = 200;
	/**
	 * Province tapped last. onActivityResult reads it to build the returned string, and it is kept
	 * in the instance state.
	 */
	private Address mAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_province);
		// The tapped province outlives a recreation of this screen while CityActivity is open.
		if (savedInstanceState != null)
			mAddress = (Address) savedInstanceState.getSerializable("province");
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ProvinceActivity.this.finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.listView);
		final List<Address> addresses = new ArrayList<Address>();
		final AddressAdapter adapter = new AddressAdapter(this, addresses);
		listView.setAdapter(adapter);

		SettingApi api = new SettingApi();
		api.setOnGetAddressListener(new OnListListener<Address>() {

			@Override
			public void onList(boolean status, List<Address> data,
					String errorno, String msg) {
				ToastDialog dialog = new ToastDialog(ProvinceActivity.this);
				if (status) {
					// A successful non-empty reply replaces the whole list. An empty or failed
					// reply keeps the current rows and shows a toast.
					if (data != null && data.size() > 0) {
						addresses.clear();
						addresses.addAll(data);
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
				ToastDialog dialog = new ToastDialog(ProvinceActivity.this);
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
		// Without a user in CommonData no request is sent and the list stays empty.
		User user = CommonData.getInstance().getmUser();
		if (user != null)
			api.getAddress("0", user.getMyuid(), user.getMykey());
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Address address = (Address) parent.getItemAtPosition(position);
				mAddress = address;
				Intent intent = new Intent(ProvinceActivity.this,
						CityActivity.class);
				intent.putExtra("province", address);
				startActivityForResult(intent, PROVINCEREQUEST);
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("province", mAddress);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a city choice (CITYRESULT) completes the flow. Backing out of CityActivity leaves
		// this screen open.
		if (requestCode == PROVINCEREQUEST && resultCode == CityActivity.CITYRESULT) {
			Intent intent = new Intent();
			// For a province named A and a returned city B, the extra is "A/B".
			intent.putExtra("province",
					mAddress.getName() + "/"
							+ data.getStringExtra("city"));
			setResult(PROVINCERESULT, intent);
			this.finish();
		}
	}
}
