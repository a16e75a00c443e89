/*
 * Holds a catalog's countries (Issue objects) and issues (CoinValue objects), and builds
 * statistics by adding each country's result into one CollectionStatistics. It also tracks the
 * current file path, the last non-null path, an observable comment and a modified flag. Unsaved
 * changes combine that flag, any country's own changes and a settings change reported by
 * InstanceHolder. The back and edge images are fixed Theme images.
 */
package de.zalbenor.model;

import java.util.ArrayList;
import java.util.logging.Logger;

import de.zalbenor.ui.InstanceHolder;
import de.zalbenor.ui.Theme;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.image.Image;

public class Catalog implements ImageSource, ResultFactory {
	private final static Logger logger = Logger.getLogger(Catalog.class.getName());

	/**
	 * These are raw lists. getCountries hands out this very list, while clearCountries and
	 * clearIssues assign new lists, so a list fetched earlier keeps its old contents.
	 */
	private ArrayList countries = new ArrayList();
	private ArrayList issues = new ArrayList();
	private String filePath = null;
	private String lastFilePath = null;
	private boolean modified = false;
	private StringProperty commentProperty = new SimpleStringProperty("");
	
	public Catalog() {
	}
	
	public void addCountry(Issue country) {
		countries.add(country);
	}
	
	public ArrayList<Issue> getCountries() {
		return countries;
	}
	
	public void clearCountries() {
		countries = new ArrayList();
	}
	
	public void addIssue(CoinValue issue) {
		issues.add(issue);
	}
	
	public void clearIssues() {
		issues = new ArrayList();
	}
	
	public ArrayList<CoinValue> getIssues() {
		return issues;
	}
	
	@Override
	public CollectionStatistics createFlagged(boolean swapped) {
		CollectionStatistics stats = new CollectionStatistics();
		for (Issue country : (ArrayList<Issue>) countries) {
			stats.add(country.createFlagged(swapped));
			// The country result is created a second time here, only to log its maximum of
			// different coins at the fine level.
			logger.fine("Country " + country.getTitle() + " -> " + country.createFlagged(swapped).getMaxDifferentCoins());
		}
		return stats;
	}
	
	@Override
	public CollectionStatistics createYearly(int currentYear, boolean swapped) {
		CollectionStatistics stats = new CollectionStatistics();
		for (Issue country : (ArrayList<Issue>) countries) {
			stats.add(country.createYearly(currentYear, swapped));
		}
		return stats;
	}

	@Override
	public Image getBackImage() {
		return Theme.EUROPE_SMALL_FLAG;
	}
	
	@Override
	public Image getEdgeImage() {
		return Theme.EUROPE_GREY_SMALL_FLAG;
	}
	
	/**
	 * The catalog's own flag decides first; only when it is false are the countries asked,
	 * stopping at the first one that reports changes.
	 */
	private boolean hasChanges() {
		boolean changed = modified;
		if (!changed) {
			for (Issue country : (ArrayList<Issue>) countries) {
				if (country.hasChanges()) {
					changed = true;
					break;
				}
			}
		}
		return changed;
	}
	
	public boolean hasUnsavedChanges() {
		
		if (InstanceHolder.get().isSettingsChanged() || hasChanges()) {
			return true;
		} else {
			return false; 
		}
	}
	
	public String getFilePath() {
		return filePath;
	}
	
	public void setFilePath(String filePath) {
		this.filePath = filePath;
		// Remember the last non-null path
		if (filePath != null) {
			lastFilePath = filePath;
		}
	}
	
	public String getLastFilePath() { 
		return lastFilePath; 
	}
	
	public String getComment() { 
		return commentProperty.get(); 
	}
	
	/**
	 * Marks the catalog modified only when the value really changes: to or from null, or to
	 * different text. The property starts as an empty string, so setting null first marks it
	 * modified, while setting the same text again leaves the flag as it was.
	 */
	public void setComment(String comment) {
		if (comment != null && commentProperty == null) {
			modified = true;
		}
		if (comment == null && commentProperty.get() != null) {
			modified = true;
		}
		if (comment != null && commentProperty != null) {
			if (!comment.equals(commentProperty.get())) {
				modified = true;
			}
		}
		commentProperty.set(comment);
	}
	
	public StringProperty commentProperty() {
		return commentProperty;
	}
	
	public void setModified(boolean modified) {
		this.modified = modified;
	}
	
	/**
	 * Takes the largest last year among active countries, or among all countries when
	 * includingFilteredOut is true, and stays 0 with no countries. For example, active 2019 and
	 * inactive 2023 give 2019 unless inactive countries are included.
	 */
	public int getLastYear(boolean includingFilteredOut) {
		int max = 0;
		for (Issue country : (ArrayList<Issue>) countries) {
			if ((country.isActive() || includingFilteredOut)
				&& country.getLastYear() > max) {
				max = country.getLastYear();
			}
		}
		return max;
	}
}
