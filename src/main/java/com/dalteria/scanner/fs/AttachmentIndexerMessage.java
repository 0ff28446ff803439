/*
 * Carries the details of one mail attachment to be indexed: its collection, source file, message
 * id, folder, sent date, name, MIME type, size and charset, plus two loggers and a debug flag.
 * Every accessor reads or assigns a field directly with no checks, so unset fields stay null, 0 or
 * false.
 */
package com.dalteria.scanner.fs;

import com.dalteria.index.Collection;
import com.dalteria.index.SBLogger;

import java.util.Date;

public class AttachmentIndexerMessage {

	private Collection collection;
	private String file;
	private String messageid;
	private String folder;
	/**
	 * The setter stores the caller's Date object itself, so later changes to that object show
	 * through this message.
	 */
	private Date sentDate;
	private String attName;
	private String mime;
	/**
	 * A long, so sizes beyond the int range fit; it defaults to 0 when never set.
	 */
	private long size;
	/**
	 * Both loggers start null and stay so unless a setter is called; nothing here creates them.
	 */
	private SBLogger iLogger = null;
	private SBLogger sLogger = null;
	private boolean debug = false;
	private String charset;

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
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

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public Collection getCollection() {
		return collection;
	}

	public void setCollection(Collection collection) {
		this.collection = collection;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public String getMessageid() {
		return messageid;
	}

	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}

	public Date getSentDate() {
		return sentDate;
	}

	public void setSentDate(Date sentDate) {
		this.sentDate = sentDate;
	}

	public String getAttName() {
		return attName;
	}

	public void setAttName(String attName) {
		this.attName = attName;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getMime() {
		return mime;
	}

	public void setMime(String mime) {
		this.mime = mime;
	}
}
