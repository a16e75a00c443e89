/*
 * Drives a JavaFX dialog where the user picks which euro denominations, set-only coins, single
 * coins and single years to hide, and writes those choices into the settings held by
 * InstanceHolder. The FXML loader calls initialize to label the controls and copy the stored
 * settings into them; init must then supply the catalog and rebuilder before any table is filled,
 * because loadCoinRows walks the catalog. Each checkbox change rebuilds the optional coin table
 * from the catalog, filtered by the denomination, set-only and year choices, while the years table
 * feeds that filter through isYearHidden. OK and Cancel both run hasChanges, and saveSettings
 * either writes every option back or sets the cancelled flag that callers read through
 * isCancelled.
 */
package de.zalbenor.view;

import de.zalbenor.DataFileIO;
import de.zalbenor.model.Catalog;
import de.zalbenor.model.CoinType;
import de.zalbenor.model.CoinTypeGroup;
import de.zalbenor.model.CollectionItem;
import de.zalbenor.model.Issue;
import de.zalbenor.ui.AlignedTableCell;
import de.zalbenor.ui.CollectionCoin;
import de.zalbenor.ui.InstanceHolder;
import de.zalbenor.ui.IntRangeConverter;
import de.zalbenor.ui.IntegerFormatter;
import de.zalbenor.ui.LongFormatter;
import de.zalbenor.ui.LongRangeConverter;
import de.zalbenor.ui.OptionSetting;
import de.zalbenor.ui.Theme;
import de.zalbenor.ui.Translations;
import de.zalbenor.ui.Utils;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Optional;
import java.util.logging.Logger;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellDataFeatures;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;
import javafx.util.converter.DefaultStringConverter;

/**
 * Dialog to edit settings to hide single euro coins.
 */
public class CoinSettingsDialogController {

    /**
     * Used only to log the catalog rebuild in saveSettings.
     */
    private static final Logger LOGGER = Logger.getLogger(CoinSettingsDialogController.class.getName());
    /**
     * Corresponding Stage
     */
    private Stage stage;

    /**
     * Flag which takes a note whether the dialog was cancelled.
     */
    private boolean cancelled = false;

    /**
     * Catalog
     */
    private Catalog catalog = null;

    /**
     * DataFileIO which rebuilds the catalog structures
     */
    private DataFileIO rebuilder = null;

    /**
     * Corresponding controls
     */
    @FXML
    private CheckBox chkHide1Cent;
    @FXML
    private CheckBox chkHide2Cent;
    @FXML
    private CheckBox chkHide5Cent;
    @FXML
    private CheckBox chkHide10Cent;
    @FXML
    private CheckBox chkHide20Cent;
    @FXML
    private CheckBox chkHide50Cent;
    @FXML
    private CheckBox chkHide1Euro;
    @FXML
    private CheckBox chkHide2Euro;
    @FXML
    private CheckBox chkHide2EuroCommemorative;
    @FXML
    private CheckBox chkHideSetOnly;
    @FXML
    private CheckBox chkSameMotif;
    @FXML
    private Button butDisplayAllCoins;
    @FXML
    private Button butCancel;
    @FXML
    private CheckBox chkAlsoHideCoins;
    @FXML
    private TableView table;
    @FXML
    private CheckBox chkAlsoHideYears;
    @FXML
    private TableView yearsTable;
    @FXML
    private AnchorPane anchorPane;

    /**
     * Rows currently shown in the coin table; cleared and refilled by loadCoinRows and saved one
     * by one in saveSettings.
     */
    private ObservableList rows = FXCollections.observableArrayList();
    /**
     * One OptionSetting per year from 1999 on; isYearHidden reads it, so it must be filled before
     * coin rows that depend on the year filter are loaded.
     */
    private ObservableList years = FXCollections.observableArrayList();
    /**
     * Cache of row wrappers keyed by object identity rather than equals, so reloading rows after a
     * checkbox change hands back the same CollectionCoin for the same catalog object and keeps its
     * checked state.
     */
    private IdentityHashMap<Object, CollectionCoin> loadedRows = new IdentityHashMap<>();

