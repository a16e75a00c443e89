/*
 * Fills a flow pane with one loaded CoinElementPanel for each available coin type of a group, and
 * keeps highlighting and the detail panel in step with the chosen coin. showCoins clears the pane
 * and rebuilds it. Each child node keeps its controller under the "controller" property, and
 * selectCoin reads it back from there. setSetLayout must be called before showCoins, because
 * showCoins calls refreshTabIcons on it.
 */
package de.zalbenor.view;

import de.zalbenor.SME;
import de.zalbenor.model.CoinType;
import de.zalbenor.model.CoinTypeGroup;
import de.zalbenor.ui.InstanceHolder;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;

/**
 * A panel presents the coins of a coin type group.
 */
public class CoinsPanelController {

    @FXML private FlowPane flowPane;
    @FXML private ScrollPane scrollPane;

    private MainLayoutController mainLayout = null;
    private SetLayoutController setLayout = null;
    private CoinDetailTabPanelController detailPanel = null;
    private boolean compact;

    /**
     * The constructor
     */
    public CoinsPanelController() {
    }

    public void setMainLayout(MainLayoutController mainLayout) {
        this.mainLayout = mainLayout;
    }

    public void setSetLayout(SetLayoutController setLayout) {
        this.setLayout = setLayout;
    }

    /**
     * Initializes the controller class. This method is automatically called
     * after the fxml file has been loaded.
     */
    @FXML
    private void initialize() {
    }

    /*
     * show coins
     */
    public void showCoins(CoinTypeGroup coinTypeGroup, boolean compact, CoinDetailTabPanelController detailTabPanelController) {
        // The detail panel and compact flag are kept for addCoinPanel and for later selectCoin
        // calls.
        this.detailPanel = detailTabPanelController;
        this.compact = compact;
        this.flowPane.getChildren().clear();
        this.setLayout.refreshTabIcons();
        try {
            // Coins go in list order when the ascending setting is on, when the first coin type is
            // disabled, or when the view is not compact. Only a compact view with the setting off
            // and an enabled first type is filled in reverse.
            if (InstanceHolder.get().isCommemorativeCoinsAscending() || !coinTypeGroup.getCoinTypes().get(0).isEnabled() || !compact) {
                for (CoinType ct : coinTypeGroup.getCoinTypes()) {
                        this.addCoinPanel(ct);
                }
            }
            else {
                // Walks the indices from last to first; for three types the panels are added for
                // 2, 1, 0.
                for (int i = coinTypeGroup.getCoinTypes().size() - 1; i >= 0; i--) {
                    this.addCoinPanel(coinTypeGroup.getCoinTypes().get(i));
                }
            }
        }
        catch (IOException e) {
                e.printStackTrace();
        }
    }
    
    /**
     * Unavailable types get no panel, so the pane can hold fewer children than the group has
     * types. Each child controller gets the same main, set and detail controllers plus this panel.
     * It is stored on the node so selectCoin can find it.
     */
    private void addCoinPanel(CoinType coin) throws IOException {
        if (coin.isAvailable()) {
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(SME.class.getResource("view/CoinElementPanel.fxml"));
            AnchorPane coinPnl = (AnchorPane) loader.load();
            CoinElementPanelController ctrl = loader.getController();
            ctrl.setMainLayoutController(this.mainLayout);
            ctrl.setSetLayoutController(this.setLayout);
            ctrl.setDetailTabPanelController(this.detailPanel);
            ctrl.setCoinsPanelController(this);

            ctrl.showCoin(coin, this.compact);
            coinPnl.getProperties().put("controller", ctrl);
            this.flowPane.getChildren().add(coinPnl);
        }
    }

    /**
     * Uses equals to highlight the panel whose coin matches and to clear every other highlight. It
     * then shows the coin in the detail panel with the compact mode of the last showCoins call.
     */
    public void selectCoin(CoinType coin) {
        for (Node node : this.flowPane.getChildren()) {
            CoinElementPanelController ctrl = (CoinElementPanelController) node.getProperties().get("controller");
            if (ctrl.getCoin().equals(coin)) {
                ctrl.setHighlighted(true);
            }
            else {
                ctrl.setHighlighted(false);
            }
        }
        this.detailPanel.showCoin(coin, this.compact);
    }
}
