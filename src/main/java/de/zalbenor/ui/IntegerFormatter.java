package de.zalbenor.ui;

import java.text.NumberFormat;
import java.time.DateTimeException;
import java.time.LocalDate;

/**
 * Formats int values for the table cells: counts with a grouping separator, years without. Also turns
 * dates into ints of the form yyyymmdd and back, as dates are stored in the files.
 *
 */
public class IntegerFormatter extends ValueFormatter {

	/** formats with or without the grouping separator */
	private final NumberFormat numberFormat = NumberFormat.getIntegerInstance();
	/** shows an empty text for values of 0 and less, e.g. the year of a total row */
	private boolean blankIfNotPositive = false;
	/** puts a "%" behind the number */
	private boolean showPercent = false;

	/**
	 * @param grouping true for counts (with grouping separator), false for years
	 * @param blankIfNotPositive true to show an empty text for values of 0 and less, as in the year
	 *            columns that have total rows
	 */
	public IntegerFormatter(boolean grouping, boolean blankIfNotPositive) {
		numberFormat.setGroupingUsed(grouping);
		this.blankIfNotPositive = blankIfNotPositive;
	}

	/**
	 * @param showPercent true to put a "%" behind the number
	 */
	public void setShowPercent(boolean showPercent) {
		this.showPercent = showPercent;
	}

	/**
	 * @param value the value
	 * @return the displayed text
	 */
	public String format(int value) {
		if (blankIfNotPositive && value <= 0) {
			return "";
		}
		String text = withSign(numberFormat.format(value), value > 0);
		return showPercent ? text + "%" : text;
	}

	@Override
	public String format(Object value) {
		if (value instanceof Number) {
			return format(((Number) value).intValue());
		}
		return value.toString();
	}

	/**
	 * Turns an int of the form yyyymmdd into a date.
	 * 
	 * @param value the int, as stored in the files
	 * @return the date, or 1970-01-01 if the int is no valid date (so that a check against it is due)
	 */
	public static LocalDate toDate(int value) {
		try {
			return LocalDate.of(value / 10000, value / 100 % 100, value % 100);
		} catch (DateTimeException e) {
			return LocalDate.EPOCH;
		}
	}

	/**
	 * Turns a date into an int of the form yyyymmdd.
	 * 
	 * @param date the date, may be null
	 * @return the int, 0 for null
	 */
	public static int toInt(LocalDate date) {
		if (date == null) {
			return 0;
		}
		return date.getYear() * 10000 + date.getMonthValue() * 100 + date.getDayOfMonth();
	}
}
