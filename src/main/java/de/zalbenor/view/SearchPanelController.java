/*
 * Drives a search panel that lists coins from a Catalog in a filterable, sortable table and
 * exports the visible rows as CSV. populateFilterMenus loads CoinInfo rows from the catalog and
 * builds check-box menus for year, country, denomination and piece count. It then restores the
 * selections held in the static savedFilters, which outlives any one controller instance. Each
 * apply*Filter method reads its menu, writes the selection back to savedFilters, sets one match
 * flag on every CoinInfo and relabels its menu button. refreshFilters then makes the FilteredList
 * re-test every row and pushes fresh statistics to the header panel. initialize,
 * setHeaderPanelController and setMainLayoutController must all have run before
 * populateFilterMenus or the export buttons are used.
 */
package de.zalbenor.view;

import de.zalbenor.model.AppSettings;
import de.zalbenor.model.Catalog;
import de.zalbenor.model.CoinType;
import de.zalbenor.model.CoinTypeGroup;
import de.zalbenor.model.CoinValue;
import de.zalbenor.model.CollectionItem;
import de.zalbenor.model.CollectionStatistics;
import de.zalbenor.model.Issue;
import de.zalbenor.Exporter;
import de.zalbenor.ui.CollectionFilter;
import de.zalbenor.ui.HighlightTableCell;
import de.zalbenor.ui.SearchFilter;
import de.zalbenor.ui.CoinInfo;
import de.zalbenor.ui.InstanceHolder;
import de.zalbenor.ui.DoubleRangeConverter;
import de.zalbenor.ui.DoubleFormatter;
import de.zalbenor.ui.IntegerFormatter;
import de.zalbenor.ui.IntRangeConverter;
import de.zalbenor.ui.LongFormatter;
import de.zalbenor.ui.LongRangeConverter;
import de.zalbenor.ui.Translations;
import de.zalbenor.ui.Theme;
import de.zalbenor.ui.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellDataFeatures;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.stage.FileChooser;
import javafx.util.Callback;
import javafx.util.converter.DefaultStringConverter;

public class SearchPanelController {

	static final Logger log = Logger.getLogger(SearchPanelController.class.getName());

	/**
	 * Static, so the selections made in one panel are restored when a new controller is built; it
	 * stays null until the first populateFilterMenus call creates it.
	 */
	private static SearchFilter savedFilters = null;
	
	@FXML private Label lbDenominations;
	@FXML private MenuButton mbDenominations;

	@FXML private Label lbCountries;
	@FXML private MenuButton mbCountries;

	@FXML private Label lbYears;
	@FXML private MenuButton mbYears;

	@FXML private Label lbNumbers;
	@FXML private MenuButton mbNumbers;
	
	@FXML private TextField tfSearchText;

	@FXML private TableView table;
	
	@FXML private Button clearAllFiltersButton;
	@FXML private Button selectEverythingButton;
	@FXML private Button saveAsCsvButton;
	@FXML private Button clipboardCsvButton;

	/**
	 * Holds every loaded row, whether it matches or not; the filter and statistics loops walk this
	 * list, while the table only sees the filtered view.
	 */
	private ObservableList<CoinInfo> items = FXCollections.observableArrayList();

	/**
	 * Wraps items and shows only rows whose matchesFilters() is true; it is created in initialize
	 * and re-evaluated by refreshFilters.
	 */
	private FilteredList<CoinInfo> filteredItems;

	private CoinsHeaderPanelController headerPanelController = null;
	
	/**
	 * Must be set before any filter is applied, because updateHeaderStatistics calls setCollection
	 * on it without a null check.
	 */
	public void setHeaderPanelController(CoinsHeaderPanelController controller) {
		this.headerPanelController = controller;
	}

