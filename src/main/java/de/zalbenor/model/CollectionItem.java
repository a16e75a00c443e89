/*
 * Holds one collection entry: its coin, quantity, nominal and collector's values, label and a
 * separate set of plain swap values. Quantity, values and label are JavaFX properties so views can
 * bind to them, and their setters raise the changed flag only when the value really differs.
 * Identity is a sequence number drawn from a static counter at construction, not the coin or
 * values. isSelectable combines the item's flags with view settings read from InstanceHolder, and
 * getStatistics and getSwapStatistics turn the item into a CollectionStatistics that can be
 * summed; an unselectable item yields an empty one.
 */
package de.zalbenor.model;

import de.zalbenor.ui.InstanceHolder;
import de.zalbenor.ui.Translations;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * A collection entry for one coin, with its quantity, values and swap data.
 */
public class CollectionItem implements Listable {
	
	/**
	 * Shared by every instance and incremented in the constructor, so the first item gets sequence
	 * number 1.
	 */
	private static int instanceCount = 0;
	
	/**
	 * Stays null until setCoin; isSelectable, getStatistics, getSwapStatistics and getDescription
	 * dereference it, so setCoin must come first.
	 */
	private Coin coin;
	/**
	 * Property-backed so UI controls can bind; the swap counterparts below are plain doubles with
	 * no change tracking.
	 */
	private DoubleProperty nominalValue = new SimpleDoubleProperty(0);
	private DoubleProperty collectorsValue = new SimpleDoubleProperty(0);
	private long mintage;
	private String remark;
	private boolean collectorsSetOnly;
	/**
	 * Starts holding null, which getLabel returns until a label is set.
	 */
	private StringProperty label = new SimpleStringProperty(null);
	private boolean hidden;
	private IntegerProperty quantity = new SimpleIntegerProperty(0);
	/**
	 * Its getValue is divided by 100 in the statistics to give the per-piece face value, and its
	 * value and enabled flag decide isSelectable.
	 */
	private CoinType catalogSettings;
	/**
	 * Swap setters never touch the changed flag; the isSwap...Different methods compare these
	 * against the main values instead.
	 */
	private int swapQuantity;
	private double swapNominalValue;
	private double swapCollectorsValue;
	private boolean disabled = false;
	private boolean readOnly = false;
	private String baseNameKey = null;
	private String nameKey = null;
	/**
	 * The sole basis of equals and hashCode.
	 */
	private int sequenceNumber;
	/**
	 * Raised by the nominal value, collector's value, label and quantity setters; setChanged is
	 * the only way to clear it.
	 */
	private boolean changed = false;
	
	/**
	 * Each new item takes the next counter value, so the third item created gets sequence number
	 * 3.
	 */
	public CollectionItem(CoinType catalogSettings) {
		this.catalogSettings = catalogSettings;
		instanceCount++;
		sequenceNumber = instanceCount;
	}
	
	public int getSequenceNumber() {
		return sequenceNumber;
	}
	
	/**
	 * Uses only the sequence number, matching equals; number 3 gives 31 * 1 + 3 = 34.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + sequenceNumber;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CollectionItem other = (CollectionItem) obj;
		// Two items with the same coin and values stay unequal unless they share a sequence
		// number; the getClass check keeps subclasses from ever matching.
		if (sequenceNumber != other.getSequenceNumber())
			return false;
		return true;
	}
	
	public double getNominalValue() {

		return nominalValue.get();
	}

	/**
	 * Exact double comparison: setting the current value again leaves both the flag and the
	 * property untouched, so listeners are not notified.
	 */
	public void setNominalValue(double nominalValue) {
		
		if (nominalValue != this.nominalValue.get()) {
			
			changed = true;
			this.nominalValue.set(nominalValue);
		}
	}

	public DoubleProperty nominalValueProperty() {
		
		return nominalValue;
	}

	public double getCollectorsValue() {
		
		return collectorsValue.get();
	}

