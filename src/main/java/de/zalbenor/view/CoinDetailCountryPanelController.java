/*
 * Fills a country panel by stacking up to five sub-panels in one grid column, each loaded from its
 * own FXML file and handed the same Issue. Row constraints are rebuilt first so their count
 * matches the panels that will be added. Facts, identifications and mint records are always added;
 * other-mark records only when the country has editions; the comment panel only when it has a
 * description, and that panel sits in the only row allowed to grow.
 */
package de.zalbenor.view;

import de.zalbenor.SME;
import de.zalbenor.model.Issue;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.HPos;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;

public class CoinDetailCountryPanelController {

	// MAIN ELEMENTS
	
	@FXML
	private Label countryNameLabel;
	
	@FXML
    private GridPane panel;

	
	// INITIALISATION
	
	// Initialisation method is called by JavaFX
	@FXML
	private void initialize() {

	}

	
	/**
	 * Sets the heading, then builds constraints and panels. An IOException from any load is
	 * printed and stops further loading, leaving earlier panels in place.
	 */
	public void showCountry(Issue country) {	
		
		countryNameLabel.setText(country.getTitle());
		
		try {
			RowConstraints row1 = new RowConstraints();	
			row1.setVgrow(Priority.NEVER);
			RowConstraints row2 = new RowConstraints();	
			row2.setVgrow(Priority.NEVER);
			RowConstraints row3 = new RowConstraints();	
			row3.setVgrow(Priority.NEVER);
			RowConstraints row4 = null;	
			if(country.getEditions().size()>0){
				row4 = new RowConstraints();	
				row4.setVgrow(Priority.NEVER);
			}
			RowConstraints row5 = new RowConstraints();	
			row5.setVgrow(Priority.ALWAYS);
			// Old constraints are cleared so a new country's rows do not pile onto the previous
			// ones.
			panel.getRowConstraints().clear();
			panel.getRowConstraints().addAll(row1, row2, row3);
			if(country.getEditions().size()>0){
				panel.getRowConstraints().add(row4);
			}
			if (country.getDescription() != null)
				panel.getRowConstraints().add(row5);
			
			// Grid row for the next panel.
			int i = 0;
			
			FXMLLoader loader1 = new FXMLLoader();
			// The path resolves relative to the SME class, and each controller is taken from its
			// loader after load().
			loader1.setLocation(SME.class.getResource("view/CountryFactsPanel.fxml"));
			GridPane factsPanel = (GridPane)loader1.load();			
			CountryFactsPanelController factsPanelController = loader1.getController();
			factsPanelController.showCountry(country);
			panel.add(factsPanel, 0, i);
			GridPane.setHalignment(factsPanel, HPos.CENTER);
			i++;

			FXMLLoader loader2 = new FXMLLoader();
			loader2.setLocation(SME.class.getResource("view/CountryIdentificationsPanel.fxml"));
			AnchorPane identsPanel = (AnchorPane)loader2.load();			
			CountryIdentificationsPanelController identsPanelController = loader2.getController();
			identsPanelController.showCountry(country);
			panel.add(identsPanel, 0, i);
			GridPane.setHalignment(identsPanel, HPos.CENTER);	
			i++;

			FXMLLoader loader3 = new FXMLLoader();
			loader3.setLocation(SME.class.getResource("view/MintRecordsPanel.fxml"));
			AnchorPane mintsPanel = (AnchorPane)loader3.load();			
			MintRecordsPanelController mintsPanelController = loader3.getController();
			mintsPanelController.showRecords(country);
			panel.add(mintsPanel, 0, i);
			GridPane.setHalignment(mintsPanel, HPos.CENTER);
			// With editions, i advances here and again below, so other marks land in row 3 and the
			// comment in row 4. Without editions, i moves only once, so the comment lands in row
			// 3, right after mint records.
			if(country.getEditions().size()>0)
				i++;
			
			if(country.getEditions().size()>0){
				FXMLLoader loader4 = new FXMLLoader();
				loader4.setLocation(SME.class.getResource("view/OtherMarkRecordsPanel.fxml"));
				AnchorPane otherMarksPanel = (AnchorPane)loader4.load();			
				OtherMarkRecordsPanelController otherMarksPanelController = loader4.getController();
				otherMarksPanelController.showRecords(country);
				panel.add(otherMarksPanel, 0, i);
				GridPane.setHalignment(otherMarksPanel, HPos.CENTER);
			}
			i++;
			
			if (country.getDescription() != null) {
				FXMLLoader loader5 = new FXMLLoader();
				loader5.setLocation(SME.class.getResource("view/MarksCommentPanel.fxml"));
				AnchorPane observationsPanel = (AnchorPane)loader5.load();			
				MarksCommentPanelController observationsPanelController = loader5.getController();
				observationsPanelController.showComment(country);
				panel.add(observationsPanel, 0, i);
				GridPane.setHalignment(observationsPanel, HPos.CENTER);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}

	}	

}
