/*
 * Builds and runs a settings dialog whose controls are created in code and added row by row to an
 * FXML grid. It covers first and second language, update credentials, registration, update period
 * and two checkboxes. Language choices go to Translations at once so the dialog relabels itself
 * live, while the other values reach AppSettings only through saveSettings, on OK or a Yes
 * confirmation. setDialogStage, setMainLayoutController and setCoinData must be called before
 * setupControls, because updateTexts and the handlers use those references. After the dialog
 * closes, the caller reads the cancelled, transferDone, restartRequired and registrationSent
 * flags.
 */
package de.zalbenor.view;

import de.zalbenor.model.AppSettings;
import de.zalbenor.model.Catalog;
import de.zalbenor.model.NamedFile;
import de.zalbenor.ui.InstanceHolder;
import de.zalbenor.ui.Language;
import de.zalbenor.ui.SyncInterval;
import de.zalbenor.ui.Translations;
import de.zalbenor.ui.Utils;
import de.zalbenor.update.RegistrationDialog;
import de.zalbenor.update.ServerConnection;
import de.zalbenor.update.UpdateManager;

import java.io.File;
import java.util.Optional;
import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

public class ProgramSettingsDialogController {
	/**
	 * stage is the owner window passed to setupControls; the alerts copy its icons and
	 * RegistrationDialog is opened on it, while dialogStage is this dialog's own window.
	 */
	private static final Logger logger = Logger.getLogger(ProgramSettingsDialogController.class.getName());
	private Stage stage = null;

	@FXML private GridPane gridPane;
	@FXML private Button butCancel;

	private Stage dialogStage;
	/**
	 * Set true when the dialog closes without saving, either because nothing differed or because
	 * the user chose No.
	 */
	private boolean cancelled = false;
	/**
	 * Baseline languages, taken before any edit; hasChanges, languageChanged and restoreSettings
	 * all compare against or return to these two values.
	 */
	private Language originalLanguage = null;
	private Language originalSecondLanguage = null;
	private Label languageLabel = new Label();
	private ComboBox languageBox = new ComboBox();
	private Label secondLanguageLabel = new Label();
	private ComboBox secondLanguageBox = new ComboBox();
	private CheckBox autoOpenCheckBox = new CheckBox();
	private CheckBox autoSaveCheckBox = new CheckBox();

	private Label updatePeriodLabel = new Label();
	private ComboBox updatePeriodBox = new ComboBox();
	private Button donationButton = new Button();

	private Label updateUserLabel = new Label();
	private TextField updateUserField = new TextField();
	private Label updatePasswordLabel = new Label();
	private PasswordField updatePasswordField = new PasswordField();
	private Button forgotPasswordButton = new Button();
	private Button checkNowButton = new Button();
	private Button registerNowButton = new Button();
	private Label registeredLabel = new Label();

	private MainLayoutController mainLayoutController = null;

	/**
	 * The first three flags are only written here and are read by the caller after the dialog
	 * closes.
	 */
	private boolean transferDone = false;
	private boolean restartRequired = false;
	private boolean registrationSent = false;
	/**
	 * True while updateTexts runs, so the update period handler does not ask for confirmation when
	 * the box is reset only to redraw.
	 */
	private boolean updatingTexts = false;
	private Catalog coinData = null;


	public void setMainLayoutController (MainLayoutController mainLayoutController) {
		this.mainLayoutController = mainLayoutController;

	}
	public void setCoinData (Catalog coinData) {
		this.coinData = coinData;
	}


	/**
	 * Initializes the controller class. This method is automatically called
	 * after the fxml file has been loaded.
	 */
	@FXML
	private void initialize() {
		// initialize runs when the FXML is loaded, before the user can change anything, so these
		// values record the state to revert to.
		originalLanguage = Translations.getFirstLanguage();
		originalSecondLanguage = Translations.getSecondLanguage();

	}