	@FXML
	private void initialize(){

		/* Labels */
		lbDenominations.setText(Translations.translate("NOMINALS"));
		lbCountries.setText(Translations.translate("COUNTRIES"));
		lbYears.setText(Utils.capitalize(Translations.translate("YEARS")));
		lbNumbers.setText(Utils.capitalize(Translations.translate("PIECES")));
		clearAllFiltersButton.setText(Translations.translate("CLEAR_ALL"));
		selectEverythingButton.setText(Translations.translate("SELECT_ALL"));
		saveAsCsvButton.setText(Translations.translate("SAVE_AS") + " (CSV)");		
		clipboardCsvButton.setText(Translations.translate("CLIPBOARD") + " (CSV)");		
		
		/* start with empty list */
		filteredItems = new FilteredList<>(items, p -> true);//Pass the data to a filtered list
		
		// The predicate only reads the per-row match flags; the apply*Filter methods set those
		// flags, so this predicate never changes which row fields it looks at.
		filteredItems.setPredicate(p -> {
			return p.matchesFilters();
		});
		SortedList<CoinInfo> sortedData = new SortedList<>(filteredItems);        //Wrap the FilteredList in a SortedList. 
		sortedData.comparatorProperty().bind(table.comparatorProperty());         //Bind the SortedList comparator to the TableView comparator.
		table.setItems(sortedData);	//Add sorted (and filtered) data to the table.
		
		table.setStyle("-fx-background-color: " + Theme.DARK_GREY);
		table.setStyle("-fx-background-color: " + Theme.WHITE_SMOKE);

		/* allow copying of cells to the clipboard */
		table.getSelectionModel().setCellSelectionEnabled(true);

		/* shown when no record matches the filters */
		table.setPlaceholder(new Label(Translations.translate("NO_MATCHING_RECORDS")));
		
		// Columns are built here, once, because which columns exist depends on whether grouping is
		// enabled.
		createTableColumns();
		
		/* language-sensitive menu button labels, if nothing set */
		mbYears.setText("(" + Translations.translate("NO_FILTER_SELECTED") + ")");
		mbCountries.setText("(" + Translations.translate("NO_FILTER_SELECTED") + ")");
		mbDenominations.setText("(" + Translations.translate("NO_FILTER_SELECTED") + ")");	
		mbNumbers.setText("(" + Translations.translate("NO_FILTER_SELECTED") + ")");	

		/* the Year filter is hidden, if the collection is not year-based */
		if (!InstanceHolder.get().isGroupingEnabled()) {
			lbYears.setVisible(false);
			mbYears.setVisible(false);
		}

	}

	/**
	 * Must run after initialize, since it fills the menus created there and calls loadItems, which
	 * needs the catalog stored on the next line.
	 */
	public void populateFilterMenus(Catalog collection) {

		this.collection = collection;

		boolean isYearSelected = false;
		
		// Year entries run from 1999 up to this value, inclusive; if the catalog's last year is
		// below 1999, the year menu stays empty.
		int maxYear = collection.getLastYear(false);
		mbYears.getItems().clear();
		for (int i = 1999; i <= maxYear; i++){
			if (InstanceHolder.get().isYearSelected(i)) {
				continue;
			}
			// The year is kept as an Integer in user data; applyYearFilter casts it back and
			// matches it against CoinInfo.getYear().
			CheckMenuItem item = new CheckMenuItem(i + "");
			item.setUserData(i);
			if (savedFilters != null && savedFilters.getYears().contains(i)) {
				item.setSelected(true);
				isYearSelected = true;
			}
			item.setOnAction(e -> applyYearFilter(true));
			mbYears.getItems().add(item);
		}
		
		boolean isCountrySelected = false;
		
		mbCountries.getItems().clear();
		for (Issue issue : collection.getCountries()){
			if (issue.isActive()) {
				CheckMenuItem item = new CheckMenuItem(issue.getTitle());
				// The menu stores the title, but saved filters hold the issue code, so a restore
				// compares codes while filtering later compares titles.
				item.setUserData(issue.getTitle());
				if (savedFilters != null && savedFilters.getCountries().contains(issue.getCode())) {
					item.setSelected(true);
					isCountrySelected = true;
				}
				item.setOnAction(e -> applyCountryFilter(true));
				mbCountries.getItems().add(item);
			}
		}
		
		boolean isDenominationSelected = false;
		
		mbDenominations.getItems().clear();
		for (CoinValue value : collection.getIssues()){
			if (!value.isCatalogued()){
				continue;
			}
			String label = value.getValueLabel();
			// Every commemorative value shares this one label, so several commemorative entries
			// produce menu items with identical text.
			if (value.isCommemorative()){
				label = "2 Euro " + Translations.translate("CC");
			}
			CheckMenuItem item = new CheckMenuItem(label);
			item.setUserData(label);
			// Commemoratives are saved under the fixed code 201 and other values under their face
			// value; applyDenominationFilter uses the same mapping when it saves, so both sides
			// must stay in step.
			int nominal = value.isCommemorative() ? 201 : value.getFaceValue();
			if (savedFilters != null && savedFilters.getNominals().contains(nominal)) {
				item.setSelected(true);
				isDenominationSelected = true;
			}
			item.setOnAction(e -> applyDenominationFilter(true));
			mbDenominations.getItems().add(item);
		}

		boolean isNumberSelected = false;
		mbNumbers.getItems().clear();
		// The three items carry their CollectionFilter constant as user data, and
		// applyNumberFilter compares those constants against each row's quantity class.
		CheckMenuItem item1 = new CheckMenuItem(CollectionFilter.MISSING_IN_THE_COLLECTION + "");
		item1.setUserData(CollectionFilter.MISSING_IN_THE_COLLECTION);
		if (savedFilters != null && savedFilters.getNumbers().contains(CollectionFilter.MISSING_IN_THE_COLLECTION)) {
			item1.setSelected(true);
			isNumberSelected = true;
		}
		item1.setOnAction(e -> applyNumberFilter(true));

		CheckMenuItem item2 = new CheckMenuItem(CollectionFilter.ONE_PIECE_IN_THE_COLLECTION + "");
		item2.setUserData(CollectionFilter.ONE_PIECE_IN_THE_COLLECTION);
		if (savedFilters != null && savedFilters.getNumbers().contains(CollectionFilter.ONE_PIECE_IN_THE_COLLECTION)) {
			item2.setSelected(true);
			isNumberSelected = true;
		}
		item2.setOnAction(e -> applyNumberFilter(true));
		
		CheckMenuItem item3 = new CheckMenuItem(CollectionFilter.MULTIPLE_PIECES_IN_THE_COLLECTION + "");
		item3.setUserData(CollectionFilter.MULTIPLE_PIECES_IN_THE_COLLECTION);
		if (savedFilters != null && savedFilters.getNumbers().contains(CollectionFilter.MULTIPLE_PIECES_IN_THE_COLLECTION)) {
			item3.setSelected(true);
			isNumberSelected = true;
		}
		item3.setOnAction(e -> applyNumberFilter(true));
		
		mbNumbers.getItems().addAll(item1, item2, item3);

		/* initial load of items from data model */
		loadItems();

		/* apply saved filters, if they exist */
		if (savedFilters == null) {
			// On the very first call there is nothing to restore, so an empty filter is created
			// and no flags are set.
			savedFilters = new SearchFilter();
		} else {
			// pre-set filter, if one was used in saved filters
			if (isYearSelected || isCountrySelected || isDenominationSelected || isNumberSelected || savedFilters.getNote() != null) {
				if (isYearSelected) {
					applyYearFilter(false);
				}
				if (isCountrySelected) {
					applyCountryFilter(false);
				}
				if (isDenominationSelected) {
					applyDenominationFilter(false);
				}
				if (isNumberSelected) {
					applyNumberFilter(false);
				}
				if (savedFilters.getNote() != null) {
					// The text listener is not attached yet, so setText does not trigger
					// filtering; applySearchText therefore has to be called explicitly here.
					tfSearchText.setText(savedFilters.getNote());
					applySearchText(false);
				}
				refreshFilters();
			}
		}

		// Registered last so that restoring the text above does not refresh early; from now on
		// every edit re-filters and refreshes at once.
		tfSearchText.textProperty().addListener((observable, oldValue, newValue) -> {
			applySearchText(true);
		});

	}

