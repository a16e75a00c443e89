/*
 * Starts the update server from stubs/UpdateServer.java in a separate JVM, on a free localhost
 * port, with HTTPS through a keystore made by keytool. It points the program's update code at that
 * server through system properties, then drives RegistrationDialog, UpdateManager,
 * DownloadFilesTask and UpdateInstallTask against it. The server's folder holds version 8, which
 * installs one file. Each test first sets the installed version id through AppSettings, and that
 * id decides what the server offers. After all tests the server is stopped, the properties are
 * cleared, and the saved version and the download folder are restored.
 */
package de.zalbenor.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import de.zalbenor.FxToolkit;
import de.zalbenor.model.AppSettings;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.DialogPane;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.util.Duration;

/**
 * Registration and update against the stand-in for the maker's server, stubs/UpdateServer.java, which
 * serves a version 8 that installs one file under target/. The tests start behind the licence check.
 */
class StandInServerTest {

	/**
	 * DIR is rebuilt on every run. INSTALLED is relative to the working directory and serves both
	 * as the file's path under a version's files/ and as the install target. The download tasks
	 * write under DOWNLOAD.
	 */
	private static final Path DIR = Paths.get("target/stand-in");
	private static final Path INSTALLED = DIR.resolve("installed/notes.txt");
	private static final Path DOWNLOAD = Paths.get("download");

	private static Process server;
	/**
	 * Records whether download/ existed before, so that stopServer removes it only when these
	 * tests created it.
	 */
	private static boolean downloadExisted;
	private static VersionInfo installedVersion;

	@BeforeAll
	static void startServer() throws Exception {
		FxToolkit.start();
		installedVersion = AppSettings.getCurrentItem();
		downloadExisted = Files.exists(DOWNLOAD);
		deleteTree(DIR);
		// The server serves files at their path relative to files/, so this file installs back at
		// INSTALLED.
		Path file = DIR.resolve("versions/8/files").resolve(INSTALLED);
		Files.createDirectories(file.getParent());
		Files.writeString(file, "installed by the update from the stand-in\n");
		// The number 9.8 is what getVersionNumber must return once the update list is fetched.
		Files.writeString(DIR.resolve("versions/8/version.properties"), "number=9.8\ndate=20300101\nnotes=Test version\n");

		String bin = System.getProperty("java.home") + "/bin/";
		Path keystore = DIR.resolve("localhost.p12");
		assertEquals(0, new ProcessBuilder(bin + "keytool", "-genkeypair", "-alias", "localhost", "-keyalg", "RSA",
				"-validity", "2", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-keystore", keystore.toString(),
				"-storepass", "changeit").inheritIO().start().waitFor());
		Path log = DIR.resolve("server.log");
		// Port 0 lets the server pick a free port. Its output and errors go to server.log, which
		// is read for the address.
		server = new ProcessBuilder(bin + "java", "-Djavax.net.ssl.keyStore=" + keystore,
				"-Djavax.net.ssl.keyStorePassword=changeit", "stubs/UpdateServer.java", "0", DIR.resolve("versions").toString())
				.redirectErrorStream(true).redirectOutput(log.toFile()).start();
		String address = null;
		// Polls every 100 ms, up to 600 times, about 60 s, while the process lives. The first line
		// reads "listening on <url> ...", so the third word is the URL.
		for (int i = 0; i < 600 && address == null && server.isAlive(); i++) {
			Thread.sleep(100);
			String first = Files.readString(log).split("\n")[0];
			if (first.startsWith("listening on ")) {
				address = first.split(" ")[2];
			}
		}
		assertTrue(address != null, "stand-in did not start: " + Files.readString(log));
		System.setProperty("sme.server", address);
		// The trust store is the server's own keystore, so its self-made certificate is accepted.
		System.setProperty("javax.net.ssl.trustStore", keystore.toString());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
	}

	@AfterAll
	static void stopServer() throws Exception {
		if (server != null) {
			server.destroy();
			// Waits until the process has ended before cleanup.
			server.waitFor();
		}
		System.clearProperty("sme.server");
		System.clearProperty("javax.net.ssl.trustStore");
		System.clearProperty("javax.net.ssl.trustStorePassword");
		AppSettings.setCurrentItem(installedVersion);
		// INSTALLED starts with target/, so the downloads of it lie under download/target.
		deleteTree(DOWNLOAD.resolve("target"));
		if (!downloadExisted) {
			try {
				// If download/ now holds something else, the exception leaves it in place.
				Files.deleteIfExists(DOWNLOAD);
			} catch (DirectoryNotEmptyException e) {
				// holds something else now
			}
		}
	}

	@Test
	void registrationIsRefused() throws Exception {
		// The server answers every registration with COD 6, so the status read from the private
		// field must be REJECTED_NO_PERMISSION, and the program must stay unlocked.
		installed(1);
		RegistrationDialog registration = new RegistrationDialog(null, null, "collector@example.org", "0123456789");
		registration.sendRegistration();
		assertEquals(UpdateCheckResult.REJECTED_NO_PERMISSION, read(registration, "status"));
		assertFalse(AppSettings.isLocked());
	}

