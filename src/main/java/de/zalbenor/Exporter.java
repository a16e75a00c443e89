package de.zalbenor;

import de.zalbenor.model.AppSettings;
import de.zalbenor.model.Catalog;
import de.zalbenor.model.CoinType;
import de.zalbenor.model.CoinTypeGroup;
import de.zalbenor.model.CollectionItem;
import de.zalbenor.model.Denomination;
import de.zalbenor.model.Issue;
import de.zalbenor.model.ProductGroup;
import de.zalbenor.model.TwoEuroCoin;
import de.zalbenor.ui.CoinInfo;
import de.zalbenor.ui.DoubleFormatter;
import de.zalbenor.ui.Translations;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javafx.collections.ObservableList;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

/**
 * Exporter functions class. 
 * 
 */
public class Exporter {
	
	// Logger
	private static final Logger LOGGER = 
			Logger.getLogger(Exporter.class.getName());

	// Export collection to CSV string
	public static String exportCollection(Catalog collection, boolean exportNumericValues, String csvSeparator) {
		
		StringBuilder result = new StringBuilder();
				
		var values = Denomination.getStandardValues();
		
		// Add column headers
		result.append(Translations.translate("COUNTRY") + csvSeparator);
		result.append(Translations.translate("YEAR") + csvSeparator);
		result.append(Translations.translate("SET") + csvSeparator);
		for (Denomination denomination : values) {
			// Values of 100 and more become euros by integer division, e.g. 50 gives "50 Cent",
			// 200 gives "2 Euro".
			result.append((denomination.getValue() >= 100 ? denomination.getValue() / 100 : denomination.getValue()) + 
					(denomination.getValue() < 100 ? " Cent" : " Euro") );
			// The separator is left out only after the 200 column, so the header has no trailing
			// separator as long as 200 is the last standard value.
			if (denomination.getValue() != 200) {
				result.append(csvSeparator);
			}
		}
		result.append("\n");
		
		// Add standard coin sets
		for (Issue issue : collection.getCountries()) {
			if (issue.isActive()) { // Take active only
				for (CoinTypeGroup coinSet : issue.getItems()) {					
					if (!coinSet.hasAvailable()) continue;
					
					result.append(issue.getTitle() + csvSeparator);
					// Example: "2002-2010", or just "2002" when first and last year match.
					String years = coinSet.getFirstYear() + "-" + coinSet.getLastYear();
					if (coinSet.getFirstYear() == coinSet.getLastYear()) {
						years = coinSet.getFirstYear() + "";
					}					
					result.append(years + csvSeparator);
					String setHeader = coinSet.getName();										
					result.append(setHeader + csvSeparator);
					
					for (CoinType coin : coinSet.getCoinTypes()) {
						String coinSelectedUnitsText = null;
						// Cell text rule: the unavailable marker comes first, then the count in
						// numeric mode, else the prefix for zero units and the placeholder
						// otherwise.
						if (!coin.isAvailable()) {
							coinSelectedUnitsText = AppSettings.getDecimalSeparator();
						} else if (exportNumericValues) {
							coinSelectedUnitsText = coin.getSelectedUnits() + "";
						} else if (coin.getSelectedUnits() == 0) {
							coinSelectedUnitsText = AppSettings.getPrefix();
						} else {
							coinSelectedUnitsText = AppSettings.getPlaceholder();
						}
						result.append(coinSelectedUnitsText);
						// Checks the coin's own value, not the header's denomination, to decide
						// whether this is the last cell.
						if (coin.getValue() != 200) result.append(csvSeparator);
					}
					result.append("\n");
				}

			}
		}
		
		// Add commemorative coins
		// Condition: the last issue is catalogued
		if (collection.getIssues().get(collection.getIssues().size() - 1).isCatalogued()) {
			// Reached only when the last issue is catalogued; an empty issue list throws
			// IndexOutOfBoundsException in the condition above.
			for (Issue issue : collection.getCountries()) {
				if (issue.isActive() && issue.getParent() != null) { // Take active only
					for (CoinType coinType : issue.getParent().getCoinTypes()) {
						if (coinType.isAvailable()) { // Take available only
							// Every coin type under a parent must be a TwoEuroCoin, otherwise this
							// cast throws ClassCastException.
							String commemorativeSetHeader = ((TwoEuroCoin) coinType).buildText(false, false);
							result.append(issue.getTitle() + csvSeparator);
							result.append(commemorativeSetHeader + csvSeparator);
							result.append(escapeField(coinType.getTitle(), csvSeparator) + csvSeparator);
							// Seven empty cells put the count in the eighth denomination column,
							// the last one if there are eight standard values.
							result.append(csvSeparator.repeat(7)); // No denominations for commemoratives
							String commemorativeSelectedUnitsText;		
							if (exportNumericValues) {
								commemorativeSelectedUnitsText = coinType.getSelectedUnits() + "";
							} else if (coinType.getSelectedUnits() == 0) {
								commemorativeSelectedUnitsText = AppSettings.getPrefix();
							} else {
								commemorativeSelectedUnitsText = AppSettings.getPlaceholder();
							}							
							result.append(commemorativeSelectedUnitsText);
							result.append("\n");
						}
					}
				}
			}
		}
		
		return result.toString();
		
	}	
	
