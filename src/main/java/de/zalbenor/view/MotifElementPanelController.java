/*
 * Fills a panel with the title and text of one coin design element, taken from name strings in
 * which '#' separates the title from the body and marks line breaks. initialize wraps both texts
 * at the panel's minimum width. showElement builds the text from a single name or as one section
 * per period.
 */
package de.zalbenor.view;

import static de.zalbenor.ui.Theme.GAINSBORO;
import static de.zalbenor.ui.Theme.WHITE_BORDER;
import static de.zalbenor.ui.Translations.translate;

import de.zalbenor.model.CoinType;
import de.zalbenor.model.TwoEuroCoin;

import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.scene.layout.BorderPane;
import javafx.scene.text.Text;

/**
 * Controller class that supports a panel showing a description of aspects of a coin design.
 *
 */
public class MotifElementPanelController {
    private final static Logger logger = Logger.getLogger(MotifElementPanelController.class.getName());

    @FXML
    private BorderPane panel;
    @FXML
    private Text       textTitleElement;
    @FXML
    private Text       textElement;

    @FXML
    private void initialize() {
        textElement.setWrappingWidth(panel.getMinWidth());
        textTitleElement.setWrappingWidth(panel.getMinWidth());

        panel.setStyle("-fx-background-color: " + WHITE_BORDER + "; -fx-border-width: 5; -fx-border-color: " + GAINSBORO + ";");
    }

    /**
     * Set the content of the panel
     *
     * @param twinned
     *            Coin is shown as pair of coins
     */
    public void showElement(CoinType coin, boolean twinned) {

        String name = coin.getName();
        // The name must contain '#', or indexOf gives -1 and substring throws. The title is the
        // part before the first '#', and the text keeps that '#'.
        String titleName = name.substring(0, name.indexOf('#'));
        String text = name.substring(name.indexOf('#'));

        // Build as single text if only one
        if (coin.getNameCount() == 1) {
            // Insert an empty line if needed
            if (!text.startsWith("##")) {
                // A lone '#' is doubled so the text opens with a blank line: 'Title#Body' becomes
                // '##Body', which ends as two newlines and Body.
                text = "#" + text;
            }
        } else {
            // Build as one text with title per period
            text = "";

            for (int i = 0; i < coin.getNameCount(); i++) {
                int fromYear = coin.getFromYear(i);
                int toYear = coin.getToYear(i);
                boolean isContinuing = coin.isOpenEnded(i);
                String decoration;
                if (twinned) {
                    // A twinned coin must be a TwoEuroCoin or the cast fails. The period is
                    // labelled with buildText plus a letter from 'a' (97 + 0) upward.
                    decoration = (((TwoEuroCoin) coin).buildText(false, false)) + (String.valueOf((char) (97 + i)));
                } else if (isContinuing) {
                    decoration = translate("SINCE") + " " + fromYear;
                } else {
                    if (toYear == fromYear) {
                        decoration = "" + fromYear;
                    } else {
                        decoration = "" + fromYear + " - " + toYear;
                    }
                }
                String periodName = (String) coin.getNames().get(i);
                logger.info(periodName);
                String periodText = periodName.substring(periodName.indexOf('#'));
                // Leading '#' are dropped because each section already starts with a blank line
                // and its label.
                while (periodText.startsWith("#")) {
                    periodText = periodText.substring(1, periodText.length());
                }
                text = text + "\n\n" + decoration + ":\n" + periodText;
            }
        }
        // Every remaining '#' becomes a line break.
        text = text.replaceAll("#", "\n");

        textTitleElement.setText(titleName);
        textElement.setText(text);
    }
}
