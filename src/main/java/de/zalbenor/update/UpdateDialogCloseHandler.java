package de.zalbenor.update;

import static de.zalbenor.update.UpdateManager.logger;

import de.zalbenor.view.UpdateCompletedDialogController;

import javafx.event.EventHandler;
import javafx.stage.WindowEvent;

/**
 * This handler is called when the update completed dialog is closing.
 */
class UpdateDialogCloseHandler implements EventHandler<WindowEvent> {

	/** Double reference to update manager */
	final UpdateManager updater;
	private final UpdateCompletedDialogController dialogController;

	UpdateDialogCloseHandler(UpdateManager updater, UpdateCompletedDialogController dialogController) {
		super();
		this.updater = updater;
		this.dialogController = dialogController;
	}

	/**
	 * The event is consumed in every case, so the window's close request never closes the dialog
	 * itself. Before the countdown finishes the request does nothing.
	 */
	@Override
	public void handle(WindowEvent event) {
		logger.info("Dialog is closing");
		// call the same handling as a click on "OK" but only if the
		// countdown has finished
		if (dialogController.isCountdownFinished()) {
			dialogController.handleOk();
		}
		// consume the event to prevent the dialog from closing
		event.consume();
	}
}
