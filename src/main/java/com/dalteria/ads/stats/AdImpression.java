/*
 * Holds one ad impression for reporting: the ad, its title, keywords, viewer IP, referrer, click
 * and impression counts, geographic fields and a timestamp, with plain accessors. less orders two
 * records for a report. It ranks by title, then keywords, then IP address, with each level's
 * direction taken from a ReportOrder, and ends with the column that getSortValue selects. Every
 * comparison goes through compareValues, which orders strings with a locale Collator and puts
 * nulls last. equals matches on ad id, keywords and IP, and copy duplicates a record for
 * aggregation. The static ReportOrder.flag switches getCTR, less, getSortValue, compareValues,
 * equals and copy to other results. The static block fills the strings table of column names and
 * the direction marker used in these comparisons.
 */
package com.dalteria.ads.stats;

import com.dalteria.index.CollectionManager;

import java.text.Collator;

public class AdImpression {

	private long id;

	private long adId;

	/**
	 * The String fields start as empty strings, so equals and compareValues see null only if a
	 * setter is passed null.
	 */
	private String adTitle = "";

	private String keywords = "";

	private String ipAddress = "";

	private String referrer = "";

	private boolean clicked;

	/**
	 * clickCount and impressions are the two inputs to getCTR.
	 */
	private int clickCount;

	private int impressions;

	// Geo codes
	private String country = "";

	private String region = "";

	private String city = "";

	private int usAreaCode;

	private int usMetroCode;

	private String zipCode = "";

	private long impressionTime;

	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * @return the adId
	 */
	public long getAdId() {
		return adId;
	}

	/**
	 * @param adId
	 *            the adId to set
	 */
	public void setAdId(long adId) {
		this.adId = adId;
	}

	/**
	 * @return the adTitle
	 */
	public String getAdTitle() {
		return adTitle;
	}

	/**
	 * @param adTitle
	 *            the adTitle to set
	 */
	public void setAdTitle(String adTitle) {
		this.adTitle = adTitle;
	}

	/**
	 * @return the keywords
	 */
	public String getKeywords() {
		return keywords;
	}

	/**
	 * @param keywords
	 *            the keywords to set
	 */
	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	/**
	 * @param clicked
	 *            the clicked to set
	 */
	public void setClicked(boolean clicked) {
		this.clicked = clicked;
	}

	/**
	 * @return the clicked
	 */
	public boolean isClicked() {
		return clicked;
	}

	/**
	 * @return the ipAddress
	 */
	public String getIpAddress() {
		return ipAddress;
	}

	/**
	 * @param ipAddress
	 *            the ipAddress to set
	 */
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	/**
	 * @return the clickCount
	 */
	public int getClickCount() {
		return clickCount;
	}

	/**
	 * @param clickCount
	 *            the clickCount to set
	 */
	public void setClickCount(int clickCount) {
		this.clickCount = clickCount;
	}

	/**
	 * @return the impressions
	 */
	public int getImpressions() {
		return impressions;
	}

	/**
	 * @param impressions
	 *            the impressions to set
	 */
	public void setImpression(int impressions) {
		this.impressions = impressions;
	}

	/**
	 * @return the country
	 */
	public String getCountry() {
		return country;
	}

	/**
	 * @param country
	 *            the country to set
	 */
	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * @return the region
	 */
	public String getRegion() {
		return region;
	}

	/**
	 * @param region
	 *            the region to set
	 */
	public void setRegion(String region) {
		this.region = region;
	}

	/**
	 * @return the city
	 */
	public String getCity() {
		return city;
	}

	/**
	 * @param city
	 *            the city to set
	 */
	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * @return the usAreaCode
	 */
	public int getUsAreaCode() {
		return usAreaCode;
	}

	/**
	 * @param usAreaCode
	 *            the usAreaCode to set
	 */
	public void setUsAreCode(int usAreaCode) {
		this.usAreaCode = usAreaCode;
	}

	/**
	 * @return the usMetroCode
	 */
	public int getUsMetroCode() {
		return usMetroCode;
	}

	/**
	 * @param usMetroCode
	 *            the usMetroCode to set
	 */
	public void setUsMetroCode(int usMetroCode) {
		this.usMetroCode = usMetroCode;
	}

	/**
	 * @return the zipCode
	 */
	public String getZipCode() {
		return zipCode;
	}

	/**
	 * @param zipcode
	 *            the zipCode to set
	 */
	public void setZipcode(String zipcode) {
		this.zipCode = zipcode;
	}

	/**
	 * @return the impressionTime
	 */
	public long getImpressionTime() {
		return impressionTime;
	}

	/**
	 * @param impressionTime
	 *            the impressionTime to set
	 */
	public void setImpressionTime(long impressionTime) {
		this.impressionTime = impressionTime;
	}

