package de.zalbenor;

import de.zalbenor.model.CoinType;

class CollectionEntry {
    final DataFileIO repository;
	private CoinType collection;
	private String fileName;
	
	public CollectionEntry(DataFileIO repository, CoinType collection, String fileName) {
	    this.repository = repository;
		this.collection = collection;
		this.fileName = fileName;
	}
	
	public CoinType getCollection() {
		return collection;
	}
	@SuppressWarnings("unused")
	public String getFileName() {
		return fileName;
	}
	

}
