package de.zalbenor.ui;

/**
 * Contains the values how the heat map can be displayed in the browse view or not at all. 
 *
 */
public enum HeatmapPosition {
	/** the heat map tiles are displayed on the left side of the coin icon */
	LEFT(0, "HEATMAP_LEFT"),
	/** the heat map tiles are displayed on the right side of the coin icon */
	RIGHT(1, "HEATMAP_RIGHT"),
	/** don't display the heat map */
	DO_NOT_DISPLAY(2, "HEATMAP_DO_NOT_DISPLAY"); 

	/** the code to get the enum */
	private final int code;
	/**
	 * the translation key for the enum
	 */
	private final String key;

	private HeatmapPosition(int code, String key) {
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
		public static HeatmapPosition fromCode(final int mode) {
			// Codes outside 0 to 2 return null, not a default position, so callers must handle
			// that.
			HeatmapPosition result = null;
			switch (mode) {
				case 0:
					result = LEFT;
					break;
				case 1:
					result = RIGHT;
					break;	
				case 2:
					result = DO_NOT_DISPLAY;
					break;	
			}
			return result;
		}

		/* (non-Javadoc)
		 * @see java.lang.Enum#toString()
		 */
		@Override
		public String toString() {
			// Translated by key, so the label follows the current language.
			return Translations.translate(key);
		}
}
