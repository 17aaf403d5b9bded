package com.welmelio.read.qukan.adapter;

import android.content.Context;

import com.welmelio.read.qukan.bean.Article;

import java.util.List;

/**
 * A topic's article list; its rows are the same as ArticleAdapter's.
 */
public class SpecialListAdapter extends ArticleAdapter {

	public SpecialListAdapter(Context context, List<Article> objects) {
		super(context, objects);
	}
}
