/*
 * Pairs a file with an optional label for display. Equality and hash use only the file, so the
 * same file under two labels counts as equal. toString shows the label, or "---" when it is null
 * or empty, followed by the file name in parentheses.
 */
package de.zalbenor.model;

import java.io.File;

public class NamedFile {
	public final static String PLACEHOLDER = "---";
	
	private File file = null;
	private String label = null;

	public NamedFile(File file, String label) {
		this.file = file;
		this.label = label;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((file == null) ? 0 : file.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		NamedFile other = (NamedFile) obj;
		if (file == null) {
			if (other.file != null) {
				return false;
			}
		} else if (!file.equals(other.file)) {
			return false;
		}
		return true;
	}
	
	public File getFile() {
		return file;
	}
	
	public String getLabel() {
		return label;
	}
	
	@Override
	public String toString() {
		String name = file.getName();
		// Names over 30 characters keep their first 27 plus "...", so a 40-character name shows as
		// 30.
		if (name.length() > 30) {
			name = name.substring(0, 27) + "...";
		}
		String fileLabel = label;
		if (fileLabel == null || fileLabel.length() == 0) {
			fileLabel = PLACEHOLDER;
		}
		return(fileLabel + " (" + name + ")");
	}
}
