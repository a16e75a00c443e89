package de.zalbenor.ui;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import de.zalbenor.model.CollectionItem;
import de.zalbenor.model.CoinType;
import de.zalbenor.model.CoinTypeGroup;
import de.zalbenor.model.TwoEuroCoin;

/**
 * Model class for a row of the collection table.
 *
 */
public class CollectionCoin {
	/** represents a owned coin */
	private CollectionItem ownedCoin = null;
	/** a coin type in the database should be represented */
	private CoinType coin = null;
	/** the name of the country as displayed in the table */
	private String countryName = null;
	/** the year of the owned coin, or the first year of a commemorative coin type */
	private int year = 0;
	/** the mint mark in the collection as displayed in the list */
	private String mintMark = null;
	/** the mintage of the owned coin */
	private long mintage = 0;
	/** the name of the set the coin type belongs to */
	private String setName = null;
	/** the face value of the main side of the coin */
	private String faceValue = null;
	/** true if the coin or variant is hidden */
	private BooleanProperty checked = new SimpleBooleanProperty(false);
	
	/**
	 * Creates the object out of a coin type and, if given, the owned coin.
	 * 
	 * @param collectionItem The owned coin or null.
	 * @param coinType The coin object from the catalogue that is represented.
	 * @param coinTypeGroup The group the coin type belongs to.
	 */
	public CollectionCoin(final CollectionItem collectionItem, final CoinType coinType, final CoinTypeGroup coinTypeGroup) {
		// The owned coin may be null. The coin type and group must not be, since their names are
		// read at once.
		this.ownedCoin = collectionItem;
		this.coin = coinType;
		this.countryName = coinType.getCountry().getName(); 
		this.setName = coinTypeGroup.getName();
		// set face value
		if (coinType.getValue() < 100) {
			this.faceValue = coinType.getValue() + " Cent";
		} else if (coinType.getValue() == 100) {
			this.faceValue = "1 Euro";
		} else {
			this.faceValue = "2 Euro";
			if (coinType.isEnabled()) {
				this.faceValue += " " + Translations.translate("CC");
				// An enabled type above 100 is treated as a TwoEuroCoin; any other class here
				// makes the cast throw ClassCastException.
				TwoEuroCoin twoEuroCoin = (TwoEuroCoin) coinType;
				// Halved wins over starred: the suffix is "2", then "*", otherwise "1".
				if (twoEuroCoin.isHalved()) {
					this.faceValue += "2";
				} else if (twoEuroCoin.isStarred()) {
					this.faceValue += "*";
				} else {
					this.faceValue += "1";
				}
			}
		}
		// The type's hidden flag is the default; an owned coin overrides it below.
		setChecked(coinType.isHidden());
		// take the values of the owned coin if there is one
		if (collectionItem != null) {
			year = collectionItem.getCoin().getYear();
			mintMark = collectionItem.getDisplayName();
			mintage = collectionItem.getMintage();
			setChecked(collectionItem.isHidden());
		} else if (coinType.isEnabled()) {
			year = coinType.getFirstYear();
		}
	}

	/**
	 * Getter for the year.
	 * 
	 * @return Returns the year
	 */
	public int getYear() {
		return year;
	}

	/**
	 * Getter for the mintMark.
	 * 
	 * @return Returns the mintMark
	 */
	public String getMintMark() {
		return mintMark;
	}

	/**
	 * Getter for mintage.
	 * 
	 * @return the mintage
	 */
	public long getMintage() {
		return mintage;
	}

	/**
	 * Getter for the countryName.
	 * 
	 * @return Returns the countryName
	 */
	public String getCountryName() {
		return countryName;
	}	

	/**
	 * Getter for the setName.
	 * 
	 * @return Returns the setName
	 */
	public String getSetName() {
		return setName;
	}
	
	/**
	 * Getter for the faceValue.
	 * 
	 * @return Returns the faceValue
	 */
	public String getFaceValue() {
		return faceValue;
	}

	/**
	 * Setter for a flag if the coin should be hidden.
	 * 
	 * @param checked True if the coin should be hidden, false otherwise
	 */
	public void setChecked(boolean checked) {
		this.checked.set(checked);
	}

	/**
	 * Property for the flag if the coin should be exchanged with another user.
	 * 
	 * @return The property
	 */
	public BooleanProperty checkedProperty() {
		return checked;
	}
	
	/**
	 * Checks if the entry has to be saved because the checked property was changed. 
	 * @return True if there are changes to save, false otherwise
	 */
	public boolean isChanged() {
		boolean isChanged = false;
		// Compares against the same source the constructor took the flag from, so an owned coin's
		// flag is never weighed against its type's.
		if (ownedCoin != null) {
			if (ownedCoin.isHidden() != checked.get()) {
				isChanged = true;
			}
		} else {
			if (coin.isHidden() != checked.get()) {
				isChanged = true;
			}
		}
		return isChanged;
	}

	/**
	 * Writes the checked flag back to the owned coin or the coin type.
	 */
	public void save() {
		// Writes to exactly one target, the same one isChanged compares against.
		if (ownedCoin != null) {
			ownedCoin.setHidden(checked.get());
		} else {
			coin.setHidden(checked.get());
		}
	}
}
