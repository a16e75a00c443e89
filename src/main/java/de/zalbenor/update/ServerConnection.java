package de.zalbenor.update;

import de.zalbenor.ui.InstanceHolder;
import de.zalbenor.ui.Translations;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.ZonedDateTime;
import java.util.Map;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.logging.Logger;

import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.stage.Stage;

import javax.net.ssl.HttpsURLConnection;

public class ServerConnection {

	private static final Logger LOG = Logger.getLogger(ServerConnection.class.getName());
	
	/**
	 * One shared generator for all session ids.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();
	
	/** folder of the maker's server with the scripts master.php and servant.php; the system property sme.server names another */
	protected static final String SERVER_URL = "https://updates.example/update/";

	/**
	 * Response header that carries the name of a downloaded file.
	 */
	public static final String HEADER_FILENAME = "filename";
	
	
	protected String downloadedFilename = null;
	protected String sessionId = generateSessionId();
	
	
	/**
	 * Sends an HTTP POST request with form data
	 * 
	 * @param urlString target address
	 * @param formData form fields to send
	 * @param expectFile whether to read the file name from the response header
	 * @return response, or null on error
	 */
	protected InputStream postForm(final String urlString, Map<String, String>formData, boolean expectFile) { 
	      
		InputStream is = null;

	    try {
			URL url = new URL(urlString);
			HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
			
			con.setRequestMethod("POST");
		    con.setDoOutput(true);
		 
		    // Fields are sent in the map's iteration order.
		    StringJoiner sj = new StringJoiner("&");
		    for(Map.Entry<String, String>entry : formData.entrySet()) {
		    	sj.add(URLEncoder.encode(entry.getKey(), "UTF-8") + "=" + URLEncoder.encode(entry.getValue(), "UTF-8"));
		    }
		 
		    byte[] entryBytes = sj.toString().getBytes(StandardCharsets.UTF_8);
		 
		    // The length must be the UTF-8 byte count actually written, not the character count.
		    con.setFixedLengthStreamingMode(entryBytes.length);
		    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		    // Connect and read each time out after 10 seconds.
		    con.setConnectTimeout(10000);
		    con.setReadTimeout(10000);
		    LOG.info("Timeout: " + con.getConnectTimeout());
		    con.connect();
		    // The request body is closed before the response is read.
		    try(OutputStream os = con.getOutputStream()) {
		        os.write(entryBytes);
		    }

		    is = con.getInputStream();

		    if(expectFile) {
			    downloadedFilename = con.getHeaderField(HEADER_FILENAME);
		    }

		}
	    catch (Exception e) {
	        LOG.severe("Error while contacting server: " + e);
	    }
	      
	    return is;
	}	
	
	
	
	
	
	/**
	 * Makes the address of a script on the server, in the folder that the system property sme.server names, else on the maker's server
	 * 
	 * @param script name of the script, master.php or servant.php
	 * @return address of the script
	 */
	protected static String serverUrl(String script) {
		// The script name is appended directly, so the property value needs a trailing "/".
		return System.getProperty("sme.server", SERVER_URL) + script;
	}
	
	/** 
	 * Generates a user session ID from the current date and time plus random digits.
	 * 
	 * @return session id
	 */
	protected String generateSessionId() {
		
		// Format yyyy-MM-dd_HH:mm:ss_ in local time followed by 10 digits, 30 characters in all.
		String sessionId = "";
		ZonedDateTime zdt = ZonedDateTime.now();
		
		// simple: just time and date
		sessionId = String.format("%04d-%02d-%02d_%02d:%02d:%02d_", zdt.getYear(), zdt.getMonthValue(), zdt.getDayOfMonth(), 
				zdt.getHour(), zdt.getMinute(), zdt.getSecond());
		
		// add 10 random digits
		for(int i = 0; i < 10; i++) {
			// Appends one digit from 0 to 9.
			sessionId += RANDOM.nextInt(10);
		}
		return sessionId;
	}
	
	
	
	/**
	 * Show dialog to request data transfer permission.
	 * 
	 * @param stage owner stage whose icons the dialog uses
	 * @param allowAlways whether to offer the "always OK" option
	 * @return confirmed
	 */
	public static boolean confirmDataTransfer(Stage stage, boolean allowAlways) {
		// Skips the dialog only when allowAlways is set and the user earlier picked the always
		// option. Cancel or closing the dialog returns false.
		boolean confirmed = false;

		if(allowAlways && !InstanceHolder.get().isAskBeforeTransfer()) return true;
		
		Alert alert = new Alert(AlertType.CONFIRMATION);
		alert.setTitle(Translations.translate("CONFIRMATION_DATA_TRANSFER_TITLE"));
		alert.setHeaderText(Translations.translate("GENERAL_DATA_TRANSFER_TEXT").replaceAll("#", System.getProperty("line.separator")));
		String message = Translations.translate("DATA_TRANSFER_ACTION").replace("$", Translations.translate("CANCEL"));
		if(allowAlways) {
			message += System.getProperty("line.separator");
			// The first "$" was already replaced above, so this one fills only the placeholder
			// from the always-option text.
			message = (message + Translations.translate("ALWAYS_OK_OPTION")).replace("$", Translations.translate("ALWAYS_OK"));
		}
		alert.setContentText(message);
		
		Stage stageMessage = (Stage) alert.getDialogPane().getScene().getWindow();
		stageMessage.getIcons().addAll(stage.getIcons());

		
		ButtonType buttonOK = new ButtonType("OK", ButtonBar.ButtonData.OK_DONE);
		ButtonType buttonAlways = new ButtonType(Translations.translate("ALWAYS_OK"), ButtonBar.ButtonData.OK_DONE);
		ButtonType buttonCancel = new ButtonType(Translations.translate("CANCEL"), ButtonBar.ButtonData.CANCEL_CLOSE);
		if(allowAlways) {
			alert.getButtonTypes().setAll(buttonOK, buttonAlways, buttonCancel);
		}
		else {
			alert.getButtonTypes().setAll(buttonOK, buttonCancel);
		}
		
		Optional<ButtonType> result = alert.showAndWait();
		if (result.get() == buttonAlways) {
			confirmed = true;
			// Persists the choice, so later calls with allowAlways return true without asking.
			InstanceHolder.get().setAskBeforeTransfer(false);
		}
		else if (result.get() == buttonOK) {
			confirmed = true;
		}
		return confirmed;
	}	
	
	
}
