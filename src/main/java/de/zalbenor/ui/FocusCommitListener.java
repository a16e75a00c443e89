package de.zalbenor.ui;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TextField;

/**
 * A focus change listener to be used by the overridden TextField editor in
 * EditableTableCell, which passes the callback up to the instance of
 * EditableTableCell that created the TextField editor.
 *
 */
class FocusCommitListener implements ChangeListener<Boolean> {

    /**
     * The owning cell receives the commit, so one listener serves exactly one editor.
     */
    final EditableTableCell owner;
    private final TextField textField;

    FocusCommitListener(EditableTableCell owner, TextField textField) {
        this.owner = owner;
        this.textField = textField;
    }

    public void onFocusChanged(ObservableValue<? extends Boolean> ov, Boolean wasFocused, Boolean isFocused) {
        // Only focus loss commits; commitEdit returns at once if the cell is no longer editing, so
        // a loss after Enter changes nothing.
        if (!isFocused) {
            owner.commitEdit(owner.getConverter().fromString(textField.getText()));
        }
    }

    @Override
    public void changed(ObservableValue<? extends Boolean> ov, Boolean oldValue, Boolean newValue) {
        onFocusChanged(ov, oldValue, newValue);
    }
}
