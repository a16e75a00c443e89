package de.zalbenor;

import de.zalbenor.model.CollectionItem;

/**
 * Helper class.
 * 
 */
class SettingsEntry {
    final DataFileIO repository;
	private CollectionItem item;
	@SuppressWarnings("unused")
	private String value;
	
	public SettingsEntry(DataFileIO repository, CollectionItem item, String value) {
	    this.repository = repository;
		this.item = item;
		this.value = value;
	}
	
	public CollectionItem getItem() {
		return item;
	}
	@SuppressWarnings("unused")
	public String getValue() {
		return value;
	}
	

}
