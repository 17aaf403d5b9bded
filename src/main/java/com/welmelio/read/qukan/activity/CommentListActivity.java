/*
 * Shows an article's title and date above a paged list of its replies, and lets a logged-in user
 * post a comment. mPage is the last page asked for. A pull from the list's end requests the next
 * page, and a request that brings nothing or fails steps mPage back so the next pull retries that
 * page. A posted comment reloads page 1 and sets COMMENTSUCCESS as the result. Without the
 * "article" extra the screen closes at once.
 */
package com.welmelio.read.qukan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welmelio.read.qukan.R;
import com.welmelio.read.qukan.adapter.CommentAdapter;
import com.welmelio.read.qukan.api.ErrorCode;
import com.welmelio.read.qukan.api.item.ArticleApi;
import com.welmelio.read.qukan.api.listener.OnDataListener;
import com.welmelio.read.qukan.api.listener.OnListListener;
import com.welmelio.read.qukan.bean.Article;
import com.welmelio.read.qukan.bean.Reply;
import com.welmelio.read.qukan.bean.User;
import com.welmelio.read.qukan.bean.WeiBo;
import com.welmelio.read.qukan.data.CommonData;
import com.welmelio.read.qukan.dialog.ToastDialog;
import com.welmelio.read.qukan.view.PullToRefreshBase;
import com.welmelio.read.qukan.view.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentListActivity extends Activity {

	/**
	 * Pages start at 1; only the callbacks and the pull and send handlers change this value.
	 */
	private int mPage = 1;
	/**
	 * Result code telling the caller that at least one comment was posted.
	 */
	public final static int COMMENTSUCCESS = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_comment_list);

		Intent intent = getIntent();
		if (!intent.hasExtra("article")) {
			finish();
		} else {
			findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}

			});

			final Article article = (Article) intent
					.getSerializableExtra("article");

			TextView title = (TextView) findViewById(R.id.title);
			title.setText(article.getTitle());

			TextView time = (TextView) findViewById(R.id.time);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// inputtime is a string of seconds, so it is multiplied by 1000 for Date; "86400"
			// gives 86400000 ms, 1970-01-02 in UTC, though the device time zone can shift the day.
			// A non-numeric string makes Long.valueOf throw NumberFormatException.
			time.setText(sdf.format(new Date(Long.valueOf(article
					.getInputtime()) * 1000)));

			final PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.listView);
			// Only pulling from the end is enabled, which matches the empty pull-down handler
			// below.
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

			final List<Reply> replies = new ArrayList<Reply>();
			final CommentAdapter adapter = new CommentAdapter(this, replies);
			listView.setAdapter(adapter);

			final ArticleApi api = new ArticleApi();
			api.setOnGetRepliesListener(new OnListListener<Reply>() {

				@Override
				public void onList(boolean result, List<Reply> list,
						String code, String msg) {
					ToastDialog dialog = new ToastDialog(CommentListActivity.this);
					if (result) {
						if (list != null && list.size() > 0) {
							// Replies are appended, so each page adds below the earlier ones.
							replies.addAll(list);
							adapter.notifyDataSetChanged();
						} else {
							dialog.setResult(false, "暂无数据");
							dialog.show();
							// No page came, so the next pull asks for the same page again.
							mPage--;
						}
					} else {
						dialog.setResult(false, msg);
						dialog.show();
						mPage--;
					}
					// Ends the pull indicator in every branch so the list can be pulled again.
					listView.onRefreshComplete();
				}

				@Override
				public void onError(ErrorCode errorCode) {
					ToastDialog dialog = new ToastDialog(CommentListActivity.this);
					if (errorCode.equals(ErrorCode.NetworkError)) {
						dialog.setResult(false, "网络错误");
					} else if (errorCode.equals(ErrorCode.ServerError)) {
						dialog.setResult(false, "服务器错误");
					} else if (errorCode.equals(ErrorCode.DataError)) {
						dialog.setResult(false, "数据错误");
					}
					dialog.show();
					mPage--;
					listView.onRefreshComplete();
				}
			});
			
			// The first load asks for page 1.
			api.getReplies(article.getWbTopicid(), mPage);
			final EditText editText = (EditText) findViewById(R.id.editText);

			// The view with id num sends the comment; with no logged-in user it opens
			// LoginActivity instead and sends nothing.
			findViewById(R.id.num).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					User user = CommonData.getInstance().getmUser();
					if (user == null) {
						Intent intent = new Intent(CommentListActivity.this,
								LoginActivity.class);
						startActivity(intent);
					} else {
						String content = editText.getText().toString();
						// Only an empty string is refused here; text made only of spaces passes.
						if (content == null || content.equals("")) {
							ToastDialog dialog = new ToastDialog(
									CommentListActivity.this);
							dialog.setResult(false, "评论内容不能为空");
							dialog.show();
						} else {
							// The listener is set again on each send, replacing the one before.
							api.setOnSendCommentListener(new OnDataListener<WeiBo>() {

								@Override
								public void onData(boolean result,
										WeiBo weiBo, String code, String msg) {
									ToastDialog dialog = new ToastDialog(
											CommentListActivity.this);
									if (result&&weiBo!=null) {
										dialog.setResult(true, "评论成功");
										// Page 1 comes again: the rows are replaced and paging starts over.
										adapter.clear();
										mPage = 1;
										api.getReplies(article.getWbTopicid(),
												1);
										// Setting the result does not close the screen; the caller
										// gets it whenever this activity finishes.
										setResult(COMMENTSUCCESS);
									} else {
										dialog.setResult(false, msg);
									}
									dialog.show();
								}

								@Override
								public void onError(ErrorCode errorCode) {
									ToastDialog dialog = new ToastDialog(
											CommentListActivity.this);
									if (errorCode
											.equals(ErrorCode.NetworkError)) {
										dialog.setResult(false, "网络错误");
									} else if (errorCode
											.equals(ErrorCode.ServerError)) {
										dialog.setResult(false, "服务器错误");
									} else if (errorCode
											.equals(ErrorCode.DataError)) {
										dialog.setResult(false, "数据错误");
									}
									dialog.show();
								}
							});

							// Posts under the same topic id that the reply lookups use, so the
							// reload can show the new comment.
							api.sendComment("0", user.getMyuid(),
									user.getMykey(), content,
									article.getWbTopicid(), "android");
						}
					}
				}
			});

			listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase refreshView) {
					// Pre-increment: after page 1 the first pull asks for page 2, and if that
					// brings nothing mPage falls back to 1, so the next pull asks for 2 again.
					api.getReplies(article.getWbTopicid(), ++mPage);
				}
			});
		}
	}
}
