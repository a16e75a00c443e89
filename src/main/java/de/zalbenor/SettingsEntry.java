/*
 * Pairs a collection item with a string value; both fields are set by the constructor and exposed
 * only through getters.
 */
package de.zalbenor;

import de.zalbenor.model.CollectionItem;

/**
 * Helper class.
 * 
 */
class SettingsEntry {
	private CollectionItem item;
	private String value;
	
	public SettingsEntry(CollectionItem item, String value) {
		this.item = item;
		this.value = value;
	}
	
	public CollectionItem getItem() {
		return item;
	}
	public String getValue() {
		return value;
	}
	

}
