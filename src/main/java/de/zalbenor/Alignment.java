package de.zalbenor;

/**
 * Alignment options.
 *
 */
enum Alignment {
	/**
	 * Constant order fixes ordinal() and values() order, so reorder with care.
	 */
	LEFT, RIGHT, CENTER
}
