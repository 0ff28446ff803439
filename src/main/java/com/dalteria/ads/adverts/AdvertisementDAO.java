/*
 * The DAO is a single shared object reached through getInstance. Each method opens its own
 * connection from DatabaseManager and closes it, with its statement and result set, in a finally
 * block. saveOrUpdate and deleteAds return a list holding SUCCESS, or FAIL followed by the SQL
 * message. getAds returns field maps, or FAIL and the message. load, setActive and
 * loadExpiredButActive throw ApplicationException. getActiveAds logs its errors and returns 0.
 * Every select reads the columns in COLUMNS order, and setFields and toAdvertisement share that
 * order by position.
 */
package com.dalteria.ads.adverts;

import com.dalteria.ApplicationException;
import com.dalteria.ads.AbstractDAO;
import com.dalteria.ads.DatabaseManager;
import com.dalteria.ads.StringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Stores the advertisements in the ADVERTISEMENT table, one row per ad keyed by its uid.
 */
public class AdvertisementDAO extends AbstractDAO {

    /**
     * Errors in saveOrUpdate, deleteAds and getAds are logged here at debug level; the other
     * methods log them at error level.
     */
    private static final Logger log = Logger.getLogger(AdvertisementDAO.class);

    /**
     * Built when the class loads; the private constructor leaves getInstance as the only way to
     * reach it.
     */
    private static final AdvertisementDAO instance = new AdvertisementDAO();

    /**
     * UID comes last, so it is parameter 13 in both UPDATE_SQL (in its WHERE clause) and
     * INSERT_SQL; setFields and toAdvertisement rely on this order.
     */
    private static final String COLUMNS = "TITLE, TYPE, STATUS, URL, KEYWORDS_FIELD_TYPE, KEYWORDS, KEYWORDS_URL, "
            + "EXPIRY_DATE, EXPIRY_COUNT, PRIORITY, DESCRIPTION, IMAGE_URL, UID";

    /**
     * Later queries append their WHERE and ORDER BY clauses to this select.
     */
    private static final String SELECT_SQL = "SELECT " + COLUMNS + " FROM ADVERTISEMENT";

    private static final String UPDATE_SQL = "UPDATE ADVERTISEMENT SET TITLE = ?, TYPE = ?, STATUS = ?, URL = ?, "
            + "KEYWORDS_FIELD_TYPE = ?, KEYWORDS = ?, KEYWORDS_URL = ?, EXPIRY_DATE = ?, EXPIRY_COUNT = ?, "
            + "PRIORITY = ?, DESCRIPTION = ?, IMAGE_URL = ? WHERE UID = ?";

    private static final String INSERT_SQL = "INSERT INTO ADVERTISEMENT (" + COLUMNS
            + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    public static AdvertisementDAO getInstance() {
        return instance;
    }

    private AdvertisementDAO() {
    }

    /**
     * Updates the ad's row, or inserts it when there is none yet.
     */
    public List saveOrUpdate(Advertisement ad) throws SQLException {
        List results = new ArrayList();
        Connection conn = DatabaseManager.getConnection();
        PreparedStatement stmt = null;
        try {
            // The update runs first; when no row has the ad's uid it changes 0 rows, and the
            // insert follows.
            stmt = conn.prepareStatement(UPDATE_SQL);
            setFields(stmt, ad);
            if (stmt.executeUpdate() == 0) {
                // The update statement is closed here because the finally block closes only the
                // statement held in stmt, which becomes the insert.
                stmt.close();
                stmt = conn.prepareStatement(INSERT_SQL);
                setFields(stmt, ad);
                stmt.executeUpdate();
            }
            // SUCCESS alone means either the update or the insert went through.
            results.add(SUCCESS);
        } catch (SQLException se) {
            log.debug(se.getMessage());
            // On failure the list holds FAIL and then the message of the SQL exception.
            results.add(FAIL);
            results.add(se.getMessage());
        } finally {
            DatabaseManager.dbCloseAll(conn, stmt, null);
        }
        return results;
    }

