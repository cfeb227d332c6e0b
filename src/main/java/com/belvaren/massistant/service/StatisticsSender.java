/*
 * Thread that stores one event name in the statistics storage, so the write happens off the
 * caller's thread.
 */
package com.belvaren.massistant.service;

final class StatisticsSender extends Thread {
    private StatisticsService statisticsService;
    private String eventName;

    StatisticsSender(StatisticsService service, String eventName) {
        statisticsService = service;
        this.eventName = eventName;
    }

    public final void run() {
        this.statisticsService.statsStorage.store(this.eventName);
    }
}
