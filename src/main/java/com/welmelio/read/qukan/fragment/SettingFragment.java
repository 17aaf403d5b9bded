/*
 * Builds the settings screen and handles the actions started from it: cache size and clearing, the
 * push switch, the version check, profile edits, logout, tag choice, feedback and avatar change.
 * onCreateView wires the click handlers and registers callbacks on one SettingApi instance. It
 * then requests the version and, when CommonData holds a user, that user's profile. Child screens
 * opened with SETTINGREQUEST report back through onActivityResult, which sends the matching update
 * request and changes the views only when the server confirms. An avatar change goes from camera
 * or gallery to the crop screen, then to savePicInLocal and an upload on a worker thread; the XML
 * reply and the downloaded picture reach the views through the handler.
 */
package com.welmelio.read.qukan.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmelio.read.qukan.R;
import com.welmelio.read.qukan.activity.AppRecommendActivity;
import com.welmelio.read.qukan.activity.DownloadActivity;
import com.welmelio.read.qukan.activity.FeedBackActivity;
import com.welmelio.read.qukan.activity.LoginActivity;
import com.welmelio.read.qukan.activity.ProvinceActivity;
import com.welmelio.read.qukan.activity.RandTagActivity;
import com.welmelio.read.qukan.activity.UpdateNameActivty;
import com.welmelio.read.qukan.activity.UpdateSexActivity;
import com.welmelio.read.qukan.activity.UpdateVersion;
import com.welmelio.read.qukan.api.ErrorCode;
import com.welmelio.read.qukan.api.JsonParser;
import com.welmelio.read.qukan.api.item.MenuApi;
import com.welmelio.read.qukan.api.item.SettingApi;
import com.welmelio.read.qukan.api.listener.OnDataListener;
import com.welmelio.read.qukan.api.listener.OnNoDataListener;
import com.welmelio.read.qukan.bean.Tag;
import com.welmelio.read.qukan.bean.User;
import com.welmelio.read.qukan.bean.Version;
import com.welmelio.read.qukan.data.CommonData;
import com.welmelio.read.qukan.dialog.SelectPhotoDialog;
import com.welmelio.read.qukan.dialog.ToastDialog;
import com.welmelio.read.qukan.util.FileUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.List;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SettingFragment extends Fragment {

	/**
	 * One request code is shared by every child screen opened from the list (login, sex, address,
	 * name, tags, feedback), so onActivityResult tells them apart by the child's result code.
	 */
	private static final int SETTINGREQUEST = 100;

	/**
	 * The three photo codes form a chain: a camera shot (REQUEST_TAKE) or a gallery pick
	 * (REQUEST_SELECT) is passed to the crop screen, and the crop result (REQUEST_CROP) is saved
	 * and uploaded.
	 */
	private static final int REQUEST_TAKE = 200;

	private static final int REQUEST_SELECT = 300;

	private static final int REQUEST_CROP = 400;

	/**
	 * Appended to mSDPath to give the folder that holds both the camera's full-size shots and the
	 * cropped avatars written by savePicInLocal.
	 */
	private String dirName = "/qukan/ptoto";

	/**
	 * Stays null when external storage is not mounted or its canonical path cannot be read; the
	 * cache size label and the camera option are then skipped.
	 */
	private String mSDPath;
	/**
	 * The file the camera was told to write to, kept so the REQUEST_TAKE branch can find the shot
	 * after the camera returns.
	 */
	private File mFile;

	private FragmentActivity mActivity;

	private TextView mName;

	private TextView mSex;

	/**
	 * Raw gender code from the server ("0", "1" or "2"), not the shown text; it is passed to
	 * UpdateSexActivity as the current choice.
	 */
	private String mSSex;

	private TextView mAddress;

	private ImageView mHead;

	private SettingApi mApi;

	/**
	 * The push state being asked for; it matches the stored "isPush" value only after a successful
	 * request.
	 */
	private boolean mIsPush;

	/**
	 * Editor on the "user" preferences; login writes the user JSON through it and logout clears
	 * it.
	 */
	private SharedPreferences.Editor mEditor;

	/**
	 * Installed versionName; it stays null if the package lookup fails, and the update badge then
	 * shows whenever the server returns a version.
	 */
	private String mVersionName;

	/**
	 * The last version object the server returned successfully; it is handed to UpdateVersion and
	 * is null until then.
	 */
	private Version mVersion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		// The storage root is read only when media is mounted, so every later use of mSDPath must
		// allow for null.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				mSDPath = Environment.getExternalStorageDirectory()
						.getCanonicalPath();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_setting, null);

		final ImageView push = (ImageView) v.findViewById(R.id.push);
		// Push state lives in the separate "hot" preferences and defaults to on when it has never
		// been saved.
		final SharedPreferences preferences = mActivity.getSharedPreferences(
				"hot", Context.MODE_PRIVATE);

		SharedPreferences sp = mActivity.getSharedPreferences("user",
				Context.MODE_PRIVATE);

		mEditor = sp.edit();

		mIsPush = preferences.getBoolean("isPush", true);

		push.setSelected(mIsPush);

		final TextView number = (TextView) v.findViewById(R.id.number);

		// Bytes become megabytes with at most two decimals, for example 1234567 / 1024 / 1024 =
		// 1.1773 gives "1.18MB", and 1572864 bytes gives "1.5MB".
		NumberFormat format = NumberFormat.getNumberInstance();
		format.setMaximumFractionDigits(2);
		// With no storage path the label keeps whatever text the layout gave it, because no folder
		// can be measured.
		if (mSDPath != null && !mSDPath.trim().equals("")) {
			File file = new File(mSDPath + CommonData.BASEDIR);
			if (!file.exists()) {
				number.setText("0.0MB");
			} else {
				long size = FileUtil.getFolderSize(file);
				number.setText(format.format(size / 1024.0
						/ 1024.0) + "MB");
			}
		}
		v.findViewById(R.id.clear).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Deletes the cache folder under the storage root if it exists and reports
						// success in either case.
						File file = new File(mSDPath + CommonData.BASEDIR);
						if (file.exists()) {
							FileUtil.deleteFolderFile(file);
						}
						ToastDialog dialog = new ToastDialog(mActivity);
						dialog.setResult(true, "清除缓存成功");
						dialog.show();
						// The label is reset directly rather than measured again, since the folder
						// has just been removed.
						number.setText("0.0MB");
					}
				});
		v.findViewById(R.id.layout_sex)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// Any profile edit goes to login first when no user is cached; a
						// successful login comes back through SETTINGREQUEST and lands in the
						// LOGINSUCCESS branch.
						if (CommonData.getInstance().getmUser() == null) {
							intent.setClass(mActivity, LoginActivity.class);
						} else {
							intent.setClass(mActivity, UpdateSexActivity.class);
							intent.putExtra("sex", mSSex);
						}
						startActivityForResult(intent, SETTINGREQUEST);

					}
				});
		mSex = (TextView) v.findViewById(R.id.sex);
		v.findViewById(R.id.layout_address).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						if (CommonData.getInstance().getmUser() == null) {
							intent.setClass(mActivity, LoginActivity.class);
						} else {
							intent.setClass(mActivity, ProvinceActivity.class);
						}
						startActivityForResult(intent, SETTINGREQUEST);

					}
				});
		mAddress = (TextView) v.findViewById(R.id.address);

		mApi = new SettingApi();

		push.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is set to the opposite of the switch before the request is sent. The switch
				// image and the stored "isPush" value change only after the server confirms.
				mIsPush = !push.isSelected();
				mApi.setOnPushSetListener(new OnNoDataListener() {

					@Override
					public void onError(ErrorCode errorCode) {
						ToastDialog dialog = new ToastDialog(mActivity);
						if (errorCode.equals(ErrorCode.NetworkError)) {
							dialog.setResult(false, "网络错误");
						} else if (errorCode.equals(ErrorCode.ServerError)) {
							dialog.setResult(false, "服务器错误");
						} else if (errorCode.equals(ErrorCode.DataError)) {
							dialog.setResult(false, "数据错误");
						}
						dialog.show();

					}

					@Override
					public void onData(boolean status, String errorno,
							String message) {
						if(status) {
							push.setSelected(mIsPush);
							preferences.edit().putBoolean("isPush", mIsPush).commit();
						} else {
							ToastDialog dialog = new ToastDialog(mActivity);
							dialog.setResult(false, message);
							dialog.show();
						}
						
					}
				});
				mApi.pushSet(mIsPush ? "yes" : "no", "android");
			}
		});

		final ImageView isNew = (ImageView) v.findViewById(R.id.isNew);
		try {
			mVersionName = mActivity.getPackageManager()
					.getPackageInfo(mActivity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The listener must be registered before getVersion below, so the reply has a callback to
		// reach.
		mApi.setOnGetVersionListener(new OnDataListener<Version>() {

			@Override
			public void onError(ErrorCode errorCode) {
				isNew.setVisibility(View.GONE);

			}

			@Override
			public void onData(boolean status, Version data, String errorno,
					String message) {
				if (status && data != null) {
					mVersion = data;
					// Any difference from the installed versionName counts as new, whether the
					// server's version is higher or lower; on an error or a failed reply the badge
					// stays hidden.
					if (data.getVersion().equals(mVersionName)) {
						isNew.setVisibility(View.GONE);
					} else {
						isNew.setVisibility(View.VISIBLE);
					}
				} else {
					isNew.setVisibility(View.GONE);
				}

			}
		});

		mApi.getVersion("android");

		mHead = (ImageView) v.findViewById(R.id.head);
		mName = (TextView) v.findViewById(R.id.name);

		// Shows the bare name label until the profile reply fills in the nickname, and again after
		// logout.
		mName.setText(getActivity().getResources().getString(R.string.name));
		mHead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (CommonData.getInstance().getmUser() == null) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivityForResult(intent, SETTINGREQUEST);
				} else {
					final SelectPhotoDialog dialog = new SelectPhotoDialog(
							getActivity());
					dialog.show();
					Window window = dialog.getWindow();
					// 显示在底部并占满屏幕宽度
					window.setGravity(Gravity.BOTTOM);
					WindowManager.LayoutParams wl = window.getAttributes();
					wl.width = window.getWindowManager().getDefaultDisplay()
							.getWidth();
					window.setAttributes(wl);
					dialog.setOnSelectPhotoListener(new SelectPhotoDialog.OnSelectPhotoListener() {

						@Override
						public void take() {
							dialog.dismiss();
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// Without a storage path there is nowhere for the camera to write, so
							// the capture is not started.
							if (mSDPath == null || mSDPath.trim().equals("")) {
								return;
							} else {
								File file = new File(mSDPath + dirName);
								if (!file.exists()) {
									file.mkdirs();
								}
								// A random UUID name keeps each shot from overwriting an earlier
								// one; mFile is remembered because the camera writes to
								// EXTRA_OUTPUT and may return no data URI.
								mFile = new File(file.getAbsolutePath() + "/" + UUID.randomUUID()
										.toString() + ".png");
								Uri uri = Uri.fromFile(mFile);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
								startActivityForResult(intent, REQUEST_TAKE);
							}

						}

						@Override
						public void select() {
							dialog.dismiss();
							// Picks from the shared image store; the chosen content URI comes back
							// in the result's data and goes on to the crop screen.
							Intent intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(intent, REQUEST_SELECT);

						}

						@Override
						public void cancel() {
							dialog.dismiss();
						}
					});
				}

			}
		});

		v.findViewById(R.id.frame_user).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						if (CommonData.getInstance().getmUser() == null) {
							intent.setClass(getActivity(), LoginActivity.class);
							startActivityForResult(intent, SETTINGREQUEST);
						} else {
							intent.setClass(getActivity(),
									UpdateNameActivty.class);
							// Takes the text after the first "字" and trims it, which undoes
							// changeColor's prefix; for "AB字 xyz" this passes "xyz". Without a
							// "字", indexOf gives -1, so the whole text is passed.
							intent.putExtra("name", mName.getText().toString()
									.substring(mName.getText().toString().indexOf("字") + 1, mName.getText().toString().length()).trim());
							startActivityForResult(intent, SETTINGREQUEST);
						}

					}
				});
		v.findViewById(R.id.logout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The user is read at click time; the logout listener is still registered
						// even when no one is logged in.
						User user = CommonData.getInstance().getmUser();
						mApi.setOnLogoutListener(new OnNoDataListener() {

							@Override
							public void onError(ErrorCode errorCode) {
								ToastDialog dialog = new ToastDialog(mActivity);
								if (errorCode.equals(ErrorCode.NetworkError)) {
									dialog.setResult(false, "网络错误");
								} else if (errorCode
										.equals(ErrorCode.ServerError)) {
									dialog.setResult(false, "服务器错误");
								} else if (errorCode.equals(ErrorCode.DataError)) {
									dialog.setResult(false, "数据错误");
								}
								dialog.show();

							}

							@Override
							public void onData(boolean status, String errorno,
									String message) {
								if (status) {
									CommonData.getInstance().setmUser(null);
									// Clearing the editor removes every key in the "user"
									// preferences, including the JSON stored on login, so the next
									// start does not restore the session.
									mEditor.clear();
									mEditor.commit();
									mHead.setImageResource(R.drawable.ic_header_default);
									mName.setText(getActivity().getResources()
											.getString(R.string.name));
									mSex.setText("");
									mAddress.setText("");
								} else {
									ToastDialog dialog = new ToastDialog(
											mActivity);
									dialog.setResult(false, message);
									dialog.show();
								}

							}
						});
						// The logout request is sent only for a cached user; otherwise a "log in
						// first" toast is shown and the server is not called.
						if (user != null) {
							mApi.logout(user.getMyuid(), user.getMykey());
						} else {
							ToastDialog dialog = new ToastDialog(mActivity);
							dialog.setResult(false, "请先登录");
							dialog.show();
						}

					}
				});
		v.findViewById(R.id.randtag).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								RandTagActivity.class);
						startActivityForResult(intent, SETTINGREQUEST);

					}
				});

		v.findViewById(R.id.update).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								UpdateVersion.class);
						// Carries the last successful version reply; if the version call failed or
						// has not returned, the extra is null.
						intent.putExtra("version", mVersion);
						startActivity(intent);

					}
				});

		v.findViewById(R.id.app_recommend).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								AppRecommendActivity.class);
						startActivity(intent);

					}
				});
		v.findViewById(R.id.feedback).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								FeedBackActivity.class);
						startActivityForResult(intent, SETTINGREQUEST);

					}
				});

		v.findViewById(R.id.download).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opening a second download screen while CommonData reports a download in
						// progress is refused with a toast.
						if (!CommonData.getInstance().isDownLoading()) {
							Intent intent = new Intent(getActivity(),
									DownloadActivity.class);
							startActivity(intent);
						} else {
							ToastDialog dialog = new ToastDialog(getActivity());
							dialog.setResult(false, "正在下载");
							dialog.show();
						}

					}
				});

		// Used both for the first profile load below and for the reload after a successful login.
		mApi.setOnGetUserInfoListener(new OnDataListener<User>() {

			@Override
			public void onError(ErrorCode errorCode) {
				ToastDialog dialog = new ToastDialog(mActivity);
				if (errorCode.equals(ErrorCode.NetworkError)) {
					dialog.setResult(false, "网络错误");
				} else if (errorCode.equals(ErrorCode.ServerError)) {
					dialog.setResult(false, "服务器错误");
				} else if (errorCode.equals(ErrorCode.DataError)) {
					dialog.setResult(false, "数据错误");
				}
				dialog.show();

			}

			@Override
			public void onData(boolean status, final User data, String errorno,
					String message) {
				if (status && data != null) {
					// The avatar is fetched on a separate thread, because network access is not
					// allowed on the main thread; the bitmap is posted back as message 2.
					new Thread(new Runnable() {

						@Override
						public void run() {
							URL url = null;

							try {
								url = new URL(data.getAvatar());
								HttpURLConnection conn = (HttpURLConnection) url
										.openConnection();
								conn.connect();
								InputStream is = conn.getInputStream();
								Bitmap bitmap = BitmapFactory.decodeStream(is);
								is.close();
								conn.disconnect();
								handler.obtainMessage(2, bitmap).sendToTarget();
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}).start();
					// Prefixes the nickname with the name label and greys the part after "字", the
					// same form the frame_user click later parses.
					mName.setText(changeColor(getActivity().getResources()
							.getString(R.string.name)
							+ data.getNickname()));
					// The address is shown as "province/city/area", the same slash form that the
					// PROVINCERESULT branch splits into three parts.
					mAddress.setText(data.getProvince() + "/"
							+ data.getCity() + "/" + data.getAreas());
					mSSex = data.getGender();
					// "0" clears the text, while "1" and "2" pick the two gender labels; any other
					// code leaves the old text in place.
					if (data.getGender().equals("0")) {
						mSex.setText("");
					} else if (data.getGender().equals("1")) {
						mSex.setText("男");
					} else if (data.getGender().equals("2")) {
						mSex.setText("女");
					}
				} else {
					ToastDialog dialog = new ToastDialog(mActivity);
					dialog.setResult(false, message);
					dialog.show();
				}

			}
		});
		// The profile is requested only when a user is already cached; otherwise the screen stays
		// in its logged-out state.
		User user = CommonData.getInstance().getmUser();
		if (user != null) {
			mApi.getUserInfo(user.getMyuid(), user.getMyuid(), user.getMykey());
		}

		return v;
	}

	/**
	 * Runs on the main thread and is the only place background results touch views: what 1 carries
	 * the upload reply as an XML string, and what 2 carries a decoded avatar Bitmap.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				String data = (String) msg.obj;
				XmlPullParser parser = Xml.newPullParser();
				try {
					parser.setInput(new StringReader(data));
					int event = parser.getEventType();
					boolean status = false;
					int errorCode = -1;
					String message = null;
					// Walks the reply tag by tag, reading the text of status, errorno, message,
					// uid and avatar; other tags are passed over.
					while (event != XmlPullParser.END_DOCUMENT) {
						switch (event) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							if ("status".equals(parser.getName())) {
								status = Boolean.parseBoolean(parser.nextText());
								// A fresh User is created only when status is true, so uid and
								// avatar are read only from a successful reply; otherwise the
								// field keeps its previous value.
								if (status) {
									user = new User();
								}
							} else if ("errorno".equals(parser.getName())) {
								errorCode = Integer.parseInt(parser.nextText());
							} else if ("message".equals(parser.getName())) {
								message = parser.nextText();
							} else if ("uid".equals(parser.getName())) {
								if (user != null) {
									user.setUid(parser.nextText());
								}
							} else if ("avatar".equals(parser.getName())) {
								if (user != null) {
									user.setAvatar(parser.nextText());
								}
							}
							break;
						case XmlPullParser.END_TAG:
							break;
						}
						event = parser.next();
					}
					// Success needs status true, errorno equal to 1 and a user; the new avatar is
					// then downloaded and shown through message 2, and any other outcome shows the
					// server message.
					if (status && errorCode == 1 && user != null) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								URL url = null;

								try {
									url = new URL(user.getAvatar());
									HttpURLConnection conn = (HttpURLConnection) url
											.openConnection();
									conn.connect();
									InputStream is = conn.getInputStream();
									Bitmap bitmap = BitmapFactory
											.decodeStream(is);
									is.close();
									conn.disconnect();
									handler.obtainMessage(2, bitmap)
											.sendToTarget();

								} catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}

							}
						}).start();
					} else {
						ToastDialog dialog = new ToastDialog(mActivity);
						dialog.setResult(false, message);
						dialog.show();
					}

				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 2) {
				Bitmap bitmap = (Bitmap) msg.obj;
				mHead.setImageBitmap(bitmap);
			}
		}

	};

	/**
	 * Holds the user parsed from the last upload reply; it is written by the handler and read by
	 * the avatar download thread.
	 */
	private User user;

	/**
	 * Sends the picture to the system crop screen, whose result comes back as REQUEST_CROP.
	 */
	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		// "return-data" asks for the cropped bitmap itself in the result extras under "data",
		// which the REQUEST_CROP branch reads.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CROP);
	}

	/**
	 * Greys everything after the first "字"; for "AB字xyz", start = 2 + 1 = 3, so "xyz" turns grey.
	 * With no "字", start = -1 + 1 = 0 and the whole string is grey.
	 */
	private SpannableString changeColor(String str) {
		SpannableString spannableString = new SpannableString(str);
		int color = Color.GRAY;
		int start = str.indexOf("字") + 1;
		spannableString.setSpan(new ForegroundColorSpan(color), start,
				str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result codes are a separate range from the request codes. They pick which child
		// screen returned.
		if (requestCode == SETTINGREQUEST) {
			switch (resultCode) {
			case UpdateSexActivity.SEXRESULT:
				// The new code is sent to the server, but the label and mSSex change only in the
				// success callback.
				final User user = CommonData.getInstance().getmUser();
				final String sex = data.getStringExtra("sex");
				mApi.setOnUpdateSexListener(new OnNoDataListener() {

					@Override
					public void onError(ErrorCode errorCode) {
						ToastDialog dialog = new ToastDialog(mActivity);
						if (errorCode.equals(ErrorCode.NetworkError)) {
							dialog.setResult(false, "网络错误");
						} else if (errorCode.equals(ErrorCode.ServerError)) {
							dialog.setResult(false, "服务器错误");
						} else if (errorCode.equals(ErrorCode.DataError)) {
							dialog.setResult(false, "数据错误");
						}
						dialog.show();

					}

					@Override
					public void onData(boolean status, String errorno,
							String message) {

						if (status) {
							mSSex = sex;
							if (sex.equals("0")) {
								mSex.setText("");
							} else if (sex.equals("1")) {
								mSex.setText("男");
							} else if (sex.equals("2")) {
								mSex.setText("女");
							}
						} else {
							ToastDialog dialog = new ToastDialog(mActivity);
							dialog.setResult(false, message);
							dialog.show();
						}

					}
				});
				mApi.updateSex(user.getMyuid(), user.getMykey(), sex);
				break;
			case ProvinceActivity.PROVINCERESULT:
				final String province = data.getStringExtra("province");
				// The picker returns one "a/b/c" string; for "A/B/C", s[0] = "A", s[1] = "B" and
				// s[2] = "C" are sent as province, city and area.
				String[] s = province.split("/");
				mApi.setOnUpdateAddressListener(new OnNoDataListener() {

					@Override
					public void onError(ErrorCode errorCode) {
						ToastDialog dialog = new ToastDialog(mActivity);
						if (errorCode.equals(ErrorCode.NetworkError)) {
							dialog.setResult(false, "网络错误");
						} else if (errorCode.equals(ErrorCode.ServerError)) {
							dialog.setResult(false, "服务器错误");
						} else if (errorCode.equals(ErrorCode.DataError)) {
							dialog.setResult(false, "数据错误");
						}
						dialog.show();

					}

					@Override
					public void onData(boolean status, String errorno,
							String message) {

						if (status) {
							mAddress.setText(province);
						} else {
							ToastDialog dialog = new ToastDialog(mActivity);
							dialog.setResult(false, message);
							dialog.show();
						}

					}
				});
				User user2 = CommonData.getInstance().getmUser();
				if (user2 != null) {
					mApi.updateAddress(user2.getMyuid(), user2.getMykey(), s[0],
							s[1], s[2]);
				}
				break;
			case LoginActivity.LOGINSUCCESS:
				User user1 = CommonData.getInstance().getmUser();
				// Stores the logged-in user as JSON in the "user" preferences, then loads the
				// profile to fill the screen.
				mEditor.putString("user", JsonParser.parseString(user1));
				mEditor.commit();
				mApi.getUserInfo(user1.getMyuid(), user1.getMyuid(), user1.getMykey());
				break;
			case FeedBackActivity.FEEDBACK:
				String content = data.getStringExtra("content");
				// Blank or missing feedback is refused locally with a toast and never sent.
				if (content != null && !content.trim().equals("")) {
					mApi.setOnFeedBackListener(new OnNoDataListener() {

						@Override
						public void onError(ErrorCode errorCode) {
							ToastDialog dialog = new ToastDialog(mActivity);
							if (errorCode.equals(ErrorCode.NetworkError)) {
								dialog.setResult(false, "网络错误");
							} else if (errorCode.equals(ErrorCode.ServerError)) {
								dialog.setResult(false, "服务器错误");
							} else if (errorCode.equals(ErrorCode.DataError)) {
								dialog.setResult(false, "数据错误");
							}
							dialog.show();

						}

						@Override
						public void onData(boolean status, String errorno,
								String message) {

							ToastDialog dialog = new ToastDialog(mActivity);
							if (status) {
								dialog.setResult(true, "反馈成功");
							} else {

								dialog.setResult(false, message);
							}
							dialog.show();

						}
					});
					mApi.feedBack(content);
				} else {
					ToastDialog dialog = new ToastDialog(mActivity);
					dialog.setResult(false, "内容不能为空");
					dialog.show();
				}
				break;
			case UpdateNameActivty.UPDATENAME:
				final String name = data.getStringExtra("name");
				final User user3 = CommonData.getInstance().getmUser();
				mApi.setOnUpdateNameListener(new OnNoDataListener() {

					@Override
					public void onError(ErrorCode errorCode) {
						ToastDialog dialog = new ToastDialog(mActivity);
						if (errorCode.equals(ErrorCode.NetworkError)) {
							dialog.setResult(false, "网络错误");
						} else if (errorCode.equals(ErrorCode.ServerError)) {
							dialog.setResult(false, "服务器错误");
						} else if (errorCode.equals(ErrorCode.DataError)) {
							dialog.setResult(false, "数据错误");
						}
						dialog.show();

					}

					@Override
					public void onData(boolean status, String errorno,
							String message) {
						if (status) {
							mName.setText(changeColor(getActivity()
									.getResources().getString(R.string.name)
									+ name));
						} else {
							ToastDialog dialog = new ToastDialog(mActivity);
							dialog.setResult(false, message);
							dialog.show();
						}

					}
				});
				mApi.updateName(user3.getMyuid(), user3.getMykey(), name);
				break;
			case RandTagActivity.RANDTAGRESULT:
				// Tags are saved through a separate MenuApi instance; only a failure is reported,
				// and success is silent.
				MenuApi api = new MenuApi();
				api.setOnSaveMenusListener(new OnNoDataListener() {

					@Override
					public void onError(ErrorCode errorCode) {
						ToastDialog dialog = new ToastDialog(mActivity);
						if (errorCode.equals(ErrorCode.NetworkError)) {
							dialog.setResult(false, "网络错误");
						} else if (errorCode.equals(ErrorCode.ServerError)) {
							dialog.setResult(false, "服务器错误");
						} else if (errorCode.equals(ErrorCode.DataError)) {
							dialog.setResult(false, "数据错误");
						}
						dialog.show();

					}

					@Override
					public void onData(boolean status, String errorno,
							String message) {
						if (!status) {
							ToastDialog dialog = new ToastDialog(mActivity);
							dialog.setResult(false, message);
							dialog.show();
						}

					}
				});
				@SuppressWarnings("unchecked")
				List<Tag> tags = (List<Tag>) data.getSerializableExtra("tags");
				// Nothing is sent when the tag screen returned no list.
				if (tags != null) {
					api.saveTags(tags);
				}
				break;
			}

		} else if(requestCode == REQUEST_TAKE) {
			// The camera's own output file is preferred; a data URI in the result is used only
			// when that file does not exist.
			if (mFile != null && mFile.exists()) {
				startPhotoZoom(Uri.fromFile(mFile));
			} else {
				if(data != null && data.getData() != null) {
					startPhotoZoom(data.getData());
				}
			}
			
		} else if(requestCode == REQUEST_SELECT) {
			// A gallery pick goes to the crop screen only when the result carries a URI, so a
			// cancelled pick does nothing.
			if (data != null && data.getData() != null) {
				startPhotoZoom(data.getData());
			} 
		} else if(requestCode == REQUEST_CROP) {
			if (data != null && data.getExtras() != null) {
				Bundle extras = data.getExtras();
				// The cropped bitmap arrives in the extras because startPhotoZoom set
				// "return-data".
				Bitmap bitmap = (Bitmap) extras.getParcelable("data");
				final String path = savePicInLocal(bitmap);
				final User user = CommonData.getInstance().getmUser();
				// The upload needs a logged-in user and a saved file; it blocks, so it runs on a
				// new thread, and a non-empty reply is posted to the handler as message 1.
				if (user != null && path != null && !path.equals("")) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							String result = mApi.uploadPhoto(user.getMyuid(), user.getMykey(), path);
							if (result != null && !result.equals("")) {
								handler.obtainMessage(1, result).sendToTarget();
							}
						}
					}).start();
					
				}
			}
		}
	}

	/**
	 * Writes the bitmap as a PNG with a random UUID name in the photo folder and returns its
	 * absolute path, or null when anything fails, including a null bitmap.
	 */
	private String savePicInLocal(Bitmap bitmap) {
		BufferedOutputStream bos = null;
		ByteArrayOutputStream byts = null;
		FileOutputStream fos = null;
		File file = null;
		try {
			byts = new ByteArrayOutputStream();
			// Compresses into memory first, so the file is opened only after encoding has worked.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, byts);
			byte[] temp = byts.toByteArray();
			File dir = new File(mSDPath + dirName);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			file = new File(dir.getAbsolutePath() + "/" + UUID.randomUUID().toString() + ".png");
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(temp);
		} catch (Exception e) {
			e.printStackTrace();
			// A file that failed to be written is not handed on for upload.
			file = null;
		} finally {
			// Closing the byte buffer has no effect on the file and is done only for completeness.
			if(byts != null) {
				try {
					byts.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The buffered stream is closed before the file stream, so its remaining bytes are
			// flushed into the file while that stream is still open.
			if(bos != null) {
				try {
					bos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// 图片为空或写入失败时不返回路径
		return file != null ? file.getAbsolutePath() : null;
		
	}
}
