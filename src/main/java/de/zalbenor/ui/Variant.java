/*
 * Coin face values and coin groups, used as filters, each with an int code. fromValue turns a code
 * back into a constant, and toString gives the label that is shown. Codes 0 to 7 are the face
 * values from 1 cent up to 2 euro, -1 is ALL, and 8 to 11 are the groups.
 */
package de.zalbenor.ui;

public enum Variant {	
	
	CENT_1(0),
	CENT_2(1),
	CENT_5(2),
	CENT_10(3),
	CENT_20(4),
	CENT_50(5),
	EURO_1(6),
	EURO_2(7),
	/**
	 * ALL comes before the groups in the declaration, so ordinal() differs from getValue() from
	 * here on: COMMEMORATIVE_COINS has ordinal 9 but value 8. Use getValue() and fromValue, not
	 * ordinal().
	 */
	ALL(-1),
	COMMEMORATIVE_COINS(8),
	STANDARD_COINS(9),
	SETS(10),
	COMMON_COMMEMORATIVE_COINS(11);	

	private final int value;
			
	private Variant(int value)
	{
		this.value = value;
	}
	
	public int getValue()
	{
		return value;
	}
	
	/**
	 * Returns the Variant based on the value:<br>
	 * <br>
	 * ALL - -1<br>
	 * 1 cent - 0<br>
	 * 2 cent - 1<br>
	 * 5 cent - 2<br>
	 * 10 cent - 3<br>
	 * 20 cent - 4<br>
	 * 50 cent - 5<br>
	 * 1 euro - 6<br>
	 * 2 euro - 7<br>
	 * COMMEMORATIVE_COINS - 8<br>
	 * STANDARD_COINS - 9<br>
	 * SETS - 10<br>
	 * COMMON_COMMEMORATIVE_COINS - 11<br>
	 * any other value - ALL<br>
	 * 
	 * @param value
	 * @return {@link Variant}
	 */
	public static Variant fromValue(int value)
	{
		Variant coinValue = null;
		
		switch(value)
		{
			case -1:
				coinValue = Variant.ALL;
				break;
			case 0: 
				coinValue = Variant.CENT_1;
				break;
			case 1: 
				coinValue = Variant.CENT_2;
				break;	
			case 2: 
				coinValue = Variant.CENT_5;
				break;
			case 3: 
				coinValue = Variant.CENT_10;
				break;
			case 4: 
				coinValue = Variant.CENT_20;
				break;
			case 5: 
				coinValue = Variant.CENT_50;
				break;	
			case 6: 
				coinValue = Variant.EURO_1;
				break;	
			case 7: 
				coinValue = Variant.EURO_2;
				break;	
			case 8: 
				coinValue = Variant.COMMEMORATIVE_COINS;
				break;
			case 9: 
				coinValue = Variant.STANDARD_COINS;
				break;		
			case 10: 
				coinValue = Variant.SETS;
				break;
			case 11: 
				coinValue = Variant.COMMON_COMMEMORATIVE_COINS;
				break;					
			// Any other code, such as 12 or -5, gives ALL, so this method never returns null.
			default: 
				coinValue = Variant.ALL;
				break;
		}
		
		return coinValue;
	}
	
	@Override
	public String toString()
	{
		String displayValue = "";
		switch(this)
		{
			case CENT_1:
				displayValue = "1c";
				break;
			case CENT_2:
				displayValue = "2c";
				break;
			case CENT_5:
				displayValue = "5c";
				break;
			case CENT_10:
				displayValue = "10c";
				break;
			case CENT_20:
				displayValue = "20c";
				break;
			case CENT_50:
				displayValue = "50c";
				break;
			case EURO_1:
				displayValue = "1\u20AC";
				break;
			case EURO_2:
				displayValue = "2\u20AC";
				break;
			// ALL, SETS and the CC labels are translated on each call, so they follow the current
			// language. The face value labels are fixed text.
			case ALL: 
				displayValue = Translations.translate("ALL");
				break;
			case COMMEMORATIVE_COINS: 
				displayValue = "2\u20AC " + Translations.translate("CC");
				break;
			case STANDARD_COINS: 
				displayValue = "1c - 2\u20AC";
				break;
			case SETS: 
				displayValue = Translations.translate("SETS");
				break;
			case COMMON_COMMEMORATIVE_COINS: 
				// Adds a "*" to the 2€ CC label, so this group can be told apart from
				// COMMEMORATIVE_COINS.
				displayValue = "2\u20AC " + Translations.translate("CC") + "*";
				break;	
			default: 
				break;
		}
		
		return displayValue;
	}
}
