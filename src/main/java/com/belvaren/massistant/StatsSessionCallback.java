/*
 * Ends the analytics session for Main through the static StatisticsService.endSession once
 * onServiceReady reports that the statistics service is ready.
 */
package com.belvaren.massistant;

import com.belvaren.massistant.service.StatisticsService;

/**
 * Пытается закрыть сессию аналитики, когда становится доступен сервис статистики.
 */
final class StatsSessionCallback extends ServiceDependentTask {

    private Main main;

    StatsSessionCallback(Main main) {
        super(main);
        this.main = main;
    }

    @Override
    protected final void onServiceReady(StatisticsService service) {
        StatisticsService.endSession(this.main);
    }
}
