/*
 * Background Task that logs memory use and a progress message around
 * RegistrationDialog.sendRegistration.
 */
package de.zalbenor.update;

import de.zalbenor.ui.Translations;
import de.zalbenor.ui.Utils;

import javafx.concurrent.Task;

class RegistrationWorker extends Task {

	final RegistrationDialog dialog;
	
	RegistrationWorker(final RegistrationDialog dialog) {
		this.dialog = dialog;
	}

	protected Boolean doRegistration() {
		Utils.logMemoryUsage();

		RegistrationDialog.LOG2.info("Starting registration...");

		updateMessage(Translations.translate("REGISTER_PROGRESS") + " ...");
		dialog.sendRegistration();
		
		Utils.logMemoryUsage();
		RegistrationDialog.LOG2.info("...registration done...");

		// The task always returns true; the outcome is carried in the dialog's status field.
		return Boolean.valueOf(true);
	}

	
	@Override
	protected Object call() {
		return doRegistration();
	}

}
