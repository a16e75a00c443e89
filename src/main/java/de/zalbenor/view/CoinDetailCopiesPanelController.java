/*
 * Shows one coin type's copies in a read-only table. showCoin stores the coin, sets the heading
 * and calls buildRows, which appends the filtered entries with per-year subtotal rows and blank
 * separator rows when grouping is enabled, and always ends with a grand total row. buildColumns
 * runs once from initialize and uses the same grouping flag to decide which columns exist. The
 * coin field is shared by the rows listener and refreshLastRow, so showCoin must run before either
 * uses it, and both expect the grand total to be the last row.
 */
package de.zalbenor.view;

import de.zalbenor.model.CoinType;
import de.zalbenor.model.CollectionItem;
import de.zalbenor.model.Coin;
import de.zalbenor.model.CoinFactory;
import de.zalbenor.ui.EditableTableCell;
import de.zalbenor.ui.InstanceHolder;
import de.zalbenor.ui.DoubleRangeConverter;
import de.zalbenor.ui.DoubleFormatter;
import de.zalbenor.ui.IntegerFormatter;
import de.zalbenor.ui.IntRangeConverter;
import de.zalbenor.ui.LongFormatter;
import de.zalbenor.ui.LongRangeConverter;
import de.zalbenor.ui.Translations;
import de.zalbenor.ui.Theme;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellDataFeatures;
import javafx.scene.control.TableView;
import javafx.util.Callback;
import javafx.util.converter.DefaultStringConverter;

public class CoinDetailCopiesPanelController {

	// MAIN ELEMENTS

	@FXML
	private Label coinNameLabel;
	
	@FXML
	private TableView table;
	
	/**
	 * Backing list of the table, holding CollectionItem rows in display order; buildRows ends it
	 * with the grand total row.
	 */
	ObservableList rows = FXCollections.observableArrayList();
	/**
	 * Set by showCoin and read by the rows listener and refreshLastRow, so it must be set before
	 * either of them runs.
	 */
	CoinType coin;

	
	// INITIALISATION
	
