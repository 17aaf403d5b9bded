/*
 * Lets the user pick a city inside the province passed in the "province" extra, then an area
 * inside that city, and hands the combined choice back to the caller. Cities come from SettingApi
 * into a list that the adapter shows. A tap opens AreaActivity for that city and remembers it in
 * mAddress. When AreaActivity answers with AREARESULT, this screen returns a "city/area" name
 * string with CITYRESULT and closes. Without the extra it closes at once.
 */
package com.welmelio.read.qukan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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

public class CityActivity extends Activity {

	/**
	 * Request code for AreaActivity; onActivityResult only acts on results that carry it.
	 */
	private static final int CITYREQUEST = 100;
	/**
	 * Result code that callers check to know a city and area were chosen.
	 */
	public static final int CITYRESULT = 300;
	/**
	 * The tapped city, kept until AreaActivity answers, because that answer carries only the area.
	 */
	private Address mAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_city);

		Intent intent = getIntent();
		// No province means nothing to list, so the screen closes before any views are wired.
		if (!intent.hasExtra("province")) {
			finish();
		} else {
			final Address address = (Address) intent
					.getSerializableExtra("province");
			findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}

			});

			ListView listView = (ListView) findViewById(R.id.listView);
			// Backing list shared with the adapter; the callback refills it in place and then
			// notifies the adapter.
			final List<Address> addresses = new ArrayList<Address>();
			final AddressAdapter adapter = new AddressAdapter(this, addresses);
			listView.setAdapter(adapter);
			final SettingApi api = new SettingApi();
			api.setOnGetAddressListener(new OnListListener<Address>() {

				@Override
				public void onList(boolean result, List<Address> list,
						String code, String msg) {
					ToastDialog dialog = new ToastDialog(CityActivity.this);
					if (result) {
						// A successful but empty reply shows the dialog and leaves the current
						// rows untouched.
						if (list != null && list.size() > 0) {
							addresses.clear();
							addresses.addAll(list);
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
					ToastDialog dialog = new ToastDialog(CityActivity.this);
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
			// With no logged-in user no request is sent, and the list stays empty.
			if (user != null) {
				api.getAddress(address.getId(), user.getMyuid(),
						user.getMykey());
			}
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Address city = (Address) parent.getItemAtPosition(position);
					mAddress = city;
					Intent intent = new Intent(CityActivity.this,
							AreaActivity.class);
					intent.putExtra("city", city);
					startActivityForResult(intent, CITYREQUEST);
				}

			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only AREARESULT completes the pick; any other result, such as backing out of
		// AreaActivity, leaves this screen open.
		if (requestCode == CITYREQUEST && resultCode == AreaActivity.AREARESULT) {
			Intent intent = new Intent();
			Address area = (Address) data.getSerializableExtra("area");
			// A city named A and an area named B give the string "A/B" under the "city" key.
			intent.putExtra("city", mAddress.getName() +"/"+area.getName());
			setResult(CITYRESULT, intent);
			finish();
		}
	}
}
