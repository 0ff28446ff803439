/*
 * Quartz job that asks the shared CollectionManager to sync its indexes on each firing, without
 * reading any job data.
 */
package com.dalteria.scheduler;

import com.dalteria.index.CollectionManager;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class ReplicationJob implements Job {

   
    public ReplicationJob() {
        
    }

    @Override
    public void execute(JobExecutionContext jec) throws JobExecutionException {
       CollectionManager.getInstance().syncIndexes();
    }

}
