/*
 * Matches incoming documents against stored alert queries with an Elasticsearch percolator, turns
 * the matching active alerts into Alert objects and hands each one to addalerttoindex. The other
 * methods prepare and maintain that path: initpercolatorCollections creates three indices when
 * they are absent, addFacetQueryToPercolator stores a query document and then calls
 * updatepercolatorSchedules, and the schedule methods read every stored alert and register
 * ScheduleManager jobs for the active ones. All methods share one node client from
 * CollectionManager, the decoded strings table for index, type and field names, and the static
 * abortFlag, which each method reads once on entry. Every search and admin call blocks on
 * actionGet, so each method runs synchronously on the caller's thread.
 */
package com.dalteria.index.percolate;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.dalteria.index.CollectionManager;
import com.dalteria.scheduler.ScheduleManager;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.elasticsearch.ElasticSearchException;
import org.elasticsearch.action.admin.cluster.health.ClusterHealthRequest;
import org.elasticsearch.action.admin.cluster.state.ClusterStateResponse;
import org.elasticsearch.action.admin.indices.create.CreateIndexRequest;
import org.elasticsearch.action.percolate.PercolateResponse;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.Client;
import org.elasticsearch.common.settings.ImmutableSettings;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.index.percolator.PercolatorException;
import org.elasticsearch.index.query.IdsQueryBuilder;
import org.elasticsearch.index.query.MatchAllQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;

public class Percolator {