	public void setCollectorsValue(double collectorsValue) {
		
		if (collectorsValue != this.collectorsValue.get()) {
			
			changed = true;
			this.collectorsValue.set(collectorsValue);
		}
	}

	public DoubleProperty collectorsValueProperty() {
		
		return collectorsValue;
	}

	public long getMintage() {
		
		return mintage;
	}

	public void setMintage(long mintage) {
		
		this.mintage = mintage;
	}

	public boolean isCollectorsSetOnly() {
		
		return collectorsSetOnly;
	}
	
	public void setCollectorsSetOnly(boolean collectorsSetOnly) {
		
		this.collectorsSetOnly = collectorsSetOnly;
	}

	public Coin getCoin() {
		
		return coin;
	}

	public void setCoin(Coin coin) {
		
		this.coin = coin;
	}

	public String getLabel() {
		return label.get();
	}

	public void setLabel(String label) {
		
		if (label != null && this.label == null) {
			
			changed = true;
		}

		// Clearing a label that had text counts as a change.
		if (label == null && this.label.get() != null) {
			
			changed = true;
		}

		
		// Any different non-null text counts as a change; setting the same text leaves the flag as
		// it was.
		if (label != null && this.label != null && !label.equals(this.label.get())) {
			
			changed = true;
		}
		
		this.label.set(label);
	}
	
	public StringProperty labelProperty() {
		return label;
	}
	
	public int getQuantity() {
		return quantity.get();
	}
	
	public void setQuantity(int quantity) {
		
		if (quantity != this.quantity.get()) {

			changed = true;
			this.quantity.set(quantity);
		}
	}
	
	public IntegerProperty quantityProperty() {
		return quantity;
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
		
		return readOnly;
	}
	
	public void setReadOnly(boolean readOnly) {
		
		this.readOnly = readOnly;
	}
	
	public int getSwapQuantity() {
		
		return swapQuantity;
	}
	
	public void setSwapQuantity(int swapQuantity) {
		
		this.swapQuantity = swapQuantity;
	}	
	
	/**
	 * True whenever the swap quantity and the main quantity differ, e.g. quantity 3 with swap
	 * quantity 1.
	 */
	public boolean isSwapQuantityDifferent() {
		
		if (swapQuantity != quantity.get()) {
			
			return true;
		}
		
		return false;
	}
	
	public double getSwapNominalValue() {
		
		return swapNominalValue;
	}
	
	public void setSwapNominalValue(double swapNominalValue) {
		
		this.swapNominalValue = swapNominalValue;
	}	
	
	/**
	 * Exact double comparison, so values that differ only by rounding count as different.
	 */
	public boolean isSwapNominalValueDifferent() {
		
		if (swapNominalValue != nominalValue.get()) {
			
			return true;
		}
		
		return false;
	}
	
	public double getSwapCollectorsValue() {
		
		return swapCollectorsValue;
	}
	
	public void setSwapCollectorsValue(double swapCollectorsValue) {
		
		this.swapCollectorsValue = swapCollectorsValue;
	}	
	
	public boolean isSwapCollectorsValueDifferent() {
		
		if (swapCollectorsValue != collectorsValue.get()) {
			
			return true;
		}
		
		return false;
	}
	
	/* (non-Javadoc)
	 * @see de.zalbenor.model.Listable#getBaseName()
	 */
	@Override
	public String getBaseName() {
		
		return Translations.translate(baseNameKey);
	}
	
	public void setBaseNameKey(String baseNameKey) {
		
		this.baseNameKey = baseNameKey;
	}
	
	public String getDisplayName() {
		
		// nameKey wins when set; otherwise the display name falls back to the base name key.
		return Translations.translate(nameKey != null ? nameKey : baseNameKey);
	}
	
	public void setNameKey(String nameKey) {
		
		this.nameKey = nameKey;
	}
	
	/* (non-Javadoc)
	 * @see de.zalbenor.model.Listable#withFilter(de.zalbenor.model.Denomination)
	 */
	@Override
	public CollectionItem withFilter(Denomination filter) {
		
		// A single item has nothing to narrow, so the filter is ignored and the same instance is
		// returned.
		return this;
	}
	
