package com.brisarix.automation.property;

import java.util.ResourceBundle;

/**
 * @see This class is used to read the settings of config.properties
 *
 *
 */
public class PropertyManager {

	/**
	 * @see This function is used to get the ResourceBundle "config"
	 * @return
	 */
	public static ResourceBundle getResourceBundle() {
		// Reads config.properties from the class path; when it is missing this throws
		// MissingResourceException.
		return ResourceBundle.getBundle("config");
	}
}