	public void setupControls (Stage stage) {
		this.stage = stage;

		// create controls
		int row = 0;
		languageBox.getItems().setAll(Language.values());
		gridPane.add(languageLabel, 0, row);
		gridPane.add(languageBox, 1, row);
		languageBox.setValue(Translations.getFirstLanguage());
		// A language other than German or English enables the second-language box; German or
		// English forces the second language to match and disables it. For example, picking
		// ENGLISH sets the second box to ENGLISH, and that setValue also fires the second box's
		// handler, which stores it in Translations.
		languageBox.setOnAction(event -> {
			logger.info("Language changed to: " + languageBox.getSelectionModel().getSelectedItem());
			Language selectedLanguage = (Language) languageBox.getSelectionModel().getSelectedItem();
			if (selectedLanguage != Language.GERMAN && selectedLanguage != Language.ENGLISH) {
				secondLanguageBox.setDisable(false);
				secondLanguageLabel.setDisable(false);
			} else {
				secondLanguageBox.setValue(selectedLanguage);
				secondLanguageBox.setDisable(true);
				secondLanguageLabel.setDisable(true);
			}
  			// The first language is applied at once so updateTexts shows the dialog in it; a No on
  			// cancel reverts it through restoreSettings.
  			Translations.setFirstLanguage(selectedLanguage);
  			updateTexts();
		});
		row++;
		// Only German and English can be chosen as the second language.
		secondLanguageBox.getItems().setAll(Language.GERMAN, Language.ENGLISH);
		gridPane.add(secondLanguageLabel, 0, row);
		gridPane.add(secondLanguageBox, 1, row);
		secondLanguageBox.setValue(Translations.getSecondLanguage());
		// Applies the same disable rule as the handler above to the state found when the dialog
		// opens.
		if (Translations.getFirstLanguage() == Language.GERMAN || Translations.getFirstLanguage() == Language.ENGLISH) {
			secondLanguageBox.setDisable(true);
			secondLanguageLabel.setDisable(true);
		}
		secondLanguageBox.setOnAction(event -> {
  			Translations.setSecondLanguage((Language) secondLanguageBox.getSelectionModel().getSelectedItem());
  			updateTexts();
		});


		row++;
		Separator separator = new Separator();
		// The separator spans all three grid columns.
		gridPane.add(separator, 0, row, 3, 1);

		row++;
		gridPane.add(updateUserLabel, 0, row);
		gridPane.add(updateUserField, 1, row);
		// The user field starts from AppSettings.getFilePath and is written back with setFilePath
		// on save; each text change re-checks whether the check button may be enabled.
		updateUserField.setText(AppSettings.getFilePath());
		updateUserField.textProperty().addListener((ov, oldValue, newValue) -> updateUpdateButton());
		row++;
		gridPane.add(updatePasswordLabel, 0, row);
		gridPane.add(updatePasswordField, 1, row);
		// The password field starts from AppSettings.getOutputPath and is saved back through
		// setOutputPath.
		updatePasswordField.setText(AppSettings.getOutputPath());
		updatePasswordField.textProperty().addListener((ov, oldValue, newValue) -> updateUpdateButton());
		gridPane.add(forgotPasswordButton, 2, row, 1, 1);
		forgotPasswordButton.setOnAction(event -> openPasswordRequest());
		row++;
		// The register button and the registered label share this row; updateVisibility shows only
		// one of them.
		gridPane.add(registerNowButton, 1, row, 1, 1);
		registerNowButton.setOnAction(event -> register());
		gridPane.add(registeredLabel, 0, row, 2, 1);
		row++;
		updatePeriodBox.getItems().setAll(SyncInterval.values());
		gridPane.add(updatePeriodLabel, 0, row);
		gridPane.add(updatePeriodBox, 1, row);
		updatePeriodBox.setValue(AppSettings.getUpdateMode());
		// Picking any interval other than ONLY_MANUALLY asks for consent to data transfer, and on
		// Cancel the box falls back to ONLY_MANUALLY. That fallback fires the handler again, but
		// ONLY_MANUALLY fails the test, so no second prompt follows.
		updatePeriodBox.setOnAction(event -> {
			if (!updatingTexts && updatePeriodBox.getSelectionModel().getSelectedItem() != SyncInterval.ONLY_MANUALLY && !confirmUpdateTransfer())
				updatePeriodBox.setValue(SyncInterval.ONLY_MANUALLY);
		});
		row++;
		gridPane.add(checkNowButton, 1, row, 1, 1);
		checkNowButton.setOnAction(event -> performUpdate());
		// The donation button is added only if the settings are locked when the dialog is built; a
		// registration made later in the dialog does not add it.
		if (AppSettings.isLocked()) {
			gridPane.add(donationButton, 2, row, 1, 1);
			donationButton.setOnAction(event -> openDonationPage());
		}

		row++;
		Separator separator1 = new Separator();
		gridPane.add(separator1, 0, row, 3, 1);

		row++;
		gridPane.add(autoOpenCheckBox, 0, row, 2, 1);
		// autoOpenCheckBox mirrors AppSettings.isAskOnExit, and autoSaveCheckBox below mirrors
		// isEnabled; both are written back only in saveSettings.
		autoOpenCheckBox.setSelected(AppSettings.isAskOnExit());

		row++;
		gridPane.add(autoSaveCheckBox, 0, row, 2, 1);
		autoSaveCheckBox.setSelected(AppSettings.isEnabled());

		// Labels are set only after every control exists, then updateVisibility sets registration
		// state and the check button.
		updateTexts();
		updateVisibility();

	}

