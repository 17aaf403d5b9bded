package com.welmelio.read.qukan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welmelio.read.qukan.R;
import com.welmelio.read.qukan.bean.Tag;

import java.util.List;

/**
 * Tag names, one text cell each.
 */
public class TagAdapter extends ArrayAdapter<Tag> {
	private Context mContext;

	public TagAdapter(Context context, List<Tag> objects) {
		super(context, 0, 0, objects);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder = null;
		if (convertView == null) {
			view = View.inflate(mContext, R.layout.layout_text_item, null);
			holder = new ViewHolder();
			holder.text = (TextView) view.findViewById(R.id.text);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		holder.text.setText(getItem(position).getName());
		return view;
	}

	private class ViewHolder {
		private TextView text;
	}
}
