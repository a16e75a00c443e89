package de.zalbenor.view;

import de.zalbenor.SME;
import de.zalbenor.model.CoinType;
import de.zalbenor.ui.InstanceHolder;
import de.zalbenor.ui.SettingsTab;
import de.zalbenor.ui.Translations;
import de.zalbenor.ui.Utils;

import java.io.IOException;
import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.AnchorPane;

/**
 * The controller class of the panel containing the tabpane
 * of the coin detail panel.
 *
 */
public class CoinDetailTabPanelController {
	private static final Logger LOGGER=Logger.getLogger(CoinDetailTabPanelController.class.getName());

	// Id of the coindata tab
	private static final int coinDataTabId=-1;
	
	// Id of the tab whose content is the coin motif
	private static final int motifTabId=-2;
	
	// Id of the tab whose content is the reverse(s) of the coin
	private static final int reverseTabId=-3;
	
	// Id of the tab whose content is information about the country
	// of the coin
	private static final int countryTabId=-4;
	
	// Id of the tab whose content is a panel with notes 
	// w.r.t. the country of the coin
	private static final int notesTabId=-5;
	
	@FXML
	private TabPane detailsTabPane;

	// The coin shown in the panel
	private CoinType coin;
	
	// Flag indicating whether the coin is shown for editing
	private boolean editable=false;
	
	// Controller for the number of copies tab of the copy details panel
	private CoinDetailCopiesPanelController copiesController=null;

	// Reference to the main layout controller
	private MainLayoutController mainLayoutController=null;

	public void setMainLayoutController(MainLayoutController mainLayoutController) {
		this.mainLayoutController=mainLayoutController;
	}
	
	@FXML
	private void initialize() {

		 // Create the tabs of the tabpane; the content of a tab
		 // is loaded when the tab is selected
		 detailsTabPane.getTabs().clear();

		 // The order in which tabs are added fixes the indices 0 to 4 that showCoin maps the
		 // stored default tab to, so reordering tabs means updating that mapping. Each id is the
		 // string form of a negative constant and is parsed back in loadTabContent.
		 Tab tab=new Tab(Translations.translate("COIN_DATA_TAB"));
		 tab.setId(""+coinDataTabId);
		 detailsTabPane.getTabs().add(tab);
		 
		 tab=new Tab(Translations.translate("MOTIVE_TAB"));
		 tab.setId(""+motifTabId);
		 detailsTabPane.getTabs().add(tab);
		 
		 tab=new Tab(Utils.capitalize(Translations.translate("BACKSIDE")));
		 tab.setId(""+reverseTabId);
		 detailsTabPane.getTabs().add(tab);
		 
		 tab=new Tab(Translations.translate("COUNTRY"));
		 tab.setId(""+countryTabId);
		 detailsTabPane.getTabs().add(tab);

		 tab=new Tab(Translations.translate("NOTES"));
		 tab.setId(""+notesTabId);
		 detailsTabPane.getTabs().add(tab);

		 // Add a listener such that the content of the selected tab is shown
		 // when the selection changes
		 detailsTabPane.getSelectionModel().selectedItemProperty().addListener(
	    		    (value, oldValue, newValue) -> {
	    		    	// The listener also fires with null when the selection is cleared, and
	    		    	// loadTabContent ignores that case. Content is rebuilt on every selection,
	    		    	// so a tab always shows the current coin.
	    		    	loadTabContent(newValue);
	    		    }
		 		);
	}
	
