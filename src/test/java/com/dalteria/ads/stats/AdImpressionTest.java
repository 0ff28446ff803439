package com.dalteria.ads.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import com.dalteria.index.CollectionManager;

public class AdImpressionTest {

	@Before
	public void clearControlFlags() {
		CollectionManager.flagCounter = 0;
		ReportOrder.flag = false;
	}

	private static AdImpression impression(String title, String keywords, String ip) {
		AdImpression impression = new AdImpression();
		impression.setAdTitle(title);
		impression.setKeywords(keywords);
		impression.setIpAddress(ip);
		return impression;
	}

	@Test
	public void ctrIsTheWholePercentOfClicksPerImpressionAndZeroWithoutImpressions() {
		AdImpression impression = new AdImpression();
		impression.setClickCount(1);
		impression.setImpression(3);
		assertEquals(33, impression.getCTR());
		impression.setImpression(0);
		assertEquals(0, impression.getCTR());
	}

	@Test
	public void lessByTheBlankTitleKeyComparesTitleThenKeywordsThenIpWithNullsLast() {
		ReportOrder order = new ReportOrder();
		AdImpression apple = impression("apple", "x", "host-a");
		assertEquals(-1, apple.less(impression("Banana", "x", "host-a"), "", order, true));
		assertEquals(1, impression("Banana", "x", "host-a").less(apple, "", order, true));
		assertEquals(1, impression(null, "x", "host-a").less(apple, "", order, true));
		assertEquals(-1, apple.less(impression("apple", "y", "host-a"), "", order, true));
		assertEquals(1, apple.less(impression("apple", "x", "host-0"), "", order, false));
		assertEquals(0, apple.less(impression("apple", "x", "host-a"), "", order, true));
	}

	@Test
	public void lessByANamedColumnAnswersForAGreaterTitleInTheTitleDirectionOnly() {
		ReportOrder order = new ReportOrder();
		AdImpression apple = impression("apple", "x", "host-a");
		AdImpression banana = impression("Banana", "x", "host-a");
		// the default (blank) direction is ascending
		assertEquals(1, banana.less(apple, "clicks", order, true));
		assertEquals(-1, banana.less(apple, "clicks", order, false));
		assertEquals(0, apple.less(banana, "clicks", order, true));

		order.setTitle("desc");
		assertEquals(1, apple.less(banana, "clicks", order, true));
		assertEquals(0, banana.less(apple, "clicks", order, true));
	}

	@Test
	public void lessByANamedColumnBreaksTitleTiesOnKeywordsAndIpThenComparesTitlesAsTheColumnKeysAreBlank() {
		ReportOrder order = new ReportOrder();
		AdImpression x = impression("apple", "x", "host-a");
		assertEquals(1, impression("apple", "y", "host-a").less(x, "clicks", order, false));
		assertEquals(0, x.less(impression("apple", "y", "host-a"), "clicks", order, true));
		assertEquals(1, impression("apple", "x", "host-b").less(x, "clicks", order, true));

		order.setKeyword("desc");
		order.setIp("desc");
		assertEquals(-1, x.less(impression("apple", "y", "host-a"), "clicks", order, true));
		assertEquals(-1, x.less(impression("apple", "x", "host-b"), "clicks", order, true));

		AdImpression clicked = impression("apple", "x", "host-a");
		clicked.setClickCount(9);
		assertEquals(0, clicked.less(x, "clicks", order, true));
	}

	@Test
	public void orderValueByKeyIsTheTitleDirectionForEveryKeyAsTheKeysAreBlank() {
		ReportOrder order = new ReportOrder();
		order.setTitle("asc");
		order.setClicks("desc");
		assertEquals("asc", ReportControl.getOrderValueByKey("clicks", order));
		assertEquals("asc", ReportControl.getOrderValueByKey("", order));
		assertEquals("asc", ReportControl.getOrderValueByKey(null, order));
	}

	@Test
	public void impressionsAreEqualForTheSameAdKeywordsAndIpWhateverTheRest() {
		AdImpression first = impression("A", "x", "host-a");
		first.setAdId(7);
		AdImpression second = impression("B", "x", "host-a");
		second.setAdId(7);
		second.setClickCount(3);
		assertTrue(first.equals(second));

		second.setIpAddress("host-b");
		assertFalse(first.equals(second));
		second.setIpAddress("host-a");
		second.setKeywords("y");
		assertFalse(first.equals(second));
		second.setKeywords("x");
		second.setAdId(8);
		assertFalse(first.equals(second));
	}

	@Test
	public void copyCarriesTheAdAndItsReportFields() {
		AdImpression impression = impression("A", "x", "host-a");
		impression.setAdId(7);
		impression.setReferrer("ref");
		impression.setClickCount(2);
		impression.setImpression(5);
		impression.setCountry("DE");
		impression.setRegion("BY");
		impression.setCity("Munich");
		impression.setUsAreCode(212);
		impression.setUsMetroCode(501);
		impression.setZipcode("80331");
		AdImpression copy = impression.copy();
		assertTrue(copy.equals(impression));
		assertEquals("A|ref|2|5|DE|BY|Munich|212|501|80331", copy.getAdTitle() + "|" + copy.getReferrer() + "|"
				+ copy.getClickCount() + "|" + copy.getImpressions() + "|" + copy.getCountry() + "|" + copy.getRegion() + "|"
				+ copy.getCity() + "|" + copy.getUsAreaCode() + "|" + copy.getUsMetroCode() + "|" + copy.getZipCode());
	}
}
