/*
 * Wraps the article endpoints: article details, related articles, posting a comment, the article's
 * WeiBo topic id, and paged replies. Each public request method builds its URL and parameters and
 * starts a request tagged with its own event id through the inherited beginRequest. When the
 * request finishes, onResult or onError switches on that id and hands the outcome, with the bean
 * class to parse into, to whichever listener the matching setter last stored. Each listener field
 * is read only at dispatch time, so it should be set before the response arrives.
 */
package com.welmelio.read.qukan.api.item;

import com.welmelio.read.qukan.api.ApiConfig;
import com.welmelio.read.qukan.api.ErrorCode;
import com.welmelio.read.qukan.api.JsonHttpHelper;
import com.welmelio.read.qukan.api.JsonResult;
import com.welmelio.read.qukan.api.listener.OnDataListener;
import com.welmelio.read.qukan.api.listener.OnListListener;
import com.welmelio.read.qukan.bean.Article;
import com.welmelio.read.qukan.bean.Reply;
import com.welmelio.read.qukan.bean.WeiBo;

import java.util.HashMap;
import java.util.Map;

public class ArticleApi extends JsonHttpHelper {

    /**
     * Ids run from 2001 to 2005. The other shown API classes start at 1000, 3000 and 6000, so ids
     * do not collide between classes.
     */
    private static final int EVENT_API_BASE = 2000;
    private static final int EVENT_GET_ARTICLE_DETAILS = EVENT_API_BASE + 1;
    private static final int EVENT_GET_RELEVANCE = EVENT_API_BASE + 2;
    private static final int EVENT_SEND_COMMENT = EVENT_API_BASE + 3;
    private static final int EVENT_GET_ARTICLE_WEIBO_ID = EVENT_API_BASE + 4;
    private static final int EVENT_GET_REPLIES = EVENT_API_BASE + 5;

    /**
     * Each suffix begins with '&', so it adds to the query string the base URL already carries.
     */
    private static final String URL_GET_ARTICLE_DETAILS = ApiConfig.WAPNEWS + "&m=myapp&c=article&a=getDetail";
    private static final String URL_GET_RELEVANCE = ApiConfig.WAPNEWS + "&m=myapp&c=article&a=relevance";
    /**
     * The three positional slots are filled by sendComment in the order ispush, myuid, mykey.
     */
    private static final String URL_SEND_COMMENT = ApiConfig.APPAPI + "&mod=app_api_topic&code=reply&type=add&datatype=json&ispush=%1$s&myuid=%2$s&mykey=%3$s";
    private static final String URL_GET_ARTICLE_WEIBO_ID = ApiConfig.WAPNEWS  + "&m=myapp&c=article&a=pushWeibo";
    /**
     * %2$d needs an int, which getReplies supplies as its page argument.
     */
    private static final String URL_GET_REPLIES = ApiConfig.APPAPI  + "&mod=app_api_comment&code=replylist&datatype=json&tid=%1$s&page=%2$d";

    /**
     * Each field is read when its request's result or error is dispatched. Replacing it after a
     * request starts redirects that pending result to the new listener.
     */
    private OnDataListener<Article> mOnGetArticleDetailsListener;
    private OnListListener<Article> mOnGetRelevanceListener;
    private OnDataListener<WeiBo> mOnSendCommentListener;
    private OnDataListener<String> mOnGetArticleWeiBoIdListener;
    private OnListListener<Reply> mOnGetRepliesListener;

    @Override
    protected void onResult(int event, JsonResult res) {
        // An event id that matches no case is ignored, so a new request type needs a case added
        // here and in onError.
        switch (event) {
            case EVENT_GET_ARTICLE_DETAILS:
                handleData(res, Article.class, mOnGetArticleDetailsListener);
                break;
            case EVENT_GET_RELEVANCE:
                handleData(res, Article.class, mOnGetRelevanceListener);
                break;
            case EVENT_SEND_COMMENT:
                handleData(res, WeiBo.class, mOnSendCommentListener);
                break;
            case EVENT_GET_ARTICLE_WEIBO_ID:
                handleData(res, String.class, mOnGetArticleWeiBoIdListener);
                break;
            case EVENT_GET_REPLIES:
                handleData(res, Reply.class, mOnGetRepliesListener);
                break;
        }
    }

