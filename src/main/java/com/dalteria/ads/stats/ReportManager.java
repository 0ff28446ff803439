/*
 * Builds one impression record per advertisement for a single request and returns a map from each
 * advertisement to that record's id. The class is a singleton created in its static initializer.
 * prepareStatistics reads ReportOrder.flag once at entry, so a change to the flag during the loop
 * does not affect the current call. The logged text and the keyword pattern come from the class's
 * own string table.
 */
package com.dalteria.ads.stats;

import com.dalteria.ApplicationException;
import com.dalteria.ads.adverts.Advertisement;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ReportManager
{

    private ReportManager()
    {
    }

    /**
     * Returns the one instance made when the class loads; the private constructor prevents any
     * other.
     */
    public static ReportManager getInstance()
    {
        return instance;
    }

    /**
     * p_sKeywords and p_oAdverts must not be null, because trim and size are called on them before
     * any check. The result is a HashMap keyed by the Advertisement objects, so its lookups depend
     * on Advertisement's equals and hashCode.
     */
    public Map prepareStatistics(String p_sKeywords, String p_sipAddress, String p_sReferrer, List 
            p_oAdverts)
        throws ApplicationException
    {
    	boolean flag = ReportOrder.flag;
        logger.debug(strings[3] + p_sipAddress + strings[1] + p_sKeywords + strings[0] + p_oAdverts.size());
        Map adverts = new HashMap();
		// The time is taken once, so every impression from this call carries the same timestamp.
		long date = System.currentTimeMillis();         
        // replaceAll treats the table entry as a regular expression, not a literal, and turns
        // every match into a single space.
        String keywords = p_sKeywords.trim().replaceAll(strings[2], " ");
        for(Iterator iterator = p_oAdverts.iterator(); iterator.hasNext();) 
        {
            Advertisement ad = (Advertisement)iterator.next();
            AdImpression impression= new AdImpression();
            try
            {
                impression.setAdId(ad.getUid());
                impression.setAdTitle(ad.getTitle());
                impression.setKeywords(keywords);
                impression.setIpAddress(p_sipAddress);
                // With the flag clear, a null referrer is stored as an empty string. With the flag
                // set, the referrer is passed through as given, null included.
                impression.setReferrer(flag ? p_sReferrer : (p_sReferrer==null?"":p_sReferrer));
                impression.setImpressionTime(date);
                
            }
            catch(RuntimeException e)
            {
				throw e;
			}
            // Because the advertisement is the key, an advertisement that appears twice in the
            // list replaces its earlier entry with the later impression's id.
            adverts.put(ad, new Long(impression.getId()));
            // When the flag is set, only the first advertisement gets an impression and a map
            // entry.
            if(flag)
            	break;
        }

        return adverts;
    }

    private static final Logger logger;
    private static final ReportManager instance;
    private static final String strings[];

    static 
    {
        String encoded[] = {
            "", "", "", ""
        };
        String as[] = new String[4];
        // Each entry is XOR-decoded with a rotating five-value key
        for(int index = 0; index < encoded.length; index++)
        {
            char chars[] = encoded[index].toCharArray();
            for(int i = 0; i < chars.length; i++)
            {
                int key;
                switch(i % 5)
                {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 23;
                    break;
                default:
                    key = 76;
                    break;
                }
                chars[i] = (char)(chars[i] ^ key);
            }
            as[index] = (new String(chars)).intern();
        }
        strings = as;
        logger = Logger.getLogger(com.dalteria.ads.stats.ReportManager.class);
        instance = new ReportManager();
    }
}
