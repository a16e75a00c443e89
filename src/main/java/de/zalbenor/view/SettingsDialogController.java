/*
 * Builds a settings form in code, shows the stored values from InstanceHolder.get() in it, and
 * writes the edited values back when the dialog is accepted. The caller must call setStage before
 * populateForm, because applyTranslations sets the stage title and handleCancel copies the stage
 * icons. populateForm places each control in the FXML grid and loads its stored value, then
 * applyTranslations sets the texts, and updateForMode narrows the choices when the standard
 * edition is selected. handleOk and handleCancel both go through hasChanges, which compares every
 * control with the stored value. The cancelled flag records whether the dialog closed without
 * writing anything, and isCancelled reports it.
 */
package de.zalbenor.view;

import de.zalbenor.ui.AlbumColor;
import de.zalbenor.ui.CountryNameFormat;
import de.zalbenor.ui.Edition;
import de.zalbenor.ui.GroupingMode;
import de.zalbenor.ui.HeatmapPosition;
import de.zalbenor.ui.IconDisplayMode;
import de.zalbenor.ui.InstanceHolder;
import de.zalbenor.ui.Language;
import de.zalbenor.ui.MainTab;
import de.zalbenor.ui.PictureSide;
import de.zalbenor.ui.Translations;
import de.zalbenor.ui.UpdateInterval;
import de.zalbenor.ui.ViewMode;
import de.zalbenor.ui.YearFormat;

import java.util.Optional;
import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

/**
 * Controller for the collection settings dialog.
 */
public class SettingsDialogController {
    /**
     * Used only in saveSettings to log the user name that was stored.
     */
    private static final Logger logger = Logger.getLogger(SettingsDialogController.class.getName());

    @FXML private GridPane gridPane;
    @FXML private Button   butCancel;

    private Stage   stage;
    /**
     * Set to true when the dialog closes without writing settings: OK with nothing changed, Cancel
     * with nothing changed, or "No" in the confirmation. It stays false after a save.
     */
    private boolean cancelled = false;

    /**
     * These controls are created here rather than injected from FXML. populateForm adds them to
     * gridPane, and they keep their state for the lifetime of the controller.
     */
    private Label      collectionModeLabel  = new Label();
    private ComboBox   collectionModeBox    = new ComboBox();
    private Label      usernameLabel        = new Label();
    private TextField  usernameField        = new TextField();
    private Label      displayMissingLabel  = new Label();
    private ComboBox   displayMissingBox    = new ComboBox();
    private Label      countryTabsLabel     = new Label();
    private ComboBox   countryTabsBox       = new ComboBox();
    private CheckBox   commemorativeCoinsCheck = new CheckBox();
    private CheckBox   coinsDescendingCheck = new CheckBox();
    private Label      yearTabsLabel        = new Label();
    private ComboBox   yearTabsBox          = new ComboBox();
    private Label      tabSymbolsLabel      = new Label();
    private ComboBox   tabSymbolsBox        = new ComboBox();
    private Label      innerTabSymbolsLabel = new Label();
    private ComboBox   innerTabSymbolsBox   = new ComboBox();
    private Label      tableRowSymbolsLabel = new Label();
    private ComboBox   tableRowSymbolsBox   = new ComboBox();
    private CheckBox   hideUnknownCheck     = new CheckBox();
    private Label      heatmapPaletteLabel  = new Label();
    private ComboBox   heatmapPaletteBox    = new ComboBox();
    private Label      heatmapBaseLabel     = new Label();
    private ComboBox   heatmapBaseBox       = new ComboBox();
    private Label      heatmapPositionLabel= new Label();
    private ComboBox   heatmapPositionBox   = new ComboBox();
    private Label      defaultOverviewLabel = new Label();
    private ComboBox   defaultOverviewBox   = new ComboBox();
    private Label      defaultCountryLabel  = new Label();
    private ComboBox   defaultCountryBox    = new ComboBox();
    private Label      defaultNominalLabel  = new Label();
    private ComboBox   defaultNominalBox    = new ComboBox();
    private Label      startViewLabel       = new Label();
    private ComboBox   startViewBox         = new ComboBox();
    private CheckBox   trackChangesCheck    = new CheckBox();
    private ComboBox   resetTrackerBox      = new ComboBox();
    private CheckBox   spareCheck           = new CheckBox();
    private Label      minimumOfferLabel    = new Label();
    private TextField  minimumOfferField        = new TextField();
    private CheckBox   completeNumbersCheck = new CheckBox();

    @FXML private void initialize() {
        // Currently, nothing to do here; just initialisation done above
    }

