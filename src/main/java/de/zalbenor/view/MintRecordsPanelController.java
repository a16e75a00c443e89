/*
 * Shows the mint records of one issue in a read-only table. FXML injects the label and table and
 * then calls initialize, which translates the title, builds the six columns and binds the table to
 * the records list. Each showRecords call clears that shared list and refills it through
 * fillRecords, which folds runs of matching lots into one row. It then fixes the table height to
 * the row count.
 */
package de.zalbenor.view;

import static de.zalbenor.ui.HighlightTableCell.createFactory;
import static de.zalbenor.ui.Theme.DARK_GREY;
import static de.zalbenor.ui.Translations.translate;
import static de.zalbenor.ui.Utils.capitalize;

import de.zalbenor.model.Issue;
import de.zalbenor.model.Release;
import de.zalbenor.ui.RowItem;

import java.util.List;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.util.converter.DefaultStringConverter;

/**
 * Controller class that supports a panel showing the mint records for an issue.
 *
 */
public class MintRecordsPanelController {

    @FXML
    private Label                        titleLabel;
    @FXML
    private TableView                    table;
    /**
     * Backing list bound to the table in initialize; each Release added here becomes a row, so
     * clearing it empties the table.
     */
    private ObservableList<RowItem>      records   = FXCollections.observableArrayList();

    @FXML
    private void initialize() {
        titleLabel.setText(translate("MINTS_AND_MINT_MARKS"));

        // buildColumns replaces any columns the table already has.
        buildColumns();
        table.setItems(records);
        table.setEditable(false);
        table.getSelectionModel().cellSelectionEnabledProperty().set(true);
        table.setStyle("-fx-background-color: " + DARK_GREY + ";");
    }

    /**
     * Show the mint records for an issue.
     */
    public void showRecords(Issue issue) {

        records.clear();
        fillRecords(issue.getLots());

        // Height is rows plus header at 25 each, plus 25 more: three records give (3 + 1) * 25 +
        // 25 = 125, and an empty issue gives 50. Min and pref are set equal to max, so the layout
        // cannot stretch or shrink the table.
        table.setMaxHeight((records.size() + 1) * 25 + 25);
        table.setPrefHeight(table.getMaxHeight());
        table.setMinHeight(table.getMaxHeight());
        // Appends to the style already set, so the background colour from initialize is kept.
        table.setStyle(table.getStyle() + "-fx-background-insets: 0; -fx-padding: 0;");
    }

