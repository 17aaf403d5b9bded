/*
 * Tests the offline download: flag() marks a tag in DownloadActivity, opened from 设置, and those
 * flags become MenuTag records in FinalDb. The menu's download entry then starts a run, which the
 * test follows through CommonData's downloading flag and the progress text. A finished run leaves
 * the images in the download folder, named by the MD5 of their URLs, and saves each article in
 * FinalDb. An already collected article keeps its collect fields. The second test checks that a
 * run with no flags never starts, and that runs with no articles or with every image write failing
 * still end.
 */
package com.welmelio.read.qukan.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welmelio.read.qukan.AppTestBase;
import com.welmelio.read.qukan.R;
import com.welmelio.read.qukan.activity.DownloadActivity;
import com.welmelio.read.qukan.activity.MainActivity;
import com.welmelio.read.qukan.api.item.InformationApi;
import com.welmelio.read.qukan.bean.Article;
import com.welmelio.read.qukan.bean.MenuTag;
import com.welmelio.read.qukan.data.CommonData;
import com.welmelio.read.qukan.util.FileUtil;
import com.welmelio.read.qukan.util.MD5Util;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/** Tags flagged in 设置's 下载 are fetched from the menu's 离线下载 into FinalDb and storage. */
public class OfflineDownloadTest extends AppTestBase {

	private static final String IMAGES = "http://www.newsapp.example/images/";

	private MainActivity main;

	private File downloadDir() {
		// Image files are checked in this folder, which is under external storage.
		return new File(Environment.getExternalStorageDirectory(), "qukan/download");
	}

	private View menuDownload() {
		main.findViewById(R.id.menu).performClick();
		return main.findViewById(R.id.menu_frame).findViewById(R.id.download);
	}

	/** Flags a tag in DownloadActivity, opened from 设置, and leaves it by its back button. */
	private void flag(String name) throws Exception {
		main.findViewById(R.id.setting).performClick();
		main.findViewById(R.id.content_frame).findViewById(R.id.download).performClick();
		DownloadActivity download = startNext(main, DownloadActivity.class);
		final ListView list = (ListView) download.findViewById(R.id.listView);
		// There is one row per server tag, in server order, and the index lookup below relies on
		// that order.
		final int count = server.userTagNames().size();
		waitFor(() -> list.getChildCount() == count);
		View row = list.getChildAt(server.userTagNames().indexOf(name));
		assertEquals(name, ((TextView) row.findViewById(R.id.text)).getText().toString());
		row.performClick();
		// A tap flags the row, which shows as its selected image.
		assertTrue(row.findViewById(R.id.img).isSelected());
		download.findViewById(R.id.back).performClick();
		assertTrue(download.isFinishing());
	}

	@Test
	public void flaggedTagIsDownloadedFromTheMenu() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		flag("财经");
		FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication());
		Article collected = new Article();
		collected.setId("1010_3");
		collected.setCollect(true);
		collected.setCollectTime(500);
		// The article is collected before the run, so the test can check that the download keeps
		// its collect fields.
		db.save(collected);
		// One flagged tag gives one MenuTag record.
		List<MenuTag> flagged = db.findAll(MenuTag.class);
		assertEquals(1, flagged.size());
		assertEquals("财经", flagged.get(0).getTagname());
		// leaving 下载 when its menu failed to load keeps the stored flags
		offline(true);
		ShadowDialog.reset();
		main.findViewById(R.id.content_frame).findViewById(R.id.download).performClick();
		DownloadActivity failed = startNext(main, DownloadActivity.class);
		assertEquals("网络错误", waitForToastDialog());
		failed.onBackPressed();
		offline(false);
		assertEquals(1, db.findAll(MenuTag.class).size());

		View start = menuDownload();
		start.performClick();
		// The running flag is set on the click itself, before any request finishes.
		assertTrue(CommonData.getInstance().isDownLoading());
		final TextView progress = (TextView) main.findViewById(R.id.progress);
		assertEquals(View.VISIBLE, progress.getVisibility());
		ShadowDialog.reset();
		main.findViewById(R.id.content_frame).findViewById(R.id.download).performClick();
		// A second start is refused while a run is going, and the dialog shows at once, so its
		// text is read without waiting.
		assertEquals("正在下载", toastDialogText());

		waitFor(() -> !CommonData.getInstance().isDownLoading());
		// Progress reaches 100% and is then hidden.
		assertEquals("100%", progress.getText().toString());
		assertEquals(View.GONE, progress.getVisibility());
		for (String image : new String[] {"t1010.png?160X120", "c1010a.png?600X300", "t1011.png?160X120"}) {
			// Each file is named by the MD5 of the full image URL, query included, plus .jpg.
			File file = new File(downloadDir(), MD5Util.string2MD5(IMAGES + image) + ".jpg");
			assertTrue(image, file.length() > 0);
		}
		Article saved = db.findById("1010_3", Article.class);
		assertNotNull(saved);
		// the collected article stays collected
		assertTrue(saved.isCollect());
		// The download merges into the existing 1010_3 record rather than resetting its collect
		// fields.
		assertEquals(500, saved.getCollectTime());
		// thumPath points at the downloaded thumbnail.
		assertEquals(new File(downloadDir(), MD5Util.string2MD5(IMAGES + "t1010.png?160X120") + ".jpg")
				.getAbsolutePath(), new File(saved.getThumPath()).getAbsolutePath());
		assertNotNull(db.findById("1011_3", Article.class));
	}

	@Test
	public void nothingFlaggedStartsNothingAndEmptyOrFailedRunsEnd() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View start = menuDownload();
		TextView progress = (TextView) main.findViewById(R.id.progress);
		start.performClick();
		// With no flags, the click starts nothing and the progress stays hidden.
		assertFalse(CommonData.getInstance().isDownLoading());
		assertEquals(View.GONE, progress.getVisibility());

		// a followed tag with no articles: the run ends as a finished one does
		new InformationApi().saveTag("旅游");
		waitFor(() -> server.userTagNames().contains("旅游"));
		flag("旅游");
		menuDownload().performClick();
		assertTrue(CommonData.getInstance().isDownLoading());
		waitFor(() -> !CommonData.getInstance().isDownLoading());
		assertEquals(View.GONE, progress.getVisibility());

		// Flagging 财经 gives this run articles and images to fetch.
		flag("财经");
		// Every image write fails once the download folder is gone; each counts as failed.
		FileUtil.deleteFolderFile(downloadDir());
		menuDownload().performClick();
		assertTrue(CommonData.getInstance().isDownLoading());
		waitFor(() -> !CommonData.getInstance().isDownLoading());
		assertEquals(View.GONE, progress.getVisibility());
		assertFalse(downloadDir().exists());
		// Articles are still saved even though every image fails.
		assertNotNull(FinalDb.create(RuntimeEnvironment.getApplication()).findById("1010_3", Article.class));
	}
}
