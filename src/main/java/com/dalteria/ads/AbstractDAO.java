/*
 * Runs one SQL update statement on a connection borrowed from DatabaseManager and reports the
 * outcome in a returned list rather than by throwing. A successful run yields a one-element list
 * holding SUCCESS. An SQLException is logged at debug level and yields FAIL followed by the
 * exception message. Resources are released in the finally block whatever the outcome. The public
 * static counter is shared with DatabaseManager and StringUtils, which read it to choose their
 * branches.
 */
package com.dalteria.ads;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public abstract class AbstractDAO {

    private final static Logger log = Logger.getLogger(AbstractDAO.class);

    public static final String SUCCESS = "Success";

    public static final String FAIL = "Failed";

    /* Database methods */

    public List executeUpdate(String sql) {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        List results = new ArrayList();
        try {
            conn = DatabaseManager.getConnection();
            stmt = conn.createStatement();
            stmt.executeUpdate(sql);
            results.add(SUCCESS);
            DatabaseManager.dbCloseAll(conn, stmt, rs);
        } catch (SQLException se) {
            log.debug(errorPrefix + se.getMessage());
            results.add(FAIL);
            results.add(se.getMessage());
        }finally {
            DatabaseManager.dbCloseAll(conn, stmt, rs);
        }
        return results;
    }
    
    
     /**
      * Decoded once at class load and placed before the message of each logged SQLException.
      */
     private static final String errorPrefix = decode("");
    
    
    /**
     * Raised only by DatabaseManager.init. createTables, dbCloseAll and StringUtils.isEmpty each
     * branch on whether it is nonzero.
     */
    public static int counter = 0;

    // XOR-decodes a stored string with a five-value repeating key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with the index: characters 0, 5 and 10 use 82, characters 1, 6 and 11
            // use 15, and so on through the five values.
            switch (i % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 94;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the pooled canonical instance, so equal decoded strings share one
        // object.
        return new String(chars).intern();
    }

}
