/*
 * Lists update intervals, each with a numeric value and a translation key. fromValue maps the
 * number back to an entry, and toString returns the translated label, so a control listing these
 * entries shows localized text.
 */
package de.zalbenor.ui;

public enum UpdateInterval {
	EVERY_SESSION(0, "SESSION"),
	EVERY_DAY(1, "DAY"),
	EVERY_WEEK(2, "WEEK"),
	EVERY_MONTH(3, "MONTH"),
	EVERY_QUARTER(4, "QUARTER"),
	EVERY_YEAR(5, "YEAR");
		
	private final int value;
	private final String key;
	
	private UpdateInterval(int value, String key)
	{
		this.value = value;
		this.key = key;
	}
	
	public int getValue()
	{
		return value;
	}
	
	public static UpdateInterval fromValue(int index)
	{
		UpdateInterval interval = null;
		
		switch(index)
		{
			case 0: 
				interval = UpdateInterval.EVERY_SESSION;
				break;
			case 1: 
				interval = UpdateInterval.EVERY_DAY;
				break;
			case 2: 
				interval = UpdateInterval.EVERY_WEEK;
				break;
			case 3: 
				interval = UpdateInterval.EVERY_MONTH;
				break;
			case 4: 
				interval = UpdateInterval.EVERY_QUARTER;
				break;
			case 5: 
				interval = UpdateInterval.EVERY_YEAR;
				break;
		}
		
		// An index outside 0 to 5 matches no case, so null is returned.
		return interval;
	}
	
	@Override
	public String toString()
	{
		return Translations.translate(key);
	}
}