	/**
	 * Initial creation of table columns
	 */
	private void createTableColumns(){

		/* remove previous columns first */
		table.getColumns().clear();

		TableColumn tcCountry = new TableColumn(Translations.translate("COUNTRY"));
		// Each call wraps the current value in a new property, so a cell shows the value read at
		// that moment and is not bound to later changes in the CoinInfo.
		tcCountry.setCellValueFactory((Callback<CellDataFeatures, ObservableValue>) p -> {
			SimpleStringProperty property = new SimpleStringProperty();
			property.setValue(((CoinInfo)p.getValue()).getName());
			return property;
		});
		tcCountry.setCellFactory(HighlightTableCell.createFactory(new DefaultStringConverter(), null, Pos.CENTER_LEFT, true, r -> false, false, false));
		tcCountry.setUserData(true);
		
		// Stays null in grouping mode; setColumnWidth skips null columns, and the Set column is
		// only added in the branch without grouping.
		TableColumn tcSet = null;
		if (!InstanceHolder.get().isGroupingEnabled()) { // present only if Years are not used
			tcSet = new TableColumn(Translations.translate("SET"));
			tcSet.setCellValueFactory((Callback<CellDataFeatures, ObservableValue>) p -> {
				SimpleStringProperty property = new SimpleStringProperty();
				property.setValue(((CoinInfo)p.getValue()).getSetName());
				return property;
			});
			tcSet.setCellFactory(HighlightTableCell.createFactory(new DefaultStringConverter(), null, Pos.CENTER_LEFT, true, r -> false, false, false));
			tcSet.setUserData(true);
		}
					
		TableColumn tcLabel = new TableColumn(Translations.translate("COIN_NOMINAL"));
		tcLabel.setCellValueFactory((Callback<CellDataFeatures, ObservableValue>) p -> {
			SimpleStringProperty property = new SimpleStringProperty();
			property.setValue(((CoinInfo)p.getValue()).getLabel());
			return property;
		});
		tcLabel.setCellFactory(HighlightTableCell.createFactory(new DefaultStringConverter(), null, Pos.CENTER_LEFT, true, r -> false, false, false));
		tcLabel.setUserData(true);
		
		TableColumn tcTitle = new TableColumn(Translations.translate("TITLE"));
		tcTitle.setCellValueFactory((Callback<CellDataFeatures, ObservableValue>) p -> {
			SimpleStringProperty property = new SimpleStringProperty();
			property.setValue(((CoinInfo)p.getValue()).getDescription());
			return property;
		});
		tcTitle.setCellFactory(HighlightTableCell.createFactory(new DefaultStringConverter(), null, Pos.CENTER_LEFT, false, r -> false, false, false));
		tcTitle.setUserData(true);

		TableColumn tcMotive = new TableColumn(Translations.translate("MOTIVE"));
		tcMotive.setCellValueFactory((Callback<CellDataFeatures, ObservableValue>) p -> {
			SimpleStringProperty property = new SimpleStringProperty();
			property.setValue(((CoinInfo)p.getValue()).getMotif());
			return property;
		});
		tcMotive.setCellFactory(HighlightTableCell.createFactory(new DefaultStringConverter(), null, Pos.CENTER_LEFT, false, r -> false, false, true));
		tcMotive.setUserData(false);
				
		TableColumn tcQuantity = new TableColumn(Translations.translate("NUMBER"));
		tcQuantity.setCellValueFactory((Callback<CellDataFeatures, ObservableValue>) p -> {
			SimpleObjectProperty property = new SimpleObjectProperty<>();
			property.setValue(((CoinInfo)p.getValue()).getQuantity());
			return property;
		});
		// Only the quantity and the two value columns pass a row predicate that reads the CoinInfo
		// swap comparison; every other column passes a constant false.
		tcQuantity.setCellFactory(HighlightTableCell.createFactory(new IntRangeConverter(0, Theme.DEFAULT_LIMIT), new IntegerFormatter(true, false), Pos.CENTER_RIGHT, false, r -> ((CoinInfo)r).isSwapQuantityDifferent(), false, false));
		tcQuantity.setUserData(true);
		
		TableColumn tcCopies = new TableColumn(Translations.translate("COPIES"));
		tcCopies.setCellValueFactory((Callback<CellDataFeatures, ObservableValue>) p -> {
			SimpleObjectProperty property = new SimpleObjectProperty<>();
			property.setValue(((CoinInfo)p.getValue()).getMintage());
			return property;
		});
		tcCopies.setCellFactory(HighlightTableCell.createFactory(new LongRangeConverter(0L, 0L), new LongFormatter(true, true), Pos.CENTER_RIGHT, false, r -> false, false, false));
		tcCopies.setUserData(true);
		
		/* only for Year-based collections */
		
		TableColumn tcYear = null;
		TableColumn tcDetail = null;
		TableColumn tcNotes = null;
		
		TableColumn tcValue1 = null;
		TableColumn tcValue2 = null;
		
		// Year, Detail, Notes and both Value columns exist only when grouping is enabled;
		// otherwise they stay null and are never added to the table.
		if (InstanceHolder.get().isGroupingEnabled()) { // present only if Years are used

			tcYear = new TableColumn(Translations.translate("YEAR"));
			tcYear.setCellValueFactory((Callback<CellDataFeatures, ObservableValue>) p -> {
				SimpleObjectProperty property = new SimpleObjectProperty<>();
				property.setValue(((CoinInfo)p.getValue()).getYear());
				return property;
			});
			tcYear.setCellFactory(HighlightTableCell.createFactory(new IntRangeConverter(0, Theme.DEFAULT_LIMIT), new IntegerFormatter(false, false), Pos.CENTER, true, r -> false, false, false));
			tcYear.setEditable(false);
			tcYear.setUserData(true);
			
			tcDetail = new TableColumn(Translations.translate("DETAIL"));
			tcDetail.setCellValueFactory((Callback<CellDataFeatures, ObservableValue>) p -> {
				SimpleStringProperty property = new SimpleStringProperty();
				property.setValue(((CoinInfo)p.getValue()).getDetail());
				return property;
			});
			tcDetail.setCellFactory(HighlightTableCell.createFactory(new DefaultStringConverter(), null, Pos.CENTER_LEFT, true, r -> false, false, false));
			tcDetail.setUserData(true);
			
			tcNotes = new TableColumn(Translations.translate("NOTES"));
			tcNotes.setCellValueFactory((Callback<CellDataFeatures, ObservableValue>) p -> {
				SimpleStringProperty property = new SimpleStringProperty();
				property.setValue(((CoinInfo)p.getValue()).getNotes());
				return property;
			});
			tcNotes.setCellFactory(HighlightTableCell.createFactory(new DefaultStringConverter(), null, Pos.CENTER_LEFT, false, r -> false, false, true));
			tcNotes.setUserData(true);
			
			tcValue1 = new TableColumn(Translations.translate("VALUE") + " 1");
			tcValue1.setCellValueFactory((Callback<CellDataFeatures, ObservableValue>) p -> {
				SimpleObjectProperty property = new SimpleObjectProperty<>();
				property.setValue(((CoinInfo)p.getValue()).getValue1());
				return property;
			});
			tcValue1.setCellFactory(HighlightTableCell.createFactory(new DoubleRangeConverter(0.0, 99999.0), new DoubleFormatter(), Pos.CENTER_RIGHT, false, r -> ((CoinInfo)r).isSwapValue1Different(), false, false));
			tcValue1.setUserData(true);
	
			tcValue2 = new TableColumn(Translations.translate("VALUE") + " 2");
			tcValue2.setCellValueFactory((Callback<CellDataFeatures, ObservableValue>) p -> {
				SimpleObjectProperty property = new SimpleObjectProperty<>();
				property.setValue(((CoinInfo)p.getValue()).getValue2());
				return property;
			});
			tcValue2.setCellFactory(HighlightTableCell.createFactory(new DoubleRangeConverter(0.0, 99999.0), new DoubleFormatter(), Pos.CENTER_RIGHT, false, r -> ((CoinInfo)r).isSwapValue2Different(), false, false));
			tcValue2.setUserData(true);
	
			setColumnWidth(tcYear, 70, true);
			setColumnWidth(tcDetail, 150, true);
			
			tcNotes.setMinWidth(120);
			tcNotes.setPrefWidth(200);
			tcNotes.setMaxWidth(240);
						
			setColumnWidth(tcValue1, 70, true);
			setColumnWidth(tcValue2, 70, true);
		}
		
		// A narrow last column whose cells come from JumpToCoinCellFactory, which is given this
		// controller; it uses a fixed width instead of a flexible one.
		TableColumn tcEmpty = new TableColumn("");
		tcEmpty.setCellValueFactory(new PropertyValueFactory(""));
		tcEmpty.setCellFactory(new JumpToCoinCellFactory(this));
		tcEmpty.setUserData(false);
		
		
		setColumnWidth(tcCountry, 120, true);
		setColumnWidth(tcSet, 245, true);
		setColumnWidth(tcLabel, 120, true);
		setColumnWidth(tcTitle, 170, true);
		setColumnWidth(tcQuantity, 60, true);
		setColumnWidth(tcCopies, 100, true);
		setColumnWidth(tcEmpty, 28, false);
		
		tcMotive.setMinWidth(80);

		// With grouping the order is Country, Year, Detail, Label, Title, Motive, Notes, Copies,
		// Value 1, Value 2, Quantity and the last column; without grouping it is Country, Set,
		// Label, Title, Motive, Copies, Quantity and the last column.
		int index = 0;
		table.getColumns().add(index++, tcCountry);
		if (InstanceHolder.get().isGroupingEnabled()) {
			table.getColumns().add(index++, tcYear);
			table.getColumns().add(index++, tcDetail);
		} else {
			table.getColumns().add(index++, tcSet);	// added instead of Year;
		}
		table.getColumns().add(index++, tcLabel);
		table.getColumns().add(index++, tcTitle);
		table.getColumns().add(index++, tcMotive);
		if (InstanceHolder.get().isGroupingEnabled()) {
			table.getColumns().add(index++, tcNotes);	// added only for Years, but not for Sets;
		}
		table.getColumns().add(index++, tcCopies);
		if (InstanceHolder.get().isGroupingEnabled()) {
			table.getColumns().add(index++, tcValue1);
			table.getColumns().add(index++, tcValue2);
		}
		table.getColumns().add(index++, tcQuantity);
		table.getColumns().add(index++, tcEmpty);
		
	}

