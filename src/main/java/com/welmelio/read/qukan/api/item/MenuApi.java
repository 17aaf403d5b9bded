/*
 * Manages the user's menu tags: loading them, saving the chosen set, reordering by name, searching
 * tags page by page, and listing articles for one tag name. Request methods turn bean lists into
 * form parameters or URL query values, then start a request under an event id from the 6000 range.
 * onResult and onError route each outcome to the stored listener for that id. saveMenus and
 * saveTags share one event id, so both report to the same save listener.
 */
package com.welmelio.read.qukan.api.item;

import android.net.Uri;

import com.welmelio.read.qukan.api.ApiConfig;
import com.welmelio.read.qukan.api.ErrorCode;
import com.welmelio.read.qukan.api.JsonHttpHelper;
import com.welmelio.read.qukan.api.JsonResult;
import com.welmelio.read.qukan.api.listener.OnListListener;
import com.welmelio.read.qukan.api.listener.OnNoDataListener;
import com.welmelio.read.qukan.bean.Article;
import com.welmelio.read.qukan.bean.MenuTag;
import com.welmelio.read.qukan.bean.Tag;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MenuApi extends JsonHttpHelper {

    private static final int EVENT_API_BASE = 6000;
    private static final int EVENT_GET_MENUS = EVENT_API_BASE + 1;
    private static final int EVENT_SAVE_MENUS = EVENT_API_BASE + 2;
    private static final int EVENT_ORDER_MENUS = EVENT_API_BASE + 3;
    private static final int EVENT_SEARCH_TAGS = EVENT_API_BASE + 4;
    private static final int EVENT_GET_NEWS_ARTICLES = EVENT_API_BASE + 5;

    private static final String URL_GET_MENUS = ApiConfig.WAPNEWS + "&m=myapp&c=tag&a=userTag";
    private static final String URL_SAVE_MENUS = ApiConfig.WAPNEWS + "&m=myapp&c=tag&a=saveUserTag";
    private static final String URL_ORDER_MENUS = ApiConfig.WAPNEWS + "&m=myapp&c=tag&a=tagOrder";
    /**
     * %1$d is filled with the page number by searchTags, for example page 1 gives "...&page=1".
     */
    private static final String URL_SEARCH_TAGS = ApiConfig.WAPNEWS + "&m=myapp&c=tag&a=searchTagTop&page=%1$d";
    /**
     * %1$s takes the tag name URL-encoded, so spaces, '&' and non-ASCII names stay one value.
     */
    private static final String URL_GET_NEWS = ApiConfig.WAPNEWS + "&m=myapp&c=article&a=getNewsByTagName&name=%1$s&type=json";

    private OnListListener<MenuTag> mOnGetMenusListener;
    private OnNoDataListener mOnSaveMenusListener;
    private OnNoDataListener mOnOrderMenusListener;
    private OnListListener<String> mOnSearchTagsListener;
    private OnListListener<Article> mOnGetNewsArticlesListener;

    @Override
    protected void onResult(int event, JsonResult res) {
        // Save and order results pass a null bean class because their listeners take no data.
        switch (event) {
            case EVENT_GET_MENUS:
                handleData(res, MenuTag.class, mOnGetMenusListener);
                break;
            case EVENT_SAVE_MENUS:
                handleData(res, null, mOnSaveMenusListener);
                break;
            case EVENT_ORDER_MENUS:
                handleData(res, null, mOnOrderMenusListener);
                break;
            case EVENT_SEARCH_TAGS:
                handleData(res, String.class, mOnSearchTagsListener);
                break;
            case EVENT_GET_NEWS_ARTICLES:
                handleData(res, Article.class, mOnGetNewsArticlesListener);
                break;
        }
    }

    @Override
    protected void onError(int event, ErrorCode error) {
        switch (event) {
            case EVENT_GET_MENUS:
                handleError(error, mOnGetMenusListener);
                break;
            case EVENT_SAVE_MENUS:
                handleError(error, mOnSaveMenusListener);
                break;
            case EVENT_ORDER_MENUS:
                handleError(error, mOnOrderMenusListener);
                break;
            case EVENT_SEARCH_TAGS:
                handleError(error, mOnSearchTagsListener);
                break;
            case EVENT_GET_NEWS_ARTICLES:
                handleError(error, mOnGetNewsArticlesListener);
                break;
        }
    }

    public void setOnGetMenusListener(OnListListener<MenuTag> l) {
        this.mOnGetMenusListener = l;
    }

    public void getMenus() {
        // Every value is in the URL, so this uses the beginRequest variant without a params map.
        beginRequest(EVENT_GET_MENUS, URL_GET_MENUS, "list");
    }

    public void setOnSaveMenusListener(OnNoDataListener l) {
        this.mOnSaveMenusListener = l;
    }

    public void saveMenus(List<MenuTag> tags) {
        // A LinkedHashMap keeps insertion order, so parameters keep their list order rather than
        // hash order.
        Map<String, String> parms = new LinkedHashMap<String, String>();
        // Two tags produce tagid[0], isUserTag[0], tagid[1], isUserTag[1]. An empty list sends no
        // parameters at all.
        for (int i = 0; i < tags.size(); i++) {
            parms.put("tagid["+i+"]", tags.get(i).getTagid());
            // String.valueOf turns the flag into its text form, so a boolean true becomes "true".
            parms.put("isUserTag["+i+"]", String.valueOf(tags.get(i).isUserTag()));
        }
        beginRequest(EVENT_SAVE_MENUS, URL_SAVE_MENUS, parms, "");
    }

    /**
     * This is the same parameter layout and event as saveMenus, built from Tag beans instead. Its
     * result therefore goes to the save-menus listener, and the two calls cannot be told apart
     * when they finish.
     */
    public void saveTags(List<Tag> tags) {
        Map<String, String> parms = new LinkedHashMap<String, String>();
        for (int i = 0; i < tags.size(); i++) {
            parms.put("tagid["+i+"]", tags.get(i).getTagid());
            parms.put("isUserTag["+i+"]", String.valueOf(tags.get(i).getIsUserTag()));
        }
        beginRequest(EVENT_SAVE_MENUS, URL_SAVE_MENUS, parms, "");
    }

    public void setOnOrderMenusListener(OnNoDataListener l) {
        this.mOnOrderMenusListener = l;
    }

    public void orderMenus(List<MenuTag> tags) {
        StringBuilder builder = new StringBuilder();
        // The names are joined with commas and no trailing comma. For example, tags named A, B, C
        // give "A,B,C", and an empty list gives "".
        for (int i = 0; i < tags.size(); i++) {
            builder.append(tags.get(i).getTagname());
            if (i != tags.size() - 1) {
                builder.append(",");
            }
        }
        Map<String, String> parms = new LinkedHashMap<String, String>();
        parms.put("names", builder.toString());
        beginRequest(EVENT_ORDER_MENUS, URL_ORDER_MENUS, parms, "");
    }

    public void setOnSearchTagsListener(OnListListener<String> l) {
        this.mOnSearchTagsListener = l;
    }

    public void searchTags(int page) {
        String url = String.format(URL_SEARCH_TAGS, page);
        // Like getMenus, the page lives in the URL, so no params map is sent.
        beginRequest(EVENT_SEARCH_TAGS, url, "list");
    }

    public void setOnGetNewsArticlesListener(OnListListener<Article> l) {
        this.mOnGetNewsArticlesListener = l;
    }

    public void getNewsArticles(String name) {
        // Uri.encode is applied before formatting. For example, a name with a space is sent as %20
        // rather than breaking the query.
        String url = String.format(URL_GET_NEWS, Uri.encode(name));
        beginRequest(EVENT_GET_NEWS_ARTICLES, url, "list");
    }
}
