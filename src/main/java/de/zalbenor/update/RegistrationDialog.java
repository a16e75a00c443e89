/*
 * Registers the account with the server and reports the outcome. The constructor stores the owner
 * stage, controller and credentials. showResult runs a RegistrationWorker inside a ProgressDialog,
 * and the worker calls sendRegistration. That call posts the form to master.php and sets status
 * from the reply's COD line. showResult then reads status: on success it locks the settings and
 * stores the MAC address, and otherwise it shows a translated alert, with a buy-now button when
 * permission is missing.
 */
package de.zalbenor.update;

import de.zalbenor.model.AppSettings;
import de.zalbenor.ui.MacAddress;
import de.zalbenor.ui.Translations;
import de.zalbenor.view.MainLayoutController;
import de.zalbenor.view.ProgressDialog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Logger;

import javafx.concurrent.Task;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.stage.Stage;

public class RegistrationDialog extends ServerConnection {

	/**
	 * Package-visible so that RegistrationWorker logs under this class's logger.
	 */
	static final Logger LOG2 = Logger.getLogger(RegistrationDialog.class.getName());

	private Stage stage;
	/**
	 * Stays null until sendRegistration assigns it, and the switch in showResult reads it.
	 */
	private UpdateCheckResult status = null;
	private MainLayoutController layoutController = null;
	
	String email = null;
	String password = null;
	
	
	
	public RegistrationDialog(Stage stage, MainLayoutController layoutController, String email, String password) {
		super();
		
		this.stage = stage;
		// Replaces the id already set by the sessionId field initializer in ServerConnection with
		// a fresh one.
		sessionId = generateSessionId();
		this.layoutController = layoutController;
		this.email = email;
		this.password = password;
	}

	
	
	public void showResult() {
		
		Task worker = createTask();
		new ProgressDialog(worker, stage).show();

		// status is read right after the progress dialog's show call returns.
		if(status == UpdateCheckResult.REGISTRATION_SUCCESSFUL) {
			AppSettings.setLocked(true);
			AppSettings.setMacAddress(MacAddress.getMacAddress());
		}

		
		String header = null;
		String message = null;
		String title = null;
		AlertType type = AlertType.WARNING;
		// Each rejection fills title, header and message. Success and unlisted codes leave title
		// null, so no alert is shown for them.
		switch(status) {
		
			case COMMUNICATION_ERROR:
				title = Translations.translate("REGISTER_FAILED_TITLE");
				header = Translations.translate("FAILED_COMMUNICATION_ERROR");
				message = Translations.translate("CHECK_CONNECTION");
				// Only the communication error is shown as an error; the other failures keep the
				// WARNING type set above.
				type = AlertType.ERROR;
				break;
			case REJECTED_UNKOWN_ACCOUNT:
				title = Translations.translate("REGISTER_FAILED_TITLE");
				header = Translations.translate("REGISTER_FAILED_EMAIL_ADDRESS");
				message = Translations.translate("CHECK_SETTINGS");
				break;
			case REJECTED_WRONG_PASSWORD:
				title = Translations.translate("REGISTER_FAILED_TITLE");
				header = Translations.translate("REGISTER_FAILED_PASSWORD");
				message = Translations.translate("CHECK_SETTINGS");
				break;
			case REJECTED_NO_PERMISSION:
				title = Translations.translate("REGISTER_FAILED_TITLE");
				header = Translations.translate("REGISTER_FAILED_NO_PERMISSION");
				// The "$" in the translated text is replaced by the translated buy-now label.
				message = Translations.translate("REGISTER_NO_PERMISSION_MESSAGE").replace("$", Translations.translate("BUY_NOW"));
				break;
			case REJECTED_ACCOUNT_LOCKED:
				title = Translations.translate("REGISTER_FAILED_TITLE");
				header = Translations.translate("REGISTER_FAILED_ACCOUNT_LOCKED");
				message = "";
				break;
			case LIMIT_EXCEEDED:
				title = Translations.translate("REGISTER_FAILED_TITLE");
				header = Translations.translate("REGISTER_FAILED_LIMIT_EXCEEDED");
				message = "";
				break;		
			case REGISTRATION_SUCCESSFUL:
				break;
				
			default:
				break;
		}
		
		

		
		if(title != null) {
			Alert alert = new Alert(type);
			alert.setTitle(title);
			alert.setHeaderText(header);
			alert.setContentText(message);
			
			
			// Gives the alert window the same icons as the owner stage.
			Stage resultStage = (Stage) alert.getDialogPane().getScene().getWindow();
			resultStage.getIcons().addAll(stage.getIcons());
	
			ButtonType buttonOK = new ButtonType("OK", ButtonBar.ButtonData.OK_DONE);
			// Despite its name, this button is the buy-now button. Both buttons share OK_DONE, so
			// the check below tells them apart by object identity.
			ButtonType buttonCancel = new ButtonType(Translations.translate("BUY_NOW"), ButtonBar.ButtonData.OK_DONE);
			if(status == UpdateCheckResult.REJECTED_NO_PERMISSION) {
				alert.getButtonTypes().setAll(buttonCancel, buttonOK);
			}
			else {
				alert.getButtonTypes().setAll(buttonOK);
			}
			Optional<ButtonType> result = alert.showAndWait();

			// The order page opens only when a missing permission was reported and buy-now was
			// clicked.
			if(status == UpdateCheckResult.REJECTED_NO_PERMISSION && result.get() == buttonCancel) {
				LOG2.info("Buy now clicked.");
				layoutController.openOrderPage();
			}
		}

	}

	
	