	/**
	 * Rereads every label from Translations; called at setup, after each language change and after
	 * a successful update.
	 */
	private void updateTexts() {
		updatingTexts = true;
		dialogStage.setTitle(Translations.translate("GENERAL_COIN_SETTINGS"));
		butCancel.setText(Translations.translate("CANCEL"));

		languageLabel.setText(Translations.translate("LANGUAGE"));
		secondLanguageLabel.setText(Translations.translate("LANGUAGE") + " (" + Translations.translate("SECOND_LANGUAGE") + ")");
		autoOpenCheckBox.setText(Translations.translate("AUTOMATICALLY_OPEN"));
		autoSaveCheckBox.setText(Translations.translate("AUTOMATICALLY_SAVE"));

		updatePeriodLabel.setText(Translations.translate("UPDATE_PERIOD"));
		// Force redraw so that selected item shows new language
		SyncInterval syncInterval = (SyncInterval) updatePeriodBox.getSelectionModel().getSelectedItem();
		// Clearing the value and setting it back makes the combo redraw the selected item in the
		// new language; updatingTexts keeps the handler from prompting during this reset.
		updatePeriodBox.setValue(null);
		updatePeriodBox.setValue(syncInterval);
		donationButton.setText(Translations.translate("VOLUNTARY_DONATION"));


		updateUserLabel.setText(Translations.translate("UPDATE_USER"));
		updatePasswordLabel.setText(Translations.translate("UPDATE_PASSWORD"));
		checkNowButton.setText(Translations.translate("CHECK_NOW"));
		forgotPasswordButton.setText(Translations.translate("FORGOT_PASSWORD"));
		registerNowButton.setText(Translations.translate("REGISTER_NOW"));
		// Every "$" in the translated text is replaced with the version number of
		// AppSettings.getCurrentItem.
		String registered = Translations.translate("IS_REGISTERED").replace("$", AppSettings.getCurrentItem().getVersionNumber());
		registeredLabel.setText(registered);
		updatingTexts = false;
	}

	/**
	 * Sets the stage of this dialog.
	 *
	 * @param dialogStage
	 */
	public void setDialogStage(Stage dialogStage) {
		this.dialogStage = dialogStage;
	}

	/**
	 * Called when the user clicks ok.
	 */
	@FXML
	private void handleOk() {
		// The dialog closes after OK in every case; if nothing differed, saveSettings marks it as
		// cancelled.
		saveSettings();
		dialogStage.close();
	}

	/**
	 * Languages are not written here because Translations already holds them; only the controls
	 * backed by AppSettings are stored.
	 */
	private void saveSettings() {
		if (hasChanges()) {
			AppSettings.setAskOnExit(autoOpenCheckBox.isSelected());
			AppSettings.setEnabled(autoSaveCheckBox.isSelected());
			AppSettings.setUpdateMode((SyncInterval)updatePeriodBox.getSelectionModel().getSelectedItem());
			AppSettings.setFilePath(updateUserField.getText());
			AppSettings.setOutputPath(updatePasswordField.getText());
			// Only a first-language change triggers the refresh, and only when InstanceHolder
			// reports loaded data.
			if (languageChanged()) {
				if (InstanceHolder.get().isDataLoaded()) {
					Utils.refreshEntries(coinData);
				}
			}
		} else {
			cancelled = true;
		}
	}

