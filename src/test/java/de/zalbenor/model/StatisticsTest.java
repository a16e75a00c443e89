/*
 * Builds a small catalog in memory and checks the CollectionStatistics that items, coin types, the
 * country and the catalog report as quantities and display switches change. The country "DE" gets
 * one group with a one-cent type (2002, 2003) and a type of value 200 (2002), and the country is
 * given a second group through setParent, holding a TwoEuroCoin for 2006. Every type also carries
 * the unknown entry. The switches live in the UserPreferences held by InstanceHolder, which is
 * replaced before each test along with the catalog, so a switch set in one test never reaches
 * another.
 */
package de.zalbenor.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import de.zalbenor.ui.InstanceHolder;

/**
 * The statistics rules that the overview, the tabs and the reports rest on,
 * on a country built the way DataFileIO builds it.
 */
class StatisticsTest {

	private Catalog catalog;
	private Issue country;
	private CoinType cent;
	private TwoEuroCoin commemorative;

	/** Builds a coin type with the unknown entry and one entry per year, as DataFileIO does. */
	private static void addEntries(CoinType type, int... years) {
		// The unknown entry is keyed by CoinFactory.getDefault() and gets no nominal value, unlike
		// the yearly entries below.
		CollectionItem unknown = new CollectionItem(type);
		unknown.setCoin(CoinFactory.getDefault());
		type.addEntry(unknown.getCoin(), unknown);
		for (int year : years) {
			CollectionItem item = new CollectionItem(type);
			item.setCoin(CoinFactory.getOrCreate(year, 1));
			// The type's value is divided by 100, so a value of 1 gives 0.01 and 200 gives 2.0.
			item.setNominalValue(type.getValue() / 100.0);
			type.addEntry(item.getCoin(), item);
		}
	}

	private static CollectionItem item(CoinType type, int year) {
		// Finds the entry only because getOrCreate(year, 1) gives the same key that addEntries
		// stored it under.
		return type.getEntry(CoinFactory.getOrCreate(year, 1));
	}

	@BeforeEach
	void build() {
		// Fresh preferences, since most tests change switches on the shared instance.
		InstanceHolder.set(new UserPreferences());
		catalog = new Catalog();
		country = new Issue();
		country.setCode("DE");
		catalog.addCountry(country);
		CoinTypeGroup set = new CoinTypeGroup();
		country.addPart(set);
		cent = new CoinType(country);
		cent.setValue(1);
		addEntries(cent, 2002, 2003);
		set.addCoinType(cent);
		CoinType euro = new CoinType(country);
		euro.setValue(200);
		addEntries(euro, 2002);
		set.addCoinType(euro);
		CoinTypeGroup additional = new CoinTypeGroup();
		country.setParent(additional);
		commemorative = new TwoEuroCoin(country);
		commemorative.setValue(200);
		addEntries(commemorative, 2006);
		additional.addCoinType(commemorative);
	}

	@Test
	void itemCountsOneVariantSlotAndItsValues() {
		CollectionItem item = item(cent, 2002);
		item.setQuantity(3);
		// Per the asserts, the nominal statistic follows the type (3 copies × 0.01 = 0.03), while
		// the 0.5 set here feeds getCollectorsValue1 (3 × 0.5 = 1.5).
		item.setNominalValue(0.5);
		CollectionStatistics stats = item.getStatistics();
		assertEquals(3, stats.getItemsInCollection());
		assertEquals(1, stats.getDifferentVariantsInCollection());
		assertEquals(1, stats.getMaxDifferentVariants());
		assertEquals(0.03, stats.getNominalValue(), 1e-9);
		assertEquals(1.5, stats.getCollectorsValue1(), 1e-9);

		// the unknown entry is counted by value only
		CollectionItem unknown = cent.getEntry(CoinFactory.getDefault());
		// Its copies are counted, but it adds no slot to getMaxDifferentVariants.
		unknown.setQuantity(2);
		CollectionStatistics unknownStats = unknown.getStatistics();
		assertEquals(2, unknownStats.getItemsInCollection());
		assertEquals(0, unknownStats.getMaxDifferentVariants());
	}

