/*
 * Carries one file-system entry to an indexer: the File, its collection, the current root URL and
 * domain, a charset, the debug flag and two loggers. Three tables, format properties, scanner
 * settings and the current index, start empty, so their getters return a usable object unless a
 * setter replaces it with null. Accessors hand out and store references without copying.
 */
package com.dalteria.scanner.fs;

import com.dalteria.index.Collection;
import com.dalteria.index.SBLogger;

import java.io.File;
import java.util.Hashtable;
import java.util.Properties;

public class FSIndexerMessage {

	private File file;
	private Collection collection;
	private String currentRootURL;
	private String currentDomain;
	private Hashtable formatProperties = new Hashtable();
	private Properties scannerSettings = new Properties();
	/**
	 * Returned live by getCurrentIndex, so entries a caller adds go straight into this message's
	 * table; Hashtable makes each single operation synchronized.
	 */
	private Hashtable currentIndex = new Hashtable();
	private SBLogger iLogger = null;
	private SBLogger sLogger = null;
	private boolean debug = false;
	private String charset;
	/**
	 * Public and static, so one value is shared by every instance and by any code that reaches it;
	 * it starts at 0 and nothing in this class changes it.
	 */
	public static int counter=0;

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public String getCurrentRootURL() {
		return currentRootURL;
	}

	public void setCurrentRootURL(String currentRootURL) {
		this.currentRootURL = currentRootURL;
	}

	public String getCurrentDomain() {
		return currentDomain;
	}

	public void setCurrentDomain(String currentDomain) {
		this.currentDomain = currentDomain;
	}

	public Hashtable getFormatProperties() {
		return formatProperties;
	}

	public void setFormatProperties(Hashtable formatProperties) {
		this.formatProperties = formatProperties;
	}

	public Properties getScannerSettings() {
		return scannerSettings;
	}

	public void setScannerSettings(Properties scannerSettings) {
		this.scannerSettings = scannerSettings;
	}

	public Hashtable getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(Hashtable currentIndex) {
		this.currentIndex = currentIndex;
	}

	public SBLogger getiLogger() {
		return iLogger;
	}

	public void setiLogger(SBLogger iLogger) {
		this.iLogger = iLogger;
	}

	public SBLogger getsLogger() {
		return sLogger;
	}

	public void setsLogger(SBLogger sLogger) {
		this.sLogger = sLogger;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public Collection getCollection() {
		return collection;
	}

	public void setCollection(Collection collection) {
		this.collection = collection;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

}
