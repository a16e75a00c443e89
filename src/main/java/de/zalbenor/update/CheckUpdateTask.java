package de.zalbenor.update;

import de.zalbenor.ui.Translations;
import de.zalbenor.ui.Utils;

import javafx.concurrent.Task;

/**
 * Task for asynchronous check for updates on server
 */
class CheckUpdateTask extends Task<Boolean> {

	/**
	 * The client for performing updates
	 */
	final UpdateManager updater;
	
	/**
	 * Creates a new task for asynchronous online search for updates
	 * @param updater the client for performing updates
	 */
	CheckUpdateTask(UpdateManager updater) {
		super();
		this.updater = updater;
	}

	/**
	 * Checks online if updates are available.
	 * @see UpdateManager#fetchUpdateList()
	 * @return true
	 */
	protected Boolean checkForUpdates() {
		Utils.logMemoryUsage();
		UpdateManager.logger.info("Starting check for updates...");
		updateMessage(Translations.translate("CHECKING_FOR_UPDATES")+" ...");
		// fetchUpdateList catches its own exceptions and stores the outcome in the updater's
		// result, so this task always returns true and callers must read the outcome from the
		// updater.
		this.updater.fetchUpdateList();
		Utils.logMemoryUsage();
		UpdateManager.logger.info("...check for updates done.");
		return true;
	}
	
    @Override
    protected Boolean call() {
        return checkForUpdates();
    }	
}
