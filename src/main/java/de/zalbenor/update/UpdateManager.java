package de.zalbenor.update;

import de.zalbenor.SME;
import de.zalbenor.model.AppSettings;
import de.zalbenor.ui.SyncInterval;
import de.zalbenor.ui.LongFormatter;
import de.zalbenor.ui.Translations;
import de.zalbenor.view.ProgressDialog;
import de.zalbenor.view.UpdateCompletedDialogController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.time.temporal.ChronoField;
import java.time.temporal.IsoFields;
import java.time.temporal.TemporalField;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Logger;

import javafx.concurrent.Task;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

/**
 * Takes care of searching for updates, downloading update files and installing updates.
 * 
 */
public class UpdateManager extends ServerConnection {

	/**
	 * Log
	 */
	final static Logger logger = Logger.getLogger(UpdateManager.class.getName());
	
	/**
	 * Result of last update check
	 */
	private UpdateCheckResult result = null;
	
	/**
	 * All new versions that are available
	 */
	private ArrayList<VersionInfo> versions = new ArrayList<VersionInfo>();
	
	/**
	 * All files that need to be downloaded to get to the newest version
	 */
	ArrayList<UpdateFile> files = new ArrayList<UpdateFile>();
	
	/**
	 * Main stage
	 */
	private Stage stage = null;
	
	/**
	 * Flag is true if last action (maybe download, maybe installation) had no errors.
	 */
	boolean succeeded = false;
	
	/**
	 * Flag is true if during installation files have been copied that need a restart of the application to become effective.
	 */
	boolean restartRequired = false;
	
	/**
	 * Flag is true if the update dialog is to be opened even if there is no update.
	 */
	private boolean showNoUpdateResult = false;
	
	/**
	 * Account name on server
	 */
	String account = null;
	
	/**
	 * Account password on server
	 */
	String password = null;
	
	/**
	 * Initiates a new client  
	 * @param stage Main stage 
	 * @param showNoUpdateResult Set to true if a message should be presented when no update is available. Set to false for silent automatic checks.
	 */
	public UpdateManager(Stage stage, boolean showNoUpdateResult, String account, String password) {
		this.stage  = stage;
		this.showNoUpdateResult  = showNoUpdateResult;
		this.account = account;
		this.password = password;
	}
	
	/**
	 * @return true if the last action had no errors
	 */
	public boolean isSucceeded() {
		return succeeded;
	}
	
