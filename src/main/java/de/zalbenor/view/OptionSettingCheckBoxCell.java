/*
 * Table cell that shows a centered check box for the enabled state of the OptionSetting in its
 * row. Toggling it stores the new state and asks the dialog controller, reached through the
 * factory, to update the coins table. The background is white and turns steel blue while the cell
 * is selected.
 */
package de.zalbenor.view;

import de.zalbenor.ui.OptionSetting;
import de.zalbenor.ui.Theme;

import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableCell;

/**
 * Table cell showing a check box for the enabled state of an option; toggling it refreshes the coins table.
 */
class OptionSettingCheckBoxCell
extends TableCell {
    final CheckBox checkBox = new CheckBox();
    final OptionSettingCheckBoxCellFactory factory;

    OptionSettingCheckBoxCell(OptionSettingCheckBoxCellFactory factory) {
        this.factory = factory;
    }

    /**
     * The setting is read from the table items at this cell's index; the value is only passed to
     * the superclass. Empty rows and null items get no graphic and are made non-editable.
     */
    public void refreshCell(Boolean value, boolean empty) {
        super.updateItem(value, empty);
        if (!empty && this.getTableView().getItems().get(this.getIndex()) != null) {
            OptionSetting setting = (OptionSetting)this.getTableView().getItems().get(this.getIndex());
            this.checkBox.setSelected(setting.enabledProperty().get());
            // The handler is replaced on each refresh, since cells are reused for other rows. The
            // setting is written before updateCoinsTable, so the update already sees the new
            // state.
            this.checkBox.setOnAction(_event -> {
                setting.setEnabled(this.checkBox.isSelected());
                this.factory.controller.updateCoinsTable();
            });
            this.setAlignment(Pos.CENTER);
            this.setGraphic(this.checkBox);
            this.setText(null);
        } else {
            this.setGraphic(null);
            this.setText(null);
            this.setEditable(false);
        }
        // Every item update resets the white fill; updateSelected applies steel blue again when
        // the selection changes.
        this.setStyle("-fx-background-color: " + Theme.WHITE_FILL + ";");
    }

    @Override
    public void updateSelected(boolean selected) {
        super.updateSelected(selected);
        if (selected) {
            this.setStyle("-fx-background-color: " + Theme.STEEL_BLUE + ";");
        } else {
            this.setStyle("-fx-background-color: " + Theme.WHITE_FILL + ";");
        }
    }

    @Override
    public void updateItem(Object object, boolean empty) {
        // The cell value is cast to Boolean, so the column must supply a Boolean or null.
        this.refreshCell((Boolean)object, empty);
    }
}