    /**
     * Fill the whole form with initial entries
     */
    public void populateForm() {
        // Grid layout: columns 0 and 1 hold the left label/control pairs, and columns 3 and 4 hold
        // the right pairs. Column 2 stays empty as a gap, and separators span all 5 columns.
        int row       = 0;
        int firstCol  = 0;
        int secondCol = 1;
        int lblColumn = 3;
        int lastCol   = 4;
        int cols      = 5;

        // The two sort checkboxes normally span 2 columns. For Polish, Italian and Greek they span
        // all 5 columns, so their texts can use the full row width.
        int span      = 2;
        if (Translations.getFirstLanguage() == Language.POLISH ||
              Translations.getFirstLanguage() == Language.ITALIAN ||
              Translations.getFirstLanguage() == Language.GREEK) {
            span   = 5;
        }

        // Collection mode
        collectionModeBox.getItems().setAll(Edition.STANDARD, Edition.PROFI);
        // Row 0 holds the two labels. Row 1 holds the edition box and the username field below
        // them, each spanning 2 columns.
        gridPane.add(collectionModeLabel, firstCol, row);
        // PROFI is shown when grouping is enabled, and STANDARD otherwise. The same mapping is
        // used by hasChanges and saveSettings.
        collectionModeBox.setValue(InstanceHolder.get().isGroupingEnabled() ? Edition.PROFI : Edition.STANDARD);
        // Switching the edition immediately rebuilds the dependent lists and visibility through
        // updateForMode, before anything is saved.
        collectionModeBox.setOnAction(event -> {
            boolean isProfi = collectionModeBox.getSelectionModel().getSelectedItem() == Edition.PROFI;
            updateForMode(isProfi);
        });
        gridPane.add(usernameLabel, lblColumn, row );
        row++;
        gridPane.add(collectionModeBox, firstCol, row, 2, 1);
        collectionModeBox.setMaxWidth(Double.MAX_VALUE);
        gridPane.add(usernameField, lblColumn, row, 2, 1);
        usernameField.setText(InstanceHolder.get().getFilterText());
        // At most 30 characters are allowed
        usernameField.textProperty().addListener(
                (observable, oldValue, newValue) -> {
                    // A change that would make the text 31 or more characters long is undone by
                    // restoring the previous text. For example, pasting 40 characters into an
                    // empty field leaves it empty.
                    if (newValue.length() > 30) {
                        usernameField.setText(oldValue);
                    }
                }
        );

        row++;
        Separator separator = new Separator();
        gridPane.add(separator, firstCol, row, cols, 1);

        row++;
        // Display missing side, tab symbols
        displayMissingBox.getItems().setAll(PictureSide.values());
        gridPane.add(displayMissingLabel, firstCol, row );
        gridPane.add(displayMissingBox, secondCol, row);
        displayMissingBox.setValue(InstanceHolder.get().getCoinSide());

        tabSymbolsBox.getItems().setAll(IconDisplayMode.values());
        gridPane.add(tabSymbolsLabel, lblColumn, row);
        gridPane.add(tabSymbolsBox, lastCol, row);
        tabSymbolsBox.setValue(InstanceHolder.get().getPrimaryColorMode());

        row++;
        countryTabsBox.getItems().setAll(CountryNameFormat.values());
        gridPane.add(countryTabsLabel, firstCol, row);
        gridPane.add(countryTabsBox, secondCol, row);
        // The stored boolean is shown as a two-value choice: true selects JUST_COUNTRY_CODE and
        // false selects FULL_COUNTRY_NAME. hasChanges and saveSettings apply the inverse mapping.
        countryTabsBox.setValue(InstanceHolder.get().isShowTotals() ?
                                CountryNameFormat.JUST_COUNTRY_CODE : CountryNameFormat.FULL_COUNTRY_NAME);

        innerTabSymbolsBox.getItems().setAll(IconDisplayMode.values());
        gridPane.add(innerTabSymbolsLabel, lblColumn, row);
        gridPane.add(innerTabSymbolsBox, lastCol, row);
        innerTabSymbolsBox.setValue(InstanceHolder.get().getSecondaryColorMode());

        row++;
        yearTabsBox.getItems().setAll(YearFormat.values());
        gridPane.add(yearTabsLabel, firstCol, row);
        gridPane.add(yearTabsBox, secondCol, row);
        // true maps to TWO_DIGITS and false to FOUR_DIGITS, matching the comparison in hasChanges.
        yearTabsBox.setValue(InstanceHolder.get().isTwoDigitYears() ? YearFormat.TWO_DIGITS : YearFormat.FOUR_DIGITS);

        tableRowSymbolsBox.getItems().setAll(IconDisplayMode.values());
        gridPane.add(tableRowSymbolsLabel, lblColumn, row);
        gridPane.add(tableRowSymbolsBox, lastCol, row);
        tableRowSymbolsBox.setValue(InstanceHolder.get().getTertiaryColorMode());

        row++;
        gridPane.add(commemorativeCoinsCheck, firstCol, row, span, 1);
        // The checkbox means "descending", while the stored flag means "ascending", so the value
        // is negated here and again in saveSettings and hasChanges.
        commemorativeCoinsCheck.setSelected(!InstanceHolder.get().isCommemorativeCoinsAscending());

        row++;
        gridPane.add(coinsDescendingCheck, firstCol, row, span, 1);
        coinsDescendingCheck.setSelected(!InstanceHolder.get().isCoinsAscending());

        row++;
        // Only visible in profi mode
        gridPane.add(hideUnknownCheck, firstCol, row, 2, 1);
        hideUnknownCheck.setSelected(InstanceHolder.get().isHideUnknown());

        // The double increment leaves an empty grid row before and after each separator as
        // spacing.
        row++;
        row++;
        separator = new Separator();
        gridPane.add(separator, firstCol, row, cols, 1);

        row++;
        row++;
        defaultOverviewBox.getItems().setAll(GroupingMode.values());
        gridPane.add(defaultOverviewLabel, firstCol, row );
        gridPane.add(defaultOverviewBox, secondCol, row );
        defaultOverviewBox.setValue(InstanceHolder.get().getPrimaryGroupBy());

        heatmapPaletteBox.getItems().setAll(AlbumColor.values());
        gridPane.add(heatmapPaletteLabel, lblColumn, row);
        gridPane.add(heatmapPaletteBox, lastCol, row);
        heatmapPaletteBox.setValue(InstanceHolder.get().getPalette());

        row++;
        // This box offers only two groupings, and the nominal box below offers a different pair.
        // In standard mode updateForMode replaces both with a single fixed value.
        defaultCountryBox.getItems().setAll(GroupingMode.BY_YEAR, GroupingMode.BY_NOMINAL);
        gridPane.add(defaultCountryLabel, firstCol, row );
        gridPane.add(defaultCountryBox, secondCol, row );
        defaultCountryBox.setValue(InstanceHolder.get().getSecondaryGroupBy());

        // For standard mode, only coins...
        heatmapBaseBox.getItems().setAll(ViewMode.values());
        gridPane.add(heatmapBaseLabel, lblColumn, row);
        gridPane.add(heatmapBaseBox, lastCol, row);
        heatmapBaseBox.setValue(InstanceHolder.get().getItemType());

        row++;
        defaultNominalBox.getItems().setAll(GroupingMode.BY_COUNTRY, GroupingMode.BY_YEAR );
        gridPane.add(defaultNominalLabel, firstCol, row );
        gridPane.add(defaultNominalBox, secondCol, row );
        defaultNominalBox.setValue(InstanceHolder.get().getTertiaryGroupBy());

        heatmapPositionBox.getItems().setAll(HeatmapPosition.values());
        gridPane.add(heatmapPositionLabel, lblColumn, row);
        gridPane.add(heatmapPositionBox, lastCol, row);
        heatmapPositionBox.setValue(InstanceHolder.get().getAlignment());

        row++;
        startViewBox.getItems().setAll(MainTab.values());
        gridPane.add(startViewLabel, firstCol, row );
        gridPane.add(startViewBox, secondCol, row );
        startViewBox.setValue(InstanceHolder.get().getView());

        row++;
        row++;
        separator = new Separator();
        gridPane.add(separator, firstCol, row, cols, 1);

        row++;
        row++;
        resetTrackerBox.getItems().setAll(UpdateInterval.values());
        trackChangesCheck.setSelected(InstanceHolder.get().isTrackChanges());
        gridPane.add(trackChangesCheck, firstCol, row);
        gridPane.add(resetTrackerBox, secondCol, row);
        // The tracker box shows the value stored under getViewMode, and saveSettings writes it
        // back with setViewMode.
        resetTrackerBox.setValue(InstanceHolder.get().getViewMode());
        // setSelected does not fire the checkbox's action handler, so the box's initial enabled
        // state has to be set here to match the stored checkbox state.
        resetTrackerBox.setDisable(!trackChangesCheck.isSelected());
        // Keeps the box disabled whenever the checkbox is cleared. The box's value is still saved
        // either way.
        trackChangesCheck.setOnAction(event -> {
            if (trackChangesCheck.isSelected()) {
                resetTrackerBox.setDisable(false);
            } else {
                resetTrackerBox.setDisable(true);
            }
        });

        row++;
        row++;
        separator = new Separator();
        gridPane.add(separator, firstCol, row, cols, 1);

        row++;
        row++;
        minimumOfferField.setMaxWidth(60);
        gridPane.add(minimumOfferLabel, firstCol, row );
        gridPane.add(minimumOfferField, secondCol, row );
        // The stored integer is shown as text. An empty field is later read as 1 by both
        // saveSettings and hasChanges.
        minimumOfferField.setText(InstanceHolder.get().getZoomLevel() + "");
        // Only positive integers are allowed
        minimumOfferField.textProperty().addListener(
                (observable, oldValue, newValue) -> {
                    // Empty or null text is let through, so the user can clear the field before
                    // typing a new number.
                    if (newValue != null &&  newValue.length() > 0) {
                        try {
                            // Values below 1 are undone, and so is any text Integer.valueOf cannot
                            // parse, via the catch. For example, "0" and "-3" are rejected, "abc"
                            // throws and is rejected, an 11-digit number overflows int and is
                            // rejected, and "12" is kept. Restoring oldValue fires this listener
                            // again with a value that passes.
                            if (Integer.valueOf(newValue) < 1) {
                                minimumOfferField.setText(oldValue);
                            }
                        } catch (Exception e) {
                            minimumOfferField.setText(oldValue);
                        }
                    }
                }
        );

        row++;
        gridPane.add(completeNumbersCheck, firstCol, row, 2, 1);
        completeNumbersCheck.setSelected(InstanceHolder.get().isDisplayNumbersComplete());

        // Runs after every box has its stored value, so the clear-and-restore steps in
        // applyTranslations work on the final selections.
        applyTranslations();

        // Applied last with the stored edition, so a standard-mode dialog opens with the reduced
        // lists and the fixed, disabled grouping boxes.
        updateForMode(InstanceHolder.get().isGroupingEnabled());
    }

