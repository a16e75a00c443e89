package de.zalbenor.view;

import java.util.HashMap;

import de.zalbenor.model.Catalog;
import de.zalbenor.model.Issue;
import de.zalbenor.ui.Translations;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Dialog to switch the countries of the collection on and off.
 */
public class CountrySettingsDialogController {

    @FXML private VBox countryList;
    @FXML private Button butCancel;

    /**
     * The stage of the dialog
     */
    private Stage stage = null;

    /**
     * Flag which takes a note whether the dialog was cancelled.
     */
    private boolean cancelled = false;

    /**
     * The check box of each country
     */
    private HashMap<Issue, CheckBox> checkBoxes = new HashMap<>();

    /**
     * Initializes the controller class. This method is automatically called
     * after the fxml file has been loaded.
     */
    @FXML
    private void initialize() {
        butCancel.setText(Translations.translate("CANCEL"));
    }

    /**
     * sets the stage of the Dialog
     *
     * @param stage
     */
    public void setStage(Stage stage) {
        this.stage = stage;
    }

    /**
     * Shows a check box for each country, checked when the country is switched on.
     *
     * @param catalog the collection
     */
    public void loadCountries(Catalog catalog) {
        for (Issue country : catalog.getCountries()) {
            CheckBox checkBox = new CheckBox(country.getTitle());
            checkBox.setSelected(!country.isDisabled());
            checkBoxes.put(country, checkBox);
            countryList.getChildren().add(checkBox);
        }
    }

    /**
     * @return true if the dialog was closed without a change
     */
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Handles clicking the OK button: switches the countries and marks them changed.
     */
    @FXML
    private void handleOk() {
        cancelled = true;
        for (Issue country : checkBoxes.keySet()) {
            boolean disabled = !checkBoxes.get(country).isSelected();
            if (disabled != country.isDisabled()) {
                country.setDisabled(disabled);
                country.setChanged(true);
                cancelled = false;
            }
        }
        stage.close();
    }

    /**
     * Handles clicking the Cancel button or closing the window: discards the changes.
     */
    @FXML
    public void handleCancel() {
        cancelled = true;
        stage.close();
    }
}
