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
 * Menu tag rows: the tag name and a "new" mark shown only while getIsNew() is "true".
 */
public class MenuTagAdapter extends ArrayAdapter<MenuTag> {
	private Context mContext;

	public MenuTagAdapter(Context context, List<MenuTag> objects) {
		super(context, 0, 0, objects);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder = null;
		if (convertView == null) {
			view = View.inflate(mContext, R.layout.layout_menu_tag_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) view.findViewById(R.id.text);
			holder.isNew = (ImageView) view.findViewById(R.id.isNew);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		MenuTag tag = getItem(position);
		holder.name.setText(tag.getTagname());
		// isNew is a string from the server; anything but "true" (or null) hides the mark.
		if ("true".equals(tag.getIsNew())) {
			holder.isNew.setVisibility(View.VISIBLE);
		} else {
			holder.isNew.setVisibility(View.GONE);
		}
		return view;
	}

	private class ViewHolder {
		private TextView name;
		private ImageView isNew;
	}
}