    /**
     * Update the dialog depending on the collection mode
     */
    private void updateForMode(final boolean isProfi) {
        // Both checkboxes are only hidden in standard mode. Their values are still compared and
        // saved.
        hideUnknownCheck.setVisible(isProfi);
        coinsDescendingCheck.setVisible(isProfi);

        if (isProfi) {
            // For each box, the current selection is read first, then the full list is restored
            // and the selection is put back, so switching to PROFI keeps what the user had chosen.
            IconDisplayMode symbolMode = (IconDisplayMode) tabSymbolsBox.getSelectionModel().getSelectedItem();
            tabSymbolsBox.getItems().clear();
            tabSymbolsBox.getItems().setAll(IconDisplayMode.values());
            tabSymbolsBox.setValue(symbolMode);

            symbolMode = (IconDisplayMode) innerTabSymbolsBox.getSelectionModel().getSelectedItem();
            innerTabSymbolsBox.getItems().clear();
            innerTabSymbolsBox.getItems().setAll(IconDisplayMode.values());
            innerTabSymbolsBox.setValue(symbolMode);

            symbolMode = (IconDisplayMode) tableRowSymbolsBox.getSelectionModel().getSelectedItem();
            tableRowSymbolsBox.getItems().clear();
            tableRowSymbolsBox.getItems().setAll(IconDisplayMode.values());
            tableRowSymbolsBox.setValue(symbolMode);

            ViewMode viewMode = (ViewMode) heatmapBaseBox.getSelectionModel().getSelectedItem();
            heatmapBaseBox.getItems().clear();
            heatmapBaseBox.getItems().setAll(ViewMode.values());
            heatmapBaseBox.setValue(viewMode);

            GroupingMode groupingMode = (GroupingMode) defaultOverviewBox.getSelectionModel().getSelectedItem();
            defaultOverviewBox.getItems().clear();
            defaultOverviewBox.getItems().setAll(GroupingMode.values());
            defaultOverviewBox.setValue(groupingMode);

            groupingMode = (GroupingMode) defaultCountryBox.getSelectionModel().getSelectedItem();
            defaultCountryBox.getItems().clear();
            defaultCountryBox.getItems().setAll(GroupingMode.BY_YEAR, GroupingMode.BY_NOMINAL);
            defaultCountryBox.setValue(groupingMode);
            defaultCountryLabel.setDisable(false);
            defaultCountryBox.setDisable(false);

            groupingMode = (GroupingMode) defaultNominalBox.getSelectionModel().getSelectedItem();
            defaultNominalBox.getItems().clear();
            defaultNominalBox.getItems().setAll(GroupingMode.BY_COUNTRY, GroupingMode.BY_YEAR);
            defaultNominalBox.setValue(groupingMode);
            defaultNominalLabel.setDisable(false);
            defaultNominalBox.setDisable(false);
        } else {
            IconDisplayMode symbolMode = (IconDisplayMode) tabSymbolsBox.getSelectionModel().getSelectedItem();
            tabSymbolsBox.getItems().clear();
            tabSymbolsBox.getItems().setAll(IconDisplayMode.NO_ICON, IconDisplayMode.ALWAYS_COLORED,
                                            IconDisplayMode.COLORED_OR_NO, IconDisplayMode.COLORED_OR_GREY);
            // The standard list has no *_STANDARD_MODE entries, so these two values are mapped to
            // their plain counterparts to keep the selection inside the four offered items. For
            // example, COLORED_OR_NO_STANDARD_MODE becomes COLORED_OR_NO.
            if (symbolMode == IconDisplayMode.COLORED_OR_GREY_STANDARD_MODE) {
                symbolMode = IconDisplayMode.COLORED_OR_GREY;
            }
            if (symbolMode == IconDisplayMode.COLORED_OR_NO_STANDARD_MODE) {
                symbolMode = IconDisplayMode.COLORED_OR_NO;
            }
            tabSymbolsBox.setValue(symbolMode);

            symbolMode = (IconDisplayMode) innerTabSymbolsBox.getSelectionModel().getSelectedItem();
            innerTabSymbolsBox.getItems().clear();
            innerTabSymbolsBox.getItems().setAll(IconDisplayMode.NO_ICON, IconDisplayMode.ALWAYS_COLORED,
                    IconDisplayMode.COLORED_OR_NO, IconDisplayMode.COLORED_OR_GREY);
            if (symbolMode == IconDisplayMode.COLORED_OR_GREY_STANDARD_MODE) {
                symbolMode = IconDisplayMode.COLORED_OR_GREY;
            }
            if (symbolMode == IconDisplayMode.COLORED_OR_NO_STANDARD_MODE) {
                symbolMode = IconDisplayMode.COLORED_OR_NO;
            }
            innerTabSymbolsBox.setValue(symbolMode);

            symbolMode = (IconDisplayMode) tableRowSymbolsBox.getSelectionModel().getSelectedItem();
            tableRowSymbolsBox.getItems().clear();
            tableRowSymbolsBox.getItems().setAll(IconDisplayMode.NO_ICON, IconDisplayMode.ALWAYS_COLORED,
                    IconDisplayMode.COLORED_OR_NO, IconDisplayMode.COLORED_OR_GREY);
            if (symbolMode == IconDisplayMode.COLORED_OR_GREY_STANDARD_MODE) {
                symbolMode = IconDisplayMode.COLORED_OR_GREY;
            }
            if (symbolMode == IconDisplayMode.COLORED_OR_NO_STANDARD_MODE) {
                symbolMode = IconDisplayMode.COLORED_OR_NO;
            }
            tableRowSymbolsBox.setValue(symbolMode);

            // In standard mode the heatmap base is forced to COINS and the previous choice is
            // dropped. Switching back to PROFI keeps COINS selected.
            heatmapBaseBox.getItems().clear();
            heatmapBaseBox.getItems().setAll(ViewMode.COINS);
            heatmapBaseBox.setValue(ViewMode.COINS);

            GroupingMode groupingMode = (GroupingMode) defaultOverviewBox.getSelectionModel().getSelectedItem();
            defaultOverviewBox.getItems().clear();
            defaultOverviewBox.getItems().setAll(GroupingMode.BY_COUNTRY, GroupingMode.BY_NOMINAL);
            // BY_YEAR is not offered here in standard mode, so a stored BY_YEAR is shown as
            // BY_COUNTRY. Any other value is kept.
            defaultOverviewBox.setValue(groupingMode == GroupingMode.BY_YEAR ? GroupingMode.BY_COUNTRY : groupingMode);

            // The country and nominal groupings are fixed and disabled in standard mode. If the
            // stored value was BY_YEAR, the forced value differs from it, so hasChanges reports a
            // change and saving writes the fixed value.
            defaultCountryBox.getItems().clear();
            defaultCountryBox.getItems().setAll(GroupingMode.BY_NOMINAL);
            defaultCountryBox.setValue(GroupingMode.BY_NOMINAL);
            defaultCountryLabel.setDisable(true);
            defaultCountryBox.setDisable(true);

            defaultNominalBox.getItems().clear();
            defaultNominalBox.getItems().setAll(GroupingMode.BY_COUNTRY);
            defaultNominalBox.setValue(GroupingMode.BY_COUNTRY);
            defaultNominalLabel.setDisable(true);
            defaultNominalBox.setDisable(true);
        }
    }

