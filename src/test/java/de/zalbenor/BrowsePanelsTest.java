/*
 * Drives the main window as a user would. Each test reads the shipped catalog through
 * DataFileIOTest.readCatalog and opens a coin's tab with open. It then reaches coin panels, detail
 * tabs and tables through split and coinPanel, whose casts follow the nesting of the layout.
 * Clicks are fired straight at nodes with click, and every step that touches the scene graph goes
 * through FxToolkit.call. The assertions then read the model, so each one checks that a UI action
 * reached the collection.
 */
package de.zalbenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import de.zalbenor.model.Catalog;
import de.zalbenor.model.CoinFactory;
import de.zalbenor.model.CoinType;
import de.zalbenor.model.CollectionItem;
import de.zalbenor.model.Issue;
import de.zalbenor.ui.Theme;
import de.zalbenor.view.CountryIdentificationsPanelController;
import de.zalbenor.view.MainLayoutController;

import javafx.event.Event;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

/**
 * Browsing by country and by face value: coin panels, coin data table and years list,
 * reached as the user reaches them, by a double click on a coin.
 */
class BrowsePanelsTest {

	/** Reads the shipped catalog, opens the main window and double-clicks the coin in the other view. */
	private static TabPane open(Catalog catalog, CoinType coin, boolean countryMode) throws Exception {
		// The returned TabPane is the content of whichever main tab the double click left
		// selected, so callers work on the set tabs of that coin.
		return FxToolkit.call(() -> {
			FXMLLoader loader = new FXMLLoader(SME.class.getResource("view/MainLayout.fxml"));
			BorderPane layout = loader.load();
			MainLayoutController main = loader.getController();
			main.setCollection(catalog);
			main.setWindow(new Stage());
			main.getWindow().setScene(new Scene(layout));
			main.onCoinDoubleClick(coin, countryMode, false);
			TabPane mainTabs = (TabPane) layout.lookup("#mainTabPane");
			return (TabPane) mainTabs.getSelectionModel().getSelectedItem().getContent();
		});
	}

	/** The coin panels and the detail tabs of the selected inner tab. */
	private static SplitPane split(TabPane setTabs) {
		// The cast chain mirrors the nesting of a set tab, a BorderPane with a SplitPane in its
		// centre. If that layout changes, it fails here with a ClassCastException.
		return (SplitPane) ((BorderPane) setTabs.getSelectionModel().getSelectedItem().getContent()).getCenter();
	}

	private static Node coinPanel(TabPane setTabs, int index) {
		// Item 0 of the split holds the coin panels inside a ScrollPane, and index counts them in
		// the order the pane holds its children.
		BorderPane coins = (BorderPane) split(setTabs).getItems().get(0);
		return ((Pane) ((ScrollPane) coins.getCenter()).getContent()).getChildren().get(index);
	}

