/*
 * Drives the main window the way the program starts it. startProgram resets the static languages,
 * preferences and recent files, and runs the two imports. It then builds and shows the main layout
 * on the JavaFX thread and returns its controller. Each test works through that controller and
 * then checks the catalog model or the files written to the temporary directory. answerDialog
 * queues a button press behind the next JavaFX task, so the modal dialogs opened by saveCollection
 * and loadCollection get an answer without a user.
 */
package de.zalbenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.zalbenor.model.AppSettings;
import de.zalbenor.model.Catalog;
import de.zalbenor.model.Issue;
import de.zalbenor.model.UserPreferences;
import de.zalbenor.ui.CoinComparison;
import de.zalbenor.ui.InstanceHolder;
import de.zalbenor.ui.Language;
import de.zalbenor.ui.Translations;
import de.zalbenor.view.MainLayoutController;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableView;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * The main window as SME.start builds it: program settings, catalog import, main layout.
 */
class MainWindowTest {

	/**
	 * JUnit gives each test a fresh empty directory, so the saved files of one test never meet
	 * another's.
	 */
	@TempDir
	Path dir;

	/** Imports settings and catalog as SME.start does and loads the main layout. */
	private static MainLayoutController startProgram(DataFileIO io, Catalog catalog) throws Exception {
		// Must come before anything touches JavaFX; a repeated start in later tests is swallowed
		// inside FxToolkit.
		FxToolkit.start();
		Translations.setFirstLanguage(Language.ENGLISH);
		Translations.setSecondLanguage(Language.ENGLISH);
		// Fresh preferences for every start, so a flag such as sameMotif set by an earlier test
		// does not carry over.
		InstanceHolder.set(new UserPreferences());
		AppSettings.clearRecentFiles();
		new ImportTask(io, true, false, catalog, false).call();
		// Set after the settings import, so this value, and not one the settings import may have
		// read, is in force during the test.
		AppSettings.setAskOnExit(false);
		new ImportTask(io, false, true, catalog, false).call();
		// Loading the FXML, creating the Stage and showing it all have to run on the JavaFX
		// thread; FxToolkit.call waits and hands the controller back to the test thread.
		return FxToolkit.call(() -> {
			FXMLLoader loader = new FXMLLoader(SME.class.getResource("view/MainLayout.fxml"));
			BorderPane layout = loader.load();
			MainLayoutController controller = loader.getController();
			Stage stage = new Stage();
			controller.setCollection(catalog);
			controller.setService(io);
			controller.setWindow(stage);
			controller.updateTitle();
			controller.applyStartSection();
			stage.setScene(new Scene(layout));
			stage.show();
			return controller;
		});
	}

	/** Presses the button of the given kind in the dialog that the next call on the JavaFX thread shows. */
	private static void answerDialog(ButtonData answer) {
		// runLater queues behind the task now running on the JavaFX thread. When that task opens a
		// dialog with showAndWait, the nested event loop runs this press while the dialog is up.
		// Every open window whose root is a DialogPane gets the matching button fired. If no
		// dialog is open, nothing happens.
		Platform.runLater(() -> Window.getWindows().stream().map(window -> window.getScene().getRoot())
				.filter(DialogPane.class::isInstance).map(DialogPane.class::cast).forEach(pane -> pane.getButtonTypes()
						.stream().filter(type -> type.getButtonData() == answer)
						.forEach(type -> ((Button) pane.lookupButton(type)).fire())));
	}

	@Test
	void overviewTableIsFilledFromTheCatalog() throws Exception {
		Catalog catalog = new Catalog();
		MainLayoutController controller = startProgram(new DataFileIO(), catalog);
		List<String> rows = FxToolkit.call(() -> {
			// The first node with the table-view style class in the main scene is the overview
			// table.
			TableView<?> table = (TableView<?>) controller.getWindow().getScene().lookup(".table-view");
			return table.getItems().stream().map(row -> ((CoinComparison) row).getName()).collect(Collectors.toList());
		});
		// Every country of the imported catalog must have a row of its own, besides the summary
		// rows checked below.
		for (Issue country : catalog.getCountries()) {
			assertTrue(rows.contains(country.getTitle()), rows.toString());
		}
		assertTrue(rows.contains(Translations.translate("ALL_COUNTRIES")), rows.toString());
		assertTrue(rows.stream().anyMatch(name -> name.startsWith(Translations.translate("CHANGES"))), rows.toString());
		// A catalog that was never saved puts "(new)" in the title.
		assertEquals("So Many Euros (new)", FxToolkit.call(() -> controller.getWindow().getTitle()));
	}

