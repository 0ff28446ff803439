/*
 * Wraps a log4j Logger so that all output can be switched off through the static disabled flag.
 * Each call passes fqcn as the wrapper class, so log4j reports the location of the code that
 * called this wrapper.
 */
package com.dalteria.index;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class SBLogger
{
	static boolean disabled = false;

	private Logger logger;
	// class name handed to log4j so that the caller's location is reported
	static String fqcn = SBLogger.class.getName();

	public SBLogger(String className)
	{
		// While disabled is set, no log4j logger is fetched and the field stays null.
		if (!disabled)
			this.logger = Logger.getLogger(className);
	}

	/**
	 * With controlFlag 0 it returns false when disabled is set and otherwise asks log4j; with any
	 * other controlFlag it returns the disabled flag itself.
	 */
	public boolean isDebugEnabled()
	{
		boolean enabled = disabled;
		if (BaseCollection.controlFlag == 0)
		{
			if (enabled)
				return false;
			enabled = logger.isDebugEnabled();
		}
		return enabled;
	}

	public void debug(Object message)
	{
		if (!disabled)
			logger.log(fqcn, Level.DEBUG, message, null);
	}

	public void debug(Object message, Throwable t)
	{
		if (!disabled)
			logger.log(fqcn, Level.DEBUG, message, t);
	}

	public void info(Object message)
	{
		if (!disabled)
			logger.log(fqcn, Level.INFO, message, null);
	}

	public void info(Object message, Throwable t)
	{
		if (!disabled)
			logger.log(fqcn, Level.INFO, message, t);
	}

	public void error(Object message)
	{
		if (!disabled)
			logger.log(fqcn, Level.ERROR, message, null);
	}

	public void error(Object message, Throwable t)
	{
		if (!disabled)
			logger.log(fqcn, Level.ERROR, message, t);
	}

}
