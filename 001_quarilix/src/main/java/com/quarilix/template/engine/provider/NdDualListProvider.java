/*
 * Builds a constrained list of allowed values as pairs of stored (content) and displayed strings,
 * from inline "element" arguments and from referenced list templates given as "list" arguments,
 * kept in the order they were declared. setArgs parses the arguments into selectedValues, leaving
 * a null slot where each referenced list belongs. getDisplayContentValues rebuilds the list on
 * every call: it expands each slot (getListElements queries the referenced template's provider
 * inside pushed context state), drops duplicate pairs, adds [n] suffixes to repeated display
 * strings and optionally sorts. The convert methods map between the two strings by position in the
 * parallel arrays taken from that list.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdConstrainedListProvider;
import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdInvalidAllowedValuesException;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateValueProvider;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.util.NdComparable;
import com.quarilix.util.NdItemSortOption;
import com.quarilix.util.NdItemSorter;

import java.util.Vector;

/**
 * reset must run before setArgs, because setArgs only assigns fields and never clears them, and
 * elements read the sort option that reset sets by default.
 */
public class NdDualListProvider extends NdDefaultConstrainedListProvider implements NdDesignProvider {
    public static final String ARG_LIST = "list";
    public static final String ARG_ELEMENT = "element";
    public static final NdDesignProviderSortOptionArg ARG_SORT_OPTION = new NdDesignProviderSortOptionArg();

    /**
     * Selectors for createStringArray that say which string of each pair to extract.
     */
    public static final byte TYPE_DISPLAY = 0;
    public static final byte TYPE_CONTENT = 1;

    private static final boolean allowEmptyFlag = false;
    private static final boolean allowDuplicatesFlag = true;
    private static final boolean sortingEnabledFlag = true;

    /**
     * Inline pairs in declared order; a null entry marks where the next referenced list is
     * expanded.
     */
    private DisplayContentValue[] selectedValues;
    /**
     * Parallel to listArgs: entry i is the reference built from listArgs[i], and the n-th null
     * slot in selectedValues uses index n.
     */
    private NdRepositoryItemReference[] listReferences;
    private NdProviderStaticArg[] listArgs;
    /**
     * Decides both whether getDisplayContentValues sorts and, through each pair's copy, whether
     * compareTo ignores case.
     */
    private NdItemSortOption sortOption;

    /**
     * Returns null for a null input; a type other than the two constants leaves null entries in
     * the array.
     */
    public static String[] createStringArray(DisplayContentValue[] values, byte type) {
        String[] strings = null;
        if (values != null) {
            strings = new String[values.length];
            for (int i = 0; i < values.length; i++) {
                if (type == TYPE_DISPLAY) {
                    strings[i] = values[i].getDisplayValue();
                } else if (type == TYPE_CONTENT) {
                    strings[i] = values[i].getContentValue();
                }
            }
        }
        return strings;
    }

