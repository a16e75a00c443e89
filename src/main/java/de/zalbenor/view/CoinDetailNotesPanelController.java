/*
 * Shows a country's raw description in an editable text area and writes every edit straight back
 * to the Issue.
 */
package de.zalbenor.view;

import de.zalbenor.model.Issue;
import de.zalbenor.ui.Translations;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;

public class CoinDetailNotesPanelController {

	// MAIN ELEMENTS

	@FXML
	private Label countryNameLabel;
	
	@FXML
	private TextArea notesTextArea;

	
	// INITIALISATION
	
	// Initialisation method is called by JavaFX
	@FXML
	private void initialize() {
		notesTextArea.setPromptText(Translations.translate("PROMPT_TEXT_NOTES_COUNTRY"));
	}

	
	public void showCountry(Issue country) {	
		countryNameLabel.setText(country.getTitle() + " (" + Translations.translate("NOTES") + ")");

		notesTextArea.setText(country.getRawDescription());
		// The listener is attached after setText, so filling the area does not trigger a
		// write-back.
		notesTextArea.textProperty().addListener((observable, oldValue, newValue) -> country.setRawDescription(newValue));
	}	

}
