package de.zalbenor.ui;

/**
 * Album colours chosen by a numeric code. The text shown for each comes from Translations using
 * its key.
 */
public enum AlbumColor {

	/** single colored album in blue */
	BLUE_SINGLE_HUE(0, "BLUE"),
	/** single colored album in green */
	GREEN_SINGLE_HUE(1, "GREEN"),
	/** single colored album in red */
	RED_SINGLE_HUE(2, "RED"),
	/** single colored album in purple */
	PURPLE_SINGLE_HUE(3, "PURPLE"),
	/** multi colored album - velvet colored  */
	VELVET_MULTI_HUE(4, "VELVET"),
	/** multi colored album - pinkish */
	PINK_MULTI_HUE(5, "PINK"),
	/** multi colored album - orange/ochre */
	ORANGE_MULTI_HUE(6, "ORANGE"),
	/** single colored album in black */
	BLACK_SINGLE_HUE(7, "BLACK");

	/**
	 * the code to get the enum
	 */
	private final int code;
	/**
	 * the translation key for the enum
	 */
	private final String key;

	private AlbumColor(int code, String key) {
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
	public static AlbumColor fromCode(final int mode) {
		// Codes outside 0 to 7 match no case and return null, so callers must handle a missing
		// colour.
		AlbumColor result = null;
		switch (mode) {
		case 0:
			result = BLUE_SINGLE_HUE;
			break;
		case 1:
			result = GREEN_SINGLE_HUE;
			break;
		case 2:
			result = RED_SINGLE_HUE;
			break;
		case 3:
			result = PURPLE_SINGLE_HUE;
			break;
		case 4:
			result = VELVET_MULTI_HUE;
			break;
		case 5:
			result = PINK_MULTI_HUE;
			break;
		case 6:
			result = ORANGE_MULTI_HUE;
			break;	
		case 7:
			result = BLACK_SINGLE_HUE;
			break;	
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Enum#toString()
	 */
	@Override
	public String toString() {
		// The displayed name follows the current translation, not the constant name.
		return Translations.translate(key);
	}
}
