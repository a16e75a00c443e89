package de.zalbenor.view;

import de.zalbenor.DataFileIO;
import de.zalbenor.SME;
import de.zalbenor.model.AppSettings;
import de.zalbenor.model.Catalog;
import de.zalbenor.model.CoinType;
import de.zalbenor.model.CoinValue;
import de.zalbenor.model.Collectible;
import de.zalbenor.model.CollectionStatistics;
import de.zalbenor.model.Issue;
import de.zalbenor.model.NamedFile;
import de.zalbenor.model.UserPreferences;
import de.zalbenor.ui.InstanceHolder;
import de.zalbenor.ui.Language;
import de.zalbenor.ui.ListType;
import de.zalbenor.ui.MainTab;
import de.zalbenor.ui.Theme;
import de.zalbenor.ui.Translations;
import de.zalbenor.ui.Utils;
import de.zalbenor.update.ServerConnection;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Optional;
import java.util.logging.Logger;

import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.Modality;
import javafx.stage.Stage;

/**
 * Controller of the main window. It builds the menus and the tabs and delegates
 * the content of the tabs and the dialogs to the appropriate sub-controllers.
 */
 public class MainLayoutController {
	
    static final Logger logger = Logger.getLogger(MainLayoutController.class.getName());
	
	// ------------------------------------------------------------------------
	// Variables
	// ------------------------------------------------------------------------
	@FXML private TabPane mainTabPane;
	@FXML private MenuBar mainMenuBar;
	
	private Stage window = null;
	private Catalog collection = null;
	private DataFileIO service = null;
	
	/**
	 * Decides whether set tab ids index collection.getCountries() or collection.getIssues().
	 */
	private boolean countryMode = true; // set TRUE if set tabs relate to countries
	private CoinType selectedCoin = null; // coin that should be selected once the set tabs have been built
	private Tab currentTab = null; // reference to the current set tab
	
	// menus
	private Menu collectionMenu;
	private Menu viewMenu;
	private Menu settingsMenu;
	private Menu infoMenu;
	
	private MenuItem newItem;
	private MenuItem openItem;
	private MenuItem saveItem;
	private MenuItem saveAsItem;
	private ArrayList recentItems = new ArrayList();
	private SeparatorMenuItem recentSeparator = new SeparatorMenuItem();
	
	private MenuItem summaryItem;
	private MenuItem countriesItem;
	private MenuItem nominalsItem;
	private MenuItem reportsItem;
	private MenuItem notesItem;
	private MenuItem searchItem;
	
	private MenuItem countriesSettingsItem;
	private MenuItem coinsSettingsItem;
	private MenuItem collectionSettingsItem;
	private MenuItem generalItem;
	
	private MenuItem aboutItem;
	private MenuItem helpItem;

	private boolean searchSelected = false;
	
	// ------------------------------------------------------------------------
	// Initialization
	// ------------------------------------------------------------------------
	
	/**
	 * Initializes the controller class. This method is automatically called
	 * after the fxml file has been loaded.
	 */
	@FXML
	private void initialize() {

		// initialize menus (the translated texts are set in refreshMenuTexts)
		collectionMenu = new Menu("Collection");
		viewMenu = new Menu("View");
		settingsMenu = new Menu("Settings");
		infoMenu = new Menu("Info");

		newItem = new MenuItem("New");
		openItem = new MenuItem("Open");
		saveItem = new MenuItem("Save");
		saveAsItem = new MenuItem("Save As");
		// Five fixed recent-file slots. Mnemonic parsing is off so underscores in file names are
		// shown literally.
		MenuItem menu0 = new MenuItem("0"); menu0.setId("0"); menu0.setMnemonicParsing(false); recentItems.add(menu0);
		MenuItem menu1 = new MenuItem("1"); menu1.setId("1"); menu1.setMnemonicParsing(false); recentItems.add(menu1);
		MenuItem menu2 = new MenuItem("2"); menu2.setId("2"); menu2.setMnemonicParsing(false); recentItems.add(menu2);
		MenuItem menu3 = new MenuItem("3"); menu3.setId("3"); menu3.setMnemonicParsing(false); recentItems.add(menu3);
		MenuItem menu4 = new MenuItem("4"); menu4.setId("4"); menu4.setMnemonicParsing(false); recentItems.add(menu4);

		summaryItem = new MenuItem("Summary");
		countriesItem = new MenuItem("Countries");
		nominalsItem = new MenuItem("Nominals");
		reportsItem = new MenuItem("Reports");
		notesItem = new MenuItem("Notes");
		searchItem = new MenuItem("Search");

		countriesSettingsItem = new MenuItem("Countries");
		coinsSettingsItem = new MenuItem("Coins");
		collectionSettingsItem = new MenuItem("Collection");
		generalItem = new MenuItem("General");

		aboutItem = new MenuItem("About");
		helpItem = new MenuItem("Help");

		collectionMenu.getItems().addAll(newItem, openItem, saveItem, saveAsItem, 
									   recentSeparator, menu0, menu1, menu2, menu3, menu4);
		viewMenu.getItems().addAll(summaryItem, countriesItem, nominalsItem, reportsItem, notesItem, searchItem);
		settingsMenu.getItems().addAll(countriesSettingsItem, coinsSettingsItem, collectionSettingsItem, generalItem);
		infoMenu.getItems().addAll(aboutItem, helpItem);

		newItem.setOnAction(event -> onNew(event));
		openItem.setOnAction(event -> onOpen(event));
		saveItem.setOnAction(event -> onSave(event));
		saveAsItem.setOnAction(event -> onSaveAs(event));
		menu0.setOnAction(event -> loadRecentFile(event));
		menu1.setOnAction(event -> loadRecentFile(event));
		menu2.setOnAction(event -> loadRecentFile(event));
		menu3.setOnAction(event -> loadRecentFile(event));
		menu4.setOnAction(event -> loadRecentFile(event));
		
		summaryItem.setOnAction(event -> showOverview(event));
		countriesItem.setOnAction(event -> showCountries(event));
		nominalsItem.setOnAction(event -> showNominals(event));
		reportsItem.setOnAction(event -> showReports(event));
		notesItem.setOnAction(event -> showNotes(event));
		searchItem.setOnAction(event -> showSearch(event));

		coinsSettingsItem.setOnAction(event -> openCoinSettings(event));
		countriesSettingsItem.setOnAction(event -> openCountrySettings(event));
		collectionSettingsItem.setOnAction(event -> openCollectionSettings(event));
		generalItem.setOnAction(event -> openProgramSettingsDialog(event));

		aboutItem.setOnAction(event -> showAbout(event));
		helpItem.setOnAction(event -> showHelp(event));

		mainMenuBar.getMenus().addAll(collectionMenu, viewMenu, settingsMenu, infoMenu);
		
		// on tab selection
        mainTabPane.getSelectionModel().selectedItemProperty() .addListener( 
        		(ObservableValue<? extends Tab> observable, Tab oldValue, Tab newValue) -> onTabSelected(newValue));

		// keyboard shortcuts
		newItem.setAccelerator(KeyCombination.keyCombination("Ctrl+N"));
		openItem.setAccelerator(KeyCombination.keyCombination("Ctrl+O"));
		saveItem.setAccelerator(KeyCombination.keyCombination("Ctrl+S"));
		summaryItem.setAccelerator(KeyCombination.keyCombination("F9"));
		countriesItem.setAccelerator(KeyCombination.keyCombination("F10"));
		nominalsItem.setAccelerator(KeyCombination.keyCombination("F11"));
		reportsItem.setAccelerator(KeyCombination.keyCombination("F12"));
		searchItem.setAccelerator(KeyCombination.keyCombination("Ctrl+F"));
		helpItem.setAccelerator(KeyCombination.keyCombination("F1"));

		refreshMenuTexts();
		refreshRecentItems();
		    
	}

	// refresh all the menus descriptions
	private void refreshMenuTexts() {
		
		collectionMenu.setText(Translations.translate("COLLECTION"));
		viewMenu.setText(Translations.translate("VIEW"));
		settingsMenu.setText(Translations.translate("SETTINGS"));
		infoMenu.setText(Translations.translate("INFO_MENU"));

		newItem.setText(Translations.translate("NEW"));
		openItem.setText(Translations.translate("OPEN"));
		saveItem.setText(Translations.translate("SAVE"));
		saveAsItem.setText(Translations.translate("SAVE_AS"));
		summaryItem.setText(Translations.translate("OVERVIEW"));
		countriesItem.setText(Translations.translate("COUNTRIES"));
		nominalsItem.setText(Translations.translate("NOMINALS"));
		reportsItem.setText(Translations.translate("REPORTS"));
		notesItem.setText(Translations.translate("NOTES"));
		searchItem.setText(Translations.translate("SEARCH_TAB"));
		countriesSettingsItem.setText(Translations.translate("COUNTRIES"));
		coinsSettingsItem.setText(Utils.capitalize(Translations.translate("COINS")));
		collectionSettingsItem.setText(Translations.translate("COLLECTION"));
		generalItem.setText(Translations.translate("GENERAL"));
		aboutItem.setText(Translations.translate("ABOUT_MENU_ITEM"));
		helpItem.setText(Translations.translate("HELP"));
		
		updateTitle();
		
	}
	
	// load recently opened file in collection chosen in submenu
	private void loadRecentFile(ActionEvent event) {
		
		logger.info("Menu: " + ((MenuItem) event.getSource()).getId());
		
		// Item ids "0".."4" are indices into the recent-file list. refreshRecentItems hides items
		// beyond its size, so only valid indices can be clicked.
		int menu = Integer.valueOf(((MenuItem) event.getSource()).getId());
		ArrayList<NamedFile> files = AppSettings.getRecentFiles();
		NamedFile recent = files.get(menu);
		logger.info("Load: "+recent);
		
		// The result is ignored, so the tabs are rebuilt even when loading was cancelled.
		loadCollection(recent.getFile().getAbsolutePath(), false);
		
		// rebuild the tabs
		showOverview(null);
		
	}
	
	private void refreshRecentItems() {
		
		ArrayList<NamedFile> files = AppSettings.getRecentFiles();
		
		// refresh the texts and visibility
		int i=0;
		// recentItems is a raw list that holds only the five MenuItems created in initialize.
		for (MenuItem menuItem: (ArrayList<MenuItem>) recentItems) {
			
			if (files.size() > i) {
				NamedFile recent = files.get(i);
				menuItem.setText(recent.toString());
				menuItem.setVisible(true);
			} else {
				menuItem.setVisible(false);
			}

			i++;
			
		}
		
		// change visibility of the recent menu items separator
		if (files.size() > 0) {
			recentSeparator.setVisible(true);
		} else {
			recentSeparator.setVisible(false);
		}
		
	}

	/**
	 * React on the event "New" in menu "Collection".
	 * @param event
	 */
	private void onNew(ActionEvent event) {

        // A new collection opens the collection settings right away, but only if it was created.
        if (loadCollection(null, true)) {

			// rebuild the tabs
			showOverview(null);

			// open collection settings for the first time
			openCollectionSettings(null);

		}
		
	}
	
	/**
	 * React on the event "Open" in menu "Collection".
	 * @param event
	 */
	private void onOpen(ActionEvent event) {

		// try to load collection success
        if ( loadCollection(null, false) ) {
        	
			// rebuild the tabs
			showOverview(null);
			
        }

        // do nothing in case of abort

	}

	/**
	 * React on the event "Save" in menu "Collection".
	 * @param event
	 */
	private void onSave(ActionEvent event) {
		// For a new collection the file path is null, so saveCollection opens the file chooser.
		// Without unsaved changes nothing is written.
		saveCollection(collection.getFilePath(), true, false, false);
        // do not care on outcome
	}

	/**
	 * React on the event "Save As..." in menu "Collection".
	 * @param event
	 */
	private void onSaveAs(ActionEvent event) {
		
		// save this collection
		saveCollection(null, false, false, true);
        // do not care on outcome

	}
	
	/**
	 * React on the event "Open Collection Settings" in menu "Settings".
	 * @param event
	 */
	private void openCollectionSettings(ActionEvent event) {
		
        try {
        	// Load dialog from fxml file.
        	FXMLLoader loader = new FXMLLoader();
        	loader.setLocation(SME.class.getResource("view/SettingsDialog.fxml"));
        	AnchorPane page = (AnchorPane) loader.load();

        	// Create the dialog Stage.
			Stage dialogStage = new Stage();
			// The owner window must be set through setWindow before any dialog is opened.
			dialogStage.getIcons().addAll(getWindow().getIcons());
        	dialogStage.initModality(Modality.WINDOW_MODAL);
        	dialogStage.initOwner(getWindow());
        	Scene scene = new Scene(page);
        	dialogStage.setScene(scene);

        	// Set dialog Stage size
        	double width = 1020;
        	double height = 620 ;
        	// Greek gets a larger dialog. Max width equals width, so the dialog never grows wider.
        	if (Translations.getFirstLanguage() == Language.GREEK) {
        		width = 1060;
        		height = 626;
        	}
			dialogStage.setHeight(height);
			dialogStage.setWidth(width);
			dialogStage.setMaxHeight(750);
			dialogStage.setMaxWidth(width);
			dialogStage.setResizable(false);

        	// Pass the stage to the controller.
        	SettingsDialogController controller = loader.getController();
        	controller.setStage(dialogStage);
			controller.populateForm();

			// handle close request
			dialogStage.setOnCloseRequest(new SettingsDialogCloseHandler(this, controller));
			
			// Show the dialog and wait until the user closes it
        	dialogStage.showAndWait();

        	// rebuild the tabs
        	if (!controller.isCancelled()) {
        		updateTitle();
				showOverview(null);
        	}

        } catch (IOException e) {
            e.printStackTrace();
        }
		
	}

	/**
	 * React on the event "Open Program Settings" in menu "Settings".
     *
	 * @param event
	 */
	private void openProgramSettingsDialog(ActionEvent event) {
		
        try {
        	// Load dialog from fxml file
        	FXMLLoader loader = new FXMLLoader();
        	loader.setLocation(SME.class.getResource("view/ProgramSettingsDialog.fxml"));
        	AnchorPane page = (AnchorPane) loader.load();

        	// Create the dialog Stage
			Stage dialogStage = new Stage();
			dialogStage.getIcons().addAll(getWindow().getIcons());
        	dialogStage.initModality(Modality.WINDOW_MODAL);
        	dialogStage.initOwner(getWindow());
        	Scene scene = new Scene(page);
        	dialogStage.setScene(scene);

        	// Set dialog Stage size
			dialogStage.setMaxHeight(410);
			dialogStage.setMaxWidth(790);
			dialogStage.setHeight(410);
			dialogStage.setWidth(755);
			dialogStage.setResizable(false);

        	// Pass the stage and the data to the controller
        	ProgramSettingsDialogController controller = loader.getController();
        	controller.setDialogStage(dialogStage);
			controller.setupControls(window);
        	controller.setMainLayoutController(this);
        	controller.setCoinData(collection);

			// handle close request
			dialogStage.setOnCloseRequest(new ProgramSettingsDialogCloseHandler(this, controller));
			
			// Show the dialog and wait until the user closes it
        	dialogStage.showAndWait();

			// rebuild the tabs
        	if (!controller.isCancelled() || controller.isRegistrationSent() || controller.isTransferDone()) {

				// adjust information about the recently used file
				if (getCollection().getFilePath() != null) {
        			// The open file is put back into the recent list before the program data is
        			// written.
        			AppSettings.addRecentFile(new NamedFile(new File(getCollection().getFilePath()),
        				InstanceHolder.get().getFilterText()));
        		}

				// write program data
				service.writeProgramData();
				
				// Program data has already been written above, so exiting here loses no settings.
				if (controller.isRestartRequired()) {
					System.exit(0);
				}
				
				refreshMenuTexts();
				showOverview(null);

        	}

        } catch (IOException e) {
            e.printStackTrace();
        }
		
	}

	/**
	 * React on the event "Open Country Settings" in menu "Settings".
     *
	 * @param event
	 */
	private void openCountrySettings(ActionEvent event) {
		
        try {
        	// Load dialog from fxml file.
        	FXMLLoader loader = new FXMLLoader();
        	loader.setLocation(SME.class.getResource("view/CountrySettingsDialog.fxml"));
        	AnchorPane page = (AnchorPane) loader.load();

        	// Create the dialog Stage
			Stage dialogStage = new Stage();
			dialogStage.setTitle(Translations.translate("COUNTRY_SETTINGS"));
			dialogStage.getIcons().addAll(getWindow().getIcons());
        	dialogStage.initModality(Modality.WINDOW_MODAL);
        	dialogStage.initOwner(getWindow());
        	Scene scene = new Scene(page);
        	dialogStage.setScene(scene);

			// add stylesheet to this modal dialog
			scene.getStylesheets().add(SME.class.getResource("application.css").toExternalForm());

        	// Set dialog Stage size
			dialogStage.setMaxHeight(690);
			dialogStage.setMaxWidth(660);
			// Min equals max, which fixes the dialog size.
			dialogStage.setMinHeight(dialogStage.getMaxHeight());
			dialogStage.setMinWidth(dialogStage.getMaxWidth());
			dialogStage.setResizable(false);

        	// Pass the stage and the collection to the controller.
        	CountrySettingsDialogController controller = loader.getController();
        	controller.setStage(dialogStage);
			controller.loadCountries(collection);

			// handle close request
			dialogStage.setOnCloseRequest(new CountrySettingsDialogCloseHandler(this, controller));
			
			// Show the dialog and wait until the user closes it
        	dialogStage.showAndWait();
        	
			// rebuild the tabs
        	if (!controller.isCancelled()) {
        		showOverview(null);
        	}

        } catch (IOException e) {
            e.printStackTrace();
        }
		
	}

	/**
	 * React on the event "Open Coin Settings" in menu "Settings".
     *
	 * @param event
	 */
	private void openCoinSettings(ActionEvent event) {
		
        try {
        	// Load dialog from fxml file
        	FXMLLoader loader = new FXMLLoader();
        	loader.setLocation(SME.class.getResource("view/CoinSettingsDialog.fxml"));
        	AnchorPane page = (AnchorPane) loader.load();

        	// Create the dialog Stage
			Stage dialogStage = new Stage();
			dialogStage.setTitle(Translations.translate("COIN_SETTINGS"));
			dialogStage.getIcons().addAll(getWindow().getIcons());
        	dialogStage.initModality(Modality.WINDOW_MODAL);
        	dialogStage.initOwner(getWindow());
        	Scene scene = new Scene(page);
        	dialogStage.setScene(scene);

			// add stylesheet to this modal dialog
			scene.getStylesheets().add(SME.class.getResource("application.css").toExternalForm());

			// Set dialog Stage size
			dialogStage.setMinHeight(535);
			dialogStage.setMinWidth(890);
			dialogStage.setWidth(1080);
			dialogStage.setHeight(535);
			dialogStage.setMaxWidth(1500);
			dialogStage.setMaxHeight(800);
			
        	// Pass the stage and the data to the controller.
        	CoinSettingsDialogController controller = loader.getController();
        	controller.setStage(dialogStage);
			controller.init(collection, service);

			// handle close request
			dialogStage.setOnCloseRequest(new CoinSettingsDialogCloseHandler(this, controller));
			
			// Show the dialog and wait until the user closes it
        	dialogStage.showAndWait();

			// rebuild the tabs
        	if (!controller.isCancelled()) {
        		showOverview(null);
        	}

        } catch (IOException e) {
            e.printStackTrace();
        }
		
	}

	/**
	 * Create and show the overview and create all other main tabs, if not yet there.
	 * @param event
	 */
	private void showOverview(ActionEvent event) {

		searchSelected = false;
		rebuildMainTabs();

	}

	/**
	 * Create and show the notes and create all other main tabs, if not yet there.
	 * @param event
	 */
	private void showNotes(ActionEvent event) {

		searchSelected = false;
		rebuildMainTabs();

		// show the notes tab, the second to last tab
		mainTabPane.getSelectionModel().select( mainTabPane.getTabs().get(mainTabPane.getTabs().size() - 2));

	}

	/**
	 * Create and show the search result tab, create all other main tabs, if not yet there.
	 * @param event
	 */
	private void showSearch(ActionEvent event) {

		searchSelected = false;
		rebuildMainTabs();

		// show the search tab, the last tab
		mainTabPane.getSelectionModel().select( mainTabPane.getTabs().get(mainTabPane.getTabs().size() - 1));

	}

	/**
	 * Tab content is not built here. Adding tab0 to the emptied pane selects it, and the selection
	 * listener loads the overview. Other tabs load their content only when selected.
	 */
	private void rebuildMainTabs() {

		mainTabPane.getTabs().clear();
		
		// add "overview" tab
		Tab tab0 = new Tab(Translations.translate("OVERVIEW"));
		tab0.setUserData("overview");
		mainTabPane.getTabs().add(tab0);

		// add "country" tab
		Tab tab1 = new Tab(Translations.translate("COUNTRIES"));
		tab1.setUserData("switch_to_countries");
		mainTabPane.getTabs().add(tab1);

		// add "nominal" tab
		Tab tab2 = new Tab(Translations.translate("NOMINALS"));
		tab2.setUserData("switch_to_nominals");
		mainTabPane.getTabs().add(tab2);

		// add "report" tab
		Tab tab3 = new Tab(Translations.translate("REPORTS"));
		tab3.setUserData("switch_to_reports");
		mainTabPane.getTabs().add(tab3);

		// add "notes" tab
		Tab tabNotes = new Tab(Translations.translate("NOTES"));
		tabNotes.setUserData("notes");
		mainTabPane.getTabs().add(tabNotes);

		// add search tab
		Tab tabSearch = new Tab(Translations.translate("SEARCH_TAB"));
		tabSearch.setUserData("search");
		mainTabPane.getTabs().add(tabSearch);
		// true only after a coin double-click from search mode followed by "<<". This brings the
		// user back to the search tab instead of the overview.
		if (searchSelected) {
			mainTabPane.getSelectionModel().select(tabSearch);
		}
		
	}

	/**
	 * React on the event "Show Report" in menu "View".
     *
	 * @param event
	 */
	private void showReports(ActionEvent event) {

	    searchSelected = false;
		mainTabPane.getTabs().clear();
		
		// Add sub report tabs (the only content panels are the reports)
		
		// back tab = switch to main tabs 
		Tab tab0 = new Tab("<<");
		tab0.setUserData("ignore");
		mainTabPane.getTabs().add(tab0);

		// Search list (years) 
		Tab tab1 = new Tab(Translations.translate("SEARCH_LIST")+
            ((InstanceHolder.get().isGroupingEnabled()) ? " (" + Utils.capitalize(Translations.translate("YEARS")) + ")" : ""));
		tab1.setUserData("report");
		// The id carries the ListType code. onTabSelected reads it back through ListType.fromCode.
		tab1.setId(ListType.SEARCH_LIST_GROUPED_BY_YEARS .getCode()+"");
		mainTabPane.getTabs().add(tab1);

		// Search list (nominals) 
		if (InstanceHolder.get().isGroupingEnabled()) {
			Tab tab2 = new Tab(Translations.translate("SEARCH_LIST") + " (" + 
					Utils.capitalize(Translations.translate("NOMINALS")) + ")");
			tab2.setUserData("report");
			tab2.setId(ListType.SEARCH_LIST_GROUPED_BY_NOMINALS.getCode()+"");
			mainTabPane.getTabs().add(tab2);
		}
		
		// offer list (years) 
		Tab tab3 = new Tab(Translations.translate("OFFER_LIST") + 
            ((InstanceHolder.get().isGroupingEnabled()) ? " (" + Utils.capitalize(Translations.translate("YEARS")) + ")" : ""));
		tab3.setUserData("report");
		tab3.setId(ListType.OFFER_LIST_GROUPED_BY_YEARS.getCode()+"");
		mainTabPane.getTabs().add(tab3);

		// offer list (nominals) 
		if (InstanceHolder.get().isGroupingEnabled()) {
			Tab tab4 = new Tab(Translations.translate("OFFER_LIST") + " (" + 
					Utils.capitalize(Translations.translate("NOMINALS")) + ")");
			tab4.setUserData("report");
			tab4.setId(ListType.OFFER_LIST_GROUPED_BY_NOMINALS.getCode()+"");
			mainTabPane.getTabs().add(tab4);
		}
		
		// offer list (complete) 
		Tab tab5 = new Tab(Translations.translate("OFFER_LIST_COMPLETE"));
		tab5.setUserData("report");
		tab5.setId(ListType.INVENTORY.getCode()+"");
		mainTabPane.getTabs().add(tab5);

		// offer list CSV (complete) 
		Tab tab6 = new Tab(Translations.translate("OFFER_LIST_COMPLETE") + " (CSV)");
		tab6.setUserData("report");
		tab6.setId(ListType.INVENTORY_CSV.getCode() + "");
		mainTabPane.getTabs().add(tab6);
		
		// Selecting this tab fires the listener, which builds the first report.
		mainTabPane.getSelectionModel().select(tab1);
		// The back tab starts out as "ignore" because adding it to the emptied pane selects it and
		// fires onTabSelected. If it were "switch_to_main_tabs" at that moment, the main tabs
		// would be rebuilt at once. It gets its real mode only after another tab has been
		// selected, so a later click on "<<" returns to the main tabs.
		tab0.setUserData("switch_to_main_tabs");
 
	}
	
    /**
     * Create and show the set tabs for each country.
     * @param event
     */
    private void showCountries(ActionEvent event) {

    	searchSelected = false;
    	
        buildCountryTabs(null);
        
    }

	/**
	 * Create and show the set tabs for each country.
	 * Select the tab for a given coin type, if non-null.
	 * @param coin
	 */
    private void buildCountryTabs(CoinType coin) {

		currentTab = null;
    	countryMode = true;
		mainTabPane.getTabs().clear();

        // "back" tab = switch to main tabs 
		Tab tab0 = new Tab("<<");
		tab0.setUserData("ignore");
		mainTabPane.getTabs().add(tab0);

        ArrayList<Issue> countries = collection.getCountries();
        int i=0;
        boolean needSelectedTab = true;
        Tab tab=null, selectedTab=null;
        for (Issue country : countries) {
        		
        		// only show active countries
        		if (country.isActive()) {

                tab = new Tab( InstanceHolder.get().isShowTotals() ? country.getCode() : country.getTitle());
                tab.setGraphic(Utils.createIcon(country, country.createFlagged(false), InstanceHolder.get().getPrimaryColorMode()));
                // The id is the position in the full country list, counted over inactive countries
                // too. onTabSelected and refreshTabGraphic rely on this to look the country up
                // again with get(id).
                tab.setId(i+"");
                mainTabPane.getTabs().add(tab);
                // The first visible tab is the default selection. A tab matching the coin
                // overrides it, and if several match, the last one wins.
                if (needSelectedTab) {
                	selectedTab = tab;
                	needSelectedTab = false;
                }
                if (coin != null) {
                		if (country.matches(coin))  {
                    	selectedTab = tab;
                		}
                }

        		}

        		i++;
        		
		}
        
  		if (selectedTab != null) {
			mainTabPane.getSelectionModel().select(selectedTab);
		}
  		
  		// Switched to its real mode only now. While the tabs were being added, a selected "<<" had
  		// to be ignored rather than rebuild the main tabs.
  		tab0.setUserData("switch_to_main_tabs");

    }

    /**
	 * Create and show the set tabs for each nominal.
	 * Consider active nominals only.
     * @param event
     */
    private void showNominals(ActionEvent event) {

    	searchSelected = false;
        buildNominalTabs(null);
        
    }

    /**
	 * Create and show the set tabs for each nominal.
	 * Consider active nominals only.
	 * Select the tab for a given coin type, if non-null.
	 * @param coin
     */
    private void buildNominalTabs(CoinType coin) {

		currentTab = null;
    	countryMode = false;
		mainTabPane.getTabs().clear();

        // "back" tab = switch to main tabs 
		Tab tab0 = new Tab("<<");
		tab0.setUserData("ignore");
		mainTabPane.getTabs().add(tab0);

        ArrayList<CoinValue> issues = collection.getIssues();
        int i=0;
        boolean needSelectedTab = true;
        Tab tab=null, selectedTab=null;
        for (CoinValue issue : issues) {
        	
        		if (issue.isCatalogued()) {
            tab = new Tab(issue.getValueLabel());
            tab.setGraphic(Utils.createIcon(issue, issue.createFlagged(false), InstanceHolder.get().getPrimaryColorMode()));
            // The id is the position in the full issue list, including uncatalogued ones. It must
            // stay the index into collection.getIssues() for onTabSelected and refreshTabGraphic.
            tab.setId(i+"");
            mainTabPane.getTabs().add(tab);
            if (needSelectedTab) {
            		selectedTab = tab;
            		needSelectedTab = false;
            }
            if (coin != null) {
            		if (issue.matches(coin))  {
            			selectedTab = tab;
            		}
            }
        		}

            i++;
		}

  		if (selectedTab != null) {
			mainTabPane.getSelectionModel().select(selectedTab);
		}
  		
  		// As in buildCountryTabs, the back tab becomes active only after the real selection, so
  		// adding it first did not rebuild the main tabs.
  		tab0.setUserData("switch_to_main_tabs");

    }

    /**
     * React on the event "Tab selected".
     * @param tab
     */
    private void onTabSelected(Tab tab) {
    		
    		if (tab != null) {

    			// get tab id
    			int tabViewIdx = tab.getId() != null ? Integer.valueOf(tab.getId()) : 0;
    			// Set tabs are the only ones built without user data, so they fall through to the
    			// final branch.
    			String mode = tab.getUserData() != null ? (String) tab.getUserData() : "standard";

    			if (mode.equals("ignore")) { 
            
            		// do nothing

    			} else if (mode.equals("switch_to_main_tabs")) { 

    				// switch to main tabs
		            rebuildMainTabs();

    			} else if (mode.equals("switch_to_reports")) { 

    				// switch to reports
		            showReports(null);
            
    			} else if (mode.equals("switch_to_countries")) { 

    				// switch to countries
		            showCountries(null);
            
    			} else if (mode.equals("switch_to_nominals")) { 

    				// switch to nominals
		            showNominals(null);
		            
    			} else if (mode.equals("report")) { 

		            try {
		            	
			            	// build tab for report 
				            FXMLLoader loader0 = new FXMLLoader();
			    	        loader0.setLocation(SME.class.getResource("view/CoinsHeaderPanel.fxml"));
			    	        BorderPane borderPane = (BorderPane) loader0.load();

			    	        // Give the controller access to the main app.
			            CoinsHeaderPanelController headerController = loader0.getController();

				        	// fill in title
			            	ListType stype = ListType.fromCode(tabViewIdx);
			    	        String title = Translations.translate("REPORT") + ": " + tab.getText();
			    	        
                // display header
    			headerController.setup(collection, Theme.EUROPE_FLAG_ANIMATED, title, stype);
				        
				        FXMLLoader loader = new FXMLLoader();
			    	        loader.setLocation(SME.class.getResource("view/ReportPanel.fxml"));
			        	ScrollPane page = (ScrollPane) loader.load();

			        	// Give the controller access to the main app.
                ReportPanelController panelController = loader.getController();

                // pass report type to report panel
                panelController.showReport(stype, collection, window);

                borderPane.setCenter(page);
			        	tab.setContent(borderPane);

		            } catch (IOException e) {
		                e.printStackTrace();
		            }
		            
    			} else if (mode.equals("overview")) { 
            
		            try {
		            	
			            	// build tab for overview 
				            FXMLLoader loader0 = new FXMLLoader();
			    	        loader0.setLocation(SME.class.getResource("view/CoinsHeaderPanel.fxml"));
			    	        BorderPane borderPane = (BorderPane) loader0.load();

			    	        // Give the controller access to the main app.
			            CoinsHeaderPanelController headerController = loader0.getController();

				        	// fill in title
				        String title = "So Many Euros - " + Translations.translate("EUROCOINS");
				        String of = "OF_TITLE";
				        // OF_TITLE is preferred, and OF is the fallback when OF_TITLE has no
				        // translation.
				        if (!Translations.hasTranslation(of)) { of = "OF"; }
				        // Filter text is appended after the "of" word. If that translation is
				        // empty, no extra space is added, e.g. title + " " + "" + filter.
				        if (InstanceHolder.get().getFilterText().length() > 0) {
				        		title = title + " " + Translations.translate(of) +
			        				(Translations.translate(of).length()==0 ? "" : " ") + InstanceHolder.get().getFilterText();
				        }
				        
                // display header
    			headerController.setup(collection, Theme.EUROPE_FLAG_ANIMATED, title, null);
				        
				        FXMLLoader loader = new FXMLLoader();
			    	        loader.setLocation(SME.class.getResource("view/OverviewPanel.fxml"));
			        	ScrollPane page = (ScrollPane) loader.load();

			        	// Give the controller access to the main app.
                OverviewPanelController panelController = loader.getController();
                panelController.setMainController(this);
                panelController.showCatalog(collection, InstanceHolder.get().getPrimaryGroupBy());

                borderPane.setCenter(page);
			        	tab.setContent(borderPane);

		            } catch (IOException e) {
		                e.printStackTrace();
		            }
		            
    			} else if (mode.equals("notes")) { 

		            try {
		            	
			            	// build tab for notes 
				            FXMLLoader loader0 = new FXMLLoader();
			    	        loader0.setLocation(SME.class.getResource("view/CoinsHeaderPanel.fxml"));
			    	        BorderPane borderPane = (BorderPane) loader0.load();

			    	        // Give the controller access to the main app.
			            CoinsHeaderPanelController headerController = loader0.getController();

				        	// fill in title
			            	String title = Translations.translate("NOTES") + " (" + 
			        				Translations.translate("COLLECTION") + ": " + describeCollection() + ")";
                // display header
    			headerController.setup(collection, Theme.EUROPE_FLAG_ANIMATED, title, null);
				        
				        FXMLLoader loader = new FXMLLoader();
			    	        loader.setLocation(SME.class.getResource("view/CollectionCommentPanel.fxml"));
			        	BorderPane page = (BorderPane) loader.load();

			        	// Give the controller access to the main app.
                CollectionCommentController panelController = loader.getController();
                panelController.bindCollection(collection);

                borderPane.setCenter(page);
			        	tab.setContent(borderPane);

		            } catch (IOException e) {
		                e.printStackTrace();
		            }
		            
    			} else if (mode.equals("search")) { 

		            try {
		            	
			            	// build tab for search result
				            FXMLLoader loader0 = new FXMLLoader();
			    	        loader0.setLocation(SME.class.getResource("view/CoinsHeaderPanel.fxml"));
			    	        BorderPane borderPane = (BorderPane) loader0.load();

			    	        // Give the controller access to the main app.
			            CoinsHeaderPanelController headerController = loader0.getController();

							// fill in title
							String title = Translations.translate(InstanceHolder.get().isGroupingEnabled() ? "SEARCH_FOR_VARIANTS" : "SEARCH_FOR_COINS");
							
                // display header
    			headerController.setup(collection, Theme.EUROPE_FLAG_ANIMATED, title, null);
				        
				        FXMLLoader loader = new FXMLLoader();
			    	        loader.setLocation(SME.class.getResource("view/SearchPanel.fxml"));
			        	ScrollPane page = (ScrollPane) loader.load();

			        	// Give the controller access to the main app.
            		SearchPanelController panelController = loader.getController();
            		panelController.setHeaderPanelController(headerController);
            		panelController.populateFilterMenus(collection);	// populate filter criteria menus
            		panelController.setMainLayoutController(this);
            		
            		borderPane.setCenter(page);
			        		tab.setContent(borderPane);

		            } catch (IOException e) {
		                e.printStackTrace();
		            }
		            
    			} else { // a standard tab has been selected...
    				
    				// currentTab is set only for set tabs. It stays null after every rebuild, so
    				// refreshTabGraphic does nothing outside set view.
    				currentTab = tab;
		            
		            try {  

		            		FXMLLoader loader = new FXMLLoader();
						
		            		// Odd set indices load the full set layout only when
		            		// AppSettings.isLocked() is true. Otherwise they get the
		            		// TestVersionPanel. Even indices always get the set layout.
		            		if (AppSettings.isLocked() || (tabViewIdx % 2 == 0)) {
						loader.setLocation(SME.class.getResource("view/SetLayout.fxml"));
					    	    TabPane tabPane = (TabPane) loader.load();

					    	    // Give the controller access to the main app.
					    	    SetLayoutController controller = loader.getController();
					    	    controller.setMainController(this);		
					    	    
					    	    // build tabs from issue data
					    	    if (countryMode) {  // tab relates to a country
					    	    	// countryMode must still describe the tabs currently shown.
					    	    	// Otherwise tabViewIdx would index the wrong list.
					    	    	controller.populateTabs(collection.getCountries().get(tabViewIdx));
					    	    } else { // tab relates to a nominal
					    	    	controller.populateTabs(collection.getIssues().get(tabViewIdx));
							}

					    	    // select coin, if desired
							if (selectedCoin != null) {
								controller.selectCoin(selectedCoin);
							}
							
							tab.setContent(tabPane);
		            		} else {
		            			loader.setLocation(SME.class.getResource("view/TestVersionPanel.fxml"));
		            			AnchorPane page = (AnchorPane) loader.load();
				                ((TestVersionPanelController) loader.getController()).setMainLayout(this);    
				                tab.setContent(page);
		            		}
		            		
		            } catch (IOException e) {
		                e.printStackTrace();
		            }

    			}
            
    		}            
        
    }

    /**
     * Refresh the icon on the current set tab based on current user preferences.
     *
     * @param stat the collection statistics of the icon in the tab
     */
	public void refreshTabGraphic(CollectionStatistics stat) {		

		// only refresh the currently visible tab
		if (currentTab != null && currentTab.getId()!=null) {
				
			    // Same index rule as in onTabSelected: the id indexes the countries or the issues,
			    // depending on countryMode.
			    int tabViewIdx = Integer.valueOf(currentTab.getId());
			
				Collectible c = null;
				if (countryMode) {
					c = collection.getCountries().get(tabViewIdx);
				} else {
					c = collection.getIssues().get(tabViewIdx);
				}
				currentTab.setGraphic(Utils.createIcon(c, stat, InstanceHolder.get().getPrimaryColorMode()));
				
		}
		
	}
	
	/**
	 * React on the the double click on a coin. Switch between nominal and country mode. 
	 * Store the coin that was double-clicked, select it after the tabs have been built.
	 * 
	 * @param coin the coin that was clicked
	 * @param countryMode TRUE if the coin was in country mode
	 * @param searchMode TRUE if the search tab should be selected when the main tabs are rebuilt
	 */
	public void onCoinDoubleClick(CoinType coin, boolean countryMode, boolean searchMode) {

		selectedCoin  = coin;
		currentTab = null;
		// currentTab is cleared so refreshTabGraphic does not touch a tab that is about to be
		// removed.
		logger.info("React on coin double click on this coin: " + coin + ", was in country mode? " + countryMode);
		
		if (countryMode) { 
			buildNominalTabs(coin);
		} else {
			buildCountryTabs(coin);
		}
		
		// Selecting a tab inside buildNominalTabs/buildCountryTabs runs onTabSelected
		// synchronously, and that is where selectedCoin is consumed. It is cleared afterwards so
		// that later manual tab selections do not reselect this coin.
		selectedCoin = null;
		// Set after the set tabs are built. It only takes effect when "<<" later calls
		// rebuildMainTabs, which then reopens the search tab. The show* menu actions reset it to
		// false.
		searchSelected = searchMode;
		
	}
			
	// ------------------------------------------------------------------------
	// Getter / Setter
	// ------------------------------------------------------------------------

	public Catalog getCollection() {
		return collection;
	}
	
	public void setCollection(Catalog collection) {
		this.collection = collection;
	}
	
	public DataFileIO getService() {
		return service;
	}
	
	public void setService(DataFileIO service) {
		this.service = service;
	}
	
	public Stage getWindow() {
		return window;
	}
	
	public void setWindow(Stage window) {
		this.window = window;
	}
	
	/**
	 * @param path The absolute path of the file to be loaded. If path=null, then a file dialog is opened.
	 * @param createNew TRUE if a new collection should be created
	 * @return TRUE if the collection was loaded successfully, FALSE if it was cancelled
	 */
	public boolean loadCollection(String path, boolean createNew) {

		NamedFile previous = null;
		// Captured before saving or loading, because both can change the collection's file path.
		if (collection.getFilePath() != null) {
			previous = new NamedFile(new File(collection.getFilePath()), InstanceHolder.get().getFilterText());
		}

		// save this collection
		if (collection.hasUnsavedChanges()) {
	        // The user can save, skip ("No" returns true and loading proceeds without saving), or
	        // cancel (false aborts the load).
	        if (!saveCollection(collection.getFilePath(), true, true, true)) {
	        	return false;
	        }
		}
		
		if (createNew) {
			
			// ask user which settings to take for this new collection
	        Alert alertB = new Alert(AlertType.CONFIRMATION);
	        alertB.setTitle(Translations.translate("NEW_COLLECTION"));
	        alertB.setHeaderText(Translations.translate("CHOOSE") + ".");
	        alertB.setContentText(Translations.translate("SETTINGS_QUESTION"));
			((Stage) alertB.getDialogPane().getScene().getWindow()).getIcons().addAll(window.getIcons());

	        ButtonType buttonTypeB0 = new ButtonType(Translations.translate("CURRENT_SETTINGS"), ButtonData.YES);
	        ButtonType buttonTypeB1 = new ButtonType(Translations.translate("DEFAULT_SETTINGS"), ButtonData.NO);

	        alertB.getButtonTypes().setAll(buttonTypeB0, buttonTypeB1);
	        Optional<ButtonType> resultB = alertB.showAndWait();
	        // Only "default settings" replaces the preferences and rebuilds the catalog. The other
	        // answer keeps the current preferences.
	        if (resultB.get() == buttonTypeB1){
	            
	        		// use default settings
	        		InstanceHolder.set(new UserPreferences());
	        		service.buildCatalog(collection); // the commemorative groups under them
	        		
	        }

	        InstanceHolder.get().setSettingsChanged(false);
	        
			service.resetValues(collection);
			// Without a path, the next Save opens a file chooser, and the title shows the
			// collection as new.
			collection.setFilePath(null); 
			
		} else { // open collection
			
			// no filename given => use file dialog to get filename
			if (path == null) {
				
				FileChooser fileChooser = new FileChooser();
	            fileChooser.setTitle(Translations.translate("OPEN_COLLECTION"));
	            File initialDir = null;
	            // Starts in the folder of the last file. If there is none, or the path has no
	            // parent, it starts in the user's home directory.
	            if (collection.getLastFilePath() != null) {
	            		initialDir = new File(collection.getLastFilePath()).getParentFile();
	            }
	            if (initialDir == null) {
	            		initialDir = new File(System.getProperty("user.home"));
	            }
	            fileChooser.setInitialDirectory(initialDir);
	            fileChooser.getExtensionFilters().addAll(
	                    new ExtensionFilter("SME", "*.sme"),
	                    new ExtensionFilter("DAT", "*.dat"));

	            File file = fileChooser.showOpenDialog(window);
	            logger.info("Selected file: " + file);
	            if (file == null) {
	            		logger.finest("Loading was cancelled in file choser dialog.");
	            		return false;
	            } else {
	            		path = file.getPath();
	            }
	            
			}
			
			// show progress bar dialog
            Task<Void> importer = service.createReadTask(path, collection);
            ProgressDialog progress = new ProgressDialog(importer, window);  
            progress.show();            

		}
		
		// The previously open file moves into the recent list.
		if (previous != null) {
			AppSettings.addRecentFile(previous);
		}
		// The opened file is removed from the recent list so it does not list itself. This is
		// skipped for a new collection, whose file path is null, since new File(null) throws.
		if (!createNew) {
			AppSettings.removeRecentFile(new NamedFile(new File(collection.getFilePath()), InstanceHolder.get().getFilterText()));
		}
		
		refreshRecentItems();
		
		refreshMenuTexts();
			
		return true;
		
	}
	
	// save the current file
	public boolean saveCollection(String path, boolean savingNeeded, boolean ask, boolean showCancel) {

    	NamedFile previous = null;
    	if (collection.getFilePath() != null) {
    		previous = new NamedFile(new File(collection.getFilePath()), InstanceHolder.get().getFilterText());
    	}

		// save this collection
		if (collection.hasUnsavedChanges() || !savingNeeded) {

	        // "Yes" falls through to saving. "No" returns true as if saved. "Cancel" (offered only
	        // when showCancel is set) returns false.
	        if (ask) {
		        Alert alert = new Alert(AlertType.CONFIRMATION);
		        alert.setTitle(Translations.translate("CHOOSE"));
		        alert.setHeaderText(Translations.translate("CANCEL_TEXT"));
		        alert.setContentText(Translations.translate("CANCEL_OPTION"));
				((Stage) alert.getDialogPane().getScene().getWindow()).getIcons().addAll(window.getIcons());

		        ButtonType buttonTypeA = new ButtonType(Translations.translate("ANSWER_YES"), ButtonData.YES);
		        ButtonType buttonTypeB = new ButtonType(Translations.translate("ANSWER_NO"), ButtonData.NO);
		        ButtonType buttonTypeC = new ButtonType(Translations.translate("CANCEL"), ButtonData.CANCEL_CLOSE);

		        if (showCancel) {
		        		alert.getButtonTypes().setAll(buttonTypeA, buttonTypeB, buttonTypeC);
		        } else {
		        		alert.getButtonTypes().setAll(buttonTypeA, buttonTypeB);
		        }
		        Optional<ButtonType> result = alert.showAndWait();
		        if (result.get() == buttonTypeB){
		            // ... user chose No
                    return true;
		            
		        } else if (result.get() == buttonTypeC) {
                    
                    return false;
                    
		        }
		        
	        }
	        
	        if (path == null) {
	    			FileChooser fileChooser = new FileChooser();
	            fileChooser.setTitle(Translations.translate("SAVE_COLLECTION"));
	            File initialDir = null;
	            // Same initial-folder rule as when opening a file.
	            if (collection.getLastFilePath() != null) {
	            		initialDir = new File(collection.getLastFilePath()).getParentFile();
	            }
	            if (initialDir == null) {
	            		initialDir = new File(System.getProperty("user.home"));
	            }
	            fileChooser.setInitialDirectory(initialDir);
	    			fileChooser.getExtensionFilters().addAll(
	    	                new ExtensionFilter("SME", "*.sme"));
	    			
	            File file = fileChooser.showSaveDialog(window);
	            logger.info("Selected file: " + file);
	            if (file == null) {
	            		logger.finest("Saving was cancelled in file choser dialog.");
	            		return false;
	            } else {
	            		// Set before writing, so the title and the recent list use the chosen
	            		// name.
	            		collection.setFilePath(file.getPath());
		            	path = file.getPath();
	            }
	            
	        }
	        	
			// On a failed write the method returns before resetting flags, and the recent list is
			// left unchanged.
			if (!service.writeUserData(path, collection)) {
				// the changes stay unsaved
				Utils.showError(path, window);
				return false;
			}
			service.resetFlags(collection);
			updateTitle();
			
		}

		// add previous collection to recent list
		if (previous != null) {
			AppSettings.addRecentFile(previous);
		}

		// A non-null path here means the collection's file path is also set: it was either passed
		// in as that path or chosen in the dialog above.
		if (path != null) {
			AppSettings.removeRecentFile(new NamedFile(new File(collection.getFilePath()), InstanceHolder.get().getFilterText()));
		}

		refreshRecentItems();
		
		return true;
    	
	}
	
	public void updateTitle() {
		String file = "(" + describeCollection() + ")";
		if (window != null) {
			window.setTitle("So Many Euros " + file);
		}
	}

	private String describeCollection() {
		
		// compose something like: "filter, file" or "filter, new" or "file" or "new"
		String extended = "";
		String filter = InstanceHolder.get().getFilterText();
		if (filter!=null && filter.length() > 0) {
			extended += filter + ", ";
		}
		// Examples: "filter, file.sme", "filter, new", "file.sme" or "new".
		if (collection != null && collection.getFilePath()!=null) {
			File f = new File(collection.getFilePath());
			extended += f.getName();
		} else {
			extended += Translations.translate("NEW").toLowerCase();
		}
		return extended;
		
	}

	/**
	 * Open the program settings dialog.
	 */
	public void openProgramSettings() {
		openProgramSettingsDialog(null);
	}

	/**
	 * Show options dialog to register or buy SME now.
	 */
	public void showRegisterDialog() {

        Alert alert = new Alert(AlertType.CONFIRMATION);
        alert.setTitle(Translations.translate("REGISTER_BUY_NOW_DIALOG_TITLE"));
        alert.setHeaderText(Translations.translate("REGISTER_BUY_NOW_DIALOG_TEXT"));
        // "%" and "$" in the translated text are placeholders for the buy and register button
        // labels.
        alert.setContentText(Translations.translate("REGISTER_BUY_NOW_DIALOG_ACTION").replace("%", Translations.translate("BUY_NOW")).replace("$", Translations.translate("REGISTER_NOW")));
		((Stage) alert.getDialogPane().getScene().getWindow()).getIcons().addAll(window.getIcons());

        ButtonType buttonTypeA = new ButtonType(Translations.translate("REGISTER_NOW"), ButtonData.OK_DONE);
        ButtonType buttonTypeB = new ButtonType(Translations.translate("BUY_NOW"), ButtonData.OK_DONE);
        ButtonType buttonTypeC = new ButtonType(Translations.translate("CANCEL"), ButtonData.CANCEL_CLOSE);

        alert.getButtonTypes().setAll(buttonTypeA, buttonTypeB, buttonTypeC);
        Optional<ButtonType> result = alert.showAndWait();
        
        // Closing the dialog with Cancel does nothing.
        if (result.get() == buttonTypeB){
            
    			openOrderPage();
            
        } else if (result.get() == buttonTypeA){
            
        		openProgramSettings();
            
        } 
		
	}
	
	/**
	 * Show the user preferred start section or overview if never set.
	 */
	public void applyStartSection() {

	    MainTab section = InstanceHolder.get().getView();

	    // OVERVIEW and any other value fall to the overview.
	    switch(section) {
	    		case COUNTRIES: showCountries(null); break;
	    		case NOMINALS: showNominals(null); break;
	    		case REPORTS: showReports(null); break;
	    		case NOTES: showNotes(null); break;
	    		case SEARCH: showSearch(null); break;
			default: showOverview(null);
	    }

	}
	
	public void openOrderPage() {
	  	// The order page is opened only when the user confirms the data transfer.
	  	if (ServerConnection.confirmDataTransfer(window, false)) {
        	
    			// German, French and Spanish get their own order page, and every other language
    			// gets the English one.
    			String orderUrl = "https://www.coin-catalog.example/en/order.php";
		    	if (Translations.getFirstLanguage() == Language.GERMAN) {
		    		orderUrl = "https://www.coin-catalog.example/de/order.php";
		    	} else if (Translations.getFirstLanguage() == Language.FRENCH) {
		    		orderUrl = "https://www.coin-catalog.example/fr/order.php";
		    	} else if (Translations.getFirstLanguage() == Language.SPANISH) {
		    		orderUrl = "https://www.coin-catalog.example/es/order.php";
		    	}
		    	Utils.getHostServices().showDocument(orderUrl);
        	
	  	}
	}

	/**
	 * Create a new collection. 
	 * @param useCurrentSettings TRUE if the current collection settings should be used
	 */
	public void createCollection(boolean useCurrentSettings) {

		service = new DataFileIO();
		collection = new Catalog();
		// A fresh service and catalog replace the old ones, and the recent list is emptied.
		AppSettings.clearRecentFiles();

        Task<Void> importer = service.createImportTask(collection, true, true, useCurrentSettings);
        ProgressDialog progress = new ProgressDialog(importer, window);  
        progress.show();            
		updateTitle();
		
	}

	/**
	 * React on the event "Show Info View" in menu "Info".
     *
	 * @param event
	 */
	private void showAbout(ActionEvent event) {
		
        Alert alert = new Alert(AlertType.INFORMATION);
        alert.setTitle(Translations.translate("INFORMATION_TITLE"));
        
        String head = Translations.translate(AppSettings.isLocked() ? "IS_REGISTERED" : "IS_UNREGISTERED");
        // "$" in the translated header is the placeholder for the version number.
        head = head.replace("$", AppSettings.getCurrentItem().getVersionNumber());
        
        String content = Translations.translate("ADDITIONAL_INFORMATION");
        
		String url = "https://www.coin-catalog.example";
		// Same language choice as for the order page.
		if (Translations.getFirstLanguage() == Language.GERMAN) {
			url = "https://www.coin-catalog-de.example";
		} else if (Translations.getFirstLanguage() == Language.FRENCH) {
			url = "https://www.coin-catalog.example/fr";
	    } else if (Translations.getFirstLanguage() == Language.SPANISH) {
	    		url = "https://www.coin-catalog.example/es";
	    }

        content += "##" + "Copyright \u00a9 2003-2024 by John Sample";
        content += "#" + Translations.translate("HOMEPAGE") + ": " + url; 

    		// Every "#" becomes a line break, so "##" gives an empty line. A "#" inside the
    		// translated text would break the line too.
    		content = content.replaceAll("#", System.getProperty("line.separator"));
        alert.setHeaderText(head);
		alert.setContentText(content);
		((Stage) alert.getDialogPane().getScene().getWindow()).getIcons().addAll(window.getIcons());

        ButtonType buttonOK = new ButtonType("OK", ButtonData.OK_DONE);
        alert.getButtonTypes().setAll(buttonOK);
        alert.showAndWait();
  	  		
	}

	/**
	 * React on the event "Show help" in menu "Info".
     *
	 * @param event
	 */
	private void showHelp(ActionEvent event) {

		logger.info("Try to get help in " + Translations.getFirstLanguage().getLocale().getLanguage());
		// Help files are looked up relative to the working directory. The first language is tried
		// first, then the second, then English.
		File helpFile = new File("help/sme_user_guide_" + Translations.getFirstLanguage().getLocale().getLanguage() + ".pdf");
		if (helpFile.exists()) {
			
			Utils.getHostServices().showDocument(helpFile.getAbsolutePath());
			
		} else {

			logger.info("Try to get help in " + Translations.getSecondLanguage().getLocale().getLanguage());
			helpFile = new File("help/sme_user_guide_" + Translations.getSecondLanguage().getLocale().getLanguage() + ".pdf");
			if (helpFile.exists()) {
				
				Utils.getHostServices().showDocument(helpFile.getAbsolutePath());
				
			} else {
				
				Utils.getHostServices().showDocument(new File("help/sme_user_guide_en.pdf").getAbsolutePath());
				
			}
			
		}
		
    }

}
