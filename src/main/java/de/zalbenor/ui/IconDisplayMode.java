package de.zalbenor.ui;

/**
 * How the country collection icons are drawn; codes 0 to 5 map to the constants in fromCode.
 */
public enum IconDisplayMode {
	/** no icons are displayed */
	NO_ICON(0, "NO_ICONS"),
	/** for each country the collection icon is always colored */
	ALWAYS_COLORED(1, "ALWAYS_ICONS"),
	/** the collection icon of the country is only shown if the collection is complete */
	COLORED_OR_NO(2, "ICONS_IF_COMPLETE"),
	/** the collection icon of the country is colored if the collection is complete, grey otherwise */
	COLORED_OR_GREY(3, "COLOURED_ICONS_IF_COMPLETE"),
	/** like COLORED_OR_NO, judged by the standard mode */
	COLORED_OR_NO_STANDARD_MODE(4, "ICONS_IF_COMPLETE_STANDARD"),
	/** like COLORED_OR_GREY, judged by the standard mode */
	COLORED_OR_GREY_STANDARD_MODE(5, "COLOURED_ICONS_IF_COMPLETE_STANDARD");

	/** the code to get the enum */
	private final int code;
	/**
	 * the translation key for the enum
	 */
	private final String key;


	private IconDisplayMode(int code, String key) {
		this.code = code;
		this.key = key;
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
	public static IconDisplayMode fromCode(final int mode) {
		// Codes outside 0 to 5 return null. A new mode needs its own case here as well as a
		// constant.
		IconDisplayMode result = null;
		switch (mode) {
		case 0:
			result = NO_ICON;
			break;
		case 1:
			result = ALWAYS_COLORED;
			break;
		case 2:
			result = COLORED_OR_NO;
			break;	
		case 3:
			result = COLORED_OR_GREY;
			break;	
		case 4:
			result = COLORED_OR_NO_STANDARD_MODE;
			break;	
		case 5:
			result = COLORED_OR_GREY_STANDARD_MODE;
			break;	
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Enum#toString()
	 */
	@Override
	public String toString() {
		return Translations.translate(key);
	}
}
