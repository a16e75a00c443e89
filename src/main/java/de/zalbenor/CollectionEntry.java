/*
 * Holds a coin type paired with a string value; both are set once in the constructor and are only
 * read afterwards.
 */
package de.zalbenor;

import de.zalbenor.model.CoinType;

class CollectionEntry {
	private CoinType coin;
	private String value;
	
	public CollectionEntry(CoinType coin, String value) {
		this.coin = coin;
		this.value = value;
	}
	
	public CoinType getCoin() {
		return coin;
	}
	public String getValue() {
		return value;
	}
	

}
