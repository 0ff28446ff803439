package com.dalteria.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalteria.ApplicationException;
import com.dalteria.ads.DatabaseManager;
import com.dalteria.ads.adverts.AdvertisementManager;
import com.dalteria.index.CollectionManager;
import com.dalteria.index.ConfigFile;
import com.dalteria.index.percolate.Percolator;
import com.dalteria.index.percolate.PercolatorScheduler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.dom4j.InvalidXPathException;
import org.elasticsearch.client.Client;
import org.elasticsearch.common.xcontent.XContentFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.KeyMatcher;
import org.quartz.listeners.JobListenerSupport;

public class JobsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void freshNode() {
		CollectionManager.setRealBasePath(folder.getRoot().getPath());
		CollectionManager.getInstance().close();
	}

	@After
	public void stopNode() {
		CollectionManager.getInstance().close();
	}

	// ScheduleManager's scheduler, as Quartz registers it under its default name
	private static Scheduler scheduler() throws Exception {
		ScheduleManager.getInstance();
		return new StdSchedulerFactory().getScheduler("QuartzScheduler");
	}

	private static class Done extends JobListenerSupport {
		final CountDownLatch ran = new CountDownLatch(1);
		JobExecutionContext context;
		JobExecutionException failure;

		public String getName() {
			return "done";
		}

		public void jobWasExecuted(JobExecutionContext context, JobExecutionException failure) {
			this.context = context;
			this.failure = failure;
			ran.countDown();
		}
	}

	// Schedules the job, waits until it has run once, then removes it
	private static Done run(JobKey key, Callable<?> schedule) throws Exception {
		Done done = new Done();
		scheduler().getListenerManager().addJobListener(done, KeyMatcher.keyEquals(key));
		try {
			schedule.call();
			assertTrue("job did not run", done.ran.await(5, TimeUnit.SECONDS));
		} finally {
			scheduler().getListenerManager().removeJobListener(done.getName());
			// a trigger that fires once may remove itself, and its job, while the job is deleted
			while (scheduler().checkExists(key)) {
				try {
					scheduler().deleteJob(key);
				} catch (SchedulerException e) {
				}
			}
		}
		return done;
	}

	private static Done run(Class job, int collectionId) throws Exception {
		return run(new JobKey(job.getName() + collectionId), () -> ScheduleManager.getInstance().scheduleJob(job, new Schedule("", "hourly", ""), collectionId));
	}

	// The job reads its id under the blank key, scheduleJob stores it under "collectionId"
	private static void assertFailsReadingTheBlankKey(Class job, int collectionId) throws Exception {
		Done done = run(job, collectionId);
		assertEquals(collectionId, done.context.getJobDetail().getJobDataMap().getInt("collectionId"));
		Throwable cause = done.failure.getCause().getCause();
		assertTrue(cause instanceof ClassCastException);
		assertEquals("Identified object is not an Integer.", cause.getMessage());
	}

	private static String captured(ByteArrayOutputStream bytes) {
		return new String(bytes.toByteArray());
	}

	@Test
	public void indexJobFailsReadingItsCollectionIdUnderTheBlankKey() throws Exception {
		assertFailsReadingTheBlankKey(IndexJob.class, 901);
	}

	@Test
	public void refreshJobFailsReadingItsCollectionIdUnderTheBlankKey() throws Exception {
		assertFailsReadingTheBlankKey(RefreshJob.class, 902);
	}

	@Test
	public void optimizeJobFailsReadingItsCollectionIdUnderTheBlankKey() throws Exception {
		assertFailsReadingTheBlankKey(OptimizeJob.class, 903);
	}

	@Test
	public void clearJobFailsReadingItsCollectionIdUnderTheBlankKey() throws Exception {
		assertFailsReadingTheBlankKey(ClearJob.class, 904);
	}

	@Test
	public void saveJobFlushesTheIndexesIntoTheDataFolder() throws Exception {
		CollectionManager.getInstance().getNode().client().prepareIndex("saved", "doc", "s1").setSource("{\"title\":\"kept\"}").execute().actionGet();
		assertNull(run(SaveJob.class, 905).failure);
		String flushed = new String(Files.readAllBytes(new File(folder.getRoot(), "data/saved.index.json").toPath()));
		assertTrue(flushed.contains("\"s1\"") && flushed.contains("kept"));
	}

	@Test
	public void replicationJobReloadsTheConfigFileChangedOnDisk() throws Exception {
		File config = folder.newFile("config.xml");
		Files.write(config.toPath(), "<config/>".getBytes());
		try {
			ConfigFile.load("config.xml", new FileInputStream(config));
		} catch (InvalidXPathException blankApiKeyPath) {
		}
		config.setLastModified(config.lastModified() + 10000);
		assertTrue(ConfigFile.isModified());
		assertNull(run(ReplicationJob.class, 906).failure);
		assertFalse(ConfigFile.isModified());
	}

	@Test
	public void reportJobPrintsItsBlankMessage() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream saved = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			assertNull(run(ReportJob.class, 907).failure);
		} finally {
			System.setOut(saved);
		}
		assertEquals(System.lineSeparator(), captured(out));
	}

	@Test
	public void adCleanupJobLogsTheDatabaseErrorOfTheBlankDriverName() throws Exception {
		try {
			DatabaseManager.init();
			fail();
		} catch (ExceptionInInitializerError blankDriver) {
		}
		final LoggingEvent[] logged = new LoggingEvent[1];
		AppenderSkeleton appender = new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				logged[0] = event;
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		};
		Logger.getLogger(AdvertisementManager.class).addAppender(appender);
		try {
			assertNull(run(AdCleanupJob.class, 908).failure);
		} finally {
			Logger.getLogger(AdvertisementManager.class).removeAppender(appender);
		}
		assertNotNull("nothing logged", logged[0]);
		ApplicationException logError = (ApplicationException) logged[0].getThrowableInformation().getThrowable();
		assertEquals("Cannot create JDBC driver of class '' for connect URL '" + folder.getRoot().getPath() + File.separator + "'", logError.getExplanation());
	}

	@Test
	public void percolatorSchedulerSearchesTheBlankIndexNameAndPrintsItsAbsence() throws Exception {
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream saved = System.err;
		System.setErr(new PrintStream(err, true));
		Done done;
		try {
			done = run(new JobKey("alert1", PercolatorScheduler.class.getName()),
					() -> { ScheduleManager.getInstance().schedulePercolatorJob(PercolatorScheduler.class, null, "a@example.com", "alert1"); return null; });
		} finally {
			System.setErr(saved);
		}
		assertNull(done.failure);
		assertEquals("a@example.com", done.context.getJobDetail().getJobDataMap().getString("email"));
		assertTrue(captured(err).contains("org.elasticsearch.ElasticSearchException: [] missing"));
	}

	@Test
	public void scheduleJobRepeatsByFrequencyFromTheTimestampAndRefusesAnUnknownOne() throws Exception {
		long start = System.currentTimeMillis() + 3600000L;
		String[] frequencies = { "hourly", "daily", "weekly" };
		long[] hours = { 1, 24, 168 };
		for (int i = 0; i < frequencies.length; i++) {
			assertTrue(ScheduleManager.getInstance().scheduleJob(ReportJob.class, new Schedule("", frequencies[i], "" + start), 910 + i));
			SimpleTrigger trigger = (SimpleTrigger) scheduler().getTrigger(new TriggerKey(ReportJob.class.getName() + (910 + i)));
			scheduler().deleteJob(new JobKey(ReportJob.class.getName() + (910 + i)));
			assertEquals(hours[i] * 3600000L, trigger.getRepeatInterval());
			assertEquals(SimpleTrigger.REPEAT_INDEFINITELY, trigger.getRepeatCount());
			assertEquals(new Date(start), trigger.getStartTime());
		}
		assertFalse(ScheduleManager.getInstance().scheduleJob(ReportJob.class, new Schedule("", "monthly", ""), 913));
		assertFalse(scheduler().checkExists(new JobKey(ReportJob.class.getName() + 913)));
	}

	@Test
	public void removePercolatorJobRemovesTheJobOfThatId() throws Exception {
		Date start = new Date(System.currentTimeMillis() + 3600000L);
		ScheduleManager.getInstance().schedulePercolatorJob(PercolatorScheduler.class, start, "b@example.com", "alert2");
		JobKey key = new JobKey("alert2", PercolatorScheduler.class.getName());
		assertEquals(start, scheduler().getTriggersOfJob(key).get(0).getStartTime());
		ScheduleManager.getInstance().removePercolatorJob(PercolatorScheduler.class, "alert2");
		assertFalse(scheduler().checkExists(key));
	}

	// The alert's fields sit under the blank key, whose value then fails the blank date format
	@Test
	public void percolatingADocumentWithoutTheAlertFieldsGoesOnToTheMatchingAlerts() throws Exception {
		Percolator.initpercolatorCollections();
		Client client = CollectionManager.getInstance().getNode().client();
		client.prepareIndex("_percolator", "", "alert3").setSource("{\"query\":{\"match_all\":{}}}").execute().actionGet();
		client.prepareIndex("", "", "alert3").setSource("{\"\":\"on\"}").execute().actionGet();
		Percolator.percolate(XContentFactory.jsonBuilder().startObject().field("doc", Collections.singletonMap("title", "A title")).endObject());
	}
}
