/*
 * Loads and plays a sound on the state machine's shared MediaPlayer when run. The path is tried
 * first as a file on disk. Next it is tried inside the skill found by the model's description,
 * when that is a DirectorySkill. Last it is opened as an application asset. The player is stopped,
 * given the chosen descriptor, prepared on this thread and given a PreparedListener. Failures are
 * logged, and opened files and asset descriptors are closed afterwards.
 */
package com.belvaren.massistant.engine;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.skills.SkillBase;
import com.belvaren.massistant.skills.DirectorySkill;
import com.belvaren.massistant.skills.SkillManager;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;

final class SoundLoader implements Runnable {
	private String path;
	final StateMachine controller;
	
	SoundLoader(StateMachine controller, String path) {
		this.controller = controller;
		this.path = path;
	}

	public final void run() {
		if (controller.mediaPlayer == null) {
			controller.mediaPlayer = new MediaPlayer();
		}

		controller.mediaPlayer.stop();
		RandomAccessFile raf = null;
		AssetFileDescriptor asset = null;
		try {
			File file = new File(path);
			FileDescriptor fileDescriptor = null;
			// An asset lies inside the APK: only its part of the file is played.
			long offset = 0;
			// Files on disk and skill files use offset 0 with this very large length, so the whole
			// file is the data source.
			long length = 0x7ffffffffffffffL;
			if (file.exists()) {
				raf = new RandomAccessFile(file, "r");
				FileDescriptor fis = raf.getFD();
				fileDescriptor = fis;
			} else {
				SkillBase skill = SkillManager.getInstance(controller.service
						.getApplicationContext()).getSkill(
						controller.model.getDescription());
				// falls back to the application assets when the skill has no such file
				boolean sfirst = true;
				// sfirst stays true only when the skill yields an existing file; every other case
				// falls through to the assets.
				FileDescriptor first_fd = null;
				if (skill != null && skill instanceof DirectorySkill) {
					DirectorySkill dir = (DirectorySkill) skill;
					MAssistantService service = controller.service;
					File findFile = dir.findFile(path);
					if (findFile != null && findFile.exists()) {
						raf = new RandomAccessFile(findFile, "r");
						FileDescriptor fd = raf.getFD();
						first_fd = fd;
					} else {
						sfirst = false;
					}
				} else {
					sfirst = false;
				}
				if (!sfirst) {
					// openFd throws for a missing asset, and the catch below logs it.
					asset = controller.service.getAssets().openFd(path);
					first_fd = asset.getFileDescriptor();
					offset = asset.getStartOffset();
					length = asset.getLength();
				}
				fileDescriptor = first_fd;
			}
			controller.mediaPlayer.setDataSource(fileDescriptor, offset, length);

			controller.mediaPlayer.prepare();
			controller.mediaPlayer.setOnPreparedListener(new PreparedListener(
					SoundLoader.this));

		} catch (Exception e) {
			// Any failure is logged with the path and the sound is skipped; nothing is rethrown.
			String message = "Can't play sound " + this.path;
			Log.e("SoundLoader", message, e);
		} finally {
			// Descriptors are closed after setDataSource and prepare have run; errors while
			// closing are ignored.
			try {
				if (raf != null) {
					raf.close();
				}
				if (asset != null) {
					asset.close();
				}
			} catch (IOException ignored) {
			}
		}

	}
}