    /**
     * Initialize the dialog
     */
    @FXML
    private void initialize() {
        // Labels are translated at startup; the fxml only supplies the controls.
        chkHide1Cent.setText(Translations.translate("NO_1_CENT_COINS"));
        chkHide2Cent.setText(Translations.translate("NO_2_CENT_COINS"));
        chkHide5Cent.setText(Translations.translate("NO_5_CENT_COINS"));
        chkHide10Cent.setText(Translations.translate("NO_10_CENT_COINS"));
        chkHide20Cent.setText(Translations.translate("NO_20_CENT_COINS"));
        chkHide50Cent.setText(Translations.translate("NO_50_CENT_COINS"));
        chkHide1Euro.setText(Translations.translate("NO_1_EURO_COINS"));
        chkHide2Euro.setText(Translations.translate("NO_2_EURO_COINS"));
        chkHide2EuroCommemorative.setText(Translations.translate("NO_ADDITIONAL_COINS"));
        chkHideSetOnly.setText(Translations.translate("NO_COLLECTION_COINS"));
        chkHideSetOnly.setTooltip(new Tooltip(Translations.translate("NO_COLLECTION_COINS_TOOLTIP")));
        butDisplayAllCoins.setText(Translations.translate("DISPLAY_ALL_COINS"));
        chkSameMotif.setText(Translations.translate("TREAT_SPECIALS"));
        butCancel.setText(Translations.translate("CANCEL"));

        // Stored settings say which denominations to show, while the checkboxes say which to hide,
        // so each value is inverted here and inverted back in saveSettings.
        chkHide1Cent.setSelected(!InstanceHolder.get().isShowDenom1());
        chkHide2Cent.setSelected(!InstanceHolder.get().isShowDenom2());
        chkHide5Cent.setSelected(!InstanceHolder.get().isShowDenom5());
        chkHide10Cent.setSelected(!InstanceHolder.get().isShowDenom10());
        chkHide20Cent.setSelected(!InstanceHolder.get().isShowDenom20());
        chkHide50Cent.setSelected(!InstanceHolder.get().isShowDenom50());
        chkHide1Euro.setSelected(!InstanceHolder.get().isShowDenom100());
        chkHide2Euro.setSelected(!InstanceHolder.get().isShowDenom200());
        chkHide2EuroCommemorative.setSelected(!InstanceHolder.get().isShowDenom200Commemorative());
        // Set-only hiding and motif handling are stored with the same sense as their checkbox, so
        // these two are not inverted.
        chkHideSetOnly.setSelected(InstanceHolder.get().isHideSetOnly());
        chkSameMotif.setSelected(InstanceHolder.get().isSameMotif());

        // setup table
        buildCoinColumns();

        table.setItems(rows);
        table.setEditable(false);
        // Cell selection instead of row selection lets the hide checkbox in a single cell be
        // targeted.
        table.getSelectionModel().cellSelectionEnabledProperty().set(true);
        table.setStyle("-fx-background-color: " + Theme.DARK_GREY + ";");

        chkAlsoHideCoins.setText(Translations.translate("ALSO_HIDE_COINS") + ":");
        // Ticking or unticking the coin option shows or hides the table and reloads its rows.
        chkAlsoHideCoins.setOnAction(event -> {
            updateCoinsTable();
        });

        buildYearColumns();

        yearsTable.setItems(years);
        yearsTable.setEditable(false);
        yearsTable.getSelectionModel().cellSelectionEnabledProperty().set(true);
        yearsTable.setStyle("-fx-background-color: " + Theme.DARK_GREY + ";");

        chkAlsoHideYears.setText(Translations.translate("ALSO_HIDE_YEARS") + ":");
        chkAlsoHideYears.setOnAction(event -> {
            updateYearsTable();
        });

        // Each filter checkbox reloads the coin rows so the table only lists coins whose
        // denomination and set status are still visible.
        chkHide1Cent.setOnAction(event -> {
            updateCoinsTable();
        });
        chkHide2Cent.setOnAction(event -> {
            updateCoinsTable();
        });
        chkHide5Cent.setOnAction(event -> {
            updateCoinsTable();
        });
        chkHide10Cent.setOnAction(event -> {
            updateCoinsTable();
        });
        chkHide20Cent.setOnAction(event -> {
            updateCoinsTable();
        });
        chkHide50Cent.setOnAction(event -> {
            updateCoinsTable();
        });
        chkHide1Euro.setOnAction(event -> {
            updateCoinsTable();
        });
        chkHide2Euro.setOnAction(event -> {
            updateCoinsTable();
        });
        chkHide2EuroCommemorative.setOnAction(event -> {
            updateCoinsTable();
        });
        chkHideSetOnly.setOnAction(event -> {
            updateCoinsTable();
        });

        // Visibility of both tables follows the stored options; the tables stay empty until init
        // loads rows.
        chkAlsoHideCoins.setSelected(InstanceHolder.get().isCompactView());
        table.setVisible(chkAlsoHideCoins.isSelected());

        chkAlsoHideYears.setSelected(InstanceHolder.get().isShowAllYears());
        yearsTable.setVisible(chkAlsoHideYears.isSelected());

        // Without grouping there are no collection entries, set-only flags or years to filter, so
        // those controls are hidden and the coin table and its checkbox move left to the 360 pixel
        // anchor.
        if (!InstanceHolder.get().isGroupingEnabled()) {
            chkHideSetOnly.setVisible(false);
            chkAlsoHideYears.setVisible(false);
            yearsTable.setVisible(false);

            AnchorPane.setLeftAnchor(table, 360.0);
            AnchorPane.setLeftAnchor(chkAlsoHideCoins, 360.0);
        }
    }

