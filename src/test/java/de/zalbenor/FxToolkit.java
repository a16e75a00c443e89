package de.zalbenor;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

/**
 * Starts the JavaFX toolkit once for the tests that read pictures or show views.
 */
public class FxToolkit {

	/**
	 * Synchronized because tests may start the toolkit at the same time; startup throws
	 * IllegalStateException once it runs.
	 */
	public static synchronized void start() {
		try {
			// Without this, closing the last stage of one test would end the toolkit for all later
			// tests.
			Platform.startup(() -> Platform.setImplicitExit(false));
		} catch (IllegalStateException alreadyStarted) {
			// started by an earlier test
		}
	}

	/** Runs the code on the JavaFX thread and waits for its result. */
	public static <T> T call(Callable<T> code) throws Exception {
		start();
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(code.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		// A call that never finishes fails after 60 seconds instead of hanging the build.
		return result.get(60, TimeUnit.SECONDS);
	}
}
