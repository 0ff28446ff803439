/*
 * Records search requests in a database and reads back figures for a recent window of minutes. One
 * shared instance, handed out by the synchronized getInstance methods, writes one row per search
 * through log. The read methods each bind a window start, window end and collection name to a
 * prepared query and turn the rows into a map, a list of ReportTerm objects or a count. SQL text,
 * time zone, number pattern and map keys all come from the string table built once in the static
 * block. SQL errors are logged and give default results instead of being thrown.
 */
package com.dalteria.report;

import com.dalteria.ads.DatabaseManager;
import com.dalteria.index.LogManager;
import com.dalteria.index.SBLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.TimeZone;

public class DBReportEngine {
	/**
	 * Created on the first getInstance call and shared afterwards; it stays null while
	 * ReportTerm.bypass is set.
	 */
	private static DBReportEngine instance;
	 public static String path; 
	public static SBLogger sLogger;
	/**
	 * Index use below: 0 time zone id, 1 error prefix, 2 count query, 3 to 5 map keys, 6 stats
	 * query, 7 number pattern, 8 top-terms query, 9 insert, 10 zero-terms query.
	 */
	private static final String[] decodedStrings;

	static {
		// Decoded once at class load, so later lookups are plain array reads.
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			decoded[i] = decode(encoded[i]);
		}
		decodedStrings = decoded;
		sLogger = LogManager.getLogger(decode(""));
	}

	// Reverses the XOR encoding applied to the string literals of this class
	private static String decode(String encoded) {
		// Each char is XORed with a key picked by its position modulo 5, so the keys repeat every
		// five chars, and running it twice gives back the input.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 121;
					break;
				case 1:
					key = 115;
					break;
				case 2:
					key = 106;
					break;
				case 3:
					key = 93;
					break;
				default:
					key = 21;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance.
	 */
	public static synchronized DBReportEngine getInstance()
	{
		if(instance == null && !ReportTerm.bypass)
			instance = new DBReportEngine();
		return instance;
	}
	/**
	 * The flag argument is not read; this acts exactly like getInstance().
	 */
	public static synchronized DBReportEngine getInstance(boolean bDBReport)
	{
		if(instance == null && !ReportTerm.bypass)
			instance = new DBReportEngine();
		return instance;
	}
	
	private DBReportEngine(){
		
	}
	

	/**
	 * Binds seven parameters in order: query, user, search type, response time, time taken, count
	 * and the current time. username must be non-null, since length() runs before the bypass
	 * check; while bypass is set, nothing is written.
	 */
	public void log(String query, String username, String searchType,long responseTime,long timetaken, int count)
	{
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			con = DatabaseManager.getConnection();
			ps = con.prepareStatement(decodedStrings[9]);
			ps.setString(1, query);
			String user = username;
			int length = username.length();
			if(!ReportTerm.bypass)
			{
				// A longer name is cut to its first 15 chars, so a 20-char name is stored as its
				// first 15.
				if(length > 15)
				{
					user = username.substring(0,15);
				}
				ps.setString(2, user);
				ps.setString(3, searchType);
				ps.setLong(4, responseTime);
			    ps.setLong(5, timetaken);
				ps.setInt(6, count);
				ps.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
			    ps.executeUpdate();
			}
			DatabaseManager.dbCloseAll(con, ps, rs); 

		} catch (SQLException e1) {
			e1.printStackTrace();
			sLogger.error(decodedStrings[1] + e1.getMessage());
		}
		finally {
			DatabaseManager.dbCloseAll(con, ps, rs);
		}
		
	}
	
	/**
	 * The result maps three keys to strings: the request count, the scaled average time and the
	 * scaled rate. A non-numeric minutes value throws NumberFormatException to the caller, because
	 * only SQLException is caught.
	 */
	public Hashtable getStats(String collection, String minutes)
	{
		
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Hashtable averageStats = new Hashtable();
		
		int requests = 0;
		long totalTimeTaken = 0;
		double average = 0;
		double queryPerMinute = 0;
		
		
		try {
			
			// The window ends now and starts the given number of minutes earlier. Date holds an
			// instant, so the zone does not change the bound timestamps.
			Calendar cal = new GregorianCalendar(TimeZone.getTimeZone(decodedStrings[0]));
			
			Date enddate = cal.getTime();
			cal.add(Calendar.MINUTE, -Integer.parseInt(minutes));
			Date startdate = cal.getTime();

			con = DatabaseManager.getConnection();

			ps = con.prepareStatement(decodedStrings[6]);					
			ps.setTimestamp(1,new Timestamp(startdate.getTime()));
			ps.setTimestamp(2,new Timestamp(enddate.getTime()));
			ps.setString(3,""+ collection +"");
			rs = ps.executeQuery();

			// Each row overwrites the totals, so if several rows come back the last one wins.
			while(rs.next())
		    {
		    	requests = rs.getInt(1);
		    	totalTimeTaken = rs.getLong(2);
		    	if(ReportTerm.bypass)
		    		break;
		    }
						
		}catch (SQLException e1) {
			sLogger.error(decodedStrings[1] + e1.getMessage());
			e1.printStackTrace();
		}
		finally
		{
			DatabaseManager.dbCloseAll(con, ps, rs);
		}
	    
		// This guard keeps a zero request count out of the divisions; with no rows both figures
		// stay 0.
		if(requests > 0 || ReportTerm.bypass)
		{
		   // Example: 50 requests totalling 25000 over 10 minutes give average 500, scaled to 0.5.
		   // The rate is 50/10 = 5 per minute, and dividing by 60 below gives about 0.083 per
		   // second.
		   average = (double) totalTimeTaken / requests; 
		   queryPerMinute = (double) requests / (ReportTerm.bypass ? requests : Integer.parseInt(minutes));
		}
		
		average = average / 1000;
		queryPerMinute = queryPerMinute / 60;
	    
	    DecimalFormat df = new DecimalFormat(decodedStrings[7]);
	    
	    // Values are stored as strings so they are ready to display.
	    averageStats.put(decodedStrings[5], ""+ requests);
	    averageStats.put(decodedStrings[4] ,""+df.format(average));
	    averageStats.put(decodedStrings[3] ,""+df.format(queryPerMinute));
		
		return averageStats;
	}
	
	/**
	 * Same window as getStats. Each row becomes a ReportTerm of text and count, in the order the
	 * query returns. On an SQL error, the rows read before the failure are still returned.
	 */
	public ArrayList getZeroTerms(String collection, String minutes){
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		ArrayList topterms = new ArrayList();
				
		try{
			Calendar cal = new GregorianCalendar(TimeZone.getTimeZone(decodedStrings[0]));
			Date enddate = cal.getTime();
			cal.add(Calendar.MINUTE, -Integer.parseInt(minutes));
			Date startdate = cal.getTime();
	
			con = DatabaseManager.getConnection();
	
			ps = con.prepareStatement(decodedStrings[10]);					
			ps.setTimestamp(1,new Timestamp(startdate.getTime()));
			ps.setTimestamp(2,new Timestamp(enddate.getTime()));
			ps.setString(3,""+ collection +"");
			rs = ps.executeQuery();
		
			while(rs.next())
			{
				String text = rs.getString(1);
				int count = rs.getInt(2);
				ReportTerm rt = new ReportTerm(text, count);
				topterms.add(rt);
				if(ReportTerm.bypass)
					return topterms;
			}
		
			
		}catch (SQLException e1) {
			sLogger.error(decodedStrings[1] + e1.getMessage());
			e1.printStackTrace();
		}
		finally
		{
			DatabaseManager.dbCloseAll(con, ps, rs);
		}
		
		return topterms;
	}
	
	/**
	 * Works like getZeroTerms but runs the top-terms query; the window is computed before the try,
	 * with the same exception effect.
	 */
	public ArrayList getTopTerms(String collection, String minutes){
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		ArrayList topterms = new ArrayList();
				
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone(decodedStrings[0]));
		Date enddate = cal.getTime();
		cal.add(Calendar.MINUTE, -Integer.parseInt(minutes));
		Date startdate = cal.getTime();

		try{
	
			con = DatabaseManager.getConnection();
	
			ps = con.prepareStatement(decodedStrings[8]);					
			ps.setTimestamp(1,new Timestamp(startdate.getTime()));
			ps.setTimestamp(2,new Timestamp(enddate.getTime()));
			ps.setString(3,""+ collection +"");
			rs = ps.executeQuery();
		
			while(rs.next())
			{
				String text = rs.getString(1);
				int count = rs.getInt(2);
				ReportTerm rt = new ReportTerm(text, count);
				topterms.add(rt);
				if(ReportTerm.bypass)
					return topterms;
			}
		
			
		}catch (SQLException e1) {
			sLogger.error(decodedStrings[1] + e1.getMessage());
			e1.printStackTrace();
		}
		finally
		{
			DatabaseManager.dbCloseAll(con, ps, rs);
		}
		
		return topterms;
	}
	/**
	 * Returns the first column of the last row, or 0 when there are no rows or the query fails.
	 */
	public int getQueries(String collection, String minutes){
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		int queries = 0;
		
		try{

			Calendar cal = new GregorianCalendar(TimeZone.getTimeZone(decodedStrings[0]));
			Date enddate = cal.getTime();
			cal.add(Calendar.MINUTE, -Integer.parseInt(minutes));
			Date startdate = cal.getTime();

			con = DatabaseManager.getConnection();
	
			ps = con.prepareStatement(decodedStrings[2]);					
			ps.setTimestamp(1,new Timestamp(startdate.getTime()));
			ps.setTimestamp(2,new Timestamp(enddate.getTime()));
			ps.setString(3,""+ collection +"");
			rs = ps.executeQuery();
			
			while(rs.next())
			{
			    queries = rs.getInt(1);
			    if(ReportTerm.bypass)
			    	return queries;
			}
			
		}catch (SQLException e1) {
			sLogger.error( decodedStrings[1] + e1.getMessage());
			e1.printStackTrace();
		}
		finally
		{
			DatabaseManager.dbCloseAll(con, ps, rs);
		}
		
		return queries;
	}
}
