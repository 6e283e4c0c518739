/*
 * Builds error texts for decision table operations and throws them as NdMetaphorModelException. No
 * method here returns normally; each one ends by throwing, directly or through a helper. Each
 * message comes from NdStrings by a key, with arguments such as coordinates, indexes, element
 * display paths or nested messages. Table-level errors go through throwDecisionTableError or
 * throwDecisionTableFailure, which put the display path of the stored model's metaphor instance in
 * front of the message. Those methods therefore need a model whose getMetaphorInstance() is
 * non-null.
 */
package com.quarilix.template.metaphor.dectable;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.metaphor.NdMetaphorInstanceModel;
import com.quarilix.template.metaphor.NdMetaphorModelException;

class DecTableErrors {
    /**
     * Read only to get the metaphor instance display path that prefixes table-level messages.
     */
    private NdMetaphorInstanceModel model;

    /**
     * The model is stored as given; only the methods that read the display path depend on it being
     * set.
     */
    DecTableErrors(NdMetaphorInstanceModel nmodel) {
        model = nmodel;
    }

    /**
     * Wraps row and column as Integer objects and passes them in that order to the
     * InvalidCoordinates text, so row 2, column 5 become the first and second arguments.
     */
    void throwInvalidCoordinates(int l_row, int l_col)
            throws NdMetaphorModelException {
        String err = NdStrings.formatWithTwoArgs("InvalidCoordinates",
                new Integer(l_row), new Integer(l_col));
        throw new NdMetaphorModelException(err);
    }

    /**
     * Builds a label from the header kind and its orientation, then formats it with the index. For
     * example orientation 1, pr 2 and idx 4 give the Action text, a space and the Column text as
     * the first argument, and 4 as the second.
     */
    void throwHeaderUpdateError(int orientation, int pr, int idx)
            throws NdMetaphorModelException {
        String text = "";
        String prefix = "";
        if (orientation == 1) {
            prefix = NdStrings.getString("Column");
        } else if (orientation == 1) {
            prefix = NdStrings.getString("Row");
        }

        // A pr of zero keeps the Condition label; any non-zero value switches it to Action.
        text = NdStrings.getString("Condition");
        if (pr != 0)
            text = NdStrings.getString("Action");

        // The orientation word is added only when one was chosen, so the label is otherwise just
        // Condition or Action.
        if (prefix.length() > 0)
            text += " " + prefix;

        text = NdStrings.formatWithTwoArgs("HeaderUpdateError", text,
                new Integer(idx));
        throw new NdMetaphorModelException(text);
    }

    /**
     * Same InvalidCoordinates message as throwInvalidCoordinates, with row and column read from
     * the coordinates object.
     */
    void throwInvalidCellCoordinates(NdDecTableCellCoordinates coordinates)
            throws NdMetaphorModelException {

        throw new NdMetaphorModelException(
                NdStrings.formatWithTwoArgs("InvalidCoordinates",
                        new Integer(coordinates.getRow()), new Integer(
                                coordinates.getColumn())));
    }

    /**
     * Index errors for actions, placeholders and field positions each pass the index as a single
     * Integer argument under its own key.
     */
    void throwInvalidActionIndex(int index) throws NdMetaphorModelException {
        throw new NdMetaphorModelException(NdStrings.formatWithOneArg(
                "InvalidActionIndex", new Integer(index)));
    }

    void throwInvalidPlaceholderIndex(int index)
            throws NdMetaphorModelException {
        throw new NdMetaphorModelException(NdStrings.formatWithOneArg(
                "InvalidPlaceholderIndex", new Integer(index)));
    }

    /**
     * Cell group insertion errors carry no arguments, only the fixed text for their key.
     */
    void throwCannotInsertCellGroup() throws NdMetaphorModelException {
        String msg = NdStrings.getString("CannotInsertCellGroup");
        throw new NdMetaphorModelException(msg);
    }

    void throwMissingCellGroupForInsertion() throws NdMetaphorModelException {
        String msg = NdStrings.getString("MissingCellGroupForInsertion");
        throw new NdMetaphorModelException(msg);
    }

    /**
     * The name of the fixed group is the one argument of the message.
     */
    void throwCannotDeleteFixedCellGroup(String group)
            throws NdMetaphorModelException {
        throw new NdMetaphorModelException(NdStrings.formatWithOneArg(
                "CannotDeleteFixedCellGroup", group));
    }

    void throwCellTemplateNotAvailable(String text)
            throws NdMetaphorModelException {
        throw new NdMetaphorModelException(NdStrings.formatWithOneArg(
                "CellTemplateNotAvailable", text));
    }

