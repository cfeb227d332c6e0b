package com.belvaren.massistant;

import com.belvaren.massistant.service.StatisticsService;

/**
 * Пытается инициализировать сессию аналитики, когда становится доступен сервис статистики.
 */
final class StatsBindCallback extends ServiceDependentTask {

    private Main main;

    StatsBindCallback(Main main) {
        super(main);
        this.main = main;
    }

    @Override
    protected final void onServiceReady(StatisticsService service) {
        // Starts the session with Main as context. StatsSessionCallback ends it.
        service.startSession(this.main);
    }
}
