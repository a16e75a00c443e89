/*
 * Displays and edits column values for Listable row items, colouring each cell from the row's
 * state and from the entry filtered by the Denomination stored as the column's user data.
 * updateItem and updateSelected apply the same colour rules, with STEEL_BLUE for selection taking
 * precedence; updateItem also locks disabled, read-only, non-selectable and unmatched cells and
 * sets text and tooltips. Editing runs from startEdit to a reused TextField built by createEditor,
 * then to commitEdit on Enter or focus loss, or to cancelEdit on Escape. commitEdit fires the
 * column's edit-commit event for the position saved in startEdit.
 */
package de.zalbenor.ui;

import java.util.function.Predicate;
import java.util.logging.Logger;

import de.zalbenor.model.CollectionItem;
import de.zalbenor.model.Denomination;
import de.zalbenor.model.Listable;
import javafx.event.Event;
import javafx.geometry.Pos;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.util.Callback;
import javafx.util.StringConverter;
import javafx.util.converter.DefaultStringConverter;

/**
 * Provides custom formatting for an editable table. Emphasises cells depending on the row state and the
 * content of the underlying entry for the column (e.g. emphasised, owned, not selectable, disabled, read-only).
 *
 */
public class EditableTableCell extends TextFieldTableCell {

    private final static Logger LOGGER = Logger
            .getLogger(EditableTableCell.class.getName());

    /**
     * Built lazily on the first edit and reused for every later edit of this cell.
     */
    private TextField editor;
    /**
     * Set only by key presses in the editor; cancelEdit reads it to choose between discarding and
     * committing.
     */
    private boolean escapePressed = false;
    /**
     * Saved in startEdit so that commitEdit addresses its event to that position, not to the
     * table's editing cell at commit time.
     */
    private TablePosition editingPosition = null;

    ValueFormatter formatter = null;
    private Pos alignment = Pos.CENTER_LEFT;
    private boolean highlightOwned = false;
    private boolean highlightAll = false;
    /**
     * Must be non-null whenever the row has an item, because the read-only and filtered colour
     * branches call it directly.
     */
    private Predicate emphasisTest = null;
    private boolean showDescription = false;
    private boolean showNote = false;
    /**
     * When true, read-only entries with a marked coin get WHITE_TEXT instead of LIGHT_STEEL_BLUE.
     */
    private boolean dimmed = false;

    public EditableTableCell(StringConverter stringConverter,
                             ValueFormatter formatter, Pos alignment, boolean highlightOwned, boolean highlightAll, boolean showDescription,
                             boolean showNote, Predicate emphasisTest, boolean dimmed) {
        super(stringConverter);
        this.formatter = formatter;
        this.alignment = alignment;
        this.highlightOwned = highlightOwned;
        this.highlightAll = highlightAll;
        this.showDescription = showDescription;
        this.showNote = showNote;
        this.emphasisTest = emphasisTest;
        this.dimmed = dimmed;
    }

    /**
     * Returns the stock TextFieldTableCell factory, whose cells have none of this class's
     * colouring or editing behaviour.
     */
    public static Callback createDefault() {
        return forTableColumn(new DefaultStringConverter());
    }

    /**
     * Every cell of the column shares the converter, formatter and emphasis test passed here.
     */
    public static Callback createFactory(final StringConverter stringConverter,
                                         final ValueFormatter formatter, final Pos alignment, final boolean highlightOwned, final boolean highlightAll,
                                         final boolean showDescription, final boolean showNote, Predicate<CollectionItem> emphasisTest, boolean dimmed) {
        return column -> new EditableTableCell(stringConverter, formatter, alignment, highlightOwned,
                highlightAll, showDescription, showNote, emphasisTest, dimmed);
    }

