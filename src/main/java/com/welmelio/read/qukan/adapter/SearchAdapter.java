package com.welmelio.read.qukan.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.welmelio.read.qukan.R;

import java.util.List;

/**
 * Tag names in the search grid, one text cell each; ArrayAdapter binds the string to R.id.text.
 */
public class SearchAdapter extends ArrayAdapter<String> {

	public SearchAdapter(Context context, List<String> objects) {
		super(context, R.layout.layout_text_item, R.id.text, objects);
	}
}
