/*
 * Shows collection statistics for either a whole catalog or a single collectible, as a heatmap
 * next to a summary table whose rows are grouped by country, year or nominal value. showCatalog
 * and showCollectible are the entry points. Each one paints the heatmap only on its first call,
 * rebuilds the table columns for the grouping mode, refills the shared rows list and then sets the
 * table tooltip from the newly stored selection and mode. Every fill ends with a total row and a
 * changes row, where the changes row is the unflagged totals minus the flagged totals. A
 * double-click on the table calls the same entry points again with the next grouping mode, and
 * initialize must have run first because it creates the heatmap.
 */
package de.zalbenor.view;

import de.zalbenor.model.CoinValue;
import de.zalbenor.model.Collectible;
import de.zalbenor.model.Catalog;
import de.zalbenor.model.CollectionStatistics;
import de.zalbenor.model.Issue;
import de.zalbenor.ui.AlbumColor;
import de.zalbenor.ui.CoinComparison;
import de.zalbenor.ui.DoubleFormatter;
import de.zalbenor.ui.DoubleRangeConverter;
import de.zalbenor.ui.GroupingMode;
import de.zalbenor.ui.HighlightTableCell;
import de.zalbenor.ui.InstanceHolder;
import de.zalbenor.ui.IntRangeConverter;
import de.zalbenor.ui.IntegerFormatter;
import de.zalbenor.ui.Language;
import de.zalbenor.ui.RowItem;
import de.zalbenor.ui.Theme;
import de.zalbenor.ui.Translations;
import de.zalbenor.ui.Utils;
import de.zalbenor.ui.ViewMode;

import java.util.Comparator;
import java.util.Iterator;
import java.util.function.Predicate;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.util.Callback;
import javafx.util.converter.DefaultStringConverter;

/**
 * Displays a heatmap and a detail table for summarized information for either
 * a Collectible or a Catalog. Information is distinguished by a GroupingMode.
 */
public class OverviewPanelController {

	private static final Logger logger = Logger.getLogger(OverviewPanelController.class.getName());

	// --- Members ---------------------------------------------------------------
	// Reference to the main controller class
	private MainLayoutController mainController = null;

    @FXML
    private FlowPane flowPane;
    @FXML
	private TableView table;
	@FXML
	private BorderPane borderPane;
	
	/**
	 * Created once in initialize and painted only by the first show call, because later calls find
	 * shown already true.
	 */
	private EuroHeatMap heatMap;

	/**
	 * After each show call exactly one of selectedCatalog and selectedCollectible is non-null;
	 * tableClicked uses whichever is set to decide what a double-click regroups.
	 */
	private Catalog selectedCatalog = null;
	private Collectible selectedCollectible = null;
	/**
	 * The mode of the rows currently displayed. tableClicked and updateTooltip read it to work out
	 * the next mode.
	 */
	private GroupingMode grouping = null;
	/**
	 * Becomes true after the first showCatalog or showCollectible call, so the heatmap keeps its
	 * first colouring while the table is regrouped.
	 */
	boolean shown = false;

	/**
	 * The backing list of the table, bound in initialize; the fill methods clear it and append
	 * CoinComparison rows.
	 */
	private ObservableList rows = FXCollections.observableArrayList();
		
	// --- Methods ---------------------------------------------------------------

	@FXML
	private void initialize() {

		table.setItems(this.rows);
		table.setStyle("-fx-background-color: " + Theme.DARK_GREY);
		table.getSelectionModel().setCellSelectionEnabled(true);
		// Custom sort: every sort, including a header click, goes through this policy. Hidden rows
		// always sort after the others, then locked rows, whatever direction the user picked,
		// because these checks run before the view's comparator. Returning true tells the table
		// the sort was handled.
		table.sortPolicyProperty().set((Callback<TableView, Boolean>) view -> {
			Comparator comparator = (Comparator<CoinComparison>) (r1, r2) -> {
                if (r1.isHidden())
                	return 1;
                else if (r2.isHidden())
                	return -1;
                else if (r1.isLocked())
                	return 1;
                else if (r2.isLocked())
                	return -1;
                // With no sort column selected the view comparator is null, so only hidden and
                // locked rows are moved.
                return view.getComparator() == null ? 0 : view.getComparator().compare(r1, r2);
            };
			
	        FXCollections.sort(table.getItems(), comparator);
		    return true;
		});

		// A filter sees the click before the header handles it. The refresh is deferred with
		// runLater so that it runs after the header click has been processed.
		table.addEventFilter(MouseEvent.MOUSE_CLICKED, mouseEvent -> {
		if (mouseEvent.getTarget().getClass().getName().contains("TableColumnHeader")) {
				Platform.runLater(() -> table.refresh());
			}
		});


		heatMap = new EuroHeatMap();
		borderPane.setCenter(heatMap.createPane());
		borderPane.setStyle("-fx-border-width: 5; -fx-border-color: " + Theme.SLATE_GREY + ";");

		flowPane.getChildren().clear();
		// RIGHT puts the table first and the map after it, DO_NOT_DISPLAY leaves the map out of
		// the layout entirely, and any other alignment puts the map first.
		switch (InstanceHolder.get().getAlignment()) {
            case RIGHT:
				flowPane.getChildren().add(table);
				flowPane.getChildren().add(borderPane);
				break;
			case DO_NOT_DISPLAY:
				flowPane.getChildren().add(table);
				break;
			default:
				flowPane.getChildren().add(borderPane);
				flowPane.getChildren().add(table);
				break;
		}
	}

