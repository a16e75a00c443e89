package de.zalbenor.model;

import de.zalbenor.update.VersionInfo;
import de.zalbenor.ui.SyncInterval;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Logger;

/**
 * This class holds parameters that deal with
 * current application status and can change 
 * during application lifetime.
 */
public class AppSettings {
	/**
	 * Log object.
	 * @see java.util.logging.Logger
	 */
	private static final Logger logger = Logger.getLogger(AppSettings.class.getName());
	/**
	 * Using a persistent file?
	 */
	private static boolean enabled = false;
	/**
	 * Ask on exit?
	 */
	private static boolean askOnExit = true;
	/**
	 * How often to check for updates
	 */
	private static SyncInterval updateMode = SyncInterval.ONLY_MANUALLY;
	/**
	 * File path.
	 */
	private static String filePath = null;
	/**
	 * Output path.
	 */
	private static String outputPath = null;
	/**
	 * MAC address.
	 */
	private static String macAddress = "no_mac";
	/**
	 * Timestamp.
	 */
	private static long timestamp = 0;
	/**
	 * Current album file default modification status.
	 */
	private static boolean modified = false;
	/**
	 * Current album file last saved .
	 */
	private static LocalDate lastDate = null;
	/**
	 * Current album file locked?
	 */
	private static boolean locked = false;
	/**
	 * Current version information.
	 */
	private static VersionInfo currentItem = null;
	/**
	 * Recently used {@link NamedFile}s, at most five.
	 * @see NamedFile
	 */
	private static ArrayList recentFiles = new ArrayList();
	/**
	 * Field separator when exporting to or importing from csv format.
	 */
	private static String fieldSeparator = ";";
	/**
	 * Decimal separator.
	 */
	private static String decimalSeparator = ".";
	/**
	 * Symbol for representing a range.
	 */
	private static String rangeSeparator = "-";
	/**
	 * Symbol for representing a list.
	 */
	private static String listSeparator = ",";
	/**
	 * Placeholder for unspecified values.
	 */
	private static String placeholder = "X";
	/**
	 * Optional prefix.
	 */
	private static String prefix = "";

	/**
	 * Is persistent login enabled?
	 * @return <code>true</code> if so,
	 * <code>false</code> otherwise
	 */
	public static boolean isEnabled() {
		// Every field in this class is static, so all callers read and write one shared copy.
		return enabled;
	}

	/**
	 * Is ask on exit enabled?
	 * @return <code>true</code> if so,
	 * <code>false</code> otherwise
	 */
	public static boolean isAskOnExit() {
		return askOnExit;
	}

	/**
	 * Ask on exit.
	 * @param askOnExit <code>true</code> if yes, <code>false</code> if no
	 */
	public static void setAskOnExit(boolean askOnExit) {
		AppSettings.askOnExit = askOnExit;
	}

	/**
	 * Enable or disable persistent login.
	 * @param enabled <code>true</code> if yes, <code>false</code> if no
	 */
	public static void setEnabled(boolean enabled) {
		AppSettings.enabled = enabled;
	}
	
	/**
	 * Get update mode.
	 * @return update mode
	 */
	public static SyncInterval getUpdateMode() {
		return updateMode ;
	}

	/**
	 * Set update mode.
	 * @param value the new value
	 */
	public static void setUpdateMode(SyncInterval value) {
		updateMode = value;
	}
	
	/**
	 * Get file path.
	 * @return path
	 */
	public static String getFilePath() {
		return filePath ;
	}

	/**
	 * Set file path.
	 * @param filePath path
	 */
	public static void setFilePath(String filePath) {
		AppSettings.filePath = filePath;
	}

	/**
	 * Get optional output path.
	 * @return optional output path, if any
	 */
	public static String getOutputPath() {
		return outputPath;
	}
	
	/**
	 * Set optional output path.
	 * @param outputPath output path
	 */
	public static void setOutputPath(String outputPath) {
		AppSettings.outputPath = outputPath;
	}
	
	/**
	 * Get MAC address.
	 * @return MAC address
	 */
	public static String getMacAddress() {
		return macAddress;
	}

	/**
	 * Set MAC address.
	 * @param macAddress MAC address
	 */
	public static void setMacAddress(String macAddress) {
		AppSettings.macAddress = macAddress;
	}
	
	/**
	 * Is file lock enabled?
	 * @return <code>true</code> if so,
	 * <code>false</code> otherwise
	 */
	public static boolean isLocked() {
		return locked;
	}

	/**
	 * Enable or disable locking.
	 * @param locked <code>true</code> if yes, <code>false</code> if no
	 */
	public static void setLocked(boolean locked) {
		AppSettings.locked = locked;
	}

	/**
	 * Get recently used {@link NamedFile}s.
	 * @return recently used {@link NamedFile}s
	 * @see NamedFile
	 */
	public static ArrayList getRecentFiles() {
		// This is the live list, not a copy. Entries added through it bypass the five-entry limit
		// and the duplicate removal of addRecentFile.
		return recentFiles;
	}
	