	@Test
	void newerVersionIsDownloadedAndInstalled() throws Exception {
		// Version 8 is newer than the installed 7, so an update is found.
		installed(7);
		UpdateManager updater = new UpdateManager(null, true, "collector@example.org", "0123456789");
		updater.fetchUpdateList();
		assertEquals(UpdateCheckResult.UPDATE_AVAILABLE, read(updater, "result"));
		assertEquals("9.8", updater.getVersions().get(0).getVersionNumber());
		DownloadFilesTask download = new DownloadFilesTask(updater);
		download.run();
		assertTrue(download.get());
		String[] message = new String[1];
		CountDownLatch shown = new CountDownLatch(1);
		// The message is read on the FX thread, where Task posts its updates, and the latch holds
		// the test until it has been read.
		Platform.runLater(() -> {
			message[0] = download.getMessage();
			shown.countDown();
		});
		shown.await();
		assertTrue(message[0].matches(".*\\(1 .*1\\): .*"), "file 1 of 1: " + message[0]);
		UpdateInstallTask install = new UpdateInstallTask(updater);
		install.run();
		assertTrue(install.get());
		assertTrue(updater.isSucceeded());
		// Version 8 has no file under jre/, so no restart is asked for.
		assertFalse(updater.isRestartRequired());
		assertEquals("installed by the update from the stand-in\n", Files.readString(INSTALLED));
	}

	@Test
	void anUpdateThatFailsLeavesTheInstallationAsItWas() throws Exception {
		// the move of a file new to the installation fails: it has no backup to restore
		Files.deleteIfExists(INSTALLED);
		installed(7);
		UpdateManager updater = new UpdateManager(null, true, "collector@example.org", "0123456789");
		updater.fetchUpdateList();
		new DownloadFilesTask(updater).run();
		// With the downloaded copy gone, moving it into place fails. The task still ends with
		// true, but the update does not succeed, and INSTALLED, deleted above, stays absent.
		Files.delete(DOWNLOAD.resolve(INSTALLED));
		UpdateInstallTask install = new UpdateInstallTask(updater);
		install.run();
		assertTrue(install.get());
		assertFalse(updater.isSucceeded());
		assertFalse(Files.exists(INSTALLED));

		// a file that cannot be written while downloading: the update check reports it and installs nothing
		installed(8);
		Path version = DIR.resolve("versions/9");
		Files.createDirectories(version.resolve("files/jre/lib"));
		Files.writeString(version.resolve("files/jre/lib/extra.txt"), "kept for the restart\n");
		Files.writeString(version.resolve("version.properties"), "number=9.9\ndate=20300201\n");
		Files.createDirectories(DOWNLOAD);
		Files.writeString(DOWNLOAD.resolve("_temp"), "a file where the download puts its folder\n");
		try {
			List<String> questions = new ArrayList<>();
			UpdateManager checked = FxToolkit.call(() -> {
				// Every 200 ms the Timeline answers the dialogs that runUpdateCheck opens and
				// records each header. Two are expected: the update question and the error.
				Timeline answers = new Timeline(new KeyFrame(Duration.millis(200), event -> answerDialogs(questions)));
				answers.setCycleCount(Animation.INDEFINITE);
				answers.play();
				Stage stage = new Stage();
				stage.setTitle("So Many Euros");
				UpdateManager manager = new UpdateManager(stage, true, "collector@example.org", "0123456789");
				manager.runUpdateCheck();
				answers.stop();
				return manager;
			});
			assertFalse(checked.isSucceeded());
			// Nothing was installed, so the version id stays 8.
			assertEquals(8, AppSettings.getCurrentItem().getVersionId());
			assertEquals(2, questions.size(), "the update and the error: " + questions);
		} finally {
			// Version 9 must go, or nothingNewerIsNoUpdate would find an update, whichever test
			// runs first.
			deleteTree(version);
			deleteTree(DOWNLOAD.resolve("jre"));
			Files.delete(DOWNLOAD.resolve("_temp"));
		}
	}

	/** Says Yes to the update and OK to a message. */
	private static void answerDialogs(List<String> questions) {
		// The list is copied because firing a button closes its dialog and changes the list of
		// windows.
		for (Window window : new ArrayList<>(Window.getWindows())) {
			if (window.getScene().getRoot() instanceof DialogPane pane) {
				questions.add(pane.getHeaderText());
				pane.getButtonTypes().stream().filter(type -> type.getButtonData() == ButtonData.YES || type.getButtonData() == ButtonData.OK_DONE)
						.forEach(type -> ((Button) pane.lookupButton(type)).fire());
			}
		}
	}

	@Test
	void nothingNewerIsNoUpdate() throws Exception {
		// Version 8 is the newest the server holds, so it answers COD 1.
		installed(8);
		UpdateManager updater = new UpdateManager(null, true, "collector@example.org", "0123456789");
		updater.fetchUpdateList();
		assertEquals(UpdateCheckResult.NO_UPDATE_AVAILABLE, read(updater, "result"));
		assertTrue(updater.getVersions().isEmpty());
	}

	private static void installed(int versionId) {
		VersionInfo version = new VersionInfo();
		version.setVersionId(versionId);
		AppSettings.setCurrentItem(version);
	}

	/**
	 * Looks only at fields declared on the object's own class, not on its superclasses.
	 */
	private static Object read(Object object, String name) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	private static void deleteTree(Path path) throws IOException {
		if (Files.exists(path)) {
			try (Stream<Path> walk = Files.walk(path)) {
				// Reverse order puts children before their parents, so each directory is empty
				// when it is deleted. A missing path is skipped.
				for (Path p : (Iterable<Path>) walk.sorted(Comparator.reverseOrder())::iterator) {
					Files.delete(p);
				}
			}
		}
	}
}