    /**
     * Rebuilds the columns, loads new rows and updates the display of the
     * result table
     */
    final void updateCoinsTable() {
        // The table is refilled only when it is shown, so hidden filter changes cost nothing; the
        // rows are rebuilt the next time it is shown.
        if (chkAlsoHideCoins.isSelected()) {
            buildCoinColumns();
            loadCoinRows();

            table.setVisible(true);
        } else {
            table.setVisible(false);
        }
    }

    /**
     * Rebuilds the columns, loads new rows and updates the display of the
     * years table, then updates the coins table
     */
    private void updateYearsTable() {
        // When the years table is shown it gets fresh OptionSetting objects from loadYears, so
        // hide marks set earlier in the years table are not carried over.
        if (chkAlsoHideYears.isSelected()) {
            buildYearColumns();
            loadYears();

            yearsTable.setVisible(true);
        } else {
            yearsTable.setVisible(false);
        }

        // The coin rows depend on the year filter, so the coin table is refreshed after every
        // years table change.
        updateCoinsTable();
    }

    /**
     * Adds all columns to the table
     */
    private void buildCoinColumns() {
        // Columns are removed first because this runs again on every refresh and would otherwise
        // append duplicates.
        table.getColumns().clear();

        TableColumn countryColumn = new TableColumn(Translations.translate("COUNTRY"));
        countryColumn.setCellValueFactory((Object cellData) -> {
            ObjectProperty result = new SimpleObjectProperty();
            result.setValue(((CollectionCoin) ((CellDataFeatures) cellData).getValue()).getCountryName());
            return result;
        });
        countryColumn.setSortable(true);
        countryColumn.setCellFactory(AlignedTableCell.createFactory(new DefaultStringConverter(), null, Pos.CENTER_LEFT, false));
        countryColumn.setEditable(false);

        TableColumn setColumn = new TableColumn(Translations.translate("SET"));
        setColumn.setCellValueFactory((Object cellData) -> {
            ObjectProperty result = new SimpleObjectProperty();
            result.setValue(((CollectionCoin) ((CellDataFeatures) cellData).getValue()).getSetName());
            return result;
        });
        setColumn.setSortable(true);
        setColumn.setCellFactory(AlignedTableCell.createFactory(new DefaultStringConverter(), null, Pos.CENTER_LEFT, false));
        setColumn.setEditable(false);

        TableColumn faceValueColumn = new TableColumn(Translations.translate("COIN_NOMINAL"));
        faceValueColumn.setCellValueFactory((Object cellData) -> {
            ObjectProperty result = new SimpleObjectProperty();
            result.setValue(((CollectionCoin) ((CellDataFeatures) cellData).getValue()).getFaceValue());
            return result;
        });
        faceValueColumn.setSortable(true);
        faceValueColumn.setCellFactory(AlignedTableCell.createFactory(new DefaultStringConverter(), null, Pos.CENTER_LEFT, false));
        faceValueColumn.setEditable(false);
        // Face value labels are sorted by denomination instead of text; for example, "10 Cent" and
        // "2 Cent" compare as 10 against 2, so 2 Cent comes first, while plain string order would
        // put "10 Cent" first.
        faceValueColumn.setComparator((faceValue, faceValue2) -> {
            return Integer.valueOf(parseNominal((String) faceValue)).compareTo(Integer.valueOf(parseNominal((String) faceValue2)));
        });

        TableColumn yearColumn = new TableColumn(Translations.translate("YEAR"));
        yearColumn.setCellValueFactory((Object cellData) -> {
            int year = ((CollectionCoin) ((CellDataFeatures) cellData).getValue()).getYear();
            // A year of 0 gives no cell value, so the cell stays empty instead of showing 0.
            if (year == 0) {
                return null;
            }

            ObjectProperty result = new SimpleObjectProperty();
            result.setValue(((CollectionCoin) ((CellDataFeatures) cellData).getValue()).getYear());
            return result;
        });
        yearColumn.setSortable(true);
        yearColumn.setCellFactory(AlignedTableCell.createFactory(new IntRangeConverter(0, Theme.DEFAULT_LIMIT), new IntegerFormatter(false, false), Pos.CENTER_LEFT, false));
        yearColumn.setEditable(false);

        TableColumn typeColumn = null;
        TableColumn pieceColumn = null;
        // Detail and copies columns are only created with grouping enabled; otherwise they stay
        // null, which configureCoinColumn accepts.
        if (InstanceHolder.get().isGroupingEnabled()) {
            typeColumn = new TableColumn(Translations.translate("DETAIL"));
            typeColumn.setCellValueFactory((Object cellData) -> {
                ObjectProperty result = new SimpleObjectProperty();
                result.setValue(((CollectionCoin) ((CellDataFeatures) cellData).getValue()).getMintMark());
                return result;
            });
            typeColumn.setSortable(true);
            typeColumn.setCellFactory(AlignedTableCell.createFactory(new DefaultStringConverter(), null, Pos.CENTER_LEFT, false));
            typeColumn.setEditable(false);

            pieceColumn = new TableColumn(Translations.translate("COPIES"));
            pieceColumn.setCellValueFactory((Object cellData) -> {
                ObjectProperty result = new SimpleObjectProperty();
                result.setValue(((CollectionCoin) ((CellDataFeatures) cellData).getValue()).getMintage());
                return result;
            });
            pieceColumn.setSortable(true);
            pieceColumn.setCellFactory(AlignedTableCell.createFactory(new LongRangeConverter(0L, 0L), new LongFormatter(true, true), Pos.CENTER_RIGHT, false));
            pieceColumn.setEditable(false);
        }

        String text = Translations.translate("HIDE") + "?";
        TableColumn hideColumn = new TableColumn(Utils.capitalize(text));
        // The hide column binds straight to the row's checked property, so toggling the cell
        // changes the CollectionCoin that saveSettings later saves.
        hideColumn.setCellValueFactory((Object cellData) -> {
            return ((CollectionCoin) ((CellDataFeatures) cellData).getValue()).checkedProperty().asObject();
        });
        // The cell factory receives this controller as its constructor argument.
        CollectionCoinCheckBoxCellFactory hideFactory = new CollectionCoinCheckBoxCellFactory(this);

        hideColumn.setSortable(true);
        hideColumn.setCellFactory(hideFactory);

        // Null columns are skipped, so this sequence works with or without grouping.
        configureCoinColumn(yearColumn, 50, true);
        configureCoinColumn(typeColumn, 150, true);
        configureCoinColumn(pieceColumn, 100, true);
        configureCoinColumn(countryColumn, 120, true);
        // The set column only gets a minimum width, so it keeps the default preferred and maximum
        // widths.
        setColumn.setMinWidth(150);
        configureCoinColumn(faceValueColumn, 80, true);
        configureCoinColumn(hideColumn, 100, false);

        // The running index fixes the column order: hide, country, set, face value, year, then the
        // two grouping columns.
        int i = 0;

        table.getColumns().add(i++, hideColumn);
        table.getColumns().add(i++, countryColumn);
        table.getColumns().add(i++, setColumn);
        table.getColumns().add(i++, faceValueColumn);
        table.getColumns().add(i++, yearColumn);

        if (InstanceHolder.get().isGroupingEnabled()) {
            table.getColumns().add(i++, typeColumn);
            table.getColumns().add(i++, pieceColumn);
        }
    }

