package de.zalbenor;

import java.io.File;
import java.util.ArrayList;

import de.zalbenor.model.AppSettings;
import de.zalbenor.model.Catalog;
import de.zalbenor.model.NamedFile;
import de.zalbenor.ui.Translations;
import de.zalbenor.ui.Utils;

import javafx.concurrent.Task;

/**
 * Reads the program's settings and texts, the catalog and the last collection.
 */
class ImportTask extends Task<Boolean> {

	/** the texts of the screens */
	static final String TEXT_FILE = "resources/data/sme_texts.dat";
	/** the installed version */
	static final String VERSION_FILE = "resources/data/sme_version.dat";
	/** the countries, coin sets, coins and their variants, mints and marks */
	static final String CATALOG_FILE = "resources/data/sme_catalog.dat";
	/** the 2 euro commemorative coins */
	static final String ADDITIONAL_FILE = "resources/data/sme_additional.dat";

	private final DataFileIO repository;
	private final boolean readSettings;
	private final boolean readCatalog;
	private final Catalog collection;
	private final boolean reload;

	/**
	 * @param repository the reader of the files
	 * @param readSettings read the program settings, registration, proxy, CSV settings, texts and version
	 * @param readCatalog read the catalog and build its pages
	 * @param collection the catalog to fill
	 * @param reload open the last collection again
	 */
	ImportTask(DataFileIO repository, boolean readSettings, boolean readCatalog, Catalog collection, boolean reload) {
		this.repository = repository;
		this.readSettings = readSettings;
		this.readCatalog = readCatalog;
		this.collection = collection;
		this.reload = reload;
	}

	@Override
	protected Boolean call() {
		if (readSettings) {
			repository.readProgramData();
			repository.readProxySettings();
			repository.readCsvSettings();
			// The texts are read in the settings step, before the catalog step translates its
			// progress messages.
			repository.readDataFile(TEXT_FILE, collection, false, false);
			repository.readDataFile(VERSION_FILE, collection, false, false);
		}
		if (readCatalog) {
			updateMessage(Translations.translate("EUROCOINS") + "...");
			// Runs before the catalog files are read again, so the items are cleared first.
			Utils.clearItems();
			repository.readDataFile(CATALOG_FILE, collection, true, false);
			// Both catalog files are read before the catalog is built, its variants linked to
			// groups and its flags reset.
			repository.readDataFile(ADDITIONAL_FILE, collection, false, true);
			repository.buildCatalog(collection);
			repository.linkVariantsToGroups(collection);
			repository.resetFlags(collection);

			// Open the last collection, when asked to or when it is set to open automatically
			ArrayList<NamedFile> recentFiles = AppSettings.getRecentFiles();
			// Only the most recent file is considered, and only after the catalog is complete,
			// because the collection fills that catalog.
			if ((reload || AppSettings.isAskOnExit()) && !recentFiles.isEmpty()) {
				File last = recentFiles.get(0).getFile();
				// A recent file that no longer exists is skipped without a message; the catalog
				// then holds no collection data.
				if (last.exists()) {
					updateMessage(Translations.translate("OPEN_COLLECTION") + "...");
					repository.readUserData(last.getPath(), collection);
				}
			}
		}
		return true;
	}
}
