/*
 * Checks sharing from the detail screen's share dialog and from ShareActivity. choose taps a
 * platform button by its label, and assertShared compares the parameters ShareSDK last received
 * with the article's title, link and cover image. ShareSDK state is reset before each test, so the
 * last platform and parameters belong to that test.
 */
package com.welmelio.read.qukan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.welmelio.read.qukan.AppTestBase;
import com.welmelio.read.qukan.R;
import com.welmelio.read.qukan.bean.Article;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

public class ShareTest extends AppTestBase {

	@Before
	public void resetShare() {
		ShareSDK.reset();
	}

	@Test
	public void shareButtonOpensPlatformsHandsContentAndSecondTapCloses() throws Exception {
		ArticleDetailsActivity a = openArticle(0);
		a.findViewById(R.id.share).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// A second tap on share hides the dialog the first tap showed.
		a.findViewById(R.id.share).performClick();
		assertFalse(dialog.isShowing());

		a.findViewById(R.id.share).performClick();
		choose("新浪微博");
		assertEquals("SinaWeibo", ShareSDK.getLastSharePlatform());
		assertShared("量子芯片取得新进展", "http://www.newsapp.example/article/1001.html",
				"http://www.newsapp.example/images/c1001a.png?640X480");
		// Choosing a platform also closes the dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void shareActivitySharesItsArticleAndClosesWithoutOne() throws Exception {
		ArticleDetailsActivity a = openArticle(1);
		Article article = (Article) a.getIntent().getSerializableExtra("article");
		Intent intent = new Intent(a, ShareActivity.class).putExtra("article", article);
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		choose("QQ");
		assertEquals("QQ", ShareSDK.getLastSharePlatform());
		assertShared("新款手机发布", "http://www.newsapp.example/article/1002.html",
				"http://www.newsapp.example/images/c1002a.png?480X640");
		assertFalse(share.isFinishing());

		ShareActivity empty = Robolectric.buildActivity(ShareActivity.class, new Intent(a, ShareActivity.class)).setup().get();
		// Without an article extra, ShareActivity finishes as soon as it is set up.
		assertTrue(empty.isFinishing());
	}

	/**
	 * Buttons are the children of the dialog content's first child; the first one whose label
	 * matches is clicked. No match fails with an AssertionError.
	 */
	private static void choose(String platform) {
		ViewGroup buttons = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		buttons = (ViewGroup) buttons.getChildAt(0);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			Button b = (Button) buttons.getChildAt(i);
			if (b.getText().toString().equals(platform)) {
				b.performClick();
				return;
			}
		}
		throw new AssertionError("no " + platform);
	}

	private static void assertShared(String title, String url, String image) {
		Platform.ShareParams p = ShareSDK.getLastShareParams();
		assertEquals(title, p.getTitle());
		// The text is the title, one space, and the link.
		assertEquals(title + " " + url, p.getText());
		assertEquals(url, p.getUrl());
		assertEquals(image, p.getImageUrl());
	}
}
