/*
 * Offers two- or four-digit year display, each with a code for fromCode and a translation key for
 * its translated toString text.
 */
package de.zalbenor.ui;

/**
 * Provides modes for the representation of years.
 *
 */
public enum YearFormat {
    TWO_DIGITS(0, "TWO_DIGITS"),
    FOUR_DIGITS(1, "FOUR_DIGITS");

    private final int code;
    private final String key;

    private YearFormat(int code, String key) {
        this.code = code;
        this.key = key;
    }

    public int getCode() {
        return code;
    }

    /**
     * Only 0 and 1 map to a value; any other code returns null.
     */
    public static YearFormat fromCode(int code) {
        YearFormat format = null;
        switch (code) {
            case 0:
                format = TWO_DIGITS;
                break;
            case 1:
                format = FOUR_DIGITS;
                break;
        }
        return format;
    }

    @Override
    public String toString() {
        return Translations.translate(key);
    }
}
