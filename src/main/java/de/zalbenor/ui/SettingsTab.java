package de.zalbenor.ui;

public enum SettingsTab {	
	NUMBER_OF_COPIES_TAB(1),
	MOTIF_TAB(2),
	REVERSE_TAB(3),
	COUNTRY_TAB(4),
	
	//last entry needs no comma
	NOTES_TAB(5);	

	private final int value;
			
	private SettingsTab(int value)
	{
		this.value = value;
	}
	
	public int getValue()
	{
		return value;
	}
	
	/**
	 * Returns the SettingsTab based on the value:<br>
	 * <br>
	 * NUMBER_OF_COPIES - 1<br>
	 * MOTIF - 2<br>
	 * REVERSE - 3<br>
	 * COUNTRY - 4<br>
	 * NOTES - 5<br>
	 * any other value - NUMBER_OF_COPIES<br>
	 * 
	 * @param value
	 * @return {@link SettingsTab}
	 */
	public static SettingsTab fromValue(int value)
	{
		SettingsTab tab = null;
		
		// Any value outside 1..5 falls back to NUMBER_OF_COPIES_TAB, so this never returns null. A
		// new constant needs its own case here, or it maps to the first tab.
		switch(value)
		{
			case 1:
				tab = SettingsTab.NUMBER_OF_COPIES_TAB;
				break;
			case 2: 
				tab = SettingsTab.MOTIF_TAB;
				break;
			case 3: 
				tab = SettingsTab.REVERSE_TAB;
				break;	
			case 4: 
				tab = SettingsTab.COUNTRY_TAB;
				break;			
			case 5:
				tab = SettingsTab.NOTES_TAB;
				break;
			default: 
				tab = SettingsTab.NUMBER_OF_COPIES_TAB;
				break;
		}	
		
		return tab;
	}
}
