/*
 * Keeps one lazily built Quartz scheduler, with an in-memory job store and a three-thread pool,
 * that the private constructor starts at once. schedulePercolatorJob fires a job a single time
 * under the key (id, job class name), and removePercolatorJob deletes by that same key, so both
 * calls need the same class and id. scheduleJob adds a job that repeats forever in the default
 * group, named after the class plus the collection id. shutdown stops the scheduler and clears the
 * singleton, so the next getInstance builds and starts a fresh one.
 */
package com.dalteria.scheduler;

import java.util.Date;
import java.util.Properties;

import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Holds the one started Quartz scheduler and schedules the percolator jobs on it.
 */
public class ScheduleManager {

    /**
     * Job data keys: ID_KEY and EMAIL_KEY go into one-off percolator jobs, COLLECTION_ID_KEY into
     * repeating collection jobs.
     */
    private static final String ID_KEY = "id";
    private static final String EMAIL_KEY = "email";
    private static final String COLLECTION_ID_KEY = "collectionId";

    /**
     * Set by getInstance, cleared by shutdown.
     */
    private static ScheduleManager instance = null;

    private Scheduler scheduler;

    private ScheduleManager() {
        try {
            Properties properties = new Properties();
            // RAMJobStore keeps jobs only in memory, so every schedule is lost when the scheduler
            // shuts down or the JVM exits.
            properties.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
            properties.setProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
            // At most three jobs run at the same time; further due jobs wait for a free thread.
            properties.setProperty("org.quartz.threadPool.threadCount", "3");
            scheduler = new StdSchedulerFactory(properties).getScheduler();
            scheduler.start();
        } catch (SchedulerException ex) {
            ex.printStackTrace();
        }
    }

    public static synchronized ScheduleManager getInstance() {
        if (instance == null) {
            instance = new ScheduleManager();
        }
        return instance;
    }

    // Runs the job once at start, keyed by the percolator's id
    public void schedulePercolatorJob(Class jobClass, Date start, String email, String id) {
        JobDetail job = JobBuilder.newJob(jobClass)
                .withIdentity(id, jobClass.getName())
                .usingJobData(ID_KEY, id)
                .usingJobData(EMAIL_KEY, email)
                .build();
        Trigger trigger = TriggerBuilder.newTrigger()
                .withIdentity(id, jobClass.getName())
                .startAt(start == null ? new Date() : start)
                .build();
        try {
            scheduler.scheduleJob(job, trigger);
        } catch (SchedulerException ex) {
            ex.printStackTrace();
        }
    }

    // Repeats the job every "hourly", "daily" or "weekly" from the schedule's timestamp (milliseconds, now when blank);
    // a schedule of another frequency is not scheduled and answers false
    public boolean scheduleJob(Class jobClass, Schedule schedule, int collectionId) throws SchedulerException {
        int hours;
        // Frequencies are matched case-sensitively, so "Daily" falls through to the false branch.
        if (schedule.getFrequency().equals("hourly")) {
            hours = 1;
        } else if (schedule.getFrequency().equals("daily")) {
            hours = 24;
        } else if (schedule.getFrequency().equals("weekly")) {
            // 24 * 7 = 168 hours between runs.
            hours = 24 * 7;
        } else {
            return false;
        }
        // For example, class com.x.Job with collection 5 gives the name "com.x.Job5".
        String name = jobClass.getName() + collectionId;
        JobDetail job = JobBuilder.newJob(jobClass).withIdentity(name).usingJobData(COLLECTION_ID_KEY, collectionId).build();
        // A non-blank timestamp must be epoch milliseconds, or Long.parseLong throws
        // NumberFormatException; repeatHourlyForever(168) fires once every week from that start.
        Trigger trigger = TriggerBuilder.newTrigger().withIdentity(name)
                .startAt(schedule.getTimestamp().equals("") ? new Date() : new Date(Long.parseLong(schedule.getTimestamp())))
                .withSchedule(SimpleScheduleBuilder.repeatHourlyForever(hours)).build();
        // Unlike the percolator method, a SchedulerException here reaches the caller.
        scheduler.scheduleJob(job, trigger);
        return true;
    }

    // Stops the scheduler; the next getInstance() starts a new one
    public void shutdown() throws SchedulerException {
        scheduler.shutdown();
        instance = null;
    }

    public void removePercolatorJob(Class jobClass, String id) {
        try {
            // Quartz deletes the job together with its triggers; an unknown key makes deleteJob
            // return false, which is ignored.
            scheduler.deleteJob(new JobKey(id, jobClass.getName()));
        } catch (SchedulerException ex) {
            ex.printStackTrace();
        }
    }

}