    void throwInvalidFieldPositionIndex(int index)
            throws NdMetaphorModelException {
        throw new NdMetaphorModelException(NdStrings.formatWithOneArg(
                "InvalidFieldPositionIndex", new Integer(index)));
    }

    /**
     * Only the message text of the instantiation exception is passed to the new exception.
     */
    void throwInstantiationError(NdInstantiationRuntimeException ne) {
        throw new NdMetaphorModelException(ne.getMessage());
    }

    void throwUniquenessConstraintViolation(int index) {
        throw new NdMetaphorModelException(NdStrings.formatWithOneArg(
                "UniquenessConstraintViolation", new Integer(index)));
    }

    /**
     * The default value is the first argument and the index the second.
     */
    void throwDefaultValuePresentInList(String defaultValue, int index) {
        throw new NdMetaphorModelException(NdStrings.formatWithTwoArgs(
                "DefaultValuePresentInList", defaultValue, new Integer(index)));
    }

    /**
     * Names the element by its display path.
     */
    void throwNotEnoughValues(NdInstantiationElement element)
            throws NdMetaphorModelException {
        throw new NdMetaphorModelException(NdStrings.formatWithOneArg(
                "NotEnoughValues", element.getDisplayPath()));
    }

    void throwTooManyValues(NdInstantiationElement element)
            throws NdMetaphorModelException {
        throw new NdMetaphorModelException(NdStrings.formatWithOneArg(
                "TooManyValues", element.getDisplayPath()));
    }

    /**
     * Prefers the message of the wrapped source throwable when there is one, and otherwise uses
     * the exception's own message.
     */
    void rethrowInstantiationError(NdInstantiationRuntimeException e)
            throws NdMetaphorModelException {
        if (e.getSourceThrowable() != null) {
            throw new NdMetaphorModelException(e.getSourceThrowable()
                    .getMessage());
        } else {
            throw new NdMetaphorModelException(e.getMessage());
        }
    }

    /**
     * Reads the source throwable without a null check, unlike rethrowInstantiationError, so
     * callers must pass an exception that has one.
     */
    void rethrowSourceError(NdInstantiationRuntimeException e)
            throws NdMetaphorModelException {
        throw new NdMetaphorModelException(e.getSourceThrowable().getMessage());
    }

    /**
     * Formats DecisionTableException with the instance display path first and the specific message
     * second. The helpers that follow build that specific message and delegate here.
     */
    void throwDecisionTableError(String msg) throws NdMetaphorModelException {
        String displayPath = model.getMetaphorInstance().getDisplayPath();
        throw new NdMetaphorModelException(NdStrings.formatWithTwoArgs(
                "DecisionTableException", displayPath, msg));
    }

    /**
     * The CouldNotCreateElement text becomes the second argument of the outer
     * DecisionTableException message.
     */
    void throwCouldNotCreateElement(String elementPath)
            throws NdMetaphorModelException {
        throwDecisionTableError(NdStrings.formatWithOneArg(
                "CouldNotCreateElement", elementPath));
    }

    void throwCouldNotCreateCaseElement(String caseElementPath)
            throws NdMetaphorModelException {
        throwDecisionTableError(NdStrings.formatWithOneArg(
                "CouldNotCreateCaseElement", caseElementPath));
    }

    void throwInvalidCase() throws NdMetaphorModelException {
        throwDecisionTableError(NdStrings.getString("InvalidCase"));
    }

    void throwCouldNotFindCellGroupName() throws NdMetaphorModelException {
        throwDecisionTableError(NdStrings.getString("CouldNotFindCellGroupName"));
    }

    void throwCouldNotFindEntityPath() throws NdMetaphorModelException {
        throwDecisionTableError(NdStrings.getString("CouldNotFindEntityPath"));
    }

    void throwInvalidCellGroupName() throws NdMetaphorModelException {
        throwDecisionTableError(NdStrings.getString("InvalidCellGroupName"));
    }

    /**
     * Row and column go in as Integer objects, and throwDecisionTableError then adds the display
     * path in front.
     */
    void throwNoBinding(NdDecTableCellCoordinates coordinates)
            throws NdMetaphorModelException {
        throwDecisionTableError(NdStrings.formatWithTwoArgs("NoBinding",
                new Integer(coordinates.getRow()), new Integer(coordinates
                        .getColumn())));
    }

    void throwInvalidBinding(String binding) throws NdMetaphorModelException {
        throwDecisionTableError(NdStrings.formatWithOneArg("InvalidBinding",
                binding));
    }

