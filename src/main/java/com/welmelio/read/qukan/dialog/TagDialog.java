/*
 * Dialog that shows a grid of tags and passes each tapped tag to a listener. setmTags must be
 * called before the first show, because onCreate builds the adapter from mTags at that point;
 * later calls never reach the grid. A tap hands over both the tag and the adapter, so the listener
 * can change the tag list and refresh the grid itself. The dialog changes no data on its own.
 */
package com.welmelio.read.qukan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.welmelio.read.qukan.R;
import com.welmelio.read.qukan.adapter.TagAdapter;
import com.welmelio.read.qukan.bean.Tag;

import java.util.List;

public class TagDialog extends Dialog {
	
	private Context mContext;
	
	private List<Tag> mTags;
	
	private DeleteTagsListener mDeleteTagsListener;
	
	
	public TagDialog(Context context) {
		super(context, R.style.DialogTheme);
		this.mContext = context;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tags);
		GridView gridView = (GridView) findViewById(R.id.gridView);
		// The adapter is built from the list held when onCreate runs; if mTags is still null, that
		// null is what it receives.
		final TagAdapter adapter = new TagAdapter(mContext, mTags);
		gridView.setAdapter(adapter);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is read back from the adapter, so it matches what is drawn at that
				// position.
				Tag tag = (Tag) parent.getItemAtPosition(position);
				if(mDeleteTagsListener != null){
					mDeleteTagsListener.onDelete(tag, adapter);
				}
			}
		});
		
		
		
		
	}
	
	public void setmTags(List<Tag> mTags) {
		this.mTags = mTags;
	}
	
	public interface DeleteTagsListener{
		public void onDelete(Tag tag, TagAdapter adapter);
	}
	
	
	public void setOnDeleteTagsListener(DeleteTagsListener deleteTagsListener){
		this.mDeleteTagsListener = deleteTagsListener;
	}

}