	/**
	 * Called when the user clicks cancel
	 */
	@FXML
	public void handleCancel() {
	  	confirmCancel(true);
	}

	/**
	 * isCancelAllowed is false after an update that needs a restart, so the alert then offers only
	 * Yes or No and the dialog always closes. Without changes it closes at once and marks itself
	 * cancelled.
	 */
	private void confirmCancel (boolean isCancelAllowed) {
		boolean closeDialog = true;

		if (hasChanges()) {
	 	    Alert alert = new Alert(AlertType.CONFIRMATION);
		    alert.setTitle(Translations.translate("CANCEL_TITLE"));
		    alert.setHeaderText(Translations.translate("CANCEL_TEXT"));
		    alert.setContentText(Translations.translate("CANCEL_OPTION"));
	 	    ((Stage)alert.getDialogPane().getScene().getWindow()).getIcons().addAll(dialogStage.getIcons());

		    ButtonType yes = new ButtonType(Translations.translate("ANSWER_YES"), ButtonData.YES);
		    ButtonType no = new ButtonType(Translations.translate("ANSWER_NO"), ButtonData.NO);
		    ButtonType cancel = new ButtonType(Translations.translate("CANCEL"), ButtonData.CANCEL_CLOSE);

		    if (isCancelAllowed) {
		    	alert.getButtonTypes().setAll(yes, no, cancel);
		    } else {
		    	alert.getButtonTypes().setAll(yes, no);
		    }

		    Optional<ButtonType> result = alert.showAndWait();
			// Yes saves. No reverts only the languages, since the other settings were never
			// stored. Any other answer keeps the dialog open.
			if(result.get() == yes) {
				saveSettings();
			} else if(result.get() == no) {
				restoreSettings();
				cancelled = true;
			} else {
				closeDialog = false;
			}
		} else {
			cancelled = true;
		}

		if (closeDialog) {
			dialogStage.close();
		}

	}

	public boolean isCancelled() {
		return cancelled;
	}

	public boolean isTransferDone() {
		return transferDone;
	}

	public boolean isRestartRequired() {
		return restartRequired;
	}

	public boolean isRegistrationSent() {
		return registrationSent;
	}

	/**
	 * Only the two languages need reverting, because every other setting is written only in
	 * saveSettings.
	 */
	private void restoreSettings() {
		Translations.setFirstLanguage(originalLanguage);
		Translations.setSecondLanguage(originalSecondLanguage);
	}

	private boolean hasChanges() {
		boolean changed = false;
		if (Translations.getFirstLanguage() != originalLanguage) {
			changed = true;
		}
		if (Translations.getSecondLanguage() != originalSecondLanguage) {
			changed = true;
		}
		if (AppSettings.isAskOnExit() != autoOpenCheckBox.isSelected()) {
			changed = true;
		}
		if (AppSettings.isEnabled() != autoSaveCheckBox.isSelected()) {
			changed = true;
		}
		if (AppSettings.getUpdateMode() != updatePeriodBox.getSelectionModel().getSelectedItem()) {
			changed = true;
		}
		if ((AppSettings.getFilePath() != null && !AppSettings.getFilePath().equals(updateUserField.getText())) ||
				(AppSettings.getFilePath() == null && updateUserField.getText() != null)) {
			changed = true;
		}
		if ((AppSettings.getOutputPath() != null && !AppSettings.getOutputPath().equals(updatePasswordField.getText())) ||
				(AppSettings.getOutputPath() == null && updatePasswordField.getText() != null)) {
			changed = true;
		}
		return changed;
	}

	private void updateUpdateButton() {
		// The check button is enabled only when both the credentials pass isRegistrationDataValid
		// and AppSettings.isLocked is true.
		if (isRegistrationDataValid() && AppSettings.isLocked()) {
			this.checkNowButton.setDisable(false);
		} else {
			this.checkNowButton.setDisable(true);
		}
	}

	private boolean isRegistrationDataValid() {
		boolean valid = false;
		String userName = updateUserField.getText();
		String secret = updatePasswordField.getText();

		if (userName != null && userName.contains("@") && userName.contains(".") && secret != null && secret.length() >= 10) {
			valid = true;
		}
		return valid;
	}

