/*
 * Checks the profile part of MainActivity's 设置 page end to end: edits made on child screens must
 * reach the stub server and come back into the header. account() gets a real user from the server
 * through SettingApi, and startSetting() stores that user as JSON in the "user" prefs before
 * building MainActivity, then opens the page and waits for the loaded avatar and name. Child
 * screens are launched for result: open() checks each launch and builds the child from the
 * recorded intent, and returnTo() feeds the child's result back to its parent. Every test calls
 * startSetting first, because the view helpers read from main.
 */
package com.welmelio.read.qukan.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmelio.read.qukan.AppTestBase;
import com.welmelio.read.qukan.R;
import com.welmelio.read.qukan.activity.AreaActivity;
import com.welmelio.read.qukan.activity.CityActivity;
import com.welmelio.read.qukan.activity.LoginActivity;
import com.welmelio.read.qukan.activity.MainActivity;
import com.welmelio.read.qukan.activity.ProvinceActivity;
import com.welmelio.read.qukan.activity.UpdateNameActivty;
import com.welmelio.read.qukan.activity.UpdateSexActivity;
import com.welmelio.read.qukan.api.ErrorCode;
import com.welmelio.read.qukan.api.JsonParser;
import com.welmelio.read.qukan.api.item.SettingApi;
import com.welmelio.read.qukan.api.listener.OnDataListener;
import com.welmelio.read.qukan.bean.User;
import com.welmelio.read.qukan.data.CommonData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** 设置's profile: name, sex, address, logout and avatar against the stub server. */
public class SettingProfileTest extends AppTestBase {

	/**
	 * Set by startSetting; text(), head() and the tests read their views from it, so nothing works
	 * before that call.
	 */
	private MainActivity main;

	/** Registers or logs in through the app's SettingApi; returns the server's user. */
	private static User account(String name, boolean login) throws Exception {
		// One listener serves both register and login, so the first answer of either lands here;
		// onError adds nothing, so an error leaves the wait below unsatisfied.
		final List<User> got = new ArrayList<>();
		OnDataListener<User> listener = new OnDataListener<User>() {
			@Override
			public void onData(boolean status, User data, String errorno, String message) {
				got.add(data);
			}

			@Override
			public void onError(ErrorCode error) {
			}
		};
		SettingApi api = new SettingApi();
		api.setOnRegistListener(listener);
		api.setOnLoginListener(listener);
		if (login) {
			api.login(name, "pw");
		} else {
			api.regist(name, "pw");
		}
		waitFor(() -> !got.isEmpty());
		// The status, error number and message are not checked, so whatever data the server's
		// answer carries is returned.
		return got.get(0);
	}