	/**
	 * Checks if there are updates and opens a dialog for confirming installation of updates.
	 * @see de.zalbenor.update.UpdateManager#isSucceeded()
	 */
	public void runUpdateCheck() {
		// Resets all state so that lists or a result from an earlier check cannot leak into this
		// one.
		succeeded = false;
		result = null;
		versions = new ArrayList<VersionInfo>();
		files = new ArrayList<UpdateFile>();
		new ProgressDialog(createCheckTask(), stage).show();
		// The result is read as soon as show returns.
		if (result == UpdateCheckResult.UPDATE_AVAILABLE) {
			logger.info("Files to download: "+files);
			for (VersionInfo version : versions) {
				logger.info("-> "+version);
			}
			long size = 0;
			for (UpdateFile file : files) {
				size+=file.getSize();
			}
			Alert alert = new Alert(AlertType.CONFIRMATION);
			alert.setTitle(Translations.translate("UPDATE_AVAILABLE_TITLE"));
			alert.setHeaderText(Translations.translate("UPDATE_AVAILABLE"));
			String content = Translations.translate("UPDATE_QUESTION");
			LongFormatter longFormatter = new LongFormatter(true, false);
			content+=" ("+longFormatter.format(size/1024L)+" KB)";
			alert.setContentText(content);
			((Stage)alert.getDialogPane().getScene().getWindow()).getIcons().addAll(this.stage.getIcons());
			ButtonType buttonYes = new ButtonType(Translations.translate("ANSWER_YES"), ButtonData.YES);
			ButtonType buttonNo = new ButtonType(Translations.translate("ANSWER_NO"), ButtonData.NO);
			alert.getButtonTypes().setAll(buttonYes, buttonNo);
			Optional<ButtonType> resultButton = alert.showAndWait();
			if (resultButton.get() == buttonNo) {
				succeeded = false;
			} else {
				new ProgressDialog(createDownloadTask(), stage).show();
				// Installation starts only if the download task set succeeded.
				if (succeeded) {
					new ProgressDialog(createInstallTask(), stage).show();
				}
				// This is checked again so that the outcome of the install step decides.
				if (succeeded) {
					// The last VER entry of the server reply becomes the current item.
					AppSettings.setCurrentItem(versions.get(versions.size()-1));
				} else {
					Alert errorAlert = new Alert(AlertType.WARNING);
					errorAlert.setTitle(Translations.translate("ERROR_OCCURRED"));
					// In translations "#" marks a line break.
					errorAlert.setHeaderText(Translations.translate("ERROR_GENERAL").replaceAll("#", System.getProperty("line.separator")));
					((Stage)errorAlert.getDialogPane().getScene().getWindow()).getIcons().addAll(this.stage.getIcons());
					ButtonType buttonOK = new ButtonType("OK", ButtonData.OK_DONE);
					errorAlert.getButtonTypes().setAll(buttonOK);
					errorAlert.showAndWait();					
				}
			}
		} else {
			String title = null;
			String header = null;
			String text = null;
			AlertType type = AlertType.WARNING;
			switch (result) {
			case COMMUNICATION_ERROR:
				title = Translations.translate("UPDATE_CHECK_FAILED_TITLE");
				header = Translations.translate("FAILED_COMMUNICATION_ERROR");
				text = Translations.translate("CHECK_CONNECTION");
				type = AlertType.ERROR;
				break;
			case NO_UPDATE_AVAILABLE:
				// For silent automatic checks title stays null, so no dialog is shown.
				if (showNoUpdateResult) {
					title = Translations.translate("NO_UPDATE_AVAILABLE_TITLE");
					header = Translations.translate("NO_UPDATE_AVAILABLE");
					text = Translations.translate("NO_UPDATE_NECESSARY");
					type = AlertType.INFORMATION;
				}
				break;
			case MANUAL_UPDATE_NECESSARY:
				title = Translations.translate("UPDATE_AVAILABLE_TITLE");
				header = Translations.translate("MANUAL_UPDATE_NECESSARY");
				text = Translations.translate("MANUAL_UPDATE_ACTION");
				break;
			case REJECTED_UNKOWN_ACCOUNT:
				title = Translations.translate("UPDATE_CHECK_FAILED_TITLE");
				header = Translations.translate("UPDATE_FAILED_EMAIL_ADDRESS");
				text = Translations.translate("CHECK_SETTINGS");
				break;
			case REJECTED_WRONG_PASSWORD:
				title = Translations.translate("UPDATE_CHECK_FAILED_TITLE");
				header = Translations.translate("UPDATE_FAILED_PASSWORD");
				text = Translations.translate("CHECK_SETTINGS");
				break;
			case REJECTED_NO_PERMISSION:
				title = Translations.translate("UPDATE_CHECK_FAILED_TITLE");
				header = Translations.translate("UPDATE_FAILED_NO_PERMISSION");
				text = "";
				break;
			case REJECTED_ACCOUNT_LOCKED:
				title = Translations.translate("UPDATE_CHECK_FAILED_TITLE");
				header = Translations.translate("UPDATE_FAILED_ACCOUNT_LOCKED");
				text = "";
				break;
			case LIMIT_EXCEEDED:
				title = Translations.translate("UPDATE_CHECK_FAILED_TITLE");
				header = Translations.translate("UPDATE_FAILED_LIMIT_EXCEEDED");
				text = "";
				break;
			case UPDATE_AVAILABLE:
			default:
				break;
			}
			// Every case that sets title also sets header and text, so the replaceAll calls see
			// non-null strings.
			if (title!=null) {
				header = header.replaceAll("#", System.getProperty("line.separator"));
				text = text.replaceAll("#", System.getProperty("line.separator"));
				Alert alert = new Alert(type);
				alert.setTitle(title);
				alert.setHeaderText(header);
				alert.setContentText(text);
				((Stage)alert.getDialogPane().getScene().getWindow()).getIcons().addAll(this.stage.getIcons());
				ButtonType buttonOK = new ButtonType("OK", ButtonData.OK_DONE);
				alert.getButtonTypes().setAll(buttonOK);
				alert.showAndWait();
			}
		}
		// Recorded after every check, including failed or declined ones. isCheckDue measures the
		// interval from this date.
		AppSettings.setLastDate(LocalDate.now());
	}

	/**
	 * Task for asynchronously checking for updates.
	 * @return the task
	 */
	private Task<Boolean> createCheckTask() {
		return new CheckUpdateTask(this);
	}

