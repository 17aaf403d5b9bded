/*
 * Sends the app's account and settings requests (address lookup and edits, login, registration,
 * third-party login, user info, gender and nickname edits, tags, version check, recommended apps,
 * feedback, photo upload, logout, push settings) through the inherited JsonHttpHelper request
 * methods. Each public request method builds its URL, with String.format filling positional
 * placeholders, and an optional parameter map, then tags the request with an event id. When a
 * response or error arrives, onResult or onError switches on that id and hands the outcome to the
 * listener field for that operation. So a caller must register the listener with its setter before
 * the response comes back.
 */
package com.welmelio.read.qukan.api.item;

import com.welmelio.read.qukan.api.ApiConfig;
import com.welmelio.read.qukan.api.ErrorCode;
import com.welmelio.read.qukan.api.JsonHttpHelper;
import com.welmelio.read.qukan.api.JsonResult;
import com.welmelio.read.qukan.api.listener.OnDataListener;
import com.welmelio.read.qukan.api.listener.OnListListener;
import com.welmelio.read.qukan.api.listener.OnNoDataListener;
import com.welmelio.read.qukan.bean.Address;
import com.welmelio.read.qukan.bean.App;
import com.welmelio.read.qukan.bean.Tag;
import com.welmelio.read.qukan.bean.User;
import com.welmelio.read.qukan.bean.Version;

import java.util.HashMap;
import java.util.Map;

public class SettingApi extends JsonHttpHelper {
	/**
	 * Request ids are this base plus a distinct offset, so each operation has its own id within
	 * this class; onResult and onError rely on that to route each response back to the right
	 * listener.
	 */
	private static final int EVENT_API_BASE = 5000;
	private static final int EVENT_GET_ADDRESS = EVENT_API_BASE + 1;
	private static final int EVENT_UPDATE_ADDRESS = EVENT_API_BASE + 2;
	private static final int EVENT_LOGIN = EVENT_API_BASE + 3;
	private static final int EVENT_REGIST = EVENT_API_BASE + 4;
	private static final int EVENT_GET_TAGS = EVENT_API_BASE + 5;
	private static final int EVENT_GET_VERSION = EVENT_API_BASE + 6;
	private static final int EVENT_GET_USERINFO = EVENT_API_BASE + 7;
	private static final int EVENT_UPDATE_SEX = EVENT_API_BASE + 8;
	private static final int EVENT_GET_RECOMMEND_APP = EVENT_API_BASE + 9;
	private static final int EVENT_FEED_BACK = EVENT_API_BASE + 10;
	private static final int EVENT_UPLOAD_PHOTO = EVENT_API_BASE + 11;
	private static final int EVENT_LOGOUT = EVENT_API_BASE + 12;
	private static final int EVENT_UPDATE_NAME = EVENT_API_BASE + 13;
	private static final int EVENT_PUSH_SET = EVENT_API_BASE + 14;

	/**
	 * One listener field per operation, read only when the callback is dispatched. A setter call
	 * made while a request is pending therefore redirects that request's outcome, and two
	 * overlapping calls of the same operation report to the same listener.
	 */
	private OnDataListener<User> mOnUploadPhotoListener;
	private OnNoDataListener mOnUpdateAddressListener;
	private OnListListener<Address> mOnGetAddressListener;
	private OnDataListener<User> mOnLoginListener;
	private OnDataListener<User> mOnRegistListener;
	private OnListListener<Tag> mOnGetTagsListener;
	private OnDataListener<Version> mOnGetVersionListener;
	private OnDataListener<User> mOnGetUserInfoListener;
	private OnNoDataListener mOnUpdateSexListener;
	private OnNoDataListener mOnUpdateNameListener;
	private OnListListener<App> mOnGetRecommendAppListener;
	private OnNoDataListener mOnFeedBackListener;
	private OnNoDataListener mOnLogoutListener;
	private OnNoDataListener mOnPushSetListener;

	/**
	 * Unlike the other endpoints, this one is not built on ApiConfig; %1$s takes the user id and
	 * %2$s the key.
	 */
	private static final String URL_UPLOAD_PHOTO = "http://www.newsapp.example/center/index.php?m=app_upload&a=upload&myuid=%1$s&mykey=%2$s";

	/**
	 * The three positional placeholders take disid, myuid and mykey in that order; for example
	 * getAddress("12", "7", "k") ends the URL with disid=12&myuid=7&mykey=k, the values inserted
	 * exactly as passed.
	 */
	private static final String URL_GET_ADDRESS = ApiConfig.APPAPI
			+ "&mod=app_api_member&code=getdistrict&datatype=json&disid=%1$s&myuid=%2$s&mykey=%3$s";
	private static final String URL_UPDATE_ADDRESS = ApiConfig.APPAPI
			+ "&mod=app_api_member&code=editmember&type=address&datatype=json&myuid=%1$s&mykey=%2$s";

