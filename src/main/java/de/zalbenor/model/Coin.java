package de.zalbenor.model;

/**
 * A year and mint of a coin type. Instances are made and cached by the
 * {@link CoinFactory}; Coin(0,0) stands for the unknown year and mint.
 */
public class Coin {

	private int year;
	private int mintIndex;

	public Coin(int year, int mint) {
		this.year = year;
		this.mintIndex = mint;
	}

	/**
	 * @return the calendar year
	 */
	public int getYear() {
		return year;
	}

	/**
	 * @return the index of the mint or detail within the year
	 */
	public int getMintIndex() {
		return mintIndex;
	}

	/**
	 * @return the year as text
	 */
	public String getYearText() {
		return String.valueOf(year);
	}

	/**
	 * @return true for the unknown year and mint, which is counted by value only
	 */
	public boolean isPlaceholder() {
		return year == 0;
	}

	/**
	 * @return true for a subtotal of a year
	 */
	public boolean isMarked() {
		return year > 0 && mintIndex < 0;
	}

	@Override
	public String toString() {
		return year + "/" + mintIndex;
	}
}
