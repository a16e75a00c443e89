/*
 * Builds and drives a JavaFX table with one row per product group: an icon, set, year and detail
 * columns, a quantity column for each listed denomination that InstanceHolder reports enabled, and
 * plus/minus buttons that change the quantities of a whole row at once. initialize builds the
 * columns, binds the shared items list and then sets up editing and keyboard navigation. setSets
 * appends filtered groups to items, putting a disabled separator row between category changes, and
 * scrolls to the end. Quantity edits and button clicks write into the group's collection items,
 * refresh the table and call refreshTabIcons on the layout controller, so setLayoutController must
 * be called before the user can edit.
 */
package de.zalbenor.view;

import de.zalbenor.model.CoinTypeGroup;
import de.zalbenor.model.CollectionItem;
import de.zalbenor.model.Denomination;
import de.zalbenor.model.ProductGroup;
import de.zalbenor.ui.EditableTableCell;
import de.zalbenor.ui.InstanceHolder;
import de.zalbenor.ui.IntRangeConverter;
import de.zalbenor.ui.IntegerFormatter;
import de.zalbenor.ui.Theme;
import de.zalbenor.ui.Translations;
import de.zalbenor.ui.Utils;

import java.util.ArrayList;

import javafx.application.Platform;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellEditEvent;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.util.Callback;
import javafx.util.converter.DefaultStringConverter;

public class OverviewByYearsPanelController
{
	@FXML
	private TableView<ProductGroup>				table;

	/**
	 * Backs the table directly; fillRows only appends, so each call to setSets adds rows after any
	 * already here.
	 */
	private ObservableList<ProductGroup>		items	= FXCollections.observableArrayList();
	/**
	 * Read by edit commits and button clicks to refresh tab icons; still null until
	 * setLayoutController is called.
	 */
	SetLayoutController							layoutController	= null;

	public void setLayoutController(SetLayoutController layoutController)
	{
		this.layoutController = layoutController;
	}
	
	@FXML
	private void initialize()
	{
		// Columns are created before the items are bound and before configureTable turns on
		// editing and key handling.
		createColumns();
		table.setItems(items);

		configureTable();
		table.setStyle("-fx-background-color: " + Theme.DARK_GREY + ";");

	}

