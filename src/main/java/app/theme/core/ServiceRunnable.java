/*
 * Wraps a WidgetUpdateService.ServiceTask so it can run on a thread or handler; run just calls the
 * static ServiceTask.execute with it.
 */
package app.theme.core;

import app.theme.faded.green.leaves.butterflyonreed.WidgetUpdateService;

public class ServiceRunnable implements Runnable
{
    final WidgetUpdateService.ServiceTask task;
    
    public ServiceRunnable(final WidgetUpdateService.ServiceTask task)
    {
        this.task = task;
    }
    
    @Override
    public void run()
    {
        WidgetUpdateService.ServiceTask.execute(this.task);
    }
}
