/*
 * Drives the search panel, the collection-comment panel and the CSV and text inventory reports.
 * The tests work on the catalog read by DataFileIOTest.readCatalog and on the shared
 * InstanceHolder and AppSettings. openSearch loads the search panel with its header, fills the
 * filter menus from the catalog and clears every filter. It returns the fx:id namespace, with the
 * header's statistics label added, so tests reach controls by name. check and rows act on that map
 * inside FxToolkit.call, because filters and table items belong to the JavaFX thread. The report
 * helper runs a ReportTask on the test thread and returns the last report's lines.
 */
package de.zalbenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.zalbenor.model.AppSettings;
import de.zalbenor.model.Catalog;
import de.zalbenor.model.CoinType;
import de.zalbenor.model.CoinTypeGroup;
import de.zalbenor.model.Issue;
import de.zalbenor.ui.CoinInfo;
import de.zalbenor.ui.CollectionFilter;
import de.zalbenor.ui.InstanceHolder;
import de.zalbenor.ui.ListType;
import de.zalbenor.view.CollectionCommentController;
import de.zalbenor.view.SearchPanelController;

import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.Clipboard;

/**
 * The search tab, the collection notes and the CSV inventory, driven as the main window drives them.
 */
class SearchNotesAndInventoryTest {

	@TempDir
	Path dir;

	/** Loads the search tab as MainLayoutController does; returns the fx:id namespace of the panel. */
	private static Map<String, Object> openSearch(Catalog catalog) throws Exception {
		// The header panel is loaded separately because the statistics line the tests read belongs
		// to it, not to the search panel.
		FXMLLoader header = new FXMLLoader(SME.class.getResource("view/CoinsHeaderPanel.fxml"));
		header.load();
		FXMLLoader loader = new FXMLLoader(SME.class.getResource("view/SearchPanel.fxml"));
		loader.load();
		SearchPanelController controller = loader.getController();
		controller.setHeaderPanelController(header.getController());
		controller.populateFilterMenus(catalog);
		((Button) loader.getNamespace().get("clearAllFiltersButton")).fire();
		((TextField) loader.getNamespace().get("tfSearchText")).setText("");
		// The label from the header's namespace is put into the search namespace under
		// "statistics", so one map serves both panels.
		loader.getNamespace().put("statistics", header.getNamespace().get("statisticLabel"));
		return loader.getNamespace();
	}

	/**
	 * Marks the item as selected and then fires it, as a click would do both. Items with other
	 * text stay as they are, and a matching item that is not a CheckMenuItem fails on the cast.
	 */
	private static void check(MenuButton menu, String text) {
		for (MenuItem item : menu.getItems()) {
			if (item.getText().equals(text)) {
				((CheckMenuItem) item).setSelected(true);
				item.fire();
			}
		}
	}

	private static List<CoinInfo> rows(Map<String, Object> search) {
		// Copies the current items into a new list, so a list taken before a filter change keeps
		// the old rows for comparison.
		return ((TableView<CoinInfo>) search.get("table")).getItems().stream().collect(Collectors.toList());
	}

