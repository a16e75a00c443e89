/*
 * Opens each settings dialog from its FXML in a stage of its own and gives it the catalog the way
 * the main window does. Each test changes controls on the JavaFX thread, presses OK or Cancel, and
 * then checks the shared preferences, the catalog's statistics and unsaved mark, and what survives
 * a write and a read. field reaches private controls by reflection, and press finds buttons by
 * their text. answer runs a Cancel handler whose alert is answered from a second JavaFX task. The
 * system file is set aside before the class and restored after it; the program flag and both
 * languages are reset then too, since all of them are static and shared.
 */
package de.zalbenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.zalbenor.model.AppSettings;
import de.zalbenor.model.Catalog;
import de.zalbenor.model.CoinTypeGroup;
import de.zalbenor.model.Issue;
import de.zalbenor.ui.CollectionCoin;
import de.zalbenor.ui.CountryNameFormat;
import de.zalbenor.ui.InstanceHolder;
import de.zalbenor.ui.Language;
import de.zalbenor.ui.Translations;
import de.zalbenor.view.CoinSettingsDialogController;
import de.zalbenor.view.CountrySettingsDialogController;
import de.zalbenor.view.ProgramSettingsDialogController;
import de.zalbenor.view.SettingsDialogController;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * The settings dialogs driven through their controllers as MainLayoutController opens them.
 */
class SettingsDialogsTest {

	/**
	 * Each test writes its collection files to its own fresh directory.
	 */
	@TempDir
	Path dir;

	/** Keeps a developer's own program settings out of the way of the tests. */
	@BeforeAll
	static void keepSystemFile() throws Exception {
		DataFileIOTest.keepSystemFile();
	}

	@AfterAll
	static void restoreSystemFile() throws Exception {
		// Puts back the system file and resets the static program flag and the languages, which
		// the last test turns on and switches, so later test classes start from English with the
		// flag off.
		DataFileIOTest.restoreSystemFile();
		AppSettings.setEnabled(false);
		Translations.setFirstLanguage(Language.ENGLISH);
		Translations.setSecondLanguage(Language.ENGLISH);
	}

	/** Loads a dialog's FXML into a stage of its own, as MainLayoutController does (call on the FX thread). */
	private static FXMLLoader load(String fxml) throws Exception {
		FXMLLoader loader = new FXMLLoader(SME.class.getResource("view/" + fxml));
		// The root is placed in a Scene on a new Stage at once, because stage() later finds the
		// window through the root's scene.
		new Stage().setScene(new Scene(loader.load()));
		return loader;
	}

	private static Stage stage(FXMLLoader loader) {
		// Works only on a loader that went through load(), whose root is already in a Stage.
		return (Stage) ((Parent) loader.getRoot()).getScene().getWindow();
	}

	/** Shows the set-up dialog; its controls get their skins, which fire the combo boxes' actions. */
	private static void show(FXMLLoader loader) {
		stage(loader).show();
		((Parent) loader.getRoot()).applyCss();
	}

	/** Presses the button with the given text, e.g. the dialog's OK button, which has no fx:id. */
	private static void press(Parent root, String text) {
		// The first node with the button style class and exactly this text is fired; get() throws
		// if there is none, which fails the test.
		root.lookupAll(".button").stream().map(Button.class::cast).filter(b -> text.equals(b.getText()))
				.findFirst().get().fire();
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object controller, String name) throws Exception {
		// getDeclaredField looks only at the controller's own class, not its superclasses. The
		// unchecked cast to the caller's type fails only where the value is used.
		Field field = controller.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(controller);
	}

