package de.zalbenor;

/**
 * Border options.
 *
 */
enum Border {
	
	/**
	 * The side or sides a border applies to; BOTH stands for left and right together.
	 */
	LEFT, RIGHT, BOTH
}
