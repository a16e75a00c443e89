package de.zalbenor.view;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.stage.WindowEvent;

/**
 * This class is to handle if a dialog is closed with the "close icon" (X) of
 * the window.
 *
 */
class CoinSettingsDialogCloseHandler implements EventHandler {

    private final CoinSettingsDialogController dialogController;
    final MainLayoutController                 owner;

    CoinSettingsDialogCloseHandler(MainLayoutController owner, CoinSettingsDialogController dialogController) {
        this.owner = owner;
        this.dialogController = dialogController;
    }

    public void onDialogClosing(WindowEvent dialogEvent) {
        MainLayoutController.logger.info("Dialog is closing");
        dialogController.handleCancel();
        // The event is consumed, and closing is left to handleCancel.
        dialogEvent.consume();
    }

    @Override
    public void handle(Event arg0) {
        // Raw handler: any event that is not a WindowEvent fails this cast with a
        // ClassCastException.
        onDialogClosing((WindowEvent) arg0);
    }
}
