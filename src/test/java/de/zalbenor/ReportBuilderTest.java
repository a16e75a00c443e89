/*
 * Builds reports from the catalog read by DataFileIOTest.readCatalog and checks their text. report
 * runs a ReportTask on the test thread and fetches the text that ReportBuilder kept as its last
 * report. own sets the same quantity on every real entry of a country, in its sets and in the
 * commemorative group its parent holds. Zoom level and grouping are set on the shared
 * InstanceHolder preferences, so each test sets those it relies on before it asks for a report.
 */
package de.zalbenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import de.zalbenor.model.Catalog;
import de.zalbenor.model.CoinType;
import de.zalbenor.model.CoinTypeGroup;
import de.zalbenor.model.CollectionItem;
import de.zalbenor.model.Issue;
import de.zalbenor.ui.InstanceHolder;
import de.zalbenor.ui.ListType;
import de.zalbenor.view.ReportPanelController;

import javafx.fxml.FXMLLoader;
import javafx.stage.Stage;

/**
 * The reports of a catalog read with the program's own DataFileIO.
 */
class ReportBuilderTest {

	private static String report(ListType type, Catalog catalog) {
		// call() runs synchronously here, and true means a report was made; getLastReport is
		// static, so it must be read right after the call.
		assertTrue(new ReportTask(type, catalog).call());
		return ReportBuilder.getLastReport();
	}

	private static void own(Issue country, int quantity) {
		// A copy, so adding the commemorative group does not change the country's own list of
		// sets.
		ArrayList<CoinTypeGroup> groups = new ArrayList<>(country.getItems());
		groups.add(country.getParent());
		for (CoinTypeGroup group : groups) {
			for (CoinType type : group.getCoinTypes()) {
				for (CollectionItem item : type.getEntries()) {
					// Placeholder entries stay at zero, so only real coins count as owned.
					if (!item.getCoin().isPlaceholder()) {
						item.setQuantity(quantity);
					}
				}
			}
		}
	}

	@Test
	void aReportThatCannotBeMadeClosesItsProgressDialog() throws Exception {
		// a catalog without countries, as a missing catalog file leaves it: showReport returns
		assertTrue(FxToolkit.call(() -> {
			FXMLLoader loader = new FXMLLoader(SME.class.getResource("view/ReportPanel.fxml"));
			loader.load();
			Stage stage = new Stage();
			stage.setTitle("So Many Euros");
			((ReportPanelController) loader.getController()).showReport(ListType.INVENTORY_CSV, new Catalog(), stage);
			// Reaching this line within FxToolkit's 60-second wait is the whole check: showReport
			// returned for a catalog that has no countries.
			return true;
		}));
	}

	@Test
	void searchAndOfferListsNameWhatIsMissingAndWhatIsSpare() {
		Catalog catalog = DataFileIOTest.readCatalog(new DataFileIO());
		Issue germany = catalog.getCountries().get(0);
		Issue france = catalog.getCountries().get(1);
		own(germany, 1);
		own(france, 3);
		InstanceHolder.get().setZoomLevel(2);

		String search = report(ListType.SEARCH_LIST_GROUPED_BY_YEARS, catalog);
		// A country is listed in the search list as its title followed by " (" only when something
		// is missing. Both fully owned countries are absent, while the third country, which owns
		// nothing, is present.
		assertFalse(search.contains(germany.getTitle() + " ("), search);
		assertFalse(search.contains(france.getTitle() + " ("), search);
		assertTrue(search.contains(catalog.getCountries().get(2).getTitle() + " ("), search);

		// with the swap threshold 2, one copy is kept and the rest is offered
		String offer = report(ListType.OFFER_LIST_GROUPED_BY_YEARS, catalog);
		// France, with 3 of each coin, goes above the threshold 2 and appears; Germany, with 1 of
		// each, has nothing to offer.
		assertTrue(offer.contains(france.getTitle()), offer);
		assertFalse(offer.contains(germany.getTitle()), offer);
	}

	@Test
	void inventoryTableLinesAreAllOfOneWidth() {
		Catalog catalog = DataFileIOTest.readCatalog(new DataFileIO());
		own(catalog.getCountries().get(0), 2);
		// Both grouping modes are checked, since each lays the table out with different columns.
		for (boolean variants : new boolean[] { false, true }) {
			InstanceHolder.get().setGroupingEnabled(variants);
			String table = report(ListType.INVENTORY, catalog);
			// Distinct line lengths joined by commas: a single value means every line of the table
			// has the same width.
			String widths = Arrays.stream(table.split("\n")).map(line -> String.valueOf(line.length()))
					.distinct().collect(Collectors.joining(","));
			assertEquals(1, widths.split(",").length, "line widths " + widths + "\n" + table);
			assertTrue(table.contains(catalog.getCountries().get(0).getTitle()));
		}
	}
}
