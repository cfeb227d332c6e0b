package com.belvaren.massistant;

import com.belvaren.massistant.service.StatisticsService;

/**
 * Пытается инициализировать сессию аналитики, когда становится доступен сервис статистики.
 */
final class StatsBindCallback extends ServiceDependentTask {

    private Main main;

    StatsBindCallback(Main paramMain) {
        super(paramMain);
        this.main = paramMain;
    }

    @Override
    protected final void onServiceReady(StatisticsService paramStatisticsService) {
        // Starts the session with Main as context. StatsSessionCallback ends it.
        paramStatisticsService.startSession(this.main);
    }
}
