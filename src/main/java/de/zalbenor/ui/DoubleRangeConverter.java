package de.zalbenor.ui;

import java.text.DecimalFormat;
import java.text.ParsePosition;

import javafx.util.StringConverter;

/**
 * Converts between Double values and the text of a table cell editor, with the decimal separator of the
 * locale. Text that is no number or lies outside the range gives null, so that the old value is kept.
 *
 */
public class DoubleRangeConverter extends StringConverter<Double> {

	private final double min;
	/** 0 means no upper bound */
	private final double max;
	/** no grouping separator, all decimals of the value */
	private final DecimalFormat numberFormat = new DecimalFormat("0.##########");

	/**
	 * @param min the smallest valid value
	 * @param max the largest valid value, 0 for no upper bound
	 */
	public DoubleRangeConverter(double min, double max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public String toString(Double value) {
		return value == null ? "" : numberFormat.format(value);
	}

	@Override
	public Double fromString(String text) {
		if (text == null) {
			return null;
		}
		String trimmed = text.trim();
		ParsePosition position = new ParsePosition(0);
		Number number = numberFormat.parse(trimmed, position);
		if (number == null || trimmed.isEmpty() || position.getIndex() != trimmed.length()) {
			return null;
		}
		double value = number.doubleValue();
		if (value < min || (max != 0 && value > max)) {
			return null;
		}
		return value;
	}
}