	@Test
	void collectionIsSavedAndReopened() throws Exception {
		Catalog catalog = new Catalog();
		MainLayoutController controller = startProgram(new DataFileIO(), catalog);
		String file = dir.resolve("saved.sme").toString();
		// One entry gets a quantity, so the save and the reopen have a value other than zero to
		// carry.
		catalog.getCountries().get(0).getItems().get(0).getCoinTypes().get(3).getEntries().get(1).setQuantity(5);
		catalog.setComment("saved from the window");
		catalog.setFilePath(file);
		assertTrue(catalog.hasUnsavedChanges());

		// a file that cannot be written keeps the changes unsaved, after an error message
		String unwritable = dir.resolve("missing/saved.sme").toString();
		// answerDialog is queued first so that its press lands on the error alert that
		// saveCollection opens. The "missing" subdirectory does not exist in the fresh temporary
		// directory, so the write fails and false comes back.
		assertFalse(FxToolkit.call(() -> {
			answerDialog(ButtonData.OK_DONE);
			return controller.saveCollection(unwritable, true, false, true);
		}));
		assertTrue(catalog.hasUnsavedChanges());

		assertTrue(FxToolkit.call(() -> controller.saveCollection(file, true, false, true)));
		assertFalse(catalog.hasUnsavedChanges(), "saving clears the unsaved changes");
		// The saved file holds the collection comment on a line after the CCM tag.
		assertTrue(Files.readString(dir.resolve("saved.sme")).contains("CCM saved from the window"));

		Catalog reopened = new Catalog();
		DataFileIO io = new DataFileIO();
		// The reopened catalog goes through the same start-up, so it has the same countries and
		// indices before the file's user data is read into it.
		startProgram(io, reopened);
		io.readUserData(file, reopened);
		assertEquals(5, reopened.getCountries().get(0).getItems().get(0).getCoinTypes().get(3).getEntries().get(1).getQuantity());
		assertEquals("saved from the window", reopened.getComment());
	}

	@Test
	void newCollectionWithDefaultSettingsHasNoNotesAndPlainCommemorativeGroups() throws Exception {
		Catalog catalog = new Catalog();
		DataFileIO io = new DataFileIO();
		MainLayoutController controller = startProgram(io, catalog);
		// sameMotif is switched on and the catalog rebuilt, so the 2005 commemorative group
		// carries the starred name. The assertion below checks that precondition.
		InstanceHolder.get().setSameMotif(true);
		io.buildCatalog(catalog);
		Issue country = catalog.getCountries().get(0);
		country.setRawDescription("old notes");
		catalog.setComment("old comment");
		io.resetFlags(catalog);
		assertTrue(DataFileIOTest.commemorativeGroups(catalog).contains("2005*"));

		// Collection > New, answered with the default settings
		assertTrue(FxToolkit.call(() -> {
			// NO is the answer that takes the default settings; loadCollection with a null path is
			// Collection > New.
			answerDialog(ButtonData.NO);
			return controller.loadCollection(null, true);
		}));
		// After New, the preference is back off, the groups are rebuilt without the star, the
		// country notes are null and the comment is an empty string rather than the old text.
		assertFalse(InstanceHolder.get().isSameMotif());
		List<String> groups = DataFileIOTest.commemorativeGroups(catalog);
		assertTrue(groups.contains("2005") && !groups.contains("2005*"), groups.toString());
		assertNull(country.getRawDescription());
		assertEquals("", catalog.getComment());
	}
}
