/*
 * Lets scripts start and stop playback and read the player state. Playback commands go out as
 * StartServiceAction and StopServiceAction, while onCreate binds to MediaPlayerService so that
 * status can be read from playerService. Status is null while playerService is null. Events
 * arriving through onEvent are passed to whichever listener setListener stored last, and are
 * dropped when there is none.
 */
package com.belvaren.massistant.service;

import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import com.belvaren.massistant.BuildConfig;
import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.MediaPlayerService;
import com.belvaren.massistant.ResultCallback;
import com.belvaren.massistant.command.StartServiceAction;
import com.belvaren.massistant.command.StopServiceAction;

public class MediaPlayer extends ServiceAdapter implements ResultCallback {

  final static String TAG12 = MediaPlayer.class.getSimpleName();
  private final ServiceConnection connection = new MusicServiceConnection(this);
  MediaPlayerService playerService;
  private ResultCallback eventListener;

  public MediaPlayer(MAssistantService service) {
    super(service);
  }

  public Object handleCommand(String command, Object data) {
    if ("startPlayback".equals(command)) {
      // Data is turned into text with String.valueOf, so a null becomes "null".
      startPlayback(String.valueOf(data));
      return Boolean.TRUE;
    }
    if ("stopPlayback".equals(command)) {
      stopPlayback();
      return Boolean.TRUE;
    }
    return super.handleCommand(command, data);
  }

  public void startPlayback(String url) {
    new StartServiceAction(context).execute2(url, null);
  }

  public void stopPlayback() {
    new StopServiceAction(context).execute2(null, null);
  }

  public Object getProperty(String name) {
    return "status".equals(name) ? getStatus() : super.getProperty(name);
  }

  public String getName() {
    return "player";
  }

  @Override
  public void onCreate() {
    Intent intent = new Intent(context, MediaPlayerService.class);
    intent.setPackage(context.getPackageName());
    context.bindService(intent, connection, android.content.Context.BIND_AUTO_CREATE);
  }

  @Override
  public void onDestroy() {
    // The bound service's listener is cleared before unbinding, along with this object's own
    // listener.
    if (playerService != null) {
      playerService.setListener(null);
    }
    eventListener = null;
    try {
      // unbindService throws IllegalArgumentException when the connection is not bound; it is
      // caught, so onDestroy can run without a live binding.
      context.unbindService(connection);
    } catch (IllegalArgumentException exception) {
      // already unbound
      if (BuildConfig.DEBUG) {
        Log.e(TAG12, "Failed to unbind");
      }
    }
  }

  public void setListener(ResultCallback listener) {
    this.eventListener = listener;
  }

  public String getStatus() {
    return playerService == null ? null : playerService.getState();
  }

  public void onEvent(String type, String status) {
    if (eventListener != null) {
      eventListener.onEvent(type, status);
    }
  }


}
