package de.zalbenor.ui;

import javafx.util.StringConverter;

/**
 * Converts between Long values and the text of a table cell editor. Text that is no number or lies
 * outside the range gives null, so that the old value is kept.
 *
 */
public class LongRangeConverter extends StringConverter<Long> {

	private final long min;
	/** 0 means no upper bound */
	private final long max;

	/**
	 * @param min the smallest valid value
	 * @param max the largest valid value, 0 for no upper bound
	 */
	public LongRangeConverter(long min, long max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public String toString(Long value) {
		return value == null ? "" : value.toString();
	}

	@Override
	public Long fromString(String text) {
		if (text == null) {
			return null;
		}
		long value;
		try {
			value = Long.parseLong(text.trim());
		} catch (NumberFormatException e) {
			return null;
		}
		if (value < min || (max != 0 && value > max)) {
			return null;
		}
		return value;
	}
}
