package de.zalbenor.view;

import de.zalbenor.ui.Translations;

import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.text.Text;

/**
 * Controller for the panel shown in the test version
 */
public class TestVersionPanelController {
    private static final Logger logger = Logger.getLogger(TestVersionPanelController.class.getName());

    @FXML private Button butBuy;
    @FXML private Button butRegister;
    @FXML private Label lblTestVersionOnly;
    @FXML private Text  textAction;

    /** Reference to the main layout for calling main functions via callback */
    private MainLayoutController mainLayout = null;

    /**
     * Sets the main layout used for callbacks.
     *
     * @param mainLayout new main layout for callback
     */
    public void setMainLayout(final MainLayoutController mainLayout) {
        this.mainLayout = mainLayout;
    }

    /**
     * Sets the translated texts of all views.
     */
    @FXML private void initialize() {
        lblTestVersionOnly.setText(Translations.translate("SHAREWARE"));
        String text = Translations.translate("REGISTER_BUY_NOW_DIALOG_TEXT") + " " +
                Translations.translate("REGISTER_BUY_NOW_DIALOG_ACTION");
        // The combined text uses "%" as the placeholder for the buy-button text and "$" for the
        // register-button text. "%" is replaced first, so a "$" inside that inserted text is
        // replaced as well.
        text = text.replace("%", Translations.translate("BUY_NOW"));
        text = text.replace("$", Translations.translate("REGISTER_NOW"));
        textAction.setText(text);
        butBuy.setText(Translations.translate("BUY_NOW"));
        butRegister.setText(Translations.translate("REGISTER_NOW"));
    }

    /**
     * Handles clicking on the "Buy" button.
     */
    @FXML
    public void handleBuy() {
        logger.info("Buy button clicked");
        // setMainLayout must have been called before a click; the field starts as null.
        mainLayout.openOrderPage();
    }

    /**
     * Handles clicking on the "Register" button.
     */
    @FXML
    public void handleRegister() {
        logger.info("Register button clicked");
        // Registration goes through the program settings of the main layout.
        mainLayout.openProgramSettings();
    }
}
