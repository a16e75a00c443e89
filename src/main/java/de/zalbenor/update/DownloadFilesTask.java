/*
 * Downloads every file in the manager's file list from the server with a form post, using the
 * manager's account, password and session. Installable files are written straight under
 * "download/" and all others under "download/_temp/"; the latter are copied into "download/" only
 * after every download has finished. Progress counts bytes across all files against the sizes the
 * manager parsed earlier. On any download error the task returns false at once without setting
 * succeeded, so the manager does not start installation.
 */
package de.zalbenor.update;

import de.zalbenor.ui.LongFormatter;
import de.zalbenor.ui.Translations;
import de.zalbenor.ui.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import javafx.concurrent.Task;

/**
 * Task for downloading all update files, reporting progress while downloading
 */
class DownloadFilesTask extends Task<Boolean> {

	final UpdateManager updater;
	
	DownloadFilesTask(UpdateManager updater) {
		super();
		this.updater = updater;
	}

	protected Boolean downloadFiles() throws IOException {
		Utils.logMemoryUsage();
		UpdateManager.logger.info("Starting downloading files...");
		int index = 0;
		// The total comes from the server-reported sizes, so if the bytes actually received
		// differ, the bar does not end exactly at full.
		int count = updater.files.size();
		long totalSize = updater.files.stream().mapToLong(x -> x.getSize()).sum();
		long totalDownloaded = 0;
		for (UpdateFile file : updater.files) {
			updateProgressMessage(++index, count, totalDownloaded, totalSize);
			UpdateManager.logger.info("Downloading file "+file+" ...");
			InputStream content = null;
			BufferedInputStream bufferedContent = null;
			FileOutputStream output = null;
			BufferedOutputStream bufferedOutput = null;
			try {
				// Prepare parameters
				Map<String, String> formData = new HashMap<>();
				formData.put("account", updater.account);
				formData.put("password", updater.password);
				formData.put("fileid", file.getFileId()+"");
				formData.put("session", updater.sessionId);
				formData.put("action", "download");
				
				// Call download service
				content = updater.postForm(ServerConnection.serverUrl("servant.php"), formData, true);
				// The stored name is read from the manager right after the post and is used below
				// to build the target path and later to find the file for copying.
				file.setName(updater.downloadedFilename);
				bufferedContent = new BufferedInputStream(content);

				// Prepare download and write to disc
				new File("download/"+file.getPath()).mkdirs();
				String targetFile = "download/"+file.getPath()+updater.downloadedFilename;
				// Non-installable files are staged in _temp, so a run that fails partway never
				// places them in "download/".
				if (!file.isInstallable()) {
					new File("download/_temp/"+file.getPath()).mkdirs();
					targetFile = "download/_temp/"+file.getPath()+updater.downloadedFilename;
				}
				UpdateManager.logger.info("Downloading to "+targetFile);
				output = new FileOutputStream(targetFile);
				bufferedOutput = new BufferedOutputStream(output, 1024);
				byte data[] = new byte[1024];
				int bytesRead = 0;
				// Download and write to disc, updating progress display
				do {
					// A read returns up to 1024 bytes and -1 at end of stream; a 2500-byte file
					// might arrive as 1024, 1024 and 452 bytes, after which the buffer is flushed
					// and the loop ends.
					bytesRead = bufferedContent.read(data, 0, 1024);
					if (bytesRead>=0) {
						bufferedOutput.write(data, 0, bytesRead);
						totalDownloaded+=bytesRead;
						updateProgressMessage(index, count, totalDownloaded, totalSize);
					} else {
						bufferedOutput.flush();
						break;
					}
				} while (true);
			} catch (Exception e1) {
				UpdateManager.logger.severe("Error while downloading: "+e1);
				e1.printStackTrace();
				// Stop: succeeded stays false, so nothing is installed
				return false;
			} finally {
				// Each close sits in its own try block, so a failing close does not skip the
				// remaining ones; on the success path the data was already flushed.
				try {
					if (content!=null) {
						content.close();
					}
				} catch (Exception e) {
				}
				try {
					if (bufferedContent!=null) {
						bufferedContent.close();
					}
				} catch (Exception e) {
				}
				try {
					if (output!=null) {
						output.close();
					}
				} catch (Exception e) {
				}
				try {
					if (bufferedOutput!=null) {
						bufferedOutput.close();
					}
				} catch (Exception e) {
				}
			}
			UpdateManager.logger.info("...done.");
		}
		// Move files from the temporary directory into the download directory
		for (UpdateFile file : updater.files) {
			if (!file.isInstallable()) {
				// Entries whose staged file is absent are skipped; each present file is copied
				// over any existing target and then deleted.
				Path source = FileSystems.getDefault().getPath("download/_temp/"+file.getPath(), file.getName());
				if (Files.exists(source)) {
					Path destination = FileSystems.getDefault().getPath("download/"+file.getPath(), file.getName());
					UpdateManager.logger.info("Copying "+source+" to "+destination+" ...");
					Files.copy(source, destination, StandardCopyOption.REPLACE_EXISTING);
					UpdateManager.logger.info("Removing "+source+" ...");
					Files.deleteIfExists(source);
					UpdateManager.logger.info("...done.");
				}
			}
		}
		Utils.logMemoryUsage();
		UpdateManager.logger.info("...downloading files done.");
		// Only this line sets succeeded, so it is true only when every download and copy
		// completed.
		updater.succeeded = true;
		return true;
	}
	
	private LongFormatter sizeFormat = new LongFormatter(true, false);
	
	/**
	 * With 5120 of 20480 bytes received, the message shows 5 of 20 KB (25%). The check on
	 * totalSizeK avoids dividing by zero when the total is under 1024 bytes. No extra space is
	 * added after the "OF" word when its translation is empty.
	 */
	private void updateProgressMessage(int fileNumber, int count, final long totalDownloaded, final long totalSize) {
		updateProgress(totalDownloaded, totalSize);
		long downloadedK = totalDownloaded/1024L;
		long totalSizeK = totalSize/1024L;
		updateMessage(Translations.translate("DOWNLOADING_FILES")+" ("+fileNumber+" "+Translations.translate("OF")+(Translations.translate("OF").length()==0 ? "" : " ")+count+"): "+sizeFormat.format(downloadedK)+" "+Translations.translate("OF")+(Translations.translate("OF").length()==0 ? "" : " ")+sizeFormat.format(totalSizeK)+" KB ("+(totalSizeK > 0 ? downloadedK*100/totalSizeK : 0)+"%)");
	}

	/**
	 * An IOException from the copy loop escapes here and fails the task, whereas download errors
	 * are caught and return false.
	 */
	@Override
    protected Boolean call() throws IOException {
        return downloadFiles();
    }	
}
