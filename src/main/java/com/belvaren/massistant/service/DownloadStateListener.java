/*
 * Turns download and task callbacks into state changes and notifications on the owning
 * DownloadService, whose lock, currentTask, state, counters and notifications it reads and writes
 * directly. Reads of currentTask happen inside synchronized blocks on the service lock, and
 * several callbacks do nothing when no task is set. The callbacks set states as follows: onStarted
 * and onFailed go to RUNNING, onResumed moves RUNNING to PAUSED, onFinished goes to IDLE, and
 * onError goes to ERROR. onPaused posts a completion result and ends the service run.
 */
package com.belvaren.massistant.service;

import com.belvaren.massistant.R;
import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.service.download.AnimationDownloadTask;
import com.belvaren.massistant.service.download.DownloadError;
import com.belvaren.massistant.service.download.DownloadListener;
import com.belvaren.massistant.service.download.DownloadTaskListener;
import com.belvaren.massistant.service.download.TaskType;

final class DownloadStateListener implements DownloadListener, DownloadTaskListener {
	
	private DownloadService downloadService;

	public DownloadStateListener(DownloadService owner) {
		this.downloadService = owner;
	}
	
	@Override
	public void onWaitingForNetwork() {
		synchronized (downloadService.lock) {
			if (downloadService.currentTask != null) {
				Object[] args = new Object[] {
						downloadService.currentTask.getRequest() };
				// The old status is hidden before the waiting message is shown, and the wait state
				// then depends on the task's isActive flag.
				downloadService.notifications.hideStatus();
				String notificationMessage = downloadService
						.context
						.getString(R.string.download_wait_connection_title);
				downloadService.notifications.showStatus(
						downloadService.getNotificationTitle(), 
						notificationMessage);
				if (downloadService.currentTask.isActive()) {
					downloadService.state = DownloadState.WAIT_WIFI;
				} else {
					downloadService.state = DownloadState.WAIT_INET;
				}
			}
		}
	}

	@Override
	public void onCancelled() {
		downloadService.notifications.hideProgress();
	}	
	
	@Override
	public void onStarted() {
		updateProgressNotification();
		downloadService.state = DownloadState.RUNNING;
	}
	
	@Override
	public void onPaused() {
		int notificationId = 0;
		int notificationTitle = 0;
		String tag = "";
		boolean isAnimation = false;
		// Values are gathered under the lock, and the notification and onFinished call run after
		// it is released.
		synchronized (downloadService.lock) {
			if (downloadService.currentTask == null)
				return;
			
			if (downloadService.currentTask.getRequest() == TaskType.ANIMATION) {
				notificationId = R.id.notification_download_animations;
				
				AnimationDownloadTask animTask = (AnimationDownloadTask)downloadService.currentTask;
				// For animation tasks the owner category is kept on the service and persisted
				// under "animation_product_category" before the result is shown.
				downloadService.productCategory = animTask.getOwner();
				PreferenceStore.getInstance(downloadService.context).putString(
						"animation_product_category", 
						downloadService.productCategory.toString());
				
				tag = "ANIMATION_FINISHED";
				notificationTitle = R.string.download_anim;
				isAnimation = true;
			} else if (downloadService.currentTask.getRequest() == TaskType.VOICE){
				notificationId = R.id.notification_download_voice;
				tag = "VOICE_FINISHED";
				notificationTitle = R.string.download_voice;
			}
		}
		
		String titleString = downloadService.context.getString(notificationTitle);
		String messageString = downloadService.context.getString(R.string.download_complete_title);
		
		downloadService.notifications.showResult(
				notificationId,
				tag,
				titleString, 
				messageString, 
				isAnimation);
		// Passes null as the error, where onError passes the DownloadError.
		downloadService.onFinished(null);
	}

	@Override
	public void onProgress(int progress) 
	{		 		
		synchronized (downloadService.lock) {
			if (downloadService.currentTask != null) {
				Object[] args = new Object[] {
						downloadService.currentTask.getRequest(), progress }; 
			}
		}
		
		// state is read outside the lock; progress is only recorded and shown while RUNNING, and
		// each such update calls progressTracker.onStart.
		if (downloadService.state == DownloadState.RUNNING) {
			downloadService.currentProgress = progress;
			updateProgressNotification();
			if (downloadService.progressTracker != null) 
			{						
				downloadService.progressTracker.onStart();
			}
		}
	}

	@Override
	public void onResumed() {
		synchronized (downloadService.lock) {
			if (downloadService.state == DownloadState.RUNNING
					&& downloadService.currentTask != null) 
			{
				downloadService.notifications.hideProgress();
				downloadService.notifications.hideStatus();
				String notificationMessage = downloadService
						.context
						.getString(R.string.download_pause_title);
				downloadService.notifications.showStatus(
						downloadService.getNotificationTitle(),
						notificationMessage);
				// Only a RUNNING service with a task moves to PAUSED.
				downloadService.state = DownloadState.PAUSED;
			}
			// notify runs on every call, waking one thread waiting on the lock whether or not the
			// state changed.
			downloadService.lock.notify();
		}
	}

	@Override
	public void onFinished() {
		synchronized (downloadService.lock) {
			if (downloadService.currentTask != null) 
			{
				Object[] args = new Object[] {
					downloadService.currentTask.getRequest() }; 
				
				downloadService.notifications.hideProgress();
				downloadService.notifications.hideStatus();
				// IDLE is set only when a task is still attached.
				downloadService.state = DownloadState.IDLE;
			}
		} 
	}

	@Override
	public void onError(DownloadError error) 
	{
		TaskType taskType;
		synchronized (downloadService.lock) {
			if (downloadService.currentTask == null) 
				return;
			
			taskType = downloadService.currentTask.getRequest(); 
		}
		Object[] args = new Object[] {
				taskType, error };
		// ERROR is set outside the lock, after the task type has been captured.
		downloadService.state = DownloadState.ERROR;

		int notificationId = 0;
		// Types other than ANIMATION and VOICE leave the id at 0.
		if (taskType == TaskType.ANIMATION)
			notificationId = R.id.notification_download_animations;
		else if (taskType == TaskType.VOICE) {
			notificationId = R.id.notification_download_voice;
		}
		downloadService.notifications.showResult(
				notificationId,
				"ERROR", 
				downloadService.getNotificationTitle(), 
				downloadService.getErrorMessage(error), 
				false);
		if (downloadService.progressTracker != null) 
		{
			downloadService.progressTracker.onStop();
		}
		// The tracker is stopped before the service is told to finish with this error.
		downloadService.onFinished(error);
	}

	@Override
	public void onFailed() 
	{		
		synchronized (downloadService.lock) {
			if (downloadService.currentTask != null) {
				Object[] args = new Object[] {
						downloadService.currentTask.getRequest() };
			}
		}
		
		updateProgressNotification();
		downloadService.state = DownloadState.RUNNING;		
	}
	
	private void updateProgressNotification() 
	{		
		downloadService.notifications.hideProgress();
		// Each task counts as 100 units: with totalCount 3, completedCount 1 and currentProgress
		// 40, the bar shows 140 of 300.
		downloadService.notifications.showProgress(
			downloadService.getNotificationTitle(), 
			downloadService.totalCount * 100, 
			downloadService.completedCount * 100 + downloadService.currentProgress);
	}

}
