/*
 * Runs one user-data read as a JavaFX Task. call delegates to readUserData, which posts a
 * translated progress message, has DataFileIO read the file into the given catalog, and logs
 * memory use before and after.
 */
package de.zalbenor;

import de.zalbenor.model.Catalog;
import de.zalbenor.ui.Translations;
import de.zalbenor.ui.Utils;

import javafx.concurrent.Task;

/**
 * Helper class.
 * 
 */
class UserDataReader extends Task<Boolean> {
    
    final DataFileIO repository;
    private final String fileName;
	private final Catalog collection;
	
	UserDataReader(DataFileIO repository, String fileName, Catalog collection) {
		this.repository = repository;
		this.fileName = fileName;
		this.collection = collection;
	}
	
	protected Boolean readUserData() {			
		Utils.logMemoryUsage();
		DataFileIO.LOGGER.info("Starting reading user data...");
		
		updateMessage(Translations.translate("OPEN_COLLECTION") + "...");
		// Read in user data
		repository.readUserData(fileName, collection);
		
		Utils.logMemoryUsage();
		DataFileIO.LOGGER.info("...reading user data done.");
		
		// Always returns true; a failure shows only as an exception that escapes the read.
		return true;
	} 
	
	@Override
	protected Boolean call() { 
		return readUserData();
	}
}
