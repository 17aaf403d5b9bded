package com.welmelio.read.qukan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmelio.read.qukan.R;
import com.welmelio.read.qukan.bean.MenuTag;

import java.util.List;

/**
 * Tags to download offline; a tap on a row flips the tag's download flag and its mark.
 */
public class DownloadAdapter extends ArrayAdapter<MenuTag> {
	private Context mContext;

	public DownloadAdapter(Context context, List<MenuTag> objects) {
		super(context, 0, 0, objects);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder = null;
		if (convertView == null) {
			view = View.inflate(mContext, R.layout.layout_download_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) view.findViewById(R.id.text);
			holder.img = (ImageView) view.findViewById(R.id.img);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		final MenuTag tag = getItem(position);
		holder.name.setText(tag.getTagname());
		holder.img.setSelected(tag.isDownload());
		// Final copy so the click listener can reach this row's image.
		final ViewHolder holder1 = holder;
		// Rebound on every getView so a recycled row toggles the tag it shows now.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tag.setDownload(!tag.isDownload());
				holder1.img.setSelected(tag.isDownload());
			}
		});
		return view;
	}

	private class ViewHolder {
		private TextView name;
		private ImageView img;
	}
}