	/**
	 * Min and preferred width are both set to width; a flexible column may grow to 1.2 times that,
	 * so 120 allows up to 144, and a fixed one stays at exactly width. A null column is ignored.
	 */
	private void setColumnWidth(TableColumn column, int width, boolean flexible) {
		if (column != null) {
			column.setMinWidth(width);
			column.setPrefWidth(width);
			if (flexible) {
				column.setMaxWidth(width * 1.2);
			} else {
				column.setMaxWidth(width);
			}
		}
	}

	private Catalog collection = null;

	/**
	 * Rebuilds items from the current catalog; one row is added per selectable, non-placeholder
	 * entry when grouping is on, or one per coin type otherwise.
	 */
	private void loadItems() {

		/* reset cached items */
		items.clear();
		
		for (Issue issue : collection.getCountries()){
			if (issue.isDisabled()) { // coins from such should not appear in search;
				continue;
			}

			// An issue's own groups are searched together with its parent group, if it has one, so
			// coins from the parent also appear under this issue.
			ArrayList<CoinTypeGroup> groups = new ArrayList<>();
			groups.addAll(issue.getItems());
			if (issue.getParent() != null){
				groups.add(issue.getParent());
			}

			for (CoinTypeGroup coinGroup : groups) {
				
				for (CoinType coinType : coinGroup.getCoinTypes()) {
					
					if (InstanceHolder.get().isGroupingEnabled()) {
						for (CollectionItem coin : coinType.getEntries()) {
							if (coin.getCoin().isPlaceholder()) {
								continue;
							}
							if (!coin.isSelectable()) {	// only selectable entries are shown;
								continue;
							}
							CoinInfo coinData = new CoinInfo(coin);
							this.items.add(coinData);
						}
					} else {
						CoinInfo coinData = new CoinInfo(coinType);
						this.items.add(coinData);
					}
				}
			}

		}
		
	}
	
