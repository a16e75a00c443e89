/*
 * Checks the lookup order of the static Translations table: the first language, then the second,
 * then the German text, and finally the key itself.
 */
package de.zalbenor.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TranslationsTest {

	@AfterEach
	void restore() {
		// The languages are static and shared, so both are reset to English after each test. The
		// added translations stay in the table.
		Translations.setFirstLanguage(Language.ENGLISH);
		Translations.setSecondLanguage(Language.ENGLISH);
	}

	@Test
	void fallsBackFromFirstToSecondToDefaultLanguageToKey() {
		Translations.addTranslation("T_COIN", Language.GERMAN.getCode(), "Münze");
		Translations.addTranslation("T_COIN", Language.ENGLISH.getCode(), "Coin");
		Translations.addTranslation("T_COIN", Language.FRENCH.getCode(), "Pièce");
		Translations.addTranslation("T_YEAR", Language.GERMAN.getCode(), "Jahr");
		Translations.addTranslation("T_YEAR", Language.ENGLISH.getCode(), "Year");
		Translations.addTranslation("T_SET", Language.GERMAN.getCode(), "Satz");

		Translations.setFirstLanguage(Language.FRENCH);
		Translations.setSecondLanguage(Language.ENGLISH);
		assertEquals("Pièce", Translations.translate("T_COIN"));
		// There is no French text, so the second language, English, answers.
		assertEquals("Year", Translations.translate("T_YEAR"));
		// Only German exists, and it is still returned, even though neither chosen language is
		// German.
		assertEquals("Satz", Translations.translate("T_SET"));
		assertEquals("T_NONE", Translations.translate("T_NONE"));
		assertNull(Translations.translate((String) null));

		assertTrue(Translations.hasTranslation("T_SET"));
		assertFalse(Translations.hasTranslation("T_NONE"));
		// Asking for one language directly gives null, with no fallback.
		assertNull(Translations.translate(Language.FRENCH, "T_YEAR"));
	}
}
