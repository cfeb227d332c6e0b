/*
 * A WebView built on the application context rather than the context passed in. Whenever it
 * intercepts a touch it requests focus, so key input reaches the page.
 */
package com.belvaren.massistant.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class EntertainmentWebView extends WebView {

	public EntertainmentWebView(Context context, AttributeSet attrs) {
		super(context.getApplicationContext(), attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!hasFocus()) {
			requestFocus();
		}
		return super.onInterceptTouchEvent(ev);
	}

}
