package de.zalbenor.ui;

import java.text.NumberFormat;

/**
 * Formats long values for the table cells and labels, e.g. mintages, sizes and populations.
 *
 */
public class LongFormatter extends ValueFormatter {

	/** mintage value of a coin that is only issued in collectors' sets */
	public static final long COLLECTORS_ONLY_VALUE = -1;
	/** mintage value of a coin whose mintage is unknown */
	public static final long UNKNOWN_VALUE = -2;

	/** formats with or without the grouping separator */
	private final NumberFormat numberFormat = NumberFormat.getIntegerInstance();
	/** shows the special mintage values as text */
	private boolean mintage = false;

	/**
	 * @param grouping true to use the grouping separator
	 * @param mintage true to show {@link #COLLECTORS_ONLY_VALUE} and {@link #UNKNOWN_VALUE} as text, as in
	 *            the mintage columns
	 */
	public LongFormatter(boolean grouping, boolean mintage) {
		numberFormat.setGroupingUsed(grouping);
		this.mintage = mintage;
	}

	/**
	 * @param value the value
	 * @return the displayed text
	 */
	public String format(long value) {
		if (mintage && value == COLLECTORS_ONLY_VALUE) {
			return Translations.translate("COLLECTORS_SETS_ONLY");
		}
		if (mintage && value == UNKNOWN_VALUE) {
			return Translations.translate("UNKNOWN");
		}
		return withSign(numberFormat.format(value), value > 0);
	}

	@Override
	public String format(Object value) {
		if (value instanceof Number) {
			return format(((Number) value).longValue());
		}
		return value.toString();
	}
}
