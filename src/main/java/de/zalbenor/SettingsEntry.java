package de.zalbenor;

import de.zalbenor.model.CollectionItem;

/**
 * Helper class.
 * 
 */
class SettingsEntry {
    final DataFileIO repository;
	private CollectionItem windowState;
	@SuppressWarnings("unused")
	private String fileName;
	
	public SettingsEntry(DataFileIO repository, CollectionItem windowState, String fileName) {
	    this.repository = repository;
		this.windowState = windowState;
		this.fileName = fileName;
	}
	
	public CollectionItem getWindowState() {
		return windowState;
	}
	@SuppressWarnings("unused")
	public String getFileName() {
		return fileName;
	}
	

}
