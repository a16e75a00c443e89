package de.zalbenor.view;

import de.zalbenor.SME;

import java.io.IOException;
import java.util.logging.Logger;

import javafx.concurrent.Task;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Class shows a small progress dialog
 *
 */
public class ProgressDialog {
	private static final Logger logger = Logger.getLogger(ProgressDialog.class.getName());

	private Stage stage = null;
	private Task task = null;

	/**
	 * The task is started by show(), not here. The stage owns the dialog and supplies its title
	 * and icons.
	 */
	public ProgressDialog (Task task, Stage stage) {
		this.task = task;
		this.stage = stage;
	}

	/**
	 * This method shows the progress panel.
	 */
	public void show()  {
		FXMLLoader loader = new FXMLLoader();
		loader.setLocation(SME.class.getResource("view/ProgressPanel.fxml"));
		AnchorPane page = null;
		try {
			page = (AnchorPane) loader.load();
		} catch (IOException e) {
			logger.severe("Error while loading progress panel: " +  e);
			e.printStackTrace();
		}

		// Create the dialog Stage.
		Stage dialogStage = new Stage();
		dialogStage.setTitle(stage.getTitle());
		dialogStage.getIcons().addAll(stage.getIcons());
		dialogStage.initModality(Modality.WINDOW_MODAL);
		dialogStage.initOwner(stage);
		Scene scene = new Scene(page);
		dialogStage.setScene(scene);
		dialogStage.setResizable(false);

		// Set the reference
		ProgressPanelController controller = loader.getController();
		// Listeners are bound before the thread starts so no progress, message or end state is
		// missed.
		controller.bindTask(task, dialogStage);

		// Start the task on a background thread
		new Thread(task).start();

		// Do not show dialog buttons
		dialogStage.initStyle(StageStyle.UNDECORATED);
		// Show the dialog and wait until the user closes it
		dialogStage.showAndWait();

	}



}
