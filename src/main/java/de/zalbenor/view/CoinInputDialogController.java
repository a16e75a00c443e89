/*
 * Drives a dialog that lists the collection entries of one coin type in an editable table and lets
 * the user edit a free-text note for that coin. initialize builds the eight columns and the key
 * handling. setCoin then loads the coin's entries into the items list bound to the table, sorted
 * by year and with disabled separator rows. Quantity and value edits, whether typed or made with
 * the plus and minus buttons, are written straight into each CollectionItem and then reported
 * through elementPanelController.refreshCoin, so setElementPanelController must be called before
 * the user edits. handleOk writes the note back to the coin and closes the stage given by
 * setStage.
 */
package de.zalbenor.view;

import de.zalbenor.model.CoinType;
import de.zalbenor.model.CollectionItem;
import de.zalbenor.ui.DoubleFormatter;
import de.zalbenor.ui.DoubleRangeConverter;
import de.zalbenor.ui.EditableTableCell;
import de.zalbenor.ui.InstanceHolder;
import de.zalbenor.ui.IntRangeConverter;
import de.zalbenor.ui.IntegerFormatter;
import de.zalbenor.ui.Theme;
import de.zalbenor.ui.Translations;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.util.Callback;
import javafx.util.converter.DefaultStringConverter;

public class CoinInputDialogController {
	private Stage stage;
	@FXML
	private TableView table;
	@FXML
	private TextArea commentTextArea;
	/**
	 * Backing list of the table; holds the CollectionItem rows plus the shared disabled separator
	 * instance that addRows inserts.
	 */
	private ObservableList items = FXCollections.observableArrayList();

	/**
	 * Notified after every quantity or value change; the notes column's commit does not call it.
	 */
	CoinElementPanelController elementPanelController = null;

	/**
	 * Coin whose entries are shown; set by setCoin and needed by handleOk to store the note.
	 */
	private CoinType coin = null;

	public void setElementPanelController(CoinElementPanelController elementPanelController) {
		this.elementPanelController = elementPanelController;
	}

	@FXML
	private void initialize() {
		buildColumns();
		table.setItems(items);
		configureTable();
		table.setStyle("-fx-background-color: " + Theme.DARK_GREY + ";");

		// Removes every '#' as soon as it is typed or pasted, e.g. "a#b" becomes "ab". Setting the
		// value inside the listener fires it again, but the cleaned text has no '#', so the second
		// call changes nothing.
		commentTextArea.textProperty().addListener((observable, oldValue, newValue) -> {			
			int pos = newValue.indexOf('#');		    
		    if (pos > -1) {
		    	((StringProperty) observable).setValue(newValue.replace("#", ""));		    	
		    }
		});
		
	}

	public void setCoin(CoinType coin) {
		this.coin = coin;
		// addRows appends to items without clearing it, so each call adds the coin's entries
		// again.
		addRows(coin.getEntries());
		// With no stored note the area stays empty and shows the translated prompt instead.
		if (coin.getNote() !=null) {
			commentTextArea.setText(coin.getNote());
		}
		else {
			commentTextArea.setPromptText(Translations.translate("PROMPT_TEXT_NOTES"));
		}
		
	}