	/**
	 * Is called by the main application to give a reference back to itself.
	 * 
	 * @param mainController
	 */
	public void setMainController(MainLayoutController mainController) {
		this.mainController = mainController;		
	}

	/**
	 * Cases are told apart by isAvailable. An available collectible is treated as an Issue and its
	 * country is filled solid, while any other collectible is treated as a CoinValue and coloured
	 * from its statistics. The last heatmap argument is true only when grouping is enabled and the
	 * item type is VARIANTS.
	 */
	public void showCollectible(Collectible collectible, GroupingMode mode) {

		if (collectible.isAvailable()) {
			if (!shown) {
				heatMap.fillCountry(((Issue) collectible).getCode(), 100.0, AlbumColor.BLACK_SINGLE_HUE, true);
			}
		}
		else {
			if (!shown) {
				heatMap.fillFromStatistics((CoinValue) collectible, InstanceHolder.get().getPalette(),
						InstanceHolder.get().isGroupingEnabled() ?
								InstanceHolder.get().getItemType() == ViewMode.VARIANTS : false);
			}
		}

		// Stored before buildColumns because buildColumns checks selectedCollectible when it
		// decides whether to add the coins column group.
		this.selectedCollectible = collectible;
		buildColumns(mode);
		fillRowsFromCollectible(collectible, mode);

		// updateTooltip reads grouping and both selections, so it has to run after all of them are
		// assigned.
		this.grouping = mode;
		this.selectedCatalog = null;
		this.shown = true;

		updateTooltip();
	}

	/**
	 * The catalog heatmap follows the same first-call-only rule and uses the same VARIANTS flag as
	 * showCollectible.
	 */
	public void showCatalog(Catalog catalog, GroupingMode mode) {

		if (!shown) {
			heatMap.fillFromCountries(catalog, InstanceHolder.get().getPalette(),
					InstanceHolder.get().isGroupingEnabled() ?
							InstanceHolder.get().getItemType() == ViewMode.VARIANTS : false);
		}

		buildColumns(mode);
		fillRowsFromCatalog(catalog, mode);

		this.grouping = mode;
		this.selectedCatalog = catalog;
		this.selectedCollectible = null;
		this.shown = true;

		updateTooltip();
	}

	/**
	 * The tooltip names the list a double-click will switch to. It is set only when tableClicked
	 * would actually react: grouping enabled, a catalog shown, or the hierarchy case. Otherwise
	 * the tooltip is cleared.
	 */
	private void updateTooltip() {
		// hierarchy is true only when grouping is disabled and the shown collectible is a
		// non-available CoinValue that is commemorative. That is the one case in which
		// tableClicked regroups without grouping enabled.
		boolean hierarchy = !InstanceHolder.get().isGroupingEnabled() ?
				(selectedCollectible != null ? (!selectedCollectible.isAvailable() ?
						((CoinValue) selectedCollectible).isCommemorative() : false) : false) : false;
		String header = "";
		// The header matches the next mode in tableClicked. For example, catalog BY_COUNTRY with
		// grouping enabled moves to BY_YEAR, so the label is YEARS_LIST; with grouping disabled it
		// moves to BY_NOMINAL, so the label is COIN_LIST.
		if (grouping == GroupingMode.BY_COUNTRY)
			header = Translations.translate(
					InstanceHolder.get().isGroupingEnabled() || hierarchy ? "YEARS_LIST" : "COIN_LIST");
		else if (grouping == GroupingMode.BY_YEAR)
			if (selectedCollectible != null ? !selectedCollectible.isAvailable() : false)
				header = Translations.translate("COUNTRY_LIST");
			else
				header = Translations.translate("COIN_LIST");
		else
			if (selectedCatalog != null)
				header = Translations.translate("COUNTRY_LIST");
			else
				header = Translations.translate("YEARS_LIST");
	
		if (InstanceHolder.get().isGroupingEnabled() || selectedCatalog != null || hierarchy)
			table.setTooltip(new Tooltip(Translations.translate("DOUBLE_CLICK_TABLE") + " \"" + header + "\""));
		else
			table.setTooltip(null);
	}