    /**
     * Adds all columns to the years table
     */
    private void buildYearColumns() {
        // Cleared for the same reason as the coin table, since updateYearsTable rebuilds the
        // columns each time.
        yearsTable.getColumns().clear();

        TableColumn yearColumn = new TableColumn(Translations.translate("YEAR"));
        yearColumn.setCellValueFactory((Object cellData) -> {
            ObjectProperty result = new SimpleObjectProperty();
            result.setValue(((OptionSetting) ((CellDataFeatures) cellData).getValue()).getYear());
            return result;
        });

        yearColumn.setSortable(true);
        yearColumn.setCellFactory(AlignedTableCell.createFactory(new IntRangeConverter(0, Theme.DEFAULT_LIMIT), new IntegerFormatter(false, false), Pos.CENTER_LEFT, false));
        yearColumn.setEditable(false);

        String enabledText = Translations.translate("HIDE") + "?";
        TableColumn enabledColumn = new TableColumn(Utils.capitalize(enabledText));
        // Bound to the setting's enabled property, which isYearHidden reads as "this year is
        // hidden".
        enabledColumn.setCellValueFactory((Object cellData) -> {
            return ((OptionSetting) ((CellDataFeatures) cellData).getValue()).enabledProperty().asObject();
        });
        OptionSettingCheckBoxCellFactory enabledFactory = new OptionSettingCheckBoxCellFactory(this);
        enabledColumn.setSortable(true);
        enabledColumn.setCellFactory(enabledFactory);

        // Year columns always cap at 1.2 times their width, for example 50 to 60 pixels, whatever
        // the grouping mode.
        configureYearColumn(yearColumn, 50, true);
        configureYearColumn(enabledColumn, 100, false);
        int i = 0;

        yearsTable.getColumns().add(i++, enabledColumn);
        yearsTable.getColumns().add(i++, yearColumn);
    }