	private Task createTask() {
		
		RegistrationWorker worker = new RegistrationWorker(this);
		return worker;
	}
	
	
	
	
	
	/**
	 * Sends registration data to the server
	 */
	final void sendRegistration() {

	    // Both stay null if the POST fails, which the finally block tolerates.
	    BufferedReader reader = null;
	    InputStream is = null;
	    try {
	        Map<String, String> form_map = new HashMap<>();
	        
	        form_map.put("account", email);
	        form_map.put("password", password);
	        form_map.put("current", String.valueOf(AppSettings.getCurrentItem().getVersionId()));
	        form_map.put("session", sessionId);
	        form_map.put("action", "register");

	        is = postForm(serverUrl("master.php"), form_map, false);
	        
	        // Preset so that a null stream, or a reply without a COD line, leaves
	        // COMMUNICATION_ERROR; if several COD lines arrive, the last one wins.
	        status = UpdateCheckResult.COMMUNICATION_ERROR;
	        if(is != null) {
        		reader = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF8")));
		        String line;
	        	LOG2.info("REPLY -->");
		        while ((line = reader.readLine()) != null) {
		        	LOG2.info(line);
		        	// reply lines start with a three-letter key, the value follows from index 4
		    		if(line != null && line.length() > 4 && !line.startsWith("#")) {
			    		String prefix = line.substring(0, 3);
			    		String value = line.substring(4, line.length());
			    		switch(prefix) {
			    		case "COD":
			    			// A non-numeric value throws NumberFormatException, which the outer
			    			// catch logs, leaving status at its value before this line.
			    			status = UpdateCheckResult.fromCode(Integer.valueOf(value));
			    			break;
			    			
			    		default:
			    			break;
			    		}
		    		}
		        }
	        	LOG2.info("<-- REPLY");
	        	
	        }
	        LOG2.info("Response code from server script: " + status);
	    } 
	    catch(Exception e) {
	    	LOG2.severe("Error while trying to register: " + e);
	    	e.printStackTrace();
	    }
	    finally {
	        // Each close has its own try, so a null or failing stream does not stop the other
	        // close.
	        try { is.close(); } catch(Exception e) {}
	        try { reader.close(); } catch(Exception e) {}
	    }
	}


}