	/**
	 * Rebuilds every column from scratch on each show call. It creates the name column, the item
	 * count, the nested coins and variants groups of collected, max and percent, and the values
	 * group. Only some columns are added, depending on mode and the grouping setting. Each
	 * highlight predicate asks the row for its matching hasChanged flag, or always returns false.
	 */
	private void buildColumns(GroupingMode mode) {

		table.getColumns().clear();
		double columnWidth = 1;
		String label = null;
		
		if (mode == GroupingMode.BY_COUNTRY)
			label = Translations.translate("COUNTRY");
		else if (mode == GroupingMode.BY_YEAR)
			label = Translations.translate("YEAR");
		else
			label = Translations.translate("COIN_NOMINAL");
		// The first column heading names the grouping (country, year or nominal), and its cells
		// show each row's name.
		TableColumn<CoinComparison, String> typeCol = new TableColumn<>(label);
		typeCol.setCellValueFactory(cellData -> {
			SimpleObjectProperty<String> property = new SimpleObjectProperty<>();
			property.setValue(cellData.getValue().getName());
			return property;
		});
		typeCol.setCellFactory(HighlightTableCell.createFactory(new DefaultStringConverter(), null, Pos.CENTER_LEFT,
				true, (Predicate<RowItem>) row -> false, false, false));

		TableColumn<CoinComparison, Integer> numberCol = new TableColumn<>(Translations.translate("NUMBER"));
		numberCol.setCellValueFactory(data -> {
			SimpleObjectProperty property = new SimpleObjectProperty<>();
			property.setValue(data.getValue().getOriginal().getItemsInCollection());
			return property;
		});
		numberCol.setCellFactory(HighlightTableCell.createFactory(
				new IntRangeConverter(0, Theme.DEFAULT_LIMIT), new IntegerFormatter(true, false),
				Pos.CENTER_RIGHT, false, (Predicate<RowItem>) row -> ((CoinComparison)
						row).hasChangedItems(), false, false));
		numberCol.setEditable(false);

		TableColumn<CoinComparison, Integer> coinsCol = new TableColumn<>(Translations.translate("COLLECTION"));
		coinsCol.setCellValueFactory(data -> {
			SimpleObjectProperty property = new SimpleObjectProperty<>();
			property.setValue(data.getValue().getOriginal().getDifferentCoinsInCollection());
			return property;
		});
		coinsCol.setCellFactory(HighlightTableCell.createFactory(
				new IntRangeConverter(0, Theme.DEFAULT_LIMIT), new IntegerFormatter(true, false),
				Pos.CENTER_RIGHT, false, (Predicate<RowItem>) row -> ((CoinComparison)
						row).hasChangedCoins(), false,
				false));
		coinsCol.setEditable(false);

		TableColumn<CoinComparison, Integer> maxCoinsCol = new TableColumn<>(Translations.translate("MAX"));
		maxCoinsCol.setCellValueFactory(data -> {
			SimpleObjectProperty property = new SimpleObjectProperty<>();
			property.setValue(data.getValue().getOriginal().getMaxDifferentCoins());
			return property;
		});
		maxCoinsCol.setCellFactory(HighlightTableCell.createFactory(
				new IntRangeConverter(0, Theme.DEFAULT_LIMIT), new IntegerFormatter(true, false),
				Pos.CENTER_RIGHT, false, (Predicate<RowItem>) row -> false, true,	false));
		maxCoinsCol.setEditable(false);

		// Percent is collected / (max / 100), formatted with no decimals and parsed back to an
		// Integer. For example, 7 of 12 gives 7 / 0.12 = 58.33, which becomes "58" and then 58. A
		// max of 0 yields 0 instead of a division by zero.
		TableColumn<CoinComparison, Integer> coinsPercentCol = new TableColumn<>("%");
		coinsPercentCol.setCellValueFactory(data -> {
			SimpleObjectProperty property = new SimpleObjectProperty<>();
			if (data.getValue().getOriginal().getMaxDifferentCoins() > 0)
				property.setValue(Integer.valueOf(String.format("%.0f", (data.getValue().getOriginal()
						.getDifferentCoinsInCollection()	/ ((double) data.getValue().getOriginal()
						.getMaxDifferentCoins() / (double) 100)))));
			else
				property.setValue(Integer.valueOf(0));
			return property;
		});
		// A formatter with percent display is used for this column, and another is created for the
		// variants percentage column.
		IntegerFormatter percent = new IntegerFormatter(true, false);
		percent.setShowPercent(true);
		coinsPercentCol.setCellFactory(HighlightTableCell.createFactory(
				new IntRangeConverter(0, Theme.DEFAULT_LIMIT), percent, Pos.CENTER_RIGHT, false,
				(Predicate<RowItem>) row -> ((CoinComparison)
				row).hasChangedCoinRatio(), true, false));
		coinsPercentCol.setEditable(false);

		// Groups collected, max and percent under one COINS header; the header is added to the
		// table only under the condition at the column assembly below.
		TableColumn numCol = new TableColumn(Utils.capitalize(Translations.translate("COINS")));
		numCol.getColumns().add(coinsCol);
		numCol.getColumns().add(maxCoinsCol);
		numCol.getColumns().add(coinsPercentCol);

		TableColumn<CoinComparison, Integer> variantsCol = new TableColumn<>(Translations.translate("COLLECTION"));
		variantsCol.setCellValueFactory(data -> {
			SimpleObjectProperty property = new SimpleObjectProperty<>();
			property.setValue(data.getValue().getOriginal().getDifferentVariantsInCollection());
			return property;
		});
		variantsCol.setCellFactory(HighlightTableCell.createFactory(
				new IntRangeConverter(0, Theme.DEFAULT_LIMIT), new IntegerFormatter(true, false),
				Pos.CENTER_RIGHT, false, (Predicate<RowItem>) row -> ((CoinComparison)
				row).hasChangedVariants(), false,
				false));
		variantsCol.setEditable(false);

		TableColumn<CoinComparison, Integer> maxVariantsCol = new TableColumn<>(Translations.translate("MAX"));
		maxVariantsCol.setCellValueFactory(data -> {
			SimpleObjectProperty property = new SimpleObjectProperty<>();
			property.setValue(data.getValue().getOriginal().getMaxDifferentVariants());
			return property;
		});
		maxVariantsCol.setCellFactory(HighlightTableCell.createFactory(
				new IntRangeConverter(0, Theme.DEFAULT_LIMIT), new IntegerFormatter(true, false),
				Pos.CENTER_RIGHT, false, (Predicate<RowItem>) row -> false, true,
				false));
		maxVariantsCol.setEditable(false);

		TableColumn<CoinComparison, Integer> variantsPercentCol = new TableColumn<>("%");
		variantsPercentCol.setCellValueFactory(data -> {
			SimpleObjectProperty property = new SimpleObjectProperty<>();
			if (data.getValue().getOriginal().getMaxDifferentVariants() > 0)
				property.setValue(Integer.valueOf(String.format("%.0f", (data.getValue().getOriginal().getDifferentVariantsInCollection()
						/ ((double) data.getValue().getOriginal().getMaxDifferentVariants() / (double) 100)))));
			else
				property.setValue(Integer.valueOf(0));
			return property;
		});
		percent = new IntegerFormatter(true, false);
		percent.setShowPercent(true);
		variantsPercentCol.setCellFactory(HighlightTableCell.createFactory(
				new IntRangeConverter(0, Theme.DEFAULT_LIMIT), percent, Pos.CENTER_RIGHT, false,
				(Predicate<RowItem>) row -> ((CoinComparison)
				row).hasChangedVariantRatio(), true, false));
		variantsPercentCol.setEditable(false);

		TableColumn varCol = new TableColumn(Utils.capitalize(Translations.translate("VARIANTS")));
		varCol.getColumns().add(variantsCol);
		varCol.getColumns().add(maxVariantsCol);
		varCol.getColumns().add(variantsPercentCol);

		// The nominal column is always in the values group, while the two collector value columns
		// are added only when grouping is enabled.
		TableColumn<CoinComparison, Double> valueCol = new TableColumn<>(Translations.translate("NOMINAL_SHORT"));
		valueCol.setCellValueFactory(data -> {
			SimpleObjectProperty property = new SimpleObjectProperty<>();
			property.setValue(data.getValue().getOriginal().getNominalValue());
			return property;
		});
		valueCol.setCellFactory(HighlightTableCell.createFactory(
				new DoubleRangeConverter(0.0, 99999.0), new DoubleFormatter(),
				Pos.CENTER_RIGHT, false, (Predicate<RowItem>) row -> ((CoinComparison)
				row).hasChangedNominal(), false,
				false));
		valueCol.setEditable(false);

		TableColumn<CoinComparison, Double> value1Col = new TableColumn<>(Translations.translate("VALUE") + " 1");
		value1Col.setCellValueFactory(data -> {
			SimpleObjectProperty property = new SimpleObjectProperty<>();
			property.setValue(data.getValue().getOriginal().getCollectorsValue1());
			return property;
		});
		value1Col.setCellFactory(HighlightTableCell.createFactory(
				new DoubleRangeConverter(0.0, 99999.0), new DoubleFormatter(),
				Pos.CENTER_RIGHT, false,	(Predicate<RowItem>) row -> ((CoinComparison)	row).hasChangedValue1(), false,
				false));
		value1Col.setEditable(false);

		TableColumn<CoinComparison, Double> value2Col = new TableColumn<>(Translations.translate("VALUE") + " 2");
		value2Col.setCellValueFactory(data -> {
			SimpleObjectProperty property = new SimpleObjectProperty<>();
			property.setValue(data.getValue().getOriginal().getCollectorsValue2());
			return property;
		});
		value2Col.setCellFactory(HighlightTableCell.createFactory(
				new DoubleRangeConverter(0.0, 99999.0), new DoubleFormatter(),
				Pos.CENTER_RIGHT, false, (Predicate<RowItem>) row -> ((CoinComparison)
				row).hasChangedValue2(), false,
				false));
		value2Col.setEditable(false);

		TableColumn priceCol = new TableColumn(Translations.translate("VALUES"));
		priceCol.getColumns().add(valueCol);
		if (InstanceHolder.get().isGroupingEnabled()) {
			priceCol.getColumns().add(value1Col);
			priceCol.getColumns().add(value2Col);
		}

		// Its cells come from OverviewIconCellFactory, which is given this controller. The column
		// is not sortable, so it never feeds the sort policy's comparator.
		TableColumn<CoinComparison, String> iconCol = new TableColumn<>("");
		iconCol.setCellValueFactory(new PropertyValueFactory<>(""));
		iconCol.setCellFactory(new OverviewIconCellFactory(this));
		iconCol.setSortable(false);

		// Narrow widths apply when the window counts as compact and the first language is not
		// Estonian. Every other column is pinned to a fixed width, and only the name column gets a
		// range.
		if ((isCompactWidth() && Translations.getFirstLanguage() != Language.ESTONIAN)) {
			setColumnWidth(iconCol, 32);
			setColumnWidth(numberCol, 60);
			setColumnWidth(coinsCol, 70);
			setColumnWidth(maxCoinsCol, 60);
			setColumnWidth(coinsPercentCol, 40);
			setColumnWidth(numCol, 170);
			setColumnWidth(variantsCol, 70);
			setColumnWidth(maxVariantsCol, 60);
			setColumnWidth(variantsPercentCol, 40);
			setColumnWidth(varCol, 170);
			setColumnWidth(valueCol, 80);
			setColumnWidth(value1Col, 70);
			setColumnWidth(value2Col, 70);
			setColumnWidth(priceCol, 220);
			if (mode == GroupingMode.BY_YEAR)
				columnWidth = 130;
			else if (mode == GroupingMode.BY_NOMINAL)
				columnWidth = 130;
			else
				columnWidth = 110;
		}
		else {
			setColumnWidth(iconCol, 32);
			setColumnWidth(numberCol, 80);
			setColumnWidth(coinsCol, 80);
			setColumnWidth(maxCoinsCol, 80);
			setColumnWidth(coinsPercentCol, 80);
			setColumnWidth(numCol, 240);
			setColumnWidth(variantsCol, 80);
			setColumnWidth(maxVariantsCol, 80);
			setColumnWidth(variantsPercentCol, 80);
			setColumnWidth(varCol, 240);
			setColumnWidth(valueCol, 80);
			setColumnWidth(value1Col, 80);
			setColumnWidth(value2Col, 80);
			setColumnWidth(priceCol, 240);
			if (mode == GroupingMode.BY_YEAR)
				columnWidth = 140;
			else if (mode == GroupingMode.BY_NOMINAL)
				columnWidth = 180;
			else
				columnWidth = 140;
		}
		
		// The name column may range from columnWidth to columnWidth + 15. For example, compact
		// BY_COUNTRY gives 110 to 125, and wide BY_NOMINAL gives 180 to 195.
		typeCol.setMinWidth(columnWidth);
		typeCol.setMaxWidth(columnWidth + 15);
		typeCol.setPrefWidth(columnWidth + 15);
		// Columns are inserted in a fixed order: icon, name, number, then the optional coins and
		// variants groups, and values last.
		int idx = 0;
		table.getColumns().add(idx++, iconCol);
		table.getColumns().add(idx++, typeCol);
		table.getColumns().add(idx++, numberCol);
		// The coins group is left out only in BY_YEAR mode, except when grouping is disabled and
		// the shown collectible is a commemorative CoinValue.
		if (mode != GroupingMode.BY_YEAR || !InstanceHolder.get().isGroupingEnabled() &&
				(selectedCollectible instanceof CoinValue && ((CoinValue) selectedCollectible).isCommemorative()))
			table.getColumns().add(idx++, numCol);
		// The variants group appears only when grouping is enabled.
		if (InstanceHolder.get().isGroupingEnabled()) {
			table.getColumns().add(idx++, varCol);
		}
		table.getColumns().add(idx++, priceCol);

		// only the first data column stays resizable
		Iterator<TableColumn> it = table.getColumns().iterator();
		// Only the top-level columns are visited here, but the nested ones cannot be resized
		// anyway, because their minimum and maximum widths are equal.
		while (it.hasNext()) {
			TableColumn col = it.next();
			if (!col.equals(typeCol))
				col.setResizable(false);
		}
	}