	public boolean isSelectable() {
		
		// Disabled or read-only items never count. In compact view a hidden item counts only when
		// grouping is on and its coin is a placeholder. When hide-set-only and grouping are both
		// on, collectors-set-only items drop out.
		boolean selectable = !disabled && !readOnly && (!InstanceHolder.get().isCompactView() || !hidden || (InstanceHolder.get().isGroupingEnabled() && coin.isPlaceholder()))
				&& (!InstanceHolder.get().isHideSetOnly() || !collectorsSetOnly || !InstanceHolder.get().isGroupingEnabled());
		
		if (selectable) {
			
			// Later checks run only while the item is still selectable; an item whose year
			// InstanceHolder reports as selected is excluded.
			selectable = !InstanceHolder.get().isYearSelected(coin.getYear());
		}
		
		if (selectable) {
			
			// Builds a Denomination from the catalog value and enabled flag, with the two other
			// flags false, and asks InstanceHolder whether it is enabled.
			selectable = InstanceHolder.get().isDenominationEnabled(new Denomination(catalogSettings.getValue(), catalogSettings.isEnabled(), false, false));
		}
		
		return selectable;
	}
	
	public boolean isHidden() {
		
		return hidden;
	}
	
	public void setHidden(boolean hidden) {
		
		this.hidden = hidden;
	}
	
	/**
	 * Fills the statistics constructor positionally: quantity goes into the plain slots and the
	 * zoom-adjusted quantity into the swap slots. The item's nominalValue property lands in
	 * collectorsValue1 and its collectorsValue property in collectorsValue2. Example: catalog
	 * value 200, quantity 3, zoom level 2 gives adjusted 2, nominal 2.0 * 3 = 6.0 and swap nominal
	 * 4.0.
	 */
	public CollectionStatistics getStatistics() {
		
		if (isSelectable()) {
			// With zoom level 1 this equals the quantity; higher levels hold back zoomLevel - 1
			// pieces.
			int quantityAdjusted = getAdjustedQuantity(quantity.getValue());

			if (coin.isPlaceholder()) {

				// Es handelt sich um ein Variantenitem, hier werden nur Werte
				// zugemessen
				return new CollectionStatistics(quantity.getValue(), quantityAdjusted, // Anzahl der Münzen
						0, 0, 0, 0, 0, 0, catalogSettings.getValue() / 100d * quantity.getValue(), catalogSettings.getValue() / 100d * quantityAdjusted, // Nennwert
																							// der
																							// Münzen
						nominalValue.get() * quantity.getValue(), nominalValue.get() * quantityAdjusted, collectorsValue.get() * quantity.getValue(),
						collectorsValue.get() * quantityAdjusted, 0d, 0d, 0d, 0d); // Sammlerwert

			} else {

				// Es handelt sich um eine Münzzelle, hier wird Anzahl und
				// Zellwert gemessen
				boolean empty = quantity.getValue() > 0 ? false : true; 
				// A regular cell contributes zero to the coin counts, one variant if owned, one to
				// the variant maximum, and, only when its quantity is 0, its face, nominal and
				// collector's values as missing amounts.
				return new CollectionStatistics(quantity.getValue(), quantityAdjusted, 0, 0, 0, quantity.getValue() > 0 ? 1 : 0, quantityAdjusted > 0 ? 1 : 0, 1,
						catalogSettings.getValue() / 100d * quantity.getValue(), catalogSettings.getValue() / 100d * quantityAdjusted, nominalValue.get() * quantity.getValue(),
						nominalValue.get() * quantityAdjusted, collectorsValue.get() * quantity.getValue(), collectorsValue.get() * quantityAdjusted, 0d,
						catalogSettings.getValue() / 100d * (empty?1:0), nominalValue.get() * (empty?1:0), collectorsValue.get() * (empty?1:0));
			}
			
		} else {
			
			return new CollectionStatistics();
		}
	}

