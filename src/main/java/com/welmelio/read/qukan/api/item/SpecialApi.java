/*
 * Fetches topic articles: getSpecial asks for one page of topics and getSpecialList asks for the
 * articles under a given article id. Each request is sent through JsonHttpHelper.beginRequest with
 * its own event id. onResult and onError switch on that id to pass the Article data or the error
 * code to the listener registered for that request, so the listener must be set before the
 * response arrives.
 */
package com.welmelio.read.qukan.api.item;

import com.welmelio.read.qukan.api.ApiConfig;
import com.welmelio.read.qukan.api.ErrorCode;
import com.welmelio.read.qukan.api.JsonHttpHelper;
import com.welmelio.read.qukan.api.JsonResult;
import com.welmelio.read.qukan.api.listener.OnDataListener;
import com.welmelio.read.qukan.api.listener.OnListListener;
import com.welmelio.read.qukan.bean.Article;

import java.util.HashMap;
import java.util.Map;

public class SpecialApi extends JsonHttpHelper {
	/**
	 * Ids are this base plus an offset, giving the two requests distinct ids for the dispatch in
	 * onResult and onError.
	 */
	private static final int EVENT_API_BASE = 4000;
	private static final int EVENT_GET_SPECIAL = EVENT_API_BASE + 1;
	private static final int EVENT_GET_SPECIALLIST = EVENT_API_BASE + 2;

	private OnDataListener<Article> mOnGetSpecialListener;
	private OnListListener<Article> mOnGetSpecialListListener;

	/* 操作专题新闻列表的接口开始 */
	private static final String URL_GET_SPECIAL = ApiConfig.WAPNEWS
			+ "&m=myapp&c=article&a=topic";

	private static final String URL_GET_SPECIALLIST = ApiConfig.WAPNEWS
			+ "&m=myapp&c=article&a=topiclist";

	/**
	 * Both events build Article beans; EVENT_GET_SPECIAL goes to a single-object listener and
	 * EVENT_GET_SPECIALLIST to a list listener.
	 */
	@Override
	protected void onResult(int event, JsonResult result) {
		switch (event) {
		case EVENT_GET_SPECIAL:
			handleData(result, Article.class, mOnGetSpecialListener);
			break;

		
		case EVENT_GET_SPECIALLIST:
			handleData(result, Article.class, mOnGetSpecialListListener);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onError(int event, ErrorCode code) {
		switch (event) {
		case EVENT_GET_SPECIAL:
			handleError(code, mOnGetSpecialListener);
			break;
	
		case EVENT_GET_SPECIALLIST:
			handleError(code, mOnGetSpecialListListener);
			break;
		default:
			break;
		}

	}

	public void setOnGetSpecialListener(OnDataListener<Article> listener) {
		mOnGetSpecialListener = listener;
	}

	/**
	 * The page number is sent as its decimal string, so for example page 3 becomes the parameter
	 * page=3.
	 */
	public void getSpecial(int page) {

		Map<String, String> params = new HashMap<String, String>();

		params.put("page", String.valueOf(page));

		// Passes "topic" as the last argument where the list endpoint passes "list".
		beginRequest(EVENT_GET_SPECIAL, URL_GET_SPECIAL, params, "topic");
	}

	public void setOnGetSpecialListListener(OnListListener<Article> listener) {
		mOnGetSpecialListListener = listener;
	}

	/**
	 * articleid is sent as given in the parameter map; the resulting Article list goes to
	 * mOnGetSpecialListListener.
	 */
	public void getSpecialList(String articleid) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("articleid", articleid);

		beginRequest(EVENT_GET_SPECIALLIST, URL_GET_SPECIALLIST, params, "list");
	}

}
