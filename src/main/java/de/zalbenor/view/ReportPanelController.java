/*
 * Shows a generated report in a text area and lets the user copy it to the clipboard or save it as
 * a text or CSV file. showReport runs the report task behind a modal progress dialog; its
 * showAndWait blocks until the task ends, and only then is the text filled from
 * ReportBuilder.getLastReport. showReport must run before handleSaveAs, which needs the catalog
 * for its start folder and the format flag for its file filter.
 */
package de.zalbenor.view;

import de.zalbenor.ReportBuilder;
import de.zalbenor.model.Catalog;
import de.zalbenor.ui.ListType;
import de.zalbenor.ui.Translations;
import de.zalbenor.ui.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.Logger;

import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextArea;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.Stage;

/**
 * Panel for showing a report to the user.
 *
 */
public class ReportPanelController {
	private static final Logger logger = Logger.getLogger(ReportPanelController.class.getName());

    @FXML private TextArea reportText;
    @FXML private Button btPrint;
    @FXML private Button btClipBoard;
    @FXML private Button btSaveAs;
    @FXML private CheckBox chCreateCsv;
    private Stage stage = null;
	private Catalog coinData = null;
	/**
	 * True only for ListType.INVENTORY_CSV, which switches the save filter from TXT to CSV.
	 */
	private boolean csvFormat = false;


	/**
	 * The constructor
	 * (the constructor is called before the initialize() method).
	 */
	public ReportPanelController() {
	}

	/**
	 * Initializes the controller class. This method is automatically called
	 * after the fxml file has been loaded.
	 */
	@FXML
	private void initialize() {
		// The print button and the CSV checkbox are hidden from the start.
		this.btPrint.setText(Translations.translate("PRINT"));
		this.btPrint.setVisible(false);
		this.chCreateCsv.setVisible(false);
		this.btClipBoard.setText(Translations.translate("CLIPBOARD"));
		this.btSaveAs.setText(Translations.translate("SAVE_AS"));
	}

    @FXML
    public void handlePrint() {
    }

    /**
     * Copy the content of report into the clipboard.
     */
    @FXML
    public void handleClipBoard() {
		ClipboardContent content = new ClipboardContent();
		content.putString(reportText.getText());
		Clipboard.getSystemClipboard().setContent(content);
		logger.info("Report copied into clipboard.");

    }

    /**
     * Saves the contents in the text field in another file.
     */
    @FXML
    public void handleSaveAs() {
        FileChooser chooser = new FileChooser();
        chooser.setTitle(Translations.translate("SAVE_DATA"));
        File initialDirectory = null;
        // Starts in the folder of the catalog's last file. If there is no such path, or the path
        // has no parent (a bare name such as "list.txt"), the user's home folder is used.
        if (coinData.getLastFilePath() != null) {
        	initialDirectory = new File(coinData.getLastFilePath()).getParentFile();
        }
        if (initialDirectory == null) {
        	initialDirectory = new File(System.getProperty("user.home"));
        }
        chooser.setInitialDirectory(initialDirectory);
        if (csvFormat) {
            chooser.getExtensionFilters().addAll(new ExtensionFilter("CSV", "*.csv"));
        } else {
            chooser.getExtensionFilters().addAll(new ExtensionFilter("TXT", "*.txt"));
        }

        File chosenFile = chooser.showSaveDialog(this.stage);
        logger.info("Selected file: " + chosenFile);
        // showSaveDialog returns null when the user dismisses the chooser, so nothing is written.
        if (chosenFile == null) {
     	   logger.finest("Saving was cancelled in file choser dialog.");
     	   return;
        }

        logger.info("Saving into file " + chosenFile.getAbsolutePath());
        writeReport(chosenFile, reportText.getText());
        logger.info("Saving completed.");
    }


    /**
     * Writes the report text into the given file.
     *
     * @param file
     * @param reportText
     */
    public void writeReport(File file, String reportText) {
        Path path = Paths.get(file.getAbsolutePath());
        // The file is written as UTF-8, and the first character U+FEFF is a byte order mark that
        // marks it as UTF-8.
        try (BufferedWriter writer = Files.newBufferedWriter(path, Charset.forName("UTF8"))) {
        	writer.write('\ufeff'); // Byte order mark as first character
        	writer.write(reportText);
			writer.close();
		} catch (IOException e) {
			logger.severe("Error while writing report file: " + e);
			e.printStackTrace();
			// A write error is logged and also shown to the user over the report's stage.
			Utils.showError(e.getMessage(), this.stage);
		}
    }




    /**
     * Show report in text view
     *
     * @param stage
     */
	public void showReport(ListType textType, Catalog coinData, Stage stage) {
		this.stage = stage;
		this.coinData = coinData;
		this.csvFormat = (textType == ListType.INVENTORY_CSV);
		Task task = ReportBuilder.createReportTask(textType, coinData);
		// show returns only after the progress stage closes, so the report text is read after the
		// task has ended.
		new ProgressDialog(task, stage).show();
		reportText.setText(ReportBuilder.getLastReport());
		// Inventory reports, plain or CSV, use a monospace font.
		if (textType == ListType.INVENTORY || textType == ListType.INVENTORY_CSV) {
			reportText.setStyle("-fx-font-family: monospace");
		}
	}

}