	/* 登录 */
	private static final String URL_LOGIN = ApiConfig.APPAPI
			+ "&mod=app_api_login&code=dologin&datatype=json";
	/* 注册 */
	private static final String URL_REGIST = ApiConfig.APPAPI
			+ "&mod=app_api_register&code=doregister&datatype=json";
	/* 获取标签 */
	private static final String URL_GET_TAGS = ApiConfig.WAPNEWS
			+ "&m=myapp&c=tag&a=getRandTag";
	/* 操作检测版本的接口Start */
	private static final String URL_GET_VERSION = ApiConfig.WAPNEWS
			+ "&m=myapp&c=other&a=getVersion";

	private static final String URL_GET_USERINFO = ApiConfig.APPAPI
			+ "&mod=app_api_member&code=getuser&datatype=json&getuid=%1$s&myuid=%2$s&mykey=%3$s";
	private static final String URL_UPDATE_SEX = ApiConfig.APPAPI
			+ "&mod=app_api_member&code=editmember&type=gender&datatype=json&myuid=%1$s&mykey=%2$s";
	private static final String URL_GET_RECOMMEND_APP = ApiConfig.WAPNEWS
			+ "&m=myapp&c=other&a=appCommend";
	/* 反馈 */
	private static final String URL_FEED_BACK = ApiConfig.WAPNEWS
			+ "&m=myapp&c=other&a=idea";

	private static final String URL_LOGOUT = ApiConfig.APPAPI
			+ "&mod=app_api_member&code=logout&datatype=json&myuid=%1$s&mykey=%2$s";

	/* 修改昵称 */
	private static final String URL_UPDATE_NAME = ApiConfig.APPAPI
			+ "&mod=app_api_member&code=editmember&type=nickname&datatype=json&myuid=%1$s&mykey=%2$s";

	/* 新浪登陆接口 */
	private static final String URL_LOGIN_BY_SINA = ApiConfig.APPAPI
			+ "&mod=app_api_auth&code=sinacheck";
	/* 腾讯微博 */
	private static final String URL_LOGIN_BY_TENCENT = ApiConfig.APPAPI
			+ "&mod=app_api_auth&code=qqcheck";
	/* QQ登录 */
	private static final String URL_LOGIN_BY_QQ = ApiConfig.APPAPI
			+ "&mod=app_api_auth&code=qqopencheck";

	/* 推送设置 */
	private static final String URL_PUSH_SET = ApiConfig.WAPNEWS
			+ "&m=myapp&c=other&a=hotPushSet";

	/**
	 * Converts a successful result for the given event with handleData, passing the bean class to
	 * build and that operation's listener; events not listed here are ignored.
	 */
	@Override
	protected void onResult(int event, JsonResult result) {
		switch (event) {

		case EVENT_GET_ADDRESS:
			handleData(result, Address.class, mOnGetAddressListener);
			break;
		case EVENT_UPDATE_ADDRESS:
			// Operations whose listener is an OnNoDataListener pass null as the class, since no
			// bean is built from their response.
			handleData(result, null, mOnUpdateAddressListener);
			break;
		case EVENT_LOGIN:
			handleData(result, User.class, mOnLoginListener);
			break;
		case EVENT_REGIST:
			handleData(result, User.class, mOnRegistListener);
			break;
		case EVENT_GET_TAGS:
			handleData(result, Tag.class, mOnGetTagsListener);
			break;
		case EVENT_GET_VERSION:
			handleData(result, Version.class, mOnGetVersionListener);
			break;
		case EVENT_GET_USERINFO:
			handleData(result, User.class, mOnGetUserInfoListener);
			break;
		case EVENT_UPDATE_SEX:
			handleData(result, null, mOnUpdateSexListener);
			break;
		case EVENT_GET_RECOMMEND_APP:
			handleData(result, App.class, mOnGetRecommendAppListener);
			break;
		case EVENT_FEED_BACK:
			handleData(result, null, mOnFeedBackListener);
			break;
		case EVENT_UPLOAD_PHOTO:
			handleData(result, User.class, mOnUploadPhotoListener);
			break;
		case EVENT_LOGOUT:
			handleData(result, null, mOnLogoutListener);
			break;
		case EVENT_UPDATE_NAME:
			handleData(result, null, mOnUpdateNameListener);
			break;
		case EVENT_PUSH_SET:
			handleData(result, null, mOnPushSetListener);
			break;
		default:
			break;
		}
	}

