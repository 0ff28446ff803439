package com.dalteria.scheduler;

import com.dalteria.ads.adverts.AdvertisementManager;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 *
 * This class is a quartz job that is run to deactivate expired advertisements.
 */
public class AdCleanupJob implements Job {

    public AdCleanupJob() {
    }

    @Override
    public void execute(JobExecutionContext jec) throws JobExecutionException {
        AdvertisementManager.getInstance().deactivateExpiredAds();

    }

}
