package de.zalbenor.model;

import de.zalbenor.ui.OverviewTab;
import de.zalbenor.ui.ViewMode;
import de.zalbenor.ui.HeatmapPosition;
import de.zalbenor.ui.IconDisplayMode;
import de.zalbenor.ui.PictureSide;
import de.zalbenor.ui.AlbumColor;
import de.zalbenor.ui.GroupingMode;
import de.zalbenor.ui.MainTab;
import de.zalbenor.ui.SettingsTab;
import de.zalbenor.ui.UpdateInterval;
import de.zalbenor.ui.Utils;
import de.zalbenor.ui.WindowSettings;

import java.time.LocalDate;
import java.util.HashMap;

/**
 * This class holds parameters that deal with
 * current application status and can change 
 * during application lifetime.
 */
public class UserPreferences {
	/**
	 * Start date.
	 */
	private LocalDate startDate = LocalDate.now();	
	/**
	 * Show welcome dialog?
	 */	private boolean showWelcome = true;
	/**
	 * How often to check for updates
	 */
	private UpdateInterval viewMode = UpdateInterval.EVERY_SESSION;
	/**
	 * Active tab enumeration.
	 */
	private OverviewTab activeTab = OverviewTab.OVERVIEW_TAB;
	/**
	 * Active tab.
	 */
	private int tabIndex = 0;
	/**
	 * Default tab when opening settings.
	 */
	private SettingsTab defaultTab = SettingsTab.NUMBER_OF_COPIES_TAB;
	/**
	 * Grouping mode enabled?
	 */
	private boolean groupingEnabled = true;
	/**
	 * Filter text.
	 */
	private String filterText = "";
	/**
	 * Filter label.
	 */
	private String label = "";
	/**
	 * Coin side currently displayed.
	 */
	private PictureSide coinSide = PictureSide.OBVERSE_GREY;
	/**
	 * Show total values for given row and column.
	 */
	private boolean showTotals;
	/**
	 * Show grid?
	 */
	private boolean showGrid;
	/**
	 * Color mode of primary icon.
	 * @see IconDisplayMode
	 */
	private IconDisplayMode primaryColorMode = IconDisplayMode.COLORED_OR_GREY;
	/**
	 * Color mode of secondary icon.
	 * @see IconDisplayMode
	 */
	private IconDisplayMode secondaryColorMode = IconDisplayMode.COLORED_OR_GREY;
	/**
	 * Color mode of tertiary icon.
	 * @see IconDisplayMode
	 */
	private IconDisplayMode tertiaryColorMode = IconDisplayMode.COLORED_OR_GREY;
	/**
	 * Show borders around icon?
	 */
	private boolean showBorders = true;
	/**
	 * Chosen palette of heatmap table.
	 */
	private AlbumColor palette = AlbumColor.BLUE_SINGLE_HUE;
	/**
	 * Current type of items selected in table view.
	 */
	private ViewMode itemType = ViewMode.COINS;
	/**
	 * Alignment of heatmap relative to color legend.
	 */
	private HeatmapPosition alignment = HeatmapPosition.LEFT;
	/**
	 * Primary group by item.
	 */
	private GroupingMode primaryGroupBy = GroupingMode.BY_COUNTRY;
	/**
	 * Secondary group by item.
	 */
	private GroupingMode secondaryGroupBy = GroupingMode.BY_YEAR;
	/**
	 * Tertiary group by item.
	 */
	private GroupingMode tertiaryGroupBy = GroupingMode.BY_COUNTRY;
	/**
	 * Main view.
	 */
	private MainTab view = MainTab.OVERVIEW;
	/**
	 * Show summary information in statistics view?
	 */
	private boolean showSummary = true;
	/**
	 * Show 1ct coin?
	 */
	private boolean showDenom1 = true;
	/**
	 * Show 2ct coin?
	 */
	private boolean showDenom2 = true;
	/**
	 * Show 5ct coin?
	 */
	private boolean showDenom5 = true;
	/**
	 * Show 10ct coin?
	 */
	private boolean showDenom10 = true;
	/**
	 * Show 20ct coin?
	 */
	private boolean showDenom20 = true;
	/**
	 * Show 50ct coin?
	 */
	private boolean showDenom50 = true;
	/**
	 * Show 1€ coin?
	 */
	private boolean showDenom100 = true;	
	/**
	 * Show 2€ coin?
	 */
	private boolean showDenom200 = true;
	/**
	 * Show 2€ commemorative coin?
	 */
	private boolean showDenom200Commemorative = true;
	/**
	 * Selected years.
	 */
	private HashMap yearSelections = new HashMap();
	/**
	 * Application is in update mode.
	 */
	private boolean updating = false;	
	/**
	 * Show names?
	 */
	private boolean showNames = true;
	/**
	 * Compact view mode?
	 */
	private boolean compactView = false;
	