	/**
	 * Loads the content of the selected tab and shows it in the panel.
	 * 
	 * @param tab the selected tab
	 */
	private void loadTabContent(Tab tab) {
		if (tab!=null) {
			// The controller is reset first so refreshCopies only acts while the coin data tab
			// holds freshly loaded content. It stays null for the other tabs and when loading
			// fails.
			copiesController=null; // forget about controller
			try {
				// Every tab created in initialize carries a numeric id, so this parse relies on no
				// other tabs being added to the pane.
				int id=Integer.valueOf(tab.getId());
		    	FXMLLoader loader=new FXMLLoader();
				if (id==coinDataTabId) {
					loader.setLocation(SME.class.getResource("view/CoinDetailCopiesPanel.fxml"));
					AnchorPane panel=(AnchorPane)loader.load();
					CoinDetailCopiesPanelController c=(CoinDetailCopiesPanelController)loader.getController();
					c.showCoin(coin,editable);
					tab.setContent(panel);
					// Assigned only after the panel has been loaded and filled, so refreshCopies
					// never reaches a half-built panel.
					copiesController=c;
					
					// Store the selected tab in the instance holder
					InstanceHolder.get().setDefaultTab(SettingsTab.NUMBER_OF_COPIES_TAB);
				}
				else if (id==motifTabId) {
					loader.setLocation(SME.class.getResource("view/CoinDetailMotifPanel.fxml"));
					ScrollPane panel=(ScrollPane)loader.load();
					CoinDetailMotifPanelController c=(CoinDetailMotifPanelController)loader.getController();
					c.setMainLayoutController(mainLayoutController);
					c.showCoin(coin,editable);
					tab.setContent(panel);
					
					// Store the selected tab in the instance holder
					InstanceHolder.get().setDefaultTab(SettingsTab.MOTIF_TAB);
				}
				else if (id==reverseTabId) {
					loader.setLocation(SME.class.getResource("view/CoinDetailReversePanel.fxml"));
					AnchorPane panel=(AnchorPane)loader.load();
					CoinDetailReversePanelController c=(CoinDetailReversePanelController)loader.getController();
					c.setMainLayout(mainLayoutController);
					c.showCoin(coin,editable);
					tab.setContent(panel);
					
					// Store the selected tab in the instance holder
					InstanceHolder.get().setDefaultTab(SettingsTab.REVERSE_TAB);
				}
				else if (id==countryTabId) {
					loader.setLocation(SME.class.getResource("view/CoinDetailCountryPanel.fxml"));
					ScrollPane panel=(ScrollPane)loader.load();
					CoinDetailCountryPanelController c=(CoinDetailCountryPanelController)loader.getController();
					// The country and notes tabs use only the coin's country, and coin must be set
					// before these tabs are selected.
					c.showCountry(coin.getCountry());
					tab.setContent(panel);
					
					// Store the selected tab in the instance holder
					InstanceHolder.get().setDefaultTab(SettingsTab.COUNTRY_TAB);
				}
				else if (id==notesTabId) {
					loader.setLocation(SME.class.getResource("view/CoinDetailNotesPanel.fxml"));
					ScrollPane panel=(ScrollPane)loader.load();
					CoinDetailNotesPanelController c=(CoinDetailNotesPanelController)loader.getController();
					c.showCountry(coin.getCountry());
					tab.setContent(panel);
					
					// Store the selected tab in the instance holder
					InstanceHolder.get().setDefaultTab(SettingsTab.NOTES_TAB);
				}
			}
			catch(IOException e) {
				// On a load failure the tab keeps its previous content and the stored default tab
				// is left unchanged.
				LOGGER.severe("Error while loading UI: "+e);
				e.printStackTrace();
			} 
		}
	}
	
	/**
	 * Shows a coin in the detail panel.
	 * 
	 * @param coin the coin to show
	 * @param editable a flag indicating whether the coin is shown for editing
	 */
	public void showCoin(CoinType coin,boolean editable) {
		this.coin=coin;
		this.editable=editable;
		// Index 0, the coin data tab, is used for NUMBER_OF_COPIES_TAB and for any other stored
		// value.
		int selectedTab=0;
		if (InstanceHolder.get().getDefaultTab()==SettingsTab.MOTIF_TAB) {
			selectedTab=1;
		}
		else if (InstanceHolder.get().getDefaultTab()==SettingsTab.REVERSE_TAB) {
			selectedTab=2;
		}
		else if (InstanceHolder.get().getDefaultTab()==SettingsTab.COUNTRY_TAB) {
			selectedTab=3;
		}
		else if (InstanceHolder.get().getDefaultTab()==SettingsTab.NOTES_TAB) {
			selectedTab=4;
		}
		detailsTabPane.getSelectionModel().clearSelection(selectedTab);

		// The selection is cleared first, so that the listener is called and
		// the content of the tab is loaded even if the tab was already selected.
		detailsTabPane.getSelectionModel().select(selectedTab);
	}

	/**
	 * Refreshes the last row of the table of number of copies,
	 * if the number of copies tab is shown.
	 */
	public void refreshCopies() {
		if (copiesController!=null) {
			copiesController.refreshLastRow();
		}
	}
	
	/**
	 * Refreshes the number of copies tab if it is selected.
	 */
	public void refreshCoinDataTab() {
		Tab tab=detailsTabPane.getSelectionModel().getSelectedItem();
		// Only the coin data tab is reloaded. Clearing and reselecting the same index makes the
		// listener rebuild the copies panel with the coin's current numbers.
		if (Integer.valueOf(tab.getId())==coinDataTabId) {
			LOGGER.info("Refreshing coin data table...");
			int selectedTab=detailsTabPane.getSelectionModel().getSelectedIndex();
		 	detailsTabPane.getSelectionModel().clearSelection(selectedTab);
			detailsTabPane.getSelectionModel().select(selectedTab);
		}
	}
}
