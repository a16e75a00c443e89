/*
 * Accumulates counts and values for a set of collection items: pieces, distinct coins and variants
 * with their maxima, a nominal value and two collector's values, each with a swap counterpart,
 * plus the values of what is missing. CollectionItem creates one instance per item, which is
 * summed with add or taken back with subtract. After setListType, getCountText and getValueText
 * render the totals as translated text. They use the missing figures for search lists, the swap
 * figures for offer lists when the InstanceHolder zoom level is above 1, and the plain figures
 * otherwise. equals and hashCode cover every field, including the list type.
 */
package de.zalbenor.model;

import de.zalbenor.ui.InstanceHolder;
import de.zalbenor.ui.ListType;
import de.zalbenor.ui.Translations;

public class CollectionStatistics implements ResultFactory {

	private int itemsInCollection = 0;
	/**
	 * Swap fields hold figures computed from zoom-adjusted quantities; the text methods show them
	 * only for offer lists above zoom level 1.
	 */
	private int itemsInCollectionSwap = 0;
	private int differentCoinsInCollection = 0;
	private int differentCoinsInCollectionSwap = 0;
	private int maxDifferentCoins = 0;
	private int differentVariantsInCollection = 0;
	private int differentVariantsInCollectionSwap = 0;
	private int maxDifferentVariants = 0;
	private double nominalValue = 0d;
	private double nominalValueSwap = 0d;
	/**
	 * From CollectionItem, collectorsValue1 receives the item's nominalValue property and
	 * collectorsValue2 its collectorsValue property, each multiplied by quantity.
	 */
	private double collectorsValue1 = 0d;
	private double collectorsValue1Swap = 0d;
	private double collectorsValue2 = 0d;
	private double collectorsValue2Swap = 0d;
	/**
	 * CollectionItem passes 0 here in both its statistics methods; the other missing fields are
	 * set only for non-placeholder cells whose quantity is 0.
	 */
	private double missingNominalValueCoins = 0d;
	private double missingNominalValueVariants = 0d;
	private double missingCollectorsValue1 = 0d;
	private double missingCollectorsValue2 = 0d;
	/**
	 * Stays null until setListType; null selects the plain collection wording in the text methods.
	 */
	private ListType listType = null;
	
	/**
	 * All zeros, so adding it changes nothing; CollectionItem returns it for unselectable items.
	 */
	public CollectionStatistics() {
		// leere Statistik
	}

	/**
	 * Eighteen positional arguments, many of the same type, so swapping two at a call site still
	 * compiles; order must match the field list.
	 */
	public CollectionStatistics(int itemsInCollection, int itemsInCollectionSwap, int differentCoinsInCollection, int differentCoinsInCollectionSwap,
			int maxDifferentCoins, int differentVariantsInCollection, int differentVariantsInCollectionSwap,
			int maxDifferentVariants, double nominalValue, double nominalValueSwap, double collectorsValue1, double collectorsValue1Swap, double collectorsValue2, 
			double collectorsValue2Swap, double missingNominalValueCoins, double missingNominalValueVariants, 
			double missingCollectorsValue1, double missingCollectorsValue2) {
		super();
		this.itemsInCollection = itemsInCollection;
		this.itemsInCollectionSwap = itemsInCollectionSwap;
		this.differentCoinsInCollection = differentCoinsInCollection;
		this.differentCoinsInCollectionSwap = differentCoinsInCollectionSwap;
		this.maxDifferentCoins = maxDifferentCoins;
		this.differentVariantsInCollection = differentVariantsInCollection;
		this.differentVariantsInCollectionSwap = differentVariantsInCollectionSwap;
		this.maxDifferentVariants = maxDifferentVariants;
		this.nominalValue = nominalValue;
		this.nominalValueSwap = nominalValueSwap;
		this.collectorsValue1 = collectorsValue1;
		this.collectorsValue1Swap = collectorsValue1Swap;
		this.collectorsValue2 = collectorsValue2;
		this.collectorsValue2Swap = collectorsValue2Swap;
		this.missingNominalValueCoins = missingNominalValueCoins;
		this.missingNominalValueVariants = missingNominalValueVariants;
		this.missingCollectorsValue1 = missingCollectorsValue1;
		this.missingCollectorsValue2 = missingCollectorsValue2;
	}

