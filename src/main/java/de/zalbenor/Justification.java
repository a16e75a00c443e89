package de.zalbenor;

/**
 * Justification options.
 *
 */
enum Justification {
	
	LEFT, RIGHT, BOTH
}