	/**
	 * Show all years or just those selected?
	 */
	private boolean showAllYears = false;
	/**
	 * Zoom level.
	 */
	private int zoomLevel = 1;
	/**
	 * Show mint marks?
	 */
	private boolean showMintMarks = true;
	/**
	 * Show condition?
	 */
	private boolean showCondition = true;
	/**
	 * Show country?
	 */
	private boolean showCountry = true;
	/**
	 * Show rarity?
	 */
	private boolean showRarity = true;
	/**
	 * Settings changed since the collection was saved or read?
	 */
	private boolean showHelp = false;
	/**
	 * Show notes?
	 */
	private boolean showNotes = false;
	/**
	 * Zoom factor.
	 */
	private double zoomFactor = 0.5;
	/**
	 * Settings of selected coin.
	 */
	private WindowSettings selectedCoin = null;
	/**
	 * Commemorative coins in ascending order?
	 */
	private boolean commemorativeCoinsAscending = true;
	/**
	 * Years of a coin in ascending order?
	 */
	private boolean coinsAscending = true;
	/**
	 * Show years with two digits?
	 */
	private boolean twoDigitYears = false;
	/**
	 * Hide unknown years and mints?
	 */
	private boolean hideUnknown = false;
	/**
	 * Track changes of the collection?
	 */
	private boolean trackChanges = false;
	/**
	 * Display numbers complete?
	 */
	private boolean displayNumbersComplete = false;
	/**
	 * Hide coins only issued in collector sets?
	 */
	private boolean hideSetOnly = false;
	/**
	 * Treat coins with the same motif as one?
	 */
	private boolean sameMotif = false;
	/**
	 * Enter copies through the input dialog?
	 */
	private boolean inputDialog = false;
	/**
	 * Setting stored as RDN in the collection file.
	 */
	private boolean rdn = false;
	/**
	 * Skip the commemorative tab when selecting a coin?
	 */
	private boolean skipCommemorativeTab = false;
	/**
	 * Show the years list tab?
	 */
	private boolean yearsTabEnabled = true;
	/**
	 * Ask before data is sent to the server?
	 */
	private boolean askBeforeTransfer = true;
	/**
	 * Debug mode?
	 */
	private boolean debugMode = false;
	
	/**
	 * Is application in update mode?
	 * @return <code>true</code> if so,
	 * <code>false</code> otherwise
	 */
	public boolean isUpdating() {
		// updating is on resetAll's keep list, so resetting the collection settings does not end
		// update mode.
		return updating;
	}

	/**
	 * Set update mode.
	 * @param updating whether in update mode
	 */
	public void setUpdating(  boolean updating  ) {
		this.updating  = updating ;
	}
	
	/**
	 * Is denomination enabled?
	 * @return enabled
	 */
	public boolean isDenominationEnabled( Denomination denom ) {
		// denom must not be null, because its value is read unconditionally.
		boolean enabled = false;
		// Only the literal values below are matched. Any other value falls through every case and
		// the denomination counts as disabled.
		int denomVal = denom.getValue();
		switch( denomVal ) {
		case 1: 
			enabled = showDenom1;
			break;
		case 2: 
			enabled = showDenom2;
			break;
		case 5: 
			enabled = showDenom5;
			break;
		case 10: 
			enabled = showDenom10;
			break;
		case 20: 
			enabled = showDenom20;
			break;
		case 50: 
			enabled = showDenom50;
			break;
		case 100: 
			enabled = showDenom100;
			break;
		case 200: 
			// The commemorative flag splits only the value 200; for every other value it is
			// ignored.
			if ( denom.isCommemorative() ) {
				enabled = showDenom200Commemorative;
			} else {
				enabled = showDenom200;
			}
			break;
		}
		return enabled;
	}
	
	/**
	 * Is grouping mode enabled?
	 * @return enabled
	 */
	public boolean isGroupingEnabled() {
		return groupingEnabled;
	}
	