	/**
	 * Pins a column by making its minimum, preferred and maximum widths equal. A null column is
	 * ignored.
	 */
	private void setColumnWidth(TableColumn col, int width) {
		if (col != null) {
			col.setMinWidth(width);
			col.setPrefWidth(width);
			col.setMaxWidth(width);
		}
	}

	/**
	 * Builds one row per entry for the chosen mode from unflagged (createFlagged(false)) and
	 * flagged statistics, and sums both into running totals. If the mode matches none of the three
	 * branches, the table is left empty.
	 */
	private void fillRowsFromCatalog(Catalog catalog, GroupingMode mode) {

		this.rows.clear();
		CollectionStatistics totalStats = new CollectionStatistics();
		CollectionStatistics totalStatsFlagged = new CollectionStatistics();

		CollectionStatistics stats = null;
		CollectionStatistics statsFlagged = null;
		if (mode == GroupingMode.BY_COUNTRY) {

			// Only active countries get a row and add to the totals.
			for (Issue issue : catalog.getCountries()) {
				if (issue.isActive()) {
					stats = issue.createFlagged(false);
					statsFlagged = issue.createFlagged(true);
					CoinComparison row = new CoinComparison(issue.getTitle(),
							stats, statsFlagged, issue);
					this.rows.add(row);
					totalStats.add(stats);
					totalStatsFlagged.add(statsFlagged);
				}
			}

			// The total label defaults to ALL plus COUNTRIES. It is replaced by the combined
			// ALL_COUNTRIES key when a translation for that key exists.
			String str = Translations.translate("ALL") + " " +
					Translations.translate("COUNTRIES");
			if (Translations.hasTranslation("ALL_COUNTRIES"))
				str = Translations.translate("ALL_COUNTRIES");
			// The total row points to the whole catalog as its original and is marked as the total
			// row.
			CoinComparison row = new CoinComparison(str,
					totalStats, totalStatsFlagged, catalog);
			row.setTotalRow(true);
			this.rows.add(row);

			// Changes are the unflagged totals minus the flagged totals. The same object is passed
			// for both statistics arguments, and the row has no original.
			CollectionStatistics changes = new CollectionStatistics();
			changes.add(totalStats);
			changes.subtract(totalStatsFlagged);

			// The row label shows the current view mode in parentheses after the translated
			// CHANGES text.
			row = new CoinComparison(Translations.translate("CHANGES") + " (" +
					InstanceHolder.get().getViewMode() + ")",
					changes, changes, null);
			row.setChangesRow(true);
			this.rows.add(row);
		}

		else if (mode == GroupingMode.BY_NOMINAL) {

			// Only catalogued values are listed. Each row label comes from getValueLabel, or from
			// the short commemorative form described below.
			for (CoinValue value : catalog.getIssues()) {
				if (value.isCatalogued()) {
					stats = value.createFlagged(false);
					statsFlagged = value.createFlagged(true);
					String nominal = value.getValueLabel();
					Language lang = Translations.getFirstLanguage();
					// The short commemorative label is used only on a compact window and when the
					// first language is not one of the six listed languages; otherwise the value's
					// own label is kept.
					if (value.isCommemorative() && isCompactWidth() &&
							lang != Language.GERMAN && lang != Language.FINNISH &&
							lang != Language.SLOVAK && lang != Language.CZECH &&
					        lang != Language.SLOVENIAN && lang != Language.ESTONIAN)
						nominal = "2 Euro " + Translations.translate("CC");
					CoinComparison row = new CoinComparison(nominal, stats,
							statsFlagged, value);
					this.rows.add(row);
					totalStats.add(stats);
					totalStatsFlagged.add(statsFlagged);
				}
			}

			String str = Translations.translate("ALL") + " " +
					Translations.translate("NOMINALS");
			if (Translations.hasTranslation("ALL_NOMINALS"))
				str = Translations.translate("ALL_NOMINALS");
			CoinComparison row = new CoinComparison(str, totalStats, totalStatsFlagged, catalog);
			row.setTotalRow(true);
			this.rows.add(row);

			CollectionStatistics changes = new CollectionStatistics();
			changes.add(totalStats);
			changes.subtract(totalStatsFlagged);

			row = new CoinComparison(Translations.translate("CHANGES") + " (" +
					InstanceHolder.get().getViewMode() + ")", changes, changes, null);
			row.setChangesRow(true);
			this.rows.add(row);
		}

		else if (mode == GroupingMode.BY_YEAR) {

			// Years run from 1999 through the catalog's last year. For example, a last year of
			// 2024 gives 26 iterations.
			int upperlimit = catalog.getLastYear(true);
			for (int i = 1999; i <= upperlimit; i++) {
					stats = new CollectionStatistics();
					statsFlagged = new CollectionStatistics();

					// A country adds to a year only if it is active and the year is not after its
					// own last year.
					for (Issue issue : catalog.getCountries())
						if (issue.isActive())
							if (i <= issue.getLastYear()) {
								stats.add(issue.createYearly(i, false));
								statsFlagged.add(issue.createYearly(i, true));
							}

					// Years with no variants at all, across all countries, get no row and add
					// nothing to the totals.
					if (stats.getMaxDifferentVariants() > 0) {
						CoinComparison row = new CoinComparison("" + i, stats,
								statsFlagged, catalog);
						this.rows.add(row);
						totalStats.add(stats);
						totalStatsFlagged.add(statsFlagged);
					}
				}

			String str = Translations.translate("ALL") + " " +
					Utils.capitalize(Translations.translate("YEARS"));
			if (Translations.hasTranslation("ALL_YEARS"))
				str = Translations.translate("ALL_YEARS");
			CoinComparison row = new CoinComparison(str, totalStats,
					totalStatsFlagged, catalog);
			row.setTotalRow(true);
			this.rows.add(row);

			CollectionStatistics changes = new CollectionStatistics();
			changes.add(totalStats);
			changes.subtract(totalStatsFlagged);

			row = new CoinComparison(Translations.translate("CHANGES") + " (" +
					InstanceHolder.get().getViewMode() + ")", changes, changes, null);
			row.setChangesRow(true);
			this.rows.add(row);
		}
	}

