/*
 * Closes the Main activity held by the given load task; MainLoadTask posts it to the UI handler
 * when the animation controller fails to start.
 */
package com.belvaren.massistant;

/**
 * Закрывает активити.
 */
final class FinishMainTask implements Runnable {

    private MainLoadTask loadTask;

    /**
     * Для использования из {@link MainLoadTask#run()}.
     */
    FinishMainTask(MainLoadTask paramMainLoadTask) {
        this.loadTask = paramMainLoadTask;
    }

    @Override
    public final void run() {
        this.loadTask.main.finish();
    }
}
