/*
 * Contract for list entries: denomination filter, disabled, read-only, base name.
 */
package de.zalbenor.model;

public interface Listable {
	
	CollectionItem withFilter(Denomination filter);

	boolean isDisabled();

	boolean isReadOnly();

	String getBaseName();
	
}
