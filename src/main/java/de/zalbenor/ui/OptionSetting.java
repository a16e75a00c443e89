/*
 * Wraps the checked state of one year from the InstanceHolder store in a bindable boolean
 * property. The constructor loads it, UI edits change only the property, and save writes it back.
 */
package de.zalbenor.ui;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

public class OptionSetting {
	private int year = 0;
	private BooleanProperty enabledProperty = new SimpleBooleanProperty(false);
	
	public OptionSetting(int year)
	{
		this.year = year;
		
		setEnabled(InstanceHolder.get().isYearChecked(year, true));
	}
	
	public int getYear()
	{
		return year;
	}
	
	public void setEnabled(boolean enabled)
	{
		enabledProperty.set(enabled);
	}
	
	public BooleanProperty enabledProperty()
	{
		return enabledProperty;
	}
	
	public boolean isChanged()
	{
		boolean changed = false;
		// Reads the store on every call, so after save the result turns false.
		if (InstanceHolder.get().isYearChecked(this.year, true) != enabledProperty.get())
		{
			changed = true;
		}
		return changed;
	}
	
	public void save()
	{		
		InstanceHolder.get().setYearChecked(this.year, enabledProperty.get());		
	}
}
