package com.dalteria.ads.client;

import com.dalteria.ApplicationException;
import com.dalteria.ads.adverts.Advertisement;
import com.dalteria.ads.adverts.AdvertisementDAO;
import com.dalteria.ads.stats.ReportManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serves the ads to the search pages and follows their click-throughs.
 */
public class ClientManager {

	private static final ClientManager instance = new ClientManager();

	public static ClientManager getInstance() {
		return instance;
	}

	private ClientManager() {
	}

	/**
	 * Loads the ads of the given uids (Longs) and records their impressions;
	 * answers each ad with its impression id.
	 */
	public Map prepareAdvertisements(String query, String ip, String referrer, List uids)
			throws ApplicationException {
		// Every element of uids must be a Long, or a ClassCastException is thrown. Uids without an
		// ad are dropped, so fewer ads than uids may be prepared. Each uid costs one query.
		List ads = new ArrayList(uids.size());
		for (Iterator i = uids.iterator(); i.hasNext();) {
			long uid = ((Long) i.next()).longValue();
			Advertisement ad = AdvertisementDAO.getInstance().load(uid);
			if (ad != null) {
				ads.add(ad);
			}
		}
		return ReportManager.getInstance().prepareStatistics(query, ip, referrer, ads);
	}

	/**
	 * The url of the clicked ad.
	 */
	public String processClickThrough(long uid) throws ApplicationException {
		Advertisement ad = AdvertisementDAO.getInstance().load(uid);
		if (ad == null) {
			// An unknown uid raises an ApplicationException whose message is the uid.
			throw new ApplicationException(null, Long.toString(uid));
		}
		return ad.getUrl();
	}
}
