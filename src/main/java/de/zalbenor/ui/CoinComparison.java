package de.zalbenor.ui;

import de.zalbenor.model.CollectionStatistics;
import de.zalbenor.model.ImageSource;

/**
 * Model class for a row of the overview table. Compares the statistics of the collection with the
 * statistics of the flagged (swap) state, so that the cells whose value differs can be highlighted.
 *
 */
public class CoinComparison implements RowItem {

	/** the name of the row as displayed in the first column */
	private String name = null;
	/** the statistics of the collection */
	private CollectionStatistics original = null;
	/** the statistics of the flagged state */
	private CollectionStatistics flagged = null;
	/** the source of the row icon, null for a row without icon */
	private ImageSource source = null;
	/** marks the total ("ALL ...") row */
	private boolean totalRow = false;
	/** marks the "CHANGES" row */
	private boolean changesRow = false;

	/**
	 * @param name the name of the row
	 * @param original the statistics of the collection
	 * @param flagged the statistics of the flagged state
	 * @param source the source of the row icon, null for a row without icon
	 */
	public CoinComparison(String name, CollectionStatistics original, CollectionStatistics flagged, ImageSource source) {
		this.name = name;
		this.original = original;
		this.flagged = flagged;
		this.source = source;
	}

	public String getName() {
		return name;
	}

	public CollectionStatistics getOriginal() {
		return original;
	}

	/**
	 * @return the source of the row icon
	 */
	public ImageSource getImageSource() {
		return source;
	}

	/**
	 * @return true if the row has no icon (the "CHANGES" row)
	 */
	public boolean isSeparator() {
		return source == null;
	}

	/**
	 * @param totalRow true for the total ("ALL ...") row
	 */
	public void setTotalRow(boolean totalRow) {
		this.totalRow = totalRow;
	}

	/**
	 * @param changesRow true for the "CHANGES" row
	 */
	public void setChangesRow(boolean changesRow) {
		this.changesRow = changesRow;
	}

	/**
	 * The total row is kept below the other rows.
	 */
	@Override
	public boolean isLocked() {
		return totalRow;
	}

	/**
	 * The "CHANGES" row is kept last and shows its numbers with a sign.
	 */
	@Override
	public boolean isHidden() {
		return changesRow;
	}

	@Override
	public boolean isSpecial() {
		return false;
	}

	public boolean hasChangedItems() {
		// Both statistics must be set before any hasChanged method is called. Counts are compared
		// exactly; ratios and amounts are compared as displayed.
		return original.getItemsInCollection() != flagged.getItemsInCollection();
	}

	public boolean hasChangedCoins() {
		return original.getDifferentCoinsInCollection() != flagged.getDifferentCoinsInCollection();
	}

	public boolean hasChangedCoinRatio() {
		// Compares the rounded percentages, so a change that keeps the shown percentage is not
		// highlighted: 50 of 200 and 51 of 204 both show 25.
		return percent(original.getDifferentCoinsInCollection(), original.getMaxDifferentCoins())
				!= percent(flagged.getDifferentCoinsInCollection(), flagged.getMaxDifferentCoins());
	}

	public boolean hasChangedVariants() {
		return original.getDifferentVariantsInCollection() != flagged.getDifferentVariantsInCollection();
	}

	public boolean hasChangedVariantRatio() {
		return percent(original.getDifferentVariantsInCollection(), original.getMaxDifferentVariants())
				!= percent(flagged.getDifferentVariantsInCollection(), flagged.getMaxDifferentVariants());
	}

	public boolean hasChangedNominal() {
		return differs(original.getNominalValue(), flagged.getNominalValue());
	}

	public boolean hasChangedValue1() {
		return differs(original.getCollectorsValue1(), flagged.getCollectorsValue1());
	}

	public boolean hasChangedValue2() {
		return differs(original.getCollectorsValue2(), flagged.getCollectorsValue2());
	}

	/**
	 * @return the rounded percentage as shown in the "%" columns, 0 if there is no maximum
	 */
	private static long percent(int count, int max) {
		// Computed in double, so count * 100 cannot overflow int. Example: 1 of 3 gives 33, 2 of 3
		// gives 67.
		return max > 0 ? Math.round(count * 100.0 / max) : 0;
	}

	/**
	 * @return true if the amounts differ by at least a displayed cent
	 */
	private static boolean differs(double value1, double value2) {
		// Example: 1.00 and 1.01 differ by 0.01 and count as changed; 2.003 and 2.000 differ by
		// 0.003 and count as equal.
		return Math.abs(value1 - value2) >= 0.005;
	}
}
