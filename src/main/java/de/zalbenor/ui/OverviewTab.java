package de.zalbenor.ui;

/**
 * Holds the values of the tabs the overview tab in the browse view can have.
 *
 */
public enum OverviewTab {
	/** the main overview tab  */
	OVERVIEW_TAB (-1),
	/** the tab with the standard picture and the coin list for that coinset */
	COMMEMORATIVE_COINSET_TAB (-2),
	/** the tab with the grid of countries and the coins held from it for each year */
	OVERVIEW_BY_YEARS_TAB (-3),
	/** the tab with the coin set's list */
	ONE_OF_THE_SETS_TAB (-4);

	/** the code to get the enum */
	private final int code;

	/**
	 * Codes are negative, from -1 to -4.
	 */
	private OverviewTab(int code) {
		this.code = code;
	}

	/**
	 * Getter for code
	 * 
	 * @return the code
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Get requested enum using given code 
	 * 
	 * @param mode number to get an enum for 
	 * @return related enum
	 */
	public static OverviewTab fromCode(final int mode) {
		// Codes without a case fall back to OVERVIEW_TAB, so this never returns null.
		OverviewTab result = null;
		switch (mode) {
		case -1:
			result = OVERVIEW_TAB;
			break;
		case 0:
			result = ONE_OF_THE_SETS_TAB;
			break;
		case 1:
			result = COMMEMORATIVE_COINSET_TAB;
			break;
		case 2:
			result = OVERVIEW_BY_YEARS_TAB;
			break;
		default:
			result = OVERVIEW_TAB;
			break;	
		}
		return result;
	}
}
