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

	private ArrayList countries = new ArrayList();
	private ArrayList issues = new ArrayList();
	private String countryName = null;
	private String displayName = null;
	private boolean modified = false;
	private StringProperty nameProperty = new SimpleStringProperty("");
	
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
	
	private boolean hasModifiedCountry() {
		boolean valid = modified;
		if (!valid) {
			for (Issue country : (ArrayList<Issue>) countries) {
				if (country.isExtended()) {
					valid = true;
					break;
				}
			}
		}
		return valid;
	}
	
	public boolean isValid() {
		
		if (InstanceHolder.get().isShowHelp() || hasModifiedCountry()) {
			return true;
		} else {
			return false; 
		}
	}
	
	public String getCountryName() {
		return countryName;
	}
	
	public void setCountryName(String countryName) {
		this.countryName = countryName;
		// Remember the last non-null name for display
		if (countryName != null) {
			displayName = countryName;
		}
	}
	
	public String getDisplayName() { 
		return displayName; 
	}
	
	public String getNameText() { 
		return(String) nameProperty.get(); 
	}
	
	public void setNameText(String name) {
		if (name != null && nameProperty == null) {
			modified = true;
		}
		if (name == null && nameProperty.get() != null) {
			modified = true;
		}
		if (name != null && nameProperty != null) {
			if (!name.equals(nameProperty.get())) {
				modified = true;
			}
		}
		nameProperty.set(name);
	}
	
	public StringProperty nameProperty() {
		return nameProperty;
	}
	
	public void setModified(boolean modified) {
		this.modified = modified;
	}
	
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
