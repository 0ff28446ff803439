package com.dalteria.index.percolate;

import java.util.HashMap;

/**
 * One stored alert as it is written into the alert mail.
 */
public class EmailMessage {

	private String uid = "";
	private String url = "";
	private String title = "";
	private String col = "";
	private String colname = "";
	private String description = "";

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCol(String col) {
		this.col = col;
	}

	public void setColname(String colname) {
		this.colname = colname;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	// The message's text in the mail: title, link, collection and description, one a line
	public String getemailmessage(HashMap<String, String> percolator) {
		StringBuffer sb = new StringBuffer();
		// The fields start empty, so an unset field adds an empty line rather than "null".
		sb.append(title).append('\n');
		sb.append(url).append('\n');
		// Falls back to the collection id when no collection name was set. The uid is not written.
		sb.append("".equals(colname) ? col : colname).append('\n');
		sb.append(description);
		return sb.toString();
	}

}
