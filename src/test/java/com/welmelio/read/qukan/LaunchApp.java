/*
 * Starts a stub news server on a free port and points the JVM's HTTP proxy properties at it, so
 * the app's plain HTTP requests reach that server. It then builds MainActivity under Robolectric
 * and runs the main looper until the news list has rows past its headers. It draws the window into
 * a PNG and prints the title and the first few article titles. The finally block clears both proxy
 * properties and stops the server even when the launch throws.
 */
package com.welmelio.read.qukan;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welmelio.read.qukan.activity.MainActivity;
import com.welmelio.read.qukan.bean.Article;
import com.welmelio.read.qukan.view.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;

import stubserver.NewsServer;

/**
 * The README's start command: starts the stub news server, launches MainActivity under
 * Robolectric, lets the first screen load, writes target/launch.png and prints what it shows.
 * The PNG shows the real screen under -Drobolectric.graphicsMode=NATIVE (README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		// Port 0 lets the server bind any free port; getPort reports the bound port, which the
		// proxy port property must match.
		NewsServer server = NewsServer.start(0);
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// Marked mounted before the activity is built, so storage checks made during setup already
		// see a mounted state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			View content = activity.findViewById(R.id.content_frame);
			ListView list = ((PullToRefreshListView) content.findViewById(R.id.listView)).getRefreshableView();
			// The loop ends at a deadline 15000 ms away or once the adapter holds more items than
			// header views. For example, 1 header and a count of 2 stops it. Each pass idles the
			// main looper so posted callbacks run, then sleeps 50 ms. Reaching the deadline does
			// not fail the run.
			long end = System.currentTimeMillis() + 15000;
			while (System.currentTimeMillis() < end
					&& (list.getAdapter() == null || list.getAdapter().getCount() <= list.getHeaderViewsCount())) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			// A further second and one more idle let callbacks posted after the first rows arrive
			// run before the window is drawn.
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idle();

			View decor = activity.getWindow().getDecorView();
			// createBitmap rejects a zero width or height, so the decor view must already be laid
			// out.
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream("target/launch.png");
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();

			System.out.println("Title: " + ((TextView) activity.findViewById(R.id.title)).getText());
			// Starts past the headers and stops before position 4. With 1 header and 10 items it
			// prints positions 1, 2 and 3.
			for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() && i < 4; i++) {
				System.out.println("Row: " + ((Article) list.getAdapter().getItem(i)).getTitle());
			}
			System.out.println("Screenshot: target/launch.png");
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.stop();
		}
	}
}
