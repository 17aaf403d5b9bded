/*
 * Shows the tags fetched from SettingApi as tappable chips in a RelativeLayout, lets the user
 * toggle each one, and returns every tag with its flag when the out button is pressed. The list
 * listener fills mTags, builds one chip per tag, and seeds the shared selected list from tags
 * already flagged. Chip taps, the dialog's delete callback and the star all read and write that
 * same selected list. The star shows selected over total as a fraction, and touching it opens or
 * closes a TagDialog on that list. The request is sent last, after every listener is in place.
 */
package com.welmelio.read.qukan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmelio.read.qukan.R;
import com.welmelio.read.qukan.adapter.TagAdapter;
import com.welmelio.read.qukan.api.ErrorCode;
import com.welmelio.read.qukan.api.item.SettingApi;
import com.welmelio.read.qukan.api.listener.OnListListener;
import com.welmelio.read.qukan.bean.Tag;
import com.welmelio.read.qukan.dialog.TagDialog;
import com.welmelio.read.qukan.view.VerticalRatingBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 第一次进入推荐的标签选择页
 * @ClassName: RandTagActivity
 */
public class RandTagActivity extends Activity {
	/** 返回结果码 */
	public static final int RANDTAGRESULT = 600;
	/**
	 * Every fetched tag in server order. A tag's index here matches the index of its chip in
	 * layout_tag, and the dialog's delete path relies on that.
	 */
	private List<Tag> mTags;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_rand_tag);
		mTags = new ArrayList<Tag>();
		final RelativeLayout layout_tag = (RelativeLayout) findViewById(R.id.layout_tag);
		// Holds only the selected tags. It is shared by chip taps, the delete callback and
		// TagDialog, and its size over the total drives the star rating.
		final List<Tag> tags = new ArrayList<Tag>();
		findViewById(R.id.out).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Sends back all tags, selected or not. The selection is held in each Tag's own
				// flag, so the caller reads it from there.
				intent.putExtra("tags", (Serializable)mTags);
				setResult(RANDTAGRESULT,intent);
				finish();
			}
		});
		final SettingApi api = new SettingApi();
		final VerticalRatingBar star = (VerticalRatingBar) findViewById(R.id.star);
		// Grows the star from zero to full size around its own centre, over 500 ms, each time a
		// chip is tapped.
		final ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f,1.0f,0.0f,1.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		scaleAnimation.setDuration(500);
		api.setOnGetTagsListener(new OnListListener<Tag>() {
			
			@Override
			public void onList(boolean status, final List<Tag> data, String errorno,
					String message) {
				// A failed, null or empty reply leaves the screen with no chips and changes
				// nothing.
				if(status && data != null && data.size() > 0){
					mTags.clear();
					mTags.addAll(data);
					for (int i=0;i<data.size();i++) {
						final LinearLayout layout = (LinearLayout) View.inflate(RandTagActivity.this, R.layout.layout_tag_item, null);
						final Tag tag = data.get(i);
						final TextView text = (TextView) layout.findViewById(R.id.text);
						text.setText(tag.getName());
						text.setSelected(tag.getIsUserTag());
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						layout.setId(i + 1);// RelativeLayout reads an anchor id of 0 as none
						// Since i is always below data.size(), i % data.size() is just i. Each of
						// the first ten chips gets a fixed slot; index 10 and above match no case
						// and keep plain wrap-content params. Anchor id n refers to chip index
						// n-1: case 4 (id 5) sits below id 4, which is chip 3, and right of id 2,
						// which is chip 1.
						switch (i%data.size()) {
						case 0:
							params.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
							params.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
							params.setMargins(0, 0, 0, 0);
							break;
						case 1:
							params.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
							params.addRule(RelativeLayout.BELOW,1);
							params.setMargins(0, (int)getResources().getDimension(R.dimen.dimen1), 0, 0);
							break;
						case 2:
							params.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
							params.addRule(RelativeLayout.BELOW,2);
							params.setMargins(0, (int)getResources().getDimension(R.dimen.dimen2), 0, 0);
							break;
						case 3:
							params.addRule(RelativeLayout.RIGHT_OF,1);
							params.setMargins((int)getResources().getDimension(R.dimen.dimen2), (int)getResources().getDimension(R.dimen.dimen2), 0, 0);
							break;
						case 4:
							params.addRule(RelativeLayout.BELOW,4);
							params.addRule(RelativeLayout.RIGHT_OF,2);
							params.setMargins((int)getResources().getDimension(R.dimen.dimen3), (int)getResources().getDimension(R.dimen.dimen2), 0, 0);
							break;
						case 5:
							params.addRule(RelativeLayout.RIGHT_OF,4);
							params.setMargins((int)getResources().getDimension(R.dimen.dimen3), 0, 0, (int)getResources().getDimension(R.dimen.dimen4));
							break;
						case 6:
							params.addRule(RelativeLayout.RIGHT_OF,6);
							params.setMargins(0, (int)getResources().getDimension(R.dimen.dimen5), 0, 0);
							break;
						case 7:
							params.addRule(RelativeLayout.RIGHT_OF,7);
							params.addRule(RelativeLayout.BELOW,7);
							params.setMargins(0, (int)getResources().getDimension(R.dimen.dimen3), 0, 0);
							break;
						case 8:
							params.addRule(RelativeLayout.LEFT_OF,8);
							params.addRule(RelativeLayout.BELOW,7);
							params.setMargins(0, (int)getResources().getDimension(R.dimen.dimen5), 0, 0);
							break;
						case 9:
							params.addRule(RelativeLayout.RIGHT_OF,7);
							params.setMargins((int)getResources().getDimension(R.dimen.dimen2), 0, 0,0);
							break;
						}
						layout.setLayoutParams(params);
						layout_tag.addView(layout);
						// Chips the server already flagged count as selected from the start, so
						// the first rating includes them.
						if(tag.getIsUserTag()){
							tags.add(tag);
						}
						text.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Flips the flag on the shared Tag object, so mTags, the returned
								// intent and the dialog all see the new state.
								tag.setIsUserTag(!tag.getIsUserTag());
								text.setSelected(tag.getIsUserTag());
								
								if(tag.getIsUserTag()){
									tags.add(tag);
								}else {
									if(tags.contains(tag)){
										tags.remove(tag);
									}
								}
								// The rating is written only when the grow animation ends, so the
								// star appears with its new value. The listener is set anew on the
								// same animation each tap.
								star.startAnimation(scaleAnimation);
								scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
									
									@Override
									public void onAnimationStart(Animation animation) {
										
									}
									
									@Override
									public void onAnimationRepeat(Animation animation) {
										
									}
									
									@Override
									public void onAnimationEnd(Animation animation) {
										// Example: 3 selected out of 8 fetched gives a rating of
										// 0.375.
										star.setRating(Float.valueOf(tags.size())/data.size());
									}
								});
							}
						});
					}
					// Sets the first rating from the pre-selected tags; for example, 0 of 6 gives
					// 0.
					star.setRating(Float.valueOf(tags.size())/data.size());
					
				}
			}
			@Override
			public void onError(ErrorCode code) {
				
			}
		});
		final TagDialog dialog = new TagDialog(this);
		star.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The delete callback is set on every press. It finds the tag's chip through
					// the tag's index in mTags, flips the flag back, drops the tag from the
					// selected list, refreshes the dialog's adapter and recomputes the rating over
					// all tags.
					dialog.setOnDeleteTagsListener(new TagDialog.DeleteTagsListener() {
						
						@Override
						public void onDelete(Tag tag, TagAdapter adapter) {
							int position = mTags.indexOf(tag);
							View layout = layout_tag.getChildAt(position);
							TextView text = (TextView) layout.findViewById(R.id.text);
							tag.setIsUserTag(!tag.getIsUserTag());
							text.setSelected(tag.getIsUserTag());
							tags.remove(tag);
							adapter.notifyDataSetChanged();
							star.setRating(Float.valueOf(tags.size())/mTags.size());
						}
					});
					// Each press toggles the dialog. A press while it shows dismisses it;
					// otherwise the dialog is given the current selected list and shown.
					if(dialog.isShowing()){
						dialog.dismiss();
					}else{
						dialog.setmTags(tags);
						dialog.show();
					}
					break;
				default:
					break;
				}
				// Returning false leaves the event unconsumed, so the view's own touch handling
				// still runs.
				return false;
			}
		});
		// The request goes out only after the listeners above are registered.
		api.getTags();
	}

}