	/** Runs a handler that asks in an alert, and answers the alert with the button of the given text. */
	private static void answer(Runnable handler, String button) throws Exception {
		// The handler runs through runLater and not FxToolkit.call, because it stays inside its
		// alert until the alert is answered. done completes only after the handler has returned.
		CompletableFuture<Void> done = new CompletableFuture<>();
		Platform.runLater(() -> {
			handler.run();
			done.complete(null);
		});
		// This second task runs from the alert's nested event loop. It finds the DialogPane root
		// and presses the button whose text is the translation of the given key in the language
		// active at that moment.
		FxToolkit.call(() -> {
			press(Window.getWindows().stream().map(w -> w.getScene().getRoot()).filter(DialogPane.class::isInstance)
					.findFirst().get(), Translations.translate(button));
			return null;
		});
		// Waits until the handler has finished after the answer, so the tests see the result of
		// the cancel.
		done.get(60, TimeUnit.SECONDS);
	}

	@Test
	void collectionSettingsAreStoredWithTheCollection() throws Exception {
		DataFileIO io = new DataFileIO();
		Catalog catalog = DataFileIOTest.readCatalog(io);
		SettingsDialogController controller = FxToolkit.call(() -> {
			FXMLLoader loader = load("SettingsDialog.fxml");
			SettingsDialogController dialog = loader.getController();
			dialog.setStage(stage(loader));
			dialog.populateForm();
			show(loader);
			// While change tracking is off, the reset-interval box is disabled; firing the
			// tracking check below enables it.
			assertTrue(((ComboBox<?>) field(dialog, "resetTrackerBox")).isDisabled(), "no interval while changes are not tracked");
			((TextField) field(dialog, "usernameField")).setText("Anna");
			((ComboBox<CountryNameFormat>) field(dialog, "countryTabsBox")).setValue(CountryNameFormat.JUST_COUNTRY_CODE);
			((CheckBox) field(dialog, "trackChangesCheck")).fire();
			assertFalse(((ComboBox<?>) field(dialog, "resetTrackerBox")).isDisabled());
			press(loader.getRoot(), "OK");
			return dialog;
		});
		assertFalse(controller.isCancelled());
		// The country-tab format chosen above is read back through isShowTotals.
		assertTrue(InstanceHolder.get().isShowTotals(), "the country tabs show codes");
		// Settings changed in the dialog count as unsaved changes of the collection.
		assertTrue(catalog.hasUnsavedChanges(), "changed settings are unsaved changes");

		String file = dir.resolve("settings.sme").toString();
		// Written and read back into a new catalog. The name typed above returns through
		// getFilterText, and the tab format and tracking return through their preference flags.
		io.writeUserData(file, catalog);
		DataFileIO io2 = new DataFileIO();
		io2.readUserData(file, DataFileIOTest.readCatalog(io2));
		assertEquals("Anna", InstanceHolder.get().getFilterText());
		assertTrue(InstanceHolder.get().isShowTotals());
		assertTrue(InstanceHolder.get().isTrackChanges());

		// Cancel with a change asks; Yes keeps it
		SettingsDialogController asked = FxToolkit.call(() -> {
			FXMLLoader loader = load("SettingsDialog.fxml");
			SettingsDialogController dialog = loader.getController();
			dialog.setStage(stage(loader));
			dialog.populateForm();
			show(loader);
			((CheckBox) field(dialog, "completeNumbersCheck")).setSelected(true);
			// The dialog is returned still open, holding an unconfirmed change for the Cancel
			// below.
			return dialog;
		});
		// Cancel with a pending change asks. Yes keeps the change, so the dialog does not count as
		// cancelled and the complete-numbers flag is on.
		answer(asked::handleCancel, "ANSWER_YES");
		assertFalse(asked.isCancelled());
		assertTrue(InstanceHolder.get().isDisplayNumbersComplete());
	}