	/**
	 * Works like the catalog fill, but every figure is restricted to the one collectible.
	 * BY_COUNTRY needs the collectible to be a CoinValue and BY_NOMINAL needs it to be an Issue,
	 * which fits the modes tableClicked chooses for non-available and available collectibles.
	 */
	private void fillRowsFromCollectible(Collectible collectible, GroupingMode mode) {

		this.rows.clear();
		CollectionStatistics totalStats = new CollectionStatistics();
		CollectionStatistics totalStatsFlagged = new CollectionStatistics();

		CollectionStatistics stats = null;
		CollectionStatistics statsFlagged = null;
		if (mode == GroupingMode.BY_COUNTRY) {
			CoinValue value = (CoinValue) collectible;

			// Each active issue is summarized for this coin's face value and commemorative flag.
			// The flagged summary is computed only once the unflagged one shows at least one coin.
			for (Issue issue : Utils.getItems()) {
				if (issue.isActive()) {
					stats = issue.collectSummary(value.getFaceValue(), value.isCommemorative(), false);
					// This filter checks max coins, whereas the year and nominal branches filter
					// on max variants.
					if (stats.getMaxDifferentCoins() > 0) {
						statsFlagged = issue.collectSummary(value.getFaceValue(), value.isCommemorative(), true);
						CoinComparison row = new CoinComparison(
								issue.getTitle(), stats,
								statsFlagged, issue);
						this.rows.add(row);

						totalStats.add(stats);
						totalStatsFlagged.add(statsFlagged);
					}
				}
			}

			String str = Translations.translate("ALL") + " " +
					Translations.translate("COUNTRIES");
			if (Translations.hasTranslation("ALL_COUNTRIES"))
				str = Translations.translate("ALL_COUNTRIES");
			CoinComparison row = new CoinComparison(str, totalStats,
					totalStatsFlagged, collectible);
			row.setTotalRow(true);
			this.rows.add(row);

			CollectionStatistics changes = new CollectionStatistics();
			changes.add(totalStats);
			changes.subtract(totalStatsFlagged);

			row = new CoinComparison(Translations.translate("CHANGES") + " (" +
					InstanceHolder.get().getViewMode() + ")", changes, changes, null);
			row.setChangesRow(true);
			this.rows.add(row);
		}

		else if (mode == GroupingMode.BY_YEAR) {
			// The upper year bound here comes from Utils.lastYear(true), not from a catalog.
			int maxYear = Utils.lastYear(true);
			for (int i = 1999; i <= maxYear; i++) {
					stats = collectible.createYearly(i, false);
					statsFlagged = collectible.createYearly(i, true);

					if (stats.getMaxDifferentVariants() > 0) {
						CoinComparison row = new CoinComparison("" + i, stats,
								statsFlagged, collectible);
						this.rows.add(row);

						totalStats.add(stats);
						totalStatsFlagged.add(statsFlagged);
					}
			}

			String str = Translations.translate("ALL") + " " +
					Utils.capitalize(Translations.translate("YEARS"));
			if (Translations.hasTranslation("ALL_YEARS"))
				str = Translations.translate("ALL_YEARS");
			CoinComparison row = new CoinComparison(str, totalStats, totalStatsFlagged, collectible);
			row.setTotalRow(true);
			this.rows.add(row);

			CollectionStatistics changes = new CollectionStatistics();
			changes.add(totalStats);
			changes.subtract(totalStatsFlagged);

			row = new CoinComparison(Translations.translate("CHANGES") + " (" +
					InstanceHolder.get().getViewMode() + ")", changes, changes, null);
			row.setChangesRow(true);
			this.rows.add(row);
		}

		else if (mode == GroupingMode.BY_NOMINAL) {
			// Every catalogued coin value is summarized within this single issue. Values the issue
			// has no variants of produce no row.
			Issue issue = (Issue) collectible;

			for (CoinValue value : Utils.getCoinValues()) {
				if (value.isCatalogued()) {
					logger.info("" + value.getFaceValue() + " -> " + value.isCommemorative());
					stats = issue.collectSummary(value.getFaceValue(), value.isCommemorative(), false);
					statsFlagged = issue.collectSummary(value.getFaceValue(), value.isCommemorative(), true);

					if (stats.getMaxDifferentVariants() > 0) {
						String nominal = value.getValueLabel();
						Language lang = Translations.getFirstLanguage();
						if (value.isCommemorative() && isCompactWidth() &&
								lang != Language.GERMAN && lang != Language.FINNISH &&
								lang != Language.SLOVAK && lang != Language.CZECH &&
								lang != Language.SLOVENIAN && lang != Language.ESTONIAN)
							nominal = "2 Euro " + Translations.translate("CC");
						CoinComparison row = new CoinComparison(nominal,
								stats, statsFlagged, issue);
						this.rows.add(row);

						totalStats.add(stats);
						totalStatsFlagged.add(statsFlagged);
					}
				}
			}

			String str = Translations.translate("ALL") + " " +
					Translations.translate("NOMINALS");
			if (Translations.hasTranslation("ALL_NOMINALS"))
				str = Translations.translate("ALL_NOMINALS");
			CoinComparison row = new CoinComparison(str, totalStats, totalStatsFlagged, issue);
			row.setTotalRow(true);
			this.rows.add(row);

			CollectionStatistics changes = new CollectionStatistics();
			changes.add(totalStats);
			changes.subtract(totalStatsFlagged);

			row = new CoinComparison(Translations.translate("CHANGES") + " (" +
					InstanceHolder.get().getViewMode() + ")", changes, changes, null);
			row.setChangesRow(true);
			this.rows.add(row);
		}
	}

