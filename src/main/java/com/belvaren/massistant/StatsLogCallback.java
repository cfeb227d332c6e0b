package com.belvaren.massistant;

import com.belvaren.massistant.service.StatisticsService;

/**
 * Пытается отметить показ активити, когда становится доступен сервис статистики.
 */
final class StatsLogCallback extends ServiceDependentTask {

    private Main main;

    StatsLogCallback(Main paramMain) {
        super(paramMain);
        this.main = paramMain;
    }

    @Override
    protected final void onServiceReady(StatisticsService paramStatisticsService) {
        // Records a page view attributed to Main.
        paramStatisticsService.trackPageView(this.main);
    }
}