	/**
	 * @param referrer
	 *            the referrer to set
	 */
	public void setReferrer(String referrer) {
		this.referrer = referrer;
	}

	/**
	 * @return the referrer
	 */
	public String getReferrer() {
		return referrer;
	}

	/**
	 * Returns the click-through rate as a whole percent, truncated by integer division. For
	 * example, 3 clicks over 8 impressions gives 300 / 8 = 37. With zero impressions it returns 0
	 * instead of dividing by zero.
	 */
	public long getCTR() {
		if (ReportOrder.flag)
			return impressions;
		if (impressions == 0) {
			return 0;
		}
		return 100 * clickCount / impressions;
	}

	/**
	 * Compares by title, keywords and IP address in the report's order, then
	 * by the value of the sort column.
	 */
	public int less(AdImpression adImpression, String sort,
			ReportOrder reportOrder, boolean sortOrder) {
		// A level counts as ascending when its ReportOrder direction equals the marker in
		// strings[0].
		boolean ascending = reportOrder.getTitle().equals(strings[0]);

		int i = compareValues(getAdTitle(), adImpression.getAdTitle());
		if (ReportOrder.flag) {
			return i;
		}
		// When the titles differ and the sort column is the title, the raw comparison is returned.
		// Otherwise it returns 1 or -1 (chosen by sortOrder) only when the difference runs the
		// report's way, and 0 in all other cases. For example, titles "b" and "a" with ascending
		// titles, another sort column and sortOrder true give 1. Only results of exactly 1 or -1
		// pass these tests.
		if (i != 0) {
			if (sort.equals(strings[2])) {
				return i;
			}
			if (i == 1 && ascending || i == -1 && !ascending) {
				return sortOrder ? 1 : -1;
			}
			return 0;
		}

		ascending = reportOrder.getKeywords().equals(strings[0]);
		i = compareValues(getKeywords(), adImpression.getKeywords());
		// Unlike the title level, sortOrder is not consulted here. A greater value gives 1 only
		// when ascending, a smaller value gives -1 only when descending, and any other difference
		// gives 0.
		if (i != 0) {
			if (sort.equals(strings[1])) {
				return i;
			}
			if (i == 1 && ascending) {
				return 1;
			}
			if (i == -1 && !ascending) {
				return -1;
			}
			return 0;
		}

		ascending = reportOrder.getIp().equals(strings[0]);
		i = compareValues(getIpAddress(), adImpression.getIpAddress());
		// When the IP addresses differ but neither direction test matches, control falls through
		// to the sort-column step below rather than returning 0.
		if (i != 0) {
			if (sort.equals(strings[3])) {
				return i;
			}
			if (i == 1 && ascending) {
				return 1;
			}
			if (i == -1 && !ascending) {
				return -1;
			}
		}

		// For the three text columns, all ordering was settled above, so records that reach this
		// point compare as equal.
		if (sort.equals(strings[2]) || sort.equals(strings[1])
				|| sort.equals(strings[3])) {
			return 0;
		}

		return compareValues(getSortValue(sort),
				adImpression.getSortValue(sort));

	}

	/**
	 * Returns the value compared when sorting by the given column.
	 */
	private Object getSortValue(String sort) {
		if (ReportOrder.flag) {
			return sort.equals(strings[5]) ? getZipCode() : getAdTitle();
		}

		// A null column selects the title, as does any unrecognised column at the end.
		if (sort == null) {
			return getAdTitle();
		}

		if (sort.equals(strings[5])) {
			return getReferrer();
		}

		if (sort.equals(strings[12])) {
			// Numeric columns are boxed, so compareValues orders them through Comparable rather
			// than the Collator.
			return Integer.valueOf(getClickCount());
		}

		if (sort.equals(strings[10])) {
			return Integer.valueOf(getImpressions());
		}

		if (sort.equals(strings[8])) {
			return Long.valueOf(getCTR());
		}

		if (sort.equals(strings[13])) {
			return getCountry();
		}

		if (sort.equals(strings[7])) {
			return getRegion();
		}

		if (sort.equals(strings[4])) {
			return getCity();
		}

		if (sort.equals(strings[6])) {
			return Integer.valueOf(getUsAreaCode());
		}

		if (sort.equals(strings[9])) {
			return Integer.valueOf(getUsMetroCode());
		}

		if (sort.equals(strings[11])) {
			return getZipCode();
		}

		return getAdTitle();
	}

