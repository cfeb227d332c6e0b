/*
 * Statistics event made of a name and a parameter map. It is logged through
 * StatisticsService.logEventMap once the service is available; until then, ServiceDependentTask
 * queues it with Main.
 */
package com.belvaren.massistant;

import com.belvaren.massistant.service.StatisticsService;

import java.util.Map;

final class StatisticsTask extends ServiceDependentTask
{
    private String name;

    private Map params;

    public StatisticsTask(Main main, String name, Map params)
    {
        super(main, (byte)0);
        
        this.name = name;
        this.params = params;
    }

    @Override
    protected final void onServiceReady(StatisticsService service)
    {
        StatisticsService.logEventMap(name, params);
    }
}