    /**
     * Apply all translated texts according to the user's choice
     */
    private void applyTranslations() {
        butCancel.setText(Translations.translate("CANCEL"));
        collectionModeLabel.setText(Translations.translate("COLLECTION_MODE"));
        // Each combo box gets the same treatment: read the selection, set null, set it back. This
        // makes the box redraw its shown item after the language texts are applied, while the
        // selection itself is unchanged.
        Edition edition = (Edition) collectionModeBox.getSelectionModel().getSelectedItem();
        collectionModeBox.setValue(null);
        collectionModeBox.setValue(edition);
        usernameLabel.setText(Translations.translate("USERNAME"));

        displayMissingLabel.setText(Translations.translate("DISPLAY_FOR_MISSING"));
        PictureSide pictureSide = (PictureSide) displayMissingBox.getSelectionModel().getSelectedItem();
        displayMissingBox.setValue(null);
        displayMissingBox.setValue(pictureSide);
        countryTabsLabel.setText(Translations.translate("LABEL_COUNTRY_TABS"));
        CountryNameFormat format = (CountryNameFormat) countryTabsBox.getSelectionModel().getSelectedItem();
        countryTabsBox.setValue(null);
        countryTabsBox.setValue(format);
        commemorativeCoinsCheck.setText(Translations.translate("COMMEMORATIVE_COINS_DESCENDING"));
        coinsDescendingCheck.setText(Translations.translate("COINS_DESCENDING"));
        yearTabsLabel.setText(Translations.translate("LABEL_YEARS_TABS"));
        YearFormat yearFormat = (YearFormat) yearTabsBox.getSelectionModel().getSelectedItem();
        yearTabsBox.setValue(null);
        yearTabsBox.setValue(yearFormat);
        // A trailing colon in the translated text is dropped. For example, "Symbols:" becomes
        // "Symbols".
        String legendText = Translations.translate("SYMBOLS_FOR_TABS");
        if (legendText.endsWith(":")) {
            legendText = legendText.substring(0, legendText.length() - 1);
        }
        tabSymbolsLabel.setText(legendText);
        IconDisplayMode symbolFormat = (IconDisplayMode) tabSymbolsBox.getSelectionModel().getSelectedItem();
        tabSymbolsBox.setValue(null);
        tabSymbolsBox.setValue(symbolFormat);
        legendText = Translations.translate("SYMBOLS_FOR_INNER_TABS");
        if (legendText.endsWith(":")) {
            legendText = legendText.substring(0, legendText.length() - 1);
        }
        innerTabSymbolsLabel.setText(legendText);
        symbolFormat = (IconDisplayMode) innerTabSymbolsBox.getSelectionModel().getSelectedItem();
        innerTabSymbolsBox.setValue(null);
        innerTabSymbolsBox.setValue(symbolFormat);
        tableRowSymbolsLabel.setText(Translations.translate("SYMBOLS_FOR_TABLE_ROWS"));
        symbolFormat = (IconDisplayMode) tableRowSymbolsBox.getSelectionModel().getSelectedItem();
        tableRowSymbolsBox.setValue(null);
        tableRowSymbolsBox.setValue(symbolFormat);
        hideUnknownCheck.setText(Translations.translate("HIDE_UNKNOWN"));

        heatmapPaletteLabel.setText(Translations.translate("PALETTE_HEATMAP"));
        AlbumColor heatmapPalette = (AlbumColor) heatmapPaletteBox.getSelectionModel().getSelectedItem();
        heatmapPaletteBox.setValue(null);
        heatmapPaletteBox.setValue(heatmapPalette);
        heatmapBaseLabel.setText(Translations.translate("HEATMAP_BASE"));
        ViewMode heatmapMode = (ViewMode) heatmapBaseBox.getSelectionModel().getSelectedItem();
        heatmapBaseBox.setValue(null);
        heatmapBaseBox.setValue(heatmapMode);
        heatmapPositionLabel.setText(Translations.translate("HEATMAP_POSITION"));
        HeatmapPosition heatmapPos = (HeatmapPosition) heatmapPositionBox.getSelectionModel().getSelectedItem();
        heatmapPositionBox.setValue(null);
        heatmapPositionBox.setValue(heatmapPos);
        defaultOverviewLabel.setText(Translations.translate("DEFAULT_TABLE_OVERVIEW"));
        GroupingMode defaultOverview = (GroupingMode) defaultOverviewBox.getSelectionModel().getSelectedItem();
        defaultOverviewBox.setValue(null);
        defaultOverviewBox.setValue(defaultOverview);
        defaultCountryLabel.setText(Translations.translate("DEFAULT_TABLE_COUNTRY"));
        GroupingMode defaultCountry = (GroupingMode) defaultCountryBox.getSelectionModel().getSelectedItem();
        defaultCountryBox.setValue(null);
        defaultCountryBox.setValue(defaultCountry);
        defaultNominalLabel.setText(Translations.translate("DEFAULT_TABLE_NOMINAL"));
        GroupingMode defaultNominal = (GroupingMode) defaultNominalBox.getSelectionModel().getSelectedItem();
        defaultNominalBox.setValue(null);
        defaultNominalBox.setValue(defaultNominal);
        startViewLabel.setText(Translations.translate("DEFAULT_VIEW_AT_PROGRAM_START"));
        MainTab defaultView = (MainTab) startViewBox.getSelectionModel().getSelectedItem();
        startViewBox.setValue(null);
        startViewBox.setValue(defaultView);

        // The checkbox label joins two translated texts with a space, because the interval box
        // beside it completes the sentence.
        trackChangesCheck.setText(Translations.translate("TRACK_CHANGES") + " " +
                                                                      Translations.translate("RESET_TRACKER"));
        UpdateInterval updateInterval = (UpdateInterval) resetTrackerBox.getSelectionModel().getSelectedItem();
        resetTrackerBox.setValue(null);
        resetTrackerBox.setValue(updateInterval);
        minimumOfferLabel.setText(Translations.translate("OFFER_MIN_2"));
        completeNumbersCheck.setText(Translations.translate("DISPLAY_NUMBERS_COMPLETE"));

        // Needs setStage to have been called before populateForm. Otherwise stage is null here.
        stage.setTitle(Translations.translate("COLLECTION_SETTINGS"));
    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }

