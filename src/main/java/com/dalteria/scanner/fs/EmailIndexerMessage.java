/*
 * Carries one parsed mail message to an indexer: addresses, subject, body, headers, sent date,
 * size, message id, source file and folder, along with its collection, scanner settings and two
 * loggers. Accessors assign and return fields directly without copying or checking, so a caller
 * that changes a returned list, Properties or Date changes the message's own state.
 */
package com.dalteria.scanner.fs;

import com.dalteria.index.Collection;
import com.dalteria.index.SBLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

public class EmailIndexerMessage {
	
	private Collection collection;
	private String file;
	private String folder;
	/**
	 * Raw ArrayList, null until setAttFiles is called; its element type is not fixed by this
	 * class.
	 */
	private ArrayList attFiles;
	private String messageid;
	private String headers;
	private Date sentDate;
	private String from;
	private String to;
	private String cc;
	private String bcc;
	private String subject;
	private String body;
	private long   size;
	/**
	 * A separate count kept apart from attFiles; nothing here keeps the two in step, so either may
	 * be set without the other.
	 */
	private int attachments;
	/**
	 * Starts as an empty Properties, so getScannerSettings returns a usable object unless
	 * setScannerSettings is given null.
	 */
	private Properties scannerSettings = new Properties();

	public Properties getScannerSettings() {
		return scannerSettings;
	}
	public void setScannerSettings(Properties scannerSettings) {
		this.scannerSettings = scannerSettings;
	}
	/**
	 * Both loggers start null and are only filled through their setters.
	 */
	private SBLogger iLogger = null;
	private SBLogger sLogger = null;
	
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
	public Collection getCollection() {
		return collection;
	}
	public void setCollection(Collection collection) {
		this.collection = collection;
	}
	public String getMessageid() {
		return messageid;
	}
	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}
	public String getHeaders() {
		return headers;
	}
	public void setHeaders(String headers) {
		this.headers = headers;
	}
	public Date getSentDate() {
		return sentDate;
	}
	public void setSentDate(Date sentDate) {
		this.sentDate = sentDate;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public String getTo() {
		return to;
	}
	public void setTo(String to) {
		this.to = to;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public int getAttachments() {
		return attachments;
	}
	public void setAttachments(int attachments) {
		this.attachments = attachments;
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
	public void setAttFiles(ArrayList attFiles) {
		this.attFiles = attFiles;
	}
	public ArrayList getAttFiles() {
		return attFiles;
	}
	public String getCc() {
		return cc;
	}
	public void setCc(String cc) {
		this.cc = cc;
	}
	public String getBcc() {
		return bcc;
	}
	public void setBcc(String bcc) {
		this.bcc = bcc;
	}
}
