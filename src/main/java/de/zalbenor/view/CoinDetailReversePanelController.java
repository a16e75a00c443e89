/*
 * Shows a coin type's heading and one picture panel per extra image, each loaded from
 * CoinPicturePanel.fxml and added to a flow pane. The main layout reference from setMainLayout is
 * passed to every picture panel, so it should be set before showCoin is called.
 */
package de.zalbenor.view;

import de.zalbenor.SME;
import de.zalbenor.model.CoinType;
import de.zalbenor.model.CachedImage;
import de.zalbenor.ui.Translations;

import java.io.IOException;
import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;

public class CoinDetailReversePanelController {

	// MAIN ELEMENTS
	
	@FXML
	private Label coinNameLabel;
	
	@FXML
	private FlowPane flowPane;
	
	private MainLayoutController mainLayout = null;

	
	// REFERENCES TO OTHER CONTROLLERS 
		
	// Set back reference to the main layout
	public void setMainLayout(MainLayoutController mainLayout) {
		this.mainLayout = mainLayout;
	}
	

	// INITIALISATION
		
	// Initialisation method is called by JavaFX
	@FXML
	private void initialize() {

	}

	
	public void showCoin(CoinType coin, boolean noLabelFlag) {			
		String prefix = noLabelFlag ? "" : coin.getLabel(true) + ": ";
		// Same title rule as the copies panel: the article is followed by a space only when its
		// translation is non-empty.
		String title = prefix+ Translations.translate("THE") + (Translations.translate("THE").length()==0 ? "" : " ") + coin.getLabel(false) + " - "+  Translations.translate("COIN");	
		if(coin.isEnabled()){
			title = title +": " + coin.getTitle();
		}
		coinNameLabel.setText(title);
		
		// Clearing first replaces the previous coin's pictures instead of appending to them.
		flowPane.getChildren().clear();
		try {
			// Each extra is cast to CachedImage and supplies its own image, year range and
			// unbounded flag to the picture panel.
			for(CachedImage reverse : (ArrayList<CachedImage>) coin.getExtras()){
				FXMLLoader loader = new FXMLLoader();
				loader.setLocation(SME.class.getResource("view/CoinPicturePanel.fxml"));
				AnchorPane pane = (AnchorPane)loader.load();			
				CoinPicturePanelController controller = loader.getController();
				controller.setMainLayoutController(mainLayout);
				controller.showCoin(reverse, reverse.getImage(), coin, reverse.getFromYear(), reverse.getToYear(), reverse.isUnbounded(), "", true);
				flowPane.getChildren().add(pane);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
