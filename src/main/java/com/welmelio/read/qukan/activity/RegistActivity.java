/*
 * Registration screen with a username and password form sent through SettingApi, plus sign-in
 * through three social platforms via ThirdParty. A successful registration stores the returned
 * User in the CommonData singleton, sets REGISTSUCCESS and closes once the success dialog is
 * dismissed. A platform authorization gathers profile fields per platform, derives an MD5 secret
 * and calls loginBy. mHandler is published to CommonData in onCreate and withdrawn in onDestroy.
 * It parses an XML login reply (what 0) or shows an ErrorCode (what 1), and on success stores the
 * user and closes.
 */
package com.welmelio.read.qukan.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.View;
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
import com.welmelio.read.qukan.util.ToastUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * app注册界面
 * @ClassName:RegistActivity
 */
public class RegistActivity extends Activity {
	/** 接收登录结果 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A what of 0 carries the raw XML string of a reply, and 1 carries an ErrorCode. Any
			// other value is ignored.
			if(msg.what == 0){
				String res = (String) msg.obj;
				XmlPullParser parser = Xml.newPullParser();
				try {
					parser.setInput(new StringReader(res));
					// Steps through the document tag by tag until it ends, keeping the last value
					// seen for each field.
					int eventType = parser.getEventType();
					String message = null;
					int errorno = -1;
					User user = null;
					boolean status = false;
					while(eventType != XmlPullParser.END_DOCUMENT){
						switch (eventType) {
						case XmlPullParser.START_TAG:
							if("status".equals(parser.getName())){
								status = Boolean.parseBoolean(parser.nextText());
								// A User is created only once a true status has been read. Any
								// myuid, mykey or avatar tags that come before status, or under a
								// false status, are dropped.
								if(status){
									user = new User();
								}
							}else if("errorno".equals(parser.getName())){
								errorno = Integer.parseInt(parser.nextText());
						    }else if("message".equals(parser.getName())){
						    	message = parser.nextText();
						    }else if("myuid".equals(parser.getName())){
								String myuid = parser.nextText();
								if(user != null){
									user.setMyuid(myuid);
								}
						    }else if("mykey".equals(parser.getName())){
						    	String mykey = parser.nextText();
						    	if(user != null){
									user.setMykey(mykey);
								}
						    }else if("avatar".equals(parser.getName())){
						    	String avatar = parser.nextText();
						    	if(user != null){
						    		user.setAvatar(avatar);
						    	}
						    }
							break;
						}
						eventType = parser.next();
					}
					// Success needs all three: a true status, errorno exactly 1 and a created
					// user. Anything else shows the server message, which stays null if no message
					// tag came.
					if(status && errorno == 1 && user != null){
						CommonData.getInstance().setmUser(user);
						setResult(REGISTSUCCESS);
						finish();
					}else {
						ToastDialog dialog = new ToastDialog(RegistActivity.this);
						dialog.setResult(false, message);
						dialog.show();
					}
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					ToastDialog dialog = new ToastDialog(RegistActivity.this);
					dialog.setResult(false, "数据错误");
					dialog.show();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else if(msg.what == 1){
				ErrorCode code = (ErrorCode) msg.obj;
				ToastDialog dialog = new ToastDialog(RegistActivity.this);
				// Codes other than these three reach show() with no result text set on the dialog.
				if(code.equals(ErrorCode.NetworkError)){
					dialog.setResult(false, "网络错误");
				}else if(code.equals(ErrorCode.ServerError)){
					dialog.setResult(false, "服务器错误");
				}else if(code.equals(ErrorCode.DataError)){
					dialog.setResult(false, "数据错误");
				}
				dialog.show();
			}
		}
		
	};
	/** 注册成功 */
	public static final int REGISTSUCCESS = 600;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_regist);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final EditText name_text = (EditText) findViewById(R.id.name);
		final EditText password_text = (EditText) findViewById(R.id.password);
		
		final SettingApi api = new SettingApi();
		api.setOnRegistListener(new OnDataListener<User>() {
			
			@Override
			public void onData(boolean status, final User data, String errorno,
					String message) {
				final ToastDialog dialog = new ToastDialog(RegistActivity.this);
				// On success the user is saved and the screen closed only when the dialog is
				// dismissed, so the success message is seen first.
				if(status && data != null){
					dialog.setOnDialogDismissListener(new ToastDialog.OnDialogDismissListener() {
						
						@Override
						public void onSuccess() {
							CommonData.getInstance().setmUser(data);
							setResult(REGISTSUCCESS);
							finish();
						}
					});
					dialog.setResult(true, "注册成功");
					dialog.show();
				}else{
					dialog.setResult(false, message);
					dialog.show();
				}
			}
			@Override
			public void onError(ErrorCode code) {
				ToastDialog dialog = new ToastDialog(RegistActivity.this);
				if(code.equals(ErrorCode.NetworkError)){
					dialog.setResult(false, "网络错误");
				}else if(code.equals(ErrorCode.ServerError)){
					dialog.setResult(false, "服务器错误");
				}else if(code.equals(ErrorCode.DataError)){
					dialog.setResult(false, "数据错误");
				}
				dialog.show();
			}
		});
		findViewById(R.id.regist).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String name = name_text.getText().toString();
				String password  = password_text.getText().toString();
				// Blank or whitespace-only input stops here with a message and no request. The
				// values that are sent are not trimmed.
				if(name == null || name.trim().equals("")){
					ToastDialog dialog = new ToastDialog(RegistActivity.this);
					dialog.setResult(false, "用户名不能为空");
					dialog.show();
					return;
				}
				if(password == null || password.trim().equals("")){
					ToastDialog dialog = new ToastDialog(RegistActivity.this);
					dialog.setResult(false, "密码不能为空");
					dialog.show();
					return;
				}
				api.regist(name, password);
			}
		});
		
		/** 以下是第三方登录 */
		final ThirdParty thirdParty = new ThirdParty();
		// Each button starts authorization for one platform, and results for all three arrive in
		// the single listener below.
		findViewById(R.id.sina).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				thirdParty.authorize(new SinaWeibo(RegistActivity.this));
			}
		});
		findViewById(R.id.tencent).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				thirdParty.authorize(new TencentWeibo(RegistActivity.this));
			}
		});
		findViewById(R.id.qq).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				thirdParty.authorize(new QQ(RegistActivity.this));
			}
		});
		// One toast is reused for every auth message, so each new message replaces the previous
		// text.
		final Toast toast = ToastUtil.showToast(this);
		thirdParty.setOnAuthorizeListener(new ThirdParty.OnAuthorizeListener() {
			@Override
			public void onError() {
				toast.setText(getString(R.string.auth_error));
				toast.show();
			}
			@Override
			public void onComplete(String plat, String userId,HashMap<String, Object> userInfo) {
				toast.setText(getString(R.string.logining));
				toast.show();
				String authname = null;
				String authopenid = null;
				String gender = null;
				String description = null;
				String location = null;
				String avatar = null;
				String nickname = null;
				// Each platform names its profile fields differently, so they are mapped per
				// platform. A platform name that matches none of these leaves every field null.
				if(plat.equals("SinaWeibo")){
					authname = (String) userInfo.get("screen_name");
			        authopenid = userInfo.get("id").toString();
			        gender = (String) userInfo.get("gender");
			        description = (String) userInfo.get("description");
			        location = (String) userInfo.get("location");
			        avatar = (String) userInfo.get("avatar_large");
			        nickname = (String) userInfo.get("name");
				}else if(plat.equals("TencentWeibo")){
					authname = (String) userInfo.get("name");
					authopenid = (String) userInfo.get("openid");
					gender = userInfo.get("sex").toString();
					description = (String) userInfo.get("introduction");
					location = (String) userInfo.get("location");
					avatar = (String) userInfo.get("head");
					nickname = (String) userInfo.get("nick");
				}else if(plat.equals("QQ")){
					// For QQ the user id serves as the open id, and its first ten characters serve
					// as the auth name. Description and location are sent empty.
					authopenid = userId;
					authname = authopenid.substring(0, 10);
					gender = (String) userInfo.get("gender");
					description = "";
					location = "";
					avatar = (String) userInfo.get("figureurl_qq_2");
					nickname = (String) userInfo.get("nickname");
				}
				// The secret is the MD5 of a fixed prefix followed by the name and open id, so the
				// same account always yields the same value.
				String authsecret = MD5Util.string2MD5("AUTH_SALT_PLACEHOLDER" + authname + authopenid);
				api.loginBy(plat, authname, authopenid, authsecret, gender, description, location, avatar, nickname);
			}
			
			@Override
			public void onCancel() {
				toast.setText(getString(R.string.auth_cancel));
				toast.show();
			}
		});
		// Makes this screen's handler the one CommonData hands out. onDestroy clears it only if no
		// later screen has replaced it.
		CommonData.getInstance().setmHandler(mHandler); 
	}

	@Override
	protected void onDestroy() {
		// A closed screen lets go of CommonData's handler unless another screen took it
		if (CommonData.getInstance().getmHandler() == mHandler)
			CommonData.getInstance().setmHandler(null);
		super.onDestroy();
	}
}
