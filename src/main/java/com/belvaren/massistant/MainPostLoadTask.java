/*
 * Starts Main's animation from the UI handler once MainLoadTask has finished its setup.
 */
package com.belvaren.massistant;

/**
 * Запускает анимацию, если контроллер анимации еще существует.
 */
final class MainPostLoadTask implements Runnable {

    private MainLoadTask loadTask;

    MainPostLoadTask(MainLoadTask paramMainLoadTask) {
        this.loadTask = paramMainLoadTask;
    }

    @Override
    public final void run() {
        // The controller is checked again here, so a task that runs after the controller has been
        // cleared does nothing.
        if (this.loadTask.main.animationController != null)
            Main.startAnimation(this.loadTask.main);
    }
}