    public List deleteAds(String[] uids) {
        List results = new ArrayList();
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = DatabaseManager.getConnection();
            // One prepared statement serves all uids; a uid with no row deletes nothing and raises
            // no error.
            stmt = conn.prepareStatement("DELETE FROM ADVERTISEMENT WHERE UID = ?");
            for (int i = 0; i < uids.length; i++) {
                stmt.setString(1, uids[i]);
                stmt.executeUpdate();
            }
            // If a delete throws, the loop stops at that uid and the list gets FAIL and the
            // message instead of SUCCESS.
            results.add(SUCCESS);
        } catch (SQLException se) {
            log.debug(se.getMessage());
            results.add(FAIL);
            results.add(se.getMessage());
        } finally {
            DatabaseManager.dbCloseAll(conn, stmt, null);
        }
        return results;
    }

    /**
     * Lists the ads as maps of their fields: those of the given status (all when blank), totalreq of them
     * (all when blank) from row number from (0 when blank). The referer is not kept in the table.
     */
    public List getAds(String status, String referer, String from, String totalreq) {
        List results = new ArrayList();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // A blank from reads from the first row; otherwise the trimmed text is parsed as a row
            // number counted from 0.
            int first = StringUtils.isEmpty(from) ? 0 : Integer.parseInt(from.trim());
            conn = DatabaseManager.getConnection();
            if (StringUtils.isEmpty(status)) {
                stmt = conn.prepareStatement(SELECT_SQL + " ORDER BY UID");
            } else {
                stmt = conn.prepareStatement(SELECT_SQL + " WHERE STATUS = ? ORDER BY UID");
                stmt.setString(1, status);
            }
            if (!StringUtils.isEmpty(totalreq)) {
                // The limit covers the skipped rows too: from "10" and totalreq "5" give a limit
                // of 15 rows, of which rows 10 to 14 are kept.
                stmt.setMaxRows(first + Integer.parseInt(totalreq.trim()));
            }
            rs = stmt.executeQuery();
            // Rows before first are read and dropped here rather than skipped by the query, and
            // ORDER BY UID makes the paging follow uid order.
            for (int row = 0; rs.next(); row++) {
                if (row >= first) {
                    results.add(toMap(toAdvertisement(rs)));
                }
            }
        } catch (SQLException se) {
            log.debug(se.getMessage());
            // Maps added before the failure are removed, so the list holds only FAIL and the
            // message.
            results.clear();
            results.add(FAIL);
            results.add(se.getMessage());
        } finally {
            DatabaseManager.dbCloseAll(conn, stmt, rs);
        }
        return results;
    }

    /**
     * The ad with this uid, or null when there is none.
     */
    public Advertisement load(long uid) throws ApplicationException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = DatabaseManager.getConnection();
            stmt = conn.prepareStatement(SELECT_SQL + " WHERE UID = ?");
            stmt.setLong(1, uid);
            rs = stmt.executeQuery();
            // Only the first row is read; the ad is built before the finally block closes the
            // connection.
            return rs.next() ? toAdvertisement(rs) : null;
        } catch (SQLException se) {
            log.error(se.getMessage(), se);
            // The SQL exception is logged with its stack trace and turned into an
            // ApplicationException carrying its message.
            throw new ApplicationException(null, se.getMessage());
        } finally {
            DatabaseManager.dbCloseAll(conn, stmt, rs);
        }
    }

    public void setActive(long uid, boolean active) throws ApplicationException {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = DatabaseManager.getConnection();
            stmt = conn.prepareStatement("UPDATE ADVERTISEMENT SET STATUS = ? WHERE UID = ?");
            // The status takes one of the two category values of Advertisement; a uid with no row
            // is left alone without error.
            stmt.setString(1, active ? Advertisement.AD_CATEGORY_ACTIVE : Advertisement.AD_CATEGORY_INACTIVE);
            stmt.setLong(2, uid);
            stmt.executeUpdate();
        } catch (SQLException se) {
            log.error(se.getMessage(), se);
            throw new ApplicationException(null, se.getMessage());
        } finally {
            DatabaseManager.dbCloseAll(conn, stmt, null);
        }
    }

    /**
     * The number of active ads.
     */
    public int getActiveAds() {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Stays 0 when the query fails, so a caller cannot tell a failure from having no active
        // ads.
        int count = 0;
        try {
            conn = DatabaseManager.getConnection();
            stmt = conn.prepareStatement("SELECT COUNT(*) FROM ADVERTISEMENT WHERE STATUS = ?");
            stmt.setString(1, Advertisement.AD_CATEGORY_ACTIVE);
            rs = stmt.executeQuery();
            if (rs.next()) {
                count = rs.getInt(1);
            }
        } catch (SQLException se) {
            log.error(se.getMessage(), se);
        } finally {
            DatabaseManager.dbCloseAll(conn, stmt, rs);
        }
        return count;
    }

    /**
     * The active ads whose date has passed or whose count is used up.
     */
    public List<Advertisement> loadExpiredButActive() throws ApplicationException {
        List<Advertisement> ads = new ArrayList<Advertisement>();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = DatabaseManager.getConnection();
            // An ad counts as expired when its expiry date is before now or its expiry count has
            // reached 0.
            stmt = conn.prepareStatement(SELECT_SQL + " WHERE STATUS = ? AND (EXPIRY_DATE < ? OR EXPIRY_COUNT = 0)");
            stmt.setString(1, Advertisement.AD_CATEGORY_ACTIVE);
            // The date column holds epoch milliseconds, which setFields writes with setLong from
            // the ad.
            stmt.setLong(2, System.currentTimeMillis());
            rs = stmt.executeQuery();
            while (rs.next()) {
                ads.add(toAdvertisement(rs));
            }
        } catch (SQLException se) {
            log.error(se.getMessage(), se);
            throw new ApplicationException(null, se.getMessage());
        } finally {
            DatabaseManager.dbCloseAll(conn, stmt, rs);
        }
        return ads;
    }

    // parameters in the order of COLUMNS
    private void setFields(PreparedStatement stmt, Advertisement ad) throws SQLException {
        // Fills all 13 parameters; in the insert they follow COLUMNS, and in the update the same
        // order puts UID into the WHERE clause.
        stmt.setString(1, ad.getTitle());
        stmt.setString(2, ad.getType());
        stmt.setString(3, ad.getStatus());
        stmt.setString(4, ad.getUrl());
        stmt.setString(5, ad.getKeywordsFieldType());
        stmt.setString(6, ad.getKeywords());
        stmt.setString(7, ad.getKeywordsUrl());
        stmt.setLong(8, ad.getExpiryDate());
        stmt.setInt(9, ad.getExpiryCount());
        // The priority character is stored as a one-character string, and toAdvertisement reads it
        // back with charAt(0).
        stmt.setString(10, String.valueOf(ad.getPriority()));
        stmt.setString(11, ad.getDescription());
        stmt.setString(12, ad.getImageUrl());
        stmt.setLong(13, ad.getUid());
    }

    // reads a row selected with COLUMNS
    private Advertisement toAdvertisement(ResultSet rs) throws SQLException {
        Advertisement ad = new Advertisement();
        ad.setTitle(rs.getString(1));
        ad.setType(rs.getString(2));
        ad.setStatus(rs.getString(3));
        ad.setUrl(rs.getString(4));
        ad.setKeywordsFieldType(rs.getString(5));
        ad.setKeywords(rs.getString(6));
        ad.setKeywordsUrl(rs.getString(7));
        ad.setExpiryDate(rs.getLong(8));
        ad.setExpiryCount(rs.getInt(9));
        // Takes the first character of the stored priority, the reverse of setFields.
        ad.setPriority(rs.getString(10).charAt(0));
        ad.setDescription(rs.getString(11));
        ad.setImageUrl(rs.getString(12));
        ad.setUid(rs.getLong(13));
        return ad;
    }

    /**
     * Builds the map getAds returns for each ad, with numbers boxed as Long or Integer and the
     * priority as a one-character string.
     */
    private HashMap toMap(Advertisement ad) {
        HashMap map = new HashMap();
        map.put("uid", Long.valueOf(ad.getUid()));
        map.put("title", ad.getTitle());
        map.put("type", ad.getType());
        map.put("status", ad.getStatus());
        map.put("url", ad.getUrl());
        map.put("keywordsFieldType", ad.getKeywordsFieldType());
        map.put("keywords", ad.getKeywords());
        map.put("keywordsUrl", ad.getKeywordsUrl());
        map.put("expiryDate", Long.valueOf(ad.getExpiryDate()));
        map.put("expiryCount", Integer.valueOf(ad.getExpiryCount()));
        map.put("priority", String.valueOf(ad.getPriority()));
        map.put("description", ad.getDescription());
        map.put("imageUrl", ad.getImageUrl());
        return map;
    }
}