	/**
	 * Same layout as getStatistics, but every figure comes from the swap quantity and swap values.
	 */
	public CollectionStatistics getSwapStatistics() {
		
		if (isSelectable()) {
			int quantityAdjusted = getAdjustedQuantity(swapQuantity);

			if (coin.isPlaceholder()) {

				// Es handelt sich um ein Variantenitem, hier werden nur Werte
				// zugemessen
				return new CollectionStatistics(swapQuantity, quantityAdjusted, // Anzahl der Münzen
						0, 0, 0, 0, 0, 0, catalogSettings.getValue() / 100d * swapQuantity, catalogSettings.getValue() / 100d * quantityAdjusted, // Nennwert
																							// der
																							// Münzen
						swapNominalValue * swapQuantity, swapNominalValue * quantityAdjusted, swapCollectorsValue * swapQuantity,
						swapCollectorsValue * quantityAdjusted, 0d, 0d, 0d, 0d); // Sammlerwert

			} else {

				// Es handelt sich um eine Münzzelle, hier wird Anzahl und
				// Zellwert gemessen
				boolean empty = swapQuantity > 0 ? false : true; 
				// The second getAdjustedQuantity call returns the same number as quantityAdjusted.
				return new CollectionStatistics(swapQuantity, quantityAdjusted, 0, 0, 0, swapQuantity > 0 ? 1 : 0, getAdjustedQuantity(swapQuantity) > 0 ? 1 : 0, 1,
						catalogSettings.getValue() / 100d * swapQuantity, catalogSettings.getValue() / 100d * quantityAdjusted, swapNominalValue * swapQuantity,
						swapNominalValue * quantityAdjusted, swapCollectorsValue * swapQuantity, swapCollectorsValue * quantityAdjusted, 0d,
						catalogSettings.getValue() / 100d * (empty?1:0), swapNominalValue * (empty?1:0), swapCollectorsValue * (empty?1:0));
			}
			
		} else {
			
			return new CollectionStatistics();
		}
	}
	
	/**
	 * Subtracts zoomLevel - 1 and clamps at 0: quantity 5 at zoom level 3 gives 3, quantity 1
	 * gives -1 and then 0.
	 */
	private int getAdjustedQuantity(int itemQuantity) {
		
		int quantityAdjusted = itemQuantity - (InstanceHolder.get().getZoomLevel() - 1);

		if (quantityAdjusted < 0) {

			quantityAdjusted = 0;
		}
		return quantityAdjusted;
	}
	
	public String getDescription() {
		
		// Disabled, placeholder and read-only items have no description.
		if (isDisabled() || coin.isPlaceholder() || isReadOnly()) {
			
			return null;
		}
		
		// Result reads "year, name, title or label => mintage", with an optional remark in
		// parentheses.
		String description = coin.getYearText() + ", " + getDisplayName() + ", ";
		description += catalogSettings.isEnabled() ? catalogSettings.getTitle() : catalogSettings.getLabel(false);
		description += " => ";
		
		// The set-only text takes precedence over any mintage; a mintage of 0 or less prints as
		// unknown.
		if (isCollectorsSetOnly()) {
			
			description += Translations.translate("COLLECTORS_SETS_ONLY");
			
		} else if (mintage > 0) {
			
			// Grouping separators follow the default locale.
			description += String.format("%,d", mintage);
			
		} else {
			
			description += Translations.translate("UNKNOWN");
		}
		
		// The raw key is tested for null, but the translated remark is what gets appended.
		if (remark != null) {
			
			description += " (" + getRemark() + ")";
		}
		
		return description;
	}
	
	public String getRemark() {
		
		return Translations.translate(remark);
	}
	
	public void setRemark(String remark) {
		
		this.remark = remark;
	}
	
	public boolean isChanged() {
		
		return changed;
	}
	
	public void setChanged(boolean changed) {
		
		this.changed = changed;
	}
	
	public CoinType getCatalogSettings() {
		
		return catalogSettings;
	}
}
