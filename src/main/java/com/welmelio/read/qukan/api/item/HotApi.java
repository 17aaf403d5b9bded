/*
 * Fetches one page of hot articles and delivers them as a list of Hot beans to a single list
 * listener. getHots starts the request under its event id, and onResult or onError routes the
 * outcome to the listener stored by setOnGetHotsListener.
 */
package com.welmelio.read.qukan.api.item;

import com.welmelio.read.qukan.api.ApiConfig;
import com.welmelio.read.qukan.api.ErrorCode;
import com.welmelio.read.qukan.api.JsonHttpHelper;
import com.welmelio.read.qukan.api.JsonResult;
import com.welmelio.read.qukan.api.listener.OnListListener;
import com.welmelio.read.qukan.bean.Hot;

import java.util.HashMap;
import java.util.Map;

public class HotApi extends JsonHttpHelper {

    /**
     * A base of 1000 keeps this class's only event, 1001, apart from the ids used by the other API
     * classes.
     */
    private static final int EVENT_API_BASE = 1000;
    private static final int EVENT_GET_HOTS = EVENT_API_BASE + 1;
    private static final String URL_GET_HOTS = ApiConfig.WAPNEWS + "&m=myapp&c=article&a=hot";

    private OnListListener<Hot> mOnGetHotsListener;

    @Override
    protected void onResult(int event, JsonResult res) {
        // Only EVENT_GET_HOTS is handled, so any other id reaching this class is silently dropped.
        switch (event) {
            case EVENT_GET_HOTS:
                handleData(res, Hot.class, mOnGetHotsListener);
                break;
        }
    }

    @Override
    protected void onError(int event, ErrorCode error) {
        switch (event) {
            case EVENT_GET_HOTS:
                handleError(error, mOnGetHotsListener);
                break;
        }
    }

    public void setOnGetHotsListener(OnListListener<Hot> l) {
        this.mOnGetHotsListener = l;
    }

    public void getHots(int page) {
        Map<String, String> parms = new HashMap<String, String>();
        // The params map holds strings only, so the page number is converted, for example 3
        // becomes "3".
        parms.put("page", String.valueOf(page));

        beginRequest(EVENT_GET_HOTS, URL_GET_HOTS, parms, "list");
    }
}
