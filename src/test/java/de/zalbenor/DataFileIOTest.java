/*
 * Runs the program's own readers and writers against real files. readCatalog builds a catalog from
 * the shipped data the way the start does. The tests write collections into a JUnit temporary
 * folder and read them back into a fresh catalog. Program settings live in conf/sme_system.dat,
 * which the class moves aside before the tests and restores after them. Much of the state is
 * static (AppSettings, Translations, InstanceHolder), so tests reset it on entry and set English
 * back where they changed it, because other tests compare English titles.
 */
package de.zalbenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.zalbenor.model.AppSettings;
import de.zalbenor.model.Catalog;
import de.zalbenor.model.CoinType;
import de.zalbenor.model.CoinTypeGroup;
import de.zalbenor.model.CollectionItem;
import de.zalbenor.model.Issue;
import de.zalbenor.model.NamedFile;
import de.zalbenor.model.UserPreferences;
import de.zalbenor.ui.InstanceHolder;
import de.zalbenor.ui.Language;
import de.zalbenor.ui.Translations;
import de.zalbenor.ui.WindowSettings;

/**
 * The catalog, collection and settings files, read and written as the program does.
 */
class DataFileIOTest {

	/**
	 * This is a relative path, resolved against the working directory in which the tests run.
	 */
	static final Path SYSTEM_FILE = Paths.get("conf/sme_system.dat");
	/**
	 * The developer's settings file waits here while the tests run, until restoreSystemFile moves
	 * it back.
	 */
	private static final Path SAVED = Paths.get("target/sme_system.dat.saved");

	/**
	 * JUnit gives each test a fresh temporary folder for the collection files it writes.
	 */
	@TempDir
	Path dir;

	/** Keeps a developer's own program settings out of the way of the tests. */
	@BeforeAll
	static void keepSystemFile() throws Exception {
		// REPLACE_EXISTING lets a copy left in target by an earlier run be overwritten.
		if (Files.exists(SYSTEM_FILE)) {
			Files.move(SYSTEM_FILE, SAVED, StandardCopyOption.REPLACE_EXISTING);
		}
	}

	@AfterAll
	static void restoreSystemFile() throws Exception {
		// Any settings file written by the tests is removed first, so no test file stays behind
		// when there was no original.
		Files.deleteIfExists(SYSTEM_FILE);
		if (Files.exists(SAVED)) {
			Files.move(SAVED, SYSTEM_FILE);
		}
	}

	/** Reads the shipped catalog the way the program does at start. */
	static Catalog readCatalog(DataFileIO io) {
		// Each call sets up the shared static state anew: English in both languages so titles can
		// be compared, default preferences and an empty recent list.
		FxToolkit.start();
		Translations.setFirstLanguage(Language.ENGLISH);
		Translations.setSecondLanguage(Language.ENGLISH);
		InstanceHolder.set(new UserPreferences());
		AppSettings.clearRecentFiles();
		Catalog catalog = new Catalog();
		// The import gets false as its last argument. The start test below passes true and expects
		// the import to open the last recent collection.
		new ImportTask(io, false, true, catalog, false).call();
		// The text file is then read into the same catalog. Its KEY lines are the ones
		// everyTextHasAGermanWording walks.
		io.readDataFile(ImportTask.TEXT_FILE, catalog, false, false);
		return catalog;
	}

	private static CollectionItem firstVariant(Issue country) {
		// This is the second entry of the first coin type of the country's first group.
		// Save-and-reopen tests ask both catalogs for the same position.
		return country.getItems().get(0).getCoinTypes().get(0).getEntries().get(1);
	}

	@Test
	void shippedCatalogGivesCountriesPagesAndCommemorativeGroups() {
		Catalog catalog = readCatalog(new DataFileIO());
		assertTrue(catalog.getCountries().size() >= 3);
		for (Issue country : catalog.getCountries()) {
			assertNotEquals(country.getTitleKey(), country.getTitle(), "English title of " + country.getCode());
			assertEquals(8, country.getItems().get(0).getCoinTypes().size());
			assertFalse(country.getEntryList().isEmpty(), "years list of " + country.getCode());
		}
		// eight face-value pages and the commemorative page
		assertEquals(9, catalog.getIssues().size());
		String groups = String.join(" ", commemorativeGroups(catalog));
		// The commemorative group names must carry both the * marker and the /2 marker.
		assertTrue(groups.contains("*") && groups.contains("/2"), groups);
		assertTrue(catalog.createFlagged(false).getMaxDifferentCoins() > 24);
		// Reading the shipped data must not count as a change.
		assertFalse(catalog.hasUnsavedChanges(), "a freshly read catalog has no unsaved changes");
	}