	@Test
	void countryFilterAndTextGiveJustTheMatchingRowsAndTheirCsv() throws Exception {
		Catalog catalog = DataFileIOTest.readCatalog(new DataFileIO());
		String italy = catalog.getCountries().get(2).getTitle();
		FxToolkit.call(() -> {
			Map<String, Object> search = openSearch(catalog);
			List<CoinInfo> all = rows(search);
			check((MenuButton) search.get("mbCountries"), italy);
			((TextField) search.get("tfSearchText")).setText("COLOS");
			List<CoinInfo> shown = rows(search);
			// The expected rows come from the unfiltered list: the Italian title and "colos"
			// anywhere in description, motif or notes, ignoring case. Example: the search text
			// "COLOS" still finds a lowercase match. assertEquals also requires the same order.
			List<CoinInfo> expected = all.stream().filter(r -> r.getName().equals(italy) && (r.getDescription()
					+ r.getMotif() + r.getNotes()).toLowerCase().contains("colos")).collect(Collectors.toList());
			assertFalse(expected.isEmpty());
			assertEquals(expected, shown);
			// The statistics line reports the shown count as " of N variants", where N is the
			// number of rows after filtering.
			assertTrue(((Label) search.get("statistics")).getText().contains(" of " + shown.size() + " variants"));

			String csv = Exporter.tableToText((TableView<?>) search.get("table"), ";");
			List<String> lines = Arrays.asList(csv.split("\n"));
			// One header line plus one line per shown row. Splitting with a limit of -1 keeps
			// trailing empty fields, so a row with an empty last column still counts 10 fields.
			assertEquals("Country;Year;Detail;Denomination;Title;Notes;Mintage;Value 1;Value 2;Number", lines.get(0));
			assertEquals(shown.size() + 1, lines.size());
			for (int i = 0; i < shown.size(); i++) {
				CoinInfo row = shown.get(i);
				String line = lines.get(i + 1);
				assertTrue(line.startsWith(italy + ";" + row.getYear() + ";" + row.getDetail() + ";" + row.getLabel() + ";"), line);
				assertEquals(10, line.split(";", -1).length, line);
			}
			((Button) search.get("clipboardCsvButton")).fire();
			// The clipboard button must copy exactly the text that tableToText built, separator
			// included.
			assertEquals(csv, Clipboard.getSystemClipboard().getString());
			return null;
		});

		// in standard mode the rows are coins; "more than one piece" keeps only those counted twice or more
		CoinType twice = catalog.getCountries().get(0).getItems().get(0).getCoinTypes().get(2);
		// Entries 1 and 2 of this coin type each get 1, two pieces in all. The French coin gets a
		// single piece, so only this type passes the "more than one piece" filter.
		twice.getEntries().get(1).setQuantity(1);
		twice.getEntries().get(2).setQuantity(1);
		catalog.getCountries().get(1).getItems().get(0).getCoinTypes().get(0).getEntries().get(1).setQuantity(1);
		InstanceHolder.get().setGroupingEnabled(false);
		List<CoinInfo> shown = FxToolkit.call(() -> {
			Map<String, Object> search = openSearch(catalog);
			// A fresh panel is opened so the new quantities and the switched-off grouping are read
			// when its menus and rows are built.
			check((MenuButton) search.get("mbNumbers"), CollectionFilter.MULTIPLE_PIECES_IN_THE_COLLECTION.toString());
			return rows(search);
		});
		assertEquals(1, shown.size());
		// The only row left is the coin type with two counted entries.
		assertEquals(twice, shown.get(0).getSource());
	}

	@Test
	void yearFilterListsTheYearsOfTheCountriesShown() throws Exception {
		Catalog catalog = DataFileIOTest.readCatalog(new DataFileIO());
		Issue france = catalog.getCountries().get(1);
		// France gets a 2008 year code and is then switched off. The year menu still ends at 2007,
		// so a year that only the hidden country has is not offered.
		france.linkYearCode(2008, 2008);
		france.setDisabled(true);
		List<String> years = FxToolkit.call(() -> ((MenuButton) openSearch(catalog).get("mbYears")).getItems().stream()
				.map(MenuItem::getText).collect(Collectors.toList()));
		assertEquals("2007", years.get(years.size() - 1), years.toString());
	}

