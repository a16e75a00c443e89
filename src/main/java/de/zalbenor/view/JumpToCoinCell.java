/*
 * Table cell that shows a right-arrow icon for each row holding a coin and, when clicked, asks the
 * main layout to jump to that coin's source. Its background shows whether the row's CoinInfo is
 * special or the cell is selected. The table calls updateItem, which passes to updateCell, and
 * updateSelected recolours the cell on selection changes. The click handler reaches the main
 * layout through the factory's controller.
 */
package de.zalbenor.view;

import de.zalbenor.ui.CoinInfo;
import de.zalbenor.ui.Theme;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;

class JumpToCoinCell
        extends TableCell {

    final ImageView arrowImage = new ImageView(Theme.ARROW_RIGHT_ICON);
    final JumpToCoinCellFactory factory;
    
    JumpToCoinCell(JumpToCoinCellFactory factory) {
        this.factory = factory;
    }

    public void updateCell(String item, boolean empty) {
        super.updateItem(item, empty);
        
        // The cell is only decorated when it is non-empty and the table's item at its index is
        // non-null; otherwise graphic and text are cleared and a neutral background is set.
        if (!empty && getTableView().getItems().get(getIndex()) != null) {
            
            // The handler reads the row's item at click time, not when it is installed, so it
            // follows whatever CoinInfo the reused cell currently shows.
            setOnMouseClicked((MouseEvent event) -> {
                CoinInfo coin = (CoinInfo)getTableRow().getItem();
                SearchPanelController.log.info("Jump to coin: "+coin.getSource());
                factory.controller.mainLayoutController.onCoinDoubleClick(coin.getSource(), false, true);
            });
            
            setGraphic(arrowImage);
            setText(null);
            setAlignment(Pos.CENTER_RIGHT);            
        } else {
            setGraphic(null);
            setText(null);
            setEditable(false);
            setStyle("-fx-background-color: "+Theme.WHITE_SMOKE+";");
        }

        // When the row has an item, this background replaces any style set above: light for
        // special coins, white otherwise.
        if (getTableRow() != null && getTableRow().getItem() != null) {
            CoinInfo coinInfo = (CoinInfo)getTableRow().getItem();
            if (coinInfo != null && coinInfo.isSpecial()) {
                setStyle("-fx-background-color: "+Theme.LIGHT_BACKGROUND+";");
            } else {
                setStyle("-fx-background-color: "+Theme.WHITE_FILL+";");
            }
        }        

    }
    
    @Override
    public void updateSelected(boolean selected) {
        super.updateSelected(selected);

        // Deselection restores the same special-or-white background that updateCell chooses.
        if (selected) {            
            setStyle("-fx-background-color: "+Theme.STEEL_BLUE+";");
        } else {
            CoinInfo coinInfo = (CoinInfo)getTableRow().getItem();
            if (coinInfo != null && coinInfo.isSpecial()) {
                setStyle("-fx-background-color: "+Theme.LIGHT_BACKGROUND+";");
            } else {
                setStyle("-fx-background-color: "+Theme.WHITE_FILL+";");
            }
        }
    }

    /**
     * Raw TableCell override: the item is cast to String before updateCell handles it, so this
     * column must hold String or null values.
     */
    @Override public void updateItem(Object item, boolean empty) {
        updateCell((String)item, empty);
    }    
    
}
