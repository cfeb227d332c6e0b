package com.belvaren.massistant;

import android.os.AsyncTask;

import com.belvaren.massistant.service.SpeechService;

/**
 * Инициализирует речевой сервис в фоновом потоке.
 */
final class SpeechInitTask extends AsyncTask {

    private Main main;

    /**
     * Для использования из {@link com.belvaren.massistant.Main}.
     */
    SpeechInitTask(Main paramMain) {
        this.main = paramMain;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        if (main.assistantService != null) {
            main.speechService = (SpeechService) main.assistantService.findService("speech");
            if (main.speechService != null) {
                main.speechService.chooseEngine();
                // The listener is attached only after chooseEngine returns.
                main.speechService.setStateListener(main.speechListener);
            }
        }
        return null;
    }
}
