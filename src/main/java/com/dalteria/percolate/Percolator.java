/*
 * A servlet that applies one percolator-management action per GET or POST request. It maps the
 * action parameter to a code from 0 to 5 and needs a non-blank id before it dispatches. Most
 * handlers look the Elasticsearch document up by id, edit its JSON with Gson and index it again
 * under the same id. The exception is code 5, which writes a JSON config file from request
 * parameters. The request, response, writer and client fields are set in doGetorPost before any
 * helper runs, and the helpers read them, so that order must hold. Each outcome is reported as one
 * message written to the response.
 */
package com.dalteria.percolate;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalteria.index.CollectionManager;
import com.dalteria.index.percolate.PercolatorScheduler;
import com.dalteria.scheduler.ScheduleManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.elasticsearch.ElasticSearchException;
import org.elasticsearch.action.delete.DeleteResponse;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.Client;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;

@SuppressWarnings({ "serial" })
public class Percolator extends HttpServlet {

	private static final String EMPTY = "";

	// Per-request state shared by doGetorPost and the private helpers; it is valid only after
	// doGetorPost has assigned it.
	HttpServletRequest request;
	HttpServletResponse response;
	Client client;
	PrintWriter writer;

	// Lookup from action name to switch code, filled at the start of every doGetorPost call; an
	// action not in it falls through to the error message at the end.
	Hashtable<String, Integer> actionCodes = new Hashtable<String, Integer>();

