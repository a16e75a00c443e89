/*
 * Starts the JavaFX application. start creates one data handler and one catalog, imports program
 * data, runs an update check when one is due, and then imports the catalog. Next it builds the
 * main window from FXML, wiring the controller to that same catalog, handler and stage. A close
 * handler saves the collection through the controller and stores window geometry only when saving
 * succeeds. main fixes both translation languages to English before launch.
 */
package de.zalbenor;

import de.zalbenor.model.AppSettings;
import de.zalbenor.model.Catalog;
import de.zalbenor.model.NamedFile;
import de.zalbenor.ui.InstanceHolder;
import de.zalbenor.ui.Language;
import de.zalbenor.ui.Translations;
import de.zalbenor.ui.Utils;
import de.zalbenor.ui.WindowSettings;
import de.zalbenor.update.UpdateManager;
import de.zalbenor.view.MainLayoutController;
import de.zalbenor.view.ProgressDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.logging.Logger;

import javafx.application.Application;
import javafx.concurrent.Task;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

/**
 * Main class.
 * 
 */
public class SME extends Application {
		
	// Logger
	private static final Logger LOGGER =
			Logger.getLogger(SME.class.getName());
	
	private Stage stage;
    private BorderPane layout;
    /**
     * Set by loadMainLayout; the close handler and the dialogs at the end of start reach the
     * collection and service through it.
     */
    private MainLayoutController layoutController;
    /**
     * Created in start and passed both to the import tasks and to the controller, so all of them
     * work on the same instances.
     */
    private Catalog collection = null;
    private DataFileIO repository = null;
	
	@Override
	public void start(Stage stage) {
		
		LOGGER.info("SME5 started from: " + Paths.get(".").toAbsolutePath().normalize().toString());
		
		// Give access to other functionality
	    Utils.setHostServices(getHostServices());
		
		// Initialize repository IO handler and collection.
	    repository = new DataFileIO();
	    collection = new Catalog();
		
		this.stage = stage;		
		this.stage.setTitle("So Many Euros");		
		this.stage.getIcons().addAll(
				new Image("file:resources/images/icons/sme_256.png"), 
				new Image("file:resources/images/icons/sme_128.png"), 
				new Image("file:resources/images/icons/sme_48.png"),
				new Image("file:resources/images/icons/sme_32.png"), 
				new Image("file:resources/images/icons/sme_24.png"), 
				new Image("file:resources/images/icons/sme_16.png"));
		
		// Read in application data and catalog
		Task<Boolean> dataTask = repository.createImportTask(collection, true, false, false);	
		new ProgressDialog(dataTask, this.stage).show();
		
		// Check for updates if due
        UpdateManager updateManager = new UpdateManager(
            stage, false, AppSettings.getFilePath(), AppSettings.getOutputPath());
        
        // The update check runs only when the settings are locked and a check is due; otherwise
        // the manager is left as constructed.
        if (AppSettings.isLocked() && updateManager.isCheckDue()) {
       		updateManager.runUpdateCheck();
       	}
        
        Task<Boolean> catalogTask = null;
                
        // After a successful update, the catalog import task is created with true as its second
        // argument, otherwise with false; the other arguments are the same in both branches.
        if (updateManager.isSucceeded()) {
        	updateManager.showUpdateCompletedDialog();
        	// Program data is written before the restart dialog and System.exit, because exit ends
        	// the JVM and nothing later in start runs, including the close handler.
        	if (updateManager.isRestartRequired()) {
        		// Write program data, show restart notice and exit the program
        		repository.writeProgramData();
		        updateManager.showRestartDialog();  			       			
    			System.exit(0);       			
        	}
            catalogTask = repository.createImportTask(collection, true, true, false);
        } 
        else {
            catalogTask = repository.createImportTask(collection, false, true, false);
        }
        new ProgressDialog(catalogTask, this.stage).show();
        
        stage.setOnCloseRequest(event -> {
        	        	
        	LOGGER.info("Unsaved changes: " + layoutController.getCollection().hasUnsavedChanges());

            // If saveCollection returns false, the event is consumed and the window stays open;
            // only after a successful save are the recent file and the window geometry stored.
            if (!layoutController.saveCollection(layoutController.getCollection().getFilePath(), true, !AppSettings.isEnabled(), true)) {
                event.consume();
            } else {
                if (layoutController.getCollection().getFilePath() != null) {
                    // Add file to the recent files
                    AppSettings.addRecentFile(
                            new NamedFile(new File(layoutController.getCollection().getFilePath()), InstanceHolder.get().getFilterText()));
                }
                // Save window settings
            	WindowSettings windowSettings = new WindowSettings(
            			stage.isMaximized(), 
	            		stage.getX(), 
	            		stage.getY(), 
	            		stage.getWidth(), 
	            		stage.getHeight()
	            		);
	            layoutController.getService().setWindow(windowSettings);
	            layoutController.getService().writeProgramData();
            }
        });
        
        // Log recent files
        AppSettings.logRecentFiles();
        
        loadMainLayout();
        
        // Open program settings if modified, offer registration otherwise
        if (AppSettings.isModified()) {
        	layoutController.openProgramSettings();
        } else if (!AppSettings.isLocked()) {
        	layoutController.showRegisterDialog();
        }
	}	
	
