package de.zalbenor.ui;

/**
 * The different values of the type of an engraver, that was used to engrave a coin.
 *
 */
public enum EngraverType {
	/** any other type */
	OTHER (-1, "OTHER"),
	/** the mint master */
	MINT_MASTER (0, "MINT_MASTER"),
	/** the engraver */
	ENGRAVER (1, "ENGRAVER");

	/** the code to get the enum */
	private final int code;
	/**
	 * the translation key for the enum
	 */
	private final String key;

	private EngraverType(int code, String key) {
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
	public static EngraverType fromCode(final int mode) {
		// Every code except 0 and 1 maps to OTHER, so -1 and unknown codes give the same result
		// and this never returns null.
		EngraverType result = null;
		switch (mode) {
		case 0:
			result = MINT_MASTER;
			break;
		case 1:
			result = ENGRAVER;
			break;
		default:
			result = OTHER;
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