	@SuppressWarnings("unchecked")
	private void createColumns()
	{
		// Clearing first drops any columns declared in FXML, so the table holds only the columns
		// added below, in the order set there.
		table.getColumns().clear();

		TableColumn<ProductGroup, String> setColumn = new TableColumn<ProductGroup, String>(Translations.translate("SET"));
		// Empty rows and disabled groups (the separator rows) get a null value, so their cells
		// stay blank; the same guard is used by the year and detail columns.
		setColumn.setCellValueFactory((TableColumn.CellDataFeatures<ProductGroup, String> p) -> p.getValue() == null || p.getValue().isDisabled() ? null
				: new SimpleObjectProperty<String>(p.getValue().getCategoryName()));
		setColumn.setSortable(false);
		setColumn.setCellFactory(EditableTableCell.createFactory(new DefaultStringConverter(), null, Pos.CENTER_LEFT, false, true, false, false,
				(CollectionItem t) -> false, false));

		TableColumn<ProductGroup, Integer> yearColumn = new TableColumn<ProductGroup, Integer>(Translations.translate("YEAR"));
		yearColumn.setCellValueFactory((TableColumn.CellDataFeatures<ProductGroup, Integer> p) -> p.getValue() == null || p.getValue().isDisabled() ? null
				: new SimpleObjectProperty<Integer>(p.getValue().getSortKey().getYear()));
		yearColumn.setSortable(false);
		yearColumn.setCellFactory(EditableTableCell.createFactory(new IntRangeConverter(0, 99999), new IntegerFormatter(false, true), Pos.CENTER,  true, true, false, false,
				(CollectionItem t) -> false, false));
		// The year column is shown but never editable, even though the table itself is made
		// editable in configureTable.
		yearColumn.setEditable(false);

		TableColumn<ProductGroup, String> detailColumn = new TableColumn<ProductGroup, String>(Translations.translate("DETAIL"));
		detailColumn.setCellValueFactory((TableColumn.CellDataFeatures<ProductGroup, String> p) -> p.getValue() == null || p.getValue().isDisabled() ? null
				: new SimpleObjectProperty<String>(p.getValue().getBaseName()));
		detailColumn.setSortable(false);
		detailColumn.setCellFactory(EditableTableCell.createFactory(new DefaultStringConverter(), null, Pos.CENTER_LEFT, false, true, false, false,
				(CollectionItem t) -> false, false));

		TableColumn<ProductGroup, String> plusColumn = new TableColumn<ProductGroup, String>("");
		// The button cells below draw only a button and read the row's group by index, so the cell
		// value itself plays no part.
		plusColumn.setCellValueFactory(new PropertyValueFactory<ProductGroup, String>(""));
		plusColumn.setCellFactory(new Callback<TableColumn<ProductGroup, String>, TableCell<ProductGroup, String>>()
		{
			public TableCell<ProductGroup, String> call(TableColumn<ProductGroup, String> p)
			{
				return new TableCell<ProductGroup, String>()
				{
					final Button	button	= new Button("", new ImageView(Theme.PLUS_ICON));

					@Override
					public void updateItem(String item, boolean empty)
					{
						super.updateItem(item, empty);

						// A button appears only for a non-empty row whose group is present and not
						// a separator.
						if (!empty && getTableView().getItems().get(getIndex()) != null && !getTableView().getItems().get(getIndex()).isDisabled())
						{
							// The handler is set again whenever the cell is updated and looks the
							// group up by getIndex at click time, so a reused cell acts on the row
							// it shows when clicked.
							button.setOnMouseClicked(e -> {
								ProductGroup group = getTableView().getItems().get(getIndex());
								// Each standard denomination the group has a selectable item for
								// is raised by 1, by 10 with Shift, or by 100 with Ctrl; Ctrl is
								// checked last, so it wins when both are held. The sum is capped:
								// with limit L and quantity L-3, a Shift click sets L, not L+7.
								for (Denomination denomination : Denomination.getStandardValues())
								{
									CollectionItem ci = group.withFilter(denomination);
									if (ci != null && ci.isSelectable())
									{
										int toAdd = 1;
										if (e.isShiftDown())
											toAdd = 10;
										if (e.isControlDown())
											toAdd = 100;

										if (ci.getQuantity() + toAdd <= Theme.DEFAULT_LIMIT)
											ci.setQuantity(ci.getQuantity() + toAdd);
										else
											ci.setQuantity(Theme.DEFAULT_LIMIT);
									}
								}
								// Both refreshes are needed: the quantity cells show the new
								// counts and the tab icons follow the changed collection.
								layoutController.refreshTabIcons();
								getTableView().refresh();
							});
							setGraphic(button);
							setText(null);
						}
						else
						{
							setGraphic(null);
							setText(null);
							setEditable(false);
						}

						// Disabled (separator) rows get WHITE_SMOKE and all other rows WHITE_FILL,
						// the same colours updateSelected restores on deselection.
						if (getTableRow() != null && getTableRow().getItem() != null)
						{
							if (((ProductGroup) getTableRow().getItem()).isDisabled())
								setStyle("-fx-background-color: " + Theme.WHITE_SMOKE + ";");
							else
								setStyle("-fx-background-color: " + Theme.WHITE_FILL + ";");
						}
					}

					@Override
					public void updateSelected(boolean selected)
					{
						super.updateSelected(selected);
						// A selected cell is shown STEEL_BLUE; on deselection the background goes
						// back to the colour that matches the row's disabled state.
						if (selected)
							setStyle("-fx-background-color: " + Theme.STEEL_BLUE + ";");
						else
						{
							if (((ProductGroup) getTableRow().getItem()).isDisabled())
								setStyle("-fx-background-color: " + Theme.WHITE_SMOKE + ";");
							else
								setStyle("-fx-background-color: " + Theme.WHITE_FILL + ";");
						}
					}

				};
			}
		});

		TableColumn<ProductGroup, String> minusColumn = new TableColumn<ProductGroup, String>("");
		minusColumn.setCellValueFactory(new PropertyValueFactory<ProductGroup, String>(""));
		minusColumn.setCellFactory(new Callback<TableColumn<ProductGroup, String>, TableCell<ProductGroup, String>>()
		{
			public TableCell<ProductGroup, String> call(TableColumn<ProductGroup, String> p)
			{
				return new TableCell<ProductGroup, String>()
				{
					final Button	button	= new Button("", new ImageView(Theme.MINUS_ICON));

					@Override
					public void updateItem(String item, boolean empty)
					{
						super.updateItem(item, empty);

						if (!empty && getTableView().getItems().get(getIndex()) != null && !getTableView().getItems().get(getIndex()).isDisabled())
						{
							button.setOnMouseClicked(e -> {
								ProductGroup group = getTableView().getItems().get(getIndex());
								// Same step sizes as the plus button, but the result is clamped at
								// zero: quantity 4 with a Shift click gives 4-10 = -6, so 0 is
								// stored.
								for (Denomination denomination : Denomination.getStandardValues())
								{
									CollectionItem ci = group.withFilter(denomination);
									if (ci != null && ci.isSelectable())
									{
										int toRemove = 1;
										if (e.isShiftDown())
											toRemove = 10;
										if (e.isControlDown())
											toRemove = 100;

										if (ci.getQuantity() - toRemove >= 0)
											ci.setQuantity(ci.getQuantity() - toRemove);
										else
											ci.setQuantity(0);
									}
								}
								layoutController.refreshTabIcons();
								getTableView().refresh();
							});
							setGraphic(button);
							setText(null);
						}
						else
						{
							setGraphic(null);
							setText(null);
							setEditable(false);
						}
						if (getTableRow() != null && getTableRow().getItem() != null)
						{
							if (((ProductGroup) getTableRow().getItem()).isDisabled())
								setStyle("-fx-background-color: " + Theme.WHITE_SMOKE + ";");
							else
								setStyle("-fx-background-color: " + Theme.WHITE_FILL + ";");
						}
					}

					@Override
					public void updateSelected(boolean selected)
					{
						super.updateSelected(selected);
						if (selected)
							setStyle("-fx-background-color: " + Theme.STEEL_BLUE + ";");
						else
						{
							if (((ProductGroup) getTableRow().getItem()).isDisabled())
								setStyle("-fx-background-color: " + Theme.WHITE_SMOKE + ";");
							else
								setStyle("-fx-background-color: " + Theme.WHITE_FILL + ";");
						}
					}

				};
			}
		});

		TableColumn<ProductGroup, String> collectionImageColumn = new TableColumn<ProductGroup, String>("");
		collectionImageColumn.setCellValueFactory(new PropertyValueFactory<ProductGroup, String>(""));
		collectionImageColumn.setCellFactory(new Callback<TableColumn<ProductGroup, String>, TableCell<ProductGroup, String>>()
		{
			public TableCell<ProductGroup, String> call(TableColumn<ProductGroup, String> p)
			{
				TableCell<ProductGroup, String> cell = new TableCell<ProductGroup, String>()
				{
					final ImageView	imageView	= new ImageView();

					@Override
					public void updateItem(String item, boolean empty)
					{
						super.updateItem(item, empty);

						// The icon is drawn only for a present, non-disabled row whose sort key is
						// not a placeholder; placeholder rows keep a blank cell.
						if (!empty && getTableRow() != null && getTableRow().getItem() != null
								&& getTableView().getItems().get(getIndex()) != null
								&& !getTableView().getItems().get(getIndex()).isDisabled() && !((ProductGroup)getTableView().getItems().get(getIndex())).getSortKey().isPlaceholder())
						{
							ProductGroup group = getTableRow().getItem();
							// The icon comes from the group and its collected features under the
							// tertiary colour mode held by InstanceHolder; a null result clears
							// the image but keeps the view as graphic.
							ImageView icon = Utils.createIcon(group, group.collectFeatures(), InstanceHolder.get().getTertiaryColorMode());
							imageView.setImage(icon == null ? null : icon.getImage());
							setGraphic(imageView);
							setText(null);
						}
						else
						{
							setGraphic(null);
							setText(null);
							setEditable(false);
						}

						// Unlike the button columns, this column uses SILVER as its normal
						// background, with WHITE_SMOKE for separator rows.
						if (getTableRow() != null && getTableRow().getItem() != null)
						{
							if (((ProductGroup) getTableRow().getItem()).isDisabled())
								setStyle("-fx-background-color: " + Theme.WHITE_SMOKE + ";");
							else
								setStyle("-fx-background-color: " + Theme.SILVER + ";");
						}
					}

					@Override
					public void updateSelected(boolean selected)
					{
						super.updateSelected(selected);
						if (selected)
							setStyle("-fx-background-color: " + Theme.STEEL_BLUE + ";");
						else
						{
							if (((ProductGroup) getTableRow().getItem()).isDisabled())
								setStyle("-fx-background-color: " + Theme.WHITE_SMOKE + ";");
							else
								setStyle("-fx-background-color: " + Theme.SILVER + ";");
						}
					}

				};
				cell.setAlignment(Pos.CENTER);

				return cell;
			}
		});

		// createColumn returns null for each denomination that is not enabled; setColumnWidth and
		// the add steps below skip null columns.
		TableColumn<ProductGroup, Integer> cent1 = createColumn(1, "1 Cent", false, false, false);

		TableColumn<ProductGroup, Integer> cent2 = createColumn(2, "2 Cent", false, false, false);

		TableColumn<ProductGroup, Integer> cent5 = createColumn(5, "5 Cent", false, false, false);

		TableColumn<ProductGroup, Integer> cent10 = createColumn(10, "10 Cent", false, false, false);

		TableColumn<ProductGroup, Integer> cent20 = createColumn(20, "20 Cent", false, false, false);

		TableColumn<ProductGroup, Integer> cent50 = createColumn(50, "50 Cent", false, false, false);

		TableColumn<ProductGroup, Integer> euro1 = createColumn(100, "1 Euro", false, false, false);

		TableColumn<ProductGroup, Integer> euro2 = createColumn(200, "2 Euro", false, false, false);

		// The three 2-euro variants share 200 cents and differ only in flags: CC1 is special, CC2
		// special with coin card, CC* special with proof.
		TableColumn<ProductGroup, Integer> euro2CC1 = createColumn(200, "2 Euro " + Translations.translate("CC") + "1", true, false, false);

		TableColumn<ProductGroup, Integer> euro2CC2 = createColumn(200, "2 Euro " + Translations.translate("CC") + "2", true, false, true);

		TableColumn<ProductGroup, Integer> euro2CCStar = createColumn(200, "2 Euro " + Translations.translate("CC") + "*", true, true, false);

		setColumnWidth(collectionImageColumn, 32, false);
		setColumnWidth(yearColumn, 50, true);
		setColumnWidth(detailColumn, 120, true);
		setColumnWidth(cent1, 60, true);
		setColumnWidth(cent2, 60, true);
		setColumnWidth(cent5, 60, true);
		setColumnWidth(cent10, 60, true);
		setColumnWidth(cent20, 60, true);
		setColumnWidth(cent50, 60, true);
		setColumnWidth(euro1, 60, true);
		setColumnWidth(euro2, 60, true);
		setColumnWidth(plusColumn, 32, false);
		setColumnWidth(minusColumn, 32, false);
		setColumnWidth(euro2CC1, 80, true);
		setColumnWidth(euro2CC2, 80, true);
		setColumnWidth(euro2CCStar, 80, true);

		// The running index keeps the columns contiguous when a denomination is skipped. Order:
		// icon, set, year, detail, the standard denominations, plus, minus, then the three 2-euro
		// variants.
		int index = 0;
		table.getColumns().add(index++, collectionImageColumn);
		table.getColumns().add(index++, setColumn);
		table.getColumns().add(index++, yearColumn);
		table.getColumns().add(index++, detailColumn);
		if (cent1 != null)
			table.getColumns().add(index++, cent1);
		if (cent2 != null)
			table.getColumns().add(index++, cent2);
		if (cent5 != null)
			table.getColumns().add(index++, cent5);
		if (cent10 != null)
			table.getColumns().add(index++, cent10);
		if (cent20 != null)
			table.getColumns().add(index++, cent20);
		if (cent50 != null)
			table.getColumns().add(index++, cent50);
		if (euro1 != null)
			table.getColumns().add(index++, euro1);
		if (euro2 != null)
			table.getColumns().add(index++, euro2);
		table.getColumns().add(index++, plusColumn);
		table.getColumns().add(index++, minusColumn);
		if (euro2CC1 != null)
			table.getColumns().add(index++, euro2CC1);
		if (euro2CC2 != null)
			table.getColumns().add(index++, euro2CC2);
		if (euro2CCStar != null)
			table.getColumns().add(index++, euro2CCStar);

		// Setting min, pref and max to the same value fixes the table at 1124 pixels wide.
		table.setMaxWidth(1124);
		table.setPrefWidth(1124);
		table.setMinWidth(1124);
	}

