/*
 * Binds subscription tags to rows with a name, a remove icon and a drag handle, and animates the
 * two icons in or out when edit mode is toggled. The caller sets the mode through setIsShow and
 * then refreshes the list, and getView reads those two flags for each row it binds. Rows are
 * recycled through a ViewHolder stored in the row's tag.
 */
package com.welmelio.read.qukan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmelio.read.qukan.R;
import com.welmelio.read.qukan.bean.MenuTag;

import java.util.List;

public class AddSubscribeAdapter extends ArrayAdapter<MenuTag> {
	private Context mContext;
	private Animation mShowAnimationLeft;
	private Animation mShowAnimationRight;
	private Animation mHideAnimationLeft;
	private Animation mHideAnimationRight;
	private boolean mIsShow;
	private boolean mIsClick;

	public AddSubscribeAdapter(Context context, List<MenuTag> objects) {
		// Resource ids of 0 do not matter here, because getView inflates its own layout and
		// ArrayAdapter's default view is never built.
		super(context, 0, 0, objects);
		mContext = context;
		// makeOutAnimation(true) slides out to the right and false to the left;
		// makeInAnimation(true) slides in from the left. All four animations are made once and
		// shared by every row.
		mHideAnimationRight = AnimationUtils.makeOutAnimation(context, true);
		mHideAnimationLeft = AnimationUtils.makeOutAnimation(context, false);
		mShowAnimationLeft = AnimationUtils.makeInAnimation(context, true);
		mShowAnimationRight = AnimationUtils.makeInAnimation(context, false);
	}

	/**
	 * isClick marks an actual toggle; while it is false, getView leaves the icons' visibility as
	 * it already is and plays no animation.
	 */
	public void setIsShow(boolean isShow, boolean isClick) {
		mIsShow = isShow;
		mIsClick = isClick;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder = null;
		if (convertView == null) {
			view = View.inflate(mContext, R.layout.layout_add_subscribe_item,
					null);
			holder = new ViewHolder();
			holder.name = (TextView) view.findViewById(R.id.text);
			holder.remove = (ImageView) view.findViewById(R.id.click_remove);
			holder.handle = (ImageView) view.findViewById(R.id.drag_handle);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		MenuTag tag = getItem(position);
		holder.name.setText(tag.getTagname());
		// While isClick stays true, each later bind during scrolling replays the animation on the
		// rebound row.
		if (mIsClick) {
			if (mIsShow) {
				holder.remove.setVisibility(View.VISIBLE);
				holder.handle.setVisibility(View.VISIBLE);
				holder.remove.startAnimation(mShowAnimationLeft);
				holder.handle.startAnimation(mShowAnimationRight);
			} else {
				holder.remove.setVisibility(View.GONE);
				holder.handle.setVisibility(View.GONE);
				holder.remove.startAnimation(mHideAnimationLeft);
				holder.handle.startAnimation(mHideAnimationRight);
			}
		}
		return view;
	}

	private class ViewHolder {
		private ImageView remove;
		private ImageView handle;
		private TextView name;
	}
}
