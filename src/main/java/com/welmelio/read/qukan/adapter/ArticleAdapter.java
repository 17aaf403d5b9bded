package com.welmelio.read.qukan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.welmelio.read.qukan.R;
import com.welmelio.read.qukan.bean.Article;

import java.util.List;

/**
 * Plain article rows: thumb, title and description.
 */
public class ArticleAdapter extends ArrayAdapter<Article> {
	private Context mContext;
	private ImageLoader mLoader;

	public ArticleAdapter(Context context, List<Article> objects) {
		super(context, 0, 0, objects);
		mContext = context;
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				context).build();
		// Shared ImageLoader singleton; each new adapter calls init on it again.
		mLoader = ImageLoader.getInstance();
		mLoader.init(configuration);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder = null;
		if (convertView == null) {
			view = View.inflate(mContext, R.layout.layout_article_item, null);
			holder = new ViewHolder();
			holder.thumb = (ImageView) view.findViewById(R.id.thumb);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.description = (TextView) view.findViewById(R.id.description);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		Article article = getItem(position);
		mLoader.displayImage(article.getThumb(), holder.thumb);
		holder.title.setText(article.getTitle());
		holder.description.setText(article.getDescription());
		return view;
	}

	private class ViewHolder {
		private ImageView thumb;
		private TextView title;
		private TextView description;
	}
}