	/**
	 * Builds a Denomination from the flags and returns a column bound to that denomination's item
	 * in each group, or null when InstanceHolder reports the denomination disabled.
	 */
	private TableColumn<ProductGroup, Integer> createColumn(int cents, String description, boolean special, boolean proof, boolean coinCard)
	{
		Denomination value = new Denomination(cents, special, proof, coinCard);
		TableColumn<ProductGroup, Integer> column = null;

		if (InstanceHolder.get().isDenominationEnabled(value))
		{
			column = new TableColumn<ProductGroup, Integer>(description);
			column.setUserData(value);
			// The value is the item's own quantity property, so the cell follows changes made by
			// the plus/minus buttons; groups without a matching item, or disabled ones, give null
			// and a blank cell.
			column.setCellValueFactory((TableColumn.CellDataFeatures<ProductGroup, Integer> p) -> {
				if (p.getValue() != null && !p.getValue().isDisabled())
				{
					if(p.getValue().withFilter(value) == null) return null;
					return p.getValue().withFilter(value).quantityProperty().asObject();
				}
				else return null;
			});

			column.setSortable(false);
			// Edits are limited to 0..DEFAULT_LIMIT, and the factory is given
			// isSwapQuantityDifferent as the per-item test.
			column.setCellFactory(EditableTableCell.createFactory(new IntRangeConverter(0, Theme.DEFAULT_LIMIT), new IntegerFormatter(true, false), Pos.CENTER_RIGHT,
					true, false, true, false, (CollectionItem ci) -> (ci).isSwapQuantityDifferent(), false));
			column.setOnEditCommit((CellEditEvent<ProductGroup, Integer> e) -> {
				// A null new value keeps the old quantity instead of storing null.
				Integer newValue = e.getNewValue() != null ? e.getNewValue() : e.getOldValue();
				// The row comes from the edit position, and the quantity is written straight into
				// that group's item for this denomination.
				ProductGroup productGroup = e.getTableView().getItems().get(e.getTablePosition().getRow());
				productGroup.withFilter(value).setQuantity(newValue);
				table.refresh();
				layoutController.refreshTabIcons();
			});
		}
		return column;
	}