    /**
     * setStyle replaces the whole inline style, so a new colour drops anything appended before,
     * such as the underline added for notes.
     */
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
            final Listable item = (Listable) getTableRow().getItem();
            if (item.isDisabled() || item.isReadOnly()) {
                if (item.isDisabled()) {
                    applyStyle(Theme.WHITE_SMOKE);
                } else {
                    // Read-only entries are judged unfiltered through withFilter(null): emphasised
                    // ones get PALE_YELLOW, or GOLD when collectors-set-only, then marked coins,
                    // then PALE_BLUE.
                    if (emphasisTest.test(item.withFilter(null)) && !item.withFilter(null).isCollectorsSetOnly()) {
                        applyStyle(Theme.PALE_YELLOW);
                    } else if (emphasisTest.test(item.withFilter(null)) && item.withFilter(null).isCollectorsSetOnly()) {
                        applyStyle(Theme.GOLD);
                    } else if (item.withFilter(null).getCoin().isMarked()) {
                        applyStyle(dimmed ? (Theme.WHITE_TEXT) : (Theme.LIGHT_STEEL_BLUE));
                    } else {
                        applyStyle(Theme.PALE_BLUE);
                    }
                    this.setEditable(false);
                }
            } else {
                // The column's user data must be a Denomination or null, otherwise this cast
                // throws.
                final CollectionItem filteredItem = item.withFilter((Denomination) getTableColumn().getUserData());
                if (highlightAll) {
                    applyStyle(Theme.SILVER);
                } else if (filteredItem != null && !filteredItem.isSelectable()) {
                    applyStyle(Theme.ALTERNATE_BACKGROUND);
                } else {
                    if (filteredItem != null && (emphasisTest.test(filteredItem) && !filteredItem.isCollectorsSetOnly())) {
                        applyStyle(Theme.PALE_YELLOW);
                    } else {
                        if (filteredItem != null && (emphasisTest.test(filteredItem) && filteredItem.isCollectorsSetOnly())) {
                            applyStyle(Theme.GOLD);
                        } else {
                            if (filteredItem != null && filteredItem.isCollectorsSetOnly() && highlightOwned) {
                                applyStyle(Theme.LIGHT_BACKGROUND);
                            } else {
                                // Reached only when withFilter returned null; updateItem also
                                // locks such cells and shows "---".
                                if (filteredItem == null) {
                                    applyStyle(Theme.LIGHT_GREY);
                                } else {
                                    applyStyle(Theme.WHITE_FILL);
                                }
                            }
                        }
                    }
                }
            }

        } else {
            applyStyle(Theme.WHITE_SMOKE);
        }
    }

    @Override
    public void startEdit() {
        // Cells that updateItem marked non-editable never enter editing, whatever the table and
        // column settings are.
        if (!isEditable()
                || !getTableView().isEditable()
                || !getTableColumn().isEditable()) {
            return;
        }
        super.startEdit();
        // Proceeds only if the base class actually switched the cell into editing.
        if (isEditing()) {
            if (editor == null) {
                editor = createEditor();
            }
            // Reset so that an Escape from an earlier edit does not make this edit's cancel
            // discard the text.
            escapePressed = false;
            showEditor(editor);
            editingPosition = getTableView().getEditingCell();
        }
    }

    /**
     * Fires the edit commit event for the position remembered when editing started, then leaves edit mode
     * and shows the new value.
     */
    public void commitEdit(Object newValue) {
        // The guard stops a second commit, e.g. when the focus-loss listener fires after Enter has
        // already committed and left editing.
        if (!isEditing()) {
            return;
        }
        final TableView table = getTableView();
        if (table != null) {
            TableColumn.CellEditEvent event = new TableColumn.CellEditEvent(
                    table,
                    editingPosition,
                    TableColumn.editCommitEvent(),
                    newValue
            );
            // The event goes to the column, whose edit-commit handler receives the saved position
            // and the converted value.
            Event.fireEvent(getTableColumn(), event);
        }
        // Calls the base cancelEdit rather than this class's override, which would commit again;
        // this leaves edit mode without a second event.
        super.cancelEdit();
        // Redraws the cell with the committed value straight away.
        updateItem(newValue, false);
        if (table != null) {
            // Clears the table's editing cell.
            table.edit(-1, null);
        }
    }

    /**
     * Discards the edit only when it was left with the Escape key; otherwise the typed text is committed.
     */
    @Override
    public void cancelEdit() {
        // Escape restores the item's converted text; any other cancel commits the editor's text
        // through getConverter().fromString.
        if (escapePressed) {
            super.cancelEdit();
            setText(currentText());
        } else {
            String text = editor.getText();
            commitEdit(getConverter().fromString(text));
        }
        // Removes the editor so that the cell shows only its text.
        setGraphic(null);
    }

    @Override
    public void updateItem(Object item, boolean empty) {
        super.updateItem(item, empty);

        // Runs first; the text set below may replace what refreshDisplay wrote.
        refreshDisplay();

        // replaceText marks unmatched cells that show "---", and clearText marks non-selectable
        // cells that show nothing; both are applied after the colour is chosen.
        boolean replaceText = false;
        boolean clearText = false;

        // Editing and tooltip are reset on every call because cells are reused for other rows.
        setEditable(true);
        setTooltip(null);
        if (getTableRow() != null && getTableRow().getItem() != null) {
            final Listable entryItem = (Listable) getTableRow().getItem();
            if (entryItem.isDisabled() || entryItem.isReadOnly()) {
                if (entryItem.isDisabled()) {
                    applyStyle(Theme.WHITE_SMOKE);
                    setEditable(false);
                } else {

                    // Read-only entries use the same unfiltered rules as updateSelected and are
                    // never editable.
                    if (emphasisTest.test(entryItem.withFilter(null)) && !entryItem.withFilter(null).isCollectorsSetOnly()) {
                        applyStyle(Theme.PALE_YELLOW);
                    } else if (emphasisTest.test(entryItem.withFilter(null)) && entryItem.withFilter(null).isCollectorsSetOnly()) {
                        applyStyle(Theme.GOLD);
                    } else {
                        if (entryItem.withFilter(null).getCoin().isMarked()) {
                            applyStyle(dimmed ? Theme.WHITE_TEXT : Theme.LIGHT_STEEL_BLUE);
                        } else {
                            applyStyle(Theme.PALE_BLUE);
                        }
                    }
                    setEditable(false);
                }
            } else {
                // Example: with highlightAll false, a selectable entry that passes emphasisTest
                // and is collectors-set-only gets GOLD; if it fails the test but highlightOwned is
                // set, it gets LIGHT_BACKGROUND.
                final CollectionItem filteredItem = entryItem.withFilter((Denomination) getTableColumn().getUserData());
                if (highlightAll) {
                    applyStyle(Theme.SILVER);
                } else if (filteredItem != null && !filteredItem.isSelectable()) {
                    // Non-selectable entries are coloured, locked and later shown with no text.
                    applyStyle(Theme.ALTERNATE_BACKGROUND);
                    setEditable(false);
                    clearText = true;
                } else {
                    if (filteredItem != null && emphasisTest.test(filteredItem) && !filteredItem.isCollectorsSetOnly()) {
                        applyStyle(Theme.PALE_YELLOW);
                    } else {
                        if (filteredItem != null && emphasisTest.test(filteredItem) && filteredItem.isCollectorsSetOnly()) {
                            applyStyle(Theme.GOLD);
                        } else {
                            if (filteredItem != null && filteredItem.isCollectorsSetOnly() && highlightOwned) {
                                applyStyle(Theme.LIGHT_BACKGROUND);
                            } else {
                                if (filteredItem == null) {
                                    applyStyle(Theme.LIGHT_GREY);
                                    setEditable(false);
                                    replaceText = true;
                                } else {
                                    applyStyle(Theme.WHITE_FILL);
                                }
                            }
                        }
                    }
                }

                // When both flags apply, the note tooltip replaces the description tooltip;
                // placeholder coins get neither.
                if (showDescription && (filteredItem != null) && (!filteredItem.getCoin().isPlaceholder())) {
                    this.setTooltip(new Tooltip(filteredItem.getDescription()));
                }
                if (showNote && (filteredItem != null) && (!filteredItem.getCoin().isPlaceholder()) && filteredItem.getRemark() != null) {
                    this.setTooltip(new Tooltip(filteredItem.getRemark()));
                    // Appended after the background, so the selection colour applied below removes
                    // the underline and bold again.
                    setStyle(getStyle() + "-fx-underline: true;" + "-fx-font-weight: bold;");
                }
            }
        } else {
            applyStyle(Theme.WHITE_SMOKE);
            setEditable(false);
        }
        // Applied last so that selection wins over every row colour.
        if (isSelected()) {
            applyStyle(Theme.STEEL_BLUE);
        }

        if (replaceText) {
            setText("---");
            // The "---" text also drops any tooltip set above.
            setTooltip(null);
        } else {
            if (clearText) {
                setText(null);
            } else {
                // A null item skips this block and keeps the text refreshDisplay set.
                if (formatter != null && item != null) {
                    this.setText(formatter.format(item));
                } else if (item != null) {
                    this.setText(item.toString());
                }
            }
        }
    }

    /**
     * Creates the text field used while editing. Enter and focus loss commit, Escape cancels, and the arrow
     * and Tab keys move the selection.
     */
    private TextField createEditor() {
        TextField textField = new TextField(currentText());
        // Enter commits the converted text and consumes the action event.
        textField.setOnAction(event -> {
            if (getConverter() == null) {
                throw new IllegalStateException(
                        "StringConverter is null."
                );
            }
            commitEdit(getConverter().fromString(textField.getText()));
            event.consume();
        });
        // Focus loss also commits; commitEdit's isEditing guard keeps this from sending a second
        // commit after Enter.
        textField.focusedProperty().addListener(
                new FocusCommitListener(this, textField)
        );
        // Ordinary key presses clear the flag, so a later cancel commits instead of discarding.
        textField.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.ESCAPE) {
                escapePressed = true;
            } else {
                escapePressed = false;
            }
        });
        textField.setOnKeyReleased(event -> {
            if (event.getCode() == KeyCode.ESCAPE) {
                throw new IllegalArgumentException(
                        "did not expect esc key releases here."
                );
            }
        });
        // A filter runs before the field's own handlers, so the keys handled here are consumed
        // before the text field acts on them. For Escape, the text is reset to the item's
        // converted value and the flag is set before cancelEdit, which then takes its discard
        // branch.
        textField.addEventFilter(KeyEvent.KEY_PRESSED, keyEvent -> {
            if (keyEvent.getCode() == KeyCode.ESCAPE) {
                textField.setText(getConverter().toString(getItem()));
                escapePressed = true;
                cancelEdit();
                keyEvent.consume();
            } else if (keyEvent.getCode() == KeyCode.RIGHT || keyEvent.getCode() == KeyCode.TAB) {
                // Tab is treated like Right and moves the table selection.
                getTableView().getSelectionModel().selectNext();
                keyEvent.consume();
            } else if (keyEvent.getCode() == KeyCode.LEFT) {
                // select the cell to the left
                getTableView().getSelectionModel().selectPrevious();
                keyEvent.consume();
            } else if (keyEvent.getCode() == KeyCode.UP) {
                getTableView().getSelectionModel().selectAboveCell();
                keyEvent.consume();
            } else if (keyEvent.getCode() == KeyCode.DOWN) {
                getTableView().getSelectionModel().selectBelowCell();
                keyEvent.consume();
            }

        });
        return textField;
    }

    /**
     * Without a converter the item's toString is used, and an empty string stands for a null item.
     */
    private String currentText() {
        return getConverter() == null ?
                getItem() == null ? "" : getItem().toString() :
                getConverter().toString(getItem());
    }

    /**
     * Empty cells show nothing, an editing cell shows the editor with refreshed text, and
     * otherwise the converted text is shown.
     */
    private void refreshDisplay() {
        if (isEmpty()) {
            setText(null);
            setGraphic(null);
        } else {
            if (isEditing()) {
                if (editor != null) {
                    editor.setText(currentText());
                }
                setText(null);
                setGraphic(editor);
            } else {
                setText(currentText());
                setGraphic(null);
            }
        }
    }

    private void showEditor(TextField textField) {

        // With a formatter, formatString is applied to the converted text before editing starts.
        if (textField != null) {
            if (formatter != null) {
                textField.setText(formatter.formatString(currentText()));
            } else {
                textField.setText(currentText());
            }
        }

        setText(null);
        setGraphic(textField);
        // Selecting everything lets typing replace the value; the focus request means a later
        // focus loss reaches the commit listener.
        textField.selectAll();
        textField.requestFocus();
    }
}
