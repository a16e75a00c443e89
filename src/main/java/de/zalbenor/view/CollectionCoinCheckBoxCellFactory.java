/*
 * Raw Callback used as a column cell factory: each call casts its argument to TableColumn and
 * returns a new CollectionCoinCheckBoxCell that holds this factory and, through it, the dialog
 * controller.
 */
package de.zalbenor.view;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

class CollectionCoinCheckBoxCellFactory
implements Callback {
    final CoinSettingsDialogController controller;

    CollectionCoinCheckBoxCellFactory(CoinSettingsDialogController controller) {
        this.controller = controller;
    }

    public TableCell createCell(TableColumn col) {
        return new CollectionCoinCheckBoxCell(this);
    }

    @Override
    public Object call(Object obj) {
        return this.createCell((TableColumn)obj);
    }
}