	/**
	 * Null columns (disabled denominations) are skipped. Both branches set max width to width, so
	 * every column handled here gets a fixed width whatever maxWidthEquals is.
	 */
	private void setColumnWidth(TableColumn<?, ?> column, int width, boolean maxWidthEquals)
	{
		if (column != null)
		{
			column.setMinWidth(width);
			column.setPrefWidth(width);
			if (maxWidthEquals)
				column.setMaxWidth(width);
			else
				column.setMaxWidth(width);
		}
	}

	private void fillRows(ArrayList<ProductGroup> productGroups)
	{
		// One disabled group serves as every separator row, so the same instance can appear in
		// items several times.
		ProductGroup groupSeparator = new ProductGroup();
		groupSeparator.setDisabled(true);

		// Add data
		CoinTypeGroup lastType = null;
		for (ProductGroup pg : productGroups)
		{
			// Only groups with something active are kept, and placeholder-keyed groups are dropped
			// when hide-unknown is on.
			if (pg.hasActive() && !(pg.getSortKey().isPlaceholder() && InstanceHolder.get().isHideUnknown()))
			{
				// A separator goes between consecutive kept groups of different categories:
				// categories A, A, B give rows A, A, separator, B. lastType starts null, so no
				// separator comes before the first row.
				if ( lastType != null && !lastType.equals(pg.getCategory()))
					items.add(groupSeparator);
				lastType = pg.getCategory();
				items.add(pg);
			}
		}
	}
	
