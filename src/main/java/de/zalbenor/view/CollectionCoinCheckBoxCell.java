package de.zalbenor.view;

import de.zalbenor.ui.CollectionCoin;
import de.zalbenor.ui.Theme;

import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableCell;

/**
 * Table cell showing a check box for the checked state of a collection coin.
 */
class CollectionCoinCheckBoxCell
extends TableCell {
    final CheckBox checkBox = new CheckBox();
    final CollectionCoinCheckBoxCellFactory factory;

    CollectionCoinCheckBoxCell(CollectionCoinCheckBoxCellFactory factory) {
        this.factory = factory;
    }

    public void refreshCell(Boolean value, boolean empty) {
        super.updateItem(value, empty);
        if (!empty && this.getTableView().getItems().get(this.getIndex()) != null) {
            CollectionCoin ci = (CollectionCoin)this.getTableView().getItems().get(this.getIndex());
            this.checkBox.setSelected(ci.checkedProperty().get());
            this.checkBox.setOnAction(_event -> {ci.setChecked(checkBox.isSelected());});
            this.setAlignment(Pos.CENTER);
            this.setGraphic(this.checkBox);
            this.setText(null);
        } else {
            this.setGraphic(null);
            this.setText(null);
            this.setEditable(false);
        }
        String style2 = String.valueOf(String.valueOf(new StringBuilder().append("-fx-background-color: ").append(Theme.WHITE_FILL).append(";")));
        this.setStyle(style2);
    }

    @Override
    public void updateSelected(boolean selected) {
        super.updateSelected(selected);
        if (selected) {
            String style = String.valueOf(String.valueOf(new StringBuilder().append("-fx-background-color: ").append(Theme.STEEL_BLUE).append(";")));
            this.setStyle(style);
        } else {
            String style2 = String.valueOf(String.valueOf(new StringBuilder().append("-fx-background-color: ").append(Theme.WHITE_FILL).append(";")));
            this.setStyle(style2);
        }
    }

    @Override
    public void updateItem(Object object, boolean empty) {
        this.refreshCell((Boolean)object, empty);
    }
}
