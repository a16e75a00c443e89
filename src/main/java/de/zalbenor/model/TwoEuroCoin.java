/*
 * A 2 Euro coin type that is enabled from construction and adds a year, star and half markers, and
 * proof and uncirculated flags. Its label shows the year in place of the value text.
 */
package de.zalbenor.model;

public class TwoEuroCoin extends CoinType {
	private boolean starred = false;
	private boolean halved = false;
	private int year = 0;
	
	private boolean proof = false;
	private boolean uncirculated = false;
	
	public TwoEuroCoin(Issue country) {
		super(country);
		enabled = true;
	}
	
	@Override
	public String getLabel(boolean withCountry) {
		return buildText(withCountry, true);
	}
	
	/**
	 * The star wins over the half marker: year 2012 starred gives "2 Euro (2012*)", and halved
	 * without prefix gives "2012/2". With the country, only the country title is returned.
	 */
	public String buildText(boolean withCountry, boolean withPrefix) {
		String label;
		if (withCountry) {
			label = getCountryName();
		} else {
			String prefix = "";
			if (withPrefix) {
				prefix = "2 Euro (";
			}
			label = prefix + year;
			if (starred) {
				label += "*";
			} else if (halved) {
				label += "/2";
			}
			if (withPrefix) {
				label += ")";
			}
		}
		return label;
	}
	
	public boolean isStarred() {
		return starred;
	}
	
	public void setStarred(boolean starred) {
		this.starred = starred;
	}
	
	public boolean isHalved() {
		return halved;
	}
	
	public void setHalved(boolean halved) {
		this.halved = halved;
	}
	
	public int getYear() {
		return year;
	}
	
	public void setYear(int year) {
		this.year = year;
	}
	
	public boolean isProof() {
		return proof;
	}
	
	public void setProof(boolean proof) {
		this.proof = proof;
	}
	
	public boolean isUncirculated() {
		return uncirculated;
	}
	
	public void setUncirculated(boolean uncirculated) {
		this.uncirculated = uncirculated;
	}
}
