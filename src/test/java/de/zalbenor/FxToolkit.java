package de.zalbenor;

import javafx.application.Platform;

/**
 * Starts the JavaFX toolkit once for the tests that read pictures or show views.
 */
public class FxToolkit {

	public static synchronized void start() {
		try {
			Platform.startup(() -> Platform.setImplicitExit(false));
		} catch (IllegalStateException alreadyStarted) {
			// started by an earlier test
		}
	}
}
