/*
 * Posted by EditTextSnapshotAnimation so that the text controller's reset runs after the animation
 * callback.
 */
package com.belvaren.massistant.animation;

final class EndEditTextTask implements Runnable {
  private EditTextSnapshotAnimation owner;
  
  EndEditTextTask(EditTextSnapshotAnimation parent) {
    owner = parent;
  }
  
  @Override
  public final void run() {
    owner.owner.reset();
  }
}