	@Test
	void savedCollectionReopensToTheSameState() throws Exception {
		DataFileIO io = new DataFileIO();
		Catalog catalog = readCatalog(io);
		Issue first = catalog.getCountries().get(0);
		Issue second = catalog.getCountries().get(1);
		CollectionItem item = firstVariant(first);
		// Every kind of user data is changed before saving: quantity, nominal value, label,
		// country description, disabled flag, comment and two preferences.
		item.setQuantity(7);
		item.setNominalValue(2.5);
		item.setLabel("from grandpa");
		first.setRawDescription("visited 2004");
		second.setDisabled(true);
		catalog.setComment("my coins");
		InstanceHolder.get().setZoomLevel(3);
		InstanceHolder.get().setShowDenom50(false);
		assertTrue(catalog.hasUnsavedChanges());
		String file = dir.resolve("mine.sme").toString();
		io.writeUserData(file, catalog);

		DataFileIO io2 = new DataFileIO();
		// readCatalog replaces the preferences with defaults, so zoom level 3 and the hidden 50
		// must come back from the file read next.
		Catalog reopened = readCatalog(io2);
		io2.readUserData(file, reopened);
		Issue first2 = reopened.getCountries().get(0);
		CollectionItem item2 = firstVariant(first2);
		assertEquals(7, item2.getQuantity());
		assertEquals(2.5, item2.getNominalValue(), 1e-9);
		assertEquals("from grandpa", item2.getLabel());
		assertEquals("visited 2004", first2.getRawDescription());
		// The disabled country is expected as the last country after reopening.
		assertEquals(second.getCode(), reopened.getCountries().get(reopened.getCountries().size() - 1).getCode());
		assertTrue(reopened.getCountries().get(reopened.getCountries().size() - 1).isDisabled());
		assertEquals("my coins", reopened.getComment());
		assertEquals(3, InstanceHolder.get().getZoomLevel());
		assertFalse(InstanceHolder.get().isShowDenom50());
		assertEquals(file, reopened.getFilePath());
		assertFalse(reopened.hasUnsavedChanges());
	}

	@Test
	void everyTextHasAGermanWording() throws Exception {
		readCatalog(new DataFileIO());
		Translations.setFirstLanguage(Language.GERMAN);
		Translations.setSecondLanguage(Language.GERMAN);
		try {
			for (String line : Files.readAllLines(Paths.get(ImportTask.TEXT_FILE))) {
				// Only lines starting with KEY define a text, and the key is the second word.
				String key = line.startsWith("KEY ") ? line.split(" ")[1] : null;
				// Keys with an empty English text are skipped. Every other key needs a German text
				// that is neither empty nor the key itself.
				if (key != null && !Translations.translate(Language.ENGLISH, key).isEmpty()) {
					String german = Translations.translate(key);
					assertFalse(german.equals(key) || german.isEmpty(), key);
				}
			}
			assertEquals("Abbrechen", Translations.translate("CANCEL"));
		} finally {
			// English is set back even when an assertion fails, because later tests compare
			// English titles.
			Translations.setFirstLanguage(Language.ENGLISH);
			Translations.setSecondLanguage(Language.ENGLISH);
		}
	}

	@Test
	void openingACollectionLeavesNoNotesOfThePreviousOne() throws Exception {
		DataFileIO io = new DataFileIO();
		Catalog catalog = readCatalog(io);
		String plain = dir.resolve("plain.sme").toString();
		// The file is written before any notes are set, so reading it back into the same catalog
		// must wipe them.
		io.writeUserData(plain, catalog);
		Issue country = catalog.getCountries().get(0);
		CoinType coin = country.getItems().get(0).getCoinTypes().get(0);
		country.setRawDescription("visited 2004");
		coin.setNote("a scratch");
		catalog.setComment("my coins");

		io.readUserData(plain, catalog);
		assertNull(country.getRawDescription());
		assertNull(coin.getNote());
		// The comment comes back as an empty string, while the notes come back as null.
		assertEquals("", catalog.getComment());
		assertFalse(catalog.hasUnsavedChanges(), "the reset is no unsaved change");
	}

