/*
 * Shows a list of articles related to one article passed in the launching Intent under "article",
 * and opens the detail screen for any tapped row. onCreate finishes at once when that extra is
 * absent. Otherwise it binds an empty list to SpecialListAdapter, registers the list callback on
 * SpecialApi and then requests the list by the passed article's id. The callback either refills
 * the shared list and notifies the adapter, or shows a ToastDialog for an empty result, a
 * server-reported error or an error code.
 */
package com.welmelio.read.qukan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welmelio.read.qukan.R;
import com.welmelio.read.qukan.adapter.SpecialListAdapter;
import com.welmelio.read.qukan.api.ErrorCode;
import com.welmelio.read.qukan.api.item.SpecialApi;
import com.welmelio.read.qukan.api.listener.OnListListener;
import com.welmelio.read.qukan.bean.Article;
import com.welmelio.read.qukan.dialog.ToastDialog;

import java.util.ArrayList;
import java.util.List;

public class SpecialListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_special_list);
		Intent intent = getIntent();
		// Without the extra there is nothing to query, so the screen closes; finish() does not
		// stop this method, which is why the rest sits in the else branch.
		if (!intent.hasExtra("article")) {
			this.finish();
		} else {
			final Article article = (Article) intent
					.getSerializableExtra("article");
			findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SpecialListActivity.this.finish();
				}
			});
			ListView listView = (ListView) findViewById(R.id.listView);
			// The adapter holds this same list, so the callback refills it in place and only has
			// to notify the adapter.
			final List<Article> articles = new ArrayList<Article>();
			final SpecialListAdapter adapter = new SpecialListAdapter(this,
					articles);
			listView.setAdapter(adapter);
			SpecialApi api = new SpecialApi();
			// The listener is registered before getSpecialList is called, so the reply has a
			// handler to reach.
			api.setOnGetSpecialListListener(new OnListListener<Article>() {

				@Override
				public void onList(boolean isList, List<Article> datas,
						String errno, String errmsg) {
					ToastDialog toastDialog = new ToastDialog(SpecialListActivity.this);
					if (isList) {
						// A null or empty list keeps whatever rows are already shown and shows an
						// empty-data notice instead.
						if (datas!=null&&datas.size() > 0) {
							articles.clear();
							articles.addAll(datas);
							adapter.notifyDataSetChanged();
						} else {
							toastDialog.setResult(false, "暂无数据");
							toastDialog.show();
						}
					} else {
						toastDialog.setResult(false, errmsg);
						toastDialog.show();
					}
				}

				@Override
				public void onError(ErrorCode errorCode) {
					ToastDialog toastDialog = new ToastDialog(SpecialListActivity.this);
					// An error code matching none of the three branches still shows the dialog,
					// with no result set by this method.
					if (errorCode.equals(ErrorCode.NetworkError)) {
						toastDialog.setResult(false, "网络错误");
					} else if (errorCode.equals(ErrorCode.ServerError)) {
						toastDialog.setResult(false, "服务器错误");
					} else if (errorCode.equals(ErrorCode.DataError)) {
						toastDialog.setResult(false, "数据错误");
					}
					toastDialog.show();
				}
			});
			api.getSpecialList(article.getArticleid());
			// 点击
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// getItemAtPosition reads through the ListView's adapter, so the tapped row
					// maps to the matching Article in the list.
					Article mArticle = (Article) parent
							.getItemAtPosition(position);
					Intent intent = new Intent(SpecialListActivity.this,
							ArticleDetailsActivity.class);
					intent.putExtra("article", mArticle);
					startActivity(intent);
				}

			});
		}
	}
}
