/*
 * Opens articles through the shared test base and checks the detail screen. It checks the title,
 * date and comment count, the content split into text and image children, and that a related
 * article opens. It also checks that a content image without a size is loaded on its own, and that
 * the collect toggle is stored through FinalDb.
 */
package com.welmelio.read.qukan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welmelio.read.qukan.AppTestBase;
import com.welmelio.read.qukan.R;
import com.welmelio.read.qukan.bean.Article;

import net.tsz.afinal.FinalDb;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ArticleDetailsActivityTest extends AppTestBase {

	@Test
	public void showsTitleDateCountParagraphsSizedImagesAndOpensRelated() throws Exception {
		final ArticleDetailsActivity a = openArticle(0);
		assertEquals("量子芯片取得新进展", text(a, R.id.title));
		// The expected text is built at run time with the default time zone rather than written as
		// a literal.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(1796083200000L)), text(a, R.id.time));
		assertEquals("8", text(a, R.id.num));
		LinearLayout content = (LinearLayout) a.findViewById(R.id.content);
		assertEquals(3, content.getChildCount());
		assertEquals("研究团队公布了新芯片的测试结果。", ((TextView) content.getChildAt(0)).getText().toString());
		// The image view takes the display width and keeps a 640 by 480 ratio. A width of 720
		// gives a height of 720 * 480 / 640 = 540, with integer division truncating.
		ViewGroup.LayoutParams image = content.getChildAt(1).findViewById(R.id.image).getLayoutParams();
		int width = a.getWindowManager().getDefaultDisplay().getWidth();
		assertEquals(width, image.width);
		assertEquals(width * 480 / 640, image.height);
		assertEquals("专家认为这是重要的一步。", ((TextView) content.getChildAt(2)).getText().toString());

		final ListView related = (ListView) a.findViewById(R.id.listView);
		waitFor(() -> related.getAdapter().getCount() == 2);
		// A null view and id 0 leave only position 0 to choose the related article.
		related.performItemClick(null, 0, 0);
		final ArticleDetailsActivity next = startNext(a, ArticleDetailsActivity.class);
		waitFor(() -> "新款手机发布".equals(text(next, R.id.title)));
	}

	@Test
	public void aContentImageOfUnknownSizeIsLoadedItself() throws Exception {
		final ArticleDetailsActivity a = openArticle(4);
		assertEquals("卫星互联网提速", text(a, R.id.title));
		final ImageView image = (ImageView) a.findViewById(R.id.image);
		waitFor(() -> image.getDrawable() != null);
		// c1005a.png?0X0 is served at 120x90, the article's thumb at 200x150
		assertEquals(120, image.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void collectIsStoredShownOnReopenAndToggledTwiceKeepsOneRow() throws Exception {
		ArticleDetailsActivity a = openArticle(0);
		assertFalse(a.findViewById(R.id.collect).isSelected());
		a.findViewById(R.id.collect).performClick();
		assertTrue(a.findViewById(R.id.collect).isSelected());
		// The row is read under the key the screen stored it by, and it must carry a positive
		// collect time.
		FinalDb db = FinalDb.create(a);
		Article row = db.findById("1001_1", Article.class);
		assertTrue(row.isCollect());
		assertTrue(row.getCollectTime() > 0);

		ArticleDetailsActivity again = openArticle(0);
		assertTrue(again.findViewById(R.id.collect).isSelected());
		again.findViewById(R.id.collect).performClick();
		assertFalse(again.findViewById(R.id.collect).isSelected());
		// Unchecking on a reopened screen updates the same row: exactly one row remains and it is
		// no longer collected.
		List<Article> rows = db.findAll(Article.class);
		assertEquals(1, rows.size());
		assertFalse(rows.get(0).isCollect());
	}

	private static String text(ArticleDetailsActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