	@Test
	void commemorativeMovedInItsGroupKeepsEveryCoinOnce() {
		CoinTypeGroup group = readCatalog(new DataFileIO()).getCountries().get(0).getParent();
		List<CoinType> coins = new ArrayList<>(group.getCoinTypes());
		// With coins [c0, c1, c2, c3], moving index 2 to 0 gives [c2, c0, c1, c3] and moving 1 to
		// 1 changes nothing. Moving 0 to 4, the size of the list, puts c2 after the last coin.
		group.moveCoinType(2, 0);
		assertEquals(List.of(coins.get(2), coins.get(0), coins.get(1), coins.get(3)), group.getCoinTypes());
		group.moveCoinType(1, 1);
		assertEquals(List.of(coins.get(2), coins.get(0), coins.get(1), coins.get(3)), group.getCoinTypes());
		group.moveCoinType(0, 4);
		assertEquals(List.of(coins.get(0), coins.get(1), coins.get(3), coins.get(2)), group.getCoinTypes());
	}

	static List<String> commemorativeGroups(Catalog catalog) {
		// The commemorative page is the last issue, and its group names carry markers such as * or
		// /2.
		return catalog.getIssues().get(catalog.getIssues().size() - 1).getItems().stream()
				.map(CoinTypeGroup::getName).collect(Collectors.toList());
	}

	@Test
	void commemorativeGroupsFollowTheSameMotifSettingOfTheCollectionRead() throws Exception {
		DataFileIO io = new DataFileIO();
		Catalog catalog = readCatalog(io);
		String off = dir.resolve("off.sme").toString();
		// off is written with the default setting from readCatalog and on is written after
		// sameMotif is set, so the two files differ in this setting.
		io.writeUserData(off, catalog);
		InstanceHolder.get().setSameMotif(true);
		Path on = dir.resolve("on.sme");
		io.writeUserData(on.toString(), catalog);

		// at start the import opens the last collection
		InstanceHolder.set(new UserPreferences());
		// Preferences were reset just before, so the 2005* group can only come from the file named
		// in the recent list.
		AppSettings.addRecentFile(new NamedFile(on.toFile(), "on"));
		DataFileIO started = new DataFileIO();
		Catalog shown = new Catalog();
		new ImportTask(started, false, true, shown, true).call();
		// The recent list is emptied right away, so later reads do not open on.sme.
		AppSettings.clearRecentFiles();
		assertTrue(commemorativeGroups(shown).contains("2005*"), commemorativeGroups(shown).toString());

		// Collection > Open
		started.createReadTask(off, shown).run();
		// Opening off must turn 2005* back into 2005, and opening on again must restore it, so the
		// setting follows each file read.
		assertTrue(commemorativeGroups(shown).contains("2005") && !commemorativeGroups(shown).contains("2005*"));
		started.createReadTask(on.toString(), shown).run();
		assertTrue(commemorativeGroups(shown).contains("2005*"));
	}