	@Test
	void hiddenFaceValuesAndMarkedCoinsLeaveTheStatistics() throws Exception {
		DataFileIO io = new DataFileIO();
		Catalog catalog = DataFileIOTest.readCatalog(io);
		// The counts are taken before the dialog. euroVariants is the per-country sum from
		// collectSummary with the arguments shown, used below.
		int coins = catalog.createFlagged(false).getMaxDifferentCoins();
		int variants = catalog.createFlagged(false).getMaxDifferentVariants();
		int euroVariants = catalog.getCountries().stream().mapToInt(c -> c.collectSummary(100, false, false).getMaxDifferentVariants()).sum();
		// The names of the sets of the issue at index 8, joined, to see whether same motif
		// rebuilds them.
		String groups = catalog.getIssues().get(8).getItems().stream().map(CoinTypeGroup::getName).collect(Collectors.joining(" "));
		CoinSettingsDialogController controller = FxToolkit.call(() -> {
			FXMLLoader loader = load("CoinSettingsDialog.fxml");
			CoinSettingsDialogController dialog = loader.getController();
			dialog.setStage(stage(loader));
			dialog.init(catalog, io);
			show(loader);
			((CheckBox) field(dialog, "chkAlsoHideCoins")).fire();
			TableView<?> table = field(dialog, "table");
			CollectionCoin first = (CollectionCoin) table.getItems().get(0);
			// The first table row is marked, which leaves the statistics later on.
			first.setChecked(true);
			// a face value switched on and off again reloads the rows but keeps the unsaved mark
			((CheckBox) field(dialog, "chkHide2Cent")).fire();
			((CheckBox) field(dialog, "chkHide2Cent")).fire();
			// Switching 2 Cent off and on reloads the rows, yet the first row is still marked.
			assertTrue(((CollectionCoin) table.getItems().get(0)).checkedProperty().get());
			((CheckBox) field(dialog, "chkHide1Euro")).fire();
			((CheckBox) field(dialog, "chkSameMotif")).fire();
			press(loader.getRoot(), "OK");
			return dialog;
		});
		assertFalse(controller.isCancelled());
		int countries = catalog.getCountries().size();
		// Each country loses exactly one coin from the hidden face value.
		assertEquals(coins - countries, catalog.createFlagged(false).getMaxDifferentCoins());
		// Variants drop by the per-country sum taken before the dialog, and by one more for the
		// row marked in the table.
		assertEquals(variants - euroVariants - 1, catalog.createFlagged(false).getMaxDifferentVariants());
		assertNotEquals(groups, catalog.getIssues().get(8).getItems().stream().map(CoinTypeGroup::getName)
				.collect(Collectors.joining(" ")), "same motif rebuilds the commemorative pages");
		assertTrue(catalog.hasUnsavedChanges());
	}

	@Test
	void switchedOffCountryLeavesTheStatisticsAndStaysOff() throws Exception {
		DataFileIO io = new DataFileIO();
		Catalog catalog = DataFileIOTest.readCatalog(io);
		Issue country = catalog.getCountries().get(1);
		int coins = catalog.createFlagged(false).getMaxDifferentCoins();
		// The country's own coin count, expected to leave the catalog total once the country is
		// off.
		int own = country.createFlagged(false).getMaxDifferentCoins();
		CountrySettingsDialogController controller = FxToolkit.call(() -> {
			FXMLLoader loader = load("CountrySettingsDialog.fxml");
			CountrySettingsDialogController dialog = loader.getController();
			dialog.setStage(stage(loader));
			dialog.loadCountries(catalog);
			show(loader);
			((VBox) field(dialog, "countryList")).getChildren().stream().map(CheckBox.class::cast)
					.filter(c -> c.getText().equals(country.getTitle())).findFirst().get().setSelected(false);
			// Unticking the country's box and pressing OK switches it off in the catalog.
			press(loader.getRoot(), "OK");
			return dialog;
		});
		assertFalse(controller.isCancelled());
		assertTrue(country.isDisabled());
		assertEquals(coins - own, catalog.createFlagged(false).getMaxDifferentCoins());
		assertTrue(catalog.hasUnsavedChanges());

		String file = dir.resolve("countries.sme").toString();
		io.writeUserData(file, catalog);
		DataFileIO io2 = new DataFileIO();
		Catalog reopened = DataFileIOTest.readCatalog(io2);
		io2.readUserData(file, reopened);
		// The reopened catalog holds new objects, so the country is found again by its code.
		assertTrue(reopened.getCountries().stream().filter(c -> c.getCode().equals(country.getCode())).findFirst().get().isDisabled());
		assertEquals(coins - own, reopened.createFlagged(false).getMaxDifferentCoins());

		// Cancel discards
		CountrySettingsDialogController cancelled = FxToolkit.call(() -> {
			FXMLLoader loader = load("CountrySettingsDialog.fxml");
			CountrySettingsDialogController dialog = loader.getController();
			dialog.setStage(stage(loader));
			dialog.loadCountries(reopened);
			show(loader);
			((VBox) field(dialog, "countryList")).getChildren().forEach(c -> ((CheckBox) c).setSelected(false));
			// Called directly, unlike through answer, so this cancel has to close without an
			// alert; an alert here would block the call until FxToolkit's timeout.
			dialog.handleCancel();
			return dialog;
		});
		assertTrue(cancelled.isCancelled());
		// Everything unticked before the cancel left the statistics as they were.
		assertEquals(coins - own, reopened.createFlagged(false).getMaxDifferentCoins());
	}