	/**
	 * Add recent file at the front, keeping at most five entries.
	 * @param recentFile recent file
	 */
	public static void addRecentFile(NamedFile recentFile) {
		logger.info("Before adding " + recentFile + ": ");
		// The snapshot is logged before the removal, so the entry's old position can be compared
		// with the later snapshots.
		logRecentFiles();
		// An existing equal entry is removed before inserting, so reopening a file moves it to the
		// front instead of listing it twice. NamedFile's equals decides which entries count as
		// equal.
		recentFiles.remove(recentFile);
		logger.info("After removing " + recentFile + ": ");
		logRecentFiles();
		// Index 0 holds the most recently added file, and higher indices are older.
		recentFiles.add(0, recentFile);
		if (recentFiles.size() > 5) {
			// The int literal selects remove(int index), not remove(Object), so index 5 is the
			// sixth and oldest entry. One call inserts at most one entry, so one trim restores the
			// limit: five files plus a new one make six, and the last is dropped.
			recentFiles.remove(5);
		}
		logger.info("After adding " + recentFile + ": ");
		logRecentFiles();
	}
	
	/**
	 * Invoke for logging.
	 */
	public static void logRecentFiles() {
		logger.info("Last used files:");
		// Positions in the log start at 1, so the front entry is logged as "1. file".
		int index = 1;
		// The list is raw, so this typing is unchecked. An element that is not a NamedFile fails
		// with a ClassCastException when it is taken from the iterator.
		Iterator<NamedFile> iter = recentFiles.iterator();
		while (iter.hasNext()) {
			NamedFile file = iter.next();
			logger.info(index + ". file: " + file + ", " + file.getFile().getAbsolutePath());
			index++;
		}
	}
	
	/**
	 * Remove recent file.
	 * @param recentFile recent file
	 */
	public static void removeRecentFile(NamedFile recentFile) {
		logger.info("Before removing " + recentFile + ": ");
		logRecentFiles();
		// A file that is not in the list leaves it unchanged, and only the first equal entry is
		// removed.
		recentFiles.remove(recentFile);
		logger.info("After removing " + recentFile + ": ");
		logRecentFiles();
	}

	/**
	 * Wipe out recent files collection.
	 */
	public static void clearRecentFiles() {
		// Unlike adding and removing, clearing writes no log entries.
		recentFiles.clear();
	}
	
	/**
	 * Get default modification status.
	 * @return default modification status
	 */
	public static boolean isModified() {
		return modified;
	}
	
	/**
	 * Set default modification status.
	 * @param modified modification status
	 */
	public static void setModified(boolean modified) {
		AppSettings.modified = modified;
	}
	
	/**
	 * Get last saved date.
	 * @return last saved date
	 */
	public static LocalDate getLastDate() {
		return lastDate;
	}

	/**
	 * Set last saved date.
	 * @param lastDate last saved date
	 */
	public static void setLastDate(LocalDate lastDate) {
		AppSettings.lastDate = lastDate;
	}
	
	/**
	 * Get current version information.
	 * @return current version information
	 */
	public static VersionInfo getCurrentItem() {
		return currentItem;
	}

	/**
	 * Set current version information.
	 * @param currentItem version information
	 */
	public static void setCurrentItem(VersionInfo currentItem) {
		AppSettings.currentItem = currentItem;
	}

	/**
	 * Get timestamp.
	 * @return timestamp
	 */
	public static long getTimestamp() {
		return timestamp;
	}
	
	/**
	 * Set timestamp.
	 * @param timestamp timestamp
	 */
	public static void setTimestamp(long timestamp) {
		AppSettings.timestamp = timestamp;
	}


	/**
	 * Return the field separator(s).
	 */
	public static String getFieldSeparator(){
		return fieldSeparator;
	}
	
	/**
	 * Set the field separator(s).
	 */
	public static void setFieldSeparator( String fs ){
		fieldSeparator = fs;
	}
	
	/**
	 * Return the decimal separator(s).
	 * @return the decimal separator(s)
	 */
	public static String getDecimalSeparator(){
		return decimalSeparator;
	}
	
	/**
	 * Set the decimal separator(s).
	 */	public static void setDecimalSeparator( String ds  ){
		decimalSeparator = ds;
	}
	
	/**
	 * Return symbol for representing a range.
	 * @return symbol for representing a range.
	 */
	public static String getRangeSeparator() {
		return rangeSeparator;
	}
	
	/**
	 * Set symbol for representing a range.
	 * @param rs symbol for representing a range.
	 */
	public static void setRangeSeparator( String rs  ){
		rangeSeparator = rs;
	}
	
	/**
	 * Return symbol for representing a list.
	 * @return symbol for representing a list.
	 */
	public static String getListSeparator(){
		return listSeparator;
	}
	
	/**
	 * Set the list separator(s).
	 * @param ls symbol for representing a list.
	 */
	public static void setListSeparator( String ls ) {
		listSeparator = ls;
	}
	
	/**
	 * Return symbol for unspecified value.
	 * @return symbol for unspecified value.
	 */
	public static String getPlaceholder(){
		return placeholder;
	}
	
	/**
	 * Set symbol for unspecified value.
	 * @param ph symbol for unspecified value.
	 */
	public static void setPlaceholder( String ph ){
		placeholder = ph;
	}
	
	/**
	 * Get optional prefix.
	 * @return optional prefix
	 */
	public static String getPrefix() {
		return prefix;
	}
	
	/**
	 * Set optional prefix
	 * @param prefix new prefix
	 */
	public static void setPrefix(String prefix) {
		AppSettings.prefix = prefix;
	}
}
