/*
 * Shows one coin's picture with a caption built from the coin or its year range, plus a label. A
 * magnifier button opens a picture page for the coin in the system browser after the user confirms
 * the data transfer. showCoin stores the coin and the optional cached image that the button
 * handler later uses to build the page id, so it must run before the button is clicked.
 */
package de.zalbenor.view;

import de.zalbenor.model.CachedImage;
import de.zalbenor.model.CoinType;
import de.zalbenor.model.TwoEuroCoin;
import de.zalbenor.ui.Theme;
import de.zalbenor.ui.Translations;
import de.zalbenor.ui.Utils;
import de.zalbenor.update.ServerConnection;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;

public class CoinPicturePanelController {

	@FXML
	private AnchorPane panel;
	@FXML
	private GridPane titlePane;
	@FXML
	private ImageView coinPicture;
	@FXML
	private Label coinName;
	@FXML
	private Button magnifyingGlasButton;

	/**
	 * Null when the coin was not shown from a cached image; it decides which id format
	 * magnifyingGlasButtonClicked uses.
	 */
	private CachedImage coinElement = null;
	private CoinType coin = null;
	
	private MainLayoutController mainLayoutController = null;
	public void setMainLayoutController(MainLayoutController mainLayoutController) {
		this.mainLayoutController = mainLayoutController;
	}
		
	@FXML
	private void initialize() {
		magnifyingGlasButton.setGraphic(new ImageView(Theme.SEARCH_ICON));
		magnifyingGlasButton.setContentDisplay(ContentDisplay.CENTER);
	}

	public void showCoin(CachedImage element, Image img, CoinType coin, int year_from, int year_to, boolean year_open,
			String label, boolean showGlas) {
		
		String text = "";
		this.coin = coin;
		this.coinElement = element;
		coinPicture.setImage(img);
		
		// Enabled coins are cast to TwoEuroCoin for their caption, so any enabled coin passed here
		// must be one; other coins get the year range.
		if (coin.isEnabled()){
			 text = (( TwoEuroCoin)this.coin).buildText(false, false);
		}else {
			text = formatYears(year_from, year_to, year_open);
		}
		
		text += label;
		coinName.setText(text);
		magnifyingGlasButton.setVisible(showGlas);

	}

	/**
	 * E.g. 2004, 2007, false gives "2004 - 2007". Equal years give "2004", and an open range gives
	 * the translated SINCE word and the start year.
	 */
	private String formatYears(int yearFrom, int yearTo, boolean yearOpen) {
		String years = "";
		if (yearOpen) {
			years = Translations.translate("SINCE") + " " + Integer.toString(yearFrom);
		} else {
			if (yearTo == yearFrom) {
				years = Integer.toString(yearFrom);
			} else {
				years = Integer.toString(yearFrom) + " - " + Integer.toString(yearTo);
			}
		}
		return years;
	}

	@FXML
	private void magnifyingGlasButtonClicked(MouseEvent event) {
		String id = null;
		if (coinElement != null) {
			// Cached-image ids use the image column and the coin index capped at 7; e.g. column 3,
			// index 9 gives "COM-3-7". Otherwise the country code, set index and coin index are
			// joined.
			id="COM-"+coinElement.getColumn()+"-"+(coin.getCoinIndex() >7 ? 7 :coin.getCoinIndex() );
		}else {
			id=coin.getCountry().getCode()+"-"+coin.getCoinSetIndex()+"-"+coin.getCoinIndex();
		}
		

		// The page opens only if the user confirms; both selected language codes are passed along
		// with the id.
		if (ServerConnection.confirmDataTransfer(mainLayoutController.getWindow(),true) ) {
			Utils.getHostServices().showDocument(
					"http://picture-service.example/util/picture.php?id=" + id
					+"&lang="+Translations.getFirstLanguage().getCode()
					+"&lang2="+Translations.getSecondLanguage().getCode());			}
	}
}
