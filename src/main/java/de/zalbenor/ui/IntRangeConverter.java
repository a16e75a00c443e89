package de.zalbenor.ui;

import javafx.util.StringConverter;

/**
 * Converts between Integer values and the text of a table cell editor. Text that is no number or lies
 * outside the range gives null, so that the old value is kept.
 *
 */
public class IntRangeConverter extends StringConverter<Integer> {

	private final int min;
	/** 0 means no upper bound */
	private final int max;

	/**
	 * @param min the smallest valid value
	 * @param max the largest valid value, 0 for no upper bound
	 */
	public IntRangeConverter(int min, int max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public String toString(Integer value) {
		return value == null ? "" : value.toString();
	}

	@Override
	public Integer fromString(String text) {
		if (text == null) {
			return null;
		}
		int value;
		try {
			value = Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return null;
		}
		if (value < min || (max != 0 && value > max)) {
			return null;
		}
		return value;
	}
}
