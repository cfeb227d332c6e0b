package com.belvaren.massistant;

import com.belvaren.massistant.animation.ViewModeListener;

/**
 * Проверяет, загружена ли анимация, и завершает инициализацию {@link Main} либо закрывает активити.
 */
final class MainLoadTask implements Runnable {

    final Main main;

    MainLoadTask(Main paMain) {
        this.main = paMain;
    }

    @Override
    public final void run() {
        try {
            // If the animation failed to load, the activity is finished through the UI handler and
            // no receivers are registered.
            if (!main.animationController.start3()) {
                main.uiHandler.post(new FinishMainTask(this));
                return;
            }

            // Receivers are registered only after a successful load.
            main.registerReceivers();

            main.animationSettings = new ViewModeListener(main.animationController, main.animationController.getAnimationSet());

            // MainPostLoadTask checks the controller again, since it may be cleared before the
            // post runs.
            main.uiHandler.post(new MainPostLoadTask(this));
        } catch (NullPointerException ex) {
            // контроллер анимации недоступен - инициализацию пропускаем
        }
    }
}