    /**
     * Returns null when listReferences is null, otherwise the pairs of the single list at
     * currentIndex. The display strings come from the referenced provider only when it is also an
     * NdDualListProvider, otherwise each display equals its content. Template errors are collected
     * rather than thrown at once, so the pairs read before the failure are still built and handed
     * to the exception.
     */
    public static DisplayContentValue[] getListElements(NdProviderContext context, NdDefaultConstrainedListProvider provider, NdRepositoryItemReference[] listReferences, NdProviderStaticArg[] listArgs, NdItemSortOption option, int currentIndex) throws NdTemplateException {
        DisplayContentValue[] values = null;
        if (listReferences != null) {
            Vector errors = new Vector();
            Vector elementList = new Vector();

            NdValuedTemplate template = null;
            NdTemplateValueProvider templateProvider = null;

            try {
                // Registers this provider as invoker for the duration of the lookup and is undone
                // in the finally block.
                context.setInvoker(provider, 200);
                template = (NdValuedTemplate) context.lookupTemplate(listReferences[currentIndex], listArgs[currentIndex]);
                templateProvider = template.getProvider(false);
                context.pushValuedTemplate(template);
                // Pushes the template and re-pushes the current element, so the referenced
                // provider evaluates in its own template scope; the finally block pops both in
                // matching order.
                context.pushCurrentElement(context.getCurrentElement());

                NdConstrainedListProvider provider2 = (NdConstrainedListProvider) templateProvider;
                String[] displayValues = null;
                String[] javaValues = null;

                if (provider2 instanceof NdDualListProvider) {
                    displayValues = (String[]) ((NdDualListProvider) provider2).getAllowedDisplayValues(context);
                }
                String[] contentValues = provider2.getAllowedInstantiationValues(context);

                for (int i = 0; contentValues != null && i < contentValues.length; i++) {
                    String contentValue = contentValues[i];
                    Object javaValue = null;
                    String displayValue;
                    // Display and content arrays are matched by index; a shorter display array
                    // falls back to the content string, e.g. contents [a,b] with displays [A] give
                    // A=a and b=b.
                    if (displayValues != null && displayValues.length > i) {
                        displayValue = displayValues[i];
                    } else {
                        displayValue = contentValue;
                    }
                    elementList.addElement(new DisplayContentValue(contentValue, displayValue, option));
                }
            } catch (NdTemplateException e) {
                errors.addElement(e);
            } catch (NdInvalidTemplateException e) {
                errors.addElement(e);
            } finally {
                // The pushes and the release only happen after getProvider succeeded, so cleanup
                // is guarded on templateProvider to avoid popping or releasing what was never
                // acquired.
                if (templateProvider != null) {
                    context.popValuedTemplate();
                    context.popCurrentElement();
                }
                // A failure to remove the invoker is ignored so that the provider release below
                // still runs.
                try {
                    context.removeInvoker(provider, 200);
                } catch (Exception e) {
                    //Stay silent.
                }
                if (templateProvider != null) {
                    template.releaseProvider();
                }
            }
            values = new DisplayContentValue[elementList.size()];
            elementList.copyInto(values);
            // The partial values are built first so the exception carries whatever was read before
            // the error.
            if (errors.size() != 0) {
                throw new NdInvalidAllowedValuesException(values, errors, context.getValuedTemplate());
            }
        }
        return values;
    }

    public void reset(NdProviderContext context) throws NdTemplateException {
        super.reset(context);
        listReferences = null;
        listArgs = null;
        selectedValues = null;
        // Case-insensitive sorting is the default until a sort-option argument overrides it.
        sortOption = NdItemSortOption.SORT_CASE_INSENSITIVE;
    }

    /**
     * Content values are already stored strings, so no conversion is needed.
     */
    public String convertToContentValue(NdProviderContext context, String contentValue) throws NdTemplateException {
        return contentValue;
    }

    /**
     * Looks up the first matching content and returns the display at the same index, e.g. contents
     * [a,b] and displays [Alpha,b] turn a into Alpha; an unknown or null content is returned
     * unchanged. Each call rebuilds the whole list twice, including reloading referenced lists.
     */
    public Object convertToDisplayValue(NdProviderContext context, String contentValue) throws NdTemplateException {
        String dv = null;
        String[] displayValues = (String[]) getAllowedDisplayValues(context);
        String[] contentValues = getAllowedInstantiationValues(context);
        if (displayValues != null && contentValues != null) {
            for (int i = 0; i < contentValues.length; i++) {
                if (contentValue != null && contentValue.equals(contentValues[i])) {
                    dv = displayValues[i];
                    break;
                }
            }
        }
        return dv == null ? contentValue : dv;
    }

    /**
     * Java values are the display strings, so this behaves like convertFromDisplayValue; with no
     * match it returns String.valueOf, which gives "null" for a null input.
     */
    public String convertFromJavaObject(NdProviderContext context, Object javaValue) throws NdTemplateException {
        String cv = null;
        String[] javaValues = (String[]) getAllowedJavaValues(context);
        String[] contentValues = getAllowedInstantiationValues(context);
        if (javaValues != null && contentValues != null) {
            for (int i = 0; i < javaValues.length; i++) {
                if (javaValue != null && javaValue.equals(javaValues[i])) {
                    cv = contentValues[i];
                    break;
                }
            }
        }
        return cv == null ? String.valueOf(javaValue) : cv;
    }

    /**
     * Finds the first matching display string and returns the content at the same index, falling
     * back to String.valueOf of the input.
     */
    public String convertFromDisplayValue(NdProviderContext context, Object displayValue) throws NdTemplateException {
        String cv = null;
        String[] displayValues = (String[]) getAllowedDisplayValues(context);
        String[] contentValues = getAllowedInstantiationValues(context);
        if (displayValues != null && contentValues != null) {
            for (int i = 0; i < displayValues.length; i++) {
                if (displayValue != null && displayValue.equals(displayValues[i])) {
                    cv = contentValues[i];
                    break;
                }
            }
        }
        return cv == null ? String.valueOf(displayValue) : cv;
    }