	// Export coin details to CSV string
	public static String exportDetails(Catalog collection, boolean exportNumericValues, String csvSeparator) {
		
		StringBuilder result = new StringBuilder();
				
		// Same denomination headers as the collection export, but with four fixed columns before
		// them.
		ArrayList<Denomination> values = Denomination.getStandardValues();
		
		// Add column headers
		result.append(Translations.translate("COUNTRY") + csvSeparator);
		result.append(Translations.translate("SET") + csvSeparator);
		result.append(Translations.translate("YEAR") + csvSeparator);
		result.append(Translations.translate("DETAIL") + csvSeparator);
		for (Denomination denomination : values) {
			result.append((denomination.getValue() >= 100 ? denomination.getValue() / 100 : denomination.getValue()) + 
					(denomination.getValue() < 100 ? " Cent" : " Euro") );
			if (denomination.getValue() != 200) {
				result.append(csvSeparator);
			}
		}
		result.append("\n");
		
		// Add standard coin sets
		for (Issue issue : collection.getCountries()) {
			if (issue.isActive()) { // Take active only
				for (ProductGroup productGroup  : issue.getEntryList()) {					
					// One row per product group that has an active edition and a non-placeholder
					// sort key.
					if (!productGroup.hasActiveEdition()) continue;
					// Skip excluded products
					if (productGroup.getSortKey().isPlaceholder()) continue;
														
					result.append(issue.getTitle() + csvSeparator);
					String setCell = productGroup.getCategoryName();
					result.append(setCell + csvSeparator);
					String yearCell = productGroup.getSortKey().getYearText();										
					result.append(yearCell + csvSeparator);
					String detailHeader = productGroup.getBaseName();
					result.append(escapeField(detailHeader, csvSeparator) + csvSeparator);
					
					for (Denomination denomination : values) {
						// A null result means no item for this denomination and gets the list
						// separator marker.
						CollectionItem coinItem = productGroup.withFilter(denomination);
						String coinSelectedUnitsText = null;
						if (coinItem == null) {
							coinSelectedUnitsText = AppSettings.getListSeparator();
						} else if (!coinItem.isSelectable()) {
							coinSelectedUnitsText = AppSettings.getDecimalSeparator();
						} else if (exportNumericValues) {
							coinSelectedUnitsText = coinItem.getQuantity() + "";
						} else if (coinItem.getQuantity() == 0) {
							coinSelectedUnitsText = AppSettings.getPrefix();
						} else {
							coinSelectedUnitsText = AppSettings.getPlaceholder();
						}
						result.append(coinSelectedUnitsText);
						if (denomination.getValue() != 200) result.append(csvSeparator);
					}
					result.append("\n");
				}
			}
		}
		
		// Add commemorative coins
		// Condition: the last issue is catalogued
		if (collection.getIssues().get(collection.getIssues().size() - 1).isCatalogued()) {
			for (Issue issue : collection.getCountries()) {
				if (issue.isActive() && issue.getParent() != null) { // Take active only
					for (CoinType coinType : issue.getParent().getCoinTypes()) {
						if (coinType.isAvailable()) { // Take available only
							// One row per selectable entry; entries whose coin is a placeholder
							// are skipped.
							for (CollectionItem coinItem : coinType.getEntries()) {
								if (!coinItem.isSelectable()) continue;
								if (coinItem.getCoin().isPlaceholder()) continue;
								
								String countryCell = issue.getTitle();
								result.append(countryCell + csvSeparator);
								String setCell = coinType.getTitle();								
								result.append(escapeField(setCell, csvSeparator) + csvSeparator);
								
								String yearCell = coinItem.getCoin().getYearText();								
								result.append(yearCell + csvSeparator);

								String detailCell = coinItem.getDisplayName();
								result.append(escapeField(detailCell, csvSeparator) + csvSeparator);

								// As in the collection export, the count lands in the eighth
								// denomination column.
								result.append(csvSeparator.repeat(7)); // No denominations for commemoratives
								String selectionCell = null;		
								if (exportNumericValues) {
									selectionCell = coinItem.getQuantity() + "";
								} else if (coinItem.getQuantity() == 0) {
									selectionCell = AppSettings.getPrefix();
								} else {
									selectionCell = AppSettings.getPlaceholder();
								}							
								result.append(selectionCell);
								result.append("\n");
							}						
						}
					}
				}
			}
		}
		
		return result.toString();
		
	}
	
