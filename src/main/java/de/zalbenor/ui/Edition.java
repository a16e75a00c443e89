package de.zalbenor.ui;

public enum Edition {
	/** the edition is the standard one */
	STANDARD(0),
	/** the edition is the professional edition */
	PROFI(1); 

	/** the code to get the enum */
	private final int code;

	Edition(int code) {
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
	public static Edition fromCode(final int mode) {
		// Codes other than 0 and 1 return null.
		Edition result = null;
		switch (mode) {
		case 0:
			result = STANDARD;
			break;
		case 1:
			result = PROFI;
			break;	
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Enum#toString()
	 */
	@Override
	public String toString() {
		// Any constant other than STANDARD is shown with the PROFI key.
		return Translations.translate(equals(STANDARD) ? "STANDARD" : "PROFI");
	}
}
