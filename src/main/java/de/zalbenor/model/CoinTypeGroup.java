/*
 * Collects coin types into a named group and adds up their statistics. Every aggregate returns an
 * empty record unless at least one member is available. It then sums the members' buildSummary
 * results, optionally filtered by country code or value, or their collectForYear results. Identity
 * is a serial from a static counter, and the name is either plain text or a translation key,
 * depending on which setter ran last.
 */
package de.zalbenor.model;

import java.util.ArrayList;

import de.zalbenor.ui.Translations;

public class CoinTypeGroup implements ResultFactory {
	private static int counter = 0;
	
	private int serial;
	/**
	 * moveCoinType replaces this list, so a list obtained from getCoinTypes before a move keeps
	 * the old order.
	 */
	ArrayList coinTypes = new ArrayList();
	
	private String encodedName;
	private boolean nameEncoded = false;
	
	public CoinTypeGroup() {
		counter++;
		serial = counter;
		
	}
	
	public int getSerial() {
		return serial;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + serial;
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		CoinTypeGroup other = (CoinTypeGroup) obj;
		if (serial != other.serial) {
			return false;
		}
		return true;
	}
	
	/**
	 * The name is translated only when it was set through setEncodedName; text from setName is
	 * returned as is.
	 */
	public String getName() {
		if (nameEncoded) {
			return Translations.translate(encodedName);
		} else {
			return encodedName;
		}
	}
	
	public void setEncodedName(String name) {
		this.encodedName = name;
		nameEncoded = true;
	}
	
	public void setName(String name) {
		this.encodedName = name;
		nameEncoded = false;
	}
	
	public void addCoinType(CoinType coinType) {
		coinTypes.add(coinType);
	}
	
	public ArrayList<CoinType> getCoinTypes() {
		return coinTypes;
	}
	
	public boolean containsCoinType(CoinType entry) {
		boolean found = false;
		for (CoinType coinType : (ArrayList<CoinType>) coinTypes) {
			if (coinType.equals(entry)) {
				found = true;
				break;
			}
		}
		return found;
	}

	public boolean hasEntryFor(Coin key) {
		boolean found = false;
		for (CoinType coinType : (ArrayList<CoinType>) coinTypes) {
			if (coinType.hasEntry(key)) {
				found = true;
				break;
			}
		}
		return found;
	}
	
	public boolean hasAvailable() {
		boolean hasAvailable = false;
		for (CoinType element : (ArrayList<CoinType>) coinTypes) {
			if (element.isAvailable()) {
				hasAvailable = true;
				break;
			}
		}
		return hasAvailable;
	}
	
	@Override
	public CollectionStatistics createFlagged(boolean swapped) {
		CollectionStatistics stats = new CollectionStatistics();
		if (!hasAvailable()) {
			return stats;
		} else {
			for (CoinType coinType : (ArrayList<CoinType>) coinTypes) {
				stats.add(coinType.buildSummary(swapped));
			}
		}
		return stats;
	}
	
	public CollectionStatistics getSummaryForCountry(String code, boolean swapped) {
		CollectionStatistics stats = new CollectionStatistics();
		if (!hasAvailable()) {
			return stats;
		} else {
			for (CoinType coinType : (ArrayList<CoinType>) coinTypes) {
				if (coinType.getCountry().getCode().equals(code)) {
					stats.add(coinType.buildSummary(swapped));
				}
			}
		}
		return stats;
	}
	
	/**
	 * With value 200 and showCommemoratives, only enabled 2 Euro types count. Otherwise types with
	 * the given value count, but for 200 the enabled ones are left out, so the two kinds of
	 * request split 2 Euro types between them.
	 */
	public CollectionStatistics getSummaryForValue(int value, boolean showCommemoratives, boolean swapped) {
		CollectionStatistics stats = new CollectionStatistics();
		if (!hasAvailable()) {
			return stats;
		} else {
			for (CoinType coinType : (ArrayList<CoinType>) coinTypes) {
				// 2 Euro coin types flagged as enabled are counted on their own when requested
				if (value == 200 && showCommemoratives) {
					if (coinType.getValue() == 200 && coinType.isEnabled()) {
						stats.add(coinType.buildSummary(swapped));
					}
				} else {
					if ((coinType.getValue() == value) && (value != 200 || value == 200 && !coinType.isEnabled())) {
						stats.add(coinType.buildSummary(swapped));
					}
				}
			}
		}
		return stats;
	}
	
	@Override
	public CollectionStatistics createYearly(int year, boolean swapped) {
		CollectionStatistics stats = new CollectionStatistics();
		if (!hasAvailable()) {
			return stats;
		} else {
			for (CoinType coinType : (ArrayList<CoinType>) coinTypes) {
				stats.add(coinType.collectForYear(year, swapped));
			}
		}
		return stats;
	}
	
	public boolean hasChanges() {
		boolean hasChanges = false;
		for (CoinType coinType : (ArrayList<CoinType>) coinTypes) {
			if (coinType.hasChanges()) {
				hasChanges = true;
				break;
			}
		}
		return hasChanges;
	}
	
	/**
	 * A null comparator means natural order, that is CoinType.compareTo, which orders by country.
	 */
	public void sortCoinTypes() {
		coinTypes.sort(null);
	}
	
	/**
	 * Starts at 9999, which an empty group returns; getLastYear likewise returns 0 for an empty
	 * group.
	 */
	public int getFirstYear() {
		int firstYear = 9999;
		for (CoinType coinType : (ArrayList<CoinType>) coinTypes) {
			if (coinType.getFirstYear() < firstYear) {
				firstYear = coinType.getFirstYear();
			}
		}
		return firstYear;
	}

	public int getLastYear() {
		int lastYear = 0;
		for (CoinType coinType : (ArrayList<CoinType>) coinTypes) {
			if (coinType.getLastYear() > lastYear) {
				lastYear = coinType.getLastYear();
			}
		}
		return lastYear;
	}
	
	/**
	 * Rebuilds the list, leaving out the moved type at its old index. It adds the moved type
	 * before the element at indexTo when indexTo is smaller, and after it when indexTo is larger.
	 * Example: A,B,C,D moved from 1 to 3 gives A,C,D,B; moved from 3 to 1 gives A,D,B,C.
	 */
	public void moveCoinType(int indexFrom, int indexTo) {
		ArrayList curCoinTypes = coinTypes;
		
		coinTypes = new ArrayList();
		
		int index = 0;
		CoinType coinTypeFrom = (CoinType) curCoinTypes.get(indexFrom);
		for (CoinType coinType : (ArrayList<CoinType>) curCoinTypes) {
			if (index == indexFrom) {
				if (index == indexTo) {
					addCoinType(coinType);
				}
			} else if (index == indexTo) {
				if (indexTo < indexFrom) {
					addCoinType(coinTypeFrom);
				}
				addCoinType(coinType);
				if (indexTo > indexFrom) {
					addCoinType(coinTypeFrom);
				}
			} else {
				addCoinType(coinType);
			}
			index++;
		}
		// past the end of the list
		if (indexTo >= index) {
			addCoinType(coinTypeFrom);
		}
	}

}
