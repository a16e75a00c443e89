/*
 * Numbers six list variants with codes 1 to 6. fromCode maps a stored code back and, unlike the
 * other code-based enums in this package, never returns null.
 */
package de.zalbenor.ui;

/**
 * Defines the list types, each identified by a numeric code.
 *
 */
public enum ListType {
    SEARCH_LIST_GROUPED_BY_YEARS(1),
    OFFER_LIST_GROUPED_BY_YEARS(2),
    INVENTORY(3),
    INVENTORY_CSV(4),
    SEARCH_LIST_GROUPED_BY_NOMINALS(5),
    OFFER_LIST_GROUPED_BY_NOMINALS(6);

    private final int code;

    private ListType(int code) {
        this.code = code;
    }

    /**
     * fromCode expects this code, not the ordinal: INVENTORY has ordinal 2 but code 3.
     */
    public int getCode() {
        return code;
    }

    /**
     * Resolves an enum value from an int code. Unknown codes yield {@link #SEARCH_LIST_GROUPED_BY_YEARS}.
     */
    public static ListType fromCode(int code) {
        ListType resultType = null;
        switch (code) {
            case 1:
                resultType = SEARCH_LIST_GROUPED_BY_YEARS;
                break;
            case 2:
                resultType = OFFER_LIST_GROUPED_BY_YEARS;
                break;
            case 3:
                resultType = INVENTORY;
                break;
            case 4:
                resultType = INVENTORY_CSV;
                break;
            case 5:
                resultType = SEARCH_LIST_GROUPED_BY_NOMINALS;
                break;
            case 6:
                resultType = OFFER_LIST_GROUPED_BY_NOMINALS;
                break;
            // Code 0, negative codes and codes above 6 all land here.
            default:
                resultType = SEARCH_LIST_GROUPED_BY_YEARS;
        }
        return resultType;
    }
}