	// Helper method to escape separator
	private static String escapeField(String value, String csvSeparator) {		
		// value must not be null. Example: with ";" as separator, "a;b" becomes "a", range
		// separator, "b", so the cell cannot split.
		String result = value.replace(csvSeparator, AppSettings.getRangeSeparator());
		// Prefix a leading minus with a non-breaking space
		if (result.startsWith("-")) result = "\u00A0" + result;
		return result;
	}

	// Export table to CSV string with given separator
	public static String tableToText(TableView tableView, String csvSeparator) {

		StringBuilder result = new StringBuilder();

		// Format double values for export
        DoubleFormatter doubleFormatter = new DoubleFormatter();
        doubleFormatter.useTwoDecimals();

        // Column names
		boolean firstColumn = true;
		// Every column's user data must be a Boolean; null would throw on unboxing. Header and
		// rows use the same filter so cells line up.
		for (TableColumn c : (List<TableColumn>) tableView.getColumns()) {
			if ((Boolean) (c.getUserData())) { // Check visibility
				if (!firstColumn) {result.append(csvSeparator);}
				result.append(c.getText());
				firstColumn = false;
			}
		}
		result.append("\n");

		// Cell values
		for (CoinInfo i : (ObservableList<CoinInfo>) tableView.getItems()) {
			firstColumn = true;
			for (TableColumn c : (List<TableColumn>) tableView.getColumns()) {
				if ((Boolean) (c.getUserData())) { // Check visibility
					if (!firstColumn) {result.append(csvSeparator);}
					// Must copy column value to string
					Object value = c.getCellObservableValue(i).getValue();
					String content = "";
					// Doubles get two decimals and Longs are printed as is, both without escaping;
					// only other non-null values are escaped, and null gives an empty cell.
					if (value instanceof Double) {
						content = doubleFormatter.format((Double) value);
					} else if (value instanceof Long number) {
						// Special values: -1 collectors sets only, -2 unknown
						if (number == -1) {
							content = Translations.translate("COLLECTORS_SETS_ONLY");
						} else if (number == -2) {
							content = Translations.translate("UNKNOWN");
						} else {
							content = value.toString();
						}
					} else if (value != null) {
						content = escapeField(value.toString(), csvSeparator);
					}
					result.append(content);
					firstColumn = false;
				}
			}
			// Every row, including the last, ends with a newline.
			result.append("\n");
		}
		return result.toString();

	}

}