    /**
     * Creates the list of rows.
     */
    private void loadCoinRows() {
        // Reusing cached wrappers from loadedRows keeps user checks even though the list itself is
        // rebuilt.
        rows.clear();

        // Disabled issues contribute no rows; for the others, the issue's own groups are walked
        // first and its parent group, if any, last.
        for (Issue group : (ArrayList<Issue>) catalog.getCountries()) {
            if (!group.isDisabled()) {
                ArrayList<CoinTypeGroup> coinGroups = new ArrayList<>();
                coinGroups.addAll(group.getItems());
                if (group.getParent() != null) {
                    coinGroups.add(group.getParent());
                }

                for (CoinTypeGroup coinGroup : coinGroups) {
                    for (CoinType coinType : (ArrayList<CoinType>) coinGroup.getCoinTypes()) {
                        // The second argument is the coin type's enabled flag; see isNominalHidden
                        // for which checkbox each nominal maps to.
                        if (isNominalHidden(coinType.getValue(), coinType.isEnabled())) {
                            continue;
                        }

                        // With grouping, one row is made per real collection entry; without it,
                        // one row per coin type with no entry attached.
                        if (InstanceHolder.get().isGroupingEnabled()) {
                            for (CollectionItem collectionCoin : (ArrayList<CollectionItem>) coinType.getEntries()) {
                                // Placeholder coins never become rows.
                                if (!collectionCoin.getCoin().isPlaceholder()) {
                                    // Set-only entries are dropped only while that checkbox is
                                    // ticked.
                                    if (chkHideSetOnly.isSelected() && collectionCoin.isCollectorsSetOnly()) {
                                        continue;
                                    }

                                    // The year filter applies only while the years table is
                                    // switched on; otherwise hide marks in the years list have no
                                    // effect on the rows.
                                    if (chkAlsoHideYears.isSelected()) {
                                        if (isYearHidden(collectionCoin.getCoin().getYear())) {
                                            continue;
                                        }
                                    }

                                    // Keyed by the collection entry, so the same entry always maps
                                    // to the same row wrapper across reloads.
                                    CollectionCoin entry = loadedRows.computeIfAbsent(collectionCoin, key -> new CollectionCoin(collectionCoin, coinType, coinGroup));
                                    rows.add(entry);
                                }
                            }
                        } else {
                            // Keyed by the coin type itself in this mode, since there is no entry
                            // to key on.
                            CollectionCoin entry = loadedRows.computeIfAbsent(coinType, key -> new CollectionCoin(null, coinType, coinGroup));
                            rows.add(entry);
                        }
                    }
                }
            }
        }
    }

    /**
     * Probes if the given year is hidden
     *
     * @param year the year to check
     * @return true if the year is marked as hidden
     */
    private boolean isYearHidden(int year) {
        // A year with no matching setting, such as one outside the loaded range or any year while
        // the list is empty, counts as visible.
        boolean isHidden = false;
        // The first setting whose year matches decides the result; the loop stops there.
        for (Iterator<OptionSetting> it = years.iterator(); it.hasNext();) {
            OptionSetting optionSetting = it.next();
            if (optionSetting.getYear() == year) {
                isHidden = optionSetting.enabledProperty().get();
                break;
            }
        }

        return isHidden;
    }

    /**
     * Creates the list of years.
     */
    private void loadYears() {
        // Each call replaces the list with new settings, one per year.
        years.clear();

        // Years run from 1999 up to and including the value from Utils.lastYear(false); if that
        // returned 2001, the list would hold 1999, 2000 and 2001.
        int currentYear = Utils.lastYear(false);
        for (int i = 1999; i <= currentYear; i++) {
            years.add(new OptionSetting(i));
        }
    }

