/*
 * Looks up stored matches for one percolator by name, turns each hit's source fields into an
 * EmailMessage, joins them through PercolatorMailProcessor, and mails the result using settings
 * from getdetailsofpercolator. As a Quartz job, execute takes the name from the job data map;
 * forcedExecute takes it as an argument and otherwise follows the same path. Subject and body are
 * cut from one template file, read again on every send, with placeholders filled from the settings
 * map. All field, index, path and placeholder names come from lookupKeys, filled by the static
 * block before any method runs. Percolator.abortFlag is read at the start of each call and can be
 * raised by getdetailsofpercolator.
 */
package com.dalteria.index.percolate;

import com.dalteria.email.Emailer;
import com.dalteria.index.CollectionManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;

import org.apache.commons.io.FileUtils;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.Client;
import org.elasticsearch.index.query.IdsQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.TermQueryBuilder;
import org.elasticsearch.search.SearchHit;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class PercolatorScheduler implements Job{
	
	/**
	 * Holds 42 strings used by position throughout the class, so reordering entries changes which
	 * name each query, path or placeholder uses.
	 */
	private static final String[] lookupKeys;
	static{
		String[] decodedLookupKeys = new String[42];
		int index = 0;
		int stringalgocode = -1;
		String myString= "";
		// Each pass transforms the current string and stores it at the next index; cases 0 through
		// 40 load the next string and continue, while the pass with stringalgocode 41 has no case
		// and reaches break after storing the 42nd entry at index 41.
		while(true){
			stringalgocode++;
		char[] myNewArray = myString.toCharArray();
		   int length = myNewArray.length;
		   for(int i=0; length >i; i++){
		   // Each character is XORed with one of five values picked by its position modulo 5, so
		   // position 7 uses the value for remainder 2.
		   myNewArray[i] = (char) (myNewArray[i] ^ (i%5==0?50:(i%5==1?90:(i%5==2?82:(i%5==3?39:1)))));
		   }
		   myString = new String(myNewArray).intern();
		   decodedLookupKeys[index++] = myString;
		   switch(stringalgocode){
		   case 0: myString= "";continue;
		   case 1: myString= "";continue;
		   case 2: myString= "";continue;
		   case 3: myString= "";continue;
		   case 4: myString= "";continue;
		   case 5: myString= "";continue;
		   case 6: myString= "";continue;
		   case 7: myString= "";continue;
		   case 8: myString= "";continue;
		   case 9: myString= "";continue;
		   case 10: myString= "";continue;
		   case 11: myString= "";continue;
		   case 12: myString= "";continue;
		   case 13: myString= "";continue;
		   case 14: myString= "";continue;
		   case 15: myString= "";continue;
		   case 16: myString= "";continue;
		   case 17: myString= "";continue;
		   case 18: myString= "";continue;
		   case 19: myString= "";continue;
		   case 20: myString= "";continue;
		   case 21: myString= "";continue;
		   case 22: myString= "";continue;
		   case 23: myString= "";continue;
		   case 24: myString= "";continue;
		   case 25: myString= "";continue;
		   case 26: myString= "";continue;
		   case 27: myString= "";continue;
		   case 28: myString= "";continue;
		   case 29: myString= "";continue;
		   case 30: myString= "";continue;
		   case 31: myString= "";continue;
		   case 32: myString= "";continue;
		   case 33: myString= "";continue;
		   case 34: myString= "";continue;
		   case 35: myString= "";continue;
		   case 36: myString= "";continue;
		   case 37: myString= "";continue;
		   case 38: myString= "";continue;
		   case 39: myString= "";continue;
		   case 40: myString= "";continue;
		   }
		   break;
	}
		lookupKeys = decodedLookupKeys;
	}

	public void execute(final JobExecutionContext context)throws JobExecutionException {
		// The flag is read once and only guards the hit loop; processmessagestomail reads
		// Percolator.abortFlag again after getdetailsofpercolator may have raised it, so a raise
		// during this call still limits the mail to one message.
		int isAborted=Percolator.abortFlag;
		try{
		 String percolatorname = context.getJobDetail().getJobDataMap().getString(lookupKeys[41]);
		 Client client = CollectionManager.getInstance().getNode().client();
	     TermQueryBuilder querybuilder = QueryBuilders.termQuery(lookupKeys[5],percolatorname);   
	
	     // Asks for up to 10000 hits whose lookupKeys[5] field equals the name; further matches
	     // are not fetched, although getTotalHits still counts them.
	     SearchResponse response = client
	             .prepareSearch(lookupKeys[1])
	             .setTypes(lookupKeys[4])
	             .setQuery(querybuilder)
	             .setSize(10000)
	             .execute()
	             .actionGet();
	     
	     long totalmessages = response.hits().getTotalHits();

	     // With no matches nothing is mailed and getdetailsofpercolator is not called.
	     if(totalmessages >0){
	    	ArrayList<EmailMessage> messages = new ArrayList<EmailMessage>();
	    	for(SearchHit hit : response.hits().hits()){
	    	 EmailMessage message = new EmailMessage();
	    	 // With the flag set the method returns at the first hit, before any mail is sent.
	    	 if(isAborted != 0)
	    	 	return;
	             Map<String, Object> hitSource = hit.getSource();
	             Iterator it = hitSource.entrySet().iterator();
	             // Each source entry is compared against six field names and copied into the
	             // message as a String; other keys are ignored, and a non-String value for a
	             // matched key throws ClassCastException, which the outer catch prints.
	             while (it.hasNext()) {
	                 Map.Entry pair = (Map.Entry)it.next();
	                 if(pair.getKey().equals(lookupKeys[0])){
	                 message.setUid((String)pair.getValue());
	                 }
	                 if(pair.getKey().equals(lookupKeys[3])){
		                 message.setUrl((String)pair.getValue());
		                 }
	                 if(pair.getKey().equals(lookupKeys[7])){
		                 message.setTitle((String)pair.getValue());
		                 }
	                 if(pair.getKey().equals(lookupKeys[2])){
		                 message.setCol((String)pair.getValue());
		                 }
	                 if(pair.getKey().equals(lookupKeys[6])){
		                 message.setColname((String)pair.getValue());
		                 }
	                 if(pair.getKey().equals(lookupKeys[8])){
		                 message.setDescription((String)pair.getValue());
		                 }
	             }
	             messages.add(message);
	            
	    	}
             // Settings are fetched only after all messages are built, and the same map feeds both
             // the rendered messages and the email headers.
             HashMap<String, String> percolator = getdetailsofpercolator(percolatorname);
             sendEmail(percolator,PercolatorMailProcessor.processmessagestomail(percolator,messages));
	     }
		}catch(Exception e){
			// Any failure, including template errors from buildBody and buildSubject, is printed
			// and swallowed, so the method never reports a JobExecutionException.
			e.printStackTrace();
		}

		
	}
	
	/**
	 * Runs the same search, message building and mail steps as execute for a name given directly
	 * rather than through a Quartz context.
	 */
	public void forcedExecute(final String percolatorname){
		int isAborted=Percolator.abortFlag;
		try{
		Client client = CollectionManager.getInstance().getNode().client();
	    TermQueryBuilder querybuilder = QueryBuilders.termQuery(lookupKeys[5],percolatorname);   
	
	    SearchResponse response = client
	            .prepareSearch(lookupKeys[1])
	            .setTypes(lookupKeys[4])
	            .setQuery(querybuilder)
	            .setSize(10000)
	            .execute()
	            .actionGet();
	    
	    long totalmessages = response.hits().getTotalHits();

	     if(totalmessages >0){
	    	ArrayList<EmailMessage> messages = new ArrayList<EmailMessage>();
	    	for(SearchHit hit : response.hits().hits()){
		    	 EmailMessage message = new EmailMessage();
		    	 if(isAborted != 0)
		    	 	return;
		             Map<String, Object> hitSource = hit.getSource();
		             Iterator it = hitSource.entrySet().iterator();
		            	 while (it.hasNext()) {
			                 Map.Entry pair = (Map.Entry)it.next();
			            	
			                 if(pair.getKey().equals(lookupKeys[0])){
				                 message.setUid((String)pair.getValue());
				                 }
				                 if(pair.getKey().equals(lookupKeys[3])){
					                 message.setUrl((String)pair.getValue());
					                 }
				                 if(pair.getKey().equals(lookupKeys[7])){
					                 message.setTitle((String)pair.getValue());
					                 }
				                 if(pair.getKey().equals(lookupKeys[2])){
					                 message.setCol((String)pair.getValue());
					                 }
				                 if(pair.getKey().equals(lookupKeys[6])){
					                 message.setColname((String)pair.getValue());
					                 }
				                 if(pair.getKey().equals(lookupKeys[8])){
					                 message.setDescription((String)pair.getValue());
					                 }
				             }
			                    messages.add(message);
		    	}
            HashMap<String, String> percolator = getdetailsofpercolator(percolatorname);
            sendEmail(percolator,PercolatorMailProcessor.processmessagestomail(percolator,messages));
	     }
		}catch(Exception e){
			e.printStackTrace();
		}

		
	}
	
	
	/**
	 * Synchronized on this instance, so two sends through the same scheduler object do not build
	 * their emails at the same time; start is called only after recipient, name, subject and body
	 * are set.
	 */
	private synchronized void sendEmail(HashMap<String, String> percolatorsettings,String messages){

		Emailer email = new Emailer();
		email.to=percolatorsettings.get(lookupKeys[9]);
		email.percolatorname=percolatorsettings.get(lookupKeys[5]);
		email.subject = buildSubject(percolatorsettings);
		email.body = buildBody(messages,percolatorsettings);
		email.start();
	}
	
	private String buildBody(String messages, HashMap<String, String> percolatorsettings) {
		String body = "";
		try {
			// The template path is built under the base directory on each call, and buildSubject
			// reads the same file separately.
			String template= FileUtils.readFileToString(new File(CollectionManager.getRealBasePath() +File.separator+lookupKeys[22]+File.separator+lookupKeys[24]));
			// Body text starts six characters past where the lookupKeys[27] marker begins and ends
			// before the lookupKeys[38] marker; if the end marker is missing, indexOf returns -1
			// and substring throws StringIndexOutOfBoundsException, while a missing start marker
			// makes the body begin at index 5.
			body = template.substring(template.indexOf(lookupKeys[27])+6, template.indexOf(lookupKeys[38])).trim();
			// replace inserts the messages literally, while the following calls use replaceAll,
			// which treats its first argument as a regular expression; quoteReplacement keeps any
			// dollar sign or backslash in the inserted values literal.
			body=body.replace(lookupKeys[35], messages);
			// Objects.toString turns a missing setting into an empty string instead of the text
			// null.
			body=body.replaceAll(lookupKeys[25], Matcher.quoteReplacement(Objects.toString(percolatorsettings.get(lookupKeys[5]), "")));
			body=body.replaceAll(lookupKeys[21], Matcher.quoteReplacement(Objects.toString(percolatorsettings.get(lookupKeys[16]), "")));
			// These three link texts concatenate settings directly, so a missing setting is
			// inserted as the text null; they differ only in the middle piece and the closing
			// piece.
			body=body.replaceAll(lookupKeys[29], Matcher.quoteReplacement(lookupKeys[37]+percolatorsettings.get(lookupKeys[10])+lookupKeys[30]+percolatorsettings.get(lookupKeys[19])+lookupKeys[39]+percolatorsettings.get(lookupKeys[5])+lookupKeys[32]));
			body=body.replaceAll(lookupKeys[31], Matcher.quoteReplacement(lookupKeys[37]+percolatorsettings.get(lookupKeys[10])+lookupKeys[30]+percolatorsettings.get(lookupKeys[19])+lookupKeys[36]+percolatorsettings.get(lookupKeys[5])+lookupKeys[33]));
			body=body.replaceAll(lookupKeys[40], Matcher.quoteReplacement(lookupKeys[37]+percolatorsettings.get(lookupKeys[10])+lookupKeys[30]+percolatorsettings.get(lookupKeys[19])+lookupKeys[34]+percolatorsettings.get(lookupKeys[5])+lookupKeys[28]));
			
			body = body.trim();
		} catch (IOException e) {
			// Wrapping the IOException unchecked lets it reach the catch in execute or
			// forcedExecute.
			throw new IllegalStateException(e);
		}		return body;
	}

	private String buildSubject(HashMap<String, String> percolatorsettings) {
		String result = "";
		try {
			String template= FileUtils.readFileToString(new File(CollectionManager.getRealBasePath() +File.separator+lookupKeys[22]+File.separator+lookupKeys[24]));
		// Cut the same way as the body, starting seven characters past where the lookupKeys[26]
		// marker begins and ending before lookupKeys[23].
		String subject = template.substring(template.indexOf(lookupKeys[26])+7, template.indexOf(lookupKeys[23])).trim();
		// Fills the same name and lookupKeys[16] placeholders as the body, with missing values
		// becoming empty strings.
		subject = subject.replaceAll(lookupKeys[25], Matcher.quoteReplacement(Objects.toString(percolatorsettings.get(lookupKeys[5]), "")));
		
		subject = subject.replaceAll(lookupKeys[21], Matcher.quoteReplacement(Objects.toString(percolatorsettings.get(lookupKeys[16]), "")));
		result = subject.trim();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}		return result;
	}

	/**
	 * Fetches the settings document by id and copies selected fields into a flat map under their
	 * source keys; with no hit the map stays empty, so every later get on it returns null.
	 */
	public HashMap<String, String> getdetailsofpercolator(String percolatoruid){
		int isAborted=Percolator.abortFlag;
		Client client = CollectionManager.getInstance().getNode().client();
		IdsQueryBuilder idquerybuilder = QueryBuilders.idsQuery(lookupKeys[11]).addIds(percolatoruid);
	    SearchResponse response = client
	            .prepareSearch(lookupKeys[13])
	            .setQuery(idquerybuilder)
	            .execute()
	            .actionGet();
	    
	    long totalcount = response.hits().getTotalHits();
	    HashMap<String,String> percolator = new HashMap<String,String>();
	    if(totalcount >0){
	    // Only the first hit is used, even if the query matched more.
	    SearchHit bestHit = response.hits().getAt(0);
	    Map<String, Object> hitSource = bestHit.getSource();
	    
	    Iterator it = hitSource.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            // with the flag set only the first entry is looked at
            if(isAborted != 0){
            	// If that first entry is the lookupKeys[9] field, its value is cast to a nested
            	// map, so a plain String value throws ClassCastException here instead of being
            	// stored.
            	if(pair.getKey().equals(lookupKeys[9])){
            		percolator.put(lookupKeys[16],(String) ((HashMap<String,String>)((HashMap<String,HashMap>)pair.getValue()).get(lookupKeys[18])).get(lookupKeys[12]));
            	}
            	break;
            }
            if(pair.getKey().equals(lookupKeys[9])){
            	percolator.put((String)pair.getKey(),(String)pair.getValue());
            }
            if(pair.getKey().equals(lookupKeys[5])){
            	percolator.put((String)pair.getKey(),(String)pair.getValue());
            }
            if(pair.getKey().equals(lookupKeys[14])){
            	percolator.put((String)pair.getKey(),(String)pair.getValue());
            }
            if(pair.getKey().equals(lookupKeys[15])){
            	percolator.put((String)pair.getKey(),(String)pair.getValue());
            }
            if(pair.getKey().equals(lookupKeys[17])){
            	percolator.put((String)pair.getKey(),(String)pair.getValue());
            }
            if(pair.getKey().equals(lookupKeys[20])){
            	percolator.put((String)pair.getKey(),(String)pair.getValue());
            }
            if(pair.getKey().equals(lookupKeys[10])){
            	percolator.put((String)pair.getKey(),(String)pair.getValue());
            }
            if(pair.getKey().equals(lookupKeys[19])){
            	percolator.put((String)pair.getKey(),(String)pair.getValue());
            }
            if(pair.getKey().equals(lookupKeys[12])){
            	// The lookupKeys[12] value is a nested map: the inner map under lookupKeys[18]
            	// supplies its own lookupKeys[12] entry, stored under lookupKeys[16] for the
            	// lookupKeys[21] placeholder in buildBody and buildSubject.
            	percolator.put(lookupKeys[16],(String) ((HashMap<String,String>)((HashMap<String,HashMap>)pair.getValue()).get(lookupKeys[18])).get(lookupKeys[12]));
            }
        }
	   }
	    // When CollectionManager.checkFlag is nonzero, Percolator.abortFlag becomes one more than
	    // the value read at the start of this call; while it stays nonzero, execute and
	    // forcedExecute return at their first hit and processmessagestomail keeps one message.
	    if(CollectionManager.checkFlag != 0){
	    	isAborted = isAborted +1;
	    	Percolator.abortFlag=isAborted;
	    }
		return percolator;
	}
	
}
