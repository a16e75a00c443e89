/*
 * Installs downloaded update files in three passes over the update manager's file list. The first
 * pass copies each installable file to a sibling with a "_backup" suffix. The second moves the
 * downloaded copy out of the "download/" tree over it. The third deletes the backups and
 * downloads. Files under "jre" are skipped and only set restartRequired. If an exception hits
 * after the backup pass but before every move is done, installed files are restored from backups,
 * or deleted when none existed. The outcome is in updater.succeeded, since the method returns true
 * whenever it returns normally.
 */
package de.zalbenor.update;

import static de.zalbenor.update.UpdateManager.logger;

import de.zalbenor.model.AppSettings;
import de.zalbenor.ui.Translations;
import de.zalbenor.ui.Utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javafx.concurrent.Task;

class UpdateInstallTask extends Task<Boolean> {

	/** double reference to Update manager */
	final UpdateManager updater;

	UpdateInstallTask(UpdateManager updater) {
		this.updater = updater;
	}
	
	protected Boolean installFiles() throws IOException {
		Utils.logMemoryUsage();
		logger.info("Starting installing files...");
		updateMessage(Translations.translate("INSTALLING_FILES") + " ...");
		boolean backupDone = false;
		boolean installDone = false;
		// Reset first, so a failure in any pass leaves the flag false.
		updater.succeeded = false;

		// make a backup of old files
		try {
			for (UpdateFile file : updater.files) {
				logger.info("backup for file " + file + " ...");
				if (file.isInstallable()) {
					// Both the installed and the downloaded location are checked before anything
					// is copied. A bad entry therefore throws while backupDone is still false, and
					// no restore runs.
					checkLocation("", file);
					checkLocation("download/", file);
					Path currentRelativePath = FileSystems.getDefault().getPath(file.getPath(), file.getName());
					if (Files.exists(currentRelativePath)) {
						Files.copy(currentRelativePath,
								FileSystems.getDefault().getPath(file.getPath(), file.getName() + "_backup"),
								StandardCopyOption.REPLACE_EXISTING);
					} else {
						logger.info("file does not exist.");
					}
				} else {
					updater.restartRequired = true;
					// remember the size of the jre modules file
					if (file.getName().equals("modules") && file.getPath().equals("jre/lib/")) {
						// Only the "modules" file in "jre/lib/" has its size stored, through the
						// timestamp setting.
						AppSettings.setTimestamp(file.getSize());
						logger.info("Setting lib bytes to:" + file.getSize());
					}
				}
				logger.info("...done.");
			}
			backupDone = true;

			// copy downloaded files to their real location
			for (UpdateFile file : updater.files) {
				logger.info("Installing file " + file + " ...");
				if (file.isInstallable()) {
					Path downloadedPath = FileSystems.getDefault().getPath("download/" + file.getPath(),
							file.getName());

					// create directory if needed
					new File(FileSystems.getDefault().getPath(file.getPath()).normalize().toString()).mkdirs();

					// The target directory was just created, and REPLACE_EXISTING overwrites the
					// installed file that the first pass backed up.
					Files.move(downloadedPath, FileSystems.getDefault().getPath(file.getPath(), file.getName()),
							StandardCopyOption.REPLACE_EXISTING);
					logger.info("...done.");
				} else {
					logger.info("...not now.");
				}
			}
			installDone = true;

			// everything successfully finished
			updater.succeeded = true;

			// cleanup
			for (UpdateFile file : updater.files) {
				logger.info("Removing backup for file " + file + " ...");
				if (file.isInstallable()) {
					// An exception here lands in the catch with installDone true, so no restore
					// happens and succeeded stays true.
					Files.deleteIfExists(FileSystems.getDefault().getPath(file.getPath(), file.getName() + "_backup"));
					Files.deleteIfExists(FileSystems.getDefault().getPath("download/" + file.getPath(), file.getName()));
					logger.info("...done.");
				} else {
					logger.info("...not necessary.");
				}
			}
		} catch (Exception e) {
			logger.severe("An error occurred during installation of update: " + e);
			e.printStackTrace();

			// try to restore backups
			if (backupDone && !installDone) {
				// Restoring only makes sense when every backup exists and some moves may already
				// have replaced files.
				for (UpdateFile file : updater.files) {
					logger.info("Restoring file from backup " + file + " ...");
					if (file.isInstallable()) {
						Path backup = FileSystems.getDefault().getPath(file.getPath(), file.getName() + "_backup");
						Path installed = FileSystems.getDefault().getPath(file.getPath(), file.getName());
						if (Files.exists(backup)) {
							Files.copy(backup, installed, StandardCopyOption.REPLACE_EXISTING);
						} else {
							// a new file has no backup: it did not exist before
							Files.deleteIfExists(installed);
						}
					}
					logger.info("...done.");
				}
			}
		}

		Utils.logMemoryUsage();
		logger.info("...install files done.");
		return true;
	}	
	
	/**
	 * Normalizes both base and base+path+name to absolute paths and rejects any directory or
	 * target outside the base, or equal to it. For example, path "../" with base "" resolves to
	 * the parent of the working directory, which fails startsWith.
	 */
	private static void checkLocation(String base, UpdateFile file) throws IOException {
		Path root = FileSystems.getDefault().getPath(base).toAbsolutePath().normalize();
		Path dir = FileSystems.getDefault().getPath(base + file.getPath()).toAbsolutePath().normalize();
		Path target = dir.resolve(file.getName()).normalize();
		if (!dir.startsWith(root) || !target.startsWith(root) || target.equals(root)) {
			throw new IOException("File location outside of application directory: " + file);
		}
	}

	@Override
	protected Boolean call() throws Exception {
		return installFiles();
	}
}