	@Test
	void oldDatCollectionIsMigratedAndOpened() throws Exception {
		DataFileIO io = new DataFileIO();
		Catalog catalog = readCatalog(io);
		firstVariant(catalog.getCountries().get(0)).setQuantity(4);
		firstVariant(catalog.getCountries().get(0)).setNominalValue(1.5);
		Path sme = dir.resolve("old.sme");
		io.writeUserData(sme.toString(), catalog);
		// the old format: Windows-1252 and decimal commas
		String text = Files.readString(sme, StandardCharsets.UTF_8).replaceAll("(?m)^(VAL|VIN|VA2|VI2)( .*)\\.", "$1$2,");
		Path dat = dir.resolve("old.dat");
		Files.write(dat, text.getBytes(Charset.forName("Cp1252")));
		// The .sme is deleted, so the size check below shows that reading the .dat wrote a new
		// .sme beside it.
		Files.delete(sme);

		DataFileIO io2 = new DataFileIO();
		Catalog reopened = readCatalog(io2);
		io2.readUserData(dat.toString(), reopened);
		assertEquals(4, firstVariant(reopened.getCountries().get(0)).getQuantity());
		assertEquals(1.5, firstVariant(reopened.getCountries().get(0)).getNominalValue(), 1e-9);
		assertTrue(Files.size(sme) > 0);

		// a .dat without the PRO, ITB and TAB lines still gives a whole .sme, beside it in a folder named *.data
		Path bare = Files.createDirectory(dir.resolve("old.data")).resolve("bare.dat");
		Files.writeString(bare, "CCM a comment\n", Charset.forName("Cp1252"));
		// migrateFile returns the path of the new .sme, placed in the same folder as the .dat.
		assertEquals(dir.resolve("old.data/bare.sme").toString(), new FileMigrator().migrateFile(bare.toString()));
		assertEquals("CCM a comment", Files.readString(dir.resolve("old.data/bare.sme")).trim());

		// a migration that fails gives no file name to read
		Path unreadable = dir.resolve("unreadable.dat");
		// The test expects the second line to make the migration fail, and migrateFile then
		// returns null.
		Files.writeString(unreadable, "CCM a comment\nLAN x\n", Charset.forName("Cp1252"));
		assertNull(new FileMigrator().migrateFile(unreadable.toString()));
	}

	@Test
	void programSettingsAreWrittenAndReadBack() throws Exception {
		DataFileIO io = new DataFileIO();
		Path recent = Files.createFile(dir.resolve("recent.sme"));
		AppSettings.clearRecentFiles();
		AppSettings.addRecentFile(new NamedFile(recent.toFile(), "Recent"));
		AppSettings.setAskOnExit(true);
		AppSettings.setEnabled(true);
		Translations.setFirstLanguage(Language.FRENCH);
		Translations.setSecondLanguage(Language.GERMAN);
		io.setWindow(new WindowSettings(false, 10, 20, 800, 600));
		InstanceHolder.get().setSelectedCoin(new WindowSettings(false, 30, 40, 500, 400));
		InstanceHolder.get().setZoomFactor(0.3);
		// Everything written is then set to other values, so each assertion after reading shows a
		// value that came from the file.
		io.writeProgramData();

		AppSettings.setAskOnExit(false);
		AppSettings.setEnabled(false);
		Translations.setFirstLanguage(Language.ENGLISH);
		Translations.setSecondLanguage(Language.ENGLISH);
		InstanceHolder.set(new UserPreferences());
		DataFileIO io2 = new DataFileIO();
		io2.readProgramData();
		// Reading twice checks that the recent list gets one entry per file, not two.
		io2.readProgramData();
		assertTrue(AppSettings.isAskOnExit());
		assertTrue(AppSettings.isEnabled());
		assertEquals(Language.FRENCH, Translations.getFirstLanguage());
		assertEquals(Language.GERMAN, Translations.getSecondLanguage());
		assertEquals(800, io2.getWindow().getWidth());
		assertEquals(500, InstanceHolder.get().getSelectedCoin().getWidth());
		assertEquals(0.3, InstanceHolder.get().getZoomFactor(), 1e-9);
		assertEquals(1, AppSettings.getRecentFiles().size(), "reading twice keeps one entry per file");
		assertEquals("Recent", ((NamedFile) AppSettings.getRecentFiles().get(0)).getLabel());
		assertFalse(AppSettings.isLocked(), "no registration without a valid key");
		// The languages and the other static settings are set back for later tests.
		Translations.setFirstLanguage(Language.ENGLISH);
		Translations.setSecondLanguage(Language.ENGLISH);
		AppSettings.setAskOnExit(false);
		AppSettings.clearRecentFiles();
	}

	@Test
	void missingProgramSettingsMeanTheFirstStart() throws Exception {
		Files.deleteIfExists(SYSTEM_FILE);
		// The flag is cleared first, so a true afterwards was set by reading the missing file.
		AppSettings.setModified(false);
		new DataFileIO().readProgramData();
		assertTrue(AppSettings.isModified());

		// a missing catalog file leaves the catalog empty
		Catalog catalog = new Catalog();
		// Reading a catalog file that does not exist must leave the catalog empty.
		new DataFileIO().readDataFile(dir.resolve("none.dat").toString(), catalog, true, false);
		assertTrue(catalog.getCountries().isEmpty());
	}
}
