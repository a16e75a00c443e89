/*
 * Raw Callback used as a column cell factory: each call casts its argument to TableColumn and
 * returns a new OptionSettingCheckBoxCell. The cell uses this factory's controller to update the
 * coins table after a toggle.
 */
package de.zalbenor.view;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

class OptionSettingCheckBoxCellFactory
implements Callback {
    final CoinSettingsDialogController controller;

    OptionSettingCheckBoxCellFactory(CoinSettingsDialogController controller) {
        this.controller = controller;
    }

    public TableCell createCell(TableColumn col) {
        return new OptionSettingCheckBoxCell(this);
    }

    @Override
    public Object call(Object obj) {
        return this.createCell((TableColumn)obj);
    }
}