	@Test
	void swapThresholdKeepsNMinusOneCopies() {
		// With level 2, one copy gives no swap coin and two copies give one, for both the type
		// summary and the item.
		InstanceHolder.get().setZoomLevel(2);
		CollectionItem item = item(cent, 2002);
		item.setQuantity(1);
		CollectionStatistics one = cent.buildSummary(false);
		assertEquals(1, one.getDifferentCoinsInCollection());
		assertEquals(0, one.getDifferentCoinsInCollectionSwap());
		assertEquals(0, item.getStatistics().getDifferentVariantsInCollectionSwap());
		item.setQuantity(2);
		assertEquals(1, cent.buildSummary(false).getDifferentCoinsInCollectionSwap());
		assertEquals(1, item.getStatistics().getDifferentVariantsInCollectionSwap());
	}

	@Test
	void hiddenFaceValueLeavesTheStatistics() {
		item(cent, 2002).setQuantity(1);
		assertTrue(cent.isAvailable());
		// With every face value shown the country counts 3 different coins. Hiding face value 1
		// brings this down to 2 and drops the held 2002 cent from the item count.
		assertEquals(3, country.createFlagged(false).getMaxDifferentCoins());

		InstanceHolder.get().setShowDenom1(false);
		assertFalse(cent.isAvailable());
		assertFalse(item(cent, 2002).isSelectable());
		assertEquals(2, country.createFlagged(false).getMaxDifferentCoins());
		assertEquals(0, country.createFlagged(false).getItemsInCollection());
	}

	@Test
	void hiddenYearsAndCountriesAreNotCounted() {
		// Checking 2002 alone leaves it counted; it drops out only once setShowAllYears(true) is
		// on, while the unchecked 2003 stays.
		InstanceHolder.get().setYearChecked(2002, true);
		assertTrue(item(cent, 2002).isSelectable(), "a year counts while hiding years is off");
		InstanceHolder.get().setShowAllYears(true);
		assertFalse(item(cent, 2002).isSelectable());
		assertTrue(item(cent, 2003).isSelectable());

		// A disabled country is inactive, and the catalog's totals then come to zero.
		country.setDisabled(true);
		assertFalse(country.isActive());
		assertEquals(0, catalog.createFlagged(false).getMaxDifferentCoins());
	}

	@Test
	void collectorsSetOnlyAndHiddenCoinsFollowTheirSwitches() {
		CollectionItem item = item(cent, 2003);
		item.setCollectorsSetOnly(true);
		// Hiding set-only coins leaves this item out, until grouping is switched off.
		InstanceHolder.get().setHideSetOnly(true);
		assertFalse(item.isSelectable());
		InstanceHolder.get().setGroupingEnabled(false);
		assertTrue(item.isSelectable(), "standard mode ignores collector sets");

		cent.setHidden(true);
		InstanceHolder.get().setCompactView(true);
		assertFalse(cent.isAvailable(), "a coin marked hidden leaves the standard mode");
	}

	@Test
	void commemorativesAreSummedApartFromTheStandardTwoEuro() {
		item(commemorative, 2006).setQuantity(1);
		// The third argument selects commemoratives: true counts only the 2006 TwoEuroCoin, false
		// counts only the standard 200 type, whose 2002 slot holds no copies.
		CollectionStatistics commemoratives = country.collectSummary(200, true, false);
		assertEquals(1, commemoratives.getMaxDifferentCoins());
		assertEquals(1, commemoratives.getItemsInCollection());
		CollectionStatistics standard = country.collectSummary(200, false, false);
		assertEquals(1, standard.getMaxDifferentCoins());
		assertEquals(0, standard.getItemsInCollection());

		CollectionStatistics year2006 = country.createYearly(2006, false);
		assertEquals(1, year2006.getItemsInCollection());
		// No coin has a 2005 entry, so that year has no slots.
		assertEquals(0, country.createYearly(2005, false).getMaxDifferentVariants());
	}

	@Test
	void changesAreTheDifferenceToTheTrackedCopies() {
		CollectionItem item = item(cent, 2002);
		item.setQuantity(4);
		item.setSwapQuantity(1);
		CollectionStatistics changes = new CollectionStatistics();
		changes.add(catalog.createFlagged(false));
		// Starts from an empty statistic: 4 copies counted by createFlagged(false), minus 1
		// counted by createFlagged(true), gives 3.
		changes.subtract(catalog.createFlagged(true));
		assertEquals(3, changes.getItemsInCollection());
		assertEquals(3, catalog.createFlagged(false).getMaxDifferentCoins());
	}
}
