/*
 * The public document fields are filled in after construction. addalerttoindex then writes the
 * alert and those fields as one JSON document into the alerts index of the shared node.
 */
package com.dalteria.index.percolate;

import com.google.gson.JsonObject;
import com.dalteria.index.CollectionManager;

import java.util.Date;
import java.util.UUID;

import org.elasticsearch.client.Client;

/**
 * An alert raised by a matching percolator query, stored for PercolatorScheduler to mail.
 */
public class Alert {

	// index and type of the stored alerts
	private static final String INDEX = "alerts";
	private static final String TYPE = "alert";

	/**
	 * Each defaults to the empty string, so an unset field is stored as "" rather than left out.
	 */
	public String documentCategory = "";
	public String documentCollection = "";
	public String documentContent = "";
	public String documentEventDate = "";
	public String documentTitle = "";
	public String documentUrl = "";

	private String subject;
	private String to;
	private String content;
	private Date date;
	private int max;

	public Alert(String subject, String to, String content, Date date, int max) {
		this.subject = subject;
		this.to = to;
		this.content = content;
		this.date = date;
		this.max = max;
	}

	// Stores the alert with the matched document's fields under a new id
	public void addalerttoindex() {
		// One random id serves as both the document id and its uid property, so each call stores a
		// new alert.
		String uid = UUID.randomUUID().toString();
		JsonObject source = new JsonObject();
		source.addProperty("uid", uid);
		source.addProperty("subject", subject);
		source.addProperty("to", to);
		source.addProperty("content", content);
		// A null date is written as a JSON null; any other date is written as epoch milliseconds.
		source.addProperty("date", date == null ? null : Long.valueOf(date.getTime()));
		source.addProperty("max", Integer.valueOf(max));
		source.addProperty("category", documentCategory);
		source.addProperty("collection", documentCollection);
		source.addProperty("description", documentContent);
		source.addProperty("eventdate", documentEventDate);
		source.addProperty("title", documentTitle);
		source.addProperty("url", documentUrl);

		Client client = CollectionManager.getInstance().getNode().client();
		// The refresh makes the alert searchable as soon as the call returns, and actionGet blocks
		// until then.
		client.prepareIndex(INDEX, TYPE, uid).setSource(source.toString()).setRefresh(true).execute().actionGet();
	}

}
