/**
 * Requires JavaFX and logging, exports de.zalbenor and opens the view package to FXML.
 */
module zalbenor {
    requires javafx.controls;

    requires javafx.fxml;
    requires transitive javafx.base;
    requires transitive javafx.graphics;
    requires java.logging;
    
    exports de.zalbenor;  
    opens de.zalbenor.view to javafx.fxml;
}