	// builds all table columns in code
	private void buildColumns() {
		table.getColumns().clear();

		TableColumn yearCol = new TableColumn(Translations.translate("YEAR"));
		// Year and detail values are copied into fresh properties, so these cells do not follow
		// later changes to the item. Returning null for null or disabled rows leaves separator
		// rows blank.
		yearCol.setCellValueFactory((Callback<TableColumn.CellDataFeatures<CollectionItem, Integer>, ObservableValue<Integer>>) p -> {
			if (p.getValue() != null && !p.getValue().isDisabled()) {
				SimpleObjectProperty<Integer> property = new SimpleObjectProperty<>();
				property.setValue(p.getValue().getCoin().getYear());
				return property;
			} else {
				return null;
			}
		});
		yearCol.setSortable(false);

		yearCol.setCellFactory(EditableTableCell.createFactory(new IntRangeConverter(0, 99999), new IntegerFormatter(false, true), Pos.CENTER, true,
				true, false, false,(Predicate<CollectionItem>) item -> false, 	false));
		yearCol.setEditable(false);

		TableColumn displayCol = new TableColumn(Translations.translate("DETAIL"));
		displayCol.setCellValueFactory((Callback<TableColumn.CellDataFeatures<CollectionItem, String>, ObservableValue<String>>) p -> {
			if (p.getValue() != null && !p.getValue().isDisabled()) {
				SimpleObjectProperty<String> property = new SimpleObjectProperty<>();
				property.setValue(p.getValue().getDisplayName());
				return property;
			} else {
				return null;
			}
		});
		displayCol.setSortable(false);

		displayCol.setCellFactory(EditableTableCell.createFactory(new DefaultStringConverter(), null, Pos.CENTER_LEFT, false, true, false, false,
				(Predicate<CollectionItem>) item -> false, false));
		displayCol.setEditable(false);


		TableColumn numberCol = new TableColumn(Translations.translate("NUMBER"));
		// Quantity and both value columns bind to the item's own properties through asObject, so
		// button clicks and edits show up without rebuilding the row.
		numberCol.setCellValueFactory((Callback<TableColumn.CellDataFeatures<CollectionItem, Integer>, ObservableValue<Integer>>) p -> {
			if (p.getValue() != null && !p.getValue().isDisabled()) {
				return p.getValue().quantityProperty().asObject();
			} else {
				return null;
			}
		});
		numberCol.setSortable(false);

		
		numberCol.setCellFactory(EditableTableCell.createFactory(new IntRangeConverter(0, Theme.DEFAULT_LIMIT), new IntegerFormatter(true, false), Pos.CENTER_RIGHT,
				true, false, false,false, (Predicate<CollectionItem>) item -> item.isSwapQuantityDifferent(), false));


		// A null new value is replaced by the old one, so the item keeps its quantity; e.g. a
		// commit from 5 to null stores 5 again. table.refresh redraws the rows before the element
		// panel is told to refresh.
		numberCol.setOnEditCommit((Event cellEvent1) -> {
			TableColumn.CellEditEvent event = (TableColumn.CellEditEvent) cellEvent1;
			if (event.getNewValue() != null) {
				((CollectionItem)event.getTableView().getItems().get(
						event.getTablePosition().getRow())).setQuantity((int)event.getNewValue());
			} else {
				((CollectionItem)event.getTableView().getItems().get(
						event.getTablePosition().getRow())).setQuantity((int)event.getOldValue());
			}
			table.refresh();
			elementPanelController.refreshCoin();
		});



		TableColumn value1Col = new TableColumn(Translations.translate("VALUE")+" 1");
		value1Col.setCellValueFactory((Callback<TableColumn.CellDataFeatures<CollectionItem, Double>, ObservableValue<Double>>) p -> {
			if (p.getValue() != null && !p.getValue().isDisabled()) {				
				return p.getValue().nominalValueProperty().asObject();
			} else {
				return null;
			}
		});
		value1Col.setSortable(false);

		value1Col.setCellFactory(EditableTableCell.createFactory(new DoubleRangeConverter(0.0, 99999.0), new DoubleFormatter(), Pos.CENTER_RIGHT,
				true, false, false,false, (Predicate<CollectionItem>) item  -> item.isSwapNominalValueDifferent(), false));

		// Same null fallback as the quantity column, applied to the first value.
		value1Col.setOnEditCommit((Event cellEvent1) -> {
			TableColumn.CellEditEvent event = (TableColumn.CellEditEvent) cellEvent1;
			if (event.getNewValue() != null) {
				((CollectionItem)event.getTableView().getItems().get(
						event.getTablePosition().getRow())).setNominalValue((double) event.getNewValue());
			} else {
				((CollectionItem)event.getTableView().getItems().get(
						event.getTablePosition().getRow())).setNominalValue( (double) event.getOldValue());
			}
			table.refresh();
			elementPanelController.refreshCoin();
		});

		
		TableColumn value2Col = new TableColumn(Translations.translate("VALUE")+" 2");
		value2Col.setCellValueFactory((Callback<TableColumn.CellDataFeatures<CollectionItem, Double>, ObservableValue<Double>>) p -> {
			if (p.getValue() != null && !p.getValue().isDisabled()) {				
				return p.getValue().collectorsValueProperty().asObject();
			} else {
				return null;
			}
		});
		value2Col.setSortable(false);

		value2Col.setCellFactory(EditableTableCell.createFactory(new DoubleRangeConverter(0.0, 99999.0), new DoubleFormatter(), Pos.CENTER_RIGHT,
				true, false, false,false, (Predicate<CollectionItem>) item  -> item.isSwapCollectorsValueDifferent(), false));

		// Same null fallback, applied to the second value.
		value2Col.setOnEditCommit((Event cellEvent1) -> {
			TableColumn.CellEditEvent event = (TableColumn.CellEditEvent) cellEvent1;
			if (event.getNewValue() != null) {
				((CollectionItem)event.getTableView().getItems().get(
						event.getTablePosition().getRow())).setCollectorsValue((double) event.getNewValue());
			} else {
				((CollectionItem)event.getTableView().getItems().get(
						event.getTablePosition().getRow())).setCollectorsValue((double) event.getOldValue());
			}
			table.refresh();
			elementPanelController.refreshCoin();
		});


		TableColumn labelCol = new TableColumn(Translations.translate("NOTES"));
		labelCol.setCellValueFactory((Callback<TableColumn.CellDataFeatures<CollectionItem, String>, ObservableValue<String>>) p -> {
			if (p.getValue() != null && !p.getValue().isDisabled()) {
				SimpleObjectProperty<String> property = new SimpleObjectProperty<>();
				property.setValue(p.getValue().getLabel());
				return property;
			} else {
				return null;
			}
		});
		labelCol.setSortable(false);

		labelCol.setCellFactory(EditableTableCell.createFactory(new DefaultStringConverter(), null, Pos.CENTER_LEFT, true, false, false,false,
				(Predicate<CollectionItem>) item -> false, false));


		labelCol.setOnEditCommit((Event cellEvent1) -> {
			TableColumn.CellEditEvent event = (TableColumn.CellEditEvent) cellEvent1;
			// Falls back to the old text on null and only refreshes the table; the element panel
			// is not notified of note changes.
			String value="";
			if (event.getNewValue() != null) {
				value = (String) event.getNewValue();
			} else {
				value = (String) event.getOldValue();
			}
			((CollectionItem)event.getTableView().getItems().get(
					event.getTablePosition().getRow())).setLabel(value);

			table.refresh();
		});

		
		TableColumn upCol = new TableColumn("");
		// needs to be set, but is not used.

		upCol.setCellValueFactory(new PropertyValueFactory<>(""));
		// Plus-button column: cells of enabled rows hold a button, and the cell background is
		// styled by hand from the selection and the row state.
		upCol.setCellFactory((Callback) column -> new TableCell() {
			@Override
			public void updateItem(Object item, boolean empty) {
				// Only the empty flag and the row index decide what is shown; the item from the
				// empty-named property factory is just passed on.
				refreshCell((String) item, empty);
			}

			@Override
			public void updateSelected(boolean isSelected) {
				super.updateSelected(isSelected);
				// Colour priority: selected first, then a missing or disabled row, then
				// collectors-set-only rows, then the plain fill.
				if (isSelected) {
					this.setStyle("-fx-background-color: " + Theme.STEEL_BLUE + ";");
				} else {
					CollectionItem entry = (CollectionItem) this.getTableRow().getItem();
					if (entry == null || entry.isDisabled()) {
						this.setStyle("-fx-background-color: " + Theme.WHITE_SMOKE + ";");
					} else if (entry != null && entry.isCollectorsSetOnly()) {
						this.setStyle("-fx-background-color: " + Theme.LIGHT_BACKGROUND + ";");
					} else {
						this.setStyle("-fx-background-color: " + Theme.WHITE_FILL + ";");
					}
				}

			}

			// One button per cell instance, reused as the cell is recycled for other rows.
			final Button button = new Button("",new ImageView(Theme.PLUS_ICON));

			public void refreshCell(String item, boolean empty) {
				super.updateItem(item, empty);
				// empty is tested first, so get(getIndex()) is not reached for empty cells, whose
				// index may lie outside the items list.
				if (empty || getTableView().getItems().get(getIndex()) == null
						|| ((CollectionItem) getTableView().getItems().get(getIndex())).isDisabled()) {
					setGraphic(null);
					setText(null);
					this.setEditable(false);

				} else {
					// The handler is reinstalled on every update and looks up the row by
					// getIndex() at click time, so it acts on whichever row the recycled cell
					// shows at that moment.
					button.setOnMouseClicked(event -> {
						CollectionItem entry = (CollectionItem) getTableView().getItems().get(getIndex());
						int plus=1;
						// The step is 1, or 10 with Shift, or 100 with Ctrl. Ctrl is checked last,
						// so Ctrl+Shift also gives 100.
						if (event.isShiftDown()) {
							plus=10;
						}
						if (event.isControlDown()) {
							plus=100;
						}
						// Clamps at Theme.DEFAULT_LIMIT, the same upper bound the quantity
						// column's converter uses, so a large step lands exactly on the limit.
						if (entry.getQuantity() + plus <= Theme.DEFAULT_LIMIT) {
							entry.setQuantity(entry.getQuantity() + plus);
						}else {
							entry.setQuantity(Theme.DEFAULT_LIMIT);
						}
						elementPanelController.refreshCoin();
					});
					setGraphic(button);
					setText(null);
				}

				// Repeats the state colouring after each update, so recycled cells take the colour
				// of their new row even without a selection change.
				if( getTableRow()!=null && getTableRow().getItem() !=null){ 
					CollectionItem entry = (CollectionItem) getTableRow().getItem();
					if (entry.isDisabled()) {
						this.setStyle("-fx-background-color: " + Theme.WHITE_SMOKE + ";");
					} else if (entry != null && entry.isCollectorsSetOnly()) {
						this.setStyle("-fx-background-color: " + Theme.LIGHT_BACKGROUND + ";");
					} else {
						this.setStyle("-fx-background-color: " + Theme.WHITE_FILL+ ";");	
					}
				}
			}
		});


		TableColumn downCol = new TableColumn("");
		// needs to be set, but is not used.

		downCol.setCellValueFactory(new PropertyValueFactory<>(""));
		// Minus-button column, built like the plus column but subtracting.
		downCol.setCellFactory((Callback) column -> new TableCell() {

			@Override
			public void updateItem(Object item, boolean empty) {
				refreshCell((String) item, empty);
			}

			@Override
			public void updateSelected(boolean isSelected) {
				super.updateSelected(isSelected);
				if (isSelected) {
					this.setStyle("-fx-background-color: " + Theme.STEEL_BLUE + ";");
				} else {
					CollectionItem entry = (CollectionItem) this.getTableRow().getItem();
					if (entry == null || entry.isDisabled()) {
						this.setStyle("-fx-background-color: " + Theme.WHITE_SMOKE + ";");
					} else if (entry != null && entry.isCollectorsSetOnly()) {
						this.setStyle("-fx-background-color: " + Theme.LIGHT_BACKGROUND + ";");
					} else {
						this.setStyle("-fx-background-color: " + Theme.WHITE_FILL + ";");
					}
				}

			}
			final Button button = new Button("",new ImageView(Theme.MINUS_ICON));

			public void refreshCell(String item, boolean empty) {
				super.updateItem(item, empty);
				if (empty || getTableView().getItems().get(getIndex()) == null
						 || ((CollectionItem) getTableView().getItems().get(getIndex())).isDisabled()) {
					setGraphic(null);
					setText(null);
					this.setEditable(false);

				} else {
					button.setOnMouseClicked(event -> {
						CollectionItem entry = (CollectionItem) getTableView().getItems().get(getIndex());
						int plus=1;
						if (event.isShiftDown()) {
							plus=10;
						}
						if (event.isControlDown()) {
							plus=100;
						}
						// Clamps at zero: quantity 7 with Shift (step 10) gives 7 - 10 = -3, so 0
						// is stored.
						if (entry.getQuantity() - plus >= 0) {
							entry.setQuantity(entry.getQuantity() - plus);
						}
						else {
							entry.setQuantity(0);
						}
						elementPanelController.refreshCoin();
					});
					setGraphic(button);
					setText(null);
					button.setStyle("-fx-focus-color: " + Theme.STEEL_BLUE+ ";");
				}

				if( getTableRow()!=null && getTableRow().getItem() !=null){ 
					CollectionItem entry = (CollectionItem) getTableRow().getItem();
					if (entry.isDisabled()) {
						this.setStyle("-fx-background-color: " + Theme.WHITE_SMOKE + ";");
					} else if (entry != null && entry.isCollectorsSetOnly()) {
						this.setStyle("-fx-background-color: " + Theme.LIGHT_BACKGROUND + ";");
					} else {
						this.setStyle("-fx-background-color: " + Theme.WHITE_FILL+ ";");	
					}
				}
			}
		});
		
		// Resizable columns may grow to 1.2 times their width; the button columns are fixed. The
		// notes column gets no width here and keeps the table's default.
		setColumnWidth(yearCol, 50, true );
		setColumnWidth(displayCol, 150, true );
		setColumnWidth(value1Col,70, true );
		setColumnWidth(value2Col,70, true );
		setColumnWidth(numberCol, 60, true );
		setColumnWidth(upCol, 32, false );
		setColumnWidth(downCol, 32, false );

		// Insertion order sets the left-to-right layout: year, detail, value 1, value 2, number,
		// plus, minus, notes. moveFocusLeft and getAdjacentColumn navigate by this visible order.
		int i = 0;
		table.getColumns().add(i++, yearCol);
		table.getColumns().add(i++, displayCol);
		table.getColumns().add(i++, value1Col);
		table.getColumns().add(i++, value2Col);
		table.getColumns().add(i++, numberCol);
		table.getColumns().add(i++, upCol);
		table.getColumns().add(i++, downCol);
		table.getColumns().add(i++, labelCol);

	}