	public void setSets(ArrayList<ProductGroup> productGroups)
	{
		fillRows(productGroups);
	
		// Scrolling is deferred with runLater until the table has taken in the new rows, then
		// moves to the last one.
		Platform.runLater( () -> table.scrollTo(items.size()-1));
	}

	private void configureTable()
	{
		table.setEditable(true);

		// Cell selection makes keyboard moves and edits target single cells instead of whole rows.
		table.getSelectionModel().cellSelectionEnabledProperty().set(true);

		table.setOnKeyPressed(event -> {
			// A letter or digit starts editing the focused cell; Right and Tab select the next
			// cell and Left goes through moveFocusLeft, both consumed so the default handling does
			// not move again.
			if (event.getCode().isLetterKey() || event.getCode().isDigitKey())
				startEditing();
			else if (event.getCode() == KeyCode.RIGHT || event.getCode() == KeyCode.TAB)
			{
				table.getSelectionModel().selectNext();
				event.consume();
			}
			else if (event.getCode() == KeyCode.LEFT)
			{
				moveFocusLeft();
				event.consume();
			}
		});

	}

	private void startEditing()
	{
		// Edits the focused cell's row and column, as tracked by the focus model.
		final TablePosition<ProductGroup, ?> focusedCell = table.focusModelProperty().get().focusedCellProperty().get();
		table.edit(focusedCell.getRow(), focusedCell.getTableColumn());
	}

