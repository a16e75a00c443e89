/*
 * Cell factory for a column of CoinComparison rows that puts an icon in each cell, built from the
 * row's image source and original under the tertiary colour mode held by InstanceHolder. Separator
 * and empty rows get no graphic and a WHITE_SMOKE background. Other rows get SILVER, or STEEL_BLUE
 * while selected, both in updateItem and when the selection changes.
 */
package de.zalbenor.view;

import de.zalbenor.ui.CoinComparison;
import de.zalbenor.ui.InstanceHolder;
import de.zalbenor.ui.Theme;
import de.zalbenor.ui.Utils;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.image.ImageView;
import javafx.util.Callback;

class OverviewIconCellFactory
implements Callback<TableColumn<CoinComparison, String>, TableCell<CoinComparison, String>> {
    final OverviewPanelController controller;

    OverviewIconCellFactory(OverviewPanelController controller) {
        this.controller = controller;
    }

    @Override
    public TableCell<CoinComparison, String> call(TableColumn<CoinComparison, String> tableColumn) {
        TableCell<CoinComparison, String> cell = new TableCell<CoinComparison, String>() {
            final ImageView imageView = new ImageView();

            @Override
            public void updateItem(String text, boolean empty) {
                super.updateItem(text, empty);
                // Only present, non-separator rows at the cell's index get an icon; a missing row
                // item leaves the graphic as it was but still clears the text.
                if (!empty && this.getTableView().getItems().get(this.getIndex()) != null && !this.getTableView().getItems().get(this.getIndex()).isSeparator()) {
                    CoinComparison item = this.getTableRow().getItem();
                    if (item != null) {
                        // A null icon clears the image while the view stays as the graphic.
                        ImageView icon = Utils.createIcon(item.getImageSource(), item.getOriginal(), InstanceHolder.get().getTertiaryColorMode());
                        this.imageView.setImage(icon == null ? null : icon.getImage());
                        this.setGraphic(this.imageView);
                    }
                    this.setText(null);
                } else {
                    this.setGraphic(null);
                    this.setText(null);
                    this.setEditable(false);
                    this.setStyle("-fx-background-color: " + Theme.WHITE_SMOKE + ";");
                }
                // Runs after the content step, so a real non-separator row always ends with the
                // background for its current selection state.
                if (this.getTableRow() != null && this.getTableRow().getItem() != null && !this.getTableRow().getItem().isSeparator()) {
                    this.setStyle("-fx-background-color: " + (this.isSelected() ? Theme.STEEL_BLUE : Theme.SILVER) + ";");
                }
            }

            @Override
            public void updateSelected(boolean selected) {
                super.updateSelected(selected);
                if (selected) {
                    this.setStyle("-fx-background-color: " + Theme.STEEL_BLUE + ";");
                } else {
                    // With no row or row item there is nothing to restyle, so the background set
                    // in updateItem stays.
                    if (this.getTableRow() == null || this.getTableRow().getItem() == null) return;
                    this.setStyle("-fx-background-color: " + Theme.SILVER + ";");
                }
            }
        };
        cell.setAlignment(Pos.CENTER);
        return cell;
    }
}
