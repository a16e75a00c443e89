package de.zalbenor.ui;

import de.zalbenor.model.UserPreferences;

/**
 * Holds the settings of the open collection.
 */
public class InstanceHolder {

	/**
	 * The settings of the open collection
	 */
	private static UserPreferences instance = new UserPreferences();

	public static UserPreferences get() {
		return instance;
	}

	public static void set(UserPreferences preferences) {
		instance = preferences;
	}
}
