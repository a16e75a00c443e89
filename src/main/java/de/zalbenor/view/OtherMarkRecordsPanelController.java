/*
 * Shows the other marks of one issue in a read-only five-column table fed from the issue's
 * editions. initialize translates the title, builds the columns and binds the table to the records
 * list. Each showRecords call clears that list and refills it through fillRecords, which folds
 * runs of matching editions into one row. It then fixes the table height to the row count.
 */
package de.zalbenor.view;

import static de.zalbenor.ui.HighlightTableCell.createFactory;
import static de.zalbenor.ui.Theme.DARK_GREY;
import static de.zalbenor.ui.Translations.translate;
import static de.zalbenor.ui.Utils.capitalize;

import de.zalbenor.model.Edition;
import de.zalbenor.model.Issue;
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
 * Controller class that supports a panel showing the other mint-mark records for an issue.
 *
 */
public class OtherMarkRecordsPanelController {

    @FXML
    private Label                   titleLabel;
    @FXML
    private TableView               table;
    /**
     * Backing list bound to the table; Edition rows are added here, so clearing it empties the
     * table.
     */
    private ObservableList<RowItem> records   = FXCollections.observableArrayList();

    @FXML
    private void initialize() {
        titleLabel.setText(translate("OTHER_MARKS"));

        buildColumns();
        table.setItems(records);
        table.setEditable(false);
        table.getSelectionModel().cellSelectionEnabledProperty().set(true);
        table.setStyle("-fx-background-color: " + DARK_GREY + ";");
    }

    /**
     * Show the other mint-mark records for an issue.
     */
    public void showRecords(Issue issue) {
        records.clear();
        fillRecords(issue.getEditions());

        // Height is (rows + 1) * 25 + 25, with min, pref and max all equal: two records give 100,
        // and none gives 50.
        table.setMaxHeight((records.size() + 1) * 25 + 25);
        table.setPrefHeight(table.getMaxHeight());
        table.setMinHeight(table.getMaxHeight());
        // Appended to the style from initialize, so its background colour is kept.
        table.setStyle(table.getStyle() + "-fx-background-insets: 0; -fx-padding: 0;");
    }

    /**
     * Set up the table
     */
    private void buildColumns() {

        // Any columns the table already has are removed before the five are added.
        table.getColumns().clear();

        TableColumn<Edition, String> yearColumn = new TableColumn<>(translate("YEAR"));
        yearColumn.setCellValueFactory(features -> {
            SimpleStringProperty property = new SimpleStringProperty();
            property.setValue(features.getValue().describeYears());
            return property;
        });
        // The row predicate always returns false. Year and coins pass true as the fourth argument,
        // and mark and meaning pass true as the last.
        yearColumn.setCellFactory(createFactory(new DefaultStringConverter(), null, Pos.CENTER_LEFT, true, d -> {
            return false;
        }, false, false));
        yearColumn.setSortable(false);

        TableColumn<Edition, String> coinsColumn = new TableColumn<>(capitalize(translate("COINS")));
        coinsColumn.setCellValueFactory(features -> {
            SimpleStringProperty property = new SimpleStringProperty();
            property.setValue(features.getValue().getDisplayName());
            return property;
        });
        coinsColumn.setCellFactory(createFactory(new DefaultStringConverter(), null, Pos.CENTER_LEFT, true, d -> {
            return false;
        }, false, false));
        coinsColumn.setSortable(false);

        TableColumn<Edition, String> typeColumn = new TableColumn<>(translate("TYPE"));
        typeColumn.setCellValueFactory(features -> {
            SimpleStringProperty property = new SimpleStringProperty();
            // Type, mark and meaning all read the edition's mint: its engraver type as text, its
            // name and its description.
            property.setValue(features.getValue().getMint().getEngraverType().toString());
            return property;
        });
        typeColumn.setCellFactory(createFactory(new DefaultStringConverter(), null, Pos.CENTER_LEFT, false, d -> {
            return false;
        }, false, false));
        typeColumn.setSortable(false);

        TableColumn<Edition, String> markColumn = new TableColumn<>(translate("MARK"));
        markColumn.setCellValueFactory(features -> {
            SimpleStringProperty property = new SimpleStringProperty();
            property.setValue(features.getValue().getMint().getName());
            return property;
        });
        markColumn.setCellFactory(createFactory(new DefaultStringConverter(), null, Pos.CENTER_LEFT, false, d -> {
            return false;
        }, false, true));
        markColumn.setSortable(false);

        TableColumn<Edition, String> meaningColumn = new TableColumn<>(translate("MEANING"));
        meaningColumn.setCellValueFactory(features -> {
            SimpleStringProperty property = new SimpleStringProperty();
            property.setValue(features.getValue().getMint().getDescription());
            return property;
        });
        meaningColumn.setCellFactory(createFactory(new DefaultStringConverter(), null, Pos.CENTER_LEFT, false, d -> {
            return false;
        }, false, true));
        meaningColumn.setSortable(false);

        // Year is fixed at 90, and coins and type may grow from 100 to 120. Mark starts at 180,
        // and its cap of 216 from setColumnWidths is then raised to 450. Meaning gets only a
        // minimum of 80.
        setColumnWidths(yearColumn, 90, false);
        setColumnWidths(coinsColumn, 100, true);
        setColumnWidths(typeColumn, 100, true);
        setColumnWidths(markColumn, 180, true);
        markColumn.setMaxWidth(450);
        meaningColumn.setMinWidth(80);

        int index = 0;
        // Columns are added in the same order they are built.
        table.getColumns().add(index++, yearColumn);
        table.getColumns().add(index++, coinsColumn);
        table.getColumns().add(index++, typeColumn);
        table.getColumns().add(index++, markColumn);
        table.getColumns().add(index++, meaningColumn);
    }

    /**
     * Set column widths for one column
     */
    private void setColumnWidths(@SuppressWarnings("rawtypes") TableColumn column, int width, boolean limitMax){
        if (column != null) {
            column.setMinWidth(width);
            column.setPrefWidth(width);
            // With limitMax the column may widen by a fifth; otherwise it is fixed at width.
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
    private void fillRecords(List<Edition> editions) {
        for (int i = 0; i < editions.size(); i++) {
            Edition edition = editions.get(i);
            // Notes are reset on the model objects, so one left from an earlier call is not kept.
            edition.setNote(null);
            // Following editions that are sameAs the first of the run are skipped, and the note is
            // rebuilt from the first edition's and that one's display names. The comparison stays
            // against the first edition, so for A, B, C with A matching B only, the rows are A and
            // C.
            while (i + 1 < editions.size() && edition.sameAs(editions.get(i + 1))) {
                edition.setNote(edition.getDisplayName() + ", " + editions.get(i + 1).getDisplayName());
                i++;
            }
            records.add(edition);
        }
    }
}
