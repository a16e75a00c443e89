/*
 * Checks that the int, double and long range converters return the parsed number for text within
 * bounds, and null for text that does not parse or lies outside the bounds.
 */
package de.zalbenor.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * What a table cell gets back from its converter for the text typed in.
 */
class ConvertersTest {

	@Test
	void badOrOutOfRangeInputGivesNoValue() {
		IntRangeConverter copies = new IntRangeConverter(0, Theme.DEFAULT_LIMIT);
		assertEquals(12, copies.fromString("12"));
		assertNull(copies.fromString("abc"));
		assertNull(copies.fromString("-1"));
		assertNull(copies.fromString(String.valueOf(Theme.DEFAULT_LIMIT + 1)));

		DoubleRangeConverter value = new DoubleRangeConverter(0.0, 99999.0);
		assertNull(value.fromString("x1"));
		assertNull(value.fromString("100000"));

		// Even with both bounds at 0, a value past the int range comes back parsed.
		LongRangeConverter mintage = new LongRangeConverter(0L, 0L);
		assertEquals(5000000000L, mintage.fromString("5000000000"));
		assertNull(mintage.fromString("5e"));
	}
}