	// a new instance for each request, so that no two requests share the request, writer and client fields
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		new Percolator().doGetorPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		new Percolator().doGetorPost(request, response);
	}

	protected void doGetorPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			actionCodes.put(stringTable[21], 0);
			actionCodes.put(stringTable[22], 1);
			actionCodes.put(stringTable[36], 2);
			actionCodes.put(stringTable[28], 3);
			actionCodes.put(stringTable[37], 4);
			actionCodes.put(stringTable[32], 5);

			this.request = request;
			this.response = response;
			writer = response.getWriter();

			// A missing action or id becomes the empty string, so the checks below need no null
			// tests.
			String action = request.getParameter(stringTable[31]);
			action = action == null ? EMPTY : action;
			String id = request.getParameter(stringTable[38]);
			id = id == null ? EMPTY : id.trim();
			// Every action, including the config-file write (code 5), needs a non-blank id,
			// because this check comes before the switch.
			if (!action.trim().equals(EMPTY) && !id.trim().equals(EMPTY) && actionCodes.get(action.trim()) != null) {
				// The client is obtained only once the request has passed validation, and every
				// helper below relies on it.
				client = CollectionManager.getInstance().getNode().client();
				switch (actionCodes.get(action.trim())) {
					case 0 :
						if (deleteEntry(id)) {
							ScheduleManager scheduleManager = ScheduleManager.getInstance();
							// The scheduled job is removed only when the delete actually found the
							// document.
							scheduleManager.removePercolatorJob(PercolatorScheduler.class, id);
							writer.write(stringTable[35]);
							break;
						}
						else {
							writer.write(stringTable[29]);
							break;
						}
					case 1 :
						if (activatePercolator(id)) {
							writer.write(stringTable[34]);
							break;
						}
						writer.write(stringTable[29]);
						break;
					case 2 :
						if (deactivatePercolator(id)) {
							writer.write(stringTable[20]);
							break;
						}
						writer.write(stringTable[29]);
						break;
					case 3 :
						String source = request.getParameter(stringTable[24]);
						// The trimmed value is only used for the blank test; the raw parameter is
						// passed on, and updateSourceField trims it again itself.
						source = source == null ? EMPTY : request.getParameter(stringTable[24]).trim();
						if (!source.equals(EMPTY)) {
							if (updateSourceField(id, request.getParameter(stringTable[24]))) {
								writer.write(stringTable[23]);
								break;
							}
							writer.write(stringTable[29]);
						}
						else {
							writer.write(stringTable[27]);
						}
						break;
					case 4 :
						if (updatePercolator(id)) {
							writer.write(stringTable[33]);
						}
						else {
							writer.write(stringTable[29]);
						}
						// Schedules are refreshed whether the update succeeded or failed.
						com.dalteria.index.percolate.Percolator.updatepercolatorSchedules();
						break;
					case 5 :
						if (writeConfigFile()) {
							writer.write(stringTable[26]);
							break;
						}
						writer.write(stringTable[25]);
						break;
					default :
						break;
				}
			}
			else {
				writer.write(stringTable[30]);
			}
		} catch (ElasticSearchException e) {
			e.printStackTrace();
		}
	}

	// Builds a JSON object from seven request parameters and replaces the config file under the
	// base path with it; a parameter that is absent is added to the JSON as null. Some request
	// parameter names and JSON keys come from different table entries, for example facetlist is
	// read under entry 12 but stored under entry 18.
	private boolean writeConfigFile() {
		try {
			String qparser = request.getParameter(stringTable[15]);
			String rparser = request.getParameter(stringTable[19]);
			String querystring = request.getParameter(stringTable[14]);
			String facetlist = request.getParameter(stringTable[12]);
			String description = request.getParameter(stringTable[7]);
			String defaultcollection = request.getParameter(stringTable[10]);
			String defaultparser = request.getParameter(stringTable[9]);

			JsonObject jsonobj = new JsonObject();
			jsonobj.addProperty(stringTable[15], qparser);
			jsonobj.addProperty(stringTable[19], rparser);
			jsonobj.addProperty(stringTable[14], querystring);
			jsonobj.addProperty(stringTable[18], facetlist);
			jsonobj.addProperty(stringTable[13], description);
			jsonobj.addProperty(stringTable[8], defaultcollection);
			jsonobj.addProperty(stringTable[16], defaultparser);
			String json = jsonobj.toString();
			File file = new File(CollectionManager.getRealBasePath() + File.separator + stringTable[17] + File.separator + stringTable[11]);
			// Opening a PrintWriter on a File creates or truncates it, so after the second writer
			// closes, the file holds only the JSON text; only FileNotFoundException turns into a
			// false result.
			PrintWriter out = new PrintWriter(file);
			out.print(EMPTY);
			out.close();
			out = new PrintWriter(file);
			out.print(json);
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	// Returns true only when the delete found a document with this id.
	private boolean deleteEntry(String id) {
		DeleteResponse response = client.prepareDelete(stringTable[0], stringTable[3], id).execute().actionGet();
		return !response.isNotFound() ? true : false;
	}

	// Sets the status field to the value at entry 6 and reports true if the document exists; if
	// the status already matches, nothing is written.
	private boolean activatePercolator(String id) {

		SearchResponse response = client.prepareSearch(stringTable[0]).setQuery(QueryBuilders.idsQuery(stringTable[3]).addIds(id)).execute().actionGet();

		// An ids query for a single id yields at most one hit, so hit 0 is the document; the long
		// count is cast to int for the comparison.
		if ((int) response.hits().getTotalHits() > 0) {
			SearchHit searchHit = response.getHits().getAt(0);
			Map<String, Object> resultMap = searchHit.sourceAsMap();
			String status = (String) resultMap.get(stringTable[2]);
			status = status == null ? EMPTY : status.trim();
			if (status.equals(stringTable[6])) {
				return true;
			}
			else {
				// The whole stored source is re-parsed, so fields other than status are kept;
				// addProperty replaces any existing status key, and indexing under the same index,
				// type and id overwrites the document.
				JsonObject json = (new JsonParser()).parse(searchHit.sourceAsString()).getAsJsonObject();
				json.addProperty(stringTable[2], stringTable[6]);
				client.prepareIndex(stringTable[0], stringTable[3], id).setSource(json.toString()).execute().actionGet();
				return true;
			}
		}
		else {
			return false;
		}
	}

	// Mirror of activatePercolator that sets status to the value at entry 5 instead.
	private boolean deactivatePercolator(String id) {

		SearchResponse response = client.prepareSearch(stringTable[0]).setQuery(QueryBuilders.idsQuery(stringTable[3]).addIds(id)).execute().actionGet();

		if ((int) response.hits().getTotalHits() > 0) {
			SearchHit searchHit = response.getHits().getAt(0);
			Map<String, Object> resultMap = searchHit.sourceAsMap();
			String status = (String) resultMap.get(stringTable[2]);
			status = status == null ? EMPTY : status.trim();
			if (status.equals(stringTable[5])) {
				return true;
			}
			else {
				JsonObject json = (new JsonParser()).parse(searchHit.sourceAsString()).getAsJsonObject();
				json.addProperty(stringTable[2], stringTable[5]);
				client.prepareIndex(stringTable[0], stringTable[3], id).setSource(json.toString()).execute().actionGet();
				return true;
			}
		}
		else {
			return false;
		}
	}

	// Overwrites only the source field of an existing document and leaves every other field as
	// stored; it returns false when the id is unknown.
	private boolean updateSourceField(String id, String source) {

		SearchResponse response = client.prepareSearch(stringTable[0]).setQuery(QueryBuilders.idsQuery(stringTable[3]).addIds(id)).execute().actionGet();

		if ((int) response.hits().getTotalHits() > 0) {
			source = source == null ? EMPTY : source.trim();
			SearchHit searchHit = response.getHits().getAt(0);
			JsonObject json = (new JsonParser()).parse(searchHit.sourceAsString()).getAsJsonObject();
			json.addProperty(stringTable[4], source);
			client.prepareIndex(stringTable[0], stringTable[3], id).setSource(json.toString()).execute().actionGet();
			return true;
		}
		else {
			return false;
		}
	}

	// Partial update taken from request parameters: a blank or missing parameter leaves the stored
	// value untouched. For example, status=x with blank source and querystring changes only
	// status.
	private boolean updatePercolator(String id) {
		SearchResponse response = client.prepareSearch(stringTable[0]).setQuery(QueryBuilders.idsQuery(stringTable[3]).addIds(id)).execute().actionGet();

		if ((int) response.hits().getTotalHits() > 0) {
			String source = request.getParameter(stringTable[4]);
			String querystring = request.getParameter(stringTable[1]);
			String status = request.getParameter(stringTable[2]);

			source = source == null ? EMPTY : source.trim();
			querystring = querystring == null ? EMPTY : querystring.trim();
			status = status == null ? EMPTY : status.trim();

			SearchHit searchHit = response.getHits().getAt(0);
			JsonObject json = (new JsonParser()).parse(searchHit.sourceAsString()).getAsJsonObject();

			if (!source.equals(EMPTY)) {
				json.addProperty(stringTable[4], source);
			}
			if (!querystring.equals(EMPTY)) {
				json.addProperty(stringTable[1], querystring);
			}
			if (!status.equals(EMPTY)) {
				json.addProperty(stringTable[2], status);
			}
			// The document is reindexed even when all three parameters were blank, and it then
			// keeps the same content.
			client.prepareIndex(stringTable[0], stringTable[3], id).setSource(json.toString()).execute().actionGet();
			return true;
		}
		else {
			return false;
		}
	}

	public static boolean bypass;

	private static final String[] stringTable;

	// Encoded string table, decoded with a repeating five-key XOR.
	static {
		String[] strings = new String[] {
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "" };

		// Each character is XORed with one of five constants chosen by its position mod 5; for
		// example, position 7 gives 7 % 5 = 2 and uses '*'.
		for (int decodeIndex = 0; decodeIndex < strings.length; decodeIndex++) {
			char[] chars = strings[decodeIndex].toCharArray();
			for (int i = 0, len = chars.length; i < len; i++) {
				switch (i % 5) {
					case 0 :
						chars[i] = (char) (chars[i] ^ 'R');
						break;
					case 1 :
						chars[i] = (char) (chars[i] ^ 0x17);
						break;
					case 2 :
						chars[i] = (char) (chars[i] ^ '*');
						break;
					case 3 :
						chars[i] = (char) (chars[i] ^ '=');
						break;
					default :
						chars[i] = (char) (chars[i] ^ 'a');
						break;
				}
			}
			// Decoded entries are interned, so equal strings share one instance.
			strings[decodeIndex] = new String(chars).intern();
		}

		// The table is published only after every entry has been decoded, and the rest of the
		// class reads it by fixed indices 0 to 38.
		stringTable = strings;
	}

}
