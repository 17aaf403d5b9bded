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
import com.welmelio.read.qukan.bean.App;

import java.util.List;

/**
 * Recommended app rows: icon, name and description.
 */
public class RecommendAppAdapter extends ArrayAdapter<App> {
	private Context mContext;
	private ImageLoader mLoader;

	public RecommendAppAdapter(Context context, List<App> objects) {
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
			view = View.inflate(mContext, R.layout.layout_app_item, null);
			holder = new ViewHolder();
			holder.thumb = (ImageView) view.findViewById(R.id.thumb);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.description = (TextView) view.findViewById(R.id.description);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		App app = getItem(position);
		mLoader.displayImage(app.getIcon(), holder.thumb);
		holder.name.setText(app.getName());
		holder.description.setText(app.getDescription());
		return view;
	}

	private class ViewHolder {
		private ImageView thumb;
		private TextView name;
		private TextView description;
	}
}
