/*
 * Posted by LastAnswerStyler when its animation ends, so that the owning controller's reset runs
 * later from the view queue.
 */
package com.belvaren.massistant.animation;

final class ApplyStyleTask implements Runnable {
  private LastAnswerStyler task;
  
  ApplyStyleTask(LastAnswerStyler parentTask) {
    task = parentTask;
  }
  
  @Override
  public final void run() {
    task.owner.reset();
  }
}