    @Override
    protected void onError(int event, ErrorCode error) {
        // Mirrors the cases in onResult, so every request type reports failure to the same
        // listener that receives its success.
        switch (event) {
            case EVENT_GET_ARTICLE_DETAILS:
                handleError(error, mOnGetArticleDetailsListener);
                break;
            case EVENT_GET_RELEVANCE:
                handleError(error, mOnGetRelevanceListener);
                break;
            case EVENT_SEND_COMMENT:
                handleError(error, mOnSendCommentListener);
                break;
            case EVENT_GET_ARTICLE_WEIBO_ID:
                handleError(error, mOnGetArticleWeiBoIdListener);
                break;
            case EVENT_GET_REPLIES:
                handleError(error, mOnGetRepliesListener);
                break;
        }
    }

    public void setOnGetArticleDetailsListener(OnDataListener<Article> l) {
        this.mOnGetArticleDetailsListener = l;
    }

    public void getArticleDetails(String articleid, String catid, String uid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("articleid", articleid);
        params.put("catid", catid);
        params.put("uid", uid);
        // Passes "data" as the last argument, while list requests pass "list". This matches the
        // single-object listener for this event.
        beginRequest(EVENT_GET_ARTICLE_DETAILS, URL_GET_ARTICLE_DETAILS, params, "data");
    }

    public void setOnGetRelevanceListener(OnListListener<Article> l) {
        this.mOnGetRelevanceListener = l;
    }

    public void getRelevance(String articleid, String catid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("articleid", articleid);
        params.put("catid", catid);
        // Uses "list" because the result goes to an OnListListener of Article.
        beginRequest(EVENT_GET_RELEVANCE, URL_GET_RELEVANCE, params, "list");
    }

    public void setOnSendCommentListener(OnDataListener<WeiBo> l) {
        this.mOnSendCommentListener = l;
    }

    public void sendComment(String ispush, String myuid, String mykey, String content, String totid, String from) {
        // The account values go into the URL's query string, while the comment body and target go
        // in the params map. For example, ispush "1", myuid "7" and mykey "k" give
        // "...&ispush=1&myuid=7&mykey=k".
        String url = String.format(URL_SEND_COMMENT, ispush, myuid, mykey);
        Map<String, String> params = new HashMap<String, String>();
        params.put("content", content);
        params.put("totid", totid);
        params.put("from", from);
        // Passes "item" as the last argument, and the result is parsed as a WeiBo for the
        // single-data listener.
        beginRequest(EVENT_SEND_COMMENT, url, params, "item");
    }

    public void setOnGetArticleWeiBoIdListener(OnDataListener<String> l) {
        this.mOnGetArticleWeiBoIdListener = l;
    }

    public void getArticleWeiBoId(String articleid, String catid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("articleid", articleid);
        params.put("catid", catid);
        // Passes "wbTopicid" as the last argument, and the value is parsed as a String.
        beginRequest(EVENT_GET_ARTICLE_WEIBO_ID, URL_GET_ARTICLE_WEIBO_ID, params, "wbTopicid");
    }

    public void setOnGetRepliesListener(OnListListener<Reply> l) {
        this.mOnGetRepliesListener = l;
    }

    public void getReplies(String tid, int page) {
        // For example, tid "55" with page 2 gives "...&tid=55&page=2". This call uses the
        // three-argument beginRequest because every value is already in the URL.
        String url = String.format(URL_GET_REPLIES, tid, page);
        beginRequest(EVENT_GET_REPLIES, url, "list");
    }
}
