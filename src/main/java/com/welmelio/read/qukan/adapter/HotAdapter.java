/*
 * Renders each Hot group as one row that holds a nested ListView. The group's first article
 * becomes a header with date, title and thumbnail, and the remaining articles fill the inner list
 * through ArticleAdapter. Tapping the header or any inner row opens ArticleDetailsActivity with
 * that article under "article". Index 0 of each group's article list is read with no check, so
 * every group needs at least one article.
 */
package com.welmelio.read.qukan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.welmelio.read.qukan.R;
import com.welmelio.read.qukan.activity.ArticleDetailsActivity;
import com.welmelio.read.qukan.bean.Article;
import com.welmelio.read.qukan.bean.Hot;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HotAdapter extends ArrayAdapter<Hot> {
	private Context mContext;
	private ImageLoader mLoader;

	public HotAdapter(Context context, List<Hot> objects) {
		super(context, 0, 0, objects);
		mContext = context;
		// Initialises the shared ImageLoader singleton with default settings before getView makes
		// any displayImage call.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				context).build();
		mLoader = ImageLoader.getInstance();
		mLoader.init(configuration);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder = null;
		if (convertView == null) {
			view = View.inflate(mContext, R.layout.layout_hot_fragment_item,
					null);
			holder = new ViewHolder();
			// The header is inflated and attached to the inner ListView only when the row is first
			// created, so a recycled row reuses it and does not gain a second header.
			holder.header = View.inflate(mContext, R.layout.layout_hot_header,
					null);
			holder.time = (TextView) holder.header.findViewById(R.id.time);
			holder.title = (TextView) holder.header.findViewById(R.id.title);
			holder.thumb = (ImageView) holder.header.findViewById(R.id.thumb);
			holder.listView = (ListView) view.findViewById(R.id.listView);
			holder.listView.addHeaderView(holder.header);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		final Hot hot = getItem(position);
		// Listeners are set again on every bind so that a recycled row opens the articles of the
		// group it now shows, not of the one it first showed.
		holder.header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Article article = hot.getList().get(0);
				Intent intent = new Intent(mContext,
						ArticleDetailsActivity.class);
				intent.putExtra("article", article);
				mContext.startActivity(intent);
			}
		});
		ArticleAdapter adapter = new ArticleAdapter(mContext, hot.getList()
				.subList(1, hot.getList().size()));
		holder.listView.setAdapter(adapter);
		holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemAtPosition accounts for the header view's offset in the inner list, which
				// indexing straight into the sublist would not.
				Article article = (Article) parent.getItemAtPosition(position);
				Intent intent = new Intent(mContext,
						ArticleDetailsActivity.class);
				intent.putExtra("article", article);
				mContext.startActivity(intent);
			}
		});
		// addtime is in seconds, so it is multiplied by 1000 for Date, and the "MM-dd" pattern
		// prints only month and day. A non-numeric addtime makes Long.valueOf throw
		// NumberFormatException.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd");
		holder.time.setText(format.format(new Date(Long.valueOf(hot
				.getAddtime()) * 1000)));
		holder.title.setText(hot.getList().get(0).getTitle());
		mLoader.displayImage(hot.getList().get(0).getThumb(), holder.thumb);
		return view;
	}

	private class ViewHolder {
		private TextView time;
		private ImageView thumb;
		private TextView title;
		private ListView listView;
		private View header;
	}
}