    /**
     * Checks if one of the check boxes was selected that this nominal shouldn't
     * be displayed.
     *
     * @param nominal the nominal in cent
     * @param commemorative whether the coin is a commemorative coin
     * @return true -> do not display, false -> display
     */
    private boolean isNominalHidden(int nominal, boolean commemorative) {
        // Nominals are in cent, so 100 is one euro and 200 two euro.
        if (nominal == 1) {
            return chkHide1Cent.isSelected();
        }
        if (nominal == 2) {
            return chkHide2Cent.isSelected();
        }
        if (nominal == 5) {
            return chkHide5Cent.isSelected();
        }
        if (nominal == 10) {
            return chkHide10Cent.isSelected();
        }
        if (nominal == 20) {
            return chkHide20Cent.isSelected();
        }
        if (nominal == 50) {
            return chkHide50Cent.isSelected();
        }
        if (nominal == 100) {
            return chkHide1Euro.isSelected();
        }
        // A 200 with the second flag set does not match here and falls through to the last
        // checkbox.
        if (nominal == 200 && !commemorative) {
            return chkHide2Euro.isSelected();
        }
        // Every value not matched above, including any unexpected nominal, is controlled by the
        // additional coins checkbox.
        return chkHide2EuroCommemorative.isSelected();
    }

    /**
     * Sets the minimum, preferred and maximum width of a column.
     *
     * @param column the column, may be null
     * @param width the base width
     */
    private void configureCoinColumn(TableColumn column, int width, boolean growable) {
        // Null is allowed because the detail and copies columns only exist with grouping enabled.
        if (column != null) {
            column.setMinWidth(width);
            column.setPrefWidth(width);

            // With grouping the column can grow only to 1.2 times its width, for example 80 to 96
            // pixels; without grouping it can grow to 20 times, for example 80 to 1600, so the few
            // columns fill the table.
            if (InstanceHolder.get().isGroupingEnabled()) {
                column.setMaxWidth(width * 1.2);
            } else {
                column.setMaxWidth(width * 20);
            }
        }
    }

    /**
     * Sets the minimum, preferred and maximum width of a column.
     *
     * @param column the column, may be null
     * @param width the base width
     */
    private void configureYearColumn(TableColumn column, int width, boolean growable) {
        // Same as configureCoinColumn but always with the tight 1.2 cap.
        if (column != null) {
            column.setMinWidth(width);
            column.setPrefWidth(width);
            column.setMaxWidth(width * 1.2);
        }
    }

    /**
     * sets the stage of the Dialog
     *
     * @param stage
     */
    public void setStage(Stage stage) {
        this.stage = stage;
    }

    /**
     * Sets the catalog and the rebuilder and loads the years and rows.
     */
    public void init(Catalog theCatalog, DataFileIO fileRebuilder) {
        // Both must be set before any coin table refresh, since loadCoinRows reads the catalog and
        // saveSettings may call the rebuilder.
        this.catalog = theCatalog;
        this.rebuilder = fileRebuilder;

        // Years are loaded first because loadCoinRows consults isYearHidden when the years option
        // is on.
        loadYears();
        loadCoinRows();
    }

    /**
     * Handles an click of the Display All button
     */
    @FXML
    private void handleDisplayAllCoins() {
        // setSelected does not fire the checkboxes' action handlers, so the tables are hidden
        // directly below instead of through updateCoinsTable.
        chkHide1Cent.setSelected(false);
        chkHide2Cent.setSelected(false);
        chkHide5Cent.setSelected(false);
        chkHide10Cent.setSelected(false);
        chkHide20Cent.setSelected(false);
        chkHide50Cent.setSelected(false);
        chkHide1Euro.setSelected(false);
        chkHide2Euro.setSelected(false);
        chkHide2EuroCommemorative.setSelected(false);
        chkHideSetOnly.setSelected(false);

        // The cached rows and years stay as they are; only the tables are hidden, which makes
        // their contents irrelevant to hasChanges.
        chkAlsoHideCoins.setSelected(false);
        table.setVisible(false);

        chkAlsoHideYears.setSelected(false);
        yearsTable.setVisible(false);
    }

    /**
     * Handles clicking the OK button.
     */
    @FXML
    private void handleOk() {
        // The stage closes even when nothing changed; saveSettings then marks the dialog as
        // cancelled.
        saveSettings();

        this.stage.close();
    }

