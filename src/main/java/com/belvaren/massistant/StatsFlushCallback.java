package com.belvaren.massistant;

import com.belvaren.massistant.service.StatisticsService;

/**
 * Отправляет накопленные данные аналитики, когда становится доступен сервис статистики.
 */
final class StatsFlushCallback extends ServiceDependentTask {

    /**
     * Keeps no Main reference; only the base class receives it.
     */
    StatsFlushCallback(Main main) {
        super(main);
    }

    @Override
    protected final void onServiceReady(StatisticsService service) {
        service.dispatchAnalytics();
    }
}
