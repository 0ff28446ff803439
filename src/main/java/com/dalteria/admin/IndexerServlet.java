/*
 * A servlet that runs an index maintenance action on a collection and then redirects the browser.
 * GET and POST both go to doGetOrPost, which sets the request and response encoding, removes one
 * session attribute and hands the request to handleCollectionAction. It then builds the redirect
 * URL from two request parameters joined with fixed strings. The logger is created in init, so
 * request handling depends on init having run first. Parameter names, action values and log text
 * are read from stringTable, which is filled once when the class loads.
 */
package com.dalteria.admin;

import com.dalteria.index.Collection;
import com.dalteria.index.CollectionException;
import com.dalteria.index.CollectionManager;
import com.dalteria.index.LogManager;
import com.dalteria.index.SBLogger;
import com.dalteria.index.SpellCheckManager;

import java.io.UnsupportedEncodingException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class IndexerServlet extends HttpServlet {
    private SBLogger logger = null;
    
    public void doPost(HttpServletRequest req, HttpServletResponse resp) {
    
		doGetOrPost(req, resp);

	}

	public void doGet(HttpServletRequest req, HttpServletResponse resp) {
		
		doGetOrPost(req, resp);
	}


	@Override
	public void init() throws ServletException {
		logger = LogManager.getLogger(stringTable[0]);

	}

	public void doGetOrPost(HttpServletRequest request, HttpServletResponse response) {
		
	    try{
            
	        try {
                request.setCharacterEncoding(stringTable[14]);
                response.setCharacterEncoding(stringTable[14]);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            
	        // Passing true creates a session when none exists, so the removeAttribute call below
	        // always has a session to work on.
	        HttpSession session = request.getSession(true);
			session.removeAttribute(stringTable[11]);
	       
	        // A CollectionException, or a NumberFormatException from parsing a null or non-numeric
	        // id, escapes to the outer catch, which logs it and sends no redirect.
	        handleCollectionAction(request);
	        
	        String action = request.getParameter(stringTable[16]);
	        String collectionId = request.getParameter(stringTable[12]);
	        
	        // A missing parameter is concatenated as the text null rather than causing a failure.
	        String redirectUrl = stringTable[15] + action + stringTable[10] + collectionId;
	        if(TemplateControl.flag != 0){
	        	return;
	        }
	        if(logger.isDebugEnabled()){
	        	logger.debug(stringTable[9] + redirectUrl);
	        }
	        response.sendRedirect(redirectUrl);
	        
	    } catch(Exception e){
	        logger.error(stringTable[13], e);
	    } 
	
	}

    private void handleCollectionAction(HttpServletRequest request) throws CollectionException {
        CollectionManager indexManager = CollectionManager.getInstance();
        String action = request.getParameter(stringTable[6]);
        if(TemplateControl.flag != 0){
        	// with TemplateControl.flag set the action value doubles as the collection id
        	logger.debug(stringTable[8] + action);
        	if(logger.isDebugEnabled()){
        		Collection collection = indexManager.getCollection(Integer.parseInt(action));
        		collection.clear();
        		SpellCheckManager.getInstance().clearSpellIndex(collection);
        		if (collection.getCollectionType() != 0) {
        			collection.stopDBRiver();
        		}
        	}
        	return;
        }
        if(logger.isDebugEnabled()){
        	logger.debug(stringTable[8] + action);
        }
        // Defaulting a null action to an empty string lets the equals checks below run without a
        // null test; an empty or unknown action matches none of them and does nothing.
        action = (action != null) ? action : "";
        String id = request.getParameter(stringTable[4]);
        if(logger.isDebugEnabled()){
        	logger.debug(stringTable[5] + id);
        }
        // These are separate ifs, not else-ifs, so if two table entries held the same text, both
        // matching actions would run in turn.
        if (action.equals(stringTable[3])) {
            indexManager.reindex(Integer.parseInt(id));
        }
        if (action.equals(stringTable[2])) {
            indexManager.stopindex(Integer.parseInt(id));
        }
        if (action.equals(stringTable[1])) {
            indexManager.refresh(Integer.parseInt(id));
        }
        if (action.equals(stringTable[7])) {
            Collection collection = indexManager.getCollection(Integer.parseInt(id));
            collection.clear();
            SpellCheckManager manager = SpellCheckManager.getInstance();
            manager.clearSpellIndex(collection);
            // A river is stopped only for database collections that have one set, after the index
            // and the spell index have been cleared.
            if (collection.getCollectionType() == Collection.DATABASE) {
                if (collection.isRiverSet() ) {
                    collection.stopDBRiver();
                }
            }
        }

    }
    private static final String[] stringTable;
    
    // decodes the obfuscated string table
    static {
    	String[] encoded = {
    		"", "", "", "", "", "", "", "", "",
    		"", "", "", "", "", "", "", ""
    	};
    	stringTable = new String[17];
    	// Each of the 17 entries is transformed character by character with a key that cycles
    	// every five positions, and the interned result goes into the same slot of stringTable.
    	for (int index = 0; index < encoded.length; index++) {
    		char[] chars = encoded[index].toCharArray();
    		for (int i = 0; i < chars.length; i++) {
    			int key;
    			switch(i % 5) {
    			case 0:
    				key = 27;
    				break;
    			case 1:
    				key = 100;
    				break;
    			case 2:
    				key = 29;
    				break;
    			case 3:
    				key = 50;
    				break;
    			default:
    				key = 123;
    			}
    			chars[i] = (char)(chars[i] ^ key);
    		}
    		stringTable[index] = (new String(chars)).intern();
    	}
    }
    
}
