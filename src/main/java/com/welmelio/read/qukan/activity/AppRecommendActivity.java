/*
 * Shows a list of recommended apps fetched through SettingApi and opens the tapped app's URL. The
 * fetch fills the list the adapter was built on and notifies the adapter, while failures and empty
 * replies show a ToastDialog instead.
 */
package com.welmelio.read.qukan.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.welmelio.read.qukan.R;
import com.welmelio.read.qukan.adapter.RecommendAppAdapter;
import com.welmelio.read.qukan.api.ErrorCode;
import com.welmelio.read.qukan.api.item.SettingApi;
import com.welmelio.read.qukan.api.listener.OnListListener;
import com.welmelio.read.qukan.bean.App;
import com.welmelio.read.qukan.dialog.ToastDialog;

import java.util.ArrayList;
import java.util.List;

public class AppRecommendActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_app_recommend);
		
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ListView listView = (ListView) findViewById(R.id.listView);
		// The adapter and the fetch callback share this list, so clearing it, refilling it and
		// notifying the adapter is what updates the screen.
		final List<App> apps = new ArrayList<App>();
		final RecommendAppAdapter adapter = new RecommendAppAdapter(this, apps);
		listView.setAdapter(adapter);
		
		SettingApi api = new SettingApi();
		api.setOnGetRecommendAppListener(new OnListListener<App>() {
			
			@Override
			public void onList(boolean flag, List<App> list, String errorno, String msg) {
				ToastDialog dialog = new ToastDialog(AppRecommendActivity.this);
				if(flag){
					if(list != null && list.size() > 0){
						apps.clear();
						apps.addAll(list);
						adapter.notifyDataSetChanged();
					}else{
						// An empty reply keeps any earlier items and only shows a no-data toast.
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
				ToastDialog dialog = new ToastDialog(AppRecommendActivity.this);
				if(error.equals(ErrorCode.NetworkError)){
					dialog.setResult(false, "网络错误");
				}else if (error.equals(ErrorCode.ServerError)){
					dialog.setResult(false, "服务器错误");
				}else if(error.equals(ErrorCode.DataError)){
					dialog.setResult(false, "数据错误");
				}
				dialog.show();
			}
		});
		// The request is sent once per onCreate, with the platform string as its only argument.
		api.getRecommendApp("android");
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's App URL is parsed and handed to an ACTION_VIEW intent, so the system
				// picks an app to open it.
				App app = (App) parent.getItemAtPosition(position);
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(app.getUrl()));
				startActivity(intent);
			}
		});
	}
}