	/**
	 * The starting point.
	 * 
	 * @param args Command line arguments.
	 */
	public static void main(String[] args) {
		LOGGER.info("Starting SME...");
		// Both languages start as English; applyDebugMode may later switch only the first one to
		// German.
		Translations.setFirstLanguage(Language.ENGLISH);
		Translations.setSecondLanguage(Language.ENGLISH);
		launch(args);
	}
	
	/**
	 * Loads the main layout.
	 */
	public void loadMainLayout() {
		
		try {
			// Load main layout from fxml file
			// Instantiate loader
			FXMLLoader loader = new FXMLLoader();
			// Determine where it is located
			loader.setLocation(SME.class.getResource("view/MainLayout.fxml"));
			layout = loader.load();
			
			// Give the controller access to the collection, service and window
			MainLayoutController controller = loader.getController();
			// The controller gets the same catalog, data handler and stage as start, and its title
			// and start section are applied before the scene is shown.
			controller.setCollection(collection);
			controller.setService(repository);
			controller.setWindow(stage);
			controller.updateTitle();
			controller.applyStartSection();
			layoutController = controller;
			
			// Show the scene containing the layout.
			Scene scene = new Scene(layout);
			scene.getStylesheets().add(getClass().getResource("application.css").toExternalForm());
			stage.setScene(scene);
			
			// Use window settings
        	WindowSettings windowSettings = repository.getWindow();
        	// For example, saved settings with x = -10 or width = 0 take the second branch and
        	// maximize the window; size and position are restored as saved only when both are in
        	// range.
        	if (windowSettings == null) {
        		stage.setMaximized(true);
        	} else if (
        			windowSettings.getMaximized() ||
                	windowSettings.getX() < 0 || windowSettings.getY() < 0 ||
        			windowSettings.getHeight() <= 0 || windowSettings.getWidth() <= 0) {
            	stage.setMaximized(true);
        	} else {
                stage.setX(windowSettings.getX());
                stage.setY(windowSettings.getY());  
                stage.setWidth(windowSettings.getWidth());
                stage.setHeight(windowSettings.getHeight());
        	}
        	
        	// Activate debug mode if the marker file exists
        	applyDebugMode();
        	
			stage.show();
			
		} catch (IOException e) {
			// On a load failure the stack trace is printed, the stage is not shown, and
			// layoutController keeps its previous value.
			e.printStackTrace();
		}		
	}
	
	/**
	 * Activates debug mode and German as first language if the marker file conf/sme_debug.dat exists.
	 */
	private void applyDebugMode() {
		// The path is resolved against the working directory, which start logs at launch.
		if (Paths.get("conf/sme_debug.dat").toFile().exists()) {
			LOGGER.info("Will switch to debug mode...");
			// Activate debug mode
			InstanceHolder.get().setDebugMode(true);
			Translations.setFirstLanguage(Language.GERMAN);
		}
	}

}