	/**
	 * Ignores the flag and returns this same instance.
	 */
	@Override
	public CollectionStatistics createFlagged(boolean swapped) {
		return this;
	}

	/**
	 * Adds field by field, including both maxima; listType is not merged, so the receiver keeps
	 * its own.
	 */
	public void add(CollectionStatistics currentStatistic) {

		itemsInCollection += currentStatistic.itemsInCollection;
		itemsInCollectionSwap += currentStatistic.itemsInCollectionSwap;
		differentCoinsInCollection += currentStatistic.differentCoinsInCollection;
		differentCoinsInCollectionSwap += currentStatistic.differentCoinsInCollectionSwap;
		maxDifferentCoins += currentStatistic.maxDifferentCoins;
		differentVariantsInCollection += currentStatistic.differentVariantsInCollection;
		differentVariantsInCollectionSwap += currentStatistic.differentVariantsInCollectionSwap;
		maxDifferentVariants += currentStatistic.maxDifferentVariants;
		nominalValue += currentStatistic.nominalValue;
		nominalValueSwap += currentStatistic.nominalValueSwap;
		collectorsValue1 += currentStatistic.collectorsValue1;
		collectorsValue1Swap += currentStatistic.collectorsValue1Swap;
		collectorsValue2 += currentStatistic.collectorsValue2;
		collectorsValue2Swap += currentStatistic.collectorsValue2Swap;
		missingNominalValueCoins += currentStatistic.missingNominalValueCoins;
		missingNominalValueVariants += currentStatistic.missingNominalValueVariants;
		missingCollectorsValue1 += currentStatistic.missingCollectorsValue1;
		missingCollectorsValue2 += currentStatistic.missingCollectorsValue2;
	}

	/**
	 * Subtracting what add added restores every field except the two maxima, e.g.
	 * maxDifferentVariants 5 becomes 6 after add and stays 6.
	 */
	public void subtract(CollectionStatistics currentStatistic) {

		// the maximum counts are left unchanged
		itemsInCollection -= currentStatistic.itemsInCollection;
		itemsInCollectionSwap -= currentStatistic.itemsInCollectionSwap;
		differentCoinsInCollection -= currentStatistic.differentCoinsInCollection;
		differentCoinsInCollectionSwap -= currentStatistic.differentCoinsInCollectionSwap;
		differentVariantsInCollection -= currentStatistic.differentVariantsInCollection;
		differentVariantsInCollectionSwap -= currentStatistic.differentVariantsInCollectionSwap;
		nominalValue -= currentStatistic.nominalValue;
		nominalValueSwap -= currentStatistic.nominalValueSwap;
		collectorsValue1 -= currentStatistic.collectorsValue1;
		collectorsValue1Swap -= currentStatistic.collectorsValue1Swap;
		collectorsValue2 -= currentStatistic.collectorsValue2;
		collectorsValue2Swap -= currentStatistic.collectorsValue2Swap;
		missingNominalValueCoins -= currentStatistic.missingNominalValueCoins;
		missingNominalValueVariants -= currentStatistic.missingNominalValueVariants;
		missingCollectorsValue1 -= currentStatistic.missingCollectorsValue1;
		missingCollectorsValue2 -= currentStatistic.missingCollectorsValue2;
	}	

	public int getItemsInCollection() {
		return itemsInCollection;
	}

	public int getDifferentCoinsInCollection() {
		return differentCoinsInCollection;
	}

	public int getDifferentCoinsInCollectionSwap() {
		return differentCoinsInCollectionSwap;
	}

	public int getMaxDifferentCoins() {
		return maxDifferentCoins;
	}

	public int getDifferentVariantsInCollection() {
		return differentVariantsInCollection;
	}
	
	public int getDifferentVariantsInCollectionSwap() {
		return differentVariantsInCollectionSwap;
	}

	public int getMaxDifferentVariants() {
		return maxDifferentVariants;
	}

	public double getNominalValue() {
		return nominalValue;
	}

	public double getCollectorsValue1() {
		return collectorsValue1;
	}

	public double getCollectorsValue2() {
		return collectorsValue2;
	}

