/*
 * Models one coin type of a country: a value in cents, names, title and description translated on
 * each read, year ranges, images, extras, a note, and one CollectionItem per Coin. Each item is
 * kept both in a map by key and in an ordered list. buildSummary first checks isAvailable, then
 * starts a base record and adds every entry's statistics or swap statistics; collectForYear
 * narrows that to the entries of one year. Identity rests on a serial from a static counter, so
 * equals and hashCode tell every instance apart regardless of content. Pending changes come from
 * the note-driven changed flag or from any entry.
 */
package de.zalbenor.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import de.zalbenor.ui.InstanceHolder;
import de.zalbenor.ui.Translations;
import javafx.scene.image.Image;

public class CoinType implements Comparable {
	/**
	 * Shared by all instances and incremented in each constructor, so serials run 1, 2, 3 in
	 * creation order.
	 */
	private static int counter = 0;
	
	private int value;
	private ArrayList names = new ArrayList();
	/**
	 * These are parallel lists: addYearRange appends to both, so the same index in each forms one
	 * range, and a toYear of -1 marks an open-ended range.
	 */
	private ArrayList fromYears = new ArrayList();
	private ArrayList toYears = new ArrayList();
	private String title;
	private String description;
	private String note;
	protected boolean enabled = false;
	protected Issue country;
	private ArrayList extras = new ArrayList();
	private ArrayList images = new ArrayList();
	
	private int serial;
	private int sortOrder;
	
	private int coinIndex;
	private int coinSetIndex;
	
	/**
	 * Holds the same items as entries, keyed by Coin; addEntry fills both. The order of entries
	 * matters because first and last year are read from positions in it.
	 */
	private HashMap entriesByKey = new HashMap();
	private ArrayList entries = new ArrayList();
	private boolean changed = false;
	
	
	public CoinType(Issue country) {
		counter++;
		serial = counter;
		
		this.country = country;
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
		CoinType other = (CoinType) obj;
		if (serial != other.serial) {
			return false;
		}
		return true;
	}
	
	public int getValue() {
		return value;
	}
	
	public void setValue(int value) {
		this.value = value;
	}
	
	public javafx.scene.image.Image getImage() {
		return(Image) images.get(0);
	}
	
	public void addImage(javafx.scene.image.Image image) {
		images.add(image);
	}
	
	
	public ArrayList getImages() {
		return images;
	}
	
	public String getName() {
		return Translations.translate((String) names.get(0));
	}
	
	public void addName(String name) {
		names.add(name);
	}
	
	public ArrayList getNames() {
		ArrayList list = new ArrayList();
		for (String name : (ArrayList<String>) names) {
			list.add(Translations.translate(name));
		}
		return list;
	}

	public int getNameCount() {
		return names.size();
	}

	public void addYearRange(int fromYear, int toYear) {
		fromYears.add(fromYear);
		toYears.add(toYear);
		
	}
	
	public int getFromYear(int index) {
		return(int) fromYears.get(index);
	}
	
	public int getToYear(int index) {
		return(int) toYears.get(index);
	}
	
	public boolean isOpenEnded(int index) {
		if (getToYear(index) == -1) {
			return true;
		} else {
			return false;
		}
	}
	