    /**
     * Bound from FXML. When nothing differs, saveSettings writes nothing and sets cancelled, so
     * the caller can tell the dialog closed without changes.
     */
    @FXML
    private void handleOk() {
        saveSettings();
        stage.close();
    }

    private void saveSettings() {
        // Settings are written only when hasChanges finds a difference. The whole set is then
        // written together and flagged by setSettingsChanged.
        if (hasChanges()) {
            // Every setter mirrors a comparison in hasChanges and inverts the mapping used by
            // populateForm: the edition box to a boolean, the negated sort checkboxes, and the
            // format boxes to booleans.
            InstanceHolder.get().setGroupingEnabled(collectionModeBox.getSelectionModel().getSelectedItem() == Edition.PROFI);
            // A null field text is stored as an empty string.
            InstanceHolder.get().setFilterText(usernameField.getText() == null ? "" : usernameField.getText());
            logger.info("User name... " + InstanceHolder.get().getFilterText());
            InstanceHolder.get().setCoinSide((PictureSide) displayMissingBox.getSelectionModel().getSelectedItem());
            InstanceHolder.get().setShowTotals((countryTabsBox.getSelectionModel().getSelectedItem() ==
                                                                                     CountryNameFormat.JUST_COUNTRY_CODE));
            InstanceHolder.get().setCommemorativeCoinsAscending(!commemorativeCoinsCheck.isSelected());
            InstanceHolder.get().setCoinsAscending(!coinsDescendingCheck.isSelected());
            InstanceHolder.get().setTwoDigitYears((yearTabsBox.getSelectionModel().getSelectedItem() == YearFormat.TWO_DIGITS));
            InstanceHolder.get().setPrimaryColorMode((IconDisplayMode) tabSymbolsBox.getSelectionModel().getSelectedItem());
            InstanceHolder.get().setSecondaryColorMode((IconDisplayMode) innerTabSymbolsBox.getSelectionModel().getSelectedItem());
            InstanceHolder.get().setTertiaryColorMode((IconDisplayMode) tableRowSymbolsBox.getSelectionModel().getSelectedItem());
            InstanceHolder.get().setHideUnknown(hideUnknownCheck.isSelected());
            InstanceHolder.get().setPalette((AlbumColor) heatmapPaletteBox.getSelectionModel().getSelectedItem());
            InstanceHolder.get().setItemType((ViewMode) heatmapBaseBox.getSelectionModel().getSelectedItem());
            InstanceHolder.get().setAlignment((HeatmapPosition) heatmapPositionBox.getSelectionModel().getSelectedItem());
            InstanceHolder.get().setPrimaryGroupBy((GroupingMode) defaultOverviewBox.getSelectionModel().getSelectedItem());
            InstanceHolder.get().setSecondaryGroupBy((GroupingMode) defaultCountryBox.getSelectionModel().getSelectedItem());
            InstanceHolder.get().setTertiaryGroupBy((GroupingMode) defaultNominalBox.getSelectionModel().getSelectedItem());
            InstanceHolder.get().setView((MainTab) startViewBox.getSelectionModel().getSelectedItem());
            InstanceHolder.get().setTrackChanges(trackChangesCheck.isSelected());
            InstanceHolder.get().setViewMode((UpdateInterval) resetTrackerBox.getSelectionModel().getSelectedItem());
            // An empty field stores 1, matching the default used in hasChanges. The field listener
            // keeps non-empty text to integers of 1 or more.
            InstanceHolder.get().setZoomLevel(hasText(minimumOfferField) ? Integer.valueOf(minimumOfferField.getText()) : 1);
            InstanceHolder.get().setDisplayNumbersComplete(completeNumbersCheck.isSelected());

            // Tells the caller that stored values were changed by this dialog.
            InstanceHolder.get().setSettingsChanged(true);
        } else {
            cancelled = true;
        }
    }