    /**
     * Set up the columns
     */
    private void buildColumns() {

        table.getColumns().clear();

        TableColumn<Release, String> yearColumn = new TableColumn<>(translate("YEAR"));
        // Each cell value is a new property computed from the row's Release when the cell is
        // filled.
        yearColumn.setCellValueFactory(features -> {
            SimpleStringProperty property = new SimpleStringProperty();
            property.setValue(features.getValue().describeYears());
            return property;
        });
        // The predicate passed to createFactory returns false for every row. Only year and coins
        // pass true as the fourth argument, and only mint and mint mark pass true as the last.
        yearColumn.setCellFactory(createFactory(new DefaultStringConverter(), null, Pos.CENTER_LEFT, true, d -> {
            return false;
        }, false, false));
        // Sorting is off on every column, so rows keep the order fillRecords produced.
        yearColumn.setSortable(false);

        TableColumn<Release, String> countryColumn = new TableColumn<>(translate("COUNTRY"));
        countryColumn.setCellValueFactory(features -> {
            SimpleStringProperty property = new SimpleStringProperty();
            property.setValue(features.getValue().getCountry().getLocalizedCode());
            return property;
        });
        countryColumn.setCellFactory(createFactory(new DefaultStringConverter(), null, Pos.CENTER_LEFT, false, d -> {
            return false;
        }, false, false));
        countryColumn.setSortable(false);

        // City is filled from the country's description, and mint below from the country's name.
        TableColumn<Release, String> cityColumn = new TableColumn<>(translate("CITY"));
        cityColumn.setCellValueFactory(features -> {
            SimpleStringProperty property = new SimpleStringProperty();
            property.setValue(features.getValue().getCountry().getDescription());
            return property;
        });
        cityColumn.setCellFactory(createFactory(new DefaultStringConverter(), null, Pos.CENTER_LEFT, false, d -> {
            return false;
        }, false, false));
        cityColumn.setSortable(false);

        TableColumn<Release, String> mintColumn = new TableColumn<>(translate("MINT"));
        mintColumn.setCellValueFactory(features -> {
            SimpleStringProperty property = new SimpleStringProperty();
            property.setValue(features.getValue().getCountry().getName());
            return property;
        });
        mintColumn.setCellFactory(createFactory(new DefaultStringConverter(), null, Pos.CENTER_LEFT, false, d -> {
            return false;
        }, false, true));
        mintColumn.setSortable(false);

        TableColumn<Release, String> mintMarkColumn = new TableColumn<>(translate("MINT_MARK"));
        mintMarkColumn.setCellValueFactory(features -> {
            SimpleStringProperty property = new SimpleStringProperty();
            property.setValue(features.getValue().getTag().getText());
            return property;
        });
        mintMarkColumn.setCellFactory(createFactory(new DefaultStringConverter(), null, Pos.CENTER_LEFT, false, d -> {
            return false;
        }, false, true));
        mintMarkColumn.setSortable(false);

        TableColumn<Release, String> coinsColumn = new TableColumn<>(capitalize(translate("COINS")));
        coinsColumn.setCellValueFactory(features -> {
            SimpleStringProperty property = new SimpleStringProperty();
            property.setValue(features.getValue().getDisplayName());
            return property;
        });
        coinsColumn.setCellFactory(createFactory(new DefaultStringConverter(), null, Pos.CENTER_LEFT, true, d -> {
            return false;
        }, false, false));
        coinsColumn.setSortable(false);

        // Year is fixed at 90, while country may grow to 120, city to 132 and coins to 180. Mint
        // and mint mark get only a minimum of 80 here.
        setColumnWidths(yearColumn, 90, false);
        setColumnWidths(countryColumn, 100, true);
        setColumnWidths(cityColumn, 110, true);
        mintMarkColumn.setMinWidth(80);
        setColumnWidths(coinsColumn, 150, true);
        mintColumn.setMinWidth(80);

        int index = 0;
        // Columns go in as year, coins, mint, country, city, mint mark, which is not the order
        // they are built in.
        table.getColumns().add(index++, yearColumn);
        table.getColumns().add(index++, coinsColumn);
        table.getColumns().add(index++, mintColumn);
        table.getColumns().add(index++, countryColumn);
        table.getColumns().add(index++, cityColumn);
        table.getColumns().add(index++, mintMarkColumn);
    }

    /**
     * Set widths for a column
     */
    private void setColumnWidths(@SuppressWarnings("rawtypes") TableColumn column, int width, boolean limitMax){
        // With limitMax the column may widen by a fifth (100 gives a max of 120); otherwise it is
        // fixed at width.
        if (column != null) {
            column.setMinWidth(width);
            column.setPrefWidth(width);
            if (limitMax) {
                column.setMaxWidth(width * 1.2);
            } else {
                column.setMaxWidth(width);
            }
        }
    }

    /**
     * Fill the table from a list of records, merging consecutive equal ones
     */
    private void fillRecords(List<Release> lots) {

        for (int i = 0; i < lots.size(); i++) {
            Release lot = lots.get(i);
            // Notes on the model objects are reset first, so a note from an earlier showRecords
            // call does not survive.
            lot.setNote(null);
            // Each following lot that is sameAs the first of the run is skipped, and the note is
            // rebuilt from the first lot's and that lot's display names. The comparison is always
            // against the first lot: for A, B, C where A matches B but not C, the rows are A and
            // C.
            while (i + 1 < lots.size() && lot.sameAs(lots.get(i + 1))) {
                lot.setNote(lot.getDisplayName() + ", " + lots.get(i + 1).getDisplayName());
                i++;
            }
            records.add(lot);
        }
    }
}
