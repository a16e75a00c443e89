/*
 * Builds and manages the tabs that show one collectible. populateTabs creates an overview tab and
 * one tab per coin type group with available coins; for available models it may add a parent-group
 * tab and a years tab, then reselects the tab remembered in InstanceHolder. Each tab id holds
 * either the group's position in model.getItems() or an OverviewTab code. A selection listener
 * registered in initialize builds that tab's content from FXML panels in loadTabContent.
 * setMainController must be called before populateTabs, because icon refreshing and panel setup
 * use mainController.
 */
package de.zalbenor.view;

import de.zalbenor.SME;
import de.zalbenor.model.CoinType;
import de.zalbenor.model.CoinTypeGroup;
import de.zalbenor.model.Collectible;
import de.zalbenor.model.CollectionStatistics;
import de.zalbenor.model.AppSettings;
import de.zalbenor.model.CoinValue;
import de.zalbenor.model.Issue;
import de.zalbenor.ui.InstanceHolder;
import de.zalbenor.ui.OverviewTab;
import de.zalbenor.ui.Translations;
import de.zalbenor.ui.Utils;

import java.io.IOException;
import java.util.logging.Logger;

import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;

/**
 * Displays the layout of a collection category using tabs.
 */
public class SetLayoutController {

    private static final Logger LOGGER = Logger.getLogger(SetLayoutController.class.getName());
    
    @FXML
    private TabPane setTabPane;
    
    /**
     * Set by populateTabs; every tab's content and icon is derived from it.
     */
    private Collectible model;
    
    private MainLayoutController mainController = null;
    
    /**
     * Header controller of the last loaded years or group tab, which refreshTabIcons refreshes;
     * the overview branch uses its own local controller and does not replace it.
     */
    private CoinsHeaderPanelController headerController = null;
    /**
     * Coins panel of the last loaded group tab, to which selectCoin forwards the coin selection;
     * null until such a tab has been loaded.
     */
    private CoinsPanelController coinsController = null;
    
    /**
     * Null until a stored divider position has been applied to a split pane; the divider listener
     * saves positions only after that.
     */
    private Double dividerPosition = null;
    
    public void setMainController(MainLayoutController mainController) {
        this.mainController = mainController;
    }
    
    @FXML
    private void initialize() {                
        // Every non-null selection, whether made by the user, by populateTabs or by selectCoin,
        // rebuilds that tab's content from scratch.
        setTabPane.getSelectionModel().selectedItemProperty().addListener(
            (ObservableValue<? extends Tab> observable,
                        Tab oldTab,
                        Tab newTab) -> {
                // the selection becomes empty while the tabs are cleared
                if (newTab != null)
                    loadTabContent(newTab);
            });
        
    }
    