	/**
	 * Double-click handler that cycles the grouping. For a catalog, BY_COUNTRY goes to BY_YEAR
	 * with grouping enabled and to BY_NOMINAL without it, BY_YEAR goes to BY_NOMINAL, and
	 * BY_NOMINAL goes to BY_COUNTRY. Re-entering a show method refills only the table, because
	 * shown keeps the heatmap as it is.
	 */
	@FXML
	private void tableClicked(MouseEvent event) {
		logger.info("Mouse clicked: "+event.getClickCount());
		if (event.getClickCount() ==2) {
			logger.info("Doubleclick detected.");		
			if (selectedCatalog != null) {
				GroupingMode mode = null;
				
				switch (grouping) {
                    case BY_COUNTRY:
						mode = InstanceHolder.get().isGroupingEnabled() ? GroupingMode.BY_YEAR :
						GroupingMode.BY_NOMINAL;
						break;
                    case BY_YEAR:
						mode = GroupingMode.BY_NOMINAL;
						break;
                    case BY_NOMINAL:
						mode = GroupingMode.BY_COUNTRY;
						break;
					default:
						mode = GroupingMode.BY_COUNTRY;
						break;
                }
				this.showCatalog(selectedCatalog, mode);
			}
			else if (selectedCollectible != null) {
				// With grouping enabled, an available collectible toggles between BY_YEAR and
				// BY_NOMINAL, and any other collectible toggles between BY_COUNTRY and BY_YEAR.
				if (InstanceHolder.get().isGroupingEnabled()) {
					GroupingMode mode = null;
					if (selectedCollectible.isAvailable())
						mode = grouping == GroupingMode.BY_YEAR ? GroupingMode.BY_NOMINAL :
								GroupingMode.BY_YEAR;
					else
						mode = grouping == GroupingMode.BY_COUNTRY ? GroupingMode.BY_YEAR :
								GroupingMode.BY_COUNTRY;
					showCollectible(selectedCollectible, mode);
				}
				else if (!selectedCollectible.isAvailable()) {
					// With grouping disabled, only a commemorative coin value reacts, toggling
					// BY_COUNTRY and BY_YEAR. Every other case ignores the double-click, matching
					// the cleared tooltip.
					if (((CoinValue) selectedCollectible).isCommemorative()) {
						GroupingMode mode = grouping == GroupingMode.BY_COUNTRY ?
								GroupingMode.BY_YEAR : GroupingMode.BY_COUNTRY;
						showCollectible(selectedCollectible, mode);
					}
				}
			}
		}
	}

	/**
	 * Decides between narrow and wide column layouts. It reads the main window's width unless that
	 * is NaN, in which case it falls back to the service's window. With neither available, width
	 * stays at Double.MAX_VALUE and the layout is wide.
	 */
	private boolean isCompactWidth() {
		double width = Double.MAX_VALUE;
		if (mainController != null && mainController.getWindow() != null && !Double.isNaN(mainController.getWindow().getWidth()))
			width = mainController.getWindow().getWidth();
		else if (mainController != null && mainController.getService() != null && mainController.getService().getWindow() != null)
			width = mainController.getService().getWindow().getWidth();
		// The limit is inclusive: a width of 1600 or 1610 is compact, while 1920 is not.
		if (width <= 1610.0)
				return true;
			else
				return false;
	}
}