	/**
	 * E.g. width 50 gives a minimum and preferred width of 50 and a maximum of 60. Without
	 * resizing, minimum, preferred and maximum are equal, so the column cannot change width.
	 */
	private void setColumnWidth(TableColumn col, int width, boolean resizable) {
		col.setMinWidth(width);
		col.setPrefWidth(width);

		if (resizable) {
			col.setMaxWidth(width * 1.2);
		} else {
			col.setMaxWidth(width);
		}
	}

	/**
	 * Builds the table rows from the coin's entries: orders them by year, drops hidden ones, and
	 * puts a disabled separator row between years where the mint changed.
	 */
	private void addRows(List entries) {

		// first we change the list
		List<CollectionItem> list = new ArrayList<>();

		// The ascending setting keeps the given order. Otherwise the list is rebuilt back to
		// front, so years come out reversed while entries of the same year keep their given order.
		if (InstanceHolder.get().isCoinsAscending()) {
			list.addAll(entries);
		} else {
			int previousYear = -1;

			// Walking backwards, a new year is appended and a repeated year is inserted before
			// that year's run at the list end. E.g. entries 2000a, 2000b, 2001a, 2001b yield
			// 2001a, 2001b, 2000a, 2000b.
			for (int i = entries.size() - 1; i >= 0; i--) {
				if (previousYear != ((CollectionItem) entries.get(i)).getCoin().getYear()) {
					list.add((CollectionItem) entries.get(i));
				} else {
					int pos = list.size() - 1;
					while (pos >= 0 && previousYear == ((CollectionItem) list.get(pos)).getCoin().getYear()) {

						pos--;
					}
					list.add(pos + 1, (CollectionItem) entries.get(i));
				}
				previousYear = ((CollectionItem) entries.get(i)).getCoin().getYear();
			}

		}

		boolean doInsert = false;

		// A single disabled item with no coin serves as every separator row; value factories and
		// button cells show nothing for disabled rows.
		CollectionItem subst = new CollectionItem(null);
		subst.setDisabled(true);

		int previousYear = 0;
		int previousMintIndex = 0;

		for (CollectionItem entry : list) {
			// Non-selectable entries are left out entirely and do not affect the separator logic.
			if (!entry.isSelectable()) {
				continue;
			}

			if (entry.getCoin().isPlaceholder() && InstanceHolder.get().isHideUnknown() && entry.getQuantity()<=0) {
				// skip unowned entries when the setting hides them
				continue;
			}			
			
			
			// doInsert records that the mint index changed since the last year boundary, including
			// on this row. A previous mint index of 0 does not count.
			if (previousMintIndex > 0 && previousMintIndex != entry.getCoin().getMintIndex()) {
				doInsert = true;
			}
			// At a year boundary a separator is added only if the mint changed. E.g. 2001/mint 1,
			// 2001/mint 2, 2002/mint 1 puts a separator before 2002, while 2001/mint 1 followed by
			// 2002/mint 1 does not. The flag is cleared at every year change.
			if (previousYear > 0 && previousYear != entry.getCoin().getYear()) {
				if (doInsert) {
					items.add(subst);
				}
				doInsert = false;
			}
			items.add(entry);
			previousMintIndex = entry.getCoin().getMintIndex();
			previousYear = entry.getCoin().getYear();
		}
	}
	private void configureTable() {
		table.setEditable(true);
		// Cell selection lets the key handling below work on single cells, which editFocusedCell
		// and moveFocusLeft rely on.
		table.getSelectionModel().cellSelectionEnabledProperty().set(true);

		table.setOnKeyPressed(event -> {			
			KeyEvent ke = (KeyEvent) event;
			// A letter or digit key starts editing the focused cell; this branch does not consume
			// the event.
			if (ke.getCode().isLetterKey() || ke.getCode().isDigitKey()) {
				editFocusedCell();
			} else if ((ke.getCode() == KeyCode.RIGHT) || (ke.getCode() == KeyCode.TAB)) {
				table.getSelectionModel().selectNext();
				ke.consume();
			} else if (ke.getCode() == KeyCode.LEFT) {
				// move the selection one cell to the left
				moveFocusLeft();
				ke.consume();
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void editFocusedCell() {
		// Edits at the focused row and column, which can differ from the selected cell.
		final TablePosition focusedCell = (TablePosition) ((TableView.TableViewFocusModel) table
				.focusModelProperty().get()).focusedCellProperty().get();
		table.edit(focusedCell.getRow(), focusedCell.getTableColumn());
	}

	private void moveFocusLeft() {
		if (table.getSelectionModel().isCellSelectionEnabled()) {
			final TablePosition focusedCell = table.getFocusModel().getFocusedCell();
			// If the cell is not in the first column, select the column to its left in the same
			// row.
			if (focusedCell.getColumn() - 1 >= 0) {
				table.getSelectionModel().select(focusedCell.getRow(),
						getAdjacentColumn(focusedCell.getTableColumn(), -1));
			} else {
				// In the first column, wrap to the last visible column of the previous row; e.g.
				// from row 3, column 0 this selects row 2 in the notes column.
				if (focusedCell.getRow() < table.getItems().size()) {
					// go to previous row
					table.getSelectionModel().select(focusedCell.getRow() - 1,
							(TableColumn) table.getVisibleLeafColumn(table.getVisibleLeafColumns().size() - 1));
				}
			}
		} else {
			// Row-selection path: with nothing focused the last row is selected, otherwise the
			// previous one; row 0 stays where it is.
			int focusedIndex = table.getFocusModel().getFocusedIndex();
			if (focusedIndex == -1) {
				table.getSelectionModel().select(table.getItems().size() - 1);
			} else if (focusedIndex > 0) {
				table.getSelectionModel().select(focusedIndex - 1);
			}
		}		
	}

	private TableColumn getAdjacentColumn(TableColumn tableColumn, int adjustment) {
		// E.g. from the number column at visible index 4 with -1, this returns value 2 at index 3.
		// The caller checks beforehand that the result stays at 0 or above.
		int index = table.getVisibleLeafIndex(tableColumn) + adjustment;
		return (TableColumn) table.getVisibleLeafColumn(index);
	}
	
	
	/**
	 * Sets the stage of this dialog.
	 * 
	 * @param dialogStage
	 */
	public void setStage(Stage dialogStage) {
		this.stage = dialogStage;
	}

	/**
	 * Called when the user clicks ok.
	 */
	@FXML
	private void handleOk() {
	    // An empty note is stored as null rather than an empty string, so setCoin shows the prompt
	    // again next time.
	    coin.setNote( commentTextArea.getText()!=null && commentTextArea.getText().length()!=0 ? commentTextArea.getText() : null);
		stage.close();
	}

}