	@Test
	void programSettingsReachTheSystemFileAndCancelRestoresTheLanguages() throws Exception {
		DataFileIO io = new DataFileIO();
		Catalog catalog = DataFileIOTest.readCatalog(io);
		io.readDataFile(ImportTask.VERSION_FILE, catalog, false, false);
		// The flag is cleared first, so the value written below can only come from the checkbox
		// ticked in the dialog.
		AppSettings.setEnabled(false);
		ProgramSettingsDialogController controller = FxToolkit.call(() -> {
			FXMLLoader loader = load("ProgramSettingsDialog.fxml");
			ProgramSettingsDialogController dialog = loader.getController();
			dialog.setDialogStage(stage(loader));
			dialog.setupControls(stage(loader));
			dialog.setCoinData(catalog);
			show(loader);
			((CheckBox) field(dialog, "autoSaveCheckBox")).setSelected(true);
			press(loader.getRoot(), "OK");
			return dialog;
		});
		assertFalse(controller.isCancelled());
		// what MainLayoutController does after OK
		io.writeProgramData();
		// The system file holds the setting as the line "ASC 1".
		assertTrue(Files.readAllLines(DataFileIOTest.SYSTEM_FILE).contains("ASC 1"));
		AppSettings.setEnabled(false);
		// The flag is cleared once more, and a new DataFileIO has to read it back as on from the
		// system file.
		new DataFileIO().readProgramData();
		assertTrue(AppSettings.isEnabled());

		// A second dialog, without setCoinData, returned still open to test Cancel.
		ProgramSettingsDialogController cancelled = FxToolkit.call(() -> {
			FXMLLoader loader = load("ProgramSettingsDialog.fxml");
			ProgramSettingsDialogController dialog = loader.getController();
			dialog.setDialogStage(stage(loader));
			dialog.setupControls(stage(loader));
			show(loader);
			((ComboBox<Language>) field(dialog, "languageBox")).getSelectionModel().select(Language.FRENCH);
			((ComboBox<Language>) field(dialog, "secondLanguageBox")).getSelectionModel().select(Language.GERMAN);
			return dialog;
		});
		// Picking in the two language boxes switches the translations at once, before OK or
		// Cancel.
		assertEquals(Language.FRENCH, Translations.getFirstLanguage(), "switched live");
		assertEquals(Language.GERMAN, Translations.getSecondLanguage());
		// The alert's No button is looked up through the now French translation, since answer
		// translates at press time. No discards the changes, so the dialog counts as cancelled.
		answer(cancelled::handleCancel, "ANSWER_NO");
		assertTrue(cancelled.isCancelled());
		// Cancel restored both languages that were active before the dialog opened.
		assertEquals(Language.ENGLISH, Translations.getFirstLanguage());
		assertEquals(Language.ENGLISH, Translations.getSecondLanguage());
	}
}
