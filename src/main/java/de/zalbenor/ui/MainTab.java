/*
 * Names the main tabs, pairing each with a numeric code for fromCode and a translation key whose
 * translated text toString returns.
 */
package de.zalbenor.ui;

/**
 * Defines the tab constants.
 *
 */
public enum MainTab {
    OVERVIEW(0, "OVERVIEW"),
    COUNTRIES(1, "COUNTRIES"),
    NOMINALS(2, "NOMINALS"),
    REPORTS(3, "REPORTS"),
    /**
     * NOTES is declared before SEARCH but has code 5, so ordinal() and getCode() differ for these
     * two: SEARCH has ordinal 5 and code 4.
     */
    NOTES(5, "NOTES"),
    SEARCH(4, "SEARCH_TAB");

    private final int code;
    private final String key;

    private MainTab(int code, String key) {
        this.code = code;
        this.key = key;
    }

    public int getCode() {
        return code;
    }

    /**
     * Unknown codes, such as 6, return null.
     */
    public static MainTab fromCode(int code) {
        MainTab tab = null;
        switch (code) {
            case 0:
                tab = OVERVIEW;
                break;
            case 1:
                tab = COUNTRIES;
                break;
            case 2:
                tab = NOMINALS;
                break;
            case 3:
                tab = REPORTS;
                break;
            case 4:
                tab = SEARCH;
                break;
            case 5:
                tab = NOTES;
                break;
        }
        return tab;
    }

    @Override
    public String toString() {
        return Translations.translate(key);
    }
}