    /**
     * Stores all options into the instance holder, or marks the dialog as
     * cancelled if nothing was changed.
     */
    private void saveSettings() {
        // Nothing is written unless hasChanges finds a difference; a saved dialog with no changes
        // is reported through isCancelled like a cancel.
        if (hasChanges()) {
            InstanceHolder.get().setShowDenom1(!chkHide1Cent.isSelected());
            InstanceHolder.get().setShowDenom2(!chkHide2Cent.isSelected());
            InstanceHolder.get().setShowDenom5(!chkHide5Cent.isSelected());
            InstanceHolder.get().setShowDenom10(!chkHide10Cent.isSelected());
            InstanceHolder.get().setShowDenom20(!chkHide20Cent.isSelected());
            InstanceHolder.get().setShowDenom50(!chkHide50Cent.isSelected());
            InstanceHolder.get().setShowDenom100(!chkHide1Euro.isSelected());
            InstanceHolder.get().setShowDenom200(!chkHide2Euro.isSelected());
            InstanceHolder.get().setShowDenom200Commemorative(!chkHide2EuroCommemorative.isSelected());
            // Without grouping the set-only checkbox is hidden and its stored value stays as it
            // was.
            if (InstanceHolder.get().isGroupingEnabled()) {
                InstanceHolder.get().setHideSetOnly(chkHideSetOnly.isSelected());
            }

            // The catalog is rebuilt only when the motif option actually changes, after the new
            // value is stored so the rebuild sees it.
            if (chkSameMotif.isSelected() != InstanceHolder.get().isSameMotif()) {
                InstanceHolder.get().setSameMotif(chkSameMotif.isSelected());

                // rebuild data
                LOGGER.info("Setting isIncludeMaybeCoinsToCommonCommemorativeCoinSets was changed. Additional structures will be rebuild ...");
                // Uses the catalog and rebuilder passed to init.
                this.rebuilder.buildCatalog(catalog);
                LOGGER.info("... rebuild done.");
            }
            InstanceHolder.get().setCompactView(chkAlsoHideCoins.isSelected());

            // Only rows currently in the list are saved; cached wrappers filtered out of the table
            // are not.
            for (Iterator<CollectionCoin> it = rows.iterator(); it.hasNext();) {
                CollectionCoin collectionCoin = it.next();
                collectionCoin.save();
            }

            // Year settings are saved whether or not the years table is visible.
            InstanceHolder.get().setShowAllYears(chkAlsoHideYears.isSelected());

            for (Iterator<OptionSetting> it = years.iterator(); it.hasNext();) {
                OptionSetting optionSetting = it.next();
                optionSetting.save();
            }

            // Lets other code know that the settings differ from the ones it last used.
            InstanceHolder.get().setSettingsChanged(true);
        } else {
            // Lets callers skip any refresh when the user confirmed without changing anything.
            cancelled = true;
        }
    }

    /**
     * Checks if there are changes in controls.
     *
     * @return true if any setting differs from the stored one
     */
    private boolean hasChanges() {
        // Any single difference sets the flag; the loops below run only if no simpler difference
        // was found.
        boolean hasChanged = false;

        // Checkbox means hide while the stored value means show, so equal values mean the user
        // changed the option; for example, a stored show of true and a ticked hide box both give
        // true.
        if (chkHide1Cent.isSelected() == InstanceHolder.get().isShowDenom1()) {
            hasChanged = true;
        }
        if (chkHide2Cent.isSelected() == InstanceHolder.get().isShowDenom2()) {
            hasChanged = true;
        }
        if (chkHide5Cent.isSelected() == InstanceHolder.get().isShowDenom5()) {
            hasChanged = true;
        }
        if (chkHide10Cent.isSelected() == InstanceHolder.get().isShowDenom10()) {
            hasChanged = true;
        }
        if (chkHide20Cent.isSelected() == InstanceHolder.get().isShowDenom20()) {
            hasChanged = true;
        }
        if (chkHide50Cent.isSelected() == InstanceHolder.get().isShowDenom50()) {
            hasChanged = true;
        }
        if (chkHide1Euro.isSelected() == InstanceHolder.get().isShowDenom100()) {
            hasChanged = true;
        }
        if (chkHide2Euro.isSelected() == InstanceHolder.get().isShowDenom200()) {
            hasChanged = true;
        }
        if (chkHide2EuroCommemorative.isSelected() == InstanceHolder.get().isShowDenom200Commemorative()) {
            hasChanged = true;
        }
        // Set-only is only compared with grouping enabled, matching what saveSettings writes.
        if (InstanceHolder.get().isGroupingEnabled()) {
            if (chkHideSetOnly.isSelected() != InstanceHolder.get().isHideSetOnly()) {
                hasChanged = true;
            }
        }
        if (chkSameMotif.isSelected() != InstanceHolder.get().isSameMotif()) {
            hasChanged = true;
        }
        if (chkAlsoHideCoins.isSelected() != InstanceHolder.get().isCompactView()) {
            hasChanged = true;
        }

        // Per-coin marks count only while the coin table is switched on; the labelled block allows
        // leaving the loop at the first changed row.
        if (!hasChanged && chkAlsoHideCoins.isSelected()) {
            hasCoinChanges:
            {
                for (Iterator<CollectionCoin> it = rows.iterator(); it.hasNext();) {
                    CollectionCoin collectionCoin = it.next();
                    if (collectionCoin.isChanged()) {
                        hasChanged = true;
                        break hasCoinChanges;
                    }
                }
            }
        }

        // Checked before the year loop so switching the years option alone already counts as a
        // change.
        if (chkAlsoHideYears.isSelected() != InstanceHolder.get().isShowAllYears()) {
            hasChanged = true;
        }

        // Same pattern as the coin rows: stop at the first year whose hide mark differs from its
        // stored state.
        if (!hasChanged && chkAlsoHideYears.isSelected()) {
            hasYearChanges:
            {
                for (Iterator<OptionSetting> it = years.iterator(); it.hasNext();) {
                    OptionSetting optionSetting = it.next();
                    if (optionSetting.isChanged()) {
                        hasChanged = true;
                        break hasYearChanges;
                    }
                }
            }
        }

        return hasChanged;
    }