	@Override
	public String toString() {
		return "StatisticVO [itemsInCollection=" + itemsInCollection + ", itemsInCollectionSwap=" + itemsInCollectionSwap + ", differentCoinsInCollection="
				+ differentCoinsInCollection + ", maxDifferentCoins=" + maxDifferentCoins + ", differentVariantsInCollection=" + differentVariantsInCollection
				+ ", maxDifferentVariants=" + maxDifferentVariants + ", nominalValue=" + nominalValue + ", nominalValueSwap=" + nominalValueSwap
				+ ", collectorsValue1=" + collectorsValue1 + ", collectorsValue1Swap=" + collectorsValue1Swap
				+ ", collectorsValue2=" + collectorsValue2 + ", collectorsValue2Swap=" + collectorsValue2Swap + 
				", missingNominalValueCoins=" + missingNominalValueCoins + 
				", missingNominalValueVariants=" + missingNominalValueVariants + 
				", missingCollectorsValue1=" + missingCollectorsValue1 + ", missingCollectorsValue2=" + missingCollectorsValue2 + "]";
	}

	/**
	 * Builds the count sentence in three variants. Search lists say how much is missing, as
	 * maximum minus owned. Offer lists give swap figures, adjusted ones when the zoom level is
	 * above 1. Other lists give owned pieces. All three then append the coin count and, with
	 * grouping on, the variant count.
	 */
	public String getCountText() {
		
		String s = "";
		int differentItems = 0;
		int differentVariants = 0;
		 
		if (listType == ListType.SEARCH_LIST_GROUPED_BY_YEARS || listType == ListType.SEARCH_LIST_GROUPED_BY_NOMINALS) {

			s += Translations.translate("MISSING_IN_COLLECTION") + ": ";
			differentItems = getMissingCoins();
			differentVariants = getMissingVariants();

		} else if (listType == ListType.OFFER_LIST_GROUPED_BY_YEARS || listType == ListType.OFFER_LIST_GROUPED_BY_NOMINALS) {

			// applyNMinus1Rule is true above zoom level 1, the case where
			// CollectionItem.getAdjustedQuantity holds back zoomLevel - 1 pieces.
			boolean applyNMinus1Rule = InstanceHolder.get().getZoomLevel() > 1;
			
			if (applyNMinus1Rule) {

				String swapText = Translations.translate("AVAILABLE_FOR_SWAP_CONDITION");
				// Replaces every '2' character in the translated text with the zoom level.
				swapText = swapText.replace("2", InstanceHolder.get().getZoomLevel() + "");
				s += swapText + ": ";
				
			} else {

				s += Translations.translate("AVAILABLE_FOR_SWAP") + ": ";
			}

			differentItems = applyNMinus1Rule ? differentCoinsInCollectionSwap : differentCoinsInCollection;
			differentVariants = applyNMinus1Rule ? differentVariantsInCollectionSwap : differentVariantsInCollection;
			int count = applyNMinus1Rule ? itemsInCollectionSwap : itemsInCollection;
			
			if (count == 0) {
				s += Translations.translate("NO");
			} else {
				
				s += String.format("%,d", count);
			}

			s += " ";
			// Offer lists use the plural for 0 or more than 1 piece.
			s += count > 1 || count == 0 ? Translations.translate("PIECES") : Translations.translate("PIECE");
			s += ", ";

		} else {

			String countText;

			if (itemsInCollection == 0) {

				countText = Translations.translate("NO");

			} else {

				countText = String.format("%,d", itemsInCollection);

			}

			s += countText;
			s += " ";
			// Here the plural applies to any count other than 1, including 0.
			s += itemsInCollection != 1 ? Translations.translate("PIECES") : Translations.translate("PIECE");
			s += " " + Translations.translate("IN_THE_COLLECTION") + ": ";
			differentItems = this.differentCoinsInCollection;
			differentVariants = this.differentVariantsInCollection;
		}

		String coinsText;

		if (differentItems == 0) {

			coinsText = Translations.translate("NONE").toLowerCase();

		} else {

			coinsText = differentItems + "";

		}

		// When OF translates to an empty string no extra blank is added; the coin count is not
		// digit-grouped, unlike the variant count.
		s += coinsText + " " + Translations.translate("OF") + (Translations.translate("OF").length()==0?"":" ") + maxDifferentCoins + " "
				+ (maxDifferentCoins != 1 ? Translations.translate("COINS") : Translations.translate("COIN"));

		// With a maximum of 0 the percentage is skipped, so no Infinity or NaN is printed.
		if (maxDifferentCoins != 0) {

			// Dividing by max / 100 yields the percentage: 1 of 4 coins gives 1 / 0.04 = 25, shown
			// as (25%).
			s += " (" + String.format("%.0f", ((double) differentItems) / ((double) (maxDifferentCoins / 100d))) + "%)";

		}

		// The variant part appears only with grouping on.
		if (InstanceHolder.get().isGroupingEnabled()) {
			
			s += ", ";
			
			if (differentVariants == 0) {

				s += Translations.translate("NONE").toLowerCase();

			} else {

				s += String.format("%,d", differentVariants);
			}

			s += " " + Translations.translate("OF") + (Translations.translate("OF").length()==0?"":" ") + String.format("%,d", maxDifferentVariants) + " "
					+ (maxDifferentVariants != 1 ? Translations.translate("VARIANTS") : Translations.translate("VARIANT"));

			if (maxDifferentVariants != 0) {

				s += " (" + String.format("%.0f", ((double) differentVariants) / ((double) (maxDifferentVariants / 100d))) + "%)";

			}
		}
		
		return s;
	}