    /**
     * Unlike convertToDisplayValue, a content with no match yields null instead of the input.
     */
    public Object convertToJavaObject(NdProviderContext context, String contentValue) throws NdTemplateException {
        String jv = null;
        String[] displayValues = (String[]) getAllowedDisplayValues(context);
        String[] contentValues = getAllowedInstantiationValues(context);
        if (displayValues != null && contentValues != null) {
            for (int i = 0; i < contentValues.length; i++) {
                if (contentValues[i].equals(contentValue)) {
                    jv = displayValues[i];
                    break;
                }
            }
        }
        return jv;
    }

    public String[] getAllowedInstantiationValues(NdProviderContext context) throws NdTemplateException {
        return getContentStrings(context);
    }

    public Object[] getAllowedDisplayValues(NdProviderContext context) throws NdTemplateException {
        return getDisplayStrings(context);
    }

    public Object[] getAllowedJavaValues(NdProviderContext context) throws NdTemplateException {
        return getAllowedDisplayValues(context);
    }

    /**
     * Walks the arguments once in order, so the resulting list keeps the declared interleaving of
     * elements and lists. Each element pair captures the sort option in effect when it is parsed;
     * a sort-option argument only affects elements that come after it and the final sorting.
     */
    public void setArgs(NdProviderContext context, NdProviderStaticArg[] argList) throws NdTemplateException {
        if (argList != null && argList.length > 0) {
            Vector references = new Vector();
            Vector leclArgs = new Vector();
            Vector listValues = new Vector();

            for (int i = 0; i < argList.length; i++) {
                String argKey = argList[i].getName();
                if (ARG_ELEMENT.equals(argKey)) {
                    NdProviderStaticSingleArg[] elementArgs = argList[i].getMultiValue();
                    String contentValue = null;
                    String displayValue = null;
                    for (int j = 0; j < elementArgs.length; j++) {
                        // Sub-argument names match the "StoredValue" and "DisplayedValue"
                        // descriptors built in getArgumentDescriptors, ignoring case; a missing
                        // one leaves that string null.
                        if (elementArgs[j].getName().equalsIgnoreCase("StoredValue")) {
                            contentValue = elementArgs[j].getValue();
                        } else if (elementArgs[j].getName().equalsIgnoreCase("DisplayedValue")) {
                            displayValue = elementArgs[j].getValue();
                        }
                    }
                    NdDualListProvider.DisplayContentValue element = new NdDualListProvider.DisplayContentValue(contentValue, localizeDisplayValue(displayValue), sortOption);
                    listValues.addElement(element);
                } else if (ARG_LIST.equals(argKey)) {
                    // Empty list values are skipped entirely, so no placeholder or reference is
                    // added for them.
                    String argValue = argList[i].getValue();
                    if (argValue != null && argValue.length() > 0) {
                        leclArgs.addElement(argList[i]);
                        references.addElement(createRepositoryItemReference(context, argList[i].getValue()));
                        // The null placeholder records where this list's pairs go when
                        // getDisplayContentValues expands the slots.
                        listValues.addElement(null);
                    }
                } else if (argKey.equals(ARG_SORT_OPTION.getName())) {
                    sortOption = ARG_SORT_OPTION.findMatchingSortOption(argList[i].getValue());
                }
            }
            // With no usable element or list arguments, earlier fields are left as they were.
            if (listValues.size() > 0) {
                selectedValues = new DisplayContentValue[listValues.size()];
                listValues.copyInto(selectedValues);
            }
            if (references.size() > 0) {
                listArgs = new NdProviderStaticArg[leclArgs.size()];
                leclArgs.copyInto(listArgs);
                listReferences = new NdRepositoryItemReference[references.size()];
                references.copyInto(listReferences);
            }
        }
    }