    /**
     * Handles clicking the Cancel button.
     */
    @FXML
    public void handleCancel() {
        // Stays true unless the user picks the third button in the confirmation.
        boolean closeWindow = true;

        if (hasChanges()) {
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            alert.setTitle(Translations.translate("CANCEL_TITLE"));
            alert.setHeaderText(Translations.translate("CANCEL_TEXT"));
            alert.setContentText(Translations.translate("CANCEL_OPTION"));

            // Copies the dialog's icons to the confirmation window so it matches its owner.
            Stage alertStage = ((Stage) alert.getDialogPane().getScene().getWindow());
            alertStage.getIcons().addAll(stage.getIcons());

            ButtonType yesButton = new ButtonType(Translations.translate("ANSWER_YES"), ButtonData.YES);
            ButtonType noButton = new ButtonType(Translations.translate("ANSWER_NO"), ButtonData.NO);
            ButtonType cancelButton = new ButtonType(Translations.translate("CANCEL"), ButtonData.CANCEL_CLOSE);
            alert.getButtonTypes().setAll(yesButton, noButton, cancelButton);

            // Blocks until the confirmation is answered.
            Optional<ButtonType> result = alert.showAndWait();
            // Yes saves the changes before closing, No throws them away, and the cancel button
            // keeps the dialog open.
            if (result.get() == yesButton) {
                saveSettings();
            } else if (result.get() == noButton) {
                cancelled = true;
            } else {
                closeWindow = false;
            }
        } else {
            // With no changes, cancelling closes at once without asking.
            cancelled = true;
        }

        // The stage stays open only when the confirmation itself was cancelled.
        if (closeWindow) {
            this.stage.close();
        }
    }

    /**
     * Probes if the dialog was cancelled
     *
     * @return true if the dialog was cancelled
     */
    public boolean isCancelled() {
        // Also true when OK was pressed without any change, because saveSettings sets the flag
        // then.
        return cancelled;
    }

    /**
     * Translates the nominal to a comparable int
     *
     * @param nominal the displayed nominal
     * @return a sortable value for the nominal
     */
    private int parseNominal(String nominal) {
        // Maps each displayed label to its nominal in cent, for example "50 Cent" to 50 and "2
        // Euro" to 200.
        if (nominal.equals("1 Cent")) {
            return 1;
        }
        if (nominal.equals("2 Cent")) {
            return 2;
        }
        if (nominal.equals("5 Cent")) {
            return 5;
        }
        if (nominal.equals("10 Cent")) {
            return 10;
        }
        if (nominal.equals("20 Cent")) {
            return 20;
        }
        if (nominal.equals("50 Cent")) {
            return 50;
        }
        if (nominal.equals("1 Euro")) {
            return 100;
        }
        if (nominal.equals("2 Euro")) {
            return 200;
        }
        // Any other label sorts after the regular coins: text ending in "1" gets 201, text ending
        // in "2" gets 202.
        if (nominal.endsWith("1")) {
            return 201;
        }
        if (nominal.endsWith("2")) {
            return 202;
        }
        // All remaining labels share 203, so they compare as equal among themselves.
        return 203;
    }
}
