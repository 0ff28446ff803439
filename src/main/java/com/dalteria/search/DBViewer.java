/*
 * Serves documents from an Elasticsearch index, picked by a numeric collection id, back to HTTP
 * clients as JSON or XML, and through a second public method also as HTML. doGet and doPost both
 * hand off to search. search looks up the collection through the CollectionManager singleton and
 * takes a client from its node. It then runs either a match-all search or a one-hit query-string
 * search and writes each hit's source map out as text. doGetOrPost1 runs a query-string search on
 * one field and renders a JSON text stored inside each hit. Every parameter name, content type,
 * field name and markup fragment comes from the strings table, which the static initializer fills
 * once when the class loads.
 */
package com.dalteria.search;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dalteria.index.Collection;
import com.dalteria.index.CollectionManager;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.elasticsearch.ElasticSearchException;
import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.Client;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.QueryStringQueryBuilder;
import org.elasticsearch.search.SearchHit;

/**
 * Has no instance fields, so one servlet instance can serve concurrent requests using only locals
 * and the static strings table, which nothing writes after class initialisation.
 */
public class DBViewer extends HttpServlet{
	private static final long serialVersionUID = 1L;
	/**
	 * POST and GET are handled identically, so clients may send the parameters either in the query
	 * string or in a form body.
	 */
	public void doPost(HttpServletRequest req,  HttpServletResponse res) {
		search(req,res);
	}
	
	public void doGet(HttpServletRequest req, HttpServletResponse res) {
		search(req,res);
	}
	
