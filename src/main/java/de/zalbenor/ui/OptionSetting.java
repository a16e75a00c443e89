package de.zalbenor.ui;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

public class OptionSetting {
	private int index = 0;
	private BooleanProperty enabledProperty = new SimpleBooleanProperty(false);
	
	public OptionSetting(int index)
	{
		this.index = index;
		
		setEnabled(InstanceHolder.get().isYearChecked(index, true));
	}
	
	public int getIndex()
	{
		return index;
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
		if (InstanceHolder.get().isYearChecked(this.index, true) != enabledProperty.get())
		{
			changed = true;
		}
		return changed;
	}
	
	public void save()
	{		
		InstanceHolder.get().setYearChecked(this.index, enabledProperty.get());		
	}
}