	/**
	 * Enable grouping mode.
	 * @param groupingEnabled enable?
	 */
	public void setGroupingEnabled( boolean groupingEnabled ) {
		this.groupingEnabled = groupingEnabled;
	}
	
	/**
	 * Get filter text
	 * @return filter text
	 */
	public String getFilterText() {
		return filterText;
	}
	
	/**
	 * Set filter text.
	 * @param filterText filter text
	 */
	public void setFilterText( String filterText ) {
		this.filterText = filterText;
	}
	
	/**
	 * Get current coin side.
	 * @return current coin side
	 */
	public PictureSide getCoinSide() {
		return coinSide;
	}
	
	/**
	 * Set current coin side.
	 * @param coinSide current coin side
	 */
	public void setCoinSide( PictureSide coinSide ) {
		this.coinSide = coinSide;
	}
	
	/**
	 * Get default icon display mode.
	 * @see IconDisplayMode
	 */
	public IconDisplayMode defaultColorMode() {
		// This returns the mode for code 5 every time and never reads the primary, secondary or
		// tertiary modes stored here.
		return IconDisplayMode.fromCode( 5 );
	}

	/**
	 * Return state of Show names switch.
	 * @return state of Show names switch
	 */
	public boolean isShowNames() {
		return showNames;
	}

	/**
	 * Set state of Show names switch.
	 * @param showNames state of Show names switch
	 */
	public void setShowNames(boolean showNames) {
		this.showNames = showNames;
	}

	/**
	 * Return state of Show borders switch.
	 * @return state of Show Borders switch
	 */
	public boolean isShowBorders() {
		return showBorders;
	}

	/**
	 * Set state of Show borders switch.
	 * @param showBorders state of Show Borders switch
	 */
	public void setShowBorders(boolean showBorders) {
		this.showBorders = showBorders;
	}
	
	/**
	 * Get start date.
	 * @return start date
	 */
	public LocalDate getStartDate() {
		return startDate;
	}

	/**
	 * Set start date.
	 * @param startDate start date
	 */
	public void setStartDate( LocalDate startDate ) {
		// resetAll replaces this with the date of the reset, not the date the object was first
		// built.
		this.startDate = startDate;
	}
	
	/**
	 * Show welcome?
	 * @return show welcome state
	 */
	public boolean isShowWelcome() {
		return showWelcome;
	}

	/**
	 * Set show welcome status.
	 * @param showWelcome show welcome state
	 */
	public void setShowWelcome(boolean showWelcome) {
		this.showWelcome = showWelcome;
	}
	
	/**
	 * Get view mode.
	 * @return view mode
	 */
	public de.zalbenor.ui.UpdateInterval getViewMode() {
		 return viewMode;
	}

	/**
	 * Set view mode.
	 * @param value the new value
	 */
	public void setViewMode( de.zalbenor.ui.UpdateInterval value) {
		viewMode = value;
	}
	
	/**
	 * Get chosen palette.
	 * @return chosen palette
	 */
	public AlbumColor getPalette() {
		return palette;
	}

	/**
	 * Set color palette.
	 * @param palette color palette
	 */
	public void setPalette( AlbumColor palette ) {
		this.palette = palette;
	}
	
	/**
	 * Get group by configuration.
	 * @return primary group by configuration setting
	 */
	public GroupingMode getPrimaryGroupBy() {
		return primaryGroupBy;
	}
	
	/**
	 * Get secondary group by configuration setting.
	 * @return secondary group by configuration setting
	 */
	public GroupingMode getSecondaryGroupBy() {
		return secondaryGroupBy;
	}
	
	/**
	 * Get tertiary group by configuration setting.
	 * @return tertiary group by configuration setting
	 */
	public GroupingMode getTertiaryGroupBy() {
		// The default is BY_COUNTRY, the same as the primary level. Nothing here keeps the three
		// grouping levels distinct.
		return tertiaryGroupBy;
	}
	
	/**
	 * Get view
	 * @return view
	 */
	public MainTab getView() {
		return view;
	}

	/**
	 * Set primary group by configuration setting.
	 * @param primaryGroupBy primary group by configuration setting
	 */
	public void setPrimaryGroupBy( GroupingMode primaryGroupBy) {
		this.primaryGroupBy = primaryGroupBy;
	}
	
