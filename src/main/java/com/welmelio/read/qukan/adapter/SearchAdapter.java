package com.welmelio.read.qukan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welmelio.read.qukan.R;

import java.util.List;

/**
 * Tag names in the search grid, one text cell each.
 */
public class SearchAdapter extends ArrayAdapter<String> {
	private Context mContext;

	public SearchAdapter(Context context, List<String> objects) {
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
		holder.text.setText(getItem(position));
		return view;
	}

	private class ViewHolder {
		private TextView text;
	}
}
