/*
 * updateSkills runs one update. Unless forced, it first honours a stored future update time. It
 * then posts the client skill list, stores the server's skill ids, downloads each skill whose
 * remote revision beats both local revisions, and re-arms the alarm. scheduleNextUpdate turns an
 * UpdateReason into a wake-up time, saves it under NEXT_SKILL_UPDATE_TIME and reuses one
 * PendingIntent. retryPending links the no-network path to startPendingService.
 */
package com.belvaren.massistant.skills;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;

import com.common.util.ArrayChecks;
import com.belvaren.massistant.api.ApiRequestException;
import com.belvaren.massistant.api.ApiResponse;
import com.belvaren.massistant.api.CommandType;
import com.belvaren.massistant.api.ApiRequest;
import com.belvaren.massistant.api.RequestManager;
import com.belvaren.massistant.api.ServerErrorException;
import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.service.download.Downloader;
import com.belvaren.massistant.util.AppSettings;
import com.belvaren.massistant.util.DeferredStartable;
import com.belvaren.massistant.util.SkillListProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that fetches the remote skill list, downloads newer skill revisions and arms an alarm
 * for the next run. When there is no network it sets retryPending instead, so startPendingService
 * can rerun later.
 */
public class SkillUpdater implements DeferredStartable {
	private static final String logTag = SkillUpdater.class.getSimpleName();
	private PreferenceStore preferences;
	private RequestManager httpClient;
	private Context appContext;
	private PendingIntent updatePendingIntent;
	/**
	 * Client skill entries, sent as a JSON array in every list request.
	 */
	private List clientSkills;
	private final SkillManager skillRepository;
	private Intent updateIntent;
	/**
	 * Set when a run or a schedule found no network. It is cleared at the start of each
	 * updateSkills call and read by startPendingService.
	 */
	private volatile boolean retryPending;
	private volatile boolean updating;
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile SkillUpdater instance;

	
	private SkillUpdater(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context null");
		}
		appContext = context.getApplicationContext();
		preferences = PreferenceStore.getInstance(appContext);
		httpClient = RequestManager.getInstance(appContext);
		clientSkills = SkillListProvider.getClientSkills(appContext);
		updateIntent = new Intent();
		skillRepository = SkillManager.getInstance(appContext);
	}
	
	/**
	 * The context matters only on the first call; later calls ignore it.
	 */
	public static SkillUpdater getInstance(Context context) {
		if (instance == null) {
			synchronized (SkillUpdater.class) {
				if (instance == null) {
					instance = new SkillUpdater(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * Reaches the alarm only if called before the first scheduleNextUpdate, which caches a
	 * PendingIntent built from the intent held then.
	 */
	public final void setUpdateIntent(Intent intent) {
		if (intent == null) {
			throw new IllegalArgumentException("intent null");
		}
		updateIntent = intent;
	}
	
	private void markRetryPending() {
		retryPending = true;
	}
	
	/**
	 * Synchronized, so runs on this instance never overlap. Returns true when a planned time is
	 * still ahead, or when the list fetch and all needed downloads succeed. Returns false on no
	 * network or any caught failure.
	 */
	public final synchronized boolean updateSkills(boolean force) {
		retryPending = false;		
		Object[] logArgs = new Object[]{force};
		if (!force) {
			// check whether an update was scheduled
			Long updateTime = this.preferences.getLong("NEXT_SKILL_UPDATE_TIME", -1L);
			boolean updateScheduled = updateTime != -1L;
			if (updateScheduled) {
				// the planned update is still pending while its time has not been reached
				updateScheduled = Calendar.getInstance(Locale.getDefault()).getTimeInMillis() < updateTime;
			}
			
			Object[] logArgs2 = new Object[]{updateScheduled};
			if (updateScheduled) {
				scheduleNextUpdate(UpdateReason.NEXT_PLANNED_SKILL_UPDATE_RETRY);
				return true; // skill update was scheduled
			}
		}
		this.updating = true;
		boolean ok = false;
		// check whether internet is available
		if (!ArrayChecks.isNetworkAvailable(appContext)) {
			// Without network the run returns false and sets only the retry flag; no alarm is set.
			markRetryPending();
		} else {
			// start skill update
			byte[] payload = new JSONArray(clientSkills).toString().getBytes();			
			Object[] logArguments = new Object[]{new String(payload)};
			
			// The payload bytes come from getBytes() with the platform default charset.
			ApiRequest request = new ApiRequest(CommandType.GET_SKILLS_LIST, payload);
			try {		
				ApiResponse response = this.httpClient.sendRequest(request);
				
				// get remote skill list from response
				JSONArray skillsArray = response.getDataArray();
				List remoteSkills = parseSkills(skillsArray);
				logArguments = new Object[]{remoteSkills.size()};
				
				// store the available skill ids, then download every skill
				// whose remote revision is newer than the downloaded and installed ones
				List availableSkills = extractSkillIds(remoteSkills);
				// The full id list is stored before any download, so it stays even if a later
				// download ends the run.
				skillRepository.setAvailableSkills(availableSkills);
				
				Iterator iterator = remoteSkills.iterator();
				// For each available skill
				while (iterator.hasNext()) {
					SkillInfo skill = (SkillInfo) iterator.next();
					String skillId = skill.getSkillId();
					int latestRevision = skill.getRevision();
					// check the downloaded and installed versions
					int downloadedRevision = skillRepository.getDownloadedRevision(skillId);					
					int installedRevision = skillRepository.getInstalledRevision(skillId);
					Object[] values = new Object[]{skillId, latestRevision, downloadedRevision, installedRevision};
					
					// Example: downloaded 3 and installed 2 give 3. A remote revision of 4
					// triggers a download; a remote revision of 3 does not.
					int highestVersion = Math.max(downloadedRevision, installedRevision);
					// Check if there is a higher version available
					if (highestVersion < latestRevision) {
						// download higher version
						logArguments = new Object[]{skillId};
						String downloadUrl = skill.getDownloadUrl();
						String dateString = preferences.getDownloadToken();
						if (dateString == null) {
							// A missing token ends the run with false. Revisions recorded for
							// earlier skills in this loop stay recorded.
							throw new SkillUpdateException();
						}
										
						// download file
						File downloadFile = skillRepository.getDownloadFile(skillId);
						try {
							Downloader.downloadFileAtomically(appContext, downloadUrl, downloadFile.getAbsolutePath(), dateString);
							// Recorded only after the download returns without an IOException.
							skillRepository.setDownloadedRevision(skillId, latestRevision);
						} catch (IOException e) {
							final String errMsg = "downloading skill  %s failed";
							final String logErrMsg = String.format(errMsg, skillId);
							// schedule update even when we got a download error
							if (skillRepository.getLoadedSkills().size() == 0) {
								scheduleNextUpdate(UpdateReason.INITIAL_SKILL_DOWNLOAD_FAILED);
								throw new SkillUpdateException();
							}
							scheduleNextUpdate(UpdateReason.DAILY_SKILL_DOWNLOAD_FAILED);
							throw new SkillUpdateException();
						}
					}
				}
				ok = true;
			} catch (ApiRequestException e) {
				if (e instanceof ServerErrorException) {					
					Object[] logValues = new Object[]{e.toString()};
				}
				
				// Same split for a failed list request: a 5-minute retry when nothing is loaded,
				// otherwise the next daily slot.
				if (this.skillRepository.getLoadedSkills().size() == 0) {
					this.scheduleNextUpdate(UpdateReason.INITIAL_GET_SKILL_INFO_FAILED);
				} else {					
					this.scheduleNextUpdate(UpdateReason.DAILY_GET_SKILL_INFO);
				}			
			} catch (JSONException e) {
				// schedule update even when we got a JSON error
				this.scheduleNextUpdate(UpdateReason.DAILY_GET_SKILL_INFO);
			} catch (SkillUpdateException e2) {
				
			}
			// A successful run always ends by planning the next daily check.
			if (ok) {
				this.scheduleNextUpdate(UpdateReason.DAILY_GET_SKILL_INFO);
			}
		}
		this.updating = false;
		return ok;
	}
	
	/**
	 * Keeps the server's order and any duplicate ids.
	 */
	private static List extractSkillIds(List remoteSkills) {
		List availableSkills = new ArrayList(remoteSkills.size());		
		Iterator iterator = remoteSkills.iterator();
		while (iterator.hasNext()) {
			SkillInfo skill = (SkillInfo) iterator.next();
			availableSkills.add(skill.getSkillId());
		}
		return availableSkills;
	}
	
	/**
	 * Entries whose id or revision is missing or null are skipped. A missing url or a non-object
	 * element throws JSONException, which aborts the whole run.
	 */
	private static List parseSkills(JSONArray skillsArray) throws JSONException {
		List result = new ArrayList();		
		for (int i = 0; i < skillsArray.length(); ++i) {
			JSONObject o = skillsArray.getJSONObject(i);
			// entries without an id or a revision are skipped
			if (o.isNull("id")) {
			} else {
				String skillId = o.getString("id");
				if (o.isNull("revision")) {
				} else {
					int revision = o.getInt("revision");
					String url = o.getString("url");
					SkillInfo skill = new SkillInfo(skillId, url, revision);
					result.add(skill);
				}
			}
		}
		return result;
	}

	/**
	 * Without network it only sets retryPending, leaving the alarm and the stored time untouched.
	 * A next_skill_update_delay other than -1 overrides every reason with that many seconds from
	 * now.
	 */
	private void scheduleNextUpdate(UpdateReason reason) {
		Calendar cal;
		Object[] logArgs = new Object[]{reason};
		// check if internet is available
		if (!ArrayChecks.isNetworkAvailable(this.appContext)) {
			// schedule update without any next update time (run as soon as we have internet access)
			markRetryPending();
			return;
		}		
		cal = Calendar.getInstance(Locale.getDefault());
		AlarmManager am = (AlarmManager) appContext.getSystemService("alarm");
		int delay = AppSettings.getInstance(appContext).getInt("next_skill_update_delay");
		if (delay == -1) {
			switch (reason) {
			case DAILY_GET_SKILL_INFO: {
				// Next day at 00:00 plus 540 plus 0 to 719 random minutes, so between 09:00 and
				// 20:59 local time.
				int minutes = new Random().nextInt(720);
				cal.add(Calendar.DAY_OF_YEAR, 1);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.add(Calendar.MINUTE, 9 * 60 + minutes);
			}
			break;
			
			case DAILY_SKILL_DOWNLOAD_FAILED: {			
				cal.add(Calendar.MINUTE, 30);
			}
			break;
			
			case NEXT_PLANNED_SKILL_UPDATE_RETRY: {
				// Re-arms for the stored planned time, falling back to now if none is stored.
				long nextPlannedUpdate = this.preferences.getLong("NEXT_SKILL_UPDATE_TIME", cal.getTimeInMillis());
				cal.setTimeInMillis(nextPlannedUpdate);
			}
			break;
	
			case INITIAL_GET_SKILL_INFO_FAILED: // fall through
			case INITIAL_SKILL_DOWNLOAD_FAILED: {
				cal.add(Calendar.MINUTE, 5);
			}
			break;

			// A reason not listed above sets no alarm and stores no time.
			default: {
				return;
			}
			}
		} else {
			cal.add(Calendar.SECOND, delay);
		}		
				
		Object[] nowLogArgs = new Object[]{DateFormat.format("yyy-MMM-dd hh:mm:ss aa", Calendar.getInstance())};
		
		Object[] nextLogArgs = new Object[]{DateFormat.format("yyy-MMM-dd hh:mm:ss aa", cal)};
		
		long when = cal.getTimeInMillis(); // in millis
		// Created once and then reused, so the alarm keeps firing the intent held at the first
		// schedule.
		if (updatePendingIntent == null) {			
			updatePendingIntent = PendingIntent.getService(this.appContext, 0, this.updateIntent, 134217728);
		}

		// planing the next skill update
		am.set(1, when, updatePendingIntent);
		// persist the next skill update time
		this.preferences.put("NEXT_SKILL_UPDATE_TIME", Long.valueOf(cal.getTimeInMillis()));
	}
	

	@Override
	public final void startPendingService() {
		// Starts the service only after a no-network outcome. The flag is not cleared here but by
		// the next updateSkills call.
		if (this.retryPending) {
			this.appContext.startService(this.updateIntent);
		}
	}

	/**
	 * Only validates the intent and stores nothing.
	 */
	public static void requireIntent(Intent intent) {
		if (intent == null) {
			throw new IllegalArgumentException("intent null");
		}
	}
	
	/**
	 * Volatile read taken without the lock, so it can be polled while updateSkills runs on another
	 * thread.
	 */
	public final boolean isUpdating() {
		return updating;
	}
}
