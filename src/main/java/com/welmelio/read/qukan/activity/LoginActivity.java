/*
 * Signs a user in either with a typed name and password or through a third-party authorization. On
 * success it stores the resulting User in the shared CommonData singleton, returns LOGINSUCCESS to
 * its caller and closes. Password logins go through SettingApi.login and answer on the
 * OnDataListener set here. Third-party logins are authorized by ThirdParty, whose onComplete maps
 * each platform's profile fields onto SettingApi.loginBy. The activity's Handler is also published
 * through CommonData, so replies that arrive as messages are parsed here as XML or shown as
 * errors, and a successful registration launched from this screen also counts as a login.
 */
package com.welmelio.read.qukan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.welmelio.read.qukan.R;
import com.welmelio.read.qukan.api.ErrorCode;
import com.welmelio.read.qukan.api.item.SettingApi;
import com.welmelio.read.qukan.api.listener.OnDataListener;
import com.welmelio.read.qukan.bean.User;
import com.welmelio.read.qukan.data.CommonData;
import com.welmelio.read.qukan.dialog.ToastDialog;
import com.welmelio.read.qukan.util.MD5Util;
import com.welmelio.read.qukan.util.ThirdParty;
import com.welmelio.read.qukan.util.ThirdParty.OnAuthorizeListener;
import com.welmelio.read.qukan.util.ToastUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LoginActivity extends Activity {
	
	/**
	 * Request code for RegistActivity; onActivityResult only acts on results that carry this code.
	 */
	private int LoginRequest = 100;
	/**
	 * Result code handed back to the caller on every successful path: an XML reply, the API
	 * listener, or a finished registration.
	 */
	public static final int LOGINSUCCESS = 300;
	/**
	 * Built during field initialisation with the no-argument constructor, so it binds to the
	 * looper of the thread that creates the activity; handleMessage therefore runs there and may
	 * show dialogs and finish the activity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 0: XML response body, what 1: ErrorCode
			if (msg.what == 0) {
				String res = (String) msg.obj;
				XmlPullParser parser = Xml.newPullParser();
				// The defaults mean failure: unless the reply contains a status of true and an
				// errorno of 1, the login is rejected.
				boolean status = false;
				int errorno = -1;
				String message = null;
				User user = null;
				try {
					parser.setInput(new StringReader(res));
					int event = parser.getEventType();
					while(event != XmlPullParser.END_DOCUMENT) {
						switch (event) {
						case XmlPullParser.START_TAG:
							if ("status".equals(parser.getName())) {
								status =Boolean.parseBoolean(parser.nextText());
								if (status) {
									// A User exists only once a status tag reading true has been
									// seen, so myuid, mykey and avatar tags that come before
									// status, or after a false status, are dropped.
									user = new User();
								}
							}
							else if ("errorno".equals(parser.getName())) {
								errorno = Integer.parseInt(parser.nextText());
							}
							else if ("message".equals(parser.getName())) {
								message = parser.nextText();
							}
							else if ("myuid".equals(parser.getName())) {
								String myuid = parser.nextText();
								if (user != null) {
									user.setMyuid(myuid);
								}
							}
							else if ("mykey".equals(parser.getName())) {
								String mykey = parser.nextText();
								if (user != null) {
									user.setMykey(mykey);
								}
							}
							else if ("avatar".equals(parser.getName())) {
								String avatar = parser.nextText();
								if (user != null) {
									user.setAvatar(avatar);
								}
							}
							break;
						}
						// nextText leaves the parser on the END_TAG of the element it read, so
						// next moves on to the event after that element.
						event = parser.next();
					}
					// For example, status true with errorno 0 falls through to a dialog showing
					// the server's message, while status true with errorno 1 succeeds even if no
					// myuid tag was present.
					if (status && errorno == 1 && user != null) {
						CommonData.getInstance().setmUser(user);
						setResult(LOGINSUCCESS);
						finish();
					} else {
						ToastDialog dialog = new ToastDialog(LoginActivity.this);
						dialog.setResult(false, message);
						dialog.show();
					}
					
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					ToastDialog dialog = new ToastDialog(LoginActivity.this);
					dialog.setResult(false, "数据错误");
					dialog.show();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 1) {
				ErrorCode code = (ErrorCode) msg.obj;
				ToastDialog dialog = new ToastDialog(LoginActivity.this);
				if (code.equals(ErrorCode.NetworkError)) {
					dialog.setResult(false, "网络错误");
				} else if (code.equals(ErrorCode.ServerError)) {
					dialog.setResult(false, "服务器错误");
				} else if (code.equals(ErrorCode.DataError)) {
					dialog.setResult(false, "数据错误");
				}
				dialog.show();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login);
		
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.regist).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegistActivity.class);
				startActivityForResult(intent, LoginRequest);
			}
		});
		// One ThirdParty instance serves all three platform buttons, so the single listener set
		// below receives every authorization outcome.
		final ThirdParty thirdParty = new ThirdParty();
		findViewById(R.id.sina).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				thirdParty.authorize(new SinaWeibo(LoginActivity.this));
			}
		});
		findViewById(R.id.tencent).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				thirdParty.authorize(new TencentWeibo(LoginActivity.this));
			}
		});
		findViewById(R.id.qq).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				thirdParty.authorize(new QQ(LoginActivity.this));
			}
		});
		
		// The api and the toast are shared by the third-party callback and the password login
		// button.
		final SettingApi api = new SettingApi();
		final Toast toast = ToastUtil.showToast(LoginActivity.this);
		thirdParty.setOnAuthorizeListener(new OnAuthorizeListener() {
			
			@Override
			public void onError() {
				toast.setText(getString(R.string.auth_error));
				toast.show();
			}
			
			@Override
			public void onComplete(String plat, String userId,
					HashMap<String, Object> userInfo) {
				toast.setText(getString(R.string.logining));
				toast.show();
				String authname = null;
				String authopenid = null;
				String authsecret = null;
				String sex = null;
				String intro = null;
				String address = null;
				String portrait = null;
				String weiboname = null;
				// Each platform names its profile fields differently, and plat is matched against
				// fixed platform names; a name that matches none leaves every field null.
				if (plat.equals("SinaWeibo")) {
					authname = (String) userInfo.get("screen_name");
					// The id is converted with toString rather than cast, so an id stored as a
					// non-String value is still accepted; Tencent's sex is handled the same way.
					authopenid = userInfo.get("id").toString();
					sex = (String) userInfo.get("gender");
					intro = (String) userInfo.get("description");
					address = (String) userInfo.get("location");
					portrait = (String) userInfo.get("avatar_large");
					weiboname = (String) userInfo.get("name");
				} else if (plat.equals("TencentWeibo")) {
					authname = (String) userInfo.get("name");
					authopenid = (String) userInfo.get("openid");
					sex = userInfo.get("sex").toString();
					intro = (String) userInfo.get("introduction");
					address = (String) userInfo.get("location");
					portrait = (String) userInfo.get("head");
					weiboname = (String) userInfo.get("nick");
				} else if (plat.equals("QQ")) {
					// The QQ branch reads no screen name, so authname is the first ten characters
					// of the user id, and intro and address are sent as empty strings.
					authopenid = userId;
					authname = authopenid.substring(0, 10);
					sex = (String) userInfo.get("gender");
					intro = "";
					address = "";
					portrait = (String) userInfo.get("figureurl_qq_2");
					weiboname = (String) userInfo.get("nickname");
				}
				
				// authsecret is the MD5 of a fixed prefix followed by authname and authopenid, so
				// it changes whenever either of those changes.
				authsecret = MD5Util.string2MD5("YOUR_SETTING_APP_KEY"+authname+authopenid);
				
				api.loginBy(plat, authname, authopenid, authsecret ,sex, intro, address, portrait, weiboname);
			}
			
			@Override
			public void onCancel() {
				toast.setText(getString(R.string.auth_cancel));
				toast.show();
			}
		});
		
		final EditText name_text = (EditText)findViewById(R.id.name);
		final EditText password_text = (EditText)findViewById(R.id.password);
		api.setOnLoginListener(new OnDataListener<User>() {

			@Override
			public void onData(boolean status, User data, String errorno,
					String message) {
				// A true status alone is not enough; a null User also fails and shows the returned
				// message.
				if (status && data != null) {
					CommonData.getInstance().setmUser(data);
					setResult(LOGINSUCCESS);
					finish();
				} else {
					ToastDialog dialog = new ToastDialog(LoginActivity.this);
					dialog.setResult(false, message);
					dialog.show();
				}
			}

			@Override
			public void onError(ErrorCode code) {
				ToastDialog dialog = new ToastDialog(LoginActivity.this);
				if (code.equals(ErrorCode.NetworkError)) {
					dialog.setResult(false, "网络错误");
				} else if (code.equals(ErrorCode.ServerError)) {
					dialog.setResult(false, "服务器错误");
				} else if (code.equals(ErrorCode.DataError)) {
					dialog.setResult(false, "数据错误");
				}
				dialog.show();
			}
			
		});
		findViewById(R.id.login).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String name = name_text.getText().toString();
				String password = password_text.getText().toString();
				// The blank checks trim, so a name made only of spaces is rejected, but the name
				// and password are sent to the api as typed.
				if (name == null || name.trim().equals("")) {
					ToastDialog dialog = new ToastDialog(LoginActivity.this);
					dialog.setResult(false, "用户名不能为空");
					dialog.show();
					return;
				}
				if (password == null || password.trim().equals("")) {
					ToastDialog dialog = new ToastDialog(LoginActivity.this);
					dialog.setResult(false, "密码不能为空");
					dialog.show();
					return;
				}
				api.login(name, password);
			}
		});
		
		// Registered after all listeners are set, so messages posted through CommonData reach
		// handleMessage.
		CommonData.getInstance().setmHandler(mHandler);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RegistActivity took CommonData's handler; third-party replies come back here again
		CommonData.getInstance().setmHandler(mHandler);
		// A successful registration also closes this screen and passes LOGINSUCCESS on; any other
		// result leaves the screen open.
		if (requestCode == LoginRequest && resultCode == RegistActivity.REGISTSUCCESS) {
			setResult(LOGINSUCCESS);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// A closed screen lets go of CommonData's handler unless another screen took it
		if (CommonData.getInstance().getmHandler() == mHandler)
			CommonData.getInstance().setmHandler(null);
		super.onDestroy();
	}
}