	/**
	 * Locked settings show the registered label and enable the update period; otherwise the
	 * register button shows and the update period is disabled. The check button is re-evaluated in
	 * both cases.
	 */
	private void updateVisibility() {
		if (AppSettings.isLocked()) {
			this.registeredLabel.setVisible(true);
			this.registerNowButton.setVisible(false);
			this.updatePeriodLabel.setDisable(false);
			this.updatePeriodBox.setDisable(false);
		} else {
			this.registeredLabel.setVisible(false);
			this.registerNowButton.setVisible(true);
			this.updatePeriodLabel.setDisable(true);
			this.updatePeriodBox.setDisable(true);
		}
		updateUpdateButton();
	}

	/**
	 * After the user confirms the data transfer, opens the password request page in the browser,
	 * passing the first and second language codes.
	 */
	private void openPasswordRequest() {
		Alert alert = new Alert(AlertType.CONFIRMATION);
		alert.setTitle(Translations.translate("CONFIRMATION_DATA_TRANSFER_TITLE"));
		// Each "#" in the header text becomes a line break, and in the content every "$" is
		// replaced by the translated Cancel label.
		alert.setHeaderText(Translations.translate("GENERAL_DATA_TRANSFER_TEXT").replaceAll("#", System.getProperty("line.separator")));
		alert.setContentText(Translations.translate("DATA_TRANSFER_ACTION").replace("$", Translations.translate("CANCEL")));
		((Stage)alert.getDialogPane().getScene().getWindow()).getIcons().addAll(stage.getIcons());

		ButtonType okButton = new ButtonType("OK", ButtonData.OK_DONE);
		ButtonType cancelButton = new ButtonType(Translations.translate("CANCEL"), ButtonData.CANCEL_CLOSE);

		alert.getButtonTypes().setAll(okButton, cancelButton);

		Optional<ButtonType> result = alert.showAndWait();
		if(result.get() == cancelButton) {
			return;
		}
		Utils.getHostServices().showDocument("https://www.coinsoft.example/util/password_request.php?lang=" + Translations.getFirstLanguage().getCode()+ "&lang2=" + Translations.getSecondLanguage().getCode());
	}

	private void register() {
		// With invalid credentials only a warning is shown and nothing is sent.
		if (!isRegistrationDataValid()) {
 	    	Alert alert = new Alert(AlertType.WARNING);
		    alert.setTitle(Translations.translate("REGISTER_MISSING_DATA_TITLE"));
		    alert.setHeaderText(Translations.translate("REGISTER_MISSING_DATA"));
		    alert.setContentText(Translations.translate("REGISTER_MISSING_ACTION"));
		    ((Stage)alert.getDialogPane().getScene().getWindow()).getIcons().addAll(stage.getIcons());

		    ButtonType okButton = new ButtonType("OK", ButtonData.OK_DONE);
		    alert.getButtonTypes().setAll(okButton);
		    alert.showAndWait();
			return;
		}
 	    Alert alert = new Alert(AlertType.CONFIRMATION);
	    alert.setTitle(Translations.translate("CONFIRMATION_DATA_TRANSFER_TITLE"));
	    alert.setHeaderText(Translations.translate("REGISTER_DATA_TRANSFER_TEXT").replaceAll("#", System.getProperty("line.separator")));
	    alert.setContentText(Translations.translate("DATA_TRANSFER_ACTION").replace("$", Translations.translate("CANCEL")));
	    ((Stage)alert.getDialogPane().getScene().getWindow()).getIcons().addAll(stage.getIcons());

	    ButtonType okButton = new ButtonType("OK", ButtonData.OK_DONE);
	    ButtonType cancelButton = new ButtonType(Translations.translate("CANCEL"), ButtonData.CANCEL_CLOSE);

	    alert.getButtonTypes().setAll(okButton, cancelButton);

	    Optional<ButtonType> result = alert.showAndWait();
		if(result.get() == cancelButton) {
			return;
		}

		// The registration uses the current field values, not the stored settings.
		RegistrationDialog registrationDialog = new RegistrationDialog(stage, mainLayoutController, updateUserField.getText(), updatePasswordField.getText());
		registrationDialog.showResult();
		// Registration may change AppSettings.isLocked, so visibility and the registered flag are
		// recomputed from it.
		updateVisibility();

		if (AppSettings.isLocked()) {
			registrationSent = true;
		}
	}