    /**
     * Describes the three argument kinds in the order sort option, list, element. The element
     * sub-argument names must stay in step with the strings setArgs compares against.
     */
    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context) throws NdTemplateException {
        //Create all the Descriptors for the first suite of values
        NdDesignProviderTypedArg valueArgDescriptor = new NdDesignProviderTypedArg("StoredValue");
        valueArgDescriptor.setDisplayName(NdStrings.getString("DualListProviderContentValue"));
        valueArgDescriptor.setDescription(NdStrings.getString("DualListProviderContentValue"));
        valueArgDescriptor.setType(5);
        valueArgDescriptor.setDefaultValue("");

        NdDesignProviderTypedArg displayArgDescriptor = new NdDesignProviderTypedArg("DisplayedValue");
        displayArgDescriptor.setDisplayName(NdStrings.getString("DualListProviderDisplayValue"));
        displayArgDescriptor.setDescription(NdStrings.getString("DualListProviderDisplayValue"));
        displayArgDescriptor.setType(5);
        displayArgDescriptor.setDefaultValue("");

        NdDesignProviderMultiArg elementArgDescriptor = new NdDesignProviderMultiArg(ARG_ELEMENT);
        elementArgDescriptor.setDisplayKey("Value");
        elementArgDescriptor.setDisplayName(NdStrings.getString("ListElementArgDisplayName"));
        elementArgDescriptor.setNewCmdName(NdStrings.getString("NewListElementArgDisplayName"));
        elementArgDescriptor.setDescription(NdStrings.getString("ListElementArgDescription"));
        elementArgDescriptor.setGroup("Element");
        elementArgDescriptor.setMultiple(true);
        // Each element entry is a group of the stored-value and display-value sub-arguments.
        elementArgDescriptor.setArgumentDescriptors(new NdDesignProviderArg[]{valueArgDescriptor, displayArgDescriptor});

        //Create all the Descriptors for the second suite of values
        NdDesignProviderValuedTemplateArg listArgDescriptor = new NdDesignProviderValuedTemplateArg(ARG_LIST);
        listArgDescriptor.setDisplayKey("ValueListReference");
        listArgDescriptor.setDisplayName(NdStrings.getString("DualListProviderDualListArgDisplayName"));
        listArgDescriptor.setNewCmdName(NdStrings.getString("DualListProviderDualNewListArgCommandName"));
        listArgDescriptor.setDescription(NdStrings.getString("DualListProviderDualListArgDescription"));
        listArgDescriptor.setGlobalTemplateAllowed(true);
        listArgDescriptor.setLocalTemplateAllowed(true);
        listArgDescriptor.setGroup(NdStrings.getString("ListOfValues"));
        listArgDescriptor.setMultiple(true);
        listArgDescriptor.setListValuedTemplateAllowed(true);
        listArgDescriptor.setNonListValuedTemplateAllowed(false);

        // Only include Constrained List Providers on the next line.
        listArgDescriptor.setAllowedProviderClassName(NdConstrainedListProvider.class.getName());

        // Filter names are passed through as given to the design layer.
        listArgDescriptor.setExclusionFilters(new String[]{"parent-filter", "duplicate-template-filter", "non-list-provider-filter"});

        NdDesignProviderArg[] argumentDescriptors = new NdDesignProviderArg[]{ARG_SORT_OPTION, listArgDescriptor, elementArgDescriptor};

        return argumentDescriptors;
    }

    public boolean validateInstantiationValue(NdProviderContext context, String instantiationValue) throws NdTemplateException {
        return super.validateInstantiationValue(context, instantiationValue);
    }

    public String getProviderType(NdProviderContext context) throws NdTemplateException {
        return "Dual List Provider";
    }

    public String getDisplayName(NdProviderContext context) throws NdTemplateException {
        return NdStrings.getString("DualListProviderDisplayName");
    }

    public String getDescription(NdProviderContext context) throws NdTemplateException {
        return NdStrings.getString("DualListProviderDescription");
    }

    public String getDisplayKey(NdProviderContext context) throws NdTemplateException {
        return "DualListProvider";
    }

    /**
     * Both string arrays come from one rebuild each, so content index i and display index i
     * describe the same pair only because the rebuild is deterministic for unchanged state.
     */
    private String[] getContentStrings(NdProviderContext context) throws NdTemplateException {
        return createStringArray(getDisplayContentValues(context), TYPE_CONTENT);
    }

    private String[] getDisplayStrings(NdProviderContext context) throws NdTemplateException {
        return createStringArray(getDisplayContentValues(context), TYPE_DISPLAY);
    }

    /**
     * Ignores pairs whose two strings are both null. A pair whose display differs from its content
     * replaces an existing entry with the same content whose display equals its content, moving it
     * to the end: existing (x,x) plus new (x,Ex) leaves (x,Ex). In every other duplicate case the
     * earlier entry is kept.
     */
    private void addUniqueValue(Vector valueList, DisplayContentValue value) {
        if (value.getDisplayValue() != null || value.getContentValue() != null) {
            int indexOf = indexOfValue(valueList, value);
            if (indexOf == -1) {
                valueList.addElement(value);
            } else if (!value.valuesEqual(value.contentValue, value.displayValue)) {
                DisplayContentValue originalValue = (DisplayContentValue) valueList.elementAt(indexOf);
                if (originalValue.valuesEqual(originalValue.contentValue, originalValue.displayValue)) {
                    valueList.removeElementAt(indexOf);
                    valueList.addElement(value);
                }
            }
        }
    }

    /**
     * First tries an exact match on both strings; failing that, returns the last index whose
     * content equals the given content, or -1.
     */
    private int indexOfValue(Vector valueList, DisplayContentValue contentDisplay) {
        int indexOf = -1;
        indexOf = valueList.indexOf(contentDisplay);
        if (indexOf == -1) {
            for (int i = 0; i < valueList.size(); i++) {
                DisplayContentValue contentOnlyMatch = (DisplayContentValue) valueList.elementAt(i);
                if (contentOnlyMatch != null) {
                    if (contentDisplay.getContentValue() != null) {
                        if (contentDisplay.getContentValue().equals(contentOnlyMatch.getContentValue())) {
                            indexOf = i;
                        }
                    }
                }
            }
        }
        return indexOf;
    }

    protected String localizeDisplayValue(String displayValue) {
        return displayValue;
    }

    /**
     * Expands selectedValues in order: inline pairs are copied and each null slot pulls in the
     * next referenced list. After merging, repeated display strings get suffixes and the list is
     * sorted when the option asks for it.
     */
    protected NdDualListProvider.DisplayContentValue[] getDisplayContentValues(NdProviderContext context) throws NdTemplateException {
        int currentListIndex = 0;
        Vector allowedValues = new Vector();
        DisplayContentValue[] listElements = null;

        for (int i = 0; selectedValues != null && i < selectedValues.length; i++) {
            DisplayContentValue current = selectedValues[i];
            if (current != null) {
                // Copies the pair so that the suffixes added by makeDisplayValuesUnique never
                // touch the stored selectedValues, which would otherwise grow on every call.
                addUniqueValue(allowedValues, new DisplayContentValue(current.getContentValue(), current.getDisplayValue(), current.sortOption));
            } else {
                // Slots beyond the number of references are skipped without advancing the index.
                if (listReferences != null && currentListIndex < listReferences.length) {
                    listElements = loadListElements(context, currentListIndex);
                    if (listElements != null) {
                        for (int j = 0; j < listElements.length; j++) {
                            addUniqueValue(allowedValues, listElements[j]);
                        }
                    }
                    currentListIndex++;
                }
            }
        }
        NdDualListProvider.DisplayContentValue[] uniqueValuePairs = new DisplayContentValue[allowedValues.size()];
        allowedValues.copyInto(uniqueValuePairs);
        makeDisplayValuesUnique(uniqueValuePairs);
        if (sortOption != null && sortOption.isSorting()) {
            uniqueValuePairs = sortValues(uniqueValuePairs);
        }
        return uniqueValuePairs;
    }

    /**
     * Adds a numeric suffix to every display string shared by several pairs, counting from 1 in
     * array order. Example: displays A, A, B, A become A[1], A[2], B, A[3]. Once renamed, later
     * entries no longer match the base string, so each group is numbered only once.
     */
    private void makeDisplayValuesUnique(NdDualListProvider.DisplayContentValue[] values) {
        for (int i = 0; i < values.length; i++) {
            int matchCounter = 1;
            boolean matchFound = false;
            if (values[i] != null) {
                String hashedValue = values[i].getDisplayValue();
                if (hashedValue != null) {
                    for (int j = i + 1; j < values.length; j++) {
                        String currentValue = values[i].getDisplayValue();
                        if (currentValue.equals(values[j].getDisplayValue())) {
                            values[j].displayValue = values[j].displayValue + "[" + (++matchCounter) + "]";
                            matchFound = true;
                        }
                    }
                    if (matchFound) {
                        // The first occurrence gets its suffix only after a later duplicate is
                        // found, so a unique display string stays bare.
                        values[i].displayValue = values[i].displayValue + "[1]";
                    }
                }
            }
        }
    }

    /**
     * sortedPositions[i] is taken as the index in values of the pair that belongs at position i;
     * ordering comes from DisplayContentValue.compareTo.
     */
    private NdDualListProvider.DisplayContentValue[] sortValues(NdDualListProvider.DisplayContentValue[] values) {
        NdItemSorter sorter = new NdItemSorter(values);
        int[] sortedPositions = sorter.getSortedIndexes();
        NdDualListProvider.DisplayContentValue[] sorted = new DisplayContentValue[values.length];
        for (int i = 0; i < values.length; i++) {
            sorted[i] = values[sortedPositions[i]];
        }
        return sorted;
    }

    /**
     * Applies localizeDisplayValue to each loaded display string; the subclass hook is also
     * applied to inline displays in setArgs. Called only when listReferences is non-null, so
     * getListElements returns an array here.
     */
    private NdDualListProvider.DisplayContentValue[] loadListElements(NdProviderContext context, int currentIndex) throws NdTemplateException {
        NdDualListProvider.DisplayContentValue[] listElements = getListElements(context, this, listReferences, listArgs, sortOption, currentIndex);
        for (int j = 0; j < listElements.length; j++) {
            listElements[j].setDisplayValue(localizeDisplayValue(listElements[j].getDisplayValue()));
        }
        return listElements;
    }

    /**
     * One stored/display pair; equality needs both strings to match (null-safe), while ordering
     * looks only at the display string.
     */
    public static class DisplayContentValue implements NdComparable {
        private String contentValue;
        private String displayValue;
        /**
         * Zero means the hash has not been computed yet.
         */
        private int hashCache = 0;
        private NdItemSortOption sortOption;

        public DisplayContentValue(String contentValue, String displayValue) {
            this(contentValue, displayValue, null);
        }

        public DisplayContentValue(String contentValue, String displayValue, NdItemSortOption sortOption) {
            this.contentValue = contentValue;
            this.displayValue = displayValue;
            this.sortOption = sortOption;
        }

        public String getContentValue() {
            return contentValue;
        }

        public String getDisplayValue() {
            return displayValue;
        }

        /**
         * Private, but reachable from the enclosing provider, which uses it to localize loaded
         * display strings.
         */
        private void setDisplayValue(String displayValue) {
            this.displayValue = displayValue;
        }

        /**
         * Returns 0 when either display string is null or the other object is not a pair. Whether
         * case is ignored depends on the sort option of this pair, not the other one.
         */
        public int compareTo(NdComparable comparable) {
            int diff = 0;
            if (comparable instanceof DisplayContentValue) {
                DisplayContentValue obj = (DisplayContentValue) comparable;
                if (displayValue != null && obj.displayValue != null) {
                    String first = displayValue;
                    String second = obj.displayValue;
                    if (sortOption != null && sortOption.isCaseInsensitive()) {
                        first = first.toLowerCase();
                        second = second.toLowerCase();
                    }
                    diff = first.compareTo(second);
                }
            }
            return diff;
        }

        public boolean equals(Object obj) {
            boolean match = false;
            if (obj instanceof NdDualListProvider.DisplayContentValue) {
                NdDualListProvider.DisplayContentValue contentDisplay = (NdDualListProvider.DisplayContentValue) obj;
                if (valuesEqual(contentValue, contentDisplay.contentValue) && valuesEqual(displayValue, contentDisplay.displayValue)) {
                    match = true;
                }
            }
            return match;
        }

        /**
         * Hashes the concatenation of content and display, skipping nulls, so (ab,c) and (a,bc)
         * share a hash, while equals still tells them apart. A hash that is really 0 is recomputed
         * on every call.
         */
        public int hashCode() {
            int result = hashCache;
            if (result == 0) {
                String toHash = "";
                if (contentValue != null) {
                    toHash += contentValue;
                }
                if (displayValue != null) {
                    toHash += displayValue;
                }
                result = toHash.hashCode();
                hashCache = result;
            }
            return result;
        }

        /**
         * Renders as display=content, with "null" for a missing string.
         */
        public String toString() {
            StringBuffer stringBuff = new StringBuffer();
            stringBuff.append(displayValue).append("=").append(contentValue);

            return stringBuff.toString();
        }

        /**
         * Two nulls count as equal; a null and a non-null string never do.
         */
        private boolean valuesEqual(String first, String second) {
            boolean match = false;
            if (first == null && second == null) {
                match = true;
            } else if (first != null && second != null) {
                if (first.equals(second)) {
                    match = true;
                }
            } else {
                match = false;
            }
            return match;
        }
    }
}
