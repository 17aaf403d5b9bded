/*
 * Supplies ViewPager pages, one per article, each with a thumbnail and title, and reports taps on
 * a page to an InformationItemClickListener. instantiateItem inflates and adds a fresh view for
 * each page and destroyItem removes it, so the page view itself serves as the page's key object.
 * Taps are told apart from swipes by comparing the down and up touch points held in shared fields.
 */
package com.welmelio.read.qukan.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.welmelio.read.qukan.R;
import com.welmelio.read.qukan.bean.Article;

import java.util.List;

public class InformationHeaderAdapter extends PagerAdapter {
	private Context mContext;
	private List<Article> mArticles;
	private ImageLoader mLoader;
	private InformationItemClickListener mInformationItemClickListener;

	public InformationHeaderAdapter(Context context, List<Article> articles) {
		mArticles = articles;
		mContext = context;
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				context).build();
		mLoader = ImageLoader.getInstance();
		mLoader.init(configuration);
	}

	@Override
	public int getCount() {
		// Reads the list live, so after changing it the caller must call notifyDataSetChanged.
		return mArticles.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// True only for the view that instantiateItem returned for that page.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = View.inflate(mContext,
				R.layout.layout_information_header_item, null);
		ImageView thumb = (ImageView) view.findViewById(R.id.thumb);
		TextView title = (TextView) view.findViewById(R.id.title);
		final Article article = mArticles.get(position);
		mLoader.displayImage(article.getThumb(), thumb);
		title.setText(article.getTitle());
		container.addView(view);
		// A touch listener returning false lets the events pass on, so the ViewPager can still
		// handle swipes while taps are detected here.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {  
	                x1 = event.getX();  
	                y1 = event.getY();  
	            }  
	            if (event.getAction() == MotionEvent.ACTION_UP) {  
	                x2 = event.getX();  
	                y2 = event.getY();  
	                // a tap is a release close to where the touch started
	                if (Math.abs(x1 - x2) <= 5 && Math.abs(y1 - y2) <= 5) {
	                	if(mInformationItemClickListener!=null){
	                		mInformationItemClickListener.onClick(article);
	                	}
	                }  
	            }  
				return false;
			}
		});
		return view;
	}

	/**
	 * Shared by every page's listener: each down overwrites x1 and y1 and the next up compares
	 * against them. A down at (100, 40) and up at (103, 42) differ by 3 and 2, within 5, so it
	 * counts as a tap; an up at (160, 40) does not.
	 */
	float x1 = 0;  
    float x2 = 0;  
    float y1 = 0;  
    float y2 = 0;
	
	/**
	 * May be set after pages exist, since the listener field is read only when a tap happens.
	 */
	public void setOnInformationItemClickListener(InformationItemClickListener listener) {
		mInformationItemClickListener = listener;
	}
	public interface InformationItemClickListener{
		public void onClick(Article article);
	}
}
