package de.zalbenor.ui;

/**
 * An interface for row item types that can be highlighted (provided with property information).
 *
 *
 */
public interface RowItem {
    /**
     * Queried on every style and item update of a HighlightTableCell.
     */
    public boolean isLocked();
    public boolean isHidden();
    public boolean isSpecial();
}
