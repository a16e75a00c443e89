/*
 * Holds the editions of one product, each stored under an int key, plus up to three special items
 * (primary, secondary, tertiary) and the product's images. withFilter picks one item for a
 * Denomination filter, and getBaseName takes the name from the first item it finds. hasActive and
 * collectFeatures look across all items. compareProducts orders groups by category serial, then
 * year, then mint index.
 */
package de.zalbenor.model;

import java.util.ArrayList;
import java.util.HashMap;

import javafx.scene.image.Image;

public class ProductGroup implements ImageSource, Listable, Comparable {
	
	/**
	 * Source of the year and mint index used by compareProducts, so it must be set before groups
	 * are sorted.
	 */
	private Coin sortKey;
	/**
	 * Keeps every added edition in insertion order for the loops in hasActiveEdition and
	 * collectFeatures.
	 */
	private ArrayList<CollectionItem> editionList = new ArrayList<>();
	/**
	 * Raw map from boxed int key to CollectionItem, used for lookups by key; the casts on get rely
	 * on only addEdition filling it.
	 */
	private HashMap editionsByKey = new HashMap();
	/**
	 * Special items kept outside the keyed map; withFilter selects them for commemorative filters.
	 */
	private CollectionItem primary, secondary, tertiary;
	
	private CoinTypeGroup category;
	private Image image, thumbnail;
	private boolean disabled = false;
	
	/**
	 * A duplicate key replaces the map entry, but the list keeps both editions, so both still
	 * count in the statistics.
	 */
	public void addEdition(CollectionItem edition, int key) {
		editionList.add(edition);
		editionsByKey.put(key, edition);
	}
	
	public Coin getSortKey() {
		return sortKey;
	}
	public void setSortKey(Coin key) {
		sortKey = key;
	}

	
	public CollectionItem getPrimary() {
		return primary;
	}
	public void setPrimary(CollectionItem primary) {
		this.primary = primary;
	}

	public CollectionItem getSecondary() {
		return secondary;
	}
	public void setSecondary(CollectionItem secondary) {
		this.secondary = secondary;
	}

	public CollectionItem getTertiary() {
		return tertiary;
	}
	public void setTertiary(CollectionItem tertiary) {
		this.tertiary = tertiary;
	}
	

	@Override
	public Image getBackImage() {
		return image;
	}
	public void setImage(Image image) {
		this.image = image;
	}
	

	@Override
	public Image getEdgeImage() {
		return thumbnail;
	}
	public void setThumbnail(Image image) {
		thumbnail = image;
	}

	@Override
	public boolean isDisabled() {
		return disabled;
	}
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
	
	@Override
	public boolean isReadOnly() {
		return false;
	}
	
	
	
	/**
	 * A null filter yields null; a missing key also yields null.
	 */
	@Override
	public CollectionItem withFilter(Denomination filter) {
		CollectionItem item = null;
		if(filter != null) {
			if(!filter.isCommemorative()) {
				// The lookup only succeeds if the boxed filter value equals a key passed to
				// addEdition; for example, filter value 2 finds the edition added with key 2.
				item = (CollectionItem) editionsByKey.get(filter.getValue());
			}
			else if(filter.isProof()) {
				item = tertiary;
			}
			else if(filter.isCirculation()) {
				item = secondary;
			}
			else {
				item = primary;
			}
		}
		return item;
	}
	
	
	// takes the name from the first edition found, in ascending key order, then from the special items
	@Override
	public String getBaseName() {
		// Only keys 1, 2, 5, 10, 20, 50, 100 and 200 are tried; editions under any other key never
		// supply the name.
		CollectionItem item = (CollectionItem) editionsByKey.get(1);
		if(item != null) return item.getBaseName();
		
		item = (CollectionItem) editionsByKey.get(2);
		if(item != null) return item.getBaseName();

		item = (CollectionItem) editionsByKey.get(5);
		if(item != null) return item.getBaseName();

		item = (CollectionItem) editionsByKey.get(10);
		if(item != null) return item.getBaseName();

		item = (CollectionItem) editionsByKey.get(20);
		if(item != null) return item.getBaseName();

		item = (CollectionItem) editionsByKey.get(50);
		if(item != null) return item.getBaseName();
		
		item = (CollectionItem) editionsByKey.get(100);
		if(item != null) return item.getBaseName();
		
		item = (CollectionItem) editionsByKey.get(200);
		if(item != null) return item.getBaseName();
		

		// Reached only when none of those keys is present; null comes back if no special item is
		// set either.
		if(primary != null) {
			return primary.getBaseName();
		}
		if(secondary != null) {
			return secondary.getBaseName();
		}
		if(tertiary != null) {
			return tertiary.getBaseName();
		}
		
		return null;
	}
	
	
	
	public CoinTypeGroup getCategory() {
		return category;
	}
	public void setCategory(CoinTypeGroup category) {
		this.category = category;
	}

	public String getCategoryName() {
		return  (category != null ? category.getName() : "XXX");
	}
	
	


	@Override
	public int compareTo(Object obj) {
		return compareProducts((ProductGroup) obj);
	}
	
	/**
	 * Expects category and sortKey to be set on both groups. Example in one category: years 2002
	 * and 2005 give -3, so the first group sorts earlier; with equal years, the mint index
	 * difference decides.
	 */
	public int compareProducts(ProductGroup p2) {
		int result = 0;
		if(category.equals(p2.getCategory())) {
			if(sortKey.getYear() == p2.getSortKey().getYear()) {
				result = sortKey.getMintIndex() - p2.getSortKey().getMintIndex();
			}
			else {
				result = sortKey.getYear() - p2.getSortKey().getYear();
			}
		}
		else {
			// Groups in different categories are ordered by serial alone, whatever their years.
			result = (category.getSerial() - p2.getCategory().getSerial());
		}
		return result;
	}
	
	
	/**
	 * Each check runs only while nothing selectable has been found yet.
	 */
	public boolean hasActive() {
		boolean result = hasActiveEdition();
		if(!result && primary != null) result = primary.isSelectable();
		if(!result && secondary != null) result = secondary.isSelectable();
		if(!result && tertiary != null) result = tertiary.isSelectable();
		return result;
	}
	
	
	public boolean hasActiveEdition() {
		boolean result = false;
		for(CollectionItem item : editionList) {
			if(item.isSelectable()) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	
	public CollectionStatistics collectFeatures() {
		CollectionStatistics stats = new CollectionStatistics();
		// A group with nothing selectable gives empty statistics. Otherwise the statistics of
		// every item are added, including items that are not selectable.
		if(!hasActive()) return stats;
		
		for(CollectionItem item : editionList) {
			stats.add(item.getStatistics());
		}
		if(primary != null) stats.add(primary.getStatistics());
		if(secondary != null) stats.add(secondary.getStatistics());
		if(tertiary != null) stats.add(tertiary.getStatistics());
		return stats;
	}
	
	
	
	
	/**
	 * Returns the live list; adding to it bypasses editionsByKey, so withFilter and getBaseName
	 * would not see the new entries.
	 */
	public ArrayList<CollectionItem> getEditionList() {
		return editionList;
	}



}
