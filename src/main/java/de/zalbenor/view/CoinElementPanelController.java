package de.zalbenor.view;

import de.zalbenor.SME;
import de.zalbenor.model.CachedImage;
import de.zalbenor.model.CoinFactory;
import de.zalbenor.model.CoinType;
import de.zalbenor.model.CollectionItem;
import de.zalbenor.ui.InstanceHolder;
import de.zalbenor.ui.IntegerFormatter;
import de.zalbenor.ui.Theme;
import de.zalbenor.ui.Translations;
import de.zalbenor.ui.WindowSettings;

import java.io.IOException;
import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.effect.ColorAdjust;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

/**
 * The controller class (view part of MVC) of the coin element panel. This is
 * a panel showing an image of the coin, its name, the number of copies
 * and buttons to change the number of copies.
 *
 */
public class CoinElementPanelController {
	private final static Logger LOGGER=Logger.getLogger(CoinElementPanelController.class.getName());
	private static IntegerFormatter integerFormatter=new IntegerFormatter(true,false);
	
	@FXML
	private AnchorPane panel;
	
	@FXML
	private GridPane titlePane;
	
	@FXML
	private ImageView coinPicture;

	@FXML
	private Label coinName;
	
	@FXML
	private Label coinNumber;
	
	@FXML
	private Button plusButton;
	
	@FXML
	private Button minusButton;
	
	// The coin
	private CoinType coin=null;
	
	// Flag indicating whether the coin is shown for editing or not
	private boolean editable=false;
	
	// Reference to the main layout controller
	private MainLayoutController mainLayoutController=null;
	private SetLayoutController setLayoutController=null;
	private CoinDetailTabPanelController detailTabPanelController=null;
	private CoinsPanelController coinsPanelController=null;
	
	public void setMainLayoutController(MainLayoutController mlc) {
		mainLayoutController=mlc;
	}

	public void setSetLayoutController(SetLayoutController controller) {
		setLayoutController=controller;
	}
	
	public void setDetailTabPanelController(CoinDetailTabPanelController controller) {
		detailTabPanelController=controller;
	}
	
	public void setCoinsPanelController(CoinsPanelController controller) {
		coinsPanelController=controller;
	}

	@FXML
    private void initialize() {
		plusButton.setGraphic(new ImageView(Theme.PLUS_ICON));
		minusButton.setGraphic(new ImageView(Theme.MINUS_ICON));
		plusButton.setContentDisplay(ContentDisplay.CENTER);
		minusButton.setContentDisplay(ContentDisplay.CENTER);
    }
	
	/**
	 * Show a coin in the panel.
	 * 
	 * @param coin the coin to show
	 * @param editable a flag indicating whether the coin is shown for editing
	 */
	public void showCoin(CoinType coin,boolean editable)
	{
		this.coin=coin;
		this.editable=editable;
		updatePicture();
		coinName.setText(coin.getLabel(!editable));
		coinNumber.setText(integerFormatter.format(coin.getSelectedUnits()));
	}
	
	/**
	 * Updates the picture shown in the panel. If the coin has copies,
	 * its image is shown. Otherwise, depending on the picture setting,
	 * no picture, the reverse or the obverse is shown, optionally in grey.
	 */
	private void updatePicture() {
		boolean black=false;
		// The picture setting only applies when the coin has no copies. With copies,
		// coin.getImage() is always shown, the same image the OBVERSE cases use.
		if (coin.getSelectedUnits()==0) {
			switch(InstanceHolder.get().getCoinSide()) {
			case NO_PICTURE:
				coinPicture.setImage(null);
				break;
			case REVERSE:		
				// The reverse picture is taken from the first extra, so extras must be non-empty
				// and hold a CachedImage at index 0.
				coinPicture.setImage(((CachedImage)coin.getExtras().get(0)).getImage());
				break;
			case REVERSE_GREY:	
				coinPicture.setImage(((CachedImage)coin.getExtras().get(0)).getImage());
				black=true;
				break;
			case OBVERSE:		
				coinPicture.setImage(coin.getImage());
				break;
			case OBVERSE_GREY:	
				coinPicture.setImage(coin.getImage());
				black=true;
				break;
			}
		}
		else {
			coinPicture.setImage(coin.getImage());
		}
		
		// Switch black and white if requested
		if (black) {
			ColorAdjust colorAdjust=new ColorAdjust();
	        // A saturation of -1 removes all colour. The effect is cleared otherwise, because the
	        // panel is refreshed in place after quantity changes.
	        colorAdjust.setSaturation(-1);
	        coinPicture.setEffect(colorAdjust);
		}
		else {
			coinPicture.setEffect(null);
		}
	}
	