    /**
     * If cancel option is set, dialog is not accepted
     */
    @FXML
    public void handleCancel() {
        // Stays true unless the user picks the dialog's own cancel button, in which case the
        // settings dialog stays open with its input untouched.
        boolean confirmed = true;

        if (hasChanges()) {
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            alert.setTitle(Translations.translate("CANCEL_TITLE"));
            alert.setHeaderText(Translations.translate("CANCEL_TEXT"));
            alert.setContentText(Translations.translate("CANCEL_OPTION"));
            Stage dialogStage = (Stage) alert.getDialogPane().getScene().getWindow();
            // The alert window gets the same icons as the settings stage, which requires setStage
            // to have been called.
            dialogStage.getIcons().addAll(stage.getIcons());

            ButtonType answerYes = new ButtonType(Translations.translate("ANSWER_YES"), ButtonBar.ButtonData.YES);
            ButtonType answerNo = new ButtonType(Translations.translate("ANSWER_NO"), ButtonBar.ButtonData.NO);
            ButtonType answerCancel = new ButtonType(Translations.translate("CANCEL"), ButtonBar.ButtonData.CANCEL_CLOSE);
            alert.getButtonTypes().setAll(answerYes, answerNo, answerCancel);

            // Wait for user reaction
            Optional<ButtonType> selection = alert.showAndWait();
            // "Yes" saves, leaving cancelled false because there are changes. "No" discards and
            // marks the dialog cancelled. Any other result keeps the dialog open.
            if (selection.get() == answerYes) {
                // Save settings and close
                saveSettings();
            } else if (selection.get() == answerNo) {
                // Just do nothing
                cancelled = true;
            } else {
                // Don't close; do not even retrieve input!
                confirmed = false;
            }
        } else {
            // With nothing changed, closing counts as cancelled and no confirmation is shown.
            cancelled = true;
        }

        if (confirmed) {
            stage.close();
        }
    }