	/**
	 * Synchronously scans server for updates. Updates list of versions and files
	 * so that this can be iterated and presented to the user.
	 * In case of error updates {@link #result}.
	 */
	final void fetchUpdateList() {
		InputStream content = null;
		BufferedReader inputReader = null;
		try {
			Map<String, String> formData = new HashMap<>();
			// A null account or password is sent as an empty string.
			formData.put("account", (account == null ? "" : account));
			formData.put("password", (password == null ? "" : password));
			formData.put("current", AppSettings.getCurrentItem().getVersionId()+"");
			formData.put("lang", Translations.getSecondLanguage().getCode()+"");
			formData.put("session", sessionId);
			formData.put("action", "update");
			content = postForm(serverUrl("master.php"), formData, false);
			// Read result into buffer
			result = null;
			files.clear();
			versions.clear();
		    // This stays the result unless a COD line in the reply overrides it. A null reply also
		    // keeps it.
		    result = UpdateCheckResult.COMMUNICATION_ERROR;

		    if (content != null) {		    
				inputReader = new BufferedReader(new InputStreamReader(content, Charset.forName("UTF8")));
				String line = null;
			    logger.info("REPLY -->");
			    //Read and parse response
			    VersionInfo version = new VersionInfo();
			    UpdateFile file = new UpdateFile(this);
				while ((line = inputReader.readLine()) != null) {
				    logger.info(line);
			    	// A line is a three-letter code, one separator character, then the value. For
			    	// example "SIZ 2048" gives code "SIZ" and value "2048". Lines starting with
			    	// "#" or shorter than four characters are skipped, and unknown codes fall
			    	// through the switch.
			    	if (line != null && line.length() >= 4 && !line.startsWith("#")) {
				    	String code = line.substring(0, 3);
				    	String value = line.substring(4, line.length());
				    	switch (code) {
				    	case "COD":
				    		// A non-numeric value throws here and ends parsing in the catch below.
				    		result = UpdateCheckResult.fromCode(Integer.valueOf(value));
				    		break;
				    	case "VER":
				    		version = new VersionInfo();
				    		version.setVersionId(parseLeadingInt(value));
				    		versions.add(version);
				    		break;
				    	case "VEL":
				    		// VEL, DAT and TEX apply to the most recent VER. PAT and SIZ apply to
				    		// the most recent FIL.
				    		version.setVersionNumber(value);
				    		break;
				    	case "DAT":
				    		version.setDateId(parseLeadingInt(value));
				    		break;
				    	case "TEX":
				    		version.setText(value);
				    		break;
				    	case "FIL":
				    		file = new UpdateFile(this);
				    		file.setFileId(parseLeadingInt(value));
				    		files.add(file);
				    		break;
				    	case "PAT":
				    		// "lib" becomes "lib/", so that file names can be appended directly.
				    		if (value!=null && !value.endsWith("/")) {
				    			value = value+"/";
				    		}
				    		file.setPath(value);
				    		break;
				    	case "SIZ":
				    		// An empty SIZ value counts as size 0.
				    		if (value.length()>0) {
					    		file.setSize(parseLeadingInt(value));				    			
				    		} else {
					    		file.setSize(0);				    			
				    		}
				    		break;
				    	}
				    }
				}
			    logger.info("<-- REPLY");
		    }
		    logger.info("Response code from server script: "+result);
	    } catch (Exception e) {
			logger.severe("Error while downloading: "+e);
			e.printStackTrace();
	    } finally {
			try {
				if (content!=null) {
					content.close();
				}
			} catch (Exception e2) {
			}
			try {
				if (inputReader!=null) {
					inputReader.close();
				}
			} catch (Exception e2) {
			}
	    }
	}

	/**
	 * Task for downloading all files needed for update into the directory "download".
	 * Installable files are downloaded directly into that directory.
	 * All other files are downloaded into the subdirectory "_temp" and afterwards moved to 
	 * the "download" directory.
	 * @return the task
	 */
	private Task<Boolean> createDownloadTask() {
		return new DownloadFilesTask(this);
	}

	/**
	 * Task for installing update after downloading all update files
	 * @return the task
	 */
	private Task<Boolean> createInstallTask() {
		return new UpdateInstallTask(this);
	}

