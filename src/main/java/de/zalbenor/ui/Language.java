package de.zalbenor.ui;

import java.util.HashMap;
import java.util.Locale;

/**
 * Code 10 belongs to no language, so fromCode(10) returns null like any other unknown code.
 */
public enum Language {
	/** The language is german */
	GERMAN(0, Locale.GERMAN),
	/** The language is english */
	ENGLISH(1, Locale.ENGLISH),
	/** The language is dutch */
	DUTCH(2, new Locale("nl")),
	/** The language is french */
	FRENCH(3, Locale.FRENCH),
	/** The language is finnish */
	FINNISH(4, new Locale("fi")),
	/** The language is spanish */
	SPANISH(5, new Locale("es")),
	/** The language is portuguese */
	PORTUGUESE(6, new Locale("pt")),
	/** The language is slovak */
	SLOVAK(7, new Locale("sk")),
	/** The language is polish */
	POLISH(8, new Locale("pl")),
	/** The language is italian */
	ITALIAN(9, new Locale("it")),
	/** The language is czech */
	CZECH(11, new Locale("cs")),
	/** The language is greek */
	GREEK(12, new Locale("el")),
	/** The language is slovenian */
	SLOVENIAN(13, new Locale("sl")),
	/** The language is catalan */
	CATALAN(14, new Locale("ca")),		
	/** The language is estonian */
	ESTONIAN(15, new Locale("et"));



	/** the code to get the enum */
	private final int code;
	/** the locale of the language */
	private final Locale locale;
	/** the name of the language in the language */
	private static HashMap names = new HashMap();

	private Language(int code, Locale locale) {
		this.code = code;
		this.locale = locale;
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
	 * Getter for locale
	 * 
	 * @return the locale
	 */
	public Locale getLocale() {
		return locale;
	}

	/**
	 * Get requested enum using given code 
	 * 
	 * @param mode number to get an enum for 
	 * @return related enum
	 */
	public static Language fromCode(final int mode) {
		// Only codes 0 to 9 and 11 to 15 resolve; the rest give null.
		Language result = null;
		switch (mode) {
		case 0:
			result = GERMAN;
			break;
		case 1:
			result = ENGLISH;
			break;
		case 2:
			result = DUTCH;
			break;	
		case 3:
			result = FRENCH;
			break;
		case 4:
			result = FINNISH;
			break;	
		case 5:
			result = SPANISH;
			break;	
		case 6:
			result = PORTUGUESE;
			break;	
		case 7:
			result = SLOVAK;
			break;				
		case 8:
			result = POLISH;
			break;				
		case 9:
			result = ITALIAN;
			break;		
		case 11:
			result = CZECH;
			break;	
		case 12:
			result = GREEK;
			break;
		case 13:
			result = SLOVENIAN;
			break;	
		case 14:
			result = CATALAN;
			break;	
		case 15:
			result = ESTONIAN;
			break;					

		}
		return result;
	}

	@Override
	public String toString() {
		// Names are keyed by the boxed code and filled by setLanguageName; until that is called
		// for a language this returns the placeholder text.
		String name = (String) names.get(code);
		if (name == null)
			return "language name missing";
		else 	
			return name;
	}
	
	/**
	 * A later call for the same language replaces the earlier name.
	 */
	public static void setLanguageName(Language lang, String name) {
		names.put(lang.getCode(), name);
	}

}
