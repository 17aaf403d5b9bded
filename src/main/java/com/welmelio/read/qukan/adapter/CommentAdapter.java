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
import com.welmelio.read.qukan.bean.Reply;

import java.util.List;

/**
 * Comment rows: the replier's avatar and name, then the reply text.
 */
public class CommentAdapter extends ArrayAdapter<Reply> {
	private Context mContext;
	private ImageLoader mLoader;

	public CommentAdapter(Context context, List<Reply> objects) {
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
			view = View.inflate(mContext, R.layout.layout_comment_item, null);
			holder = new ViewHolder();
			holder.head = (ImageView) view.findViewById(R.id.head);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.text = (TextView) view.findViewById(R.id.text);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		Reply reply = getItem(position);
		mLoader.displayImage(reply.getReplyuseravatar(), holder.head);
		holder.name.setText(reply.getReplyusername());
		holder.text.setText(reply.getReplycontent());
		return view;
	}

	private class ViewHolder {
		private ImageView head;
		private TextView name;
		private TextView text;
	}
}
