package de.zalbenor.ui;

/**
 * Different choices to filter which coins are displayed depending on the number of pieces in the collection.
 *
 */
public enum CollectionFilter {

	/** the coins that are not in the collection are shown */
	MISSING_IN_THE_COLLECTION (0, "FILTER_MISSING_IN_THE_COLLECTION"),
	/** the coins that have exactly one piece in the collection are shown */
	ONE_PIECE_IN_THE_COLLECTION (1, "FILTER_ONE_PIECE_IN_THE_COLLECTION"),
	/** the coins that have multiple pieces in the collection are shown */
	MULTIPLE_PIECES_IN_THE_COLLECTION (2, "FILTER_MULTIPLE_PIECES_IN_THE_COLLECTION");

	/**
	 * the code to get the enum
	 */
	private final int code;
	/**
	 * the translation key for the enum
	 */
	private final String key;

	/**
	 * Codes 0 to 2 are resolved by fromCode; keep its switch in step with the constants.
	 */
	private CollectionFilter(int code, String key) {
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
	public static CollectionFilter fromCode(final int mode) {
		// Any other code returns null.
		CollectionFilter result = null;
		switch (mode) {
		case 0:
			result = MISSING_IN_THE_COLLECTION;
			break;
		case 1:
			result = ONE_PIECE_IN_THE_COLLECTION;
			break;
		case 2:
			result = MULTIPLE_PIECES_IN_THE_COLLECTION;
			break;		
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Enum#toString()
	 */
	@Override
	public String toString() {
		// Shown text comes from Translations by the key, e.g. FILTER_MISSING_IN_THE_COLLECTION.
		return Translations.translate(key);
	}
}