    /**
     * The tab id decides the panel. The overview and years codes get their own panels. An odd id
     * on a tab carrying user data shows the test version panel while AppSettings is not locked.
     * Any other id is a group tab: the commemorative code takes the parent group, and other ids
     * take model.getItems().get(id). The casts assume an available model is an Issue and an
     * unavailable one a CoinValue. An IOException is only printed, and the tab keeps its previous
     * content.
     */
    private void loadTabContent(Tab newTab) {
        
        
        try {
            int tabCode = Integer.valueOf(newTab.getId());
                        
            FXMLLoader loader = new FXMLLoader();
                        
            // Available models group the overview by the secondary setting, others by the tertiary
            // one.
            if (tabCode == OverviewTab.OVERVIEW_TAB.getCode()) {
                
                loader.setLocation(SME.class.getResource("view/CoinsHeaderPanel.fxml"));                
                BorderPane coinHeader = (BorderPane) loader.load();
                CoinsHeaderPanelController controller = loader.getController();
                controller.setup(model, model.getImage(), 
                        model.getName(), null);
                                
                loader = new FXMLLoader();
                loader.setLocation(SME.class.getResource("view/OverviewPanel.fxml"));                
                ScrollPane coinTypesOverviewPanel = (ScrollPane) loader.load();                
                OverviewPanelController coinTypesController = loader.getController();                                                
                coinTypesController.setMainController(mainController);
                coinTypesController.showCollectible(model, 
                        model.isAvailable() ? InstanceHolder.get().getSecondaryGroupBy() 
                                : InstanceHolder.get().getTertiaryGroupBy());
                
                coinHeader.setCenter(coinTypesOverviewPanel);
                
                newTab.setContent(coinHeader);
                                                                
                // The tab is remembered as a kind for available models and as a position for
                // unavailable ones, except commemorative coin values, which store nothing.
                if (model.isAvailable())
                   InstanceHolder.get().setActiveTab(OverviewTab.OVERVIEW_TAB);   
                else {
                    if (!((CoinValue)model).isCommemorative())
                        InstanceHolder.get().setTabIndex(tabIndex(newTab)); 
                }
                
            } else if (tabCode == OverviewTab.OVERVIEW_BY_YEARS_TAB.getCode()) {
                                
                loader.setLocation(SME.class.getResource("view/CoinsHeaderPanel.fxml"));                
                BorderPane coinHeader = (BorderPane) loader.load();
                headerController = loader.getController();
                headerController.setup(model, model.getImage(), 
                        model.getName()+": "+Translations.translate("YEARS_LIST"), null);
                                
                loader = new FXMLLoader();
                loader.setLocation(SME.class.getResource("view/OverviewByYearsPanel.fxml"));                
                BorderPane coinTypesOverviewPanel = (BorderPane) loader.load();                
                OverviewByYearsPanelController yearsOverviewController = loader.getController();
                yearsOverviewController.setLayoutController(this);               
                // The years panel gets the Issue's entry list and a reference back to this
                // controller.
                yearsOverviewController.setSets(((Issue)model).getEntryList());
                
                coinHeader.setCenter(coinTypesOverviewPanel);
                
                newTab.setContent(coinHeader);
                
                if (model.isAvailable())
                   InstanceHolder.get().setActiveTab(OverviewTab.OVERVIEW_BY_YEARS_TAB);
                
            }  else if ((!AppSettings.isLocked()) && (tabCode%2!=0) && 
                    (newTab.getUserData()!=null)) {
                
                // show information on test version
                
                loader.setLocation(SME.class.getResource("view/TestVersionPanel.fxml"));
                AnchorPane testVersionInfo = (AnchorPane) loader.load();
                
                TestVersionPanelController detailController = loader.getController();
                detailController.setMainLayout(mainController);
                
                // replace content tab with test version pane
                newTab.setContent(testVersionInfo);
                
            } else {
                
                CoinTypeGroup set = null;
                if (tabCode == OverviewTab.COMMEMORATIVE_COINSET_TAB.getCode()) {
                    set = ((Issue)model).getParent();
                } else {
                    set = model.getItems().get(tabCode);
                }

                loader.setLocation(SME.class.getResource("view/CoinsHeaderPanel.fxml"));                
                BorderPane coinHeader = (BorderPane) loader.load();
                headerController = loader.getController();
                headerController.setup(set, model.getImage(), 
                        model.getName()+": "+set.getName(), null);

                // The coins panel uses its own loader because its controller is fetched later,
                // after loader has been replaced by the detail panel's loader.
                FXMLLoader coinsLoader = new FXMLLoader();
                coinsLoader.setLocation(SME.class.getResource("view/CoinsPanel.fxml"));                
                BorderPane coinTypesPanel = (BorderPane) coinsLoader.load();

                loader = new FXMLLoader();
                loader.setLocation(SME.class.getResource("view/CoinDetailTabPanel.fxml"));                
                TabPane coinTypeDetailPanel = (TabPane) loader.load();
                CoinDetailTabPanelController detailController = loader.getController();
                detailController.setMainLayoutController(mainController);

                // The first coin shown is the first available type, searched from the front. Only
                // for the commemorative tab of an available model, with the skip setting off, is
                // it the last available type, searched from the back. Example: types [A
                // unavailable, B, C] give B normally and C in that case. With no available type,
                // null is passed on.
                CoinType coinType = null;
                if (InstanceHolder.get().isSkipCommemorativeTab() || !model.isAvailable() ||
                        (tabCode != OverviewTab.COMMEMORATIVE_COINSET_TAB.getCode())) {
                    for (CoinType ct: set.getCoinTypes()) {
                        if (ct.isAvailable()) {
                            coinType = ct;
                            break;
                        }
                    }
                } else {
                    for (int i=set.getCoinTypes().size()-1; i >= 0; i--) {
                        CoinType ct = set.getCoinTypes().get(i);
                        if (ct.isAvailable()) {
                            coinType = ct;
                            break;
                        }
                    }
                }
                detailController.showCoin(coinType, model.isAvailable());

                coinsController = (CoinsPanelController) coinsLoader.getController();
                coinsController.setMainLayout(mainController);
                coinsController.setSetLayout(this);                
                // showCoins receives the detail controller, and selectCoin then marks the same
                // coin type that the detail panel already shows.
                coinsController.showCoins(set, model.isAvailable(), detailController);                                
                coinsController.selectCoin(coinType);
                                
                // The left pane holds the coin list and the right pane the details; divider 0 lies
                // between them.
                SplitPane split = new SplitPane();                
                split.getItems().add(coinTypesPanel);
                split.getItems().add(coinTypeDetailPanel);
                                
                // remember last position of the divider
                split.getDividers().get(0).positionProperty().addListener((obs) -> {
                    // save divider position
                    LOGGER.info("Divider position: "+split.getDividerPositions()[0]);
                    // only save once a stored position has been restored
                    if (dividerPosition != null) {
                        dividerPosition = split.getDividerPositions()[0];
                        // The divider fraction is stored through setZoomFactor and read back with
                        // getZoomFactor when the next group tab is built.
                        InstanceHolder.get().setZoomFactor(dividerPosition);
                    }                    
                });
                
                coinHeader.setCenter(split);
                
                newTab.setContent(coinHeader);
                                
                // Group tabs are stored as the kind COMMEMORATIVE_COINSET_TAB or
                // ONE_OF_THE_SETS_TAB; populateTabs maps the latter back to the first tab with a
                // non-negative id.
                if (model.isAvailable())
                   InstanceHolder.get().setActiveTab((tabCode==OverviewTab.COMMEMORATIVE_COINSET_TAB.getCode()) ?
                           OverviewTab.COMMEMORATIVE_COINSET_TAB : OverviewTab.ONE_OF_THE_SETS_TAB);
                else {
                    if (!((CoinValue)model).isCommemorative())
                        InstanceHolder.get().setTabIndex(tabIndex(newTab));
                }
                
                // restore divider position
                split.setDividerPosition(0, InstanceHolder.get().getZoomFactor());
                // Assigned only after the restore, so on the first load the listener sees null and
                // does not write the restored value back; later drags are saved.
                dividerPosition = InstanceHolder.get().getZoomFactor();
                LOGGER.info("Setting position to "+dividerPosition);
            }
            
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        
    }

    /**
     * Returns the tab's position in the pane, counting the overview tab, or the tab count if the
     * tab is absent. This differs from the tab id when groups are skipped. Example: with tabs
     * overview, id 0 and id 2, id 0 is at position 1 and id 2 at position 2.
     */
    private int tabIndex(Tab tab) {
        int index = 0;
        for (Tab t: setTabPane.getTabs()) {
            if (tab.equals(t))
                break;
            index++;
        }
        return index;
    }
    
    /**
     * Fills the tabs of this layout with data.
     */
    public void populateTabs(Collectible model) {
                
        // Assigned first because the tab selections made below run loadTabContent, which reads
        // model.
        this.model = model;
        
        // The remembered tab is read before rebuilding, since loading any tab's content overwrites
        // these InstanceHolder values.
        OverviewTab lastTab = null;
        int lastTabNumber = 0;
        
        if (model.isAvailable())
           lastTab = InstanceHolder.get().getActiveTab();
        else 
           lastTabNumber = InstanceHolder.get().getTabIndex();
        
        setTabPane.getTabs().clear();
                
        Tab tab = new Tab(Translations.translate("OVERVIEW"));
        tab.setId(""+OverviewTab.OVERVIEW_TAB.getCode());
        setTabPane.getTabs().add(tab);
                                
        // Counts every group, shown or not, so a tab's id is its group's position in
        // model.getItems(), which loadTabContent and refreshTabIcons index with.
        int tabIndex = 0;
        
        for (CoinTypeGroup group: model.getItems()) {
            
            if (group.hasAvailable()) {
                String tabTitle = group.getName();

                // For unavailable models whose first group's first coin type is enabled, the
                // two-digit-years setting drops the first two characters of the group name. The
                // same condition marks the tab with user data below, which loadTabContent checks
                // for the test version panel.
                if ((!model.isAvailable()) && 
                        model.getItems().get(0).getCoinTypes().get(0).isEnabled()) {
                    if (InstanceHolder.get().isTwoDigitYears())
                      tabTitle = tabTitle.substring(2);
                }

                // Available models prefix the title with the group's year span. Example: 1999 to
                // 2002 gives 1999-2002, or 99-02 with two-digit years; a single year 2005 gives
                // 2005 or 05.
                if (model.isAvailable()) {
                    String yearsText;
                    if (group.getFirstYear() == group.getLastYear()) {
                        yearsText = ""+group.getFirstYear();
                        if (InstanceHolder.get().isTwoDigitYears())
                            yearsText = yearsText.substring(2);
                    } else {
                        String fromYear = ""+group.getFirstYear();
                        String toYear = ""+group.getLastYear();
                        if (InstanceHolder.get().isTwoDigitYears()) {
                            fromYear = fromYear.substring(2);
                            toYear = toYear.substring(2);
                        }
                        yearsText = fromYear+"-"+toYear;
                    }
                    tabTitle = yearsText+": "+tabTitle;
                }
                
                tab = new Tab(tabTitle);
                tab.setGraphic(new ImageView(model.getImage()));
                tab.setId(tabIndex+"");
                
                if ((!model.isAvailable()) && 
                        model.getItems().get(0).getCoinTypes().get(0).isEnabled()) {
                    tab.setUserData("x");
                }

                setTabPane.getTabs().add(tab);
                
            }
            tabIndex++;
        }
                                        
        if (model.isAvailable()) {
            
            // The commemorative tab appears only when the Issue has a parent group with available
            // coins.
            Issue issue = (Issue) model;
            if ((issue.getParent() != null) && (issue.getParent().hasAvailable())) {
                tab = new Tab(issue.getParent().getName());
                tab.setId(""+OverviewTab.COMMEMORATIVE_COINSET_TAB.getCode());
                setTabPane.getTabs().add(tab);                
            }
            
            if (InstanceHolder.get().isYearsTabEnabled()) {
                // add tab for years list overview
                tab = new Tab(Translations.translate("YEARS_LIST"));
                tab.setId(""+OverviewTab.OVERVIEW_BY_YEARS_TAB.getCode());
                setTabPane.getTabs().add(tab);                
            }
            
            // Selects the first tab whose code equals the stored kind, or, for
            // ONE_OF_THE_SETS_TAB, the first tab in order with an id of zero or more; with nothing
            // stored, no selection is made here.
            if (lastTab != null) {
                for (Tab tab2: setTabPane.getTabs()) {
                    int tabCode = Integer.valueOf(tab2.getId());
                    LOGGER.info("last tab = "+lastTab.getCode()+" compared to "+tabCode);
                    if ((tabCode == lastTab.getCode()) || 
                            ((tabCode >= 0) && (lastTab == OverviewTab.ONE_OF_THE_SETS_TAB))) {
                        setTabPane.getSelectionModel().select(tab2);
                        break;
                    }
                }
            }
        } else {
            // A stored position of 0 leaves the selection alone, and a position past the end is
            // clamped to the last tab. Example: stored 5 with 3 tabs selects position 2.
            if ((lastTabNumber != 0) && (!((CoinValue)model).isCommemorative())) {
                if (lastTabNumber >= setTabPane.getTabs().size()) {
                    lastTabNumber = setTabPane.getTabs().size()-1;
                }
                setTabPane.getSelectionModel().select(lastTabNumber);
            }
        }
        
        // now create the icons
        refreshTabIcons();
    }


    /**
     * Finds the first group containing coinType; if none does, the index equals the group count
     * and the commemorative tab's code is matched instead. Example: groups [G0, G1] with the coin
     * in G1 select the tab with id 1. The tab is selected before the coin because the selection
     * may rebuild content and replace coinsController, so the coin lands in the current panel.
     */
    public void selectCoin(CoinType coinType) {
        
        int tabIndex = 0;
        for (CoinTypeGroup s: model.getItems()) {
            LOGGER.info("Index "+tabIndex+": "+s.getName());
            if (s.containsCoinType(coinType))
                break;
            tabIndex++;
        }
        
        int counter = 0;
        for (Tab tab: setTabPane.getTabs()) {
            LOGGER.info("Tab "+counter+": "+tab.getText());
            if (tab.getId().equals(""+(tabIndex < model.getItems().size() ? tabIndex : OverviewTab.COMMEMORATIVE_COINSET_TAB.getCode())))
                setTabPane.getSelectionModel().select(tab);
            counter++;
        }
        
        if (coinsController != null) {
            coinsController.selectCoin(coinType);
        }
    }

 
    /**
     * Updates the tab icons.
     */
    public void refreshTabIcons() {
        
        if (headerController != null) {
            headerController.refresh();
        }
        
        // Overview statistics are computed once and shared by the overview tab, the years tab and
        // the main layout's tab graphic at the end. Every other tab takes statistics from its own
        // group, chosen by the same id rules as loadTabContent.
        CollectionStatistics statsOverview = model.createFlagged(false);
        
        for (Tab tab: setTabPane.getTabs()) {
            int tabCode = Integer.valueOf(tab.getId());
            
            CollectionStatistics stats = null;
            
            if ((tabCode==OverviewTab.OVERVIEW_TAB.getCode()) ||
                    (tabCode==OverviewTab.OVERVIEW_BY_YEARS_TAB.getCode())) {
                stats = statsOverview;
            } else {
                CoinTypeGroup group = null;
                if (tabCode == OverviewTab.COMMEMORATIVE_COINSET_TAB.getCode()) {
                    group = ((Issue)model).getParent();
                } else {
                    group = model.getItems().get(tabCode);
                }
                stats = group.createFlagged(false);
            }
            
            tab.setGraphic(Utils.createIcon(model, stats, InstanceHolder.get().getSecondaryColorMode()));
        }
                
        mainController.refreshTabGraphic(statsOverview);
    }
    
}