	@FXML
	private void clearAllFiltersButtonClicked(){
		setAllFilters(false);
	}
	
	@FXML
	private void selectEverythingButtonClicked(){
		setAllFilters(true);
	}

	/**
	 * Used by both Clear all (false) and Select all (true). Only menus whose check state actually
	 * changed are re-applied, and the table is refreshed just once at the end.
	 */
	private void setAllFilters(boolean value) {

		boolean yearsChanged = false;
		
		// Years are touched only in grouping mode, which matches the year menu being hidden in
		// initialize when grouping is off.
		if (InstanceHolder.get().isGroupingEnabled()) { // present only if Years are used
			for (MenuItem mi : mbYears.getItems()){
				if (((CheckMenuItem)mi).isSelected() != value) {
					((CheckMenuItem)mi).setSelected(value);
					yearsChanged = true;
				}
			}
		}
		if (yearsChanged) {
			applyYearFilter(false);
		}

		boolean countriesChanged = false;
		for (MenuItem mi : mbCountries.getItems()){
			if (((CheckMenuItem)mi).isSelected() != value) {
				((CheckMenuItem)mi).setSelected(value);
				countriesChanged = true;
			}
		}
		if (countriesChanged) {
			applyCountryFilter(false);
		}

		boolean denominationsChanged = false;
		for (MenuItem mi : mbDenominations.getItems()){
			if (((CheckMenuItem)mi).isSelected() != value) {
				((CheckMenuItem)mi).setSelected(value);
				denominationsChanged = true;
			}
		}
		if (denominationsChanged) {
			applyDenominationFilter(false);
		}

		boolean numbersChanged = false;
		for (MenuItem mi : mbNumbers.getItems()){
			if (((CheckMenuItem)mi).isSelected() != value) {
				((CheckMenuItem)mi).setSelected(value);
				numbersChanged = true;
			}
		}
		if (numbersChanged) {
			applyNumberFilter(false);
		}
		
		// do not need to re-apply search text filter;
		
		if (yearsChanged || countriesChanged || denominationsChanged || numbersChanged) {
			// in result of any change, need to refresh table;
			refreshFilters();
		}
		
	}
	