    void throwElementNotSupported(NdInstantiationElement element)
            throws NdMetaphorModelException {
        throwDecisionTableError(NdStrings.formatWithOneArg(
                "ElementNotSupported", element.getDisplayPath()));
    }

    void throwMultipleListsNotSupported() throws NdMetaphorModelException {
        throwDecisionTableError(NdStrings.getString("MultipleListsNotSupported"));
    }

    void throwMixingElementTypesNotSupported() throws NdMetaphorModelException {
        throwDecisionTableError(NdStrings
                .getString("MixingElementTypesNotSupported"));
    }

    void throwInvalidCellList(String list) throws NdMetaphorModelException {
        throwDecisionTableError(NdStrings.formatWithOneArg("InvalidCellList",
                list));
    }

    void throwNoConditionValueCount() throws NdMetaphorModelException {
        throwDecisionTableError(NdStrings.getString("NoConditionValueCount"));
    }

    void throwInvalidConditionValueCount() throws NdMetaphorModelException {
        throwDecisionTableError(NdStrings
                .getString("InvalidConditionValueCount"));
    }

    void throwUnableToGetIsNewInstanceValue() throws NdMetaphorModelException {
        throwDecisionTableError(NdStrings
                .getString("UnableToGetIsNewInstanceValue"));
    }

    void throwInvalidIsNewInstanceValue() throws NdMetaphorModelException {
        throwDecisionTableError(NdStrings
                .getString("InvalidIsNewInstanceValue"));
    }

    /**
     * Row and column are turned into strings with Integer.toString before formatting, while
     * throwNoBinding passes Integer objects.
     */
    void throwInvalidCell(NdDecTableCellCoordinates coords)
            throws NdMetaphorModelException {
        throwDecisionTableError(NdStrings.formatWithTwoArgs("InvalidCell",
                Integer.toString(coords.getRow()),
                Integer.toString(coords.getColumn())));
    }

    void throwInvalidTable(String message) throws NdMetaphorModelException {
        throwDecisionTableError(NdStrings.formatWithOneArg("InvalidTable",
                message));
    }

    /**
     * The range's toString form is the one argument.
     */
    void throwCannotCopyCell(NdDecTableCellRange range)
            throws NdMetaphorModelException {
        throwDecisionTableError(NdStrings.formatWithOneArg("CannotCopyCell",
                range.toString()));
    }

    void throwCannotPasteCell(NdDecTableCellCoordinates coords)
            throws NdMetaphorModelException {
        throwDecisionTableError(NdStrings.formatWithTwoArgs("CannotPasteCell",
                Integer.toString(coords.getRow()),
                Integer.toString(coords.getColumn())));
    }

    /**
     * Formats the same way as throwDecisionTableError; the layout and cell group helpers below
     * route through this method.
     */
    void throwDecisionTableFailure(String msg) throws NdMetaphorModelException {
        String displayPath = model.getMetaphorInstance().getDisplayPath();
        throw new NdMetaphorModelException(NdStrings.formatWithTwoArgs(
                "DecisionTableException", displayPath, msg));
    }

    void throwInvalidLayout() throws NdMetaphorModelException {
        throwDecisionTableFailure(NdStrings.getString("InvalidLayout"));
    }

    void throwCouldNotFindCellGroups() throws NdMetaphorModelException {
        throwDecisionTableFailure(NdStrings.getString("CouldNotFindCellGroups"));
    }

    void throwDecisionTableProblem(String msg)
            throws NdMetaphorModelException {
        String displayPath = model.getMetaphorInstance().getDisplayPath();
        throwDecisionTableFailure(NdStrings.formatWithTwoArgs("DecisionTableException",
                displayPath, msg));
    }

    /**
     * Passes a two-element array to formatWithArray, with the cell group name first and the
     * property second.
     */
    void throwInvalidCellGroupForProperty(String cellGroupName,
                                                   String property) {
        String[] args = new String[2];
        args[0] = cellGroupName;
        args[1] = property;
        throwDecisionTableFailure(NdStrings.formatWithArray(
                "InvalidCellGroupForProperty", args));
    }

    /**
     * The looked-up cell group name property is the one argument, wrapped with the display path by
     * throwDecisionTableFailure.
     */
    void throwCouldNotFindCellGroup(String cellGroupNameProperty)
            throws NdMetaphorModelException {
        throwDecisionTableFailure(NdStrings.formatWithOneArg(
                "CouldNotFindCellGroup", cellGroupNameProperty));
    }

    void throwUnsupportedLayoutChange() throws NdMetaphorModelException {
        throwDecisionTableFailure(NdStrings.getString("UnsupportedLayoutChange"));
    }
}
