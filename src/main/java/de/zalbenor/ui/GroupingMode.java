/*
 * Names three ways of grouping lists, each with a numeric code looked up by fromCode and a
 * translation key whose translated text toString returns.
 */
package de.zalbenor.ui;

/**
 * Defines the grouping modes for lists.
 *
 */
public enum GroupingMode {
	BY_COUNTRY(0, "COUNTRY_LIST"),
	BY_YEAR(1, "YEARS_LIST"),
	BY_NOMINAL(2, "COIN_LIST");

    private final int code;
    private final String key;

    private GroupingMode(int code, String key) {
        this.code = code;
        this.key = key;
    }

    public int getCode() {
        return code;
    }

    /**
     * Codes other than 0, 1 and 2 yield null, so callers must handle a missing mode.
     */
    public static GroupingMode fromCode(int code) {
        GroupingMode mode = null;
        switch (code) {
            case 0:
                mode = BY_COUNTRY;
                break;
            case 1:
                mode = BY_YEAR;
                break;
            case 2:
                mode = BY_NOMINAL;
                break;
        }
        return mode;
    }

    @Override
    public String toString() {
        return Translations.translate(key);
    }
}
