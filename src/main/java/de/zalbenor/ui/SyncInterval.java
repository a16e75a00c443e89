/*
 * Lists the synchronisation intervals, from manual only to monthly, each with a numeric code used
 * by fromCode and a translation key whose translated text toString returns.
 */
package de.zalbenor.ui;

/**
 * Provides modes
 * for synchronization mode.
 *
 */
public enum SyncInterval {
    ONLY_MANUALLY(0, "ONLY_MANUALLY"),
    EVERY_SESSION(1, "EVERY_SESSION"),
    EVERY_WEEK(2, "EVERY_WEEK"),
    EVERY_MONTH(3, "EVERY_MONTH");

    private final int code;
    private final String key;

    private SyncInterval(int code, String key) {
        this.code = code;
        this.key = key;
    }

    public int getCode() {
        return code;
    }

    /**
     * Codes outside 0 to 3 return null.
     */
    public static SyncInterval fromCode(int code) {
        SyncInterval interval = null;
        switch (code) {
            case 0:
                interval = ONLY_MANUALLY;
                break;
            case 1:
                interval = EVERY_SESSION;
                break;
            case 2:
                interval = EVERY_WEEK;
                break;
            case 3:
                interval = EVERY_MONTH;
                break;
        }
        return interval;
    }

    @Override
    public String toString() {
        return Translations.translate(key);
    }
}