	/**
	 * Returns false only when Cancel is chosen; OK returns true.
	 */
	private boolean confirmUpdateTransfer() {
 	    Alert alert = new Alert(AlertType.CONFIRMATION);
	    alert.setTitle(Translations.translate("CONFIRMATION_DATA_TRANSFER_TITLE"));
	    alert.setHeaderText(Translations.translate("UPDATE_DATA_TRANSFER_TEXT").replaceAll("#", System.getProperty("line.separator")));
	    alert.setContentText(Translations.translate("DATA_TRANSFER_ACTION").replace("$", Translations.translate("CANCEL")));
	    ((Stage)alert.getDialogPane().getScene().getWindow()).getIcons().addAll(stage.getIcons());

	    ButtonType okButton = new ButtonType("OK", ButtonData.OK_DONE);
	    ButtonType cancelButton = new ButtonType(Translations.translate("CANCEL"), ButtonData.CANCEL_CLOSE);

	    alert.getButtonTypes().setAll(okButton, cancelButton);

	    Optional<ButtonType> result = alert.showAndWait();
		if(result.get() == cancelButton) {
			return false;
		}
		return true;
	}


	private void performUpdate() { // Search for new updates
		if (!confirmUpdateTransfer()) {
			return;
		}
		// The collection is saved first, and a failed or refused save stops the update before
		// anything is sent.
		if (!mainLayoutController.saveCollection(mainLayoutController.getCollection().getFilePath(), true, true, true)) {
			return;
		}
    	boolean fileExists = false;
		if (mainLayoutController.getCollection().getFilePath() != null) {
			fileExists = true;
			// The current file is recorded as recent together with the current filter text.
			AppSettings.addRecentFile(new NamedFile(new File(mainLayoutController.getCollection().getFilePath()), InstanceHolder.get().getFilterText()));
		}

		// UpdateManager gets this dialog as owner and the credentials typed in the fields, which
		// may not be saved yet.
		UpdateManager updateManager = new UpdateManager(dialogStage, true, updateUserField.getText(), updatePasswordField.getText());
		updateManager.runUpdateCheck();
		// A failed check does nothing more. Success with a restart shows both dialogs, sets both
		// flags and forces the dialog closed through confirmCancel(false). Success without a
		// restart rebuilds the collection and stays open.
		if (!updateManager.isSucceeded() || updateManager.isRestartRequired()) {
			if (updateManager.isSucceeded() && updateManager.isRestartRequired()) {
				updateManager.showUpdateCompletedDialog();
				updateManager.showRestartDialog();
				restartRequired = true;
				transferDone = true;
				confirmCancel(false);
			}
		} else {
			this.mainLayoutController.createCollection(fileExists);
			// Translations is set again from both boxes before the completion dialog is shown and
			// the labels are redrawn.
			Translations.setFirstLanguage((Language)languageBox.getSelectionModel().getSelectedItem());
			Translations.setSecondLanguage((Language)secondLanguageBox.getSelectionModel().getSelectedItem());
			updateManager.showUpdateCompletedDialog();
			updateTexts();
			transferDone = true;
		}
	}

	/**
	 * Only the first language is compared; a change of the second language alone returns false.
	 */
	private boolean languageChanged() {
		boolean changed = false;
		if (originalLanguage != Translations.getFirstLanguage()) {
			changed = true;
		}
		return changed;
	}

	/**
	 * Open browser and send user on donation pages.
	 *
	 */
	public void openDonationPage() {
		logger.info("Donation button clicked");
		// The page opens only if ServerConnection.confirmDataTransfer returns true; otherwise
		// nothing happens.
		if (ServerConnection.confirmDataTransfer(this.dialogStage, false)) {
			Utils.getHostServices().showDocument("https://www.coinsoft.example/update/donation.php?lang=" + Translations.getFirstLanguage().getCode()+ "&lang2=" + Translations.getSecondLanguage().getCode());
		}
	}

}