	/**
	 * Mirrors onResult: the same event ids map to the same listeners, but here handleError passes
	 * them the error code instead of data.
	 */
	@Override
	protected void onError(int event, ErrorCode code) {
		switch (event) {

		case EVENT_GET_ADDRESS:
			handleError(code, mOnGetAddressListener);
			break;
		case EVENT_UPDATE_ADDRESS:
			handleError(code, mOnUpdateAddressListener);
			break;
		case EVENT_LOGIN:
			handleError(code, mOnLoginListener);
			break;
		case EVENT_REGIST:
			handleError(code, mOnRegistListener);
			break;
		case EVENT_GET_TAGS:
			handleError(code, mOnGetTagsListener);
			break;
		case EVENT_GET_VERSION:
			handleError(code, mOnGetVersionListener);
			break;
		case EVENT_GET_USERINFO:
			handleError(code, mOnGetUserInfoListener);
			break;
		case EVENT_UPDATE_SEX:
			handleError(code, mOnUpdateSexListener);
			break;
		case EVENT_GET_RECOMMEND_APP:
			handleError(code, mOnGetRecommendAppListener);
			break;
		case EVENT_FEED_BACK:
			handleError(code, mOnFeedBackListener);
			break;
		case EVENT_UPLOAD_PHOTO:
			handleError(code, mOnUploadPhotoListener);
			break;
		case EVENT_LOGOUT:
			handleError(code, mOnLogoutListener);
			break;
		case EVENT_UPDATE_NAME:
			handleError(code, mOnUpdateNameListener);
			break;
		case EVENT_PUSH_SET:
			handleError(code, mOnPushSetListener);
			break;
		default:
			break;
		}
	}

	public void setOnGetAddressListener(OnListListener<Address> listener) {
		mOnGetAddressListener = listener;
	}

	/**
	 * List endpoints such as this one pass "list" as the last argument to beginRequest, and their
	 * listener is an OnListListener; single-object and no-data endpoints pass an empty string.
	 */
	public void getAddress(String disid, String myuid, String mykey) {
		String url = String.format(URL_GET_ADDRESS, disid, myuid, mykey);

		beginRequest(EVENT_GET_ADDRESS, url, "list");
	}

	public void setOnUpdateAddressListener(OnNoDataListener listener) {
		mOnUpdateAddressListener = listener;
	}

	/**
	 * The user id and key go into the query string, while the three address parts go in the
	 * parameter map; the result reaches mOnUpdateAddressListener with no data.
	 */
	public void updateAddress(String myuid, String mykey, String province,
			String city, String area) {
		String url = String.format(URL_UPDATE_ADDRESS, myuid, mykey);

		Map<String, String> parms = new HashMap<String, String>();

		parms.put("province", province);
		parms.put("city", city);
		parms.put("area", area);

		beginRequest(EVENT_UPDATE_ADDRESS, url, parms, "");
	}

	public void setOnLoginListener(OnDataListener<User> listener) {
		mOnLoginListener = listener;
	}

	/**
	 * Credentials travel only in the parameter map, since URL_LOGIN has no placeholders; a User
	 * built from the response goes to mOnLoginListener.
	 */
	public void login(String username, String password) {
		Map<String, String> parms = new HashMap<String, String>();

		parms.put("username", username);
		parms.put("password", password);

		beginRequest(EVENT_LOGIN, URL_LOGIN, parms, "");
	}

	public void setOnRegistListener(OnDataListener<User> listener) {
		mOnRegistListener = listener;
	}

	public void regist(String username, String password) {

		Map<String, String> parms = new HashMap<String, String>();

		parms.put("username", username);
		parms.put("password", password);

		beginRequest(EVENT_REGIST, URL_REGIST, parms, "");
	}

	public void setOnGetTagsListener(OnListListener<Tag> listener) {
		mOnGetTagsListener = listener;
	}

	/**
	 * Takes no arguments; URL_GET_TAGS is used unchanged and the Tag list goes to
	 * mOnGetTagsListener.
	 */
	public void getTags() {
		beginRequest(EVENT_GET_TAGS, URL_GET_TAGS, "list");
	}

	public void setOnGetVersionListener(OnDataListener<Version> listener) {
		mOnGetVersionListener = listener;
	}

	/**
	 * The device type is the only parameter, and the Version result goes to mOnGetVersionListener.
	 */
	public void getVersion(String devicetype) {
		Map<String, String> parms = new HashMap<String, String>();

		parms.put("devicetype", devicetype);

		beginRequest(EVENT_GET_VERSION, URL_GET_VERSION, parms, "");
	}