	/**
	 * Set secondary group by configuration setting.
	 * @param secondaryGroupBy secondary group by configuration setting
	 */
	public void setSecondaryGroupBy( GroupingMode secondaryGroupBy) {
		this.secondaryGroupBy = secondaryGroupBy;
	}
	
	/**
	 * Set tertiary group by configuration setting.
	 * @param tertiaryGroupBy tertiary group by configuration setting
	 */
	public void setTertiaryGroupBy( GroupingMode tertiaryGroupBy) {
		this.tertiaryGroupBy = tertiaryGroupBy;
	}
	
	/**
	 * Set view.
	 * @param view the view
	 */
	public void setView( MainTab view) {
		this.view = view;
	}
	
	/**
	 * Remember state of Show totals switch.
	 * @return state of Show total switch
	 */
	public boolean isShowTotals() {
		return showTotals;
	}

	/**
	 * Remember state of Show totals switch.
	 * @param showTotals state of Show total switch
	 */
	public void setShowTotals(boolean showTotals) {
		this.showTotals = showTotals;
	}
	
	/**
	 * Remember state of showGrid flag.
	 * @return state of Show Grid flag
	 */
	public boolean isShowGrid() {
		// The field has no initializer, so it starts false and resetAll sets it back to false.
		return showGrid;
	}

