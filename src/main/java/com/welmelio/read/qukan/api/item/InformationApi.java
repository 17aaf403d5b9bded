/*
 * Fetches article lists and saves or deletes tags by name. The two list requests send the same id,
 * newstype and page parameters to the same endpoint, but they use separate event ids so each can
 * report to its own listener. The tag calls expect no payload: they pass a null bean class and an
 * empty final argument, and report to OnNoDataListener instances. Every request goes through the
 * inherited beginRequest and comes back through the onResult and onError switches below.
 */
package com.welmelio.read.qukan.api.item;

import com.welmelio.read.qukan.api.ApiConfig;
import com.welmelio.read.qukan.api.ErrorCode;
import com.welmelio.read.qukan.api.JsonHttpHelper;
import com.welmelio.read.qukan.api.JsonResult;
import com.welmelio.read.qukan.api.listener.OnListListener;
import com.welmelio.read.qukan.api.listener.OnNoDataListener;
import com.welmelio.read.qukan.bean.Article;

import java.util.HashMap;
import java.util.Map;

public class InformationApi extends JsonHttpHelper {

    private static final int EVENT_API_BASE = 3000;
    private static final int EVENT_GET_INFORMATIONS = EVENT_API_BASE + 1;
    private static final int EVENT_GET_INFORMATIONIMAGES = EVENT_API_BASE + 2;
    private static final int EVENT_SAVE_TAG = EVENT_API_BASE + 3;
    private static final int EVENT_DELETE_TAG = EVENT_API_BASE + 4;

    private static final String URL_GET_INFORMATIONS = ApiConfig.WAPNEWS  + "&m=myapp&c=article&a=news";
    /**
     * This is the same URL as URL_GET_INFORMATIONS. Only the event id tells the two list requests
     * apart when their results come back.
     */
    private static final String URL_GET_INFORMATIONIMAGES = ApiConfig.WAPNEWS  + "&m=myapp&c=article&a=news";
    private static final String URL_SAVE_TAG = ApiConfig.WAPNEWS  + "&m=myapp&c=tag&a=saveTagByName";
    private static final String URL_DELETE_TAG = ApiConfig.WAPNEWS  + "&m=myapp&c=tag&a=deleteTagByName";

    private OnListListener<Article> mOnGetInformationsListener;
    private OnListListener<Article> mOnGetInformationsImagesListener;
    private OnNoDataListener mOnSaveTagListener;
    private OnNoDataListener mOnDeleteTagListener;

    @Override
    protected void onResult(int event, JsonResult res) {
        switch (event) {
            case EVENT_GET_INFORMATIONS:
                handleData(res, Article.class, mOnGetInformationsListener);
                break;
            case EVENT_GET_INFORMATIONIMAGES:
                handleData(res, Article.class, mOnGetInformationsImagesListener);
                break;
            case EVENT_SAVE_TAG:
                // A null class is passed because a tag save returns nothing to parse, and the
                // listener takes no data.
                handleData(res, null, mOnSaveTagListener);
                break;
            case EVENT_DELETE_TAG:
                handleData(res, null, mOnDeleteTagListener);
                break;
        }
    }

    @Override
    protected void onError(int event, ErrorCode error) {
        switch (event) {
            case EVENT_GET_INFORMATIONS:
                handleError(error, mOnGetInformationsListener);
                break;
            case EVENT_GET_INFORMATIONIMAGES:
                handleError(error, mOnGetInformationsImagesListener);
                break;
            case EVENT_SAVE_TAG:
                handleError(error, mOnSaveTagListener);
                break;
            case EVENT_DELETE_TAG:
                handleError(error, mOnDeleteTagListener);
                break;
        }
    }

    public void setOnGetInformationsListener(OnListListener<Article> l) {
        this.mOnGetInformationsListener = l;
    }

    public void getInformations(String id, String newstype, int page) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("newstype", newstype);
        params.put("page", String.valueOf(page));

        // The page is stringified, so a value of 2 is sent as "2".
        beginRequest(EVENT_GET_INFORMATIONS, URL_GET_INFORMATIONS, params, "list");
    }

    public void setOnGetInformationsImagesListener(OnListListener<Article> l) {
        this.mOnGetInformationsImagesListener = l;
    }

    public void getInformationsImages(String id, String newstype, int page) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("newstype", newstype);
        params.put("page", String.valueOf(page));

        // The parameters are identical to getInformations, so the two requests differ only in
        // which listener receives the result.
        beginRequest(EVENT_GET_INFORMATIONIMAGES, URL_GET_INFORMATIONIMAGES, params, "list");
    }

    public void setOnSaveTagListener(OnNoDataListener l) {
        this.mOnSaveTagListener = l;
    }

    public void saveTag(String tagName) {
        Map<String, String> parms = new HashMap<String, String>();
        parms.put("name", tagName);

        // The empty last argument goes with the null bean class in onResult, since no part of the
        // response is handed on as data.
        beginRequest(EVENT_SAVE_TAG, URL_SAVE_TAG, parms, "");
    }

    public void setOnDeleteTagListener(OnNoDataListener l) {
        this.mOnDeleteTagListener = l;
    }

    public void deleteTag(String tagName) {
        Map<String, String> parms = new HashMap<String, String>();
        parms.put("name", tagName);

        // This is the same parameter shape as saveTag; only the endpoint and event id differ.
        beginRequest(EVENT_DELETE_TAG, URL_DELETE_TAG, parms, "");
    }
}
