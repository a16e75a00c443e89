/*
 * Shows column values in text cells coloured from the row's RowItem. Items matching the highlight
 * test come first, GOLD when special and PALE_YELLOW otherwise; then LIGHT_STEEL_BLUE for locked
 * or hidden items; then SILVER, LIGHT_BACKGROUND or WHITE_FILL. updateSelected and updateItem
 * share these rules. updateItem also applies the selection colour last and sets the text, which is
 * blanked for hidden rows when hideEmpty is set, formatted with a sign for other hidden rows, or
 * given a wrapping tooltip.
 */
package de.zalbenor.ui;

import java.util.function.Predicate;
import java.util.logging.Logger;

import javafx.geometry.Pos;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.util.Callback;
import javafx.util.StringConverter;
import javafx.util.converter.DefaultStringConverter;

/**
 * Provides custom formatting for table cells. Emphasises cells depending on the state of the underlying
 * row item, e.g. to highlight entries matching the highlight test.
 *
 */
public class HighlightTableCell extends TextFieldTableCell {

    private final static Logger LOGGER = Logger
            .getLogger(HighlightTableCell.class.getName());

    /**
     * One instance serves every cell built by a factory; updateItem switches its sign setting on
     * and off around each hidden-row format call.
     */
    ValueFormatter formatter = null;
    private Pos alignment = Pos.CENTER_LEFT;
    private boolean alternate = false;
    /**
     * Must accept RowItem values and be non-null for any row that has an item.
     */
    private Predicate highlightTest = null;
    private boolean hideEmpty = false;
    private boolean showTooltip = false;

    public HighlightTableCell(StringConverter stringConverter,
                              ValueFormatter formatter, Pos alignment, boolean alternate, Predicate highlightTest, boolean hideEmpty, boolean showTooltip) {
        super(stringConverter);
        this.formatter = formatter;
        this.alignment = alignment;
        this.alternate = alternate;
        this.highlightTest = highlightTest;
        this.hideEmpty = hideEmpty;
        this.showTooltip = showTooltip;
    }

    /**
     * Returns the stock TextFieldTableCell factory, whose cells have none of this class's
     * colouring.
     */
    public static Callback createDefault() {
        return forTableColumn(new DefaultStringConverter());
    }

    public static Callback createFactory(final StringConverter stringConverter,
                                         final ValueFormatter formatter, final Pos alignment, final boolean alternate, Predicate highlightTest, boolean hideEmpty, boolean showTooltip) {
        return column -> new HighlightTableCell(stringConverter, formatter, alignment, alternate, highlightTest, hideEmpty, showTooltip);
    }

    private void applyStyle(final String color) {
        this.setAlignment(alignment);
        setStyle("-fx-background-color: " + color + ";");
    }

    @Override
    public void updateSelected(boolean selected) {
        super.updateSelected(selected);
        if (selected) {
            applyStyle(Theme.STEEL_BLUE);
        } else if (getTableRow() != null && getTableRow().getItem() != null) {
            // Row items must implement RowItem, or this cast throws.
            final RowItem item = (RowItem) getTableRow().getItem();
            if (highlightTest.test(item)) {
                applyStyle(item.isSpecial() ? Theme.GOLD : Theme.PALE_YELLOW);
            } else {
                if (item.isLocked() || item.isHidden()) {
                    applyStyle(Theme.LIGHT_STEEL_BLUE);
                } else {
                    // alternate is checked before isSpecial, so a special item in an alternate
                    // column gets SILVER, not LIGHT_BACKGROUND.
                    if (alternate) {
                        applyStyle(Theme.SILVER);
                    } else if (item.isSpecial()) {
                        applyStyle(Theme.LIGHT_BACKGROUND);
                    } else {
                        applyStyle(Theme.WHITE_FILL);
                    }
                }
            }
        } else {
            applyStyle(Theme.WHITE_SMOKE);
            this.setEditable(false);
        }
    }

    @Override
    public void updateItem(Object item, boolean empty) {
        super.updateItem(item, empty);
        // Editing and tooltip are reset first because cells are reused for other rows.
        this.setEditable(true);
        this.setTooltip(null);

        if (getTableRow() != null && getTableRow().getItem() != null) {
            final RowItem rowItem = (RowItem) getTableRow().getItem();
            if (highlightTest.test(rowItem)) {
                applyStyle(rowItem.isSpecial() ? Theme.GOLD : Theme.PALE_YELLOW);
            } else {
                if (rowItem.isLocked() || rowItem.isHidden()) {
                    applyStyle(Theme.LIGHT_STEEL_BLUE);
                } else {
                    if (alternate) {
                        applyStyle(Theme.SILVER);
                    } else if (rowItem.isSpecial()) {
                        applyStyle(Theme.LIGHT_BACKGROUND);
                    } else {
                        applyStyle(Theme.WHITE_FILL);
                    }
                }
            }
        } else {
            applyStyle(Theme.WHITE_SMOKE);
            this.setEditable(false);
        }
        // Applied last so that selection overrides every row colour.
        if (isSelected()) {
            applyStyle(Theme.STEEL_BLUE);
        }
        
        // With hideEmpty, hidden rows show no text at all, selected or not.
        if ((hideEmpty) && (getTableRow() != null && getTableRow().getItem() != null && ((RowItem) getTableRow().getItem()).isHidden())) {
            this.setText(null);
        } else {
	        if (formatter != null && item != null) {
	        	// Hidden rows are formatted with the sign shown, and the setting is switched off
	        	// again right after, because the same formatter serves the whole column.
	        	if (getTableRow() != null && getTableRow().getItem() != null && ((RowItem) getTableRow().getItem()).isHidden()) {
	        		formatter.setShowSign(true);
		            this.setText(formatter.format(item));
		            formatter.setShowSign(false);
	        	} else {
	        		this.setText(formatter.format(item));
	        	}
	            
	        } else if (item != null) {
	        	this.setText(item.toString());
            	// Tooltips appear only for values shown without a formatter; a width of 400 with
            	// wrapping keeps long texts at a fixed width.
            	if (showTooltip) {
            		Tooltip tooltip = new Tooltip();
            		tooltip.setText(item.toString());
                	this.setTooltip(tooltip);
                	tooltip.setPrefWidth(400);
                	tooltip.setWrapText(true);
            	}
	        } else {
	            this.setText(null);
	        }
        }
    }
}