	/**
	 * Writes nothing and leaves the default status when the id parameter is missing or not
	 * numeric, or when the type matches neither output format; search and I/O failures set status
	 * 500 instead.
	 */
	private void search(final HttpServletRequest req,final HttpServletResponse res){
		try {
			// condition carries the collection id; type selects the output format; idfield, when
			// present, narrows the search to one matching document.
			String condition = req.getParameter(strings[15]);
			String type = req.getParameter(strings[11]);
			String idfield = req.getParameter(strings[3]);
			// Normalising a missing idfield to the empty string lets the later branch test a
			// single equals call instead of a null check plus an empty check.
			if(idfield==null) idfield="";
			if(condition==null) return;
			// A missing or empty type falls back to strings[2], the same value the JSON test below
			// compares against, so such requests get JSON.
			if(type==null||type.equals("")){
				type=strings[2];
			}
			int id;
			try{
				// Parsing as float and truncating accepts decimal input: "12.7" becomes 12 and
				// "-0.9" becomes 0, and the id is rewritten in integer form so the
				// Integer.parseInt call below cannot fail on it.
				id = (int)Float.parseFloat(condition);
				condition = String.valueOf(id);
			}catch(NumberFormatException e){
				// Non-numeric input such as "abc" is only logged to standard output; the early
				// return leaves the response empty with the default status.
				System.out.println(strings[14] + condition);
				return;
			}
                        
		    // The collection's file name serves as the index name and the manager's node supplies
		    // the client, so both come from the same CollectionManager instance.
		    final CollectionManager colmgr = CollectionManager.getInstance();
		    final Collection col = colmgr.getCollection(Integer.parseInt(condition));
		    final Client client = colmgr.getNode().client();
                        
		    QueryStringQueryBuilder queryBuilder = null;
		    SearchRequestBuilder builder = null;
		    // Without an id filter every document of type strings[17] is returned, capped at 10000
		    // hits by setSize.
		    if(idfield.equals("")){
		    	builder = client.prepareSearch(new String[]{col.getFileName()}).setQuery(QueryBuilders.matchAllQuery()).setSize(10000).setTypes(new String[] { strings[17] });
		    }else{
		        // With an id filter the idfield text is parsed as query-string syntax against the
		        // single field strings[4], and only the top hit is kept.
		        queryBuilder = QueryBuilders.queryString(idfield).field(strings[4]);
		    	builder = client.prepareSearch(new String[]{col.getFileName()}).setQuery(queryBuilder).setSize(1).setTypes(new String[] { strings[17] });
		    }
			// actionGet blocks the request thread until the search completes; a failed search
			// surfaces as ElasticSearchException and reaches the 500 handler below.
			final SearchResponse response = 	builder.execute().actionGet();
			// equalsIgnoreCase means the format selector matches regardless of letter case.
			boolean isJSON = type.equalsIgnoreCase(strings[2]);
			if(isJSON){
				final PrintWriter out = res.getWriter();
				res.setContentType(strings[6]);
				JsonArray array = new JsonArray();
				for(SearchHit hit: response.hits().hits()){
					JsonObject obj = new JsonObject();	
					// Copies each source field as a string property, except that six keys are
					// always dropped and the key strings[9] is dropped only when its value is the
					// empty string.
					for(Map.Entry e: hit.getSource().entrySet()){
						if(((String)e.getKey()).equals(strings[10])){
							continue;
						}else if(((String)e.getKey()).equals(strings[8])){
							continue;
						}else if(((String)e.getKey()).equals(strings[5])){
							continue;
						}else if(((String)e.getKey()).equals(strings[1])){
							continue;
						}else if(((String)e.getKey()).equals(strings[15])){
							continue;
						}else if(((String)e.getKey()).equals(strings[0])){
							continue;
						}else if(((String)e.getKey()).equals(strings[9])){
							 // A strings[9] value that is not empty falls through the chain and is
							 // copied like any other field.
							 if("".equals(e.getValue())){
								 continue;
							 }
						}
						String key  = (String)e.getKey();
						String value;
						// A null source value becomes "" and every other value is flattened
						// through toString, so numbers and nested maps reach the client as plain
						// strings, never as JSON numbers or objects.
						if(e.getValue()==null){
							value = "";
						}else{
							value  = e.getValue().toString();
						}
						obj.addProperty(key, value);
					}
					array.add(obj);
				}
				out.write(array.toString());
				return;
			}
			
			
			// The JSON branch returns, so this check runs only for requests that did not ask for
			// JSON.
			boolean isXML = type.equalsIgnoreCase(strings[16]);
			if(isXML){
				PrintWriter out = res.getWriter();
				Document document = DocumentHelper.createDocument();
			    Element root = document.addElement( strings[13] );
			    res.setContentType(strings[7]);
			    for(SearchHit hit: response.hits().hits()){
			        // Every hit element carries the requested idfield as its attribute, so in
			        // match-all mode that attribute is the empty string on every element.
			        Element element = root.addElement(strings[12]).addAttribute(strings[3], String.valueOf(idfield));
					for(Map.Entry e: hit.getSource().entrySet()){
						// Unlike the JSON branch, no keys are filtered here; each source key
						// becomes an element name verbatim and each value its text, with null
						// written as empty text.
						Element fieldElement = element.addElement( (String)e.getKey() );
						fieldElement.addText(e.getValue()==null?"":e.getValue().toString());
			    	}
				}
				out.write(document.asXML());
				return;
		}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		catch(ElasticSearchException e1){
			e1.printStackTrace();
			res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
			res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
	/**
	 * Requires the parameters strings[5], strings[15] and strings[11]; strings[3] is optional and
	 * switches each format into a mode that keeps only hits whose source strings[3] equals it.
	 */
	public void doGetOrPost1(HttpServletRequest req, HttpServletResponse res){
		try{
			String condition = req.getParameter(strings[5]);
			String id = req.getParameter(strings[15]);
			String cId = req.getParameter(strings[3]);
			String type = req.getParameter(strings[11]);
			// Any missing required parameter ends the method without writing anything or changing
			// the status.
			if(condition==null){
				return;
			}
			if(id==null){
				return;
			}
			if(type==null){
				return;
			}
			
			// A non-integer id makes Integer.parseInt throw NumberFormatException, which the
			// IOException handler of this method does not catch.
			final CollectionManager colmgr = CollectionManager.getInstance();
		    final Collection col = colmgr.getCollection(Integer.parseInt(id));
		    final Client client = colmgr.getNode().client();
	
			// The search text is applied as query-string syntax to field strings[5], the same name
			// as the request parameter that supplied it, with up to 100 hits and no type
			// restriction.
			QueryStringQueryBuilder querybuilder = QueryBuilders.queryString(condition).field(strings[5]);
			SearchRequestBuilder builder = client.prepareSearch(new String[]{col.getFileName()}).setQuery(querybuilder).setSize(100);
			// setTrackScores asks Elasticsearch to compute scores for the hits; none of the output
			// branches below read them.
			builder.setTrackScores(true);
			SearchResponse response = builder.execute().actionGet();
			  
			 // The JSON branch does not return after writing, so the XML and HTML checks below
			 // still run against the same type value.
			 boolean isJSON = type.equalsIgnoreCase(strings[2]);
			 if(isJSON){
				 PrintWriter out = res.getWriter();
				 if(cId!=null){
					 res.setContentType(strings[6]);
					 JsonArray array = new JsonArray();
					 for(SearchHit hit: response.hits().hits()){
						 // The hit's strings[3] value is cast to String; f marks whether this hit
						 // belongs to the requested cId, ignoring case.
						 boolean f = cId.equalsIgnoreCase((String)hit.getSource().get(strings[3]));
						 for(Map.Entry e: hit.getSource().entrySet()){
							 if(f&&e.getKey()==strings[28]){
								 JsonObject object = new JsonObject();
								 // In this mode the strings[28] value is added as an opaque
								 // string, whereas the branch without cId parses it into a nested
								 // JSON object.
								 object.addProperty(strings[25], (String) e.getValue());
								 array.add(object);
							 }
						 }
					 }
					 out.write(array.toString());
				 }else{
					 res.setContentType(strings[6]);
					 JsonArray array = new JsonArray();
					 for(SearchHit hit: response.hits().hits()){
						 for(Map.Entry e: hit.getSource().entrySet()){
							 if(e.getKey()==strings[28]){
								 JsonObject object = new JsonObject();
								 // Assumes the strings[28] value is JSON text for an object;
								 // malformed text makes the parser throw, and a non-object value
								 // fails the cast.
								 JsonObject root =(JsonObject)new JsonParser().parse((String) e.getValue()); 
								 object.add(strings[25], root);
								 array.add(object);
							 }
						 }
					 }
					 out.write(array.toString());
				 }
			 }
			 boolean isXML = type.equalsIgnoreCase(strings[16]);
			 if(isXML){
				 PrintWriter out =  res.getWriter();
				 
				 Document document = DocumentHelper.createDocument();
				 Element root = document.addElement( strings[12] );
				 res.setContentType(strings[7]);
					 // With cId, each matching hit opens a new element named strings[12] under the
					 // root, and the fields of the parsed strings[28] object become its children.
					 if(cId!=null){
					  Element r1 = null;
					  for(SearchHit hit: response.hits().hits()){
						  boolean f = cId.equalsIgnoreCase((String)hit.getSource().get(strings[3]));
						  if(f){
							 // r1 is reassigned only for matching hits, and the field loop below
							 // uses it only when f is true, so each matching hit fills its own
							 // element.
							 r1 = root.addElement(strings[12]).addAttribute(strings[3], cId);
						  }
						  for(Map.Entry e: hit.getSource().entrySet()){
							 if(f&&e.getKey()==strings[28]){
								
								 JsonObject root1 =(JsonObject)new JsonParser().parse((String) e.getValue());
									 for(Map.Entry<String, JsonElement> e1:root1.entrySet()){
									// Gson's toString yields JSON text, so a string value abc is
									// written as "abc" with the quotes kept, and a nested object
									// is written as its JSON source.
									r1.addElement(e1.getKey()).addText(e1.getValue().toString());
								 }}
							 }
						 }
					 
					 out.write(document.asXML());
				 }
				 else{
					 for(SearchHit hit: response.hits().hits()){
						 // Hits without a strings[3] field get -1 and are skipped below; a present
						 // value that is not an integer string throws NumberFormatException.
						 int id1 = hit.getSource().containsKey(strings[3])?Integer.parseInt((String)hit.getSource().get(strings[3])):-1;
						  for(Map.Entry e: hit.getSource().entrySet()){
							 if((id1!=-1)&&e.getKey()==strings[28]){
								 JsonObject root1 =(JsonObject)new JsonParser().parse((String) e.getValue());
								 Element r1 = root.addElement(strings[12]).addAttribute(strings[3], String.valueOf(id1));
								 for(Map.Entry<String, JsonElement> e1:root1.entrySet()){
									r1.addElement(e1.getKey()).addText(e1.getValue().toString());
								 }
							 }
						 }
					 }
					out.write(document.asXML());
				 }
			}
			 // Builds the page by concatenating fragments from the strings table: a header row
			 // from the first hit's keys, then one row per hit whose strings[3] is present.
			 boolean isHTML = type.equalsIgnoreCase(strings[27]);
			 if(isHTML){
					res.setContentType(strings[18]);
					PrintWriter out = res.getWriter();
					String html = strings[33];
					html = html + strings[32];
					ArrayList<String> tabname = new ArrayList<String>();
					// column names are taken from the first hit only
					SearchHit[] hits = response.hits().hits();
					// With no hits the header row has no cells but the table wrapper fragments are
					// still written.
					if(hits.length>0){
						 for(Map.Entry e: hits[0].getSource().entrySet()){
							 if(e.getKey()==strings[28]){
								JsonObject root =(JsonObject)new JsonParser().parse((String) e.getValue());
								for(Map.Entry e1:root.entrySet()){
									tabname.add((String) e1.getKey());
								}
								break;
							 }
						 }
					}
					html = html +strings[23];
					html = html +strings[31];
					for(String s: tabname){
						// Header names are escaped because they come from document data and are
						// placed inside markup.
						html = html+strings[24]+escapeHtml(s)+strings[21];
					}
					html = html + strings[35];
					html = html +strings[20];
					// Cells follow each hit's own key order, so they line up with the header
					// columns only where a hit has the same keys in the same order as the first
					// hit.
					for(SearchHit hit: response.hits().hits()){
						int id1 = hit.getSource().containsKey(strings[3])?Integer.parseInt((String)hit.getSource().get(strings[3])):-1;
	                     for(Map.Entry e: hit.getSource().entrySet()){
	                		 if((id1!=-1)&&e.getKey()==strings[28]){
                	    		 JsonObject root1 =(JsonObject)new JsonParser().parse((String) e.getValue());
                	    		 // The first cell of each row holds the numeric id; as an int it
                	    		 // needs no escaping.
                	    		 html = html+strings[29]+id1+strings[19];
                	    		 for(Map.Entry<String, JsonElement> e1:root1.entrySet()){
                	    			 // String.valueOf on a JsonElement gives its JSON text, so a
                	    			 // string value keeps its quotes, which escapeHtml then turns
                	    			 // into &quot;.
                	    			 html = html+strings[30]+escapeHtml(String.valueOf(e1.getValue()))+strings[19];
                	    		 }
           		 				html = html + strings[26];
	                		 }
	                	 }
					}
					html = html + strings[34];
					html = html + strings[22];
					out.write(html);
			   }
				 
		}catch(IOException e){
			e.printStackTrace();
		}
	}
        /**
         * Replaces the five characters significant in HTML markup and attributes with entities,
         * for example a<b & "c" becomes a&lt;b &amp; &quot;c&quot;; null yields the empty string,
         * so callers never emit the text null.
         */
        private static String escapeHtml(String text) {
            if (text == null) {
                return "";
            }
            // Sizing the builder to the input length avoids regrowth when nothing needs escaping;
            // each escape only lengthens the output.
            StringBuilder sb = new StringBuilder(text.length());
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                switch (c) {
                    case '&': sb.append("&amp;"); break;
                    case '<': sb.append("&lt;"); break;
                    case '>': sb.append("&gt;"); break;
                    case '"': sb.append("&quot;"); break;
                    case '\'': sb.append("&#39;"); break;
                    default: sb.append(c);
                }
            }
            return sb.toString();
        }
        /**
         * Holds 36 entries indexed 0 to 35; it is assigned exactly once, when the static
         * initializer reaches its last state.
         */
        private static final String[] strings;
        static {
            String[] sa = new String[36];
            String[] sarr = sa;
            int idx = 0;
            String str = "";
            // state starts at -1, which only the default branch handles, so the first pass writes
            // index 0.
            int state = -1;
            // Each pass unmasks str, stores the result at idx, then moves idx and state forward by
            // one; the loop ends only through the break after state 34.
            for (;;) {
                // each entry is stored XOR-masked with a repeating five-value key
                char[] chars = str.toCharArray();
                for (int pos = 0; pos < chars.length; pos++) {
                    int mask;
                    // The key value is chosen by position modulo 5, so position 7, for example,
                    // uses the same value as position 2.
                    switch (pos % 5) {
                        case 0:
                            mask = 70;
                            break;
                        case 1:
                            mask = 71;
                            break;
                        case 2:
                            mask = 1;
                            break;
                        case 3:
                            mask = 18;
                            break;
                        default:
                            mask = 110;
                            break;
                    }
                    chars[pos] = (char) (chars[pos] ^ mask);
                }
                // intern() makes equal entries share one String instance with other interned
                // strings of the same text.
                String decoded = new String(chars).intern();
                // Each case k from 0 to 33 stores at index k+1 and moves to index k+2 and state
                // k+1, so the table fills strictly in index order.
                switch (state) {
                    case 0: {
                        sarr[idx] = decoded;
                        sarr = sa;
                        idx = 2;
                        str = "";
                        state = 1;
                        continue;
                    }
                    case 1: {
                        sarr[idx] = decoded;
                        sarr = sa;
                        idx = 3;
                        str = "";
                        state = 2;
                        continue;
                    }
                    case 2: {
                        sarr[idx] = decoded;
                        sarr = sa;
                        idx = 4;
                        str = "";
                        state = 3;
                        continue;
                    }
                    case 3: {
                        sarr[idx] = decoded;
                        sarr = sa;
                        idx = 5;
                        str = "";
                        state = 4;
                        continue;
                    }
                    case 4: {
                        sarr[idx] = decoded;
                        sarr = sa;
                        idx = 6;
                        str = "";
                        state = 5;
                        continue;
                    }
                    case 5: {
                        sarr[idx] = decoded;
                        sarr = sa;
                        idx = 7;
                        str = "";
                        state = 6;
                        continue;
                    }
                    case 6: {
                        sarr[idx] = decoded;
                        sarr = sa;
                        idx = 8;
                        str = "";
                        state = 7;
                        continue;
                    }
                    case 7: {
                        sarr[idx] = decoded;
                        sarr = sa;
                        idx = 9;
                        str = "";
                        state = 8;
                        continue;
                    }
                    case 8: {
                        sarr[idx] = decoded;
                        sarr = sa;
                        idx = 10;
                        str = "";
                        state = 9;
                        continue;
                    }
                    case 9: {
                        sarr[idx] = decoded;
                        sarr = sa;
                        idx = 11;
                        str = "";
                        state = 10;
                        continue;
                    }
                    case 10: {
                        sarr[idx] = decoded;
                        sarr = sa;
                        idx = 12;
                        str = "";
                        state = 11;
                        continue;
                    }
                    case 11: {
                        sarr[idx] = decoded;
                        sarr = sa;
                        idx = 13;
                        str = "";
                        state = 12;
                        continue;
                    }
                    case 12: {
                        sarr[idx] = decoded;
                        sarr = sa;
                        idx = 14;
                        str = "";
                        state = 13;
                        continue;
                    }
                    case 13: {
                        sarr[idx] = decoded;
                        sarr = sa;
                        idx = 15;
                        str = "";
                        state = 14;
                        continue;
                    }
                    case 14: {
                        sarr[idx] = decoded;
                        sarr = sa;
                        idx = 16;
                        str = "";
                        state = 15;
                        continue;
                    }
                    case 15: {
                        sarr[idx] = decoded;
                        sarr = sa;
                        idx = 17;
                        str = "";
                        state = 16;
                        continue;
                    }
                    case 16: {
                        sarr[idx] = decoded;
                        sarr = sa;
                        idx = 18;
                        str = "";
                        state = 17;
                        continue;
                    }
                    case 17: {
                        sarr[idx] = decoded;
                        sarr = sa;
                        idx = 19;
                        str = "";
                        state = 18;
                        continue;
                    }
                    case 18: {
                        sarr[idx] = decoded;
                        sarr = sa;
                        idx = 20;
                        str = "";
                        state = 19;
                        continue;
                    }
                    case 19: {
                        sarr[idx] = decoded;
                        sarr = sa;
                        idx = 21;
                        str = "";
                        state = 20;
                        continue;
                    }
                    case 20: {
                        sarr[idx] = decoded;
                        sarr = sa;
                        idx = 22;
                        str = "";
                        state = 21;
                        continue;
                    }
                    case 21: {
                        sarr[idx] = decoded;
                        sarr = sa;
                        idx = 23;
                        str = "";
                        state = 22;
                        continue;
                    }
                    case 22: {
                        sarr[idx] = decoded;
                        sarr = sa;
                        idx = 24;
                        str = "";
                        state = 23;
                        continue;
                    }
                    case 23: {
                        sarr[idx] = decoded;
                        sarr = sa;
                        idx = 25;
                        str = "";
                        state = 24;
                        continue;
                    }
                    case 24: {
                        sarr[idx] = decoded;
                        sarr = sa;
                        idx = 26;
                        str = "";
                        state = 25;
                        continue;
                    }
                    case 25: {
                        sarr[idx] = decoded;
                        sarr = sa;
                        idx = 27;
                        str = "";
                        state = 26;
                        continue;
                    }
                    case 26: {
                        sarr[idx] = decoded;
                        sarr = sa;
                        idx = 28;
                        str = "";
                        state = 27;
                        continue;
                    }
                    case 27: {
                        sarr[idx] = decoded;
                        sarr = sa;
                        idx = 29;
                        str = "";
                        state = 28;
                        continue;
                    }
                    case 28: {
                        sarr[idx] = decoded;
                        sarr = sa;
                        idx = 30;
                        str = "";
                        state = 29;
                        continue;
                    }
                    case 29: {
                        sarr[idx] = decoded;
                        sarr = sa;
                        idx = 31;
                        str = "";
                        state = 30;
                        continue;
                    }
                    case 30: {
                        sarr[idx] = decoded;
                        sarr = sa;
                        idx = 32;
                        str = "";
                        state = 31;
                        continue;
                    }
                    case 31: {
                        sarr[idx] = decoded;
                        sarr = sa;
                        idx = 33;
                        str = "";
                        state = 32;
                        continue;
                    }
                    case 32: {
                        sarr[idx] = decoded;
                        sarr = sa;
                        idx = 34;
                        str = "";
                        state = 33;
                        continue;
                    }
                    case 33: {
                        sarr[idx] = decoded;
                        sarr = sa;
                        idx = 35;
                        str = "";
                        state = 34;
                        continue;
                    }
                    // Reached on the 36th pass, with idx at 35, so the last slot is filled before
                    // the array is published to strings.
                    case 34: {
                        sarr[idx] = decoded;
                        strings = sa;
                        break;
                    }
                    // The default branch runs only once, for the initial state -1, and stores
                    // index 0.
                    default: {
                        sarr[idx] = decoded;
                        sarr = sa;
                        idx = 1;
                        str = "";
                        state = 0;
                        continue;
                    }
                }
                // The break inside case 34 leaves only the switch, so this second break is what
                // ends the enclosing for loop.
                break;
            }
        }
}