	/**
	 * Picks each value by list type: search lists show missing amounts, offer lists show swap
	 * amounts above zoom level 1, and all others the plain totals. Amounts get two decimals,
	 * default-locale grouping and a fixed Euro suffix; 1234.5 prints as 1,234.50 in an English
	 * locale.
	 */
	public String getValueText() {
		
		boolean applyNMinus1Rule = InstanceHolder.get().getZoomLevel() > 1;
		double nominalValue = this.nominalValue;
		
		if (listType == ListType.SEARCH_LIST_GROUPED_BY_YEARS || listType == ListType.SEARCH_LIST_GROUPED_BY_NOMINALS) {

			// With grouping on, the missing value comes from variants, otherwise from coins.
			nominalValue = InstanceHolder.get().isGroupingEnabled() ? missingNominalValueVariants : missingNominalValueCoins;
			
		} else if (listType == ListType.OFFER_LIST_GROUPED_BY_YEARS || listType == ListType.OFFER_LIST_GROUPED_BY_NOMINALS) {

			if (applyNMinus1Rule) {

				nominalValue = nominalValueSwap;
			}
		}
			
		String valueText = "";
		valueText += Translations.translate("NOMINAL");
		valueText += ": ";
		valueText += String.format("%,.2f", nominalValue);
		valueText += " Euro";
		
		// Both collector's values are shown only with grouping on, chosen by the same rule as the
		// nominal value.
		if (InstanceHolder.get().isGroupingEnabled()) {
			valueText += " // ";
			double collectorsValue1 = this.collectorsValue1;
			
			if (listType == ListType.SEARCH_LIST_GROUPED_BY_YEARS || listType == ListType.SEARCH_LIST_GROUPED_BY_NOMINALS) {

				collectorsValue1 = missingCollectorsValue1;
				
			} else if (listType == ListType.OFFER_LIST_GROUPED_BY_YEARS || listType == ListType.OFFER_LIST_GROUPED_BY_NOMINALS) {

				if (applyNMinus1Rule) {

					collectorsValue1 = collectorsValue1Swap;
				}
			}
			
			valueText += Translations.translate("COLLECTOR_VALUE") + " 1: " + String.format("%,.2f", collectorsValue1) + " Euro";
			valueText += " // ";
			double collectorsValue2 = this.collectorsValue2;
			
			if (listType == ListType.SEARCH_LIST_GROUPED_BY_YEARS || listType == ListType.SEARCH_LIST_GROUPED_BY_NOMINALS) {

				collectorsValue2 = missingCollectorsValue2;
				
			} else if (listType == ListType.OFFER_LIST_GROUPED_BY_YEARS || listType == ListType.OFFER_LIST_GROUPED_BY_NOMINALS) {

				if (applyNMinus1Rule) {

					collectorsValue2 = collectorsValue2Swap;
				}
			}
			
			valueText += Translations.translate("COLLECTOR_VALUE") + " 2" + ": " + String.format("%,.2f", collectorsValue2) + " Euro";
		}
		return valueText;
	}

