/*
 * Runs a BackendRequest's network evaluation on a background thread, then delivers the outcome on
 * the UI thread.
 */
package com.belvaren.massistant.remoting;

import android.os.AsyncTask;

public final class AsyncBackendRequest extends AsyncTask implements RemoteRequest {
	private final BackendRequest request;

	@Override
	protected final Object doInBackground(Object[] params) {
		return request.evaluate();
	}

	@Override
	protected final void onPostExecute(Object result) {
		request.deliverResult(((Boolean) result).booleanValue());
	}

	public AsyncBackendRequest(Object[] params) {
		request = new BackendRequest(params);
	}

	@Override
	public final void start() {
		// An AsyncTask executes only once; a second start throws IllegalStateException.
		super.execute();
	}
}