	/**
	 * The rows' match flags change inside the CoinInfo objects without any list change event, so
	 * the predicate is replaced to make the FilteredList test every row again.
	 */
	private void refreshFilters() {

		filteredItems.setPredicate(p -> {
			return true;
		});
		filteredItems.setPredicate(p -> {
			return p.matchesFilters();
		});

		updateHeaderStatistics();
	}

	/**
	 * Counts over items using matchesFilters() directly rather than the table's list, so the
	 * header shows the rows that pass the filters regardless of table sorting.
	 */
	private void updateHeaderStatistics() {

		CollectionStatistics st = new CollectionStatistics();

		HashMap<Integer, Boolean> yearMap = new HashMap<>();
		
		for (CoinInfo item : items) {
			if (item.matchesFilters()) {
				st.add(item.getStatistics());
				// Rows are grouped by coin type serial, and yearMap remembers per serial whether a
				// row with pieces has been seen yet.
				Integer year = item.getCoinTypeSerial();
				if (InstanceHolder.get().isGroupingEnabled()) {
					Boolean isFound = yearMap.get(year);
					if (isFound == null) {
						// Added once per distinct serial, the first time a matching row with that
						// serial is met.
						st.add(new CollectionStatistics(0,0,0,0,1,0,0,0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0));
						isFound = false;
						yearMap.put(year, isFound);
					}
					// Added at most once per serial, for the first matching row whose quantity is
					// above zero; later rows with pieces are not counted again.
					if (!isFound && item.getQuantity() > 0) {
						st.add(new CollectionStatistics(0,0,1,0,0,0,0,0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0));
						yearMap.put(year, true);
					}
				}
			}
		}
		
		headerPanelController.setCollection(st);
	}

	/**
	 * With apply false the caller is expected to call refreshFilters itself after setting several
	 * filters.
	 */
	private void applyYearFilter(boolean apply) {

		HashMap<Integer, Boolean> filtered = new HashMap<>();
		
		String summaryText = "";
		
		ArrayList<Integer> years = new ArrayList<>();
		for (MenuItem mi : mbYears.getItems()){
			if (((CheckMenuItem)mi).isSelected()){
				filtered.put((Integer)mi.getUserData(), true);
				summaryText += (((Integer)mi.getUserData()).intValue() + ", ");
				years.add((Integer)mi.getUserData());
			}
		}
		savedFilters.setYears(years);
		summaryText = stripTrailingSeparator(summaryText);
		
		// The number of checked years; zero means no year restriction at all, so every row is
		// marked as matching.
		Integer select = filtered.keySet().size();

		for (CoinInfo item : items) {
			
			if (select != 0 && filtered.get(item.getYear()) == null) {
				item.setYearMatch(false);
			} else {
				item.setYearMatch(true);
			}
		}
		
		// Up to six years are listed by name, for example "2020, 2021"; seven or more are shown as
		// a count followed by the translated suffix.
		if (select == 0) {
			mbYears.setText("(" + Translations.translate("NO_FILTER_SELECTED") + ")");
		} else if (select > 6) {
			mbYears.setText(select + " " + Translations.translate("YEARS_SELECTED"));
		} else {
			mbYears.setText(summaryText);
		}

		if (apply) {
			refreshFilters();
		}
		
	}	

