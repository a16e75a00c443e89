/*
 * Holds a window's maximized flag, position and size as plain getters and setters. equals and
 * hashCode compare by value, so two snapshots can be compared.
 */
package de.zalbenor.ui;

/**
 * WindowSettingsVO represents the settings of a window
 */
public class WindowSettings {
	private boolean maximized;
	private double x, y;
	private double width, height;
	
	/**
	 * Leaves every field at its default: false and 0.0.
	 */
	public WindowSettings()
	{
		
	}
	
	public WindowSettings(boolean maximized, double x, double y, double width, double height)
	{
		this.maximized = maximized;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public boolean getMaximized() {
		return maximized;
	}

	public void setMaximized(boolean maximized) {
		this.maximized = maximized;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	@Override
	public String toString() {
		return "WindowSettingsVO [maximized=" + maximized + ", x=" + x + ", y=" + y + ", width=" + width + ", height="
				+ height + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Each field is mixed in as result = 31 * result + fieldHash, so the field order changes
		// the outcome.
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(height);
		// Folds the 64-bit pattern of height into an int by XOR of its upper and lower halves.
		result = prime * result + (int) (temp ^ (temp >>> 32));
		// 1231 and 1237 are the same constants Boolean.hashCode uses for true and false.
		result = prime * result + (maximized ? 1231 : 1237);
		temp = Double.doubleToLongBits(width);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(x);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(y);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		WindowSettings other = (WindowSettings) obj;
		// Comparing raw bit patterns makes NaN equal to NaN and 0.0 unequal to -0.0, matching
		// Double.equals and keeping equals in step with hashCode.
		if (Double.doubleToLongBits(height) != Double.doubleToLongBits(other.height)) return false;
		if (maximized != other.maximized) return false;
		if (Double.doubleToLongBits(width) != Double.doubleToLongBits(other.width)) return false;
		if (Double.doubleToLongBits(x) != Double.doubleToLongBits(other.x)) return false;
		if (Double.doubleToLongBits(y) != Double.doubleToLongBits(other.y)) return false;
		return true;
	}
}