	/**
	 * Called when the user clicks on the image. Then, this coin is
	 * shown in the detail panel.
	 * 
	 * @param event the mouse event
	 */
	@FXML
	private void imageClicked(MouseEvent event)
	{
		LOGGER.info("Mouse clicked: "+event.getClickCount());
		// JavaFX delivers a click with count 1 before the one with count 2, so a double click
		// first runs the single-click branch.
		if (event.getClickCount()==2) {
			mainLayoutController.onCoinDoubleClick(coin,editable,false);
		}
		else {
			detailTabPanelController.showCoin(coin,editable);
			coinsPanelController.selectCoin(coin);
		}
	}
	
	/**
	 * Called when the user clicks on the plus button.
	 * 
	 * @param event the mouse event
	 */
	@FXML
	private void plusButtonClicked(MouseEvent event)
	{
		// The detail panel and the list are pointed at this coin before the quantity changes, so
		// refreshCopies afterwards updates this coin's table.
		detailTabPanelController.showCoin(coin,editable);
		coinsPanelController.selectCoin(coin);
		if (InstanceHolder.get().useInputDialog()) {
			openInputDialog();
		}
		else {
			// Shift gives 10 and Control gives 100, and Control wins when both are held.
			int delta=1;
			if (event.isShiftDown()) {
				delta=10;
			}
			if (event.isControlDown()) {
				delta=100;
			}
			CollectionItem entry=coin.getEntry(CoinFactory.getDefault());
			// Limit the number of copies to a maximum 
			if(entry.getQuantity() + delta <= Theme.DEFAULT_LIMIT) {
				entry.setQuantity(entry.getQuantity()+delta);
			}
			else {
				entry.setQuantity(Theme.DEFAULT_LIMIT);
			}
			refreshCoin();
		}
	}

	/**
	 * Called when the user clicks on the minus button.
	 * 
	 * @param event the mouse event
	 */
	@FXML
	private void minusButtonClicked(MouseEvent event)
	{
		detailTabPanelController.showCoin(coin,editable);
		coinsPanelController.selectCoin(coin);
		if (InstanceHolder.get().useInputDialog()) {
			openInputDialog();
		}
		else {
			// Only the minus path calls mergeIntoPrimary before changing the default entry.
			coin.mergeIntoPrimary();
			int delta=1;
			if (event.isShiftDown()) {
				delta=10;
			}
			if (event.isControlDown()) {
				delta=100;
			}
			
			CollectionItem entry=coin.getEntry(CoinFactory.getDefault());
			// The quantity is clamped at zero. For example, 4 copies and a shift click gives 0,
			// not -6.
			if (entry.getQuantity()-delta>=0) {
				entry.setQuantity(entry.getQuantity()-delta);
			}
			else {
				entry.setQuantity(0);
			}
			refreshCoin();
		}
	}
	