	/**
	 * Set state of Show Grid flag.
	 * @param showGrid state of Show Grid flag
	 */
	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
	}


	/**
	 * Get active tab enumeration.
	 * @return active tab enumeration
	 */
	public OverviewTab getActiveTab() {
	    return this.activeTab;
	}

	/**
	 * Set active tab enumeration.
	 * @param activeTab active tab enumeration
	 */
	public void setActiveTab( OverviewTab activeTab) {
	    this.activeTab = activeTab;
	}

	/**
	 * Get active tab.
	 * @return active tab
	 */


	public int getTabIndex() {
	    // tabIndex and activeTab are stored separately, and setting one does not update the other.
	    return tabIndex;
	}
	/**
	 * Set active tab.
	 * @param tabIndex active tab
	 */
	public void setTabIndex( int tabIndex) {
	    this.tabIndex = tabIndex;
	}

	/**
	 * Get icon color mode.
	 * @return icon color mode
	 * @see IconDisplayMode
	 */
	public IconDisplayMode getPrimaryColorMode() {
		return primaryColorMode;
	}

	/**
	 * Set icon color mode.
	 * @param colorMode icon color mode
	 */
	public void setPrimaryColorMode( IconDisplayMode colorMode) {
		this.primaryColorMode = colorMode;
	}
	
	
	/**
	 * Get color mode of secondary icon.
	 * @return color mode of secondary icon
	 * @see IconDisplayMode
	 */
	public IconDisplayMode getSecondaryColorMode() {
		return secondaryColorMode;
	}

	/**
	 * Set color mode of secondary icon.
	 * @param colorMode color mode of secondary coin.
	 */
	public void setSecondaryColorMode( IconDisplayMode colorMode) {
		this.secondaryColorMode = colorMode;
	}
	
	/**
	 * Get color mode tertiary icon.
	 * @return color mode of tertiary icon
	 * @see IconDisplayMode
	 */
	public IconDisplayMode getTertiaryColorMode() {
		return tertiaryColorMode;
	}

	/**
	 * Set color mode of tertiary icon.
	 * @param colorMode color mode of tertiary icon.
	 */
	public void setTertiaryColorMode( IconDisplayMode colorMode) {
		this.tertiaryColorMode = colorMode;
	}

	/**
	 * Get the view scope.
	 * @return view scope i.e. item type
	 * @see de.zalbenor.ui.ViewMode
	 */
	public ViewMode getItemType() {
		return itemType;
	}

	/**
	 * Set item type i.e. scope of view.
	 * @param itemType current item type
	 * @see de.zalbenor.ui.ViewMode
	 */
	public void setItemType(ViewMode itemType) {
		this.itemType = itemType;
	}

	/**
	 * Get alignment of heatmap relative to color legend.
	 * @return alignment of heatmap relative to color legend
	 * @see HeatmapPosition
	 */
	public HeatmapPosition getAlignment() {
		return alignment;
	}

	/**
	 * Set alignment of heatmap relative to color legend.
	 * @param alignment of heatmap relative to color legend
	 * @see HeatmapPosition
	 */
	public void setAlignment( HeatmapPosition alignment) {
		this.alignment = alignment;
	}

	/**
	 * Get show summary information at bottom of view.
	 * @return state of Show summary information switch
	 */
	public boolean isShowSummary() {
		return showSummary;
	}

	/**
	 * Set show summary information at bottom of view.
	 * @param showSummary state of Show summary information switch
	 */
	public void setShowSummary(boolean showSummary) {
		this.showSummary = showSummary;
	}

	/**
	 * Get show 1ct coin.
	 * @return state of Show 1ct coin switch
	 */
	public boolean isShowDenom1() {
		return showDenom1;
	}

	/**
	 * Set show 1ct coin.
	 * @param showDenom1 state of Show 1ct coin switch
	 */
	public void setShowDenom1(boolean showDenom1) {
		this.showDenom1 = showDenom1;
	}

	/**
	 * Get show 2ct coin.
	 * @return state of Show 2ct coin switch
	 */
	public boolean isShowDenom2() {
		return showDenom2;
	}

	/**
	 * Set show 2ct coin.
	 * @param showDenom2 state of Show 2ct coin switch
	 */
	public void setShowDenom2(boolean showDenom2) {
		this.showDenom2 = showDenom2;
	}	

	/**
	 * Get show 5ct coin.
	 * @return state of Show 5ct coin switch
	 */
	public boolean isShowDenom5() {
		return showDenom5;
	}

	/**
	 * Set show 5ct coin.
	 * @param showDenom5 state of Show 5ct coin switch
	 */
	public void setShowDenom5( boolean showDenom5 ) {
		this.showDenom5 = showDenom5;
	}

	/**
	 * Get show 10ct coin.
	 * @return state of Show 10ct coin switch
	 */
	public boolean isShowDenom10() {
		return showDenom10;
	}

	/**
	 * Set show 10ct coin.
	 * @param showDenom10 state of Show 10ct coin switch
	 */
	public void setShowDenom10( boolean showDenom10 ) {
		this.showDenom10 = showDenom10;
	}

	/**
	 * Get show 20ct coin.
	 * @return state of Show 20ct coin switch
	 */
	public boolean isShowDenom20() {
		return showDenom20;
	}

	/**
	 * Set show 20ct coin.
	 * @param showDenom20 state of Show 20ct coin switch
	 */
	public void setShowDenom20( boolean showDenom20 ) {
		this.showDenom20 = showDenom20;
	}

	/**
	 * Get show 50ct coin.
	 * @return state of Show 50ct coin switch
	 */
	public boolean isShowDenom50() {
		return showDenom50;
	}

	/**
	 * Set show 50ct coin.
	 * @param showDenom50 state of Show 50ct coin switch
	 */
	public void setShowDenom50(boolean showDenom50 ) {
		this.showDenom50 = showDenom50;
	}

	/**
	 * Get show 1€ coin.
	 * @return state of Show 1€ coin switch
	 */
	public boolean isShowDenom100() {
		return showDenom100;
	}

	/**
	 * Set show 1€ coin.
	 * @param showDenom100 state of Show 1€ coin switch
	 */
	public void setShowDenom100(boolean showDenom100 ) {
		this.showDenom100 = showDenom100;
	}

	/**
	 * Get show 2€ coin.
	 * @return state of Show 2€ coin switch
	 */
	public boolean isShowDenom200() {
		return showDenom200;
	}

	/**
	 * Set show 2€ coin.
	 * @param showDenom200 state of Show 2€ coin switch
	 */
	public void setShowDenom200(boolean showDenom200 ) {
		this.showDenom200 = showDenom200;
	}

	/**
	 * Get show 2€ commemorative coin.
	 * @return state of Show 2€ commemorative coin switch
	 */
	public boolean isShowDenom200Commemorative() {
		return showDenom200Commemorative;
	}

	/**
	 * Set show 2€ commemorative coin.
	 * @param showDenom200Commemorative state of Show 2€ commemorative coin switch
	 */
	public void setShowDenom200Commemorative(boolean showDenom200Commemorative ) {
		this.showDenom200Commemorative = showDenom200Commemorative;
	}
	/**
	 * Is year selected?
	 * @param year year to check whether selected in settings.
	 */
	public boolean isYearSelected( int year ) {
		// This passes assume as false, so it is true only while show-all-years is on and the year
		// was stored as checked.
		return isYearChecked( year, false );
	}

	/**
	 * Check whether current year is checked in settings.
	 * If <code>assume == true</code>, 
	 * assume current year is supposed to be selected in settings.
	 * @param year year in question
	 * @param assume fictively check year
	 * @return whether current year is checked in settings
	 */
	public boolean isYearChecked( int year, boolean assume ) {
		// The stored selections are consulted only when assume is true or show-all-years is on.
		// Otherwise the result is false, whatever was stored.
		if ( (assume) || isShowAllYears() ) {
			// The int year is boxed to an Integer key, matching the keys setYearChecked stores. A
			// year never stored gives null and therefore false.
			Boolean value = (Boolean)yearSelections.get( year );
			if ( value != null ) {
				return value.booleanValue();
			}
		}
		return false;
	}

    /**
     * Set year as selected.
     * @param year year
     * @param checked selected?
     */
	public void setYearChecked( int year, boolean checked ) {
		// This overwrites any earlier value for the year; entries are never removed here.
		yearSelections.put( year,  checked );
    }

	/**
	 * Get compact view.
	 * @return compact view
	 */
	public boolean isCompactView() {
		return compactView;
	}

	/**
	 * Set compact view.
	 * @param compactView state of Compact view switch
	 */
	public void setCompactView(boolean compactView) {
		this.compactView = compactView;
	}
	
	/**
	 * Show all years.
	 * @return state of Show all years switch
	 */
	public boolean isShowAllYears() {
		return showAllYears;
	}

	/**
	 * Set show all years state.
	 * @param showAllYears state of Show all years switch
	 */
	public void setShowAllYears(boolean showAllYears) {
		this.showAllYears = showAllYears;
	}
	
	/**
	 * Get default tab in settings dialog.
	 * @return default tab in settings dialog
	 */
	public SettingsTab getDefaultTab() {
		return defaultTab;
	}

	/**
	 * Set default tab in settings dialog.
	 * @param defaultTab  default tab in settings dialog
	 */
	public void setDefaultTab( SettingsTab defaultTab) {
		this.defaultTab = defaultTab;
	}

	/**
	 * Settings changed since the collection was saved or read?
	 * @return whether the settings changed
	 */
	public boolean isSettingsChanged() {
		// The value is stored in the field showHelp, so code that works on field names, such as
		// resetAll, sees it under that name.
		return showHelp;
	}
	
	/**
	 * Set whether the settings changed since the collection was saved or read.
	 * @param settingsChanged whether the settings changed
	 */
	public void setSettingsChanged(boolean settingsChanged) {
		this.showHelp = settingsChanged;
	}
	
	/**
	 * Get label filter.
	 * @return label filter
	 */
	public String getLabel() {
	    return label;
	}

	public void setLabel(String label) {
	    this.label = label;
	}
	
	/**
	 * Get zoom level of application. 
	 * @return application zoom level
	 */
	public int getZoomLevel() {
		return zoomLevel;
	}
	
	/**
	 * Set zoom level of application.
	 * @param zoomLevel target zoom level
	 */
	public void setZoomLevel( int zoomLevel ) {
		this.zoomLevel = zoomLevel;
	}

	/**
	 * Get zoom factor of application. 
	 * @return application zoom factor
	 */
	public double getZoomFactor() {
		// No range is checked. resetAll keeps this value but sets zoomLevel back to 1.
		return zoomFactor;
	}
	
	/**
	 * Set zoom factor of application. 
	 * @param zoomFactor target zoom factor
	 */
	public void setZoomFactor( double zoomFactor ) {
		this.zoomFactor = zoomFactor;
	}

	/**
	 * Get currently selected coin.
	 * @return currently selected coin
	 */
	public WindowSettings getSelectedCoin() {
		// This may be null, which is also its initial value, and resetAll leaves it untouched.
		return selectedCoin;
	}

	/**
	 * Set currently selected coin.
	 * @param selectedCoin currently selected coin
	 */
	public void setSelectedCoin( WindowSettings selectedCoin ) {
		this.selectedCoin = selectedCoin;
	}

	/**
	 * Get show rarity.
	 * @return state of Show rarity switch
	 */
	public boolean isShowRarity() {
		return showRarity;
	}
	
	/**
	 * Set show rarity.
	 * @param showRarity state of Show rarity switch
	 */
	public void setShowRarity(boolean showRarity) {
		this.showRarity = showRarity;
	}
	
	/**
	 * Get show mint marks.
	 * @return state of Show mint marks switch
	 */
	public boolean isShowMintMarks() {
		return showMintMarks;
	}

	/**
	 * Set show mint marks.
	 * @param showMintMarks state of Show mint marks switch
	 */
	public void setShowMintMarks(boolean showMintMarks) {
		this.showMintMarks = showMintMarks;
	}
	
	/**
	 * Get show condition.
	 * @return state of Show condition switch
	 */
	public boolean isShowCondition() {
		return showCondition;
	}

	/**
	 * Set show condition.
	 * @param showCondition state of Show condition switch
	 */
	public void setShowCondition(boolean showCondition) {
		this.showCondition = showCondition;
	}
	
	/**
	 * Get show country.
	 * @return state of Show country switch
	 */
	public boolean isShowCountry() {
		return showCountry;
	}

	/**
	 * Set show country.
	 * @param showCountry state of Show country switch
	 */
	public void setShowCountry(boolean showCountry) {
		this.showCountry = showCountry;
	}
	
	/**
	 * Get show notes.
	 * @return state of Show notes switch
	 */
	public boolean isShowNotes() {
		return showNotes;
	}

	/**
	 * Set show notes state.
	 * @param showNotes state of Show notes switch
	 */
	public void setShowNotes(boolean showNotes) {
		this.showNotes = showNotes;
	}
	
	/**
	 * Initialize year selections.
	 */
	public void resetYearSelections(){
		// Show-all-years is switched off first, so afterwards isYearSelected returns false for
		// every year, whatever the map holds.
		showAllYears = false;
		int maxYear = Utils.lastYear(false);
		// This writes false for each year from 1999 through Utils.lastYear(false) instead of
		// clearing the map, so entries outside that range keep their old values. For example, if
		// lastYear returned 2025, 27 entries are written. A last year before 1999 writes nothing.
		for ( int year = 1999; year <= maxYear; year++ ) {
			setYearChecked( year, false ); 
		}
	}

	/**
	 * Commemorative coins in ascending order?
	 * @return state of the switch
	 */
	public boolean isCommemorativeCoinsAscending() {
		return commemorativeCoinsAscending;
	}

	/**
	 * Set commemorative coins in ascending order.
	 * @param commemorativeCoinsAscending state of the switch
	 */
	public void setCommemorativeCoinsAscending(boolean commemorativeCoinsAscending) {
		this.commemorativeCoinsAscending = commemorativeCoinsAscending;
	}

	/**
	 * Years of a coin in ascending order?
	 * @return state of the switch
	 */
	public boolean isCoinsAscending() {
		return coinsAscending;
	}

	/**
	 * Set years of a coin in ascending order.
	 * @param coinsAscending state of the switch
	 */
	public void setCoinsAscending(boolean coinsAscending) {
		this.coinsAscending = coinsAscending;
	}

	/**
	 * Show years with two digits?
	 * @return state of the switch
	 */
	public boolean isTwoDigitYears() {
		return twoDigitYears;
	}

	/**
	 * Set show years with two digits.
	 * @param twoDigitYears state of the switch
	 */
	public void setTwoDigitYears(boolean twoDigitYears) {
		this.twoDigitYears = twoDigitYears;
	}

	/**
	 * Hide unknown years and mints?
	 * @return state of the switch
	 */
	public boolean isHideUnknown() {
		return hideUnknown;
	}

	/**
	 * Set hide unknown years and mints.
	 * @param hideUnknown state of the switch
	 */
	public void setHideUnknown(boolean hideUnknown) {
		this.hideUnknown = hideUnknown;
	}

	/**
	 * Track changes of the collection?
	 * @return state of the switch
	 */
	public boolean isTrackChanges() {
		return trackChanges;
	}

	/**
	 * Set track changes of the collection.
	 * @param trackChanges state of the switch
	 */
	public void setTrackChanges(boolean trackChanges) {
		this.trackChanges = trackChanges;
	}

	/**
	 * Display numbers complete?
	 * @return state of the switch
	 */
	public boolean isDisplayNumbersComplete() {
		return displayNumbersComplete;
	}

	/**
	 * Set display numbers complete.
	 * @param displayNumbersComplete state of the switch
	 */
	public void setDisplayNumbersComplete(boolean displayNumbersComplete) {
		this.displayNumbersComplete = displayNumbersComplete;
	}

	/**
	 * Hide coins only issued in collector sets?
	 * @return state of the switch
	 */
	public boolean isHideSetOnly() {
		return hideSetOnly;
	}

	/**
	 * Set hide coins only issued in collector sets.
	 * @param hideSetOnly state of the switch
	 */
	public void setHideSetOnly(boolean hideSetOnly) {
		this.hideSetOnly = hideSetOnly;
	}

	/**
	 * Treat coins with the same motif as one?
	 * @return state of the switch
	 */
	public boolean isSameMotif() {
		return sameMotif;
	}

	/**
	 * Set treat coins with the same motif as one.
	 * @param sameMotif state of the switch
	 */
	public void setSameMotif(boolean sameMotif) {
		this.sameMotif = sameMotif;
	}

	/**
	 * Catalog data loaded?
	 * @return true once the countries of the catalog are read
	 */
	public boolean isDataLoaded() {
		// No field backs this. It reflects whether Utils.getItems() currently holds entries, so
		// resetAll does not change it.
		return !Utils.getItems().isEmpty();
	}

	/**
	 * Ask before data is sent to the server?
	 * @return state of the switch
	 */
	public boolean isAskBeforeTransfer() {
		return askBeforeTransfer;
	}

	/**
	 * Set ask before data is sent to the server.
	 * @param askBeforeTransfer state of the switch
	 */
	public void setAskBeforeTransfer(boolean askBeforeTransfer) {
		this.askBeforeTransfer = askBeforeTransfer;
	}

	/**
	 * Debug mode?
	 * @return state of the switch
	 */
	public boolean isDebugMode() {
		// resetAll keeps this value, as it does askBeforeTransfer.
		return debugMode;
	}

	/**
	 * Set debug mode.
	 * @param debugMode state of the switch
	 */
	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	/**
	 * Enter copies through the input dialog?
	 * @return state of the switch
	 */
	public boolean useInputDialog() {
		return inputDialog;
	}

	/**
	 * Set enter copies through the input dialog.
	 * @param inputDialog state of the switch
	 */
	public void setInputDialog(boolean inputDialog) {
		this.inputDialog = inputDialog;
	}

	/**
	 * Get setting stored as RDN.
	 * @return state of the switch
	 */
	public boolean getRdn() {
		return rdn;
	}

	/**
	 * Set setting stored as RDN.
	 * @param rdn state of the switch
	 */
	public void setRdn(boolean rdn) {
		this.rdn = rdn;
	}

	/**
	 * Skip the commemorative tab when selecting a coin?
	 * @return state of the switch
	 */
	public boolean isSkipCommemorativeTab() {
		// This class has no setter for this field, so besides its initializer only resetAll writes
		// it, with the default false.
		return skipCommemorativeTab;
	}

	/**
	 * Show the years list tab?
	 * @return state of the switch
	 */
	public boolean isYearsTabEnabled() {
		// Without a setter this stays at its default true, also after resetAll.
		return yearsTabEnabled;
	}

	/**
	 * Reset the settings of the collection to their defaults. The window
	 * settings of the program and the switches of the session stay.
	 */
	public void resetAll() {
		// Building this throwaway instance runs every field initializer, so the defaults follow
		// the declarations above with no second list to keep in step.
		UserPreferences defaults = new UserPreferences();
		// Fields are matched by their names as strings. Renaming one of these fields without
		// changing this list makes resetAll overwrite it.
		java.util.List<String> kept = java.util.List.of("selectedCoin", "zoomFactor", "askBeforeTransfer", "debugMode", "updating");
		try {
			// getDeclaredFields covers every field declared in this class, so a new field is reset
			// unless it is listed in kept. A final field would make set throw
			// IllegalAccessException, which is rethrown as IllegalStateException. A static field
			// would be written for every instance at once.
			for (java.lang.reflect.Field field : UserPreferences.class.getDeclaredFields()) {
				if (!kept.contains(field.getName())) {
					// Each field takes its value from a fresh instance, so defaults come from the
					// field initializers. startDate becomes the day of the reset, and
					// yearSelections becomes a new empty map shared with nothing. Fields without
					// an initializer, such as showTotals and showGrid, become false. showHelp is
					// not in kept, so the settings-changed flag always ends up false.
					field.set(this, field.get(defaults));
				}
			}
		} catch (IllegalAccessException e) {
			// With all fields non-final this is not reached. This class may read and write its own
			// private fields through reflection without setAccessible.
			throw new IllegalStateException(e);
		}
	}
}