	/**
	 * Rows are matched by CoinInfo.getName() against the checked titles, while savedFilters
	 * receives the matching issue codes.
	 */
	private void applyCountryFilter(boolean apply) {

		HashMap<String, Boolean> filtered = new HashMap<>();
		
		String summaryText = "";

		ArrayList<String> countries = new ArrayList<>();
		
		for (MenuItem mi : mbCountries.getItems()){
			if (((CheckMenuItem)mi).isSelected()){
				String country = (String)mi.getUserData();
				filtered.put(country, true);
				summaryText += (country + ", ");
				
				// find country code by country name filter value ;
				for (Issue issue : collection.getCountries()) {
					// Takes the first issue with that title; if none matches, the title still
					// filters rows but no code is saved for it.
					if (issue.getTitle().equals(country)) {
						countries.add(issue.getCode());
						break;
					}
				}
			}
		}

		savedFilters.setCountries(countries);

		summaryText = stripTrailingSeparator(summaryText);

		Integer select = filtered.keySet().size();

		for (CoinInfo item : items) {
			
			if (select != 0 && filtered.get(item.getName()) == null) {
				item.setCountryMatch(false);
			} else {
				item.setCountryMatch(true);
			}
		}
		
		// More than three countries are shown as a count; up to three are listed by title.
		if (select == 0) {
			mbCountries.setText("(" + Translations.translate("NO_FILTER_SELECTED") + ")");
		} else if (select > 3) {
			mbCountries.setText(select + " " + Translations.translate("COUNTRIES_SELECTED"));
		} else {
			mbCountries.setText(summaryText);
		}
		
		if (apply) {
			refreshFilters();
		}
		
	}

	/**
	 * Rows are matched by CoinInfo.getLabel() against the checked menu labels, and the saved list
	 * holds face values, or 201 for the commemorative label.
	 */
	private void applyDenominationFilter(boolean apply) {

		HashMap<String, Boolean> filtered = new HashMap<>();

		
		String summaryText = "";

		ArrayList<Integer> denominations = new ArrayList<>();
		
		for (MenuItem mi : mbDenominations.getItems()){
			if (((CheckMenuItem)mi).isSelected()){
				String denomination = (String)mi.getUserData();
				filtered.put(denomination, true);
				summaryText += (denomination + ", ");

				// Repeats the label construction from populateFilterMenus so that a checked label
				// maps back to the same saved code; the first catalog value with that label wins.
				for (CoinValue coin : collection.getIssues()) {
					String label = coin.getValueLabel();
					if (coin.isCommemorative()){
						label = "2 Euro " + Translations.translate("CC");
					}
					if (!label.equals(denomination)) {
						continue;
					}
					denominations.add(coin.isCommemorative() ? 201 : coin.getFaceValue());
					break;
				}
			}
		}
		savedFilters.setNominals(denominations);
		summaryText = stripTrailingSeparator(summaryText);

		Integer select = filtered.keySet().size();

		for (CoinInfo item : items) {
			
			if (select != 0 && filtered.get(item.getLabel()) == null) {
				item.setFaceValueMatch(false);
			} else {
				item.setFaceValueMatch(true);
			}
		}
		
		// More than four denominations are shown as a count; up to four are listed.
		if (select == 0) {
			mbDenominations.setText("(" + Translations.translate("NO_FILTER_SELECTED") + ")");
		} else if (select > 4) {
			mbDenominations.setText(select + " " + Translations.translate("NOMINALS_SELECTED"));
		} else {
			mbDenominations.setText(summaryText);
		}
		
		if (apply) {
			refreshFilters();
		}
		
	}

	/**
	 * Rows are classed by how many pieces the collection holds, and only the CollectionFilter
	 * constants that are checked pass.
	 */
	private void applyNumberFilter(boolean apply) {

		HashMap<CollectionFilter, Boolean> filtered = new HashMap<>();
		
		String summaryText = "";

		ArrayList<CollectionFilter> issuers = new ArrayList<>();
		
		for (MenuItem mi : mbNumbers.getItems()){
			if (((CheckMenuItem)mi).isSelected()){
				filtered.put((CollectionFilter)mi.getUserData(), true);
				summaryText += (mi.getText() + ", ");
				issuers.add((CollectionFilter)mi.getUserData());
			}
		}
		savedFilters.setNumbers(issuers);
		
		summaryText = stripTrailingSeparator(summaryText);
		
		Integer select = filtered.keySet().size();

		for (CoinInfo item : items) {
			
			// Quantities above 1 are folded into code 2, so a row with 5 pieces is looked up as
			// code 2, while 0 and 1 are passed through unchanged.
			if (select != 0 && filtered.get(CollectionFilter.fromCode(item.getQuantity() > 1 ? 2 : item.getQuantity())) == null) {
				item.setNumberMatch(false);
			} else {
				item.setNumberMatch(true);
			}
		}
		
		if (select == 0) {
			mbNumbers.setText("(" + Translations.translate("NO_FILTER_SELECTED") + ")");
		} else if (select > 1) {
			mbNumbers.setText(select + " " + Translations.translate("FILTERS_SELECTED"));
		} else {
			mbNumbers.setText(summaryText);
		}
		
		if (apply) {
			refreshFilters();
		}
	}