	private static void click(Node node, int clicks, boolean shift, boolean ctrl) throws Exception {
		FxToolkit.call(() -> {
			// The event is fired directly at the node, so no hit test runs and the zero
			// coordinates do not matter. The eight false flags leave alt, meta, the three
			// button-down states, synthesized, popup trigger and still-since-press off.
			Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, clicks,
					shift, ctrl, false, false, false, false, false, false, false, false, null));
			return null;
		});
	}

	@Test
	void plusAndMinusCountCopiesInStepsWithinTheLimits() throws Exception {
		Catalog catalog = DataFileIOTest.readCatalog(new DataFileIO());
		Issue germany = catalog.getCountries().get(0);
		CoinType cent = germany.getItems().get(0).getCoinTypes().get(0);
		Parent panel = (Parent) coinPanel(open(catalog, cent, false), 0);
		Node plus = panel.lookup("#plusButton");
		Node minus = panel.lookup("#minusButton");

		// A plain, a shift and a ctrl click on plus are expected to give 111 in the default entry
		// together. The country statistics and the coin number label must agree with it.
		click(plus, 1, false, false);
		click(plus, 1, true, false);
		click(plus, 1, false, true);
		assertEquals(111, cent.getEntry(CoinFactory.getDefault()).getQuantity());
		assertEquals(111, germany.createFlagged(false).getItemsInCollection());
		assertEquals("111", ((Label) panel.lookup("#coinNumber")).getText());

		cent.getEntries().get(1).setQuantity(9);	// a variant: minus merges it into the default entry
		// With 111 in the default entry and 9 in the variant, the total of 120 is expected to drop
		// by 10 to 110, all of it now in the default entry.
		click(minus, 1, true, false);
		assertEquals(110, cent.getEntry(CoinFactory.getDefault()).getQuantity());
		assertEquals(0, cent.getEntries().get(1).getQuantity());

		// Starting 50 below Theme.DEFAULT_LIMIT, a ctrl click on plus must end exactly at the
		// limit, so the step is capped there.
		cent.getEntry(CoinFactory.getDefault()).setQuantity(Theme.DEFAULT_LIMIT - 50);
		click(plus, 1, false, true);
		assertEquals(Theme.DEFAULT_LIMIT, cent.getSelectedUnits());
		cent.getEntry(CoinFactory.getDefault()).setQuantity(50);
		// Likewise a ctrl click on minus from 50 must stop at 0, and the statistics and the label
		// must follow.
		click(minus, 1, false, true);
		assertEquals(0, cent.getSelectedUnits());
		assertEquals(0, germany.createFlagged(false).getItemsInCollection());
		assertEquals("0", ((Label) panel.lookup("#coinNumber")).getText());
	}

	@Test
	void coinDataTableShowsVariantsYearSubtotalsAndTotal() throws Exception {
		Catalog catalog = DataFileIOTest.readCatalog(new DataFileIO());
		CoinType cent = catalog.getCountries().get(0).getItems().get(0).getCoinTypes().get(0);
		List<CollectionItem> entries = cent.getEntries();
		entries.get(1).setQuantity(2);	// 2002 A
		entries.get(2).setQuantity(3);	// 2002 D
		entries.get(6).setQuantity(1);	// 2003 A
		TabPane setTabs = open(catalog, cent, false);
		// A single click on the coin picture fills the detail tabs, item 1 of the split, with the
		// coin data table.
		click(((Parent) coinPanel(setTabs, 0)).lookup("#coinPicture"), 1, false, false);

		// The rows come from the first table view found in the selected detail tab.
		List<?> rows = FxToolkit.call(() -> ((TableView<?>) ((TabPane) split(setTabs).getItems().get(1))
				.getSelectionModel().getSelectedItem().getContent().lookup(".table-view")).getItems());
		assertEquals(6 * (5 + 2) + 1, rows.size(), "per year 5 variants, subtotal and separator; then the total");
		// Rows 0 to 4 are the five 2002 variants, so row 5 is the 2002 subtotal with 2 + 3 = 5
		// copies and the summed mintage of entries 1 to 5. Row 6 is the separator, and row 12 is
		// the 2003 subtotal with 1 copy.
		CollectionItem subtotal2002 = (CollectionItem) rows.get(5);
		assertEquals(5, subtotal2002.getQuantity());
		assertEquals(entries.subList(1, 6).stream().mapToLong(CollectionItem::getMintage).sum(), subtotal2002.getMintage());
		assertEquals(1, ((CollectionItem) rows.get(12)).getQuantity());
		// The last row is the total over all years: 2 + 3 + 1 = 6.
		assertEquals(6, ((CollectionItem) rows.get(rows.size() - 1)).getQuantity());
	}

	@Test
	void yearsListEditsReachTheCollection() throws Exception {
		Catalog catalog = DataFileIOTest.readCatalog(new DataFileIO());
		Issue germany = catalog.getCountries().get(0);
		TabPane setTabs = open(catalog, germany.getItems().get(0).getCoinTypes().get(0), false);
		@SuppressWarnings("unchecked")
		TableView<Object> table = FxToolkit.call(() -> {
			// The last inner tab is the years list, and its table sits two BorderPanes deep.
			setTabs.getSelectionModel().select(setTabs.getTabs().get(setTabs.getTabs().size() - 1));	// years list
			return (TableView<Object>) ((BorderPane) ((BorderPane) setTabs.getSelectionModel().getSelectedItem().getContent()).getCenter()).getCenter();
		});
		int row = 1;	// 2002 A; row 0 is the unknown variant
		@SuppressWarnings("unchecked")
		TableColumn<Object, Integer> cent5 = (TableColumn<Object, Integer>) table.getColumns().get(6);
		FxToolkit.call(() -> {
			// Firing the commit event runs the column's commit handler with the value 7 without
			// opening an editor.
			Event.fireEvent(cent5, new TableColumn.CellEditEvent<>(table, new TablePosition<>(table, row, cent5),
					TableColumn.editCommitEvent(), 7));
			return null;
		});
		CoinType fiveCent = germany.getItems().get(0).getCoinTypes().get(2);
		assertEquals("5 Cent", cent5.getText());
		assertEquals(7, fiveCent.getEntries().get(1).getQuantity());
		assertEquals(7, germany.createFlagged(false).getItemsInCollection());

		// a cell that shows a variant's description, reused for an empty row below the last, shows none
		List<Tooltip> tooltips = FxToolkit.call(() -> {
			// A table creates its cells only once it is shown and laid out, so it is put into a
			// visible stage first.
			Stage stage = new Stage();
			stage.setScene(new Scene(new BorderPane(table), 1000, 600));
			stage.show();
			table.layout();
			TableCell<?, ?> cell = table.lookupAll(".table-cell").stream().map(node -> (TableCell<?, ?>) node)
					.filter(candidate -> candidate.getTableColumn() == cent5 && candidate.getIndex() > 0).findFirst().get();
			Tooltip described = cell.getTooltip();
			// Moving the cell's row to items.size(), one past the last item, turns it into an
			// empty row.
			cell.getTableRow().updateIndex(table.getItems().size());
			stage.hide();
			return Arrays.asList(described, cell.getTooltip());
		});
		assertNotNull(tooltips.get(0));
		assertNull(tooltips.get(1));
	}

	@Test
	void countryIdentificationsShowEachRangeOnceWhenShownAgain() throws Exception {
		Issue germany = DataFileIOTest.readCatalog(new DataFileIO()).getCountries().get(0);
		List<Integer> rows = FxToolkit.call(() -> {
			FXMLLoader loader = new FXMLLoader(SME.class.getResource("view/CountryIdentificationsPanel.fxml"));
			loader.load();
			CountryIdentificationsPanelController panel = loader.getController();
			// The table is taken from the loader's namespace by its fx:id.
			TableView<?> table = (TableView<?>) loader.getNamespace().get("table");
			panel.showCountry(germany);
			// Showing the same country twice must give the same row count, so the second call
			// replaces the rows instead of adding to them.
			int once = table.getItems().size();
			panel.showCountry(germany);
			return Arrays.asList(once, table.getItems().size());
		});
		assertTrue(rows.get(0) > 0);
		assertEquals(rows.get(0), rows.get(1));
	}

	@Test
	void doubleClickOpensTheTabOfTheCoinsGroupWhenEarlierGroupsHaveNoTab() throws Exception {
		Catalog catalog = DataFileIOTest.readCatalog(new DataFileIO());
		catalog.getCountries().get(0).setDisabled(true);	// Germany's 2007 and 2006/2 groups lose their tabs
		// A country's getParent gives its group of commemorative coin types, and entry 2 of it is
		// the coin expected in the 2006 tab.
		CoinType italy2006 = catalog.getCountries().get(2).getParent().getCoinTypes().get(2);
		TabPane setTabs = open(catalog, italy2006, true);
		assertEquals("2006", FxToolkit.call(() -> setTabs.getSelectionModel().getSelectedItem().getText()));
	}
}
