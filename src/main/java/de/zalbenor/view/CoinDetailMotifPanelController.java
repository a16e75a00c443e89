/*
 * Builds a coin's detail view: a caption label plus a flow pane holding one picture panel per coin
 * image and a final motif element panel, each loaded from FXML. showCoin writes the caption,
 * clears the flow pane, then adds the panels in order, passing each picture panel the year range
 * and an optional letter. The main layout controller should be set before showCoin so the picture
 * panels receive it. Once debug mode switches editing on, the PAUSE key cycles the first
 * translation language and redraws the remembered coin.
 */
package de.zalbenor.view;

import de.zalbenor.SME;
import de.zalbenor.model.CoinType;
import de.zalbenor.ui.InstanceHolder;
import de.zalbenor.ui.Language;
import de.zalbenor.ui.Translations;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;

public class CoinDetailMotifPanelController {
    private final static Logger logger = Logger.getLogger(CoinDetailMotifPanelController.class.getName());

    // Reference to the main layout controller.
    private MainLayoutController mainLayoutController = null;

    @FXML
    private Label coinNameLabel;

    @FXML
    private FlowPane flowPane;

    private CoinType coin = null;
    private boolean compact = false;
    private boolean editable = false;

    /**
     * Sets the main layout controller that is handed on to the picture panels.
     *
     * @param mainLayoutController the main layout controller
     */
    public void setMainLayoutController(MainLayoutController mainLayoutController) {
        this.mainLayoutController = mainLayoutController;
    }

    /**
     * Initializes the controller class. This method is automatically called
     * after the fxml file has been loaded.
     */
    @FXML
    private void initialize() {
    }

    public void showCoin(CoinType coin, boolean compact) {
        // Editing only switches on in debug mode and then stays on, so every later call stores the
        // coin and compact flag that reactOnKey needs for redrawing.
        if (editable || InstanceHolder.get().isDebugMode()) {
            this.coin = coin;
            this.compact = compact;
            this.editable = true;
        }
        String text = "";
        if (!compact) {
            text += coin.getLabel(true) + ": ";
        }
        // The space after "THE" is added only when its translation is non-empty, so an empty
        // article leaves no leading blank before the label.
        text += Translations.translate("THE") + (Translations.translate("THE").length() == 0 ? "" : " ") + coin.getLabel(false) + " - " + Translations.translate("COIN");
        if (coin.isEnabled()) {
            text += ": " + coin.getTitle();
        }
        if (editable) {
            text += " (" + Translations.getFirstLanguage() + ")";
        }
        coinNameLabel.setText(text);

        flowPane.getChildren().clear();
        Boolean allImagesShareOneYear = null;
        try {
            int index = 0;
            for (Image image : (ArrayList<Image>) coin.getImages()) {
                FXMLLoader loader = new FXMLLoader();
                loader.setLocation(SME.class.getResource("view/CoinPicturePanel.fxml"));
                AnchorPane pane = (AnchorPane) loader.load();
                CoinPicturePanelController controller = loader.getController();
                controller.setMainLayoutController(mainLayoutController);
                if (coin.getImages().size() == 1) {
                    // A lone image gets the coin's overall year range, no letter and true as the
                    // first-image flag.
                    controller.showCoin(null, image, coin, coin.getFirstYear(), coin.getLastYear(), coin.endsLastYear(), "", true);
                } else {
                    // Determined once: images get letters only if all share the first image's single year
                    if (allImagesShareOneYear == null) {
                        // This runs on the first pass, so the reference year is always that of
                        // image 0.
                        int from = coin.getFromYear(index);
                        allImagesShareOneYear = true;
                        for (int idx = 0; idx < coin.getImages().size(); idx++) {
                            // Example: three images all dated 1999–1999 and none open-ended give
                            // letters a, b, c; a single image dated 1999–2001 or open-ended turns
                            // letters off for all.
                            if (from != coin.getFromYear(idx) || from != coin.getToYear(idx) || coin.isOpenEnded(idx)) {
                                allImagesShareOneYear = false;
                                break;
                            }
                        }
                    }
                    String letter = "";
                    if (allImagesShareOneYear) {
                        // Index 0 gives 'a' and index 1 gives 'b'.
                        letter = String.valueOf((char) ('a' + index));
                    }
                    // Only the first picture panel receives true as its last argument.
                    controller.showCoin(null, image, coin, coin.getFromYear(index), coin.getToYear(index), coin.isOpenEnded(index), letter, index == 0);
                }
                flowPane.getChildren().add(pane);
                index++;
            }

            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(SME.class.getResource("view/MotifElementPanel.fxml"));
            BorderPane pane = (BorderPane) loader.load();
            MotifElementPanelController controller = loader.getController();
            controller.showElement(coin, allImagesShareOneYear != null && allImagesShareOneYear);
            flowPane.getChildren().add(pane);
        } catch (IOException e) {
            // A failed load stops the loop, but panels already added to the flow pane stay
            // visible.
            e.printStackTrace();
        }
    }

    @FXML
    private void reactOnKey(KeyEvent event) {
        // Keys are ignored until editing has been switched on.
        if (editable) {
            switch (event.getCode()) {
                default:
                    break;
                case PAUSE: {
                    // Cycle to the next language code, skipping 8, 10 and 11 and wrapping after 12
                    int i = Translations.getFirstLanguage().getCode();
                    int m = i + 1;
                    if (m == 8) {
                        m = 9;
                    }
                    if (m == 10) {
                        m = 12;
                    }
                    if (m == 13) {
                        m = 0;
                    }
                    logger.info("Changing language from " + i + " to " + m);
                    Translations.setFirstLanguage(Language.fromCode(m));
                    // Redrawing the stored coin renders the caption and panels in the new
                    // language; coin is set here because editable is only ever set to true
                    // together with it.
                    showCoin(coin, compact);
                    break;
                }
            }
        }
    }
}