	private int compareValues(Object o1, Object o2) {
		if (ReportOrder.flag) {
			return o1 instanceof String ? 1 : 0;
		}

		// Nulls sort after any non-null value: a null first argument gives 1, and a null second
		// argument gives -1.
		if (o1 == null) {
			if (o2 == null) {
				return 0;
			} else {
				return 1;
			}
		}

		if (o2 == null) {
			return -1;
		}

		if (o1 instanceof String) {
			// Strings are ordered by the rules of the default locale's Collator, not by character
			// codes, and a fresh Collator is fetched on each call.
			return Collator.getInstance().compare(o1, o2);
		}

		if (o1 instanceof Comparable) {
			return ((Comparable) o1).compareTo(o2);
		}

		// Values that are neither strings nor Comparable are treated as equal.
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		AdImpression adimpression = (AdImpression) obj;
		// i is a three-way comparison of the ad ids. With the flag set, equals returns true when
		// the ids differ.
		int i = getAdId() < adimpression.getAdId() ? -1
				: getAdId() != adimpression.getAdId() ? 1 : 0;
		if (ReportOrder.flag) {
			return i != 0;
		}
		// Two records are equal when their ad id, keywords and IP address match. For example, the
		// same ad and keywords from the same IP but in a different city are equal.
		if (i == 0
				&& getKeywords().equals(adimpression.getKeywords())) {
			if (getIpAddress().equals(adimpression.getIpAddress())) {
				return true;
			}
		}
		return false;
	}

	public AdImpression copy() {
		// The new record keeps id, clicked and impressionTime at their defaults of 0 and false.
		// Every other field is copied.
		AdImpression adimpression = new AdImpression();
		adimpression.setAdId(getAdId());
		adimpression.setAdTitle(getAdTitle());
		adimpression.setKeywords(getKeywords());
		adimpression.setIpAddress(getIpAddress());
		adimpression.setReferrer(getReferrer());
		adimpression.setClickCount(getClickCount());
		adimpression.setImpression(getImpressions());
		adimpression.setCountry(getCountry());
		adimpression.setRegion(getRegion());
		adimpression.setCity(getCity());
		adimpression.setUsAreCode(getUsAreaCode());
		adimpression.setUsMetroCode(getUsMetroCode());
		adimpression.setZipcode(getZipCode());
		if (ReportOrder.flag) {
			CollectionManager.counter++;
		}
		return adimpression;
	}

	static {
		// Fills 14 slots with the same per-position XOR scheme as above, using five different key
		// values. The default branch fills slot 0, cases 0 to 11 fill slots 1 to 12, and case 12
		// fills slot 13 and leaves the loop.
		String decoded[] = new String[14];
		int off = 0;
		int currentkey = -1;
		String str = "";

		decode: while (true) {
			char ch[] = str.toCharArray();
			for (int i = 0, len = ch.length; i < len; i++) {
				int x = ch[i];
				switch (i % 5) {
				case 0:
					x ^= 0x37;
					break;
				case 1:
					x ^= 0x72;
					break;
				case 2:
					x ^= 0x28;
					break;
				case 3:
					x ^= 0x2c;
					break;
				default:
					x ^= 0x34;
				}
				ch[i] = (char) x;
			}
			String result = new String(ch);
			result = result.intern();
			switch (currentkey) {
			case 12:
				decoded[off] = result;
				break decode;
			case 0:
				decoded[off] = result;
				off = 2;
				str = "";
				currentkey = 1;
				break;
			case 1:
				decoded[off] = result;
				off = 3;
				str = "";
				currentkey = 2;
				break;
			case 2:
				decoded[off] = result;
				off = 4;
				str = "";
				currentkey = 3;
				break;
			case 3:
				decoded[off] = result;
				off = 5;
				str = "";
				currentkey = 4;
				break;
			case 4:
				decoded[off] = result;
				off = 6;
				str = "";
				currentkey = 5;
				break;
			case 5:
				decoded[off] = result;
				off = 7;
				str = "";
				currentkey = 6;
				break;
			case 6:
				decoded[off] = result;
				off = 8;
				str = "";
				currentkey = 7;
				break;
			case 7:
				decoded[off] = result;
				off = 9;
				str = "";
				currentkey = 8;
				break;
			case 8:
				decoded[off] = result;
				off = 10;
				str = "";
				currentkey = 9;
				break;
			case 9:
				decoded[off] = result;
				off = 11;
				str = "";
				currentkey = 10;
				break;
			case 10:
				decoded[off] = result;
				off = 12;
				str = "";
				currentkey = 11;
				break;
			case 11:
				decoded[off] = result;
				off = 13;
				str = "";
				currentkey = 12;
				break;
			default:
				decoded[off] = result;
				off = 1;
				str = "";
				currentkey = 0;
				break;
			}
		}
		strings = decoded;
	}

	/**
	 * Indexed from 0 to 13 by less and getSortValue: index 0 is the direction marker and the other
	 * indices name report columns.
	 */
	private static final String strings[];

}
