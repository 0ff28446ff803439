/*
 * Servlet whose init runs start-up in a fixed order and wraps each piece in step(), so a failure
 * is logged and the next piece still runs; destroy stops the scheduler and collections the same
 * way. The XML parser property and logging are set up outside step(), so the logger exists before
 * the first step uses it. The config file is loaded before any step reads collections or schedules
 * from ConfigFile, and the scheduler is created before jobs are added to it.
 */
package com.dalteria.index.percolate;

import com.dalteria.ads.DatabaseManager;
import com.dalteria.index.CollectionManager;
import com.dalteria.index.ConfigFile;
import com.dalteria.index.LogManager;
import com.dalteria.index.ReplicationFile;
import com.dalteria.index.SBLogger;
import com.dalteria.scheduler.ClearJob;
import com.dalteria.scheduler.IndexJob;
import com.dalteria.scheduler.OptimizeJob;
import com.dalteria.scheduler.RefreshJob;
import com.dalteria.scheduler.ReplicationJob;
import com.dalteria.scheduler.Schedule;
import com.dalteria.scheduler.ScheduleManager;
import com.dalteria.util.Helper;

import java.io.File;
import java.io.FileInputStream;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/**
 * The start of the web application: sets the base folder, logging, the config and replication files,
 * the database, the scheduler with the configured jobs, and the alert indices and schedules.
 * A step that fails is logged and the rest still starts.
 */
public class PercolatorSchedulerInitializer extends HttpServlet {

	/**
	 * Read from the WEB-INF folder; the same name is also passed to ConfigFile.load.
	 */
	public static final String CONFIG_FILE = "config.xml";
	// Saxon 6's jar names its own SAX parser as the JVM's, which cannot parse with namespaces as Tika needs
	public static final String SAX_PARSER_FACTORY = "com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl";

	/**
	 * Assigned in init only after LogManager is initialized; step() and destroy depend on it being
	 * set.
	 */
	private SBLogger logger;

	/**
	 * Unlike Runnable, run may throw checked exceptions, so the lambdas below can call loaders
	 * that declare them.
	 */
	private interface Step {
		void run() throws Exception;
	}

	/**
	 * Catches Throwable, so errors such as a missing class are logged too; "Done" is logged only
	 * when run returns normally.
	 */
	private void step(String name, Step step) {
		try {
			step.run();
			logger.info("Done: " + name);
		} catch (Throwable t) {
			logger.error("Failed: " + name, t);
		}
	}

	@Override
	public void init() throws ServletException {
		// Set first and JVM-wide, so every later SAXParserFactory lookup, including the config
		// load, gets this implementation.
		System.setProperty("javax.xml.parsers.SAXParserFactory", SAX_PARSER_FACTORY);
		final String base = getServletContext().getRealPath("/WEB-INF");
		CollectionManager.setRealBasePath(base);
		LogManager.logDirectory = base + File.separator + "logs";
		LogManager.propFile = base + File.separator + "log4j.properties";
		// The log paths must be set before this call, which also receives the read-only state of
		// the servlet context.
		LogManager.intialize(Helper.isReadOnly(getServletContext()));
		logger = LogManager.getLogger(PercolatorSchedulerInitializer.class.getName());
		logger.info("Base folder: " + base);
		step("config file", () -> ConfigFile.load(CONFIG_FILE, new FileInputStream(base + File.separator + CONFIG_FILE)));
		step("replication file", () -> ReplicationFile.load(false));
		step("database", () -> DatabaseManager.init());
		// Called for its side effect of creating the scheduler; later steps fetch the same
		// instance again.
		step("scheduler", () -> ScheduleManager.getInstance());
		step("collection schedules", () -> {
			for (Iterator it = ConfigFile.getCollections().iterator(); it.hasNext();) {
				// Collection ids are strings; a non-numeric one throws, which ends this whole step
				// and skips the remaining collections.
				int id = Integer.parseInt((String) it.next());
				for (Iterator schedules = ConfigFile.getSchedules(id).values().iterator(); schedules.hasNext();) {
					Schedule schedule = (Schedule) schedules.next();
					// Any action other than index, refresh, optimize or clear maps to null.
					Class job = schedule.getAction().equals("index") ? IndexJob.class
							: schedule.getAction().equals("refresh") ? RefreshJob.class
							: schedule.getAction().equals("optimize") ? OptimizeJob.class
							: schedule.getAction().equals("clear") ? ClearJob.class : null;
					// The null check runs first, so scheduleJob is never called with a null job
					// class; a false return is logged the same way.
					if (job == null || !ScheduleManager.getInstance().scheduleJob(job, schedule, id)) {
						logger.info("Not scheduled: " + schedule.getAction() + " of collection " + id);
					}
				}
			}
		});
		step("replication schedule", () -> {
			// The replication job is not tied to a collection and is scheduled with id 0.
			if (!ScheduleManager.getInstance().scheduleJob(ReplicationJob.class, ReplicationFile.getReplicationSchedule(), 0)) {
				logger.info("Not scheduled: replication");
			}
		});
		step("alert indices", () -> Percolator.initpercolatorCollections());
		step("alert schedules", () -> Percolator.initpercolatorSchedules());
	}

	@Override
	public void destroy() {
		// Each is its own step, so a failing scheduler shutdown still lets the collection manager
		// close.
		step("scheduler stop", () -> ScheduleManager.getInstance().shutdown());
		step("node stop", () -> CollectionManager.getInstance().close());
	}
}
