/*
 * Shows column values as text cells whose background follows the row state: STEEL_BLUE when
 * selected, SILVER or WHITE_FILL for rows with an item depending on the alternate flag, and
 * WHITE_SMOKE with editing switched off for rows without an item. createFactory returns a column
 * callback that gives every cell the same converter, formatter, alignment and flag. updateSelected
 * and updateItem each recompute the colour, and updateItem also writes the text, through the
 * formatter when one is set.
 */
package de.zalbenor.ui;

import java.util.logging.Logger;

import javafx.geometry.Pos;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.util.Callback;
import javafx.util.StringConverter;
import javafx.util.converter.DefaultStringConverter;

/**
 * Table cell with a configurable alignment, an optional alternate background and optional value formatting.
 *
 */
public class AlignedTableCell extends TextFieldTableCell {

    private final static Logger LOGGER = Logger
            .getLogger(AlignedTableCell.class.getName());

    /**
     * Null means values are shown with toString; createFactory hands one instance to every cell it
     * builds, so all cells of a column share it.
     */
    ValueFormatter formatter = null;
    private Pos alignment = Pos.CENTER_LEFT;
    private boolean alternate = false;

    public AlignedTableCell(StringConverter stringConverter,
                            ValueFormatter formatter, Pos alignment, boolean alternate) {
        super(stringConverter);
        this.formatter = formatter;
        this.alignment = alignment;
        this.alternate = alternate;
    }

    /**
     * Returns the stock TextFieldTableCell factory, whose cells get none of this class's alignment
     * or colouring.
     */
    public static Callback createDefault() {
        return forTableColumn(new DefaultStringConverter());
    }

    public static Callback createFactory(final StringConverter stringConverter,
                                         final ValueFormatter formatter, final Pos alignment, final boolean alternate) {
        return column -> new AlignedTableCell(stringConverter, formatter, alignment, alternate);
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
            if (alternate) {
                applyStyle(Theme.SILVER);
            } else {
            	applyStyle(Theme.WHITE_FILL);
            }
        } else {
            applyStyle(Theme.WHITE_SMOKE);
            this.setEditable(false);
        }
    }

    @Override
    public void updateItem(Object item, boolean empty) {
        super.updateItem(item, empty);
        // Editing is enabled first and then turned off for rows without an item, so a reused cell
        // does not keep the state of its previous row.
        this.setEditable(true);

        if (getTableRow() != null && getTableRow().getItem() != null) {
            if (alternate) {
                applyStyle(Theme.SILVER);
            } else {
            	applyStyle(Theme.WHITE_FILL);
            }
        } else {
            applyStyle(Theme.WHITE_SMOKE);
            this.setEditable(false);
        }
        // Checked after the row colour so that selection always wins over SILVER or WHITE_FILL.
        if (isSelected()) {
            applyStyle(Theme.STEEL_BLUE);
        }
        
        if (formatter != null && item != null) {
            this.setText(formatter.format(item));
        } else if (item != null) {
            this.setText(item.toString());
        } else {
            this.setText(null);
        }
    }
}
