/*
 * Turns each TwitterAuthListener outcome into a result on TwitterTranslucentActivity and then
 * finishes that activity. An error sets code 43 with error_code and throwable extras, completion
 * sets 44 with token and verifier extras, and a cancel sets 45 with no data.
 */
package com.belvaren.massistant;

import android.content.Intent;

import com.belvaren.twitter.TwitterAuthListener;
import com.belvaren.twitter.TwitterToken;

final class TwitterAuthCallback implements TwitterAuthListener {

	private TwitterTranslucentActivity activity;

	TwitterAuthCallback(TwitterTranslucentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onError(int errorCode, Throwable ex) {
		final Intent intent = new Intent();
		intent.putExtra("error_code", errorCode);
		// A Throwable is Serializable, so it is stored as a serializable extra.
		intent.putExtra("throwable", ex);
		activity.setResult(43, intent);
		activity.finish();
	}

	@Override
	public void onComplete(TwitterToken token) {
		final Intent intent = new Intent();
		intent.putExtra("twitter_token", token.getToken());
		intent.putExtra("twitter_verifier", token.getVerifier());
		activity.setResult(44, intent);
		activity.finish();
	}

	@Override
	public void onCancel() {
		activity.setResult(45);
		activity.finish();
	}

}
