package app.theme.core;

import app.theme.faded.green.leaves.butterflyonreed.BackgroundTaskService;

/**
 * Wraps a service task so it can be run as a Runnable on any executor or handler.
 */
public class ServiceRunnable implements Runnable
{
    final BackgroundTaskService.ServiceTask task;
    
    public ServiceRunnable(final BackgroundTaskService.ServiceTask task)
    {
        this.task = task;
    }
    
    @Override
    public void run()
    {
        BackgroundTaskService.ServiceTask.execute(this.task);
    }
}
