/*
 * Opens a window without dimming or a title bar and only runs Twitter authorization, passing the
 * activity itself to the callback.
 */
package com.belvaren.massistant;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.belvaren.twitter.TwitterAuthorizer;

public final class TwitterTranslucentActivity extends Activity {

	/**
	 * Используется для авторизации пользователя Twitter.
	 */
	private TwitterAuthorizer twitterAuth;
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		// Clearing the dim flag keeps whatever lies behind this window at full brightness.
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		twitterAuth = new TwitterAuthorizer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
		// The callback is built with this activity as its only argument.
		twitterAuth.authorize(this, new TwitterAuthCallback(this));
	}
}
