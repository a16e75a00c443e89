package de.zalbenor.update;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

/**
 * Version entry for the changelog. equals and hashCode use all four fields, so a new field must go
 * into both.
 */
public class VersionInfo {

	/** id of the version */
	private int versionId;
	/** version number */
	private String versionNumber;	
	/** date id */
	private int dateId;
	/** text that is display in the changelog */
	private String text;

	/**
	 * getter for version id
	 * 
	 * @return version id
	 */
	public int getVersionId() {
		return versionId;
	}
	
	/**
	 * setter for version id
	 * 
	 * @param versionId
	 *            id to set
	 */
	public void setVersionId(int versionId) {
		this.versionId = versionId;
	}
	
	/**
	 * getter for version number
	 * 
	 * @return version number
	 */
	public String getVersionNumber() {
		return versionNumber;
	}
	
	/**
	 * setter for version number
	 * 
	 * @param versionNumber
	 *            number to set
	 */
	public void setVersionNumber(String versionNumber) {
		this.versionNumber = versionNumber;
	}
	
	/**
	 * getter for date id
	 * 
	 * @return date id
	 */
	public int getDateId() {
		return dateId;
	}
	
	/**
	 * setter for date id
	 * 
	 * @param dateId
	 *            id to set
	 */
	public void setDateId(int dateId) {
		this.dateId = dateId;
	}
	
	/**
	 * getter for text 
	 * 
	 * @return text that is displayed in the changelog
	 */
	public String getText() {
		return text;
	}
	
	/**
	 * setter for text
	 * 
	 * @param text
	 *            text to set
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Converts the version number and the date ID to a human readable string.
	 * 
	 * @return version number followed by the date from the date id as human
	 *         readable formatted string with local specifics
	 */
	public String getFormattedVersion() {
		// dateId packs year * 10000 + month * 100 + day. Integer division takes the year, the
		// hundreds of the remainder give the month and its last two digits the day.
		int year = dateId / 10000;
		int month = (dateId - (year * 10000)) / 100;
		int day = dateId - (year * 10000) - (month * 100);
		// An impossible month or day, including a dateId of 0, makes LocalDate.of throw
		// DateTimeException.
		LocalDate d = LocalDate.of(year, month, day);

		// SHORT style follows the default locale, so the text varies with the machine's settings.
		return versionNumber + " (" + DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT).format(d) + ")";
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "VersionVO [versionId=" + versionId + ", versionNumber=" + versionNumber + ", dateId=" + dateId
				+ ", text=" + text + "]";
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same fields as equals, so equal objects give equal hashes; null strings count
		// as 0.
		result = prime * result + dateId;
		result = prime * result + ((text == null) ? 0 : text.hashCode());
		result = prime * result + versionId;
		result = prime * result + ((versionNumber == null) ? 0 : versionNumber.hashCode());
		return result;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// getClass rather than instanceof, so a subclass instance never equals a VersionInfo.
		if (getClass() != obj.getClass()) {
			return false;
		}
		VersionInfo other = (VersionInfo) obj;
		if (dateId != other.dateId) {
			return false;
		}
		if (text == null) {
			if (other.text != null) {
				return false;
			}
		} else if (!text.equals(other.text)) {
			return false;
		}
		if (versionId != other.versionId) {
			return false;
		}
		if (versionNumber == null) {
			if (other.versionNumber != null) {
				return false;
			}
		} else if (!versionNumber.equals(other.versionNumber)) {
			return false;
		}
		return true;
	}
}
