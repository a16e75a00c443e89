package de.zalbenor.update;

/**
 * One file of an update. Its path is relative and is resolved both in the working directory and
 * below "download/".
 */
class UpdateFile {

	/** double reference to update manager */
	final UpdateManager updater;

	/** the id */
	private int fileId;

	/** path to the file */
	private String path;

	/** name of the file */
	private String name;

	/** size in bytes of the file */
	private long size;

	/**
	 * constructor
	 */
	UpdateFile(UpdateManager updater) {
		this.updater = updater;
		this.size = 0;
	}

	/**
	 * getter for file id
	 * 
	 * @return the fileId
	 */
	public int getFileId() {
		return fileId;
	}

	/**
	 * setter for file id
	 * 
	 * @param fileId
	 *            the fileId to set
	 */
	public void setFileId(int fileId) {
		this.fileId = fileId;
	}

	/**
	 * getter for path
	 * 
	 * @return the path
	 */
	public String getPath() {
		// A null path becomes "", so paths built from it resolve in the working directory.
		return path == null ? "" : path;
	}

	/**
	 * setter for path
	 * 
	 * @param path
	 *            the path to set
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * getter for name
	 * 
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * setter for name
	 * 
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * getter for size
	 * 
	 * @return the size
	 */
	public long getSize() {
		return size;
	}

	/**
	 * setter for size
	 * 
	 * @param size
	 *            the size to set
	 */
	public void setSize(long size) {
		this.size = size;
	}
	
	/**
	 * Checks if a file is a file that may be updated right now.
	 * Files below the jre directory are not swapped while the application is running.
	 */
	public boolean isInstallable() {
		// A null path counts as installable. Any path starting with "jre", e.g. "jre/lib/", is
		// deferred.
		if (path == null || !path.startsWith("jre")) {
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Shows the raw path, so an unset one prints as null.
		return name + " [fileId=" + fileId + ", path=" + path + "]";
	}
}
