package com.dalteria.reportlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.dalteria.report.ReportTerm;
import com.dalteria.report.ReportView;

public class ReportUtilTest {

	private static ReportView view(String name, int queriesPerWeek) {
		ReportView view = new ReportView();
		view.setCollectionName(name);
		view.setQueriesPerWeek(queriesPerWeek);
		return view;
	}

	private static List<String> names(List<?> views) {
		List<String> names = new ArrayList<String>();
		for (Object view : views) {
			names.add(((ReportView) view).getCollectionName());
		}
		return names;
	}

	private static List<String> terms(List<?> terms) {
		List<String> names = new ArrayList<String>();
		for (Object term : terms) {
			names.add(((ReportTerm) term).getTerm());
		}
		return names;
	}

	@Test
	public void compareValuesOrdersStringsByCollatorAndOtherComparablesNaturally() {
		assertTrue(ReportUtil.compareValues("apple", "Banana") < 0);
		assertTrue(ReportUtil.compareValues("10", "9") < 0);
		assertTrue(ReportUtil.compareValues(10, 9) > 0);
		assertEquals(0, ReportUtil.compareValues("same", "same"));
		assertThrows(ClassCastException.class, () -> ReportUtil.compareValues(1, "1"));
	}

	@Test
	public void compareValuesPutsNullsLastAndTakesOtherObjectsAsEqual() {
		assertEquals(0, ReportUtil.compareValues(null, null));
		assertEquals(1, ReportUtil.compareValues(null, "a"));
		assertEquals(-1, ReportUtil.compareValues("a", null));
		assertEquals(0, ReportUtil.compareValues(new Object(), new Object()));
	}

	@Test
	public void sortValuesOrdersViewsByNameWhateverTheColumnAsTheBlankKeysPickNoOther() {
		List<ReportView> views = Arrays.asList(view("gamma", 1), view(null, 0), view("Alpha", 3), view("beta", 2));
		assertEquals(Arrays.asList("Alpha", "beta", "gamma", null), names(ReportUtil.sortValues(new ArrayList(views), "weekly", "", "")));
		// any order but the blank ascending key sorts downwards
		assertEquals(Arrays.asList(null, "gamma", "beta", "Alpha"), names(ReportUtil.sortValues(new ArrayList(views), "weekly", "desc", "")));
	}

	@Test
	public void sortValuesOrdersTermsByTermForAnyOtherCategoryWhateverTheColumn() {
		ArrayList sorted = new ArrayList(Arrays.asList(new ReportSortedTerm("pear", 1, 1),
				new ReportSortedTerm("Apple", 9, 3), new ReportSortedTerm("fig", 5, 2)));
		assertEquals(Arrays.asList("Apple", "fig", "pear"), terms(ReportUtil.sortValues(sorted, "count", "", "terms")));
	}

	@Test
	public void sortQueryValuesNumbersASingleTermButFailsOnTwoAsTheBlankKeysTakeTermsForViews() {
		List one = ReportUtil.sortQueryValues(new ArrayList(Arrays.asList(new ReportTerm("java", 4))), "count", "", "terms");
		ReportSortedTerm term = (ReportSortedTerm) one.get(0);
		assertEquals(Arrays.asList("java", 4, 1), Arrays.asList(term.getTerm(), term.getCount(), term.getNumber()));

		ArrayList two = new ArrayList(Arrays.asList(new ReportTerm("java", 4), new ReportTerm("lucene", 2)));
		assertThrows(ClassCastException.class, () -> ReportUtil.sortQueryValues(two, "count", "", "terms"));
	}

	@Test
	public void reportTermsSortByCountDownwardsKeepingTiesInTheirOrder() {
		List<ReportTerm> terms = new ArrayList<ReportTerm>(Arrays.asList(new ReportTerm("a", 1),
				new ReportTerm("b", 5), new ReportTerm("c", 3), new ReportTerm("d", 5)));
		Collections.sort(terms);
		assertEquals(Arrays.asList("b", "d", "c", "a"), terms(terms));
	}
}
