package de.zalbenor.view;

import static de.zalbenor.ui.Translations.translate;

import de.zalbenor.model.Issue;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

/**
 * Controller class that supports a panel showing a comment about an issue.
 *
 */
public class MarksCommentPanelController {

    @FXML
    private Label      titleLabel;
    @FXML
    private Label      commentLabel;
    @FXML
    private AnchorPane panel;

    /**
     * Runs once after the FXML fields are injected, so the title is set once and never changes
     * between issues.
     */
    @FXML
    private void initialize() {
        titleLabel.setText(translate("EXPLANATIONS"));
    }

    /**
     * Show the comment of an issue.
     */
    public void showComment(Issue issue) {
        // Replaces any previously shown text, so the panel always shows only the latest issue.
        commentLabel.setText(issue.getDescription());
    }
}
