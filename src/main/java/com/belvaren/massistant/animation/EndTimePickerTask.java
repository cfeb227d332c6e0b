/*
 * Posted by TimePickerSnapshotAnimation so that the time picker controller's reset runs after the
 * animation callback.
 */
package com.belvaren.massistant.animation;

final class EndTimePickerTask implements Runnable {
  private TimePickerSnapshotAnimation owner;
  
  EndTimePickerTask(TimePickerSnapshotAnimation parent) {
    owner = parent;
  }
  
  @Override
  public final void run() {
    owner.owner.reset();
  }
}
