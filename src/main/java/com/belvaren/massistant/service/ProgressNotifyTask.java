/*
 * Tells the download service's progress tracker that work has started, and does nothing when no
 * tracker is set.
 */
package com.belvaren.massistant.service;

final class ProgressNotifyTask implements Runnable {

	private DownloadService service;
	
	ProgressNotifyTask(DownloadService module) {
		service = module;
	}

	@Override
	public final void run() {
		if (service.progressTracker != null)
			service.progressTracker.onStart();
	}
}
