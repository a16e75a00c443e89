/*
 * Cell factory for the jump-to-coin column: call casts its argument to a TableColumn and returns a
 * new JumpToCoinCell, which keeps this factory so it can reach the SearchPanelController.
 */
package de.zalbenor.view;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

class JumpToCoinCellFactory implements Callback {

    final SearchPanelController controller;
    
    JumpToCoinCellFactory(SearchPanelController controller) {
        this.controller = controller;
    }
    
    public TableCell createCell(TableColumn tablecolumn) {
        return new JumpToCoinCell(this);
    }

    @Override
    public Object call(Object tablecolumn) {
        return createCell((TableColumn)tablecolumn);
    }
        
}