	// Initialisation method is called by JavaFX
	@FXML
	private void initialize() {
		buildColumns();
		table.setItems(rows);
		table.setEditable(false);	
		table.getSelectionModel().cellSelectionEnabledProperty().set(true);
		table.setStyle("-fx-background-color: " + Theme.DARK_GREY + ";");
		
		// Recalculate subtotals
		rows.addListener(new ListChangeListener() {
			@Override
			public void onChanged(javafx.collections.ListChangeListener.Change c) {
				while (c.next()) {
					// Only update changes trigger the recount. Normal rows (neither read-only nor
					// disabled) feed two sums: acc restarts after every subtotal, while j runs
					// over the whole table. Disabled separator rows are skipped entirely.
					if (c.wasUpdated()) {
						int j = 0;
						int acc = 0;
						
						for (int i=0; i < rows.size(); i++) {
							CollectionItem item = (CollectionItem)rows.get(i);
							if (!item.isReadOnly() && !item.isDisabled()) {
								j += item.getQuantity();
								acc += item.getQuantity();
							}
							else {
								if (!item.isDisabled()) {
									// The last row is the grand total, which gets every normal row
									// plus the quantity of the coin's default entry. For example,
									// rows 2, 3, subtotal, separator, 1, total with a default
									// entry of 4 give a subtotal of 5 and a total of 2+3+1+4 = 10.
									if (i == c.getList().size()-1) {
										j += coin.getEntry(CoinFactory.getDefault()).getQuantity();
										item.setQuantity(j);
									}
									else {
										// Any other read-only row is a year subtotal and takes the
										// rows counted since the previous subtotal.
										item.setQuantity(acc);
										acc = 0;							
									}
								}
							}
						}	
					}
				}				
			}	
		});
	}

	
	public void showCoin(CoinType coin, boolean noLabelFlag) {	
		this.coin = coin;
		
		String prefix = noLabelFlag ? "" : coin.getLabel(true) + ": ";
		// The space after the translated article is added only when that translation is non-empty,
		// so there is no double gap when it is empty; the label prefix is dropped when noLabelFlag
		// is true.
		String title = prefix+ Translations.translate("THE") + (Translations.translate("THE").length()==0 ? "" : " ") + coin.getLabel(false) + " - "+  Translations.translate("COIN");	
		// Only enabled coins get their own title appended after a colon.
		if(coin.isEnabled()){
			title = title +": " + coin.getTitle();
		}
		coinNameLabel.setText(title);
		
		buildRows(coin.getEntries());
		
		// Scroll to the grand total row once the table has been updated
		Platform.runLater(() -> table.scrollTo(rows.size()-1));
	}

	
	/**
	 * Year, copies and number columns are always built; detail, the two value columns and notes
	 * only when grouping is enabled. Every column is unsortable and not editable, and sorting
	 * would move subtotal and separator rows away from their years.
	 */
	private void buildColumns() {
		// Clearing first keeps a repeated call from adding the columns twice.
		table.getColumns().clear();

		
		// Year column
		
		TableColumn yearColumn = new TableColumn(Translations.translate("YEAR"));
		yearColumn.setCellValueFactory((Callback<CellDataFeatures<CollectionItem, Integer>, ObservableValue<Integer>>) o -> {
		    // Disabled rows, the separators, get a null value so their cells stay blank; the year
		    // is copied into a new property, so the cell does not follow later changes.
		    if (o.getValue() != null && !((CollectionItem)o.getValue()).isDisabled()) {
				SimpleObjectProperty<Integer> property = new SimpleObjectProperty<>();
				property.setValue(((CollectionItem)o.getValue()).getCoin().getYear());
		        return property;
		    } else {
		        return null;
		    }
		});
		yearColumn.setSortable(false);		
		yearColumn.setCellFactory(EditableTableCell.createFactory(
				new IntRangeConverter(0, 99999),
				new IntegerFormatter(false, true),
				Pos.CENTER,
				true,
				true,
				false,
				false,
				(c) -> false,
				!InstanceHolder.get().isGroupingEnabled()
				));			
		yearColumn.setEditable(false);


		// Total number of coins column
				
		TableColumn entryColumn = new TableColumn(Translations.translate("NUMBER"));
		entryColumn.setCellValueFactory((Callback<CellDataFeatures<CollectionItem, Integer>, ObservableValue<Integer>>) o -> {
		    if (o.getValue() != null && !((CollectionItem)o.getValue()).isDisabled()) {
				// Bound to the item's live quantity property rather than to a copy, so setQuantity
				// calls from the rows listener and refreshLastRow show up in the cell at once.
				return ((CollectionItem)o.getValue()).quantityProperty().asObject();
		    } else {
		        return null;
		    }
		});
		entryColumn.setSortable(false);
		// Unlike the year and mintage columns, this cell's predicate checks
		// isSwapQuantityDifferent on the row item.
		entryColumn.setCellFactory(EditableTableCell.createFactory(
				new IntRangeConverter(0, Theme.DEFAULT_LIMIT), 
				new IntegerFormatter(true, false), 
				Pos.CENTER_RIGHT,
				true,
				false,
				false,
				false,
				(c) -> ((CollectionItem)c).isSwapQuantityDifferent(),
				!InstanceHolder.get().isGroupingEnabled()
				)
			);			
		entryColumn.setEditable(false);

		
		// Mintage column	
		
		TableColumn mintageColumn = new TableColumn(Translations.translate("COPIES"));
		mintageColumn.setCellValueFactory((Callback<CellDataFeatures<CollectionItem, Long>, ObservableValue<Long>>) o -> {
		    if (o.getValue() != null && !((CollectionItem)o.getValue()).isDisabled()) {
				SimpleObjectProperty<Long> property = new SimpleObjectProperty<>();
				// A snapshot of the mintage. Subtotal and total rows may carry the LongFormatter
				// sentinel values that buildRows sets when no mintage is known.
				property.setValue(((CollectionItem)o.getValue()).getMintage());
		        return property;
		    } else {
		        return null;
		    }
		});
		mintageColumn.setSortable(false);
		mintageColumn.setCellFactory(EditableTableCell.createFactory(
				new LongRangeConverter(0, 0),
				new LongFormatter(true, true),
				Pos.CENTER_RIGHT,
				true,
				false,
				true,
				true,
				(c) -> false,
				!InstanceHolder.get().isGroupingEnabled()
				));			
		mintageColumn.setEditable(false);
	
		
		TableColumn descColumn = null;
		TableColumn nominalValueColumn = null;
		TableColumn collectorsValueColumn = null;
		TableColumn noteColumn = null;
		
		// The four grouping-only columns stay null otherwise; setColumnWidth skips nulls, and null
		// columns are never added to the table.
		if (InstanceHolder.get().isGroupingEnabled()) {			
			// Description column	
			
			descColumn = new TableColumn(Translations.translate("DETAIL"));
			descColumn.setCellValueFactory((Callback<CellDataFeatures<CollectionItem, String>, ObservableValue<String>>) o -> {
			    if (o.getValue() != null && !((CollectionItem)o.getValue()).isDisabled()) {
					SimpleObjectProperty<String> property = new SimpleObjectProperty<>();
					property.setValue(((CollectionItem)o.getValue()).getDisplayName());					
			        return property;
			    } else {
			        return null;
			    }
			});
			descColumn.setSortable(false);
			descColumn.setCellFactory(EditableTableCell.createFactory(
					new DefaultStringConverter(), 
					null, 
					Pos.CENTER_LEFT,
					false,
					true,
					false,
					false,
					(c) -> false,
					!InstanceHolder.get().isGroupingEnabled()
					)
				);			
			descColumn.setEditable(false);
			
			
			// Nominal value column	
			
			nominalValueColumn = new TableColumn(Translations.translate("VALUE") + " 1");
			nominalValueColumn.setCellValueFactory((Callback<CellDataFeatures<CollectionItem, Double>, ObservableValue<Double>>) o -> {
			    if (o.getValue() != null && !((CollectionItem)o.getValue()).isDisabled()) {
					// Live binding to the nominal value, with the predicate checking
					// isSwapNominalValueDifferent.
					return ((CollectionItem)o.getValue()).nominalValueProperty().asObject();
			    } else {
			        return null;
			    }
			});
			nominalValueColumn.setSortable(false);
			nominalValueColumn.setCellFactory(EditableTableCell.createFactory(
					new DoubleRangeConverter(0, 99999), 
					new DoubleFormatter(), 
					Pos.CENTER_RIGHT,
					true,
					false,
					false,
					false,
					(c) -> ((CollectionItem)c).isSwapNominalValueDifferent(),
					!InstanceHolder.get().isGroupingEnabled()
					)
				);			
			nominalValueColumn.setEditable(false);
						
			
			// Collectors' value column	
			
			collectorsValueColumn = new TableColumn(Translations.translate("VALUE") + " 2");
			collectorsValueColumn.setCellValueFactory((Callback<CellDataFeatures<CollectionItem, Double>, ObservableValue<Double>>) o -> {
			    if (o.getValue() != null && !((CollectionItem)o.getValue()).isDisabled()) {
					// Live binding to the collectors' value, with the predicate checking
					// isSwapCollectorsValueDifferent.
					return ((CollectionItem)o.getValue()).collectorsValueProperty().asObject();
			    } else {
			        return null;
			    }
			});
			collectorsValueColumn.setSortable(false);
			collectorsValueColumn.setCellFactory(EditableTableCell.createFactory(
					new DoubleRangeConverter(0, 99999), 
					new DoubleFormatter(), 
					Pos.CENTER_RIGHT,
					true,
					false,
					false,
					false,
					(c) -> ((CollectionItem)c).isSwapCollectorsValueDifferent(),
					!InstanceHolder.get().isGroupingEnabled()
					)
				);			
			collectorsValueColumn.setEditable(false);
			

			// Notes column
						
			noteColumn = new TableColumn(Translations.translate("NOTES"));
			noteColumn.setCellValueFactory((Callback<CellDataFeatures<CollectionItem, String>, ObservableValue<String>>) o -> {
			    if (o.getValue() != null && !((CollectionItem)o.getValue()).isDisabled()) {
			        // A String property, so it is returned directly with no asObject wrapper.
			        return ((CollectionItem)o.getValue()).labelProperty();
			    } else {
			        return null;
			    }
			});	
			noteColumn.setSortable(false);
			noteColumn.setCellFactory(EditableTableCell.createFactory(
					new DefaultStringConverter(), 
					null, 
					Pos.CENTER_LEFT,
					true,
					false,
					false,
					false,
					(c) -> false,
					!InstanceHolder.get().isGroupingEnabled()
					)
				);			
			noteColumn.setEditable(false);
		}
		
		
		// Adjust column widths
	
		setColumnWidth(yearColumn, 70);
		// Detail and the value columns may be null here and are ignored; the notes column gets no
		// width settings at all.
		setColumnWidth(descColumn, 150);
		setColumnWidth(mintageColumn, 100);
		setColumnWidth(nominalValueColumn, 70);
		setColumnWidth(collectorsValueColumn, 70);
		setColumnWidth(entryColumn, 60);
		
		
		// Add columns to table
		
		int i = 0;

		// i is the next insert index, so optional columns fall into place: year, detail, copies,
		// value 1, value 2, number, notes.
		table.getColumns().add(i++, yearColumn);
		if (InstanceHolder.get().isGroupingEnabled()) {
			table.getColumns().add(i++, descColumn);
		}
		table.getColumns().add(i++, mintageColumn);
		if (InstanceHolder.get().isGroupingEnabled()) {
			table.getColumns().add(i++, nominalValueColumn);
		}
		if (InstanceHolder.get().isGroupingEnabled()) {
			table.getColumns().add(i++, collectorsValueColumn);
		}		
		table.getColumns().add(i++, entryColumn);
		if (InstanceHolder.get().isGroupingEnabled()) {
			table.getColumns().add(i++, noteColumn);
		}
	}
			
	
	/**
	 * With grouping on, min, preferred and max widths are equal, so the column is fixed. Without
	 * grouping, max is twenty times the width, e.g. 70 allows up to 1400, so the few remaining
	 * columns can stretch.
	 */
	private void setColumnWidth(TableColumn column, int width) {	
		if (column != null) {
			column.setMinWidth(width);
			column.setPrefWidth(width);
			if (InstanceHolder.get().isGroupingEnabled()) {
				column.setMaxWidth(width);
			}
			else {
				column.setMaxWidth(width*20);
			}
		}
	}

	
	private void buildRows(List entries) {		
		// A single disabled item is shared by every separator row.
		CollectionItem separator = new CollectionItem(null);
		separator.setDisabled(true);
		
		// The year accumulators restart at each year boundary, while allCollectorsOnly covers the
		// whole coin and is never reset. j counts entries in the current year group and k counts
		// the subtotals written so far.
		boolean yearCollectorsOnly = true;
		boolean allCollectorsOnly;	
		long yearMintage=0;
		int yearQuantity=0, yearSwapQuantity=0;
		int j = 0;
		int k = 0;
		allCollectorsOnly = true;
		
		CollectionItem entry;
		
		List<CollectionItem> fullList = new ArrayList();
		
		// Only selectable entries whose coin is not a placeholder are shown or counted.
		for (CollectionItem i : (List<CollectionItem>)entries) {
			if (i.isSelectable() && !i.getCoin().isPlaceholder()) {
				// Normal entries
				fullList.add(i);
			}
		}
		
		for (int i =0; i < fullList.size(); i++) {
			entry = fullList.get(i);
			
			CollectionItem nextEntry = null;
			if (i == fullList.size()-1)
				nextEntry = null;
			else	
				nextEntry = fullList.get(i+1);
			
			CollectionItem prevEntry = null;
			if (i == 0)
				prevEntry = null;
			else
				prevEntry = fullList.get(i-1);
									
			// Normal entries
			if (InstanceHolder.get().isGroupingEnabled()) {
				// Without grouping, entries are still summed but not shown; only the grand total
				// row appears.
				rows.add(entry);
			}
			yearQuantity+=entry.getQuantity();
			yearSwapQuantity+=entry.getSwapQuantity();
			// Non-positive mintages are skipped, so a year whose mintages are all unknown stays at
			// 0 and gets a sentinel below.
			yearMintage = entry.getMintage()>0 ? yearMintage+entry.getMintage() : yearMintage;
			j++;
			if (!entry.isCollectorsSetOnly()) {
				yearCollectorsOnly = false;
				allCollectorsOnly = false;
			}
			
			// A subtotal is written when the year changes after at least two entries, or at the
			// last entry if a subtotal already exists and that entry shares its year but not its
			// mint index with the previous one. For example, with years 2001, 2001, 2002 (mint 0),
			// 2002 (mint 1), subtotals follow the second and the fourth entries.
			if ((nextEntry != null && entry.getCoin().getYear() != nextEntry.getCoin().getYear() && j > 1) || 
				nextEntry == null && prevEntry != null && k > 0 && entry.getCoin().getYear() == prevEntry.getCoin().getYear() && entry.getCoin().getMintIndex() != prevEntry.getCoin().getMintIndex()) {
				// Year subtotals
				CollectionItem item = new CollectionItem(null);
				item.setReadOnly(true);
				// The subtotal row gets a new Coin carrying the group's year and -1, so the year
				// column shows that year.
				item.setCoin(new Coin(entry.getCoin().getYear(), -1));
				item.setQuantity(yearQuantity);
				item.setSwapQuantity(yearSwapQuantity);
				item.setMintage(yearMintage);
				// When no mintage is known, a sentinel records whether the year had only
				// collectors-set entries.
				if (item.getMintage() == 0)
					item.setMintage(yearCollectorsOnly ? LongFormatter.COLLECTORS_ONLY_VALUE : LongFormatter.UNKNOWN_VALUE);	
				item.setNominalValue(DoubleFormatter.DEFAULT_NO_VALUE);
				item.setCollectorsValue(DoubleFormatter.DEFAULT_NO_VALUE);
				item.setSwapNominalValue(DoubleFormatter.DEFAULT_NO_VALUE);
				item.setSwapCollectorsValue(DoubleFormatter.DEFAULT_NO_VALUE);
				item.setCollectorsSetOnly(yearCollectorsOnly);
				
				if (InstanceHolder.get().isGroupingEnabled()) {
					rows.add(item);
				}
				if (InstanceHolder.get().isGroupingEnabled()) {
					rows.add(separator);
				}
				
				// Reset for the next year group.
				yearQuantity=0; yearSwapQuantity=0; yearMintage=0;  // Reset subtotal accumulators 
				yearCollectorsOnly = true;
				j=0;	
				k++;
			}
			// Eliminate subtotals with only 1 entry
			else if (nextEntry != null && entry.getCoin().getYear() != nextEntry.getCoin().getYear() && j == 1) {
				j=0; yearQuantity=0; yearSwapQuantity=0; yearMintage=0; yearCollectorsOnly = true;
			}
		}	
		
		// Grand total
		CollectionItem item = new CollectionItem(null);
		// The grand total takes its figures from the coin's selected totals rather than from the
		// loop sums. It is added even without grouping, so rows is never empty after buildRows.
		item.setReadOnly(true);
		item.setCoin(CoinFactory.getUnspecified());
		item.setQuantity(coin.getSelectedUnits());
		item.setSwapQuantity(coin.getSelectedSwapUnits());
		item.setMintage(coin.getSelectedMintage());
		if (item.getMintage() == 0)
			item.setMintage(allCollectorsOnly ? LongFormatter.COLLECTORS_ONLY_VALUE : LongFormatter.UNKNOWN_VALUE);
		item.setNominalValue(DoubleFormatter.DEFAULT_NO_VALUE);
		item.setCollectorsValue(DoubleFormatter.DEFAULT_NO_VALUE);	
		item.setSwapNominalValue(DoubleFormatter.DEFAULT_NO_VALUE);
		item.setSwapCollectorsValue(DoubleFormatter.DEFAULT_NO_VALUE);
		item.setCollectorsSetOnly(allCollectorsOnly);
		rows.add(item);
	}

	/**
	 * Resets the grand total quantity from the coin's selected units. It needs showCoin to have
	 * run, since it reads both coin and the last row.
	 */
	public void refreshLastRow() {	
		int i = rows.size()-1;
		((CollectionItem)rows.get(i)).setQuantity(coin.getSelectedUnits());
	}

}
