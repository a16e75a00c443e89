package de.zalbenor.ui;

import java.text.DecimalFormat;

/**
 * Formats double values for the table cells and labels, by default as euro amounts.
 *
 */
public class DoubleFormatter extends ValueFormatter {

	/** value of the subtotal and total rows that have no value; shown as an empty text */
	public static final double DEFAULT_NO_VALUE = Double.NEGATIVE_INFINITY;

	/** up to two decimals */
	private DecimalFormat numberFormat = new DecimalFormat("#,##0.##");
	/** puts " €" behind the number */
	private boolean showEuro = true;

	public DoubleFormatter() {
	}

	/**
	 * Always shows two decimals.
	 */
	public void useTwoDecimals() {
		numberFormat = new DecimalFormat("#,##0.00");
	}

	/**
	 * @param showEuro true to put " €" behind the number
	 */
	public void setShowEuro(boolean showEuro) {
		this.showEuro = showEuro;
	}

	/**
	 * @param value the value
	 * @return the displayed text, empty for {@link #DEFAULT_NO_VALUE}
	 */
	public String format(double value) {
		if (value == DEFAULT_NO_VALUE) {
			return "";
		}
		if (Math.abs(value) < 0.005) {
			// no "-0" for rounding remainders
			value = 0.0;
		}
		String text = withSign(numberFormat.format(value), value > 0);
		return showEuro ? text + " \u20AC" : text;
	}

	@Override
	public String format(Object value) {
		if (value instanceof Number) {
			return format(((Number) value).doubleValue());
		}
		return value.toString();
	}
}
