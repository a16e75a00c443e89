package de.zalbenor.ui;

/**
 * Holds the values of the choice how the coin pictures should be displayed in the browse view .
 *
 */
public enum PictureSide {
	/** no picture is displayed */
	NO_PICTURE (0, "NO_PICTURE"),
	/** display the backside */
	REVERSE (1, "BACKSIDE"),
	/** display a greyscale of the backside */
	REVERSE_GREY (2, "BACKSIDE_GREY"),
	/** display the frontside */
	OBVERSE (3, "FRONTSIDE"),
	/** display a greyscale of the frontside */
	OBVERSE_GREY (4, "FRONTSIDE_GREY");

	/**
	 * the code to get the enum
	 */
	private final int code;
	/**
	 * the translation key for the enum
	 */
	private final String key;

	private PictureSide(int code, String key) {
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
	public static PictureSide fromCode(final int mode) {
		// Codes 1 and 2 are the reverse, 3 and 4 the obverse, the even one of each pair in grey.
		// Codes outside 0 to 4 return null.
		PictureSide result = null;
		switch (mode) {
		case 0:
			result = NO_PICTURE;
			break;
		case 1:
			result = REVERSE;
			break;
		case 2:
			result = REVERSE_GREY;
			break;
		case 3:
			result = OBVERSE;
			break;
		case 4:
			result = OBVERSE_GREY;
			break;	
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Enum#toString()
	 */
	@Override
	public String toString() {
		// The label follows the current translation.
		return Translations.translate(key);
	}
}
