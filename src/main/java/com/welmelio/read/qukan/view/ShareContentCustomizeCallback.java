/*
 * Receives a platform and its share parameters, so content can be changed per platform.
 */
package com.welmelio.read.qukan.view;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
