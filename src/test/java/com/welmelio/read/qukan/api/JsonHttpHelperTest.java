/*
 * Checks every way a request made through the app's api classes can end. A list reply reaches the
 * list listener, a single item reaches the data listener, and a reply without data reaches the
 * no-data listener. A refusal arrives as status false with a message, and failures reach onError
 * as ServerError, DataError or NetworkError. Listeners append what they receive to got, and the
 * tests clear it before each request, so index 0 belongs to the reply being checked. errorFrom
 * answers with a fixed status and body from a short-lived local HttpServer by pointing the proxy
 * port at it.
 */
package com.welmelio.read.qukan.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.welmelio.read.qukan.AppTestBase;
import com.welmelio.read.qukan.api.item.ArticleApi;
import com.welmelio.read.qukan.api.item.HotApi;
import com.welmelio.read.qukan.api.item.SettingApi;
import com.welmelio.read.qukan.api.listener.OnDataListener;
import com.welmelio.read.qukan.api.listener.OnListListener;
import com.welmelio.read.qukan.api.listener.OnNoDataListener;
import com.welmelio.read.qukan.bean.Article;
import com.welmelio.read.qukan.bean.Hot;
import com.welmelio.read.qukan.bean.User;

import org.junit.Test;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Each way a request of the app ends, through the app's own api calls. */
public class JsonHttpHelperTest extends AppTestBase {

	/** What reached a listener: the status, payload, errorno, message or the error. */
	private final List<Object> got = new ArrayList<>();

	/**
	 * Success records the status and then the list; failure records only the ErrorCode, so index 0
	 * is either a Boolean or an ErrorCode.
	 */
	private OnListListener<Hot> hotsListener() {
		return new OnListListener<Hot>() {
			@Override
			public void onList(boolean status, List<Hot> list, String errorno, String message) {
				got.add(status);
				got.add(list);
			}

			@Override
			public void onError(ErrorCode error) {
				got.add(error);
			}
		};
	}

	/**
	 * Returns as soon as anything is recorded, which is why got must be cleared first.
	 */
	private void awaitReply() throws Exception {
		waitFor(() -> !got.isEmpty());
	}

	@Test
	public void listReplyReachesTheListListener() throws Exception {
		HotApi api = new HotApi();
		api.setOnGetHotsListener(hotsListener());
		api.getHots(1);
		awaitReply();
		assertEquals(true, got.get(0));
		@SuppressWarnings("unchecked")
		List<Hot> hots = (List<Hot>) got.get(1);
		// Two hot entries come back, each holding Article items.
		assertEquals(2, hots.size());
		assertFalse(hots.get(0).getList().isEmpty());
		assertTrue(hots.get(0).getList().get(0) instanceof Article);
	}

	@Test
	public void dataItemReachesTheDataListener() throws Exception {
		ArticleApi api = new ArticleApi();
		api.setOnGetArticleDetailsListener(new OnDataListener<Article>() {
			@Override
			public void onData(boolean status, Article data, String errorno, String message) {
				got.add(data);
			}

			@Override
			public void onError(ErrorCode error) {
				got.add(error);
			}
		});
		api.getArticleDetails("1001", "1", "0");
		awaitReply();
		Article article = (Article) got.get(0);
		assertEquals("1001", article.getArticleid());
		assertEquals("501", article.getWbTopicid());
		assertFalse(article.getContent().isEmpty());
	}

	@Test
	public void noDataReplyAndRefusalReachTheirListeners() throws Exception {
		SettingApi api = new SettingApi();
		api.setOnFeedBackListener(new OnNoDataListener() {
			@Override
			public void onData(boolean status, String errorno, String message) {
				got.add(status);
			}

			@Override
			public void onError(ErrorCode error) {
				got.add(error);
			}
		});
		api.feedBack("很好用");
		awaitReply();
		assertEquals(true, got.get(0));
		// The server's feedback record shows the text arrived exactly once.
		assertEquals("[很好用]", server.feedback().toString());

		got.clear();
		api.setOnLoginListener(new OnDataListener<User>() {
			@Override
			public void onData(boolean status, User data, String errorno, String message) {
				got.add(status);
				got.add(data);
				got.add(message);
			}

			@Override
			public void onError(ErrorCode error) {
				got.add(error);
			}
		});
		api.login("nobody", "secret");
		awaitReply();
		// A refusal still goes to onData, not onError: status false, no data, and the server's
		// message.
		assertEquals(false, got.get(0));
		assertNull(got.get(1));
		assertEquals("用户不存在", got.get(2));
	}

	@Test
	public void failuresReachOnErrorWithTheirCode() throws Exception {
		// A 500 status gives ServerError even with a JSON body, while a 200 with HTML gives
		// DataError.
		assertEquals(ErrorCode.ServerError, errorFrom(500, "{\"status\":true}"));
		assertEquals(ErrorCode.DataError, errorFrom(200, "<html>not json</html>"));

		offline(true);
		got.clear();
		HotApi api = new HotApi();
		api.setOnGetHotsListener(hotsListener());
		api.getHots(1);
		awaitReply();
		assertEquals(ErrorCode.NetworkError, got.get(0));
	}

	/** Answers every request with the given status and body, and returns what getHots reported. */
	private Object errorFrom(final int status, String body) throws Exception {
		// The header length is the UTF-8 byte count, which is what the body stream writes.
		final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		HttpServer bad = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		bad.createContext("/", exchange -> {
			exchange.sendResponseHeaders(status, bytes.length);
			OutputStream os = exchange.getResponseBody();
			os.write(bytes);
			os.close();
		});
		bad.start();
		try {
			// The local server gets requests only while the proxy port names it.
			System.setProperty("http.proxyPort", String.valueOf(bad.getAddress().getPort()));
			got.clear();
			HotApi api = new HotApi();
			api.setOnGetHotsListener(hotsListener());
			api.getHots(1);
			awaitReply();
			return got.get(0);
		} finally {
			// Stopping with delay 0 does not wait for open exchanges.
			bad.stop(0);
		}
	}
}
