package de.zalbenor.ui;

/**
 * Display choice for country names, codes 0 and 1, resolved by fromCode.
 */
public enum CountryNameFormat {
	/** show the full country name */
	FULL_COUNTRY_NAME(0, "COUNTRY_NAMES"),
	/** only display the country code */
	JUST_COUNTRY_CODE(1, "COUNTRY_CODES");

	/**
	 * the code to get the enum
	 */
	private final int code;
	/**
	 * the translation key for the enum
	 */
	private final String key;

	private CountryNameFormat(int code, String key) {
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
	public static CountryNameFormat fromCode(final int mode) {
		// Codes other than 0 and 1 return null.
		CountryNameFormat result = null;
		switch (mode) {
		case 0:
			result = FULL_COUNTRY_NAME;
			break;
		case 1:
			result = JUST_COUNTRY_CODE;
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
