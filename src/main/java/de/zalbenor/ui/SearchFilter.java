/*
 * Holds a search's criteria as four lists and a note, and gives filters value semantics: equals
 * and hashCode cover all five fields, and a null field matches only null. The getters return the
 * stored lists themselves and the setters keep the given references, so changes made through
 * either show in the filter.
 */
package de.zalbenor.ui;

import java.util.ArrayList;

/**
 * Container class for search filters.
 *
 */
public class SearchFilter {

    private ArrayList years;
    private ArrayList countries;
    private ArrayList nominals;
    private ArrayList numbers;
    private String note;

    /**
     * Starts with four empty lists and no note, so any two new filters are equal.
     */
    public SearchFilter() {
        years = new ArrayList();
        countries = new ArrayList();
        nominals = new ArrayList();
        numbers = new ArrayList();
        note = null;
    }

	/**
	 * @return the years
	 */
	public ArrayList getYears() {
		return years;
	}

	/**
	 * @param years the years to set
	 */
	public void setYears(ArrayList years) {
		// Null is accepted; equals and hashCode then treat this field as different from an empty
		// list.
		this.years = years;
	}

	/**
	 * @return the countries
	 */
	public ArrayList getCountries() {
		return countries;
	}

	/**
	 * @param countries the countries to set
	 */
	public void setCountries(ArrayList countries) {
		this.countries = countries;
	}

	/**
	 * @return the nominals
	 */
	public ArrayList getNominals() {
		return nominals;
	}

	/**
	 * @param nominals the nominals to set
	 */
	public void setNominals(ArrayList nominals) {
		this.nominals = nominals;
	}

	/**
	 * @return the numbers
	 */
	public ArrayList getNumbers() {
		return numbers;
	}

	/**
	 * @param numbers the numbers to set
	 */
	public void setNumbers(ArrayList numbers) {
		this.numbers = numbers;
	}

	/**
	 * @return the note
	 */
	public String getNote() {
		return note;
	}

	/**
	 * @param note the note to set
	 */
	public void setNote(String note) {
		this.note = note;
	}
	
	/*
	* (non-Javadoc)
	*
	* @see java.lang.Object#hashCode()
	*/
		
		@Override 
		public int hashCode() {
			// Folds the fields in a fixed order with the multiplier 31. Because the lists are
			// live, changing one after the filter is stored in a hash-based collection changes its
			// hash.
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((countries == null) ? 0 : countries.hashCode());
			result = prime * result
					+ ((nominals == null) ? 0 : nominals.hashCode());
			result = prime * result
					+ ((numbers == null) ? 0 : numbers.hashCode());
			result = prime * result
					+ ((note == null) ? 0 : note.hashCode());
			result = prime * result
					+ ((years == null) ? 0 : years.hashCode());
			return result;
		}
			
		/*
		* (non-Javadoc)
		*
		* @see java.lang.Object#equals(java.lang.Object)
		*/
		
		@Override 
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Comparing classes means an instance of a subclass never equals a plain SearchFilter.
			if (getClass() != obj.getClass())
				return false;
			SearchFilter other = (SearchFilter) obj;
			// ArrayList equality is order-sensitive, so the same years in a different order make
			// two filters unequal.
			if (countries == null) {
				if (other.countries != null)
					return false;
			} else if (!countries.equals(other.countries))
				return false;
			if (nominals == null) {
				if (other.nominals != null)
					return false;
			} else if (!nominals.equals(other.nominals))
				return false;
			if (numbers == null) {
				if (other.numbers != null)
					return false;
			} else if (!numbers.equals(other.numbers))
				return false;
			if (note == null) {
				if (other.note != null)
					return false;
			} else if (!note.equals(other.note))
				return false;
			if (years == null) {
				if (other.years != null)
					return false;
			} else if (!years.equals(other.years))
				return false;
			return true;
			}


}
