package de.zalbenor.ui;

public enum ViewMode {
	/** the view only displays coins, not their variants */
	COINS(0),
	/** the view shows all variants of the available coins */
	VARIANTS(1); 
    
		/** the code to get the enum */
		private final int code;
	
		private ViewMode(int code) {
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
		public static ViewMode fromCode(final int mode) {
			// Codes other than 0 and 1 return null.
			ViewMode result = null;
			switch (mode) {
				case 0:
					result = COINS;
					break;
				case 1:
					result = VARIANTS;
					break;	
			}
			return result;
		}

		/* (non-Javadoc)
		 * @see java.lang.Enum#toString()
		 */
		@Override
		public String toString() {
			// Any constant other than COINS is shown with the VARIANTS key.
			return Translations.translate(equals(COINS) ? "COINS" : "VARIANTS");
		}
}