	public void setOnGetUserInfoListener(OnDataListener<User> listener) {
		mOnGetUserInfoListener = listener;
	}

	/**
	 * getuid selects the user to read, while myuid and mykey identify the caller; no parameter map
	 * is sent.
	 */
	public void getUserInfo(String getuid, String myuid, String mykey) {
		String url = String.format(URL_GET_USERINFO, getuid, myuid, mykey);
		beginRequest(EVENT_GET_USERINFO, url, "");
	}

	public void setOnUpdateSexListener(OnNoDataListener listener) {
		mOnUpdateSexListener = listener;
	}

	public void updateSex(String myuid, String mykey, String gender) {
		String url = String.format(URL_UPDATE_SEX, myuid, mykey);

		Map<String, String> parms = new HashMap<String, String>();

		parms.put("gender", gender);

		beginRequest(EVENT_UPDATE_SEX, url, parms, "");
	}

	public void setOnGetRecommendAppListener(OnListListener<App> listener) {
		mOnGetRecommendAppListener = listener;
	}

	/**
	 * Same device-type parameter as getVersion, but the response is read as a list of App under
	 * the "list" key.
	 */
	public void getRecommendApp(String devicetype) {

		Map<String, String> parms = new HashMap<String, String>();

		parms.put("devicetype", devicetype);

		beginRequest(EVENT_GET_RECOMMEND_APP, URL_GET_RECOMMEND_APP, parms,
				"list");
	}

	public void setOnFeedBackListener(OnNoDataListener listener) {
		mOnFeedBackListener = listener;
	}

	public void feedBack(String content) {
		Map<String, String> parms = new HashMap<String, String>();

		parms.put("content", content);

		beginRequest(EVENT_FEED_BACK, URL_FEED_BACK, parms, "");
	}

	public void setOnUploadPhotoListener(OnDataListener<User> listener) {
		mOnUploadPhotoListener = listener;
	}

	/**
	 * Returns whatever uploadFile gives for the formatted URL and local file path to the caller
	 * directly, instead of going through beginRequest with an event id.
	 */
	public String uploadPhoto(String myuid, String mykey, String path) {
		String url = String.format(URL_UPLOAD_PHOTO, myuid, mykey);

		return uploadFile(url, path);

	}

	public void setOnLogoutListener(OnNoDataListener listener) {
		mOnLogoutListener = listener;
	}

	public void logout(String myuid, String mykey) {
		String url = String.format(URL_LOGOUT, myuid, mykey);
		beginRequest(EVENT_LOGOUT, url, "");
	}

	public void setOnUpdateNameListener(OnNoDataListener listener) {
		mOnUpdateNameListener = listener;
	}

	public void updateName(String myuid, String mykey, String nickname) {
		String url = String.format(URL_UPDATE_NAME, myuid, mykey);

		Map<String, String> parms = new HashMap<String, String>();

		parms.put("nickname", nickname);

		beginRequest(EVENT_UPDATE_NAME, url, parms, "");
	}

	/**
	 * Packs the third-party profile fields into one parameter map and picks the endpoint from
	 * plat. The request goes through beginRequestXml, which is given no event id, so none of this
	 * class's listeners are chosen here.
	 */
	public void loginBy(String plat, String authname, String authopenid,
			String authsecret, String gender, String description,
			String location, String avatar, String nickname) {
		Map<String, String> parms = new HashMap<String, String>();

		parms.put("authname", authname);
		parms.put("authopenid", authopenid);
		parms.put("authsecret", authsecret);
		parms.put("gender", gender);
		parms.put("description", description);
		parms.put("location", location);
		parms.put("avatar", avatar);
		parms.put("nickname", nickname);

		String url = "";

		// plat must match one of the three names exactly and with the same case; String.equals is
		// called on plat, so a null plat throws NullPointerException.
		if (plat.equals("SinaWeibo")) {
			url = URL_LOGIN_BY_SINA;
		} else if (plat.equals("TencentWeibo")) {
			url = URL_LOGIN_BY_TENCENT;
		} else if (plat.equals("QQ")) {
			url = URL_LOGIN_BY_QQ;
		}

		beginRequestXml(url, parms);

	}

	public void setOnPushSetListener(OnNoDataListener listener) {
		mOnPushSetListener = listener;
	}

	/**
	 * Both values go in the parameter map against the fixed URL_PUSH_SET, and the outcome reaches
	 * mOnPushSetListener with no data.
	 */
	public void pushSet(String set, String usertype) {
		Map<String, String> parms = new HashMap<String, String>();

		parms.put("set", set);
		parms.put("usertype", usertype);

		beginRequest(EVENT_PUSH_SET, URL_PUSH_SET, parms, "");

	}

}