    /**
     * Read by the caller after the dialog closes. It is true only if no settings were written.
     */
    public boolean isCancelled() {
        return cancelled;
    }

    private boolean hasChanges() {
        // Checks every control against its stored value without stopping at the first difference.
        // Enum values are compared by identity, and booleans are compared through the same
        // mappings populateForm uses.
        boolean changed = false;

        if (InstanceHolder.get().isGroupingEnabled() != (collectionModeBox.getSelectionModel().getSelectedItem() == Edition.PROFI)) {
            changed = true;
        }

        // When the stored text is null, the username is not compared, so editing the field alone
        // does not count as a change.
        if (InstanceHolder.get().getFilterText() != null && !InstanceHolder.get().getFilterText().equals(usernameField.getText())) {
            changed = true;
        }

        if (InstanceHolder.get().getCoinSide() != displayMissingBox.getSelectionModel().getSelectedItem()) {
            changed = true;
        }

        if (InstanceHolder.get().isShowTotals() != (countryTabsBox.getSelectionModel().getSelectedItem() ==
                CountryNameFormat.JUST_COUNTRY_CODE)) {
            changed = true;
        }

        // Both sides are in ascending terms. For example, stored ascending true with the box
        // unchecked gives true != true, so no change is reported.
        if (InstanceHolder.get().isCommemorativeCoinsAscending() != !commemorativeCoinsCheck.isSelected()) {
            changed = true;
        }

        if (InstanceHolder.get().isCoinsAscending() != !coinsDescendingCheck.isSelected()) {
            changed = true;
        }

        if (InstanceHolder.get().isTwoDigitYears() != (yearTabsBox.getSelectionModel().getSelectedItem() == YearFormat.TWO_DIGITS)) {
            changed = true;
        }

        if (InstanceHolder.get().getPrimaryColorMode() != tabSymbolsBox.getSelectionModel().getSelectedItem()) {
            changed = true;
        }

        if (InstanceHolder.get().getSecondaryColorMode() != innerTabSymbolsBox.getSelectionModel().getSelectedItem()) {
            changed = true;
        }

        if (InstanceHolder.get().getTertiaryColorMode() != tableRowSymbolsBox.getSelectionModel().getSelectedItem()) {
            changed = true;
        }

        if (InstanceHolder.get().isHideUnknown() != hideUnknownCheck.isSelected()) {
            changed = true;
        }

        if (InstanceHolder.get().getPalette() != heatmapPaletteBox.getSelectionModel().getSelectedItem()) {
            changed = true;
        }

        if (InstanceHolder.get().getItemType() != heatmapBaseBox.getSelectionModel().getSelectedItem()) {
            changed = true;
        }

        if (InstanceHolder.get().getAlignment() != heatmapPositionBox.getSelectionModel().getSelectedItem()) {
            changed = true;
        }

        if (InstanceHolder.get().getPrimaryGroupBy() != defaultOverviewBox.getSelectionModel().getSelectedItem()) {
            changed = true;
        }

        if (InstanceHolder.get().getSecondaryGroupBy() != defaultCountryBox.getSelectionModel().getSelectedItem()) {
            changed = true;
        }

        if (InstanceHolder.get().getTertiaryGroupBy() != defaultNominalBox.getSelectionModel().getSelectedItem()) {
            changed = true;
        }

        if (InstanceHolder.get().getView() != startViewBox.getSelectionModel().getSelectedItem()) {
            changed = true;
        }

        if (InstanceHolder.get().isTrackChanges() != trackChangesCheck.isSelected()) {
            changed = true;
        }

        if (InstanceHolder.get().getViewMode() != resetTrackerBox.getSelectionModel().getSelectedItem()) {
            changed = true;
        }

        // An empty field counts as 1. For example, a stored value of 1 with a cleared field is not
        // a change, but a stored 5 with a cleared field is.
        if (InstanceHolder.get().getZoomLevel() != (hasText(minimumOfferField) ? Integer.valueOf(minimumOfferField.getText()) : 1)) {
            changed = true;
        }

        if (InstanceHolder.get().isDisplayNumbersComplete() != completeNumbersCheck.isSelected()) {
            changed = true;
        }

        return changed;
    }

    /**
     * True only for non-null, non-empty text. Whitespace still counts as text.
     */
    private boolean hasText(TextField field) {
        if (field.getText() != null &&  field.getText().length() > 0) {
            return true;
        }
        return false;
    }
}