	/**
	 * Opens the dialog for entering the number of copies and details of a coin.
	 */
	@FXML
	private void openInputDialog()
	{
		try {
        	FXMLLoader loader=new FXMLLoader();
        	loader.setLocation(SME.class.getResource("view/CoinInputDialog.fxml"));
        	AnchorPane page=(AnchorPane)loader.load();
        	
        	// Create the dialog stage
        	Stage dialogStage=new Stage();
        	String label=coin.getLabel(false);
        	String title="";
        	if(coin.isEnabled()) {// Split title and number of coin
        		// For enabled coins the label must contain " (". The part from "(" onward is moved
        		// to the end of the dialog title, and the rest stays as the name.
        		title=label.substring(label.indexOf("("));
        		label=label.substring(0,label.indexOf(" ("));
        	}
        	// The separating space is omitted when a translation is empty, so the title never
        	// starts with or contains a doubled space.
        	String dialogTitle=Translations.translate("THE")+(Translations.translate("THE").length()==0?"":" ")+label+" - "+Translations.translate("COIN")+" ";
        	if(coin.isEnabled()) {
        		dialogTitle=dialogTitle+"("+coin.getTitle()+") ";
        	}
        	dialogTitle=dialogTitle+Translations.translate("FROM")+(Translations.translate("FROM").length()==0?"":" ")+coin.getCountry().getOrigin();
        	if(coin.isEnabled()) {
        		dialogTitle=dialogTitle+" "+title;
        	}
        	dialogStage.setTitle(dialogTitle);
        	
        	// Use the icons of the main window as the icons of the dialog window
        	dialogStage.getIcons().addAll(mainLayoutController.getWindow().getIcons());
        	
        	// The dialog is modal to the main window, and showAndWait blocks until it closes. The
        	// code below therefore runs with the user's final edits.
        	dialogStage.initModality(Modality.WINDOW_MODAL);
        	dialogStage.initOwner(mainLayoutController.getWindow());
        	Scene scene=new Scene(page);
        	dialogStage.setScene(scene);
        	scene.getStylesheets().add(SME.class.getResource("application.css").toExternalForm());

        	// Set the coin in the dialog
        	CoinInputDialogController controller=(CoinInputDialogController)loader.getController();
        	controller.setStage(dialogStage);
        	controller.setCoin(coin);
        	controller.setElementPanelController(this);
        	WindowSettings w=InstanceHolder.get().getSelectedCoin();
        	if (w!=null) {
        		if (w.getMaximized()) {
        			dialogStage.setMaximized(true);
        		}
        		else if (w.getX()>=0 || w.getY()>=0 || w.getHeight()>0 || w.getWidth()>0) {
        			dialogStage.setX(w.getX());
        			dialogStage.setY(w.getY());
        			dialogStage.setWidth(w.getWidth());
        			dialogStage.setHeight(w.getHeight());
        		}
        	}
        	
        	// Set the minimum height property to 300
        	dialogStage.setMinHeight(300);
           	dialogStage.showAndWait();
        	// Geometry is saved on every close, so the next dialog opens where this one ended.
        	w=new WindowSettings(dialogStage.isMaximized(),dialogStage.getX(),dialogStage.getY(),dialogStage.getWidth(),dialogStage.getHeight());
        	InstanceHolder.get().setSelectedCoin(w);
        	LOGGER.info("Dialog window: "+w);
        	refreshCoin();
        	// refreshCoin skips refreshCopies in dialog mode, so the whole coin data tab is
        	// reloaded here instead.
        	refreshDetailTab(); // the number of copies tab needs to be refreshed as well
        	
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Update the content of the panel (text of number of copies, image).
	 * Also refreshes the tab icons of the set layout.
	 */
	public void refreshCoin()
	{
		coinNumber.setText(integerFormatter.format(coin.getSelectedUnits()));
		setLayoutController.refreshTabIcons();
		updatePicture();
		// In dialog mode openInputDialog reloads the coin data tab itself after this call.
		if (!InstanceHolder.get().useInputDialog()) {
			detailTabPanelController.refreshCopies();
		}
	}
	
	// Refresh the number of copies tab in the detail panel
	private void refreshDetailTab() {
		detailTabPanelController.refreshCoinDataTab();
	}
	
	/**
	 * Changes the visual appearance of the coin in order to indicate
	 * that it is highlighted.
	 * 
	 * @param highlight a flag indicating whether the panel should be
	 * highlighted or not.
	 */
	public void setHighlighted(boolean highlight) {
		// The highlighted panel gets a slate grey border, and unhighlighted panels get gainsboro.
		// The fixed border width keeps the layout from shifting when the highlight changes.
		panel.setStyle("-fx-background-color: white; -fx-border-width: 5; -fx-border-color: "+(highlight?Theme.SLATE_GREY:Theme.GAINSBORO)+";");
		titlePane.setStyle("-fx-background-color: "+(highlight?Theme.BORDER_GREY:Theme.STEEL_BLUE_LIGHT));
	}
	
	/**
	 * Gets the coin.
	 * 
	 * @return coin
	 */
	public CoinType getCoin() {
		return coin;
	}
}
