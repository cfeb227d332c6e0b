package com.belvaren.massistant;

import com.belvaren.massistant.service.StatisticsService;

/**
 * Пытается отметить показ активити, когда становится доступен сервис статистики.
 */
final class StatsLogCallback extends ServiceDependentTask {

    private Main main;

    StatsLogCallback(Main main) {
        super(main);
        this.main = main;
    }

    @Override
    protected final void onServiceReady(StatisticsService service) {
        // Records a page view attributed to Main.
        service.trackPageView(this.main);
    }
}
