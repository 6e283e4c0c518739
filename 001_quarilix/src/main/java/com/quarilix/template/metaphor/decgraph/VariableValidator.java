package com.quarilix.template.metaphor.decgraph;

import com.quarilix.template.metaphor.NdDecisionMetaphorCellGroupDescriptor;
import com.quarilix.template.repository.objects.NdPromTemplate;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * VariableValidator compares the values and variables of an FSML file
 * with the variable descriptors of a decision graph template.
 */
public class VariableValidator {

    // Vector containing error messages encountered during the validation.
    private Vector errors;

    // The source of the variables.
    private DecisionModel variableSource;

    /**
     * Initialize this validator with the given source of variables.
     *
     * @param decisionModel        the source of the variables to be validated.
     */
    public VariableValidator(DecisionModel decisionModel) {
        // This model supplies both the variable values and the action labels that validate checks.
        this.variableSource = decisionModel;
    }

    /**
     * Validate the variables at the given template.
     *
     * @return boolean indicating that no errors were encountered during the validation.
     */
    public boolean validate(NdPromTemplate decisionGraphTemplate) {

        // Clear errors from last validation.
        resetErrors();

        // Obtain the NdDecisionMetaphorCellGroupDescriptors.

        NdDecGraphSectionFactory factory = new NdDecGraphSectionFactory();
        NdDecGraphDescriptor decGraphDescriptor = null;

        // Any exception from loading is handled like a null result: one error naming the template,
        // then false.
        try {
            // Load a new NdDecGraphDescriptor from the decisionGraphTemplate.
            decGraphDescriptor = factory.loadDescriptor(decisionGraphTemplate);
        } catch (Exception e) {
            // Error may indicate problem with decision graph section at template.
        }
        if (decGraphDescriptor == null) {
            // No decision graph descriptor may indicate problem  with decision graph section at template.
            String templateName = decisionGraphTemplate.getDisplayLabel();
            addError(NdStrings.formatWithArg("ValidationTemplateHasNoVariables", templateName));
            return false;
        }
        NdDecisionMetaphorCellGroupDescriptor descriptors[] = decGraphDescriptor.getCellGroups();

        // Obtain the values and their associated names from the variableSource.
        Hashtable values = getVariableSource().getValuesByKey();
        // An empty value table ends validation here, before any per-variable or action check runs.
        if (values.isEmpty()) {
            addError(NdStrings.getString("ValidationFSMLFileHasNoVariables"));
            return false;
        }

        // For each variable name/value pair...
        Enumeration valueKeys = values.keys();
        // Every variable is checked even after errors, so one call collects all messages instead
        // of stopping at the first.
        while (valueKeys.hasMoreElements()) {
            // Get the name of the variable.
            String variableName = (String) valueKeys.nextElement();

            // Convert the variable name to the identifier form used by the descriptors.
            String varName = getVariableSource().toIdentifier(variableName);

            // ...find its associated descriptor.
            NdDecisionMetaphorCellGroupDescriptor variableDescriptor = findDescriptor(descriptors, varName);

            // If no descriptor found, then an error occurred.
            if (variableDescriptor == null) {
                // The message uses the name as the model gave it, not its identifier form.
                addError(NdStrings.formatWithArg("ValidationVariableDoesNotMatch", variableName));
                continue;
            }

            // Check out the values...

            String variableType = variableDescriptor.getTitle();
            // The descriptor's title holds the variable type.

            if (variableType.equals("integer")) {
                // Type names match case-sensitively; any other type gets no value check.
                checkNumericValues(variableDescriptor, variableName, true);
            } else if (variableType.equals("real")) {
                checkNumericValues(variableDescriptor, variableName, false);
            } else if (variableType.equals("string")) {
                checkStringValues(variableDescriptor, variableName);
            }
        }

        // Validate the action variable whose descriptor is stored with descriptor.depth of 1.
        checkActionValues(descriptors);

        // The booleans returned by the individual checks are not used. Any message added during
        // this call, including action errors, makes the result false.
        if (hasErrors()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * returns the array of strings encountered during validation.
     * @return the error messages encountered during validation. Returns null if no errors encountered.
     */
    public String[] getErrors() {
        // Gives null, not an empty array, when the last validation found nothing. The returned
        // array is a new one, so changing it leaves the stored messages as they are.
        if (hasErrors()) {
            String errorMessages[] = new String[errors.size()];
            errors.copyInto(errorMessages);
            return errorMessages;
        } else {
            return null;
        }
    }

    /**
     * Reset the errors vector.  This is called at the start of each validation.
     */
    private void resetErrors() {
        // A new Vector for each validation, so messages never carry over between calls.
        errors = new Vector();
    }

    /*=======================================================
        UTILITY FUNCTIONS
    ======================================================*/

    /**
     * Extract the NdDecisionMetaphorCellGroupDescriptor which is associated with a specified variable.
     *
     * @param fvd the array of NdDecisionMetaphorCellGroupDescriptors.
     * @param variableName the name of the variable to be located.
     * @return the variable descriptor, if found; otherwise, null.
     */
    private NdDecisionMetaphorCellGroupDescriptor findDescriptor(NdDecisionMetaphorCellGroupDescriptor fvd[], String variableName) {
        for (int i = 0; i < fvd.length; i++) {
            // Names match ignoring case and the first match wins, so "Age" finds a descriptor
            // named "AGE".
            if (variableName.equalsIgnoreCase(fvd[i].getName())) {
                return fvd[i];
            }
        }
        return null;
    }

    /**
     * Determines whether the values for a variable match it type.
     *
     * @return       false if values for variable are beyond given bounds or do not match given type, true if they are within bounds and match their type.
     * @param fvd    the NdDecisionMetaphorCellGroupDescriptor of the variable to be checked -- contains hint and format values.
     * @param varName a string of the the variable being checked
     * @param isint flag that indicates whether to check for integer-ness or float-ness.
     */
    private boolean checkNumericValues(NdDecisionMetaphorCellGroupDescriptor fvd, String varName, boolean isint) {

        // Starting by assuming that the variable is a value that fits.
        boolean hasError = true;

        // The values of the variables are in Vector values.
        String lowerBound = fvd.getHint();
        String upperBound = fvd.getDefaultValue();
        Vector values = getVariableSource().getValues(varName);

        for (int i = 0; i < values.size(); i++) {
            String valueToCheck = (String) values.elementAt(i);
            // LOW and HIGH, in any case, are accepted without parsing or bound checks.
            if (!(valueToCheck.equalsIgnoreCase("LOW")) && !(valueToCheck.equalsIgnoreCase("HIGH"))) {
                double dblt = 0.0;
                try {
                    // Check to see if it is an integer (if needed).
                    if (isint) {
                        // parseInt here only rejects non-integers such as "2.5". The value is then
                        // parsed again as a double, so dblt always comes from parseDouble.
                        dblt = Integer.parseInt(valueToCheck);
                    }
                    dblt = Double.parseDouble(valueToCheck); // Check for value that is float (covers integer bases).
                } catch (Exception e) {
                    // should be of type isint?"integer":"real";
                    String type = isint ? "integer" : "real";
                    addError(NdStrings.formatWithThreeArgs("ValidationVariableTypeMismatch", varName, valueToCheck, type));
                    hasError = false;
                    continue;
                }
                // A value below the lower bound is not also tested against the upper one, so each
                // value gets at most one bound error. With bounds "0" and "10": "-3" gives a lower
                // error, "12" an upper error, and "7" passes.
                if (lowerBound != null && dblt < Double.parseDouble(lowerBound)) {
                    addError(NdStrings.formatWithThreeArgs("ValidationVariableOutOfBoundsLower", varName, new Double(dblt), lowerBound));
                    hasError = false;
                } else {
                    if (upperBound != null && dblt > Double.parseDouble(upperBound)) {
                        addError(NdStrings.formatWithThreeArgs("ValidationVariableOutOfBoundsUpper", varName, new Double(dblt), upperBound));
                        hasError = false;
                    }
                }
            }
        }
        return hasError;
    }

    /**
     * Determines whether the a string variable is within alphabetical bounds (if any).
     * @param fvd the NdDecisionMetaphorCellGroupDescriptor which describes the variable.
     * @param variableNameToCheck a string of the name of the variable being checked
     */
    private boolean checkStringValues(NdDecisionMetaphorCellGroupDescriptor fvd, String variableNameToCheck) {
        boolean hasError = true;
        String lowerBound = fvd.getHint();
        String upperBound = fvd.getDefaultValue();
        String[] valuesAllowed = fvd.getValueList();
        Vector variableValues = getVariableSource().getValues(variableNameToCheck);

        for (int i = 0; i < variableValues.size(); i++) {
            String varValue = (String) variableValues.elementAt(i);
            // String bounds use compareTo, which is case-sensitive code-unit order: "apple" sorts
            // after "Zebra" because lower-case letters come after upper-case ones. Only the first
            // failing check is reported for each value.
            if (lowerBound != null && varValue.compareTo(lowerBound) < 0) {
                addError(NdStrings.formatWithThreeArgs("ValidationVariableOutOfBoundsLower", variableNameToCheck, varValue, lowerBound));
                hasError = false;
            } else if (upperBound != null && varValue.compareTo(upperBound) > 0) {
                addError(NdStrings.formatWithThreeArgs("ValidationVariableOutOfBoundsUpper", variableNameToCheck, varValue, upperBound));
                hasError = false;
            } else if (valuesAllowed != null && !containsValue(varValue, valuesAllowed)) {
                addError(NdStrings.formatWithTwoArgs("ValidationVariableValueNotInList", variableNameToCheck, varValue));
                hasError = false;
            }
        }
        return hasError;
    }

    /**
     * Checks to see if value is in values.
     * @param value the value to be checked
     * @param values the variable list values
     */
    private boolean isAllowedValue(String value, String[][] values) {
        // Only the first column of each grid row is compared. A null or empty grid rejects every
        // label.
        if (values == null || values.length == 0) {
            return false;
        }
        String[] items = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            items[i] = values[i][0];
        }
        return containsValue(value, items);
    }

    /**
     * Checks to see if value is in values.
     * @param value the value to be checked
     * @param values the variable list values
     */
    private boolean containsValue(String value, String[] values) {
        // Exact, case-sensitive match. isAllowed turns false only when the last element is passed
        // without a match, e.g. "b" in {"a","b","c"} breaks at index 1 and gives true.
        if (values == null || values.length == 0) {
            return false;
        }
        boolean isAllowed = true;
        int i = 0;
        while (i < values.length) {
            if (value.equals(values[i])) {
                break;
            }
            if (i == values.length - 1) {
                isAllowed = false;
            }
            i++;
        }
        return isAllowed;
    }

    /**
     * Validate action values.
     * @param descriptors all NdDecisionMetaphorCellGroupDescriptors
     */
    private void checkActionValues(NdDecisionMetaphorCellGroupDescriptor[] descriptors) {
        // Locate descriptor for action variable; it has depth 1.
        NdDecisionMetaphorCellGroupDescriptor actionDescriptor = null;
        // The first descriptor with depth 1 is taken as the action variable; any later ones are
        // ignored.
        for (int i = 0; i < descriptors.length; i++) {
            if (descriptors[i].getDepth() == 1) {
                actionDescriptor = descriptors[i];
                break;
            }
        }
        if (actionDescriptor == null) {
            // Reported with the literal name "action", using the same message as an unmatched
            // variable.
            addError(NdStrings.formatWithArg("ValidationVariableDoesNotMatch", "action"));
        } else {
            String[][] values = actionDescriptor.getGrid();
            String[] varValues = getVariableSource().getLabels();
            String varValue;
            // One error for each label not found, so duplicate labels give duplicate messages.
            for (int i = 0; i < varValues.length; i++) {
                varValue = varValues[i];
                if (!isAllowedValue(varValue, values)) {
                    addError(NdStrings.formatWithArg("ValidationActionValueNotInList", varValue));
                }
            }
        }
    }


    // Error message maintenance routine -------------------------------------------

    /**
     * Adds a message to this validators error vector, messages.
     *
     * @param message the message to be added to the collection of error messages.
     */
    private void addError(String message) {
        errors.addElement(message);
    }

    /**
     * Determines if this validator has any error messages from its last validation.
     *
     * @return true if there are error messages from the last call to validate; false otherwise.
     */
    private boolean hasErrors() {
        return !errors.isEmpty();
    }

    /**
     * Gets the source of variables to be validated.
     * @return the source of the variables the this validator will use to validate the decision graph.
     */
    private DecisionModel getVariableSource() {
        return variableSource;
    }

}
