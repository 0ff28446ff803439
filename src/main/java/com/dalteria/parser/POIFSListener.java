/*
 * Listens to a POIFS event reader, reads a summary-information property set stream and keeps its
 * title, keywords and subject, the subject being exposed as the description. Each event overwrites
 * the stored values, and the getters return them, with the static mode deciding whether a missing
 * value comes back as an empty string or as null.
 */
package com.dalteria.parser;

import java.io.IOException;

import org.apache.poi.hpsf.MarkUnsupportedException;
import org.apache.poi.hpsf.NoPropertySetStreamException;
import org.apache.poi.hpsf.PropertySetFactory;
import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.poifs.eventfilesystem.POIFSReaderEvent;
import org.apache.poi.poifs.eventfilesystem.POIFSReaderListener;

public class POIFSListener implements POIFSReaderListener{

    private String title;

    private String description;

    private String keywords;
	
	/**
	 * Shared by all instances: when 0 the getters turn a null value into a new empty string; any
	 * other value returns null as is.
	 */
	public static int mode;
    /**
     * processes SummaryInformation Property Set Stream.
     */
    public void processPOIFSReaderEvent(final POIFSReaderEvent event) {
            try {
                // The cast assumes a summary-information set; another type throws
                // ClassCastException, which, unlike the three caught exceptions, reaches the
                // reader.
                SummaryInformation si = (SummaryInformation) PropertySetFactory.create(event.getStream());
                this.title=si.getTitle();
                this.keywords=si.getKeywords();
                // The description is taken from the subject field.
                this.description=si.getSubject();
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (NoPropertySetStreamException ex) {
                ex.printStackTrace();
            } catch (MarkUnsupportedException ex) {
                ex.printStackTrace();
            }
    }

    public String getTitle() {
        if(mode==0){
        	if(title==null)
        		return new String();
        }	
    	return title;
    }

    public String getDescription() {
    	if(mode==0){
        	if(description==null)
        		return new String();
        }	
        return description;
    }

    public String getKeywords() {
    	if(mode==0){
        	if(keywords==null)
        		return new String();
        }	
        return keywords;
    }
}
