/*
 * Builds a share sheet in dialog mode for the Article passed as the "article" extra; without that
 * extra the activity closes at once.
 */
package com.welmelio.read.qukan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welmelio.read.qukan.R;
import com.welmelio.read.qukan.bean.Article;
import com.welmelio.read.qukan.view.OnekeyShare;

import java.util.List;

/**
 * 分享Activity
 * @ClassName:ShareActivity
 */
public class ShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_share);
		Intent intent = getIntent();
		if(intent.hasExtra("article")){
			Article article = (Article) intent.getSerializableExtra("article");
			OnekeyShare oks = new OnekeyShare();
			// 通知栏图标
			oks.setNotification(R.drawable.ic_logo, getString(R.string.app_name));
			// The shared text is the title, then a space, then the web URL.
			oks.setText(article.getTitle() + " " + article.getWeburl());
			oks.setTitle(article.getTitle());
			oks.setUrl(article.getWeburl());
			List<String> contents = article.getContent();
			// The first content entry that begins with "http" becomes the share image. Later ones
			// are ignored, and if there is none no image is set.
			for (String content : contents) {
				if(content.startsWith("http")){
					oks.setImageUrl(content);
					break;
				}
			}
			oks.setDialogMode();
			oks.disableSSOWhenAuthorize();
			// 启动分享GUI
			oks.show(this);
		}else{
			finish();
		}
	}
}
