/*
 * Controls the dialog shown after an update has installed. After FXML injection, initialize styles
 * the scroll pane and labels the donation button. A caller then passes the stage through setStage
 * and calls populate with the update manager. populate fills the version, release-note and
 * donation labels, disables the OK button and starts a ten-second countdown on a timer thread.
 * That thread updates the button through Platform.runLater and sets the volatile flag that
 * isCountdownFinished reads.
 */
package de.zalbenor.view;

import de.zalbenor.ui.Theme;
import de.zalbenor.ui.Translations;
import de.zalbenor.ui.Utils;
import de.zalbenor.update.ServerConnection;
import de.zalbenor.update.UpdateManager;
import de.zalbenor.update.VersionInfo;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.stage.Stage;

/**
 * Shows a dialog that the update is completed and offers a voluntary donation.
 */
public class UpdateCompletedDialogController {
	private static final Logger logger = Logger.getLogger(UpdateCompletedDialogController.class.getName());
	@FXML
	private Button butDonation;
	@FXML
	Button butCountdownOK;
	@FXML
	private Label lblVersionInstalled;
	@FXML
    private Label lblReleaseNotes;
	@FXML
	private Label lblDonationInfo;
	@FXML
	private ScrollPane scrollPane;
	private Stage stage;

	/**
	 * Written by the timer thread and read from other threads, hence volatile; it stays false
	 * until the countdown reaches zero.
	 */
	volatile boolean countdownFinished = false;

	@FXML
	private void initialize() {
		butDonation.setText(Translations.translate("VOLUNTARY_DONATION"));
		scrollPane.setStyle("-fx-background-color: " + Theme.WHITE_BORDER + "; -fx-border-width: 5; -fx-border-color: " +  Theme.DARK_GREY + ";");
	}

	public void populate(UpdateManager updateManager) {
		butCountdownOK.setDisable(true);
		ArrayList<VersionInfo> versions = updateManager.getVersions();
		// The last list entry is taken as the newest version, so an empty list throws here.
		VersionInfo latestVersion = versions.get(versions.size() - 1);

		String versionInstalledText = Translations.translate("SUCCESSFULLY_INSTALLED") + ":";
		// In the translated texts, $ marks the version number and # a line break.
		versionInstalledText = versionInstalledText.replace("$", latestVersion.getVersionNumber());
		versionInstalledText = versionInstalledText.replace("#", "\n");

		lblVersionInstalled.setText(versionInstalledText);

		String versionInfo = "";
		for (VersionInfo currentVersionInfo : versions) {
			// A blank line separates versions, but none comes before the first.
			if (versionInfo.length() > 0) {
				versionInfo += "\n\n";
			}

			versionInfo += Translations.translate("VERSION");
			versionInfo += " " + currentVersionInfo.getFormattedVersion() + ":\n";
			String releaseText = currentVersionInfo.getText();
			releaseText = releaseText.replace("#", "\n");
			versionInfo += releaseText;
		}
		lblReleaseNotes.setText(versionInfo);
		// Keeps the label as wide as the scroll pane as it resizes.
		lblReleaseNotes.prefWidthProperty().bind(scrollPane.widthProperty());

		String donationInfo = Translations.translate("DONATION_INFO");
		donationInfo = donationInfo.replace("$", latestVersion.getVersionNumber());
		donationInfo = donationInfo.replace("#", "\n");
		donationInfo = donationInfo.replace("%", Translations.translate("VOLUNTARY_DONATION"));
		lblDonationInfo.setText(donationInfo);
		lblDonationInfo.setWrapText(true);

		startCountdown();
	}

	public void startCountdown() {
        Timer timer = new Timer();
        // The first tick comes after one second, then one each second, so ticks show 10 down to 1
        // and the eleventh tick, about eleven seconds in, enables OK.
        timer.scheduleAtFixedRate(new TimerTask() {
            int secondsLeft = 10;

            @Override
            public void run() {
                if (secondsLeft > 0) {
                	String buttonText = Translations.translate("WAIT_X_SECONDS").replace("$", "" + secondsLeft);
                    // Controls must be changed on the JavaFX thread, not on the timer's thread.
                    Platform.runLater(() -> butCountdownOK.setText(buttonText));
                    secondsLeft--;
                } else {
                    // Der Button wird freigegeben, und der Countdown ist abgeschlossen
                    Platform.runLater(() -> {
                    	butCountdownOK.setText("OK");
                        butCountdownOK.setDisable(false);
                    });
                    countdownFinished = true;
                    // Cancelling ends the timer's thread; without it the task would keep firing
                    // every second.
                    timer.cancel(); // Stoppt den Timer, wenn der Countdown abgeschlossen ist
                }
            }
        }, 1000, 1000);
    } 

	public void setStage(Stage stage) {
		this.stage = stage;
	}

	@FXML
	public void handleOk() {
		// Requires setStage to have been called first, or stage is null.
		stage.close();
	}

	@FXML
	public void handleDonation() {
		logger.info("Donation button clicked");
		// The page opens only if the user confirms the data transfer; the codes of both selected
		// languages go into its query.
		if (ServerConnection.confirmDataTransfer(stage, false)) {
			Utils.getHostServices().showDocument("https://www.vendor.example/app_update/donation.php?lang=" +
					Translations.getFirstLanguage().getCode() +
					"&lang2=" +
					Translations.getSecondLanguage().getCode());
		}
	}

	public boolean isCountdownFinished() {
		return countdownFinished;
	}
}
