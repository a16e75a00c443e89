/*
 * Binds a text area two-way to a catalog's comment. It strips every '#' the user types, and it
 * marks the catalog modified when the text differs from the comment captured at bind time.
 */
package de.zalbenor.view;

import de.zalbenor.model.Catalog;
import de.zalbenor.ui.Translations;

import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.TextArea;

public class CollectionCommentController {

    @FXML private TextArea commentTextArea;

    private String originalText = null;
    private Catalog collection = null;
    /**
     * The constructor
     */
    public CollectionCommentController() {
    }

    /**
     * Initializes the controller class. This method is automatically called after the fxml
     * file has been loaded.
     */
    @FXML
    private void initialize() {
        // When a '#' appears, the cleaned text is written back, which fires this listener again;
        // for "a#b" the second pass sees "ab", and only that pass reaches the modified check.
        this.commentTextArea.textProperty().addListener(
            (ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
                if (newValue.indexOf('#') > -1) {
                    ((StringProperty)observable).setValue(newValue.replace("#", ""));
                } else if (collection != null) {
                    // A comment that was null at bind time means any non-null text counts as a
                    // change.
                    if (newValue != null && originalText == null) {
                        this.collection.setModified(true);
                    }
                    // Otherwise only text that differs from the captured comment marks a change;
                    // typing the original back does not clear the flag.
                    if (newValue != null && originalText != null && !newValue.equals(originalText)) {
                        this.collection.setModified(true);
                    }
                }
            });
            this.commentTextArea.setPromptText(Translations.translate("PROMPT_TEXT_NOTES_COLLECTION"));
    }

    /**
     * The original comment is captured before binding. The collection is assigned after it, so on
     * the first bind the listener sees a null collection while the binding copies the comment into
     * the text area. That copy therefore does not mark the catalog modified.
     */
    public void bindCollection(Catalog pCollection) {
        this.originalText = pCollection.getComment();
        this.commentTextArea.textProperty().bindBidirectional(pCollection.commentProperty());
        this.collection = pCollection;
    }
}
