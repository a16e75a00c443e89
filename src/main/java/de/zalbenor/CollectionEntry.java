package de.zalbenor;

import de.zalbenor.model.CoinType;

class CollectionEntry {
    final DataFileIO repository;
	private CoinType coin;
	private String value;
	
	public CollectionEntry(DataFileIO repository, CoinType coin, String value) {
	    this.repository = repository;
		this.coin = coin;
		this.value = value;
	}
	
	public CoinType getCoin() {
		return coin;
	}
	@SuppressWarnings("unused")
	public String getValue() {
		return value;
	}
	

}
