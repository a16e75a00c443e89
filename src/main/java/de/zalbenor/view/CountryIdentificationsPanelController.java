/*
 * Shows a read-only three-column table of a country's year ranges: years, coin name and
 * identification label. initialize builds the columns and attaches the rows list once. showCountry
 * refills that list, merging each run of consecutive ranges that sameAs reports equal, and fixes
 * the table height to fit the rows.
 */
package de.zalbenor.view;

import de.zalbenor.model.Issue;
import de.zalbenor.model.YearRange;
import de.zalbenor.ui.HighlightTableCell;
import de.zalbenor.ui.Theme;
import de.zalbenor.ui.Translations;
import de.zalbenor.ui.Utils;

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
 * This panel shows country description.
 */
public class CountryIdentificationsPanelController {

    @FXML private Label titleLabel;
    @FXML private TableView table;

    // Data
    private ObservableList<YearRange> rows = FXCollections.observableArrayList();

    /**
     * The constructor
     */
    public CountryIdentificationsPanelController() {
    }

    /**
     * Initializes the controller class. This method is automatically called
     * after the fxml file has been loaded.
     */
    @FXML
    private void initialize() {
        this.titleLabel.setText(Translations.translate("COUNTRY_IDENTIFICATIONS"));
        this.buildColumns();
        // The table observes rows, so the clear and add calls in showCountry update the display
        // without setting the items again.
        this.table.setItems(this.rows);
        this.table.setEditable(false);
        this.table.getSelectionModel().cellSelectionEnabledProperty().set(true);
        this.table.setStyle(new StringBuilder().append("-fx-background-color: ").append(Theme.DARK_GREY).append(";").toString());
    }

    /**
     * Fill panel with country year range descriptions.
     * @param country a country
     */
    public void showCountry(Issue country) {
        // Get coin year ranges
        List<YearRange> rangeList = country.getRanges();
        // Fill table
        this.rows.clear();
        this.fillRows(rangeList);
        // Height is (rows + 1) * 25 + 25, so three rows give 125 pixels. Setting min, pref and max
        // to that value fixes the height.
        this.table.setMaxHeight((this.rows.size() + 1) * 25 + 25);
        this.table.setPrefHeight(this.table.getMaxHeight());
        this.table.setMinHeight(this.table.getMaxHeight());
        // The zero insets and padding are added after the background color set in initialize.
        this.table.setStyle(this.table.getStyle() + "-fx-background-insets: 0; -fx-padding: 0;");
    }

    /**
     * Append columns to table
     */
    private void buildColumns() {
        // Clear columns
        this.table.getColumns().clear();

        ////////
        // Years column
        ////////
        TableColumn<YearRange, String> column1 = new TableColumn<>(Translations.translate("YEAR"));
        // Each request wraps the range's year text in a new property, so the cell does not follow
        // later changes to the range.
        column1.setCellValueFactory(features -> {
            return new SimpleStringProperty(features.getValue().describeYears());
        });

        column1.setCellFactory(HighlightTableCell.<YearRange> createFactory(new DefaultStringConverter(), null, Pos.CENTER_LEFT, true, item -> false, false, false));

        // Not sortable
        column1.setSortable(false);

        ////////
        // Name column
        ////////
        TableColumn<YearRange, String> column2 = new TableColumn<>(Utils.capitalize(Translations.translate("COINS")));
        column2.setCellValueFactory(features -> {
            return new SimpleStringProperty(features.getValue().getDisplayName());
        });

        column2.setCellFactory(HighlightTableCell.<YearRange> createFactory(new DefaultStringConverter(), null, Pos.CENTER_LEFT, true, item -> false, false, false));

        // Not sortable
        column2.setSortable(false);

        ////////
        // Identification column
        ////////
        TableColumn<YearRange, String> column3 = new TableColumn<>(Translations.translate("IDENTIFICATION"));

        column3.setCellValueFactory(features -> {
            return new SimpleStringProperty(features.getValue().getLabel());
        });

        // Differs from the first two columns' factories only in the fourth and seventh boolean
        // arguments.
        column3.setCellFactory(HighlightTableCell.<YearRange> createFactory(new DefaultStringConverter(), null, Pos.CENTER_LEFT, false, item -> false, false, true));

        // Not sortable
        column3.setSortable(false);

        // Sizes
        this.setColumnWidth(column1, 90, false);
        // Years stay at 90 pixels, and names may grow from 150 to 180. Identification has only an
        // 80-pixel minimum, so it takes up the remaining width.
        this.setColumnWidth(column2, 150, true);
        column3.setMinWidth(80.0);
        // Columns are inserted at positions 0, 1, 2 in order after the clear in this method.
        int i = 0;
        // Add columns
        this.table.getColumns().add(i++, column1);
        this.table.getColumns().add(i++, column2);
        this.table.getColumns().add(i++, column3);
    }

    /**
     * Adjust width of a column
     */
    private void setColumnWidth(TableColumn col, int width, boolean push) {
        if (col != null) {
            col.setMinWidth(width);
            col.setPrefWidth(width);
            // Push right
            if (push) {
                col.setMaxWidth(width * 1.2);
            }
            else {
                col.setMaxWidth(width);
            }
        }
    }

    /**
     * Fill row wit column data
     */
    private void fillRows(List<YearRange> rangeList) {
        // Consecutive ranges that sameAs reports equal become one row: the loop advances i past
        // each merged range, so only the first range is added. For A, B, C that all match, the
        // note is overwritten each step and ends as "A, C".
        for (int i = 0; i < rangeList.size(); i++) {
            YearRange range = rangeList.get(i);
            // Any note from an earlier call is cleared, so a range that is not merged this time
            // shows none.
            range.setNote(null);
            while (i + 1 < rangeList.size() && range.sameAs(rangeList.get(i + 1))) {
                range.setNote(new StringBuilder().append(range.getDisplayName()).append(", ").append(rangeList.get(i + 1).getDisplayName()).toString());                   
                i++;
            }
            // Add to table view
            this.rows.add(range);
        }
    }
}
