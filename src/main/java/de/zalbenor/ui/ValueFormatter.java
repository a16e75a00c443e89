package de.zalbenor.ui;

import java.text.DecimalFormatSymbols;

/**
 * Base class of the formatters used by the table cells. Turns a cell value into the displayed text and
 * the displayed text into the text of the editor.
 *
 */
public abstract class ValueFormatter {

	/** true while a "+" or "-" sign is to be shown, e.g. for the "changes" row of a table */
	private boolean showSign = false;

	/**
	 * Formats a cell value for display.
	 * 
	 * @param value the cell value, not null
	 * @return the displayed text
	 */
	public abstract String format(Object value);

	/**
	 * Turns the displayed text into the text shown in the editor: drops the grouping separators, the
	 * euro and percent signs and the surrounding blanks.
	 * 
	 * @param text the displayed text, may be null
	 * @return the text for the editor
	 */
	public String formatString(String text) {
		if (text == null) {
			return "";
		}
		char grouping = DecimalFormatSymbols.getInstance().getGroupingSeparator();
		StringBuilder result = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (c != grouping && c != '\u20AC' && c != '%' && !Character.isSpaceChar(c)) {
				result.append(c);
			}
		}
		return result.toString().trim();
	}

	/**
	 * Sets whether a sign is shown in front of the formatted number ("+" for positive numbers).
	 * 
	 * @param showSign true to show the sign
	 */
	public void setShowSign(boolean showSign) {
		this.showSign = showSign;
	}

	/**
	 * Puts a "+" in front of the text of a positive number if the sign is to be shown. Negative numbers
	 * carry their "-" already.
	 * 
	 * @param text the formatted number
	 * @param positive true if the number is greater than 0
	 * @return the text with the sign
	 */
	protected String withSign(String text, boolean positive) {
		return (showSign && positive) ? "+" + text : text;
	}
}
