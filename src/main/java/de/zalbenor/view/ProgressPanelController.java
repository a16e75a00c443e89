/*
 * Ties a progress panel to a running JavaFX Task: the bar follows the task's progress, the label
 * shows its messages, and the given stage closes when the task ends. The stage closes when the
 * task's Boolean value turns true or when the task reaches SUCCEEDED, FAILED or CANCELLED.
 */
package de.zalbenor.view;

import de.zalbenor.ui.Theme;

import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

public class ProgressPanelController {
	final static Logger logger = Logger.getLogger(ProgressPanelController.class.getName());

	@FXML private ProgressBar progressBar;
	@FXML Label progressText;
	@FXML private AnchorPane panel;

	public ProgressPanelController() {
	}

	@FXML
	private void initialize() {
		// The bar reads empty until bindTask binds it to a task.
		progressBar.setProgress(0);
		panel.setStyle("-fx-background-color: white; -fx-border-width: 5; -fx-border-color: " +  Theme.GAINSBORO + ";");
	}

	public void bindTask(Task task, Stage stage) {
		// Any earlier binding is removed before the bar follows this task's progress.
		progressBar.progressProperty().unbind();
		progressBar.progressProperty().bind(task.progressProperty());
	    // A Task sets its message on the JavaFX application thread, so the label can be updated
	    // directly here.
	    task.messageProperty().addListener(new ChangeListener<String>() {
	            public void changed(ObservableValue<? extends String> observable,
	                    String oldValue, String newValue) {
	            	logger.info(newValue);
	                progressText.setText(newValue);
	            }
	        });

		task.valueProperty().addListener(new ChangeListener<Boolean>() {
            public void changed(ObservableValue<? extends Boolean> observable,
            		Boolean oldValue, Boolean newValue) {
            	logger.info("Value of thread changed to: " + newValue);
        		// A true result closes the stage as soon as the value is set, without waiting for
        		// the state change.
        		if (newValue) {
        			stage.close();
        		}
            }
        });

		// A task that fails, is cancelled or gives false closes the dialog as well
		task.stateProperty().addListener(new ChangeListener<Worker.State>() {
            public void changed(ObservableValue<? extends Worker.State> observable,
            		Worker.State oldValue, Worker.State newValue) {
        		// Closing on every end state lets a caller blocked in showAndWait go on even when
        		// the task fails or is cancelled.
        		if (newValue == Worker.State.SUCCEEDED || newValue == Worker.State.FAILED || newValue == Worker.State.CANCELLED) {
        			stage.close();
        		}
            }
        });

	}
}
