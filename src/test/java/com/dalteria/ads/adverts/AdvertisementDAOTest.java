/*
 * Points DatabaseManager's static data source at an in-memory H2 database and builds a new
 * ADVERTISEMENT table before every test. The tests then run the AdvertisementDAO singleton and
 * ClientManager against that table. save builds an ad with a derived title and URL and checks that
 * saveOrUpdate answers SUCCESS alone, so every test starts from known rows.
 */
package com.dalteria.ads.adverts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.dalteria.ApplicationException;
import com.dalteria.ads.AbstractDAO;
import com.dalteria.ads.DatabaseManager;
import com.dalteria.ads.client.ClientManager;

import java.sql.Connection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.dbcp.BasicDataSource;
import org.junit.Before;
import org.junit.Test;

// The database's own table SQL is a blank string, so the test makes the table the DAO uses
public class AdvertisementDAOTest {

	/**
	 * The same singleton serves every test; its data differs only through the table rebuilt in
	 * database().
	 */
	private final AdvertisementDAO dao = AdvertisementDAO.getInstance();

	@Before
	public void database() throws Exception {
		BasicDataSource ds = new BasicDataSource();
		ds.setDriverClassName("org.h2.Driver");
		// DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after its last connection
		// closes; without it the table would vanish at conn.close().
		ds.setUrl("jdbc:h2:mem:ads;DB_CLOSE_DELAY=-1");
		DatabaseManager.ds = ds;
		Connection conn = ds.getConnection();
		// The database outlives each test, so the old table and its rows are dropped first.
		conn.createStatement().execute("DROP TABLE IF EXISTS ADVERTISEMENT");
		conn.createStatement().execute("CREATE TABLE ADVERTISEMENT (UID BIGINT PRIMARY KEY, TITLE VARCHAR(200), TYPE VARCHAR(50),"
				+ " STATUS VARCHAR(20), URL VARCHAR(200), KEYWORDS_FIELD_TYPE VARCHAR(50), KEYWORDS VARCHAR(200), KEYWORDS_URL VARCHAR(200),"
				+ " EXPIRY_DATE BIGINT, EXPIRY_COUNT INT, PRIORITY VARCHAR(1), DESCRIPTION VARCHAR(200), IMAGE_URL VARCHAR(200))");
		conn.close();
	}

	private Advertisement save(long uid, String status, long expiryDate, int expiryCount) throws Exception {
		Advertisement ad = new Advertisement();
		ad.setUid(uid);
		ad.setTitle("Ad " + uid);
		ad.setUrl("http://localhost/" + uid);
		ad.setStatus(status);
		ad.setExpiryDate(expiryDate);
		ad.setExpiryCount(expiryCount);
		ad.setPriority('1');
		assertEquals(Arrays.asList(AbstractDAO.SUCCESS), dao.saveOrUpdate(ad));
		return ad;
	}

	@Test
	public void savesAnAdThenUpdatesItsRow() throws Exception {
		Advertisement ad = save(1, Advertisement.AD_CATEGORY_ACTIVE, Long.MAX_VALUE, 5);
		ad.setTitle("Renamed");
		// Saving an existing uid again updates that row instead of adding one.
		dao.saveOrUpdate(ad);
		assertEquals("Renamed", dao.load(1).getTitle());
		// Blank filters list every ad.
		assertEquals(1, dao.getAds("", null, "", "").size());
		assertNull(dao.load(2));
	}

	@Test
	public void countsActiveAdsAndFindsTheExpiredOnes() throws Exception {
		save(1, Advertisement.AD_CATEGORY_ACTIVE, Long.MAX_VALUE, 5);
		// Ad 2 expired 1000 ms after the epoch and ad 3 has no count left, so both are active but
		// expired; ad 4 is inactive and stays out of both results.
		save(2, Advertisement.AD_CATEGORY_ACTIVE, 1000, 5);
		save(3, Advertisement.AD_CATEGORY_ACTIVE, Long.MAX_VALUE, 0);
		save(4, Advertisement.AD_CATEGORY_INACTIVE, 1000, 0);
		assertEquals(3, dao.getActiveAds());
		List<Advertisement> expired = dao.loadExpiredButActive();
		assertEquals(Arrays.asList(2L, 3L), Arrays.asList(expired.get(0).getUid(), expired.get(1).getUid()));
		// Deactivating ad 2 takes the active count from 3 to 2.
		dao.setActive(2, false);
		assertEquals(2, dao.getActiveAds());
	}

	@Test
	public void listsAdsByStatusAndPageAndDeletesThem() throws Exception {
		save(1, Advertisement.AD_CATEGORY_ACTIVE, 0, 0);
		save(2, Advertisement.AD_CATEGORY_INACTIVE, 0, 0);
		save(3, Advertisement.AD_CATEGORY_ACTIVE, 0, 0);
		save(4, Advertisement.AD_CATEGORY_ACTIVE, 0, 0);
		// The active ads are 1, 3 and 4; with both trailing arguments "1", one row comes back, and
		// it is uid 3, the second of them.
		List ads = dao.getAds(Advertisement.AD_CATEGORY_ACTIVE, null, "1", "1");
		assertEquals(1, ads.size());
		// Rows come back as HashMaps with the uid as a Long.
		assertEquals(3L, ((HashMap) ads.get(0)).get("uid"));
		assertEquals(Arrays.asList(AbstractDAO.SUCCESS), dao.deleteAds(new String[] { "1", "3" }));
		// Deleting 1 and 3 leaves ads 2 and 4.
		assertEquals(2, dao.getAds("", null, "", "").size());
	}

	@Test
	public void answersFailAndTheMessageWhenTheTableIsMissing() throws Exception {
		Connection conn = DatabaseManager.getConnection();
		// Without the table, every statement fails, which drives the DAO's failure path.
		conn.createStatement().execute("DROP TABLE ADVERTISEMENT");
		conn.close();
		List result = dao.deleteAds(new String[] { "1" });
		assertEquals(AbstractDAO.FAIL, result.get(0));
		// FAIL is followed by one more entry, the failure's message.
		assertEquals(2, result.size());
	}

	@Test
	public void clientRedirectsToTheClickedAdAndRecordsImpressions() throws Exception {
		save(7, Advertisement.AD_CATEGORY_ACTIVE, 0, 0);
		assertEquals("http://localhost/7", ClientManager.getInstance().processClickThrough(7));
		try {
			// An unknown uid throws ApplicationException instead of answering a URL.
			ClientManager.getInstance().processClickThrough(8);
			fail();
		} catch (ApplicationException e) {
		}
		// Of the candidate uids 7 and 8, only 7 exists, so the map holds a single ad.
		Map ads = ClientManager.getInstance().prepareAdvertisements("q", "127.0.0.1", null, Arrays.asList(7L, 8L));
		assertEquals(1, ads.size());
		assertEquals(7L, ((Advertisement) ads.keySet().iterator().next()).getUid());
	}
}
