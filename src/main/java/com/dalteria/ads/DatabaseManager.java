/*
 * Sets up and manages a DBCP BasicDataSource for a database stored under the collection manager's
 * base path. init must run first: it builds the JDBC URL from that path and stored strings,
 * configures the pool, creates missing tables through createTables, and may raise
 * AbstractDAO.counter. getConnection hands out pooled connections to callers such as AbstractDAO,
 * which release them through dbCloseAll. dispose connects through DriverManager with a suffixed
 * URL and only logs an SQLException.
 */
package com.dalteria.ads;

import com.dalteria.index.CollectionManager;
import com.dalteria.index.LogManager;
import com.dalteria.index.SBLogger;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.dbcp.BasicDataSource;

public class DatabaseManager {

  private static SBLogger logger = null;
  
  public static final String DATABASE_DRIVER = "";

  public static final String DATABASE_URL = "";
  
  /**
   * Driver class for the pool, decoded once at class load.
   */
  private static final String driverClassName = decode("");

  /**
   * Set by init and reused by dispose, which appends a stored suffix to it.
   */
  private static String baseUrl; 

  /**
   * Null until init assigns it, so getConnection and createTables throw NullPointerException if
   * called earlier.
   */
  public static BasicDataSource ds;
  
   /**
    * Twenty strings decoded at class load. init, createTables and dispose pick entries by fixed
    * index as the logger name, log text, metadata keys, SQL statements and URL pieces.
    */
   private static final String[] messages = {
       decode(""), decode(""), decode(""), decode(""), decode(""),
       decode(""), decode(""), decode(""), decode(""), decode(""),
       decode(""), decode(""), decode(""), decode(""), decode(""),
       decode(""), decode(""), decode(""), decode(""), decode("") };
  
  public static void init() {
    try {
      // Assigned before any other setup step so that the catch block can log later failures.
      logger = LogManager.getLogger(messages[12]);

      String database = (CollectionManager.getRealBasePath() + File.separator + messages[16]) ;

      // The URL is a stored prefix, then the database path, then a stored suffix.
      baseUrl = (messages[15] + database + messages[14]);

      ds = new BasicDataSource();

      ds.setDriverClassName(driverClassName);

     
      ds.setUrl(baseUrl);

      
      // Must follow setUrl because it takes a connection from the pool. Its failures arrive as
      // ExceptionInInitializerError, an Error rather than an Exception, so they pass through the
      // catch below.
      createTables();

    } catch (Exception e) {
      logger.error(messages[13], e);
      // Wrapping makes init fail with an unchecked Error that callers need not declare.
      throw new ExceptionInInitializerError(e);
    } try{
    // Checked only after setup succeeds. A nonzero CollectionManager.v increments the shared
    // counter.
    if(CollectionManager.v != 0){
    	AbstractDAO.counter++;
    }}catch(Exception e){
    	throw e;
    }
  }

  public static Connection getConnection() throws SQLException {
    
    return ds.getConnection();
  }

  public static void createTables() {
	  // Copied once, so every branch below sees the same value even if the shared field changes
	  // meanwhile.
	  int counter = AbstractDAO.counter;
    Connection connection = null;
    Statement stmt = null;
    ResultSet tables = null;
    try {
      connection = ds.getConnection();
      stmt = connection.createStatement();
      Set tabs = new HashSet();
      // Reads table names of the type in messages[3] from the connection metadata; messages[9]
      // names the result column.
      tables = connection.getMetaData().getTables(null, null, null, new String[] { messages[3] });
      while (tables.next()) {
    	  try{
    	  tabs.add(tables.getString(messages[9]));
    	  if(counter != 0){
    		  break;
    	  }}catch(SQLException e){
    		 throw e; 
    	  }
      }
      // When the counter is nonzero, only a debug message is logged and no table is created.
      if(counter != 0){
        logger.debug(messages[6]);
      }else{
      try{
      // Each table is created only when it is absent, so repeated init calls leave existing tables
      // alone. The second statement runs only after the first succeeds.
      if (!tabs.contains(messages[1])) {
        logger.debug(messages[2]);
        
          stmt.executeUpdate(messages[11]);
        // create indices
        logger.debug(messages[5]);

       
        stmt.executeUpdate(messages[8]);
      }}catch(SQLException e){
    	  throw e;
      }
      try{
      if (!tabs.contains(messages[10])) {
        logger.debug(messages[0]);
        stmt.executeUpdate(messages[4]);
        logger.debug(messages[6]);
      }}catch(SQLException e){
    	  throw e;
      }
      }
    } catch (SQLException e) {
      e.printStackTrace();
      logger.error(messages[7] + e.getMessage(), e);
      throw new ExceptionInInitializerError(e);
    } finally {
      // Releases the result set, statement and connection even after a failure.
      dbCloseAll(connection, stmt, tables);
    }

  }

  
  public static void dispose() {
    try {
      logger.debug(messages[19]);
      // An SQLException is logged at debug level and swallowed, so dispose never passes it to its
      // caller.
      DriverManager.getConnection(baseUrl + messages[17]);
    } catch (SQLException ex) {
      logger.debug(messages[18] + ex.getMessage());
    }
  }

  // ----------------DB SQL UTILITIES --------------
  public static void dbCloseAll(
	        final Connection conn,
	        final Statement stmt,
	        ResultSet rs) {
		  // Each resource is closed in its own try block with close failures ignored, so one
		  // failing close does not stop the others.
		  int counter = AbstractDAO.counter;
	      if(rs != null ||counter != 0)
	        try{
	    	  rs.close();
	        }catch(SQLException e){
	        }
	      if((stmt != null) || counter != 0)
	        try{
		    	  stmt.close();
		        } catch(SQLException e){
		    }
	      if((conn != null) || counter != 0)
	          try {
	        	  conn.close();
	        } catch(
	          //can't do anything
	          SQLException e){
	        }
	    }

  // XOR-decodes a stored string with a five-value repeating key
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      // The key cycles every five characters: indexes 0, 5 and 10 use 24, indexes 1, 6 and 11 use
      // 96.
      switch (i % 5) {
        case 0:
          key = 24;
          break;
        case 1:
          key = 96;
          break;
        case 2:
          key = 36;
          break;
        case 3:
          key = 74;
          break;
        default:
          key = 7;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
