/*
 * Shows a flag image, a title text and a two-line statistic of coin count and value for a
 * ResultFactory with a list-type filter. setup stores the collection and filter and fills the
 * labels, then calls refresh. refresh reads the collection, so setup or setCollection must run
 * before it. Each refresh builds a new statistic from the current collection and filter.
 */
package de.zalbenor.view;

import de.zalbenor.model.CollectionStatistics;
import de.zalbenor.model.ResultFactory;
import de.zalbenor.ui.ListType;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class CoinsHeaderPanelController {

    @FXML private Label titleLabel;
    @FXML private Label statisticLabel;
    @FXML private ImageView flagImageView;

    private ResultFactory collection = null;
    private ListType filter = null;

    /**
     * The constructor
     */
    public CoinsHeaderPanelController() {}

    /**
     * Initializes the controller class. This method is automatically called after the fxml
     * file has been loaded.
     */
    @FXML
    private void initialize() {
    }

    public void setup(ResultFactory pCollection, Image pFlagImage, String pCountryText,
            ListType filter) {
        this.collection = pCollection;
        this.flagImageView.setImage(pFlagImage);
        this.titleLabel.setText(pCountryText);
        this.filter = filter;
        this.refresh();
    }

    public void refresh() {
        // The statistic is created fresh on every refresh and then given the stored filter, so the
        // label always matches the current collection.
        CollectionStatistics pStat = this.collection.createFlagged(false);
        pStat.setListType(filter);
        this.statisticLabel.setText(
                pStat.getCountText() + "\n" + pStat.getValueText());

    }

    /**
     * Swapping the collection redraws at once and keeps the filter from setup; before setup has
     * run, that filter is still null.
     */
    public void setCollection(ResultFactory pCollection) {
        this.collection = pCollection;
        this.refresh();
    }
}
