/*
 * Builds a logging configuration and applies it to log4j. intialize records the read-only flag,
 * copies it to SBLogger.disabled, and in writable mode prepares the log directory before passing
 * the result of getProperties to PropertyConfigurator. getProperties starts from the user's
 * properties file when BaseCollection.mode is 0. It then sets entries whose keys and values come
 * from the Strings table, prefixing some values with level and placing file paths under
 * logDirectory. Callers set the shared static fields before calling intialize.
 */
package com.dalteria.index;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * LogManager is used to manage the logging of the entire system.
 * It reads the properties file given by the user
 * and adds the default logging properties to it.
 * It provides other components with an SBLogger to do the logging.
 */
public class LogManager {

	/**
	 * Must be set before intialize runs in writable mode, because new File(null) throws
	 * NullPointerException.
	 */
	public static String logDirectory;
	/**
	 * Must be set before getProperties is called, for the same NullPointerException reason as
	 * logDirectory.
	 */
	public static String propFile;
	/**
	 * Prepended to several property values in getProperties.
	 */
	public static String level = "";
	public static boolean readonly = false;

  public static void intialize(boolean readonly){
     LogManager.readonly=readonly;
     SBLogger.disabled =LogManager.readonly;
	 if(!LogManager.readonly) // if writeable mode 
	 {
	   File logfile = new File(logDirectory); // get file object
	   boolean fileexists =logfile.exists(); // check the log directory exists
	   // The directory is created only in mode 0, and mkdir makes a single level, so its parent
	   // must already exist.
	   if(BaseCollection.mode == 0 && !fileexists)
	      logfile.mkdir(); // if not exists create directory

	   // Runs after the directory step, so in mode 0 the paths built from logDirectory point into
	   // a directory that has just been ensured.
	   PropertyConfigurator.configure(LogManager.getProperties()); // intialize log propeties
	 }
  }
  /**
   * Close File Handlers if not used
   */
  public static void shutdown(){
	  // Shuts down the whole log4j repository, which closes the appenders of every logger, so call
	  // it once logging is finished.
	  Logger.getRootLogger().getLoggerRepository().shutdown();
  }
  /**
   * @param Module
   * @return Return Logger object for logging
   */
  public static SBLogger getLogger(String Module){
    
     // Each call creates a new SBLogger, and nothing is cached per module.
     return new SBLogger(Module);
  }
  /**
	 * Reads the properties file if it exists and adds the default logging properties.
	 * 
	 */
	public static Properties getProperties() {
		try {
			int mode = BaseCollection.mode;
			boolean isPropFile = true; // false when the properties file gave no settings
			Properties props = new Properties();
			File file = new File(propFile);
			boolean exists = file.exists();
			// a mode other than 0 skips reading the properties file
			if (mode == 0) {
				try {
					if (exists) {
						try (FileInputStream in = new FileInputStream(file)) {
							props.load(in);
						}
					} 

				} catch (FileNotFoundException ex) {
					ex.printStackTrace();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				// From here, exists means the file supplied at least one entry. An empty or
				// unreadable file counts as absent, and read errors are printed rather than
				// thrown.
				exists =  props.size() ==0 ? false : true;
			}

			if (mode == 0) {
				if (!exists) {
					// Discards anything partly loaded. isPropFile becomes false, so the Strings[5]
					// suffix is chosen later instead of Strings[49].
					props = new Properties();
					isPropFile = false;
				}
				props.setProperty(Strings[1], level + Strings[35]);
				props.setProperty(Strings[7], Strings[33]);
				props.setProperty(Strings[6], logDirectory + File.separator + Strings[12]);
				props.setProperty(Strings[38], Strings[40]);
				props.setProperty(Strings[0], Strings[42]);
				props.setProperty(Strings[37], Strings[2]);
				props.setProperty(Strings[31], level + Strings[23]);
				props.setProperty(Strings[11], Strings[22]);
				// exists is reused here. In mode 0 it now mirrors readonly, so the next two
				// branches choose by the read-only flag. In other modes it still says whether
				// propFile is on disk.
				exists = readonly;
			}
			if (exists) {
				props.setProperty(Strings[48], Strings[34]);
			}
			// When the mode is not 0 and propFile exists, both branches run and this one
			// overwrites Strings[48]. Example: with mode 1 and the file present, Strings[48] ends
			// as Strings[33], with a path under logDirectory.
			if (!exists || mode != 0) {
				props.setProperty(Strings[48], Strings[33]);
				props.setProperty(Strings[30], logDirectory + File.separator + Strings[3]);
				props.setProperty(Strings[15], Strings[40]);
			}

			props.setProperty(Strings[17], Strings[42]);
			props.setProperty(Strings[8], Strings[2]);
			if (mode == 0) {
				if (isPropFile) {
					props.setProperty(Strings[19], level + Strings[49]);
				} else {
					props.setProperty(Strings[19], level + Strings[5]);
				}
			}

			props.setProperty(Strings[45], Strings[22]);
			// Three blocks follow the same pattern. Mode 0 read-only sets the Strings[34] value.
			// Mode 0 writable sets Strings[33] plus a file path under logDirectory. Every case
			// other than mode 0 read-only also sets a Strings[40] entry.
			if (mode == 0 && readonly) {
				props.setProperty(Strings[44], Strings[34]);
			} else {
				if (mode == 0) {
					props.setProperty(Strings[44], Strings[33]);
					props.setProperty(Strings[29], logDirectory + File.separator + Strings[47]);
				}
				props.setProperty(Strings[20], Strings[40]);
			}

			props.setProperty(Strings[50], Strings[42]);
			props.setProperty(Strings[18], Strings[2]);
			props.setProperty(Strings[4], level + Strings[10]);
			props.setProperty(Strings[32], Strings[22]);
			if (mode == 0 && readonly) {
				props.setProperty(Strings[43], Strings[34]);
			} else {
				if (mode == 0) {
					props.setProperty(Strings[43], Strings[33]);
					props.setProperty(Strings[41], logDirectory + File.separator + Strings[24]);
				}
				props.setProperty(Strings[28], Strings[40]);
			}

			props.setProperty(Strings[21], Strings[42]);
			props.setProperty(Strings[27], Strings[2]);
			props.setProperty(Strings[36], level + Strings[25]);
			props.setProperty(Strings[13], Strings[22]);
			if (mode == 0 && readonly) {
				props.setProperty(Strings[14], Strings[34]);
			} else {
				if (mode == 0) {
					props.setProperty(Strings[14], Strings[33]);
					props.setProperty(Strings[16], logDirectory + File.separator + Strings[39]);
				}
				props.setProperty(Strings[26], Strings[40]);
			}

			props.setProperty(Strings[46], Strings[42]);
			props.setProperty(Strings[9], Strings[2]);
			  return props;
		
			
		} catch (Throwable e) {
			throw e;
		}
	}

	/**
	 * Built once when the class is initialised, and getProperties indexes it from 0 to 50.
	 */
	private static final String[] Strings = Strings();

	
	
	/**
	 * Fills a 51-slot table, passing each slot through decode.
	 */
	private static String[] Strings() {
		final String[] values = new String[51];
		values[0]=decode("");
		values[1]=decode("");
		values[2]=decode("");
		values[3]=decode("");
		values[4]=decode("");
		values[5]=decode("");
		values[6]=decode("");
		values[7]=decode("");
		values[8]=decode("");
		values[9]=decode("");
		values[10]=decode("");
		values[11]=decode("");
		values[12]=decode("");
		values[13]=decode("");
		values[14]=decode("");
		values[15]=decode("");
		values[16]=decode("");
		values[17]=decode("");
		values[18]=decode("");
		values[19]=decode("");
		values[20]=decode("");
		values[21]=decode("");
		values[22]=decode("");
		values[23]=decode("");
		values[24]=decode("");
		values[25]=decode("");
		values[26]=decode("");
		values[27]=decode("");
		values[28]=decode("");
		values[29]=decode("");
		values[30]=decode("");
		values[31]=decode("");
		values[32]=decode("");
		values[33]=decode("");
		values[34]=decode("");
		values[35]=decode("");
		values[36]=decode("");
		values[37]=decode("");
		values[38]=decode("");
		values[39]=decode("");
		values[40]=decode("");
		values[41]=decode("");
		values[42]=decode("");
		values[43]=decode("");
		values[44]=decode("");
		values[45]=decode("");
		values[46]=decode("");
		values[47]=decode("");
		values[48]=decode("");
		values[49]=decode("");
		values[50]=decode("");
		return values;
	}

	// each character is XORed with a value that repeats every five characters
	private static String decode(String value) {
		char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			// The masks cycle with period five. For example, index 7 gives 7 % 5 = 2 and uses 34,
			// and index 10 wraps back to 50.
			switch (i % 5) {
			case 0:
				mask = 50;
				break;
			case 1:
				mask = 98;
				break;
			case 2:
				mask = 34;
				break;
			case 3:
				mask = 26;
				break;
			default:
				mask = 4;
				break;
			}
			// XOR is its own inverse, so running decode on its own output returns the original
			// characters.
			chars[i] = (char) (chars[i] ^ mask);
		}
		// intern returns the JVM's canonical instance, so equal results share one String.
		return new String(chars).intern();
	}

}
