/*
 * Shows a web page in the Main activity and blocks the calling thread until the load ends, then
 * returns the loaded flag. Whatever counts loadLatch down must set loaded first, because loaded is
 * read after the wait. A newer load or cancelLoad releases a pending wait early with loaded set to
 * false.
 */
package com.belvaren.massistant.service;

import android.app.Activity;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.Main;

import java.util.concurrent.CountDownLatch;

/**
 * Service to load and show web application
 */
public class WebService extends ServiceAdapter {

	private static final String TAG = WebService.class.getSimpleName();

	CountDownLatch loadLatch;
	private volatile boolean reloading;
	volatile boolean loaded;

	public WebService(MAssistantService assistantCore) {
		super(assistantCore);
	}

	@Override
	public final String getName() {
		return "webservice";
	}

	@Override
	public final Object invokeWithArgs(Activity reference, String method, Object[] args) {
		Object retVal = null;

		if ("load".equals(method)) {
			// strip quotes if needed
			String param = String.valueOf(args[0]);
			// At most one quote is removed from each end, so "page" becomes page.
			if (param.startsWith("\"")) {
				param = param.substring(1);
			}
			if (param.endsWith("\"")) {
				param = param.substring(0, param.length() - 1);
			}

			if (loadLatch != null) {
				// a load is still pending: release the thread waiting on it
				loaded = false;
				// reloading tells the released older caller to leave loadLatch alone, since it now
				// belongs to the newer load.
				reloading = true;
				loadLatch.countDown();
			} else {
				reloading = false;
			}

			final CountDownLatch latch = new CountDownLatch(1);
			loadLatch = latch;

			if (reference != null) {

				Main main = (Main) reference;
				main.showWebApp(param, new WebLoadCallback(this));

				try {
					if (latch != null) {
						// An interrupt ends the wait, and the answer is whatever loaded holds at
						// that moment.
						latch.await();
					}
				} catch (InterruptedException e) {
				}

				if (reloading) {
					reloading = false;
				} else {
					loadLatch = null;
				}

			} else {
				// Without an activity nothing is shown and the call answers false.
				loaded = false;
			}
			retVal = loaded;
		} else {
			retVal = super.invokeWithArgs(reference, method, args);
		}
		return retVal;
	}

	/**
	 * Cancels page loading
	 */
	public final void cancelLoad() {
		if (loadLatch != null) {
			loaded = false;
			reloading = false;
			loadLatch.countDown();
			loadLatch = null;
		}
	}
}
