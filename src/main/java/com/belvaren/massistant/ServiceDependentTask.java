/*
 * Task that needs the statistics service. execute calls onServiceReady at once when Main has the
 * service, or hands the task to Main's statistics queue when it does not.
 */
package com.belvaren.massistant;

import com.belvaren.massistant.service.StatisticsService;

abstract class ServiceDependentTask
{
    private Main main;
    
    ServiceDependentTask(Main main)
    {
        this.main = main;
    }

    /**
     * The byte argument is unused; this constructor only forwards to the one-argument constructor.
     */
    ServiceDependentTask(Main main, byte ignored)
    {
        this(main);
    }

    public final void execute()
    {
        final StatisticsService service = Main.getStatisticsService(main);

        if (service == null)
        {
            Main.queueStatisticsTask(main, this);
        }
        else
        {
            onServiceReady(service);
        }
    }

    protected abstract void onServiceReady(StatisticsService service);
}