	/**
	 * The same prefs file the app keeps its user in; the logout test expects it to end up
	 * completely empty.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	/** Keeps the user as the app does (prefs "user"), starts the app and opens 设置. */
	private void startSetting(User user) throws Exception {
		if (user != null) {
			// commit() writes synchronously, so the user is stored before MainActivity is built
			// and can read it at start.
			prefs().edit().putString("user", JsonParser.parseString(user)).commit();
		}
		// setup() runs the activity through create, start, resume and becoming visible.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.setting).performClick();
		if (user != null) {
			// Waits for the server's avatar (a bitmap 120 px wide) and for a name after the
			// two-character label, e.g. "名字amy" has length 5; with no user nothing loads, so there
			// is nothing to wait for.
			waitFor(() -> head().getWidth() == 120 && text(R.id.name).length() > 2);
		}
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private Bitmap head() {
		// Assumes the head holds a BitmapDrawable, which is true once an avatar has loaded; the
		// logout test reads the default drawable through its shadow instead.
		return ((BitmapDrawable) ((ImageView) main.findViewById(R.id.head)).getDrawable()).getBitmap();
	}

	private static <T extends Activity> T open(Activity from, Class<T> cls) {
		// Each call takes the next recorded launch off Robolectric's queue, so successive open()
		// calls check successive launches in order.
		IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(cls.getName(), r.intent.getComponent().getClassName());
		// Building the child from the recorded intent lets returnTo() later hand back
		// child.getIntent(), which Robolectric matches to the parent's original request code.
		return Robolectric.buildActivity(cls, r.intent).setup().get();
	}

	/** Hands the finished child's result to the activity that started it. */
	private static void returnTo(Activity parent, Activity child) {
		// The child must already have called finish(); its result code and result intent go to the
		// parent's onActivityResult.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	@Test
	public void showsTheServersAvatarGreyNameSexAndAddress() throws Exception {
		User user = account("amy", false);
		SettingApi api = new SettingApi();
		// Sex and address are changed on the server only, after the user object was made, so the 男
		// and the address shown below must come from the server rather than from the stored prefs.
		api.updateSex(user.getMyuid(), user.getMykey(), "1");
		api.updateAddress(user.getMyuid(), user.getMykey(), "广东", "深圳", "南山");
		// These calls have no listener, so the test polls the stub server until both changes have
		// arrived.
		waitFor(() -> "1".equals(server.user("amy").get("gender")) && "南山".equals(server.user("amy").get("area")));
		startSetting(user);

		Spanned name = (Spanned) ((TextView) main.findViewById(R.id.name)).getText();
		assertEquals("名字amy", name.toString());
		ForegroundColorSpan[] grey = name.getSpans(0, name.length(), ForegroundColorSpan.class);
		assertEquals(Color.GRAY, grey[0].getForegroundColor());
		// The grey span begins at index 2, right after the label "名字", so only the name is grey.
		assertEquals(2, name.getSpanStart(grey[0]));
		assertEquals("男", text(R.id.sex));
		assertEquals("广东/深圳/南山", text(R.id.address));
	}

	@Test
	public void newNameIsSentShownAndKept() throws Exception {
		startSetting(account("amy", false));
		main.findViewById(R.id.frame_user).performClick();
		UpdateNameActivty update = open(main, UpdateNameActivty.class);
		EditText field = (EditText) update.findViewById(R.id.name);
		assertEquals("amy", field.getText().toString());
		field.setText("Amy Lee");
		// Leaving through the back button is what saves: it sets UPDATENAME as the result before
		// returnTo delivers it.
		update.findViewById(R.id.back).performClick();
		assertEquals(UpdateNameActivty.UPDATENAME, shadowOf(update).getResultCode());
		returnTo(main, update);
		// The header changes only after the server call made on the result returns, hence the wait
		// before checking the server.
		waitFor(() -> text(R.id.name).equals("名字Amy Lee"));
		assertEquals("Amy Lee", server.user("amy").get("nickname"));
	}

	@Test
	public void blankNameShowsMessageAndChangesNothing() throws Exception {
		startSetting(account("amy", false));
		main.findViewById(R.id.frame_user).performClick();
		UpdateNameActivty update = open(main, UpdateNameActivty.class);
		((EditText) update.findViewById(R.id.name)).setText("  ");
		update.findViewById(R.id.back).performClick();
		assertEquals("名字不能为空", waitForToastDialog());
		// A blank name gives RESULT_CANCELED, and neither the header nor the server's nickname
		// changes.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(update).getResultCode());
		returnTo(main, update);
		assertEquals("名字amy", text(R.id.name));
		assertEquals("amy", server.user("amy").get("nickname"));
	}

	@Test
	public void sexChoiceIsSentShownAndMarkedNextTime() throws Exception {
		startSetting(account("amy", false));
		main.findViewById(R.id.layout_sex).performClick();
		UpdateSexActivity sex = open(main, UpdateSexActivity.class);
		// A new account has no sex yet, so neither mark is shown.
		assertFalse(sex.findViewById(R.id.img_man).isShown() || sex.findViewById(R.id.img_woman).isShown());
		sex.findViewById(R.id.woman).performClick();
		sex.findViewById(R.id.back).performClick();
		returnTo(main, sex);
		waitFor(() -> text(R.id.sex).equals("女"));
		// Choosing woman is sent as gender "2" and shown as 女.
		assertEquals("2", server.user("amy").get("gender"));

		// the screen opens on the current mark, and backing out keeps it
		main.findViewById(R.id.layout_sex).performClick();
		sex = open(main, UpdateSexActivity.class);
		assertTrue(sex.findViewById(R.id.img_woman).isShown());
		assertFalse(sex.findViewById(R.id.img_man).isShown());
		sex.onBackPressed();
		// Backing out still returns the current choice, "2", in the "sex" extra.
		assertEquals("2", shadowOf(sex).getResultIntent().getStringExtra("sex"));
	}

	private static ListView loaded(Activity screen, String... names) throws Exception {
		final ListView list = (ListView) screen.findViewById(R.id.listView);
		// The rows come in from the server, so this waits until the count equals the number of
		// expected names.
		waitFor(() -> list.getCount() == names.length);
		for (int i = 0; i < names.length; i++) {
			// Each row is built directly from the adapter with a null convertView, so rows are
			// checked even when they are not laid out on screen.
			TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text);
			assertEquals(names[i], row.getText().toString());
		}
		return list;
	}

	@Test
	public void addressIsPickedThroughThreeScreensSentAndShown() throws Exception {
		startSetting(account("amy", false));
		main.findViewById(R.id.layout_address).performClick();
		// The controller is kept so the province screen can be recreated later.
		ActivityController<ProvinceActivity> provinces = Robolectric.buildActivity(ProvinceActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup();
		ProvinceActivity province = provinces.get();
		// Row 1 picks 浙江; row 0 below picks 杭州 and row 1 then picks 滨江.
		shadowOf(loaded(province, "广东", "浙江")).performItemClick(1);
		CityActivity city = open(province, CityActivity.class);
		shadowOf(loaded(city, "杭州", "宁波")).performItemClick(0);
		AreaActivity area = open(city, AreaActivity.class);
		shadowOf(loaded(area, "西湖", "滨江")).performItemClick(1);

		assertEquals(AreaActivity.AREARESULT, shadowOf(area).getResultCode());
		returnTo(city, area);
		assertEquals(CityActivity.CITYRESULT, shadowOf(city).getResultCode());
		// Each screen adds its own part: area gives 滨江, city makes "杭州/滨江", and province puts 浙江
		// in front.
		assertEquals("杭州/滨江", shadowOf(city).getResultIntent().getStringExtra("city"));
		// the province screen is rebuilt from its saved state while the city screen is open
		province = provinces.recreate().get();
		// The full address checked below only comes out right if the recreated screen still knows
		// the 浙江 chosen before recreation.
		returnTo(province, city);
		assertEquals(ProvinceActivity.PROVINCERESULT, shadowOf(province).getResultCode());
		returnTo(main, province);
		waitFor(() -> text(R.id.address).equals("浙江/杭州/滨江"));
		assertEquals("浙江", server.user("amy").get("province"));
		assertEquals("杭州", server.user("amy").get("city"));
		assertEquals("滨江", server.user("amy").get("area"));
	}

	@Test
	public void logoutEndsTheSessionClearsUserPrefsAndHeader() throws Exception {
		startSetting(account("amy", false));
		main.findViewById(R.id.logout).performClick();
		// After logout the header falls back to the bare label.
		waitFor(() -> text(R.id.name).equals("名字"));
		assertEquals(false, server.user("amy").get("loggedIn"));
		assertNull(CommonData.getInstance().getmUser());
		// Every key in the prefs file is removed, not only "user".
		assertTrue(prefs().getAll().isEmpty());
		assertEquals("", text(R.id.sex));
		assertEquals("", text(R.id.address));
		ImageView head = (ImageView) main.findViewById(R.id.head);
		assertEquals(R.drawable.ic_header_default, shadowOf(head.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void loggedOutEveryProfileRowAsksForLoginAndLoginIsKept() throws Exception {
		// The account exists on the server, but startSetting(null) stores no user, so the app
		// starts logged out.
		account("amy", false);
		startSetting(null);
		assertEquals("名字", text(R.id.name));
		main.findViewById(R.id.logout).performClick();
		assertEquals("请先登录", waitForToastDialog());
		// Each profile row sends a logged-out user to LoginActivity, and each open() takes one
		// launch off the queue.
		for (int id : new int[] {R.id.frame_user, R.id.layout_sex, R.id.layout_address}) {
			main.findViewById(id).performClick();
			open(main, LoginActivity.class);
		}
		// While logged out, tapping the head also opens login instead of the photo dialog.
		main.findViewById(R.id.head).performClick();
		LoginActivity login = open(main, LoginActivity.class);
		((EditText) login.findViewById(R.id.name)).setText("amy");
		((EditText) login.findViewById(R.id.password)).setText("pw");
		login.findViewById(R.id.login).performClick();
		// The login screen finishes only after the server answers.
		waitFor(() -> login.isFinishing());
		returnTo(main, login);
		waitFor(() -> text(R.id.name).equals("名字amy") && head().getWidth() == 120);
		User kept = JsonParser.parse(prefs().getString("user", null), User.class);
		// The user stored in prefs after login has the same key as the user held in CommonData.
		assertEquals(CommonData.getInstance().getmUser().getMykey(), kept.getMykey());
	}

	/** Opens the photo dialog from the head and taps one of its buttons. */
	private void photoDialog(int button) {
		main.findViewById(R.id.head).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The photo dialog sits at the bottom of the window.
		assertEquals(Gravity.BOTTOM, dialog.getWindow().getAttributes().gravity);
		dialog.findViewById(button).performClick();
		// Every button, cancel included, closes the dialog.
		assertFalse(dialog.isShowing());
	}

	/** Picks an image, then answers the crop with a bitmap of the given size. */
	private void selectAndCrop(int size) {
		photoDialog(R.id.select);
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		// The picked URI need not exist; the test only checks that it is passed to the crop
		// unchanged.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
		// The size tells the new avatar apart from the server's 120-pixel one.
		Bitmap cropped = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		// The crop answers with its bitmap in the "data" extra.
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
	}

	private static List<File> saved(File dir, List<File> found) {
		// Walks subfolders as well; dir must exist, because listFiles() gives null for a missing
		// directory.
		for (File f : dir.listFiles()) {
			if (f.isDirectory()) {
				saved(f, found);
			} else {
				found.add(f);
			}
		}
		return found;
	}

	@Test
	public void selectedPhotoIsCroppedSavedUploadedAndShown() throws Exception {
		startSetting(account("amy", false));
		selectAndCrop(300);
		waitFor(() -> head().getWidth() == 300);
		List<File> files = saved(new File(Environment.getExternalStorageDirectory(), "qukan"), new ArrayList<File>());
		// Exactly one image is saved under qukan on external storage, and it is a PNG.
		assertEquals(1, files.size());
		assertTrue(files.get(0).getName().endsWith(".png"));
		// The cast makes the expected value box as an Integer; a boxed Long would never equal the
		// Integer the server reports.
		assertEquals((int) files.get(0).length(), server.user("amy").get("avatarBytes"));
	}

	@Test
	public void takenPhotoFileIsCroppedAndCancelOnlyCloses() throws Exception {
		startSetting(account("amy", false));
		photoDialog(R.id.take);
		IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera is told to write its photo to this file under qukan, so the image comes back
		// through the file.
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File photo = new File(output.getPath());
		assertTrue(photo.getParent().startsWith(new File(Environment.getExternalStorageDirectory(), "qukan").getPath()));
		// Plays the camera: it writes an 80x80 PNG to that file itself.
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The result intent is null because the photo is in the file, which is then what gets
		// cropped.
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(output, crop.intent.getData());

		photoDialog(R.id.cancel);
		// Cancel only closes the dialog and starts nothing.
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}

	@Test
	public void refusedRenameAndUploadShowTheServersMessage() throws Exception {
		startSetting(account("amy", false));
		account("amy", true); // a login elsewhere makes the app's key stale
		main.findViewById(R.id.frame_user).performClick();
		UpdateNameActivty update = open(main, UpdateNameActivty.class);
		((EditText) update.findViewById(R.id.name)).setText("Bob");
		update.findViewById(R.id.back).performClick();
		returnTo(main, update);
		// The server refuses the stale key, its message appears, and the header keeps the old
		// name.
		assertEquals("请先登录", waitForToastDialog());
		assertEquals("名字amy", text(R.id.name));
		assertEquals("amy", server.user("amy").get("nickname"));

		// Clears the earlier dialog so the next wait can only match a new one.
		ShadowDialog.reset();
		selectAndCrop(300);
		assertEquals("请先登录", waitForToastDialog());
		// After the refused upload, the head still shows the 120-pixel avatar and the server has
		// no avatar bytes.
		assertEquals(120, head().getWidth());
		assertEquals(0, server.user("amy").get("avatarBytes"));
	}
}