	/**
	 * Folds all eighteen numeric fields and the list type with the usual 31 multiplier; doubles go
	 * through doubleToLongBits, matching equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(collectorsValue1);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(collectorsValue1Swap);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(collectorsValue2);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(collectorsValue2Swap);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + differentCoinsInCollection;
		result = prime * result + differentCoinsInCollectionSwap;
		result = prime * result + differentVariantsInCollection;
		result = prime * result + differentVariantsInCollectionSwap;
		result = prime * result + itemsInCollection;
		result = prime * result + itemsInCollectionSwap;
		result = prime * result + maxDifferentCoins;
		result = prime * result + maxDifferentVariants;
		temp = Double.doubleToLongBits(missingCollectorsValue1);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(missingCollectorsValue2);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(missingNominalValueCoins);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(missingNominalValueVariants);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(nominalValue);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(nominalValueSwap);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((listType == null) ? 0 : listType.hashCode());
		return result;
	}

	/**
	 * Doubles compare by bits, so 0.0 and -0.0 differ; sums added in a different order can differ
	 * in the last bit and then compare unequal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CollectionStatistics other = (CollectionStatistics) obj;
		if (Double.doubleToLongBits(collectorsValue1) != Double.doubleToLongBits(other.collectorsValue1))
			return false;
		if (Double.doubleToLongBits(collectorsValue1Swap) != Double.doubleToLongBits(other.collectorsValue1Swap))
			return false;
		if (Double.doubleToLongBits(collectorsValue2) != Double.doubleToLongBits(other.collectorsValue2))
			return false;
		if (Double.doubleToLongBits(collectorsValue2Swap) != Double.doubleToLongBits(other.collectorsValue2Swap))
			return false;
		if (differentCoinsInCollection != other.differentCoinsInCollection)
			return false;
		if (differentCoinsInCollectionSwap != other.differentCoinsInCollectionSwap)
			return false;
		if (differentVariantsInCollection != other.differentVariantsInCollection)
			return false;
		if (differentVariantsInCollectionSwap != other.differentVariantsInCollectionSwap)
			return false;
		if (itemsInCollection != other.itemsInCollection)
			return false;
		if (itemsInCollectionSwap != other.itemsInCollectionSwap)
			return false;
		if (maxDifferentCoins != other.maxDifferentCoins)
			return false;
		if (maxDifferentVariants != other.maxDifferentVariants)
			return false;
		if (Double.doubleToLongBits(missingCollectorsValue1) != Double.doubleToLongBits(other.missingCollectorsValue1))
			return false;
		if (Double.doubleToLongBits(missingCollectorsValue2) != Double.doubleToLongBits(other.missingCollectorsValue2))
			return false;
		if (Double.doubleToLongBits(missingNominalValueCoins) != Double.doubleToLongBits(other.missingNominalValueCoins))
			return false;
		if (Double.doubleToLongBits(missingNominalValueVariants) != Double.doubleToLongBits(other.missingNominalValueVariants))
			return false;
		if (Double.doubleToLongBits(nominalValue) != Double.doubleToLongBits(other.nominalValue))
			return false;
		if (Double.doubleToLongBits(nominalValueSwap) != Double.doubleToLongBits(other.nominalValueSwap))
			return false;
		if (listType != other.listType)
			return false;
		return true;
	}

	/**
	 * Maximum minus owned, e.g. 10 variants possible with 7 owned gives 3 missing.
	 */
	public int getMissingVariants() {
		return maxDifferentVariants - differentVariantsInCollection; 
	}
	
	public int getMissingCoins() {
		return maxDifferentCoins - differentCoinsInCollection;
	}

	/**
	 * Must be set before getCountText or getValueText to get search or offer wording.
	 */
	public void setListType(ListType listType) {
		this.listType = listType;
	}

	/**
	 * Returns null for any year and flag.
	 */
	@Override
	public CollectionStatistics createYearly(int year, boolean swapped) {
		return null;
	}

}
