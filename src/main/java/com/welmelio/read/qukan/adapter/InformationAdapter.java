/*
 * Binds articles to rows with a thumbnail, title, description, date and a selectable delete
 * toggle, for both a plain list and a collection list. setmIsCollect picks whether the date comes
 * from the stored collect time or the article's update-time string, and setmIsDelete shows or
 * hides the toggle on every row. Tapping a toggle flips that article's delete flag and calls the
 * OnDeleteListener so the host can react to the new selection.
 */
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class InformationAdapter extends ArrayAdapter<Article> {
	private Context mContext;
	private ImageLoader mLoader;
	private boolean mIsDelete;
	private boolean mIsCollect;
	private OnDeleteListener mOnDeleteListener;
	private SimpleDateFormat mFormat;

	/**
	 * Takes no arguments, so the host has to read the articles' delete flags itself to learn what
	 * is selected.
	 */
	public interface OnDeleteListener {
		public void isNeed();
	}

	public InformationAdapter(Context context, List<Article> objects) {
		super(context, 0, 0, objects);
		mContext = context;
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				context).build();
		mLoader = ImageLoader.getInstance();
		mLoader.init(configuration);
		mFormat = new SimpleDateFormat("yyyy-MM-dd");
	}

	public void setmIsDelete(boolean isDelete) {
		this.mIsDelete = isDelete;
	}

	public void setmIsCollect(boolean isCollect) {
		this.mIsCollect = isCollect;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder = null;
		if (convertView == null) {
			view = View.inflate(mContext, R.layout.layout_information_item,
					null);
			holder = new ViewHolder();
			holder.thumb = (ImageView) view.findViewById(R.id.thumb);
			holder.isDelete = (ImageView) view.findViewById(R.id.isDelete);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.description = (TextView) view.findViewById(R.id.description);
			holder.time = (TextView) view.findViewById(R.id.time);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		final Article article = getItem(position);
		mLoader.displayImage(article.getThumb(), holder.thumb);
		holder.title.setText(article.getTitle());
		holder.description.setText(article.getDescription());
		// getCollectTime goes straight into Date, so it is in milliseconds; the update time, by
		// contrast, is shown exactly as the stored string.
		if (mIsCollect) {
			holder.time.setText(mFormat.format(new Date(article
					.getCollectTime())));
		} else {
			holder.time.setText(article.getUpdatetime());
		}
		// Both flags take effect only on the next getView, so the caller must refresh the list
		// after changing them.
		if (mIsDelete) {
			holder.isDelete.setVisibility(View.VISIBLE);
		} else {
			holder.isDelete.setVisibility(View.GONE);
		}
		// Recycled rows may still carry a previous selection, so the toggle shows this article's
		// delete flag on every bind.
		holder.isDelete.setSelected(article.isIsnNeedDelete());
		// The anonymous listener needs a final reference; it is the holder for this row as bound
		// right now.
		final ViewHolder holder1 = holder;
		holder.isDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The view's selected state and the article's flag change together, so a later
				// rebind, which reads the flag, shows the same state.
				if (holder1.isDelete.isSelected()) {
					holder1.isDelete.setSelected(false);
					article.setIsnNeedDelete(false);
				} else {
					holder1.isDelete.setSelected(true);
					article.setIsnNeedDelete(true);
				}
				// The listener is optional; when none is set the toggle still flips but no one is
				// notified.
				if (mOnDeleteListener != null) {
					mOnDeleteListener.isNeed();
				}
			}
		});
		return view;
	}

	public void setOnDeleteListener(OnDeleteListener deleteListener) {
		mOnDeleteListener = deleteListener;
	}

	private class ViewHolder {
		private ImageView thumb;
		private TextView title;
		private TextView description;
		private TextView time;
		private ImageView isDelete;
	}
}