	/**
	 * Each method copies this into a local at its start, so a change made while a method runs has
	 * no effect on that call; while the copy is nonzero, the loops below return or break at their
	 * next check.
	 */
	public static int abortFlag = 0;
	/**
	 * Filled once by the static initializer with 26 entries, indices 0 to 25; the index, type and
	 * field names and the date pattern below are all looked up here by position.
	 */
	private final static String strings[];
	static {
		// Decodes the string table: every character is XORed with a key that repeats every five positions
		String encoded[] = new String[] {
				"", "", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", ""
		};
		String decoded[] = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char chars[] = encoded[index].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int key;
				// The key cycles through five values by position: the character at position 7
				// takes case 2 because 7 % 5 is 2, and position 10 starts the cycle again at case
				// 0.
				switch (pos % 5) {
				case 0:
					key = 115;
					break;
				case 1:
					key = 22;
					break;
				case 2:
					key = 9;
					break;
				case 3:
					key = 101;
					break;
				default:
					key = 74;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ key);
			}
			// intern() makes each entry the canonical String instance for its text, and the == key
			// comparisons in percolate and the schedule methods depend on that.
			decoded[index] = new String(chars).intern();
		}
		strings = decoded;
	}

	// Percolates the document, builds an alert for every matching active alert query and adds those alerts to the index
	public static void percolate(XContentBuilder xb) {

		// When this copy is nonzero, the branch below is entered even with no matches, but every
		// loop returns or breaks before an alert is built, so nothing is written.
		int isAborted = abortFlag;
		try {

			Client client = CollectionManager.getInstance().getNode().client();

			// The percolate request names strings[20] as the index and strings[19] as the type,
			// and its source is the document's JSON text from xb appended to the prefix
			// strings[14]; matches() returns the ids of the registered queries that the document
			// satisfies.
			PercolateResponse response = client.preparePercolate(strings[20], strings[19]).setSource(strings[14]+xb.string()+"").execute().actionGet();
			final List<String> matches = response.matches();
			if (isAborted != 0||matches.size()>0) {
				List<String> matchedIds = response.matches();
				ArrayList<String> idlist = new ArrayList<String>();
				for (String match : matchedIds) {

					idlist.add(match);
					if (isAborted != 0) {
						return;
					}
				}
				// The matched ids are copied into an array because addIds takes String varargs.
				String[] ids = new String[idlist.size()];
				ids = idlist.toArray(ids);

				// The ids query is limited to type strings[20], and the search runs on strings[7],
				// which is the index and type addFacetQueryToPercolator writes to, so each hit is
				// a stored document whose id equals one of the matched ids.
				IdsQueryBuilder queryBuilder = QueryBuilders.idsQuery(strings[20]).addIds(ids);
				SearchResponse searchResponse = client.prepareSearch(strings[7]).setQuery(queryBuilder).execute().actionGet(); 

				if(searchResponse.hits().getTotalHits()>0) {
					JsonParser parser = new JsonParser();
					// The document is parsed a second time with Gson to read six top-level fields;
					// toString on a JsonElement yields its JSON text, so a string field keeps its
					// surrounding quotes, and an absent field gives an empty string.
					JsonObject document = parser.parse(xb.string()).getAsJsonObject();
					String _category = document.has(strings[22]) ? document.get(strings[22]).toString() : "";
					String _title = document.has(strings[18]) ? document.get(strings[18]).toString() : "";
					String _url = document.has(strings[12]) ? document.get(strings[12]).toString() : "";
					String _collection = document.has(strings[15]) ? document.get(strings[15]).toString() : "";
					String _content = document.has(strings[21]) ? document.get(strings[21]).toString() : "";
					String _eventdate = document.has(strings[13]) ? document.get(strings[13]).toString() : "";
					ArrayList<Alert> alerts = new ArrayList<Alert>();
					for(SearchHit hit: searchResponse.hits().hits()){
						System.out.println();
						System.out.println(strings[17]+hit.id());
						String subject = "";
						String to = "";
						String content = "";
						String maxvalue = "";
						String status = "";
						Date date = null;

						if(isAborted != 0) return;

						Iterator iterator = hit.getSource().entrySet().iterator();

						// keys are compared by reference against the interned string table
						while(iterator.hasNext()) {
							Map.Entry entry = (Map.Entry)iterator.next();

							if(entry.getKey() == strings[5]) subject = (String)entry.getValue();
							if(entry.getKey() == strings[3]) to = (String)entry.getValue();
							if(entry.getKey() == strings[6]) content = (String)entry.getValue();
							if(entry.getKey() == strings[2]) maxvalue = (String)entry.getValue();
							// Each date value is parsed with a new SimpleDateFormat using pattern
							// strings[1]; text that does not fit throws ParseException, which ends
							// the whole call through the catch below, so no alert from this call
							// is written, including any already built.
							if(entry.getKey() == strings[4]) date = new SimpleDateFormat(strings[1]).parse((String)entry.getValue());
							if(entry.getKey() == strings[0]) status = (String)entry.getValue();
						}

						// A blank maxvalue falls back to strings[16] before parsing; a value that
						// Integer.parseInt cannot read throws NumberFormatException, which none of
						// the catch clauses handle, so it leaves percolate.
						if(maxvalue.trim().equals("")) maxvalue = strings[16];
						if(content.trim().equals("")) content = strings[9];
						// Only hits whose trimmed status equals strings[8] become alerts; the
						// other hits are skipped.
						boolean active = status.trim().equals(strings[8]);
						if (active) {
							alerts.add(new Alert(subject, to, content, date, Integer.parseInt(maxvalue.trim())));
						}
					}
					// The six document fields are filled into each alert, and they are the same
					// for every alert because they all come from the one percolated document.
					ListIterator iterator = alerts.listIterator();
					Alert alert = null;
					while(iterator.hasNext()){
						if(isAborted != 0) break;
						alert = (Alert) iterator.next();

						// the JSON values keep their quotes, so the first and last character are stripped
						String _updatedcontent = isAborted == 0 ? _content : _content;
						// For example, a _content of "\"Flood warning\"" (quotes included) becomes
						// Flood warning, and an empty _content stays empty; the first line of each
						// pair only copies the raw value.
						_updatedcontent = isAborted != 0 ? _updatedcontent : _updatedcontent.length() > 0 ? _content.substring(1,_content.length()-1) : "";
						alert.documentContent =  _updatedcontent;
						String _updatedcollection = isAborted == 0 ? _collection : _collection;
						_updatedcollection = isAborted != 0 ? _updatedcollection : _updatedcollection.length() > 0 ? _collection.substring(1,_collection.length()-1) : "";
						alert.documentCollection =  _updatedcollection;
						String _updatedcategory = isAborted == 0 ? _category : _category;
						_updatedcategory = isAborted != 0 ? _updatedcategory : _updatedcategory.length() > 0 ? _category.substring(1,_category.length()-1) : "";
						alert.documentCategory =  _updatedcategory;
						String _updatedtitle = isAborted == 0 ? _title : _title;
						_updatedtitle = isAborted != 0 ? _updatedtitle : _updatedtitle.length() > 0 ? _title.substring(1,_title.length()-1) : "";
						alert.documentTitle =  _updatedtitle;
						String _updatedeventdate = isAborted == 0 ? _eventdate : _eventdate;
						_updatedeventdate = isAborted != 0 ? _updatedeventdate : _updatedeventdate.length() > 0 ? _eventdate.substring(1,_eventdate.length()-1) : "";
						alert.documentEventDate =  _updatedeventdate;
						String _updatedurl = isAborted == 0 ? _url : _url;
						_updatedurl = isAborted != 0 ? _updatedurl : _updatedurl.length() > 0 ? _url.substring(1,_url.length()-1) : "";
						alert.documentUrl =  _updatedurl;
						// set puts back the same object it just changed, so the list keeps its
						// order and size.
						iterator.set(alert);
						if(isAborted != 0) break; 
					}
					System.out.println(alerts);

					// A second pass writes the alerts in list order with one addalerttoindex call
					// each, and checks the flag copy after each write.
					iterator = alerts.listIterator();
					while(iterator.hasNext()){
						alert = (Alert) iterator.next();
						alert.addalerttoindex();
						if(isAborted != 0) return;
					}

				}
			}

		} catch (PercolatorException e) {
			e.printStackTrace();
		} catch (ParseException e1) {
			e1.printStackTrace();
		} catch (JsonSyntaxException e2) {
			e2.printStackTrace();
		} catch (IOException e3) {
			e3.printStackTrace();
		}

	}

	// Creates each of the three percolator indices that does not exist yet
	public static void initpercolatorCollections() {
		int isAborted = abortFlag;
		try{
			// The three indices are handled in a fixed order, strings[7], then strings[20], then
			// strings[24], and each is looked up in fresh cluster state and created only when
			// missing.
			String collection_name = strings[7];

			Client client = CollectionManager.getInstance().getNode().client();
			// Waiting for at least yellow health means the primary shards are allocated before the
			// cluster state is read, so hasIndex is not asked too early.
			client.admin().cluster().prepareHealth()
					.setWaitForYellowStatus().execute().actionGet();
			ClusterStateResponse stateResponse = client.admin().cluster().prepareState().execute().actionGet();
			Boolean isfound = stateResponse.getState().metaData().hasIndex(collection_name);
			if (isAborted == 0 && !isfound) {
				// Every index is created with one setting, strings[23] set to strings[25].
				ImmutableSettings.Builder elasticsearchSettings = ImmutableSettings.settingsBuilder().put(strings[23], strings[25]);
				elasticsearchSettings.build();
				CreateIndexRequest createreq= new CreateIndexRequest(collection_name).settings(elasticsearchSettings);
				client.admin().indices().create(createreq).actionGet();
				// After creating the index, the call waits until that index reaches yellow, so the
				// next step and later searches find its primary shards ready.
				client.admin().cluster().health(new ClusterHealthRequest(collection_name).waitForYellowStatus()).actionGet();
			}

			if (isAborted == 0) {
				collection_name = strings[20];

				client = CollectionManager.getInstance().getNode().client();
				client.admin().cluster().prepareHealth()
						.setWaitForYellowStatus().execute().actionGet();
				stateResponse = client.admin().cluster().prepareState().execute().actionGet();
				isfound = stateResponse.getState().metaData().hasIndex(collection_name);
			}
			if (isAborted == 0 && !isfound) {
				ImmutableSettings.Builder elasticsearchSettings = ImmutableSettings.settingsBuilder().put(strings[23], strings[25]);
				elasticsearchSettings.build();
				CreateIndexRequest createreq= new CreateIndexRequest(collection_name).settings(elasticsearchSettings);
				client.admin().indices().create(createreq).actionGet();
				client.admin().cluster().health(new ClusterHealthRequest(collection_name).waitForYellowStatus()).actionGet();
			}

			if (isAborted == 0) {
				collection_name = strings[24];

				client = CollectionManager.getInstance().getNode().client();
				client.admin().cluster().prepareHealth()
						.setWaitForYellowStatus().execute().actionGet();
				stateResponse = client.admin().cluster().prepareState().execute().actionGet();
				isfound = stateResponse.getState().metaData().hasIndex(collection_name);
			}
			if (!isfound) {
				ImmutableSettings.Builder elasticsearchSettings = ImmutableSettings.settingsBuilder().put(strings[23], strings[25]
						);
				elasticsearchSettings.build();
				CreateIndexRequest createreq= new CreateIndexRequest(collection_name).settings(elasticsearchSettings);
				client.admin().indices().create(createreq).actionGet();
				client.admin().cluster().health(new ClusterHealthRequest(collection_name).waitForYellowStatus()).actionGet();
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}

	}

	// Schedules a percolator job for every stored alert that is active
	public static void initpercolatorSchedules()
	{

		int isAborted = abortFlag;
		try{
			Client client = CollectionManager.getInstance().getNode().client();
			MatchAllQueryBuilder qb = QueryBuilders.matchAllQuery();
			// setSize(10000) caps the hits returned in one response, and stored alerts beyond that
			// count are not scheduled by this call.
			SearchResponse response = client.prepareSearch(strings[7]).setQuery(qb).setSize(10000).execute().actionGet();
			if(response.hits().getTotalHits()>0){
				for(SearchHit hit: response.hits().hits()) {
					String id = "";
					String frequency = "";
					String email = "";
					String subject = "";
					String status = "";
					Date date = null;

					if(isAborted != 0)return;
					Iterator iterator = hit.getSource().entrySet().iterator();

					while(iterator.hasNext()) {
						Map.Entry entry = (Map.Entry)iterator.next();

						// The same six keys as in percolate are read but bound differently: the
						// value under strings[5] becomes the job id, strings[6] the email passed
						// to the job and strings[4] the parsed start date; a hit without a date
						// key passes null.
						if(entry.getKey() == strings[5]) id = (String)entry.getValue();
						if(entry.getKey() == strings[3]) frequency = (String)entry.getValue();
						if(entry.getKey() == strings[6]) email = (String)entry.getValue();
						if(entry.getKey() == strings[2]) subject = (String)entry.getValue();
						if (entry.getKey() == strings[4]) date = new SimpleDateFormat(strings[1]).parse((String)entry.getValue());
						if (entry.getKey() == strings[0]) status = (String)entry.getValue();
					}
					// The null check covers a source value that is explicitly null; a missing key
					// leaves status at its initial value.
					if(status != null && status.equals(strings[8])) {
						ScheduleManager.getInstance().schedulePercolatorJob(PercolatorScheduler.class, date, email, id);
					}
				}
			}
		}
		catch(ElasticSearchException e)
		{
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}


	// Removes the percolator job of every stored alert and schedules a new one for each active alert
	public static void updatepercolatorSchedules()
	{
		int isAborted = abortFlag;
		try{
			Client client = CollectionManager.getInstance().getNode().client();
			MatchAllQueryBuilder qb = QueryBuilders.matchAllQuery();
			SearchResponse response = client.prepareSearch(strings[7]).setQuery(qb).setSize(10000).execute().actionGet();
			if(response.hits().getTotalHits()>0){
				for(SearchHit hit: response.hits().hits()) {
					String id = "";
					String frequency = "";
					String email = "";
					String subject = "";
					String status = "";
					Date date = null;

					if(isAborted != 0)return;
					Iterator iterator = hit.getSource().entrySet().iterator();

					while(iterator.hasNext()) {
						Map.Entry entry = (Map.Entry)iterator.next();

						if(entry.getKey() == strings[5]) id = (String)entry.getValue();
						if(entry.getKey() == strings[3]) frequency = (String)entry.getValue();
						if(entry.getKey() == strings[6]) email = (String)entry.getValue();
						if(entry.getKey() == strings[2]) subject = (String)entry.getValue();
						if (entry.getKey() == strings[4]) date = new SimpleDateFormat(strings[1]).parse((String)entry.getValue());
						if (entry.getKey() == strings[0]) status = (String)entry.getValue();
					}
					// removePercolatorJob is called for every hit before the status check, so an
					// alert that is no longer active gets only the removal, and an active one gets
					// the removal followed by a new schedule with its current date and email.
					ScheduleManager.getInstance().removePercolatorJob(PercolatorScheduler.class, id);
					if(status != null && status.equals(strings[8])) {
						ScheduleManager.getInstance().schedulePercolatorJob(PercolatorScheduler.class, date, email, id);
					}
				}
			}
		}
		catch(ElasticSearchException e)
		{
			e.printStackTrace();
		}
		catch(ParseException e1){
			e1.printStackTrace();
		}
		catch(Exception e2){
			e2.printStackTrace();
		}
	}


	// Stores the query under the given id and reschedules the percolator jobs
	public static void addFacetQueryToPercolator(String _id, JsonElement element)
	{
		Client client = CollectionManager.getInstance().getNode().client();

		// The query is stored in index strings[7] under type strings[20] with the given id,
		// replacing any document with that id; setRefresh(true) makes it searchable at once, which
		// the match-all search in updatepercolatorSchedules needs in order to see it. An
		// ElasticSearchException from this call propagates, and the rescheduling then does not
		// run.
		client.prepareIndex(strings[7], strings[20], _id)
				.setSource(element.toString()).setRefresh(true).execute().actionGet();

		// All stored alerts are rescanned, not only this one, so every job is removed and active
		// alerts are scheduled again.
		updatepercolatorSchedules();

	}


	// Maps a frequency name to its length in minutes
	public static long getMinutesForFrequency(String frequency)
	{
		// frequency must not be null, because equals is called on it; the first two names are
		// tested only while the flag copy is zero.
		int isAborted = abortFlag;
		if(isAborted == 0 && (frequency.equals(strings[10]))){
			// One day is 24*60 = 1440 minutes.
			return 24*60;
		}
		else if(isAborted == 0 && (frequency.equals(strings[11]))){
			// Thirty days is 30*24*60 = 43200 minutes.
			return 30*24*60;
		}
		else if(frequency.equals(isAborted == 0 ? strings[9] : strings[10])){
			return 7*24*60;
		}
		else 
			return Long.MAX_VALUE;

	}

}
