package com.belvaren.massistant;

/**
 * После смены центральной панели возвращает фокус полю ввода.
 */
final class PanelFocusTask implements Runnable {

	private SwapPanelTask swapTask;
    
	/**
	 * Для использования из {@link #swapTask}.
	 */
	PanelFocusTask(SwapPanelTask paramSwapPanelTask) {
		this.swapTask = paramSwapPanelTask;
	}

    @Override
    public final void run() {
        // Runs through a post on the old panel, after its views were removed.
        this.swapTask.main.refocusEditText();
    }
}