	@Test
	void inventoryCsvHasALineWithTheCountsForEachSetAndCommemorative() {
		Catalog catalog = DataFileIOTest.readCatalog(new DataFileIO());
		Issue germany = catalog.getCountries().get(0);
		CoinTypeGroup set = germany.getItems().get(0);
		// Coin types 0 and 7 of the first German set get 3 and 1, and the first commemorative gets
		// 2. That fills the 1 Cent and 2 Euro columns and one commemorative line.
		set.getCoinTypes().get(0).getEntries().get(1).setQuantity(3);
		set.getCoinTypes().get(7).getEntries().get(1).setQuantity(1);
		CoinType commemorative = germany.getParent().getCoinTypes().get(0);
		commemorative.getEntries().get(1).setQuantity(2);

		InstanceHolder.get().setGroupingEnabled(false);
		List<String> lines = report(ListType.INVENTORY_CSV, catalog);
		assertEquals("Country;Year;Set;1 Cent;2 Cent;5 Cent;10 Cent;20 Cent;50 Cent;1 Euro;2 Euro", lines.get(0));
		// Without complete numbers an owned column shows X and an unowned one stays empty. France,
		// which owns nothing, has only empty columns.
		assertTrue(lines.contains("Germany;2002-2007;Circulation coins;X;;;;;;;X"), lines.toString());
		assertTrue(lines.contains("France;2002-2007;Circulation coins;;;;;;;;"), lines.toString());
		assertTrue(lines.contains("Germany;2006;" + commemorative.getTitle() + ";;;;;;;;X"), lines.toString());
		// Three leading columns plus eight face values make 11 fields on every line, header
		// included.
		lines.forEach(line -> assertEquals(11, line.split(";", -1).length, line));

		InstanceHolder.get().setDisplayNumbersComplete(true);
		lines = report(ListType.INVENTORY_CSV, catalog);
		// With complete numbers the counts replace X; unowned set columns show 0, while a
		// commemorative line keeps its other columns empty.
		assertTrue(lines.contains("Germany;2002-2007;Circulation coins;3;0;0;0;0;0;0;1"), lines.toString());
		assertTrue(lines.contains("Germany;2006;" + commemorative.getTitle() + ";;;;;;;;2"), lines.toString());

		// variants: one line per year and mint mark, commemoratives per variant
		InstanceHolder.get().setGroupingEnabled(true);
		lines = report(ListType.INVENTORY_CSV, catalog);
		// With grouping the header moves Year behind Set and adds Detail, so each line has 12
		// fields. The first data line is Germany's 2002 set with detail A.
		assertEquals("Country;Set;Year;Detail;1 Cent;2 Cent;5 Cent;10 Cent;20 Cent;50 Cent;1 Euro;2 Euro", lines.get(0));
		assertEquals("Germany;Circulation coins;2002;A;3;0;0;0;0;0;0;1", lines.get(1));
		assertTrue(lines.contains("Germany;" + commemorative.getTitle() + ";2006;A;;;;;;;;2"), lines.toString());
		lines.forEach(line -> assertEquals(12, line.split(";", -1).length, line));

		// the text table shows each commemorative title whole
		InstanceHolder.get().setGroupingEnabled(false);

		// with a comma as separator, a title with a comma keeps the columns
		AppSettings.setFieldSeparator(",");
		// try/finally puts ";" back even when the report fails, since the separator is a static
		// setting that later tests read.
		try {
			lines = report(ListType.INVENTORY_CSV, catalog);
		} finally {
			AppSettings.setFieldSeparator(";");
		}
		// Guards the check below: it only proves something if the title really contains a comma.
		assertTrue(commemorative.getTitle().contains(","), commemorative.getTitle());
		// Still 11 fields when splitting on commas, so a comma inside the title did not add a
		// column.
		lines.forEach(line -> assertEquals(11, line.split(",", -1).length, line));
		String table = String.join("\n", report(ListType.INVENTORY, catalog));
		for (CoinType coin : germany.getParent().getCoinTypes()) {
			// Each commemorative title of Germany must stand whole between a space and " |" in a
			// table cell.
			assertTrue(table.contains(" " + coin.getTitle() + " |"), coin.getTitle() + "\n" + table);
		}
	}

	private static List<String> report(ListType type, Catalog catalog) {
		assertTrue(new ReportTask(type, catalog).call());
		// Split on "\n" so tests can look for whole lines; String.split drops trailing empty
		// strings, so a final newline adds no empty line.
		return Arrays.asList(ReportBuilder.getLastReport().split("\n"));
	}

	@Test
	void collectionCommentIsSavedAndReopened() throws Exception {
		DataFileIO io = new DataFileIO();
		Catalog catalog = DataFileIOTest.readCatalog(io);
		// Setting the text area through the bound controller is what changes the catalog's
		// comment.
		FxToolkit.call(() -> {
			FXMLLoader loader = new FXMLLoader(SME.class.getResource("view/CollectionCommentPanel.fxml"));
			loader.load();
			((CollectionCommentController) loader.getController()).bindCollection(catalog);
			((TextArea) loader.getNamespace().get("commentTextArea")).setText("bought in Rome\nswap #2 with Anna");
			return null;
		});
		// The comment edit alone is enough to mark the collection as changed.
		assertTrue(catalog.hasUnsavedChanges(), "an edited comment is an unsaved change");
		String file = dir.resolve("notes.sme").toString();
		io.writeUserData(file, catalog);

		// A fresh DataFileIO and catalog, so the comment can only come back from the written file.
		DataFileIO io2 = new DataFileIO();
		Catalog reopened = DataFileIOTest.readCatalog(io2);
		io2.readUserData(file, reopened);
		String shown = FxToolkit.call(() -> {
			FXMLLoader loader = new FXMLLoader(SME.class.getResource("view/CollectionCommentPanel.fxml"));
			loader.load();
			((CollectionCommentController) loader.getController()).bindCollection(reopened);
			return ((TextArea) loader.getNamespace().get("commentTextArea")).getText();
		});
		// The reopened text keeps the line break, but the '#' typed before the 2 is gone.
		assertEquals("bought in Rome\nswap 2 with Anna", shown);
		// A catalog just read from a file has no unsaved changes.
		assertFalse(reopened.hasUnsavedChanges());
	}
}