	/**
	 * Cuts the string at the first space and parses the leading number
	 * @param attribute String like "0 B113","1","0 Text next"
	 * @return Integer value, in previous examples: 0,1,0
	 */
	private int parseLeadingInt(String attribute) {
		// Without a space the whole string is parsed. An empty or non-numeric leading part throws
		// NumberFormatException.
		int pos = attribute.indexOf(" ");
		if (pos>=0) {
			attribute = attribute.substring(0, pos);
		}
		return Integer.valueOf(attribute);
	}

	/**
	 * @return the versions
	 */
	public ArrayList<VersionInfo> getVersions() {
		return versions;
	}

	/**
	 * @return true if an automatic update check is due according to the configured interval
	 */
	public boolean isCheckDue() {
	   // Check if an update should be performed
	   SyncInterval interval = AppSettings.getUpdateMode();
	   if (interval == SyncInterval.ONLY_MANUALLY) {
		   return false;
	   } else if (interval == SyncInterval.EVERY_SESSION) {
		   return true;
	   } else if (AppSettings.getLastDate() == null) {
		   return true;
	   } else {
		   LocalDate now = LocalDate.now();
		   // year defaults to the calendar year. Weekly checks switch to the ISO week-based year,
		   // so that week 1 at a year boundary is paired with the correct year.
		   TemporalField field, year = ChronoField.YEAR;
		   switch (interval) {
		   case EVERY_WEEK:
			   field = IsoFields.WEEK_OF_WEEK_BASED_YEAR;
			   year = IsoFields.WEEK_BASED_YEAR;
			   break;
		   case EVERY_MONTH:
		   default:
			   field = ChronoField.MONTH_OF_YEAR;
			   break;
		   }
		   // A check is due only when the period or the year has moved past the last check. With
		   // month 3 last time, month 3 of the same year is not due, but month 4 is. After month
		   // 12, month 1 of the next year is due because its year is larger.
		   if ((now.get(field) <= AppSettings.getLastDate().get(field)) && (now.get(year)<=AppSettings.getLastDate().get(year))) {
			   return false;
		   } else {
			   return true;
		   }
	   }
	}

	/**
	 * Opens dialog that presents list of installed versions.
	 */
	public void showUpdateCompletedDialog() {
		try {
			// Load the fxml file and create a new stage for the popup
			FXMLLoader loader = new FXMLLoader();
			loader.setLocation(SME.class.getResource("view/UpdateCompletedDialog.fxml"));
			AnchorPane page = loader.load();
			Stage dialogStage = new Stage();
			dialogStage.setTitle(Translations.translate("UPDATE_COMPLETED_TITLE"));
			dialogStage.getIcons().addAll(this.stage.getIcons());
			// The dialog blocks input to the main stage until it is closed.
			dialogStage.initModality(Modality.WINDOW_MODAL);
			dialogStage.initOwner(this.stage);
			Scene scene = new Scene(page);
			dialogStage.setScene(scene);
			scene.getStylesheets().add(SME.class.getResource("application.css").toExternalForm());
			dialogStage.setMaxHeight(665);
			dialogStage.setMaxWidth(615);
			dialogStage.setResizable(false);
			// Give the controller access to the dialog stage as well as the data
			UpdateCompletedDialogController controller = loader.getController();
			controller.setStage(dialogStage);
			controller.populate(this);
			// Add a handler for let stage be closed with close button
			dialogStage.setOnCloseRequest(new UpdateDialogCloseHandler(this, controller));
			dialogStage.showAndWait();
		} catch (IOException e) {
			// Exception gets thrown if the fxml file could not be loaded
			e.printStackTrace();
		}
	}

	/**
	 * @return the restartRequired
	 */
	public boolean isRestartRequired() {
		return restartRequired;
	}

	/**
	 * Opens dialog for warning that application should now be restarted.
	 */
	public void showRestartDialog() {
		Alert alert = new Alert(AlertType.INFORMATION);
		alert.setTitle(Translations.translate("RESTART_NECESSARY_DIALOG_TITLE"));
		alert.setHeaderText(Translations.translate("RESTART_NECESSARY_DIALOG_TEXT"));
		alert.setContentText(Translations.translate("RESTART_NECESSARY_DIALOG_ACTION").replaceAll("#", System.getProperty("line.separator")));
		((Stage)alert.getDialogPane().getScene().getWindow()).getIcons().addAll(this.stage.getIcons());
		ButtonType buttonOK = new ButtonType("OK", ButtonData.OK_DONE);
		alert.getButtonTypes().setAll(buttonOK);
		alert.showAndWait();
	}
}
