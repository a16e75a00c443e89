package de.zalbenor.ui;

import java.util.HashMap;

/**
 * Holds the texts of the program in all languages. The texts are added by the
 * records of the data files; a text is looked up in the first language, then
 * in the second language, then in the default language (code 0, whose records
 * create the objects of the catalog).
 */
public class Translations {

	/**
	 * The code of the default language
	 */
	private static final int DEFAULT_LANGUAGE = 0;

	/**
	 * Texts by language code, each by key
	 */
	private static HashMap<Integer, HashMap<String, String>> texts = new HashMap<>();

	/**
	 * The language the program is shown in
	 */
	private static Language firstLanguage = Language.ENGLISH;

	/**
	 * The language used where the first language has no text
	 */
	private static Language secondLanguage = Language.ENGLISH;

	/**
	 * Adds a text.
	 * 
	 * @param key the key of the text
	 * @param languageCode the code of the language
	 * @param text the text
	 */
	public static void addTranslation(String key, int languageCode, String text) {
		texts.computeIfAbsent(languageCode, code -> new HashMap<>()).put(key, text);
	}

	/**
	 * Translates a key into the first language, else the second language, else
	 * the default language.
	 * 
	 * @param key the key, may be null
	 * @return the text, the key itself if no language has a text, null for null
	 */
	public static String translate(String key) {
		if (key == null) {
			return null;
		}
		String text = lookup(key);
		return text != null ? text : key;
	}

	/**
	 * Translates a key into the given language only.
	 * 
	 * @param language the language
	 * @param key the key
	 * @return the text or null if the language has none
	 */
	public static String translate(Language language, String key) {
		HashMap<String, String> map = texts.get(language.getCode());
		return map != null ? map.get(key) : null;
	}

	/**
	 * Probes whether a key has a text in any of the languages looked up.
	 * 
	 * @param key the key
	 * @return true if translate finds a text
	 */
	public static boolean hasTranslation(String key) {
		return key != null && lookup(key) != null;
	}

	/**
	 * Probes whether a key has a text in the default language.
	 * 
	 * @param key the key
	 * @return true if the default language has a text
	 */
	public static boolean hasDefaultTranslation(String key) {
		HashMap<String, String> map = texts.get(DEFAULT_LANGUAGE);
		return map != null && map.containsKey(key);
	}

	private static String lookup(String key) {
		for (int code : new int[] { firstLanguage.getCode(), secondLanguage.getCode(), DEFAULT_LANGUAGE }) {
			HashMap<String, String> map = texts.get(code);
			if (map != null && map.containsKey(key)) {
				return map.get(key);
			}
		}
		return null;
	}

	public static Language getFirstLanguage() {
		return firstLanguage;
	}

	public static void setFirstLanguage(Language language) {
		firstLanguage = language;
	}

	public static Language getSecondLanguage() {
		return secondLanguage;
	}

	public static void setSecondLanguage(Language language) {
		secondLanguage = language;
	}
}