	/**
	 * Matching is case-insensitive and uses substring search over description, motif and, when
	 * present, notes. An empty search string matches every row, because indexOf of an empty string
	 * is 0.
	 */
	private void applySearchText(boolean apply) {

		String filter = tfSearchText.getText();
		if (filter != null) {
			filter = filter.toLowerCase();
			for (CoinInfo item : items) {
				if (item.getDescription().toLowerCase().indexOf(filter) > -1 || item.getMotif().toLowerCase().indexOf(filter) > -1 || (item.getNotes() != null && item.getNotes().toLowerCase().indexOf(filter) > -1)) {
					item.setTextMatch(true);
				} else {
					item.setTextMatch(false);
				}
			}
			// Unlike the other filters, a null text never triggers a refresh, even when apply is
			// true.
			if (apply) {
				refreshFilters();
			}
		} else {	// no filter

			for (CoinInfo item : items) {
				item.setTextMatch(true);
			}
			
		}

		// The lower-cased text is what gets saved, so a restored search shows in lower case; a
		// null text saves null, and populateFilterMenus treats that as having no search to
		// restore.
		savedFilters.setNote(filter);
		
	}
	
	/**
	 * Removes the last two characters, which the summary loops always append as ", "; for example
	 * "1, 2, " becomes "1, 2". Strings shorter than two characters, including the empty summary,
	 * are returned unchanged.
	 */
	private static String stripTrailingSeparator(String summary) {
		if (summary != null && summary.length() >= 2) {
			return summary.substring(0, summary.length() - 2);
		} else {
			return summary;
		}
	}

	/**
	 * Supplies the owner window for the file dialog and for error dialogs, so it must be set
	 * before either export action runs.
	 */
	MainLayoutController mainLayoutController = null;

	public void setMainLayoutController(MainLayoutController mainLayout) {
		this.mainLayoutController = mainLayout;
	}

	@FXML
	private void saveAsCsvButtonClicked(){

		FileChooser fc = new FileChooser();
		fc.setTitle(Translations.translate("SAVE_DATA"));

		File currentDir = null;

		// Starts the dialog in the folder of the catalog's last saved file; if there is no such
		// path, or it has no parent folder, the user's home folder is used instead.
		if (collection.getLastFilePath() != null) {
			currentDir = new File(collection.getLastFilePath()).getParentFile();
		}
		
		// No path from previously saved file;
		if (currentDir == null) {
			currentDir = new File(System.getProperty("user.home"));
		}

		fc.setInitialDirectory(currentDir);
		fc.getExtensionFilters().addAll(
				new FileChooser.ExtensionFilter("CSV", "*.csv"));
		File file = fc.showSaveDialog(mainLayoutController.getWindow());

		log.info("Selected file: " + file);
		// The save dialog returns null when the user cancels it; nothing is written in that case.
		if (file == null) {
			log.finest("Saving was cancelled in file choser dialog.");
			return;
		}

		log.info("Saving into file " + file.getAbsolutePath());

		// The table's items are the filtered and sorted list, so the export is built from that
		// view rather than from every loaded row; the field separator comes from the application
		// settings.
		String line = Exporter.tableToText(this.table, AppSettings.getFieldSeparator());
		
		writeCsvFile(file, line);

		log.info("Saving completed.");
	
	}
	
	@FXML
	private void clipboardCsvButtonClicked(){

		// Uses the same text as the file export, placed on the system clipboard as plain text.
		final ClipboardContent content = new ClipboardContent();
		content.putString(Exporter.tableToText(this.table, AppSettings.getFieldSeparator()));
		Clipboard.getSystemClipboard().setContent(content);
		
		log.info("Search results copied into clipboard.");
	}
	
	/**
	 * Overwrites the target file with a byte order mark followed by the text, encoded as UTF-8.
	 */
	public void writeCsvFile(File file, String text) {
		
		Path path = Paths.get(file.getAbsolutePath());

		try (BufferedWriter writer = Files.newBufferedWriter(path, Charset.forName("UTF8"))) {
	        writer.write(0xFEFF); // byte order mark
			writer.write(text);
		    writer.close();

		} catch (IOException e) {
			log.severe("Error while writing CSV file: " + e);
			e.printStackTrace();
			Utils.showError(e.getMessage(), mainLayoutController.getWindow());
		}

	}
    
}