	private void moveFocusLeft()
	{
		// With cell selection enabled, move to the previous cell.
		if (table.getSelectionModel().isCellSelectionEnabled())
		{
			TablePosition<ProductGroup, ?> focusedCell = table.getFocusModel().getFocusedCell();
			// Inside a row, selects the visible column to the left; from the first column it wraps
			// to the last visible column of the row above, so row 3 column 0 goes to row 2, last
			// column.
			if (focusedCell.getColumn() - 1 >= 0)
			{
				table.getSelectionModel().select(focusedCell.getRow(), getNeighbourColumn(focusedCell.getTableColumn(), -1));
			}
			else
			{
				if (focusedCell.getRow() < table.getItems().size())
				{
					table.getSelectionModel().select(focusedCell.getRow() - 1,
							table.getVisibleLeafColumn(table.getVisibleLeafColumns().size() - 1));
				}
			}
		}
		else
		{
			// If the table does not support cell selection we want to iterate
			// only on the rows.
			int currentIndex = table.getFocusModel().getFocusedIndex();
			// In row mode, no focus selects the last row, a row above 0 selects the one before,
			// and row 0 stays put.
			if (currentIndex == -1)
			{
				table.getSelectionModel().select(table.getItems().size() - 1);
			}
			else if (currentIndex > 0)
			{
				table.getSelectionModel().select(currentIndex - 1);
			}
		}
	}

	private TableColumn<ProductGroup, ?> getNeighbourColumn(TableColumn<ProductGroup, ?> column, int offset)
	{
		// Works on visible leaf positions, so hidden columns are passed over; offset is not
		// bounds-checked here, the caller makes sure a neighbour exists.
		int columnIndex = table.getVisibleLeafIndex(column);
		return table.getVisibleLeafColumn(columnIndex + offset);
	}
}