	public String getTitle() {
		return Translations.translate(title);
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getDescription() {
		return Translations.translate(description);
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public boolean hasEntry(Coin coin) {
		return entriesByKey.containsKey(coin);
	}
	
	/**
	 * Without the country, values below 100 are shown in cents and others in whole euros by
	 * integer division, e.g. 50 gives "50 Cent" and 200 gives "2 Euro".
	 */
	public String getLabel(boolean withCountry) {
		String label;
		if (withCountry) {
			label = getCountryName();
		} else {
			if (value < 100) {
				label = value + " Cent";
			} else {
				label = value / 100 + " Euro";
			}
		}
		return label;
	}
	
	protected String getCountryName() {
		return country.getTitle();
	}
	
	public int getSortOrder() {
		return sortOrder;
	}
	
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}
	
	public int getCoinSetIndex() {
		return coinSetIndex;
	}
	
	public void setCoinSetIndex(int coinSetIndex) {
		this.coinSetIndex = coinSetIndex;
	}
	
	public void addEntry(Coin coin, CollectionItem item) {
		entriesByKey.put(coin, item);
		entries.add(item);
	}

	public CollectionItem getEntry(Coin coin) {
		return(CollectionItem) entriesByKey.get(coin);
	}
	
	public ArrayList<CollectionItem> getEntries() {
		return entries;
	}
	
	public int getSelectedUnits() {
		int sum = 0;
		for (CollectionItem item : (ArrayList<CollectionItem>) entries) {
			if (item.isSelectable()) {
				sum += item.getQuantity();
			}
		}
		return sum;
	}
	
	public int getSelectedSwapUnits() {
		int sum = 0;
		for (CollectionItem item : (ArrayList<CollectionItem>) entries) {
			if (item.isSelectable()) {
				sum += item.getSwapQuantity();
			}
		}
		return sum;
	}

	/**
	 * Only positive mintages are summed, so entries whose mintage is zero or negative add nothing.
	 */
	public long getSelectedMintage() {
		long sum = 0;
		for (CollectionItem item : (ArrayList<CollectionItem>) entries) {
			if (item.isSelectable() && item.getMintage() > 0) {
				sum += item.getMintage();
			}
		}
		return sum;
	}
	
	/**
	 * Checks run in order: the country must not be disabled; with grouping off, a hidden type is
	 * unavailable in compact view; the settings must enable this denomination, built from value
	 * and enabled flag; and at least one entry that is not a placeholder must be selectable.
	 */
	public boolean isAvailable() {
		boolean available = !country.isDisabled();
		
		if (available && !InstanceHolder.get().isGroupingEnabled()) { 
			available = !(InstanceHolder.get().isCompactView() && isHidden());
		}
		if (available) {
			// Check if this denomination is supposed to be counted for this catalog		
			available &= InstanceHolder.get().isDenominationEnabled(new Denomination(value, enabled, false, false));
		}
		if (available) {
			// Check if at least one individual year is not excluded and selectable
			available = false;
			for (CollectionItem item : (ArrayList<CollectionItem>) this.entries) {
				if (!item.getCoin().isPlaceholder() && item.isSelectable()) {
					available = true;
					break;
				}
			}
		}			
		return available;
	}
	
	/**
	 * The hidden flag of the whole type lives on the entry keyed by CoinFactory.getDefault().
	 */
	public boolean isHidden() {
		return ((CollectionItem) entriesByKey.get(CoinFactory.getDefault())).isHidden();
	}
	
	public void setHidden(boolean hidden) {
		((CollectionItem) entriesByKey.get(CoinFactory.getDefault())).setHidden(hidden);
	}
	
	/**
	 * The base record counts this type once in its fifth value. It sets the third value to 1 when
	 * any units are selected (swap units when swapped) and the fourth to 1 when those units exceed
	 * the free allowance. Each entry's statistics are then added.
	 */
	public CollectionStatistics buildSummary(boolean swapped) {
		if (!isAvailable()) {
			return new CollectionStatistics();
		} else {
			Iterator iterator;
			CollectionStatistics stats;
			if (swapped) {
				// In both branches the factor is based on selected units, so the value in euros,
				// e.g. 200 cents as 2.0, enters the fifteenth value only when no units are
				// selected.
				int specialFactor = getSelectedUnits() > 0 ? 0 : 1;				
				stats = new CollectionStatistics(
						0, 
						0, 
						getSelectedSwapUnits() > 0 ? 1 : 0,
						remainingAfterFree(getSelectedSwapUnits()) > 0 ? 1 : 0,
						1,
						0,
						0,
						0,
						0.0,
						0.0,
						0.0,
						0.0,
						0.0,
						0.0,
						value / 100.0 * specialFactor,
						0.0,
						0.0,
						0.0
						);				
			} else {
				int specialFactor = getSelectedUnits() > 0 ? 0 : 1;		
				stats = new CollectionStatistics(
						0, 
						0, 
						getSelectedUnits() > 0 ? 1 : 0, 
						remainingAfterFree(getSelectedUnits()) > 0 ? 1 : 0,
						1,
						0,
						0,
						0,
						0.0,
						0.0,
						0.0,
						0.0,
						0.0,
						0.0,
						value / 100.0 * specialFactor,
						0.0,
						0.0,
						0.0
						);				
			}

			iterator = entries.iterator();
			while (iterator.hasNext()) {
				CollectionItem item = (CollectionItem) iterator.next();
				stats.add(swapped ? item.getSwapStatistics(): item.getStatistics());
			}
			return stats;
		}
	}
	
	/**
	 * Subtracts the zoom level minus one and clamps at 0: 3 units at zoom 2 leave 2, and at zoom 5
	 * leave 0.
	 */
	private int remainingAfterFree(int amount) {
		int result = amount - (InstanceHolder.get().getZoomLevel() - 1);
		if (result < 0) {
			result = 0;
		}
		return result;

	}
	
	/**
	 * Years outside the first-to-last-year range give an empty record. An enabled type with
	 * grouping off reports its whole summary for any year in range; otherwise only entries whose
	 * coin year equals the requested year are added.
	 */
	public CollectionStatistics collectForYear(int year, boolean swapped) {
		if (!isAvailable() || year < getFirstYear() || year > getLastYear()) {
			return new CollectionStatistics();
		} else {
			Iterator iterator;
			CollectionStatistics stats = new CollectionStatistics(
					0, 
					0, 
					0, 
					0,
					0,
					0,
					0,
					0,
					0.0,
					0.0,
					0.0,
					0.0,
					0.0,
					0.0,
					0.0,
					0.0,
					0.0,
					0.0
					);

			if (isEnabled() && !InstanceHolder.get().isGroupingEnabled()) {
				stats = buildSummary(swapped);
			} else {
				iterator = entries.iterator();
				while (iterator.hasNext()) {
					CollectionItem item = (CollectionItem) iterator.next();
					if (item.getCoin().getYear() == year) {
						stats.add(swapped ? item.getSwapStatistics(): item.getStatistics());
					}
				}
			}
			return stats;
		}
	}
	
	public Issue getCountry() {
		return country;
	}
	
	/**
	 * Ordering depends only on the country via compareIssues, not on value; a non-CoinType
	 * argument fails the cast.
	 */
	@Override
	public int compareTo(Object o) {
		return compareCountry((CoinType) o);
	}
	
	/**
	 * Moves all quantities into the default entry and zeroes the others, e.g. default 1 with
	 * others 2 and 3 ends as 6, 0, 0. The default entry itself is skipped through equals.
	 */
	public void mergeIntoPrimary() {
		CollectionItem defaultItem = getEntry(CoinFactory.getDefault());
		for (CollectionItem item : (ArrayList<CollectionItem>) entries) {
			if (!item.equals(defaultItem)) {
				defaultItem.setQuantity(defaultItem.getQuantity() + item.getQuantity());
				item.setQuantity(0);
			}
		}
	}
	
	public void addExtra(CachedImage extra) {
		extras.add(extra);
	}
	
	public ArrayList getExtras() {
		return extras;
	}
	
	public int getCoinIndex() {
		return coinIndex;
	}
	
	public void setCoinIndex(int coinIndex) {
		this.coinIndex = coinIndex;
	}
	
	/**
	 * Reads the second entry, skipping the one at index 0, so at least two entries are needed;
	 * getLastYear reads the final entry.
	 */
	public int getFirstYear() {
		return ((CollectionItem) entries.get(1)).getCoin().getYear();
	}
	
	public int getLastYear() {
		return ((CollectionItem) entries.get(entries.size() - 1)).getCoin().getYear();
	}
	
	public boolean endsLastYear() {
		if (country.getLastYear() == getLastYear()) {
			return true;
		} else {
			return false;
		}
	}
	
	public String getNote() {
		return note;
	}

	/**
	 * Line breaks of any kind are turned into "#" before comparing, so "a\r\nb" replacing "a\nb"
	 * does not mark a change, while a switch to or from null always does.
	 */
	public void setNote(String note) {
		if (note != null && this.note == null) {
			changed = true;
		} 
		if (note == null && this.note != null) {
			changed = true;
		}
		if (note != null && this.note != null && !note.replaceAll("\\R", "#").equals(this.note.replaceAll("\\R", "#"))) {
			changed = true;
		}
		this.note = note;
	}
	
	public boolean hasChanges() {
		boolean hasChanges = changed;
		if (!hasChanges) {
			for (CollectionItem item : (ArrayList<CollectionItem>) entries) {
				if (item.isChanged()) {
					hasChanges = true;
					break;
				}
			}
		}
		return hasChanges;
	}
	
	/**
	 * True when swap units and held units, each summed over selectable entries, differ.
	 */
	public boolean differsFromSelected() {
		if (getSelectedSwapUnits() != getSelectedUnits()) {
			return true;
		} else {
			return false;
		}
	}
		
	public int compareCountry(CoinType object) {
		return country.compareIssues(object.country);
	}
	
	public void setChanged(boolean changed) {
		this.changed = changed;
	}	
}
