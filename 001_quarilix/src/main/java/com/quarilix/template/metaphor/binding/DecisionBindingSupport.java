package com.quarilix.template.metaphor.binding;

import com.quarilix.engines.rules.SrlTypeNames;
import com.quarilix.objects.java.NdCollection;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdTemplateRuntimeException;
import com.quarilix.template.metaphor.NdDecisionMetaphorCellGroupDescriptor;
import com.quarilix.template.metaphor.NdDecisionMetaphorDescriptor;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.objects.rules.TypeSignatureUtil;
import com.quarilix.util.NdSystemProperties;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Static support for the binding templates of decision metaphors: the binding
 * types available per SRL type and per cell, and the names of the binding
 * templates built from them.
 */
public final class DecisionBindingSupport
{
    // Constants and static methods only, no instances allowed
    private DecisionBindingSupport()
    {
    }

    // Keys for the template prefix map
    private static final Integer ONE_KEY = new Integer(1);
    /**
     * getTemplatePrefix selects ONE_KEY for non-collection element types and TWO_KEY for
     * collection display names.
     */
    private static final Integer TWO_KEY = new Integer(2);
    /**
     * Passed as includeCount when buildBindingTemplates filters. While it is false, filtering
     * removes every binding type that carries a count suffix.
     */
    private static boolean includeCountBindings = false;

    /**
     * Keyed by SRL type name and by binding type name. Both maps are filled once in the static
     * block and only read afterwards.
     */
    private static Hashtable srlTypePropertiesByType;
    private static Hashtable bindingTypePropertiesByType;
    private static Hashtable templatePrefixByKey = new Hashtable();

    /**
     * templatePrefixByKey is initialized in its declaration, which runs before this block because
     * static initializers run in textual order. The NdStrings.get calls below initialize NdStrings
     * first.
     */
    static
    {
        // The map of binding template prefixes, for single (non-collection)
        // and collection element types.

        templatePrefixByKey.put(ONE_KEY, BindingConstants.BINDING_PACKAGE);
        templatePrefixByKey.put(TWO_KEY, BindingConstants.BINDING_PACKAGE);

        // Map of binding properties by SRL type.
        srlTypePropertiesByType = new Hashtable();

        // Only equality and "not applicable", with an empty delimiter.
        String[] intBindings = {BindingConstants.EQUAL_TO, BindingConstants.CONDITION_NOT_APPLICABLE};
        SrlTypeProperties intProperties = new SrlTypeProperties(SrlTypeNames.BOOLEAN, "", intBindings);
        srlTypePropertiesByType.put(intProperties.getSrlType(), intProperties);

        String[] stringBindings = {BindingConstants.EQUAL_TO,
                                   BindingConstants.CONDITION_NOT_APPLICABLE};
        // String literals take a double quote as delimiter.
        SrlTypeProperties stringProperties =
                new SrlTypeProperties(SrlTypeNames.STRING, "\"", stringBindings);
        srlTypePropertiesByType.put(stringProperties.getSrlType(), stringProperties);

        // Array order is the order in which the binding types are offered and become template
        // names. For DATE the list starts with INCLUDE_RANGE.
        String[] inclusiveBindings = {BindingConstants.INCLUDE_RANGE,
                                      BindingConstants.EQUAL_TO,
                                      BindingConstants.GREATER_THAN,
                                      BindingConstants.LESS_THAN,
                                      BindingConstants.GREATER_THAN_OR_EQUAL_TO,
                                      BindingConstants.LESS_THAN_OR_EQUAL_TO,
                                      BindingConstants.EXCLUDE_INCLUDE_RANGE,
                                      BindingConstants.EXCLUDE_RANGE,
                                      BindingConstants.INCLUDE_EXCLUDE_RANGE,
                                      BindingConstants.CONDITION_NOT_APPLICABLE};
        SrlTypeProperties inclusiveProperties =
                new SrlTypeProperties(SrlTypeNames.DATE, "'", inclusiveBindings);
        srlTypePropertiesByType.put(inclusiveProperties.getSrlType(), inclusiveProperties);


        // TIME, TIMESTAMP, INTEGER, REAL, DECIMAL and MONEY share this one array, which starts
        // with INCLUDE_EXCLUDE_RANGE. Sharing works because each SrlTypeProperties copies the
        // array it is given.
        String[] inclusiveExclusiveBindings = {BindingConstants.INCLUDE_EXCLUDE_RANGE,
                                               BindingConstants.EQUAL_TO,
                                               BindingConstants.GREATER_THAN,
                                               BindingConstants.LESS_THAN,
                                               BindingConstants.GREATER_THAN_OR_EQUAL_TO,
                                               BindingConstants.LESS_THAN_OR_EQUAL_TO,
                                               BindingConstants.EXCLUDE_INCLUDE_RANGE,
                                               BindingConstants.INCLUDE_RANGE,
                                               BindingConstants.EXCLUDE_RANGE,
                                               BindingConstants.CONDITION_NOT_APPLICABLE};
        SrlTypeProperties inclusiveExclusiveProperties =
                new SrlTypeProperties(SrlTypeNames.TIME, "'", inclusiveExclusiveBindings);
        srlTypePropertiesByType.put(inclusiveExclusiveProperties.getSrlType(),
                                    inclusiveExclusiveProperties);

        SrlTypeProperties exclusiveInclusiveProperties =
                new SrlTypeProperties(SrlTypeNames.TIMESTAMP, "'", inclusiveExclusiveBindings);
        srlTypePropertiesByType.put(exclusiveInclusiveProperties.getSrlType(),
                                    exclusiveInclusiveProperties);

        // Numeric types use an empty delimiter, like BOOLEAN.
        SrlTypeProperties integerProperties = new SrlTypeProperties(SrlTypeNames.INTEGER, "",
                                                    inclusiveExclusiveBindings);
        srlTypePropertiesByType.put(integerProperties.getSrlType(), integerProperties);

        SrlTypeProperties realProperties = new SrlTypeProperties(SrlTypeNames.REAL, "", inclusiveExclusiveBindings);
        srlTypePropertiesByType.put(realProperties.getSrlType(), realProperties);

        SrlTypeProperties decimalProperties = new SrlTypeProperties(SrlTypeNames.DECIMAL, "", inclusiveExclusiveBindings);
        srlTypePropertiesByType.put(decimalProperties.getSrlType(), decimalProperties);

        SrlTypeProperties moneyProperties = new SrlTypeProperties(SrlTypeNames.MONEY, "", inclusiveExclusiveBindings);
        srlTypePropertiesByType.put(moneyProperties.getSrlType(), moneyProperties);

        // Map of binding properties by binding type
        bindingTypePropertiesByType = new Hashtable();

        // Single-comparison types pass only operator1. Their operator2 and range display are null,
        // and the final true marks the display name as already formatted.
        bindingTypePropertiesByType.put(
                BindingConstants.EQUAL_TO,
                new BindingTypeProperties(BindingConstants.EQUAL_TO,
                                          "=",
                                          null,
                                          null,
                                          NdStrings.get("EqualityTemplateDisplayName"),
                                          true));

        bindingTypePropertiesByType.put(
                BindingConstants.EQUALS_ONE_OF,
                new BindingTypeProperties(BindingConstants.EQUALS_ONE_OF,
                                          "=",
                                          null,
                                          null,
                                          NdStrings.get("EqualityLoopTemplateDisplayName"),
                                          true));

        bindingTypePropertiesByType.put(
                BindingConstants.ASSIGNMENT,
                new BindingTypeProperties(BindingConstants.ASSIGNMENT,
                                          "=",
                                          null,
                                          null,
                                          NdStrings.get("AssignmentTemplateDisplayName"),
                                          true));

        bindingTypePropertiesByType.put(
                BindingConstants.GREATER_THAN,
                new BindingTypeProperties(BindingConstants.GREATER_THAN,
                                          ">",
                                          null,
                                          null,
                                          NdStrings.get("GreaterThanTemplateDisplayName"),
                                          true));

        bindingTypePropertiesByType.put(
                BindingConstants.LESS_THAN,
                new BindingTypeProperties(BindingConstants.LESS_THAN,
                                          "<",
                                          null,
                                          null,
                                          NdStrings.get("LessThanTemplateDisplayName"),
                                          true));

        bindingTypePropertiesByType.put(
                BindingConstants.GREATER_THAN_OR_EQUAL_TO,
                new BindingTypeProperties(BindingConstants.GREATER_THAN_OR_EQUAL_TO,
                                          ">=",
                                          null,
                                          null,
                                          NdStrings.get("GreaterEqualTemplateDisplayName"),
                                          true));

        bindingTypePropertiesByType.put(
                BindingConstants.LESS_THAN_OR_EQUAL_TO,
                new BindingTypeProperties(BindingConstants.LESS_THAN_OR_EQUAL_TO,
                                          "<=",
                                          null,
                                          null,
                                          NdStrings.get("LessEqualTemplateDisplayName"),
                                          true));

        // Range types carry two operators. The first word of the name sets operator1 and the
        // second sets operator2: "Include exclude range" gives ">=" and "<", "Exclude include
        // range" gives ">" and "<=".
        bindingTypePropertiesByType.put(
                BindingConstants.EXCLUDE_RANGE,
                new BindingTypeProperties(BindingConstants.EXCLUDE_RANGE,
                                          ">",
                                          "<",
                                          NdStrings.get("ExclusiveRangeOperatorsDisplay"),
                                          NdStrings.get("ExclusiveRangeTemplateDisplayName"),
                                          true));

        bindingTypePropertiesByType.put(
                BindingConstants.INCLUDE_RANGE,
                new BindingTypeProperties(BindingConstants.INCLUDE_RANGE,
                                          ">=",
                                          "<=",
                                          NdStrings.get("InclusiveRangeOperatorsDisplay"),
                                          NdStrings.get("InclusiveRangeTemplateDisplayName"),
                                          true));

        bindingTypePropertiesByType.put(
                BindingConstants.INCLUDE_EXCLUDE_RANGE,
                new BindingTypeProperties(BindingConstants.INCLUDE_EXCLUDE_RANGE,
                                          ">=",
                                          "<",
                                          NdStrings.get("InclusiveExclusiveRangeOperatorsDisplay"),
                                          NdStrings.get("InclusiveExclusiveRangeTemplateDisplayName"),
                                          true));

        bindingTypePropertiesByType.put(
                BindingConstants.EXCLUDE_INCLUDE_RANGE,
                new BindingTypeProperties(BindingConstants.EXCLUDE_INCLUDE_RANGE,
                                          ">",
                                          "<=",
                                          NdStrings.get("ExclusiveInclusiveRangeOperatorsDisplay"),
                                          NdStrings.get("ExclusiveInclusiveRangeTemplateDisplayName"),
                                          true));

        // The three "not applicable" types share one display name and have no operators. Like Srl,
        // they pass false for the formatted flag.
        bindingTypePropertiesByType.put(
                BindingConstants.CONDITION_NOT_APPLICABLE,
                new BindingTypeProperties(BindingConstants.CONDITION_NOT_APPLICABLE,
                                          null,
                                          null,
                                          null,
                                          NdStrings.get("NATemplateDisplayName"),
                                          false));

        bindingTypePropertiesByType.put(
                BindingConstants.ACTION_NOT_APPLICABLE,
                new BindingTypeProperties(BindingConstants.ACTION_NOT_APPLICABLE,
                                          null,
                                          null,
                                          null,
                                          NdStrings.get("NATemplateDisplayName"),
                                          false));

        bindingTypePropertiesByType.put(
                BindingConstants.METHOD_ACTION,
                new BindingTypeProperties(BindingConstants.METHOD_ACTION,
                                          null,
                                          null,
                                          null,
                                          NdStrings.get("MethodActionTemplateDisplayName"),
                                          true));

        bindingTypePropertiesByType.put(
                BindingConstants.METHOD_RETURN,
                new BindingTypeProperties(BindingConstants.METHOD_RETURN,
                                          null,
                                          null,
                                          null,
                                          NdStrings.get("MethodReturnTemplateDisplayName"),
                                          true));

        bindingTypePropertiesByType.put(
                BindingConstants.RETURN,
                new BindingTypeProperties(BindingConstants.RETURN,
                                          null,
                                          null,
                                          null,
                                          NdStrings.get("ReturnTemplateDisplayName"),
                                          true));

        bindingTypePropertiesByType.put(
                BindingConstants.RETURN_NOT_APPLICABLE,
                new BindingTypeProperties(BindingConstants.RETURN_NOT_APPLICABLE,
                                          null,
                                          null,
                                          null,
                                          NdStrings.get("NATemplateDisplayName"),
                                          false));
        bindingTypePropertiesByType.put(
                BindingConstants.SRL,
                new BindingTypeProperties(BindingConstants.SRL,
                                          null,
                                          null,
                                          null,
                                          NdStrings.get("RawSrlTemplateDisplayName"),
                                          false));
    }


    //-------------------------------------------------------------------------
    // Returns true if a template can be looked up under the binding template
    // prefix of a single (non-collection) element type.
    public static boolean hasDefaultTemplate(NdTemplateManager templateManager)
    {
        // BOOLEAN stands in for any non-collection element type. Only the prefix itself, without a
        // binding type, is looked up as a template name.
        String defaultTemplate = getTemplatePrefix(SrlTypeNames.BOOLEAN);

        NdRepositoryItemReference reference =
                templateManager.getReferenceFactory().createRepositoryItemReference(defaultTemplate);

        //
        // Lookup the template and return the result
        // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
        boolean hasDefaultTemplate;

        try
        {
            // Any exception from the lookup counts as "no template". Exceptions from building the
            // reference above are outside the try and propagate.
            hasDefaultTemplate = (reference.lookupTemplate(templateManager) != null);
        }
        catch(Exception ex)
        {
            hasDefaultTemplate = false;
        }

        return hasDefaultTemplate;
    }


    //-------------------------------------------------------------------------
    /**
     * Returns true if the object type name passed in is a metaphor name (either array,
     * association or container).
     */
    public static boolean isMetaphorName(String objectTypeName)
    {
        // Null gives false. A known type gives false even when its name also matches an array,
        // association or container form.
        return ((objectTypeName != null) && !TypeSignatureUtil.isKnownType(objectTypeName) &&
                (TypeSignatureUtil.isArrayType(objectTypeName) ||
                 TypeSignatureUtil.isAssociationType(objectTypeName) ||
                 TypeSignatureUtil.isContainerTypeName(objectTypeName)));
    }


    //-------------------------------------------------------------------------
    // Returns true if dynamic metaphors are enabled for the specified metaphor type
    public static final boolean isDynamicMetaphorEnabled(int metaphorType)
    {
        boolean enabled;

        // Only type 1 can be enabled, and only through the system property. Types 0, 2, 5 and any
        // unknown code give false.
        switch(metaphorType)
        {
            case 0:
                enabled = false;
                break;
            case 1:
                enabled = NdSystemProperties.isDynamicMetaphorInDecisionTableEnabled();
                break;
            case 2:
                enabled = false;
                break;
            case 5:
                enabled = false;
                break;
            default:
                enabled = false;
                break;
        }

        return enabled;
    }


    /**
     * @return null if countMode is not recognized
     */
    public static String getCountSuffix(int countMode)
    {
        String suffix = null;

        // 4 is the "exactly" mode. Any other value, including 0, leaves the suffix null.
        switch(countMode)
        {
            case BindingConstants.COUNT_AT_LEAST:
                suffix = BindingConstants.AT_LEAST_SUFFIX;
                break;
            case BindingConstants.COUNT_AT_MOST:
                suffix = BindingConstants.AT_MOST_SUFFIX;
                break;
            case BindingConstants.COUNT_EVERY:
                suffix = BindingConstants.EVERY_SUFFIX;
                break;
            case 4:
                suffix = BindingConstants.EXACTLY_SUFFIX;
                break;
        }

        return suffix;
    }


    /**
     * Returns the string form of the template's repository reference.
     */
    public static String getReferenceString(NdPromTemplate template)
    {
        return template.getReference().toString();
    }


    /**
     * Returns the string prefix for a binding template, which depends on whether
     * the element type of a decision cell is a collection.
     *
     * @param elementType the element type; may be a collection display name
     */
    public static String getTemplatePrefix(String elementType)
    {
        // Collections use the prefix registered under the second key, everything
        // else the one under the first key.

        boolean isCollection = isCollectionDisplayName(elementType);

        String prefix = (String)templatePrefixByKey.get(isCollection ? TWO_KEY : ONE_KEY);

        return prefix;
    }

    /**
     * Returns false for the Srl binding and for counted bindings unless counts
     * are included, true otherwise.
     */
    public static boolean isBindingAllowed(String bindingType, boolean includeCount)
    {
        boolean bindingAllowed;

        // A null bindingType throws NullPointerException. Srl is rejected even when counts are
        // included. "Equal to" is always allowed, while "Equal to every" (mode 1) is allowed only
        // with includeCount.
        if (bindingType.equals(BindingConstants.SRL))
        {
            bindingAllowed = false;
        }

        else
        {
            int countMode = getCountMode(bindingType);
            if (includeCount || (countMode == 0))
            {
                bindingAllowed = true;
            }
            else
            {
                bindingAllowed = false;
            }
        }

        return bindingAllowed;
    }


    /**
     * Returns true if the binding type is an operator binding that has counted
     * variants, false for returns and actions.
     */
    public static boolean isOperatorBinding(boolean isReturn,
                                            boolean isAction, String bindingType)
    {
        boolean operatorBinding;
        // Either flag set forces false, whatever the binding type.
        if ((isReturn == true) || (isAction == true))
        {
            operatorBinding = false;
        }

        else if (bindingType.equals(BindingConstants.EQUAL_TO) ||
                 bindingType.equals(BindingConstants.EQUALS_ONE_OF) ||
                 bindingType.equals(BindingConstants.ASSIGNMENT) ||
                 bindingType.equals(BindingConstants.GREATER_THAN) ||
                 bindingType.equals(BindingConstants.LESS_THAN) ||
                 bindingType.equals(BindingConstants.LESS_THAN_OR_EQUAL_TO) ||
                 bindingType.equals(BindingConstants.GREATER_THAN_OR_EQUAL_TO) ||
                 bindingType.equals(BindingConstants.EXCLUDE_INCLUDE_RANGE) ||
                 bindingType.equals(BindingConstants.INCLUDE_EXCLUDE_RANGE) ||
                 bindingType.equals(BindingConstants.EXCLUDE_RANGE))

        {
            operatorBinding = true;
        }

        else
        {
            operatorBinding = false;
        }

        return operatorBinding;
    }


    /**
     * Returns the BindingTypeProperties for the binding type. If no properties
     * specific to the binding type are found, determines if it is a count variant
     * and looks up the properties for the base binding type.
     * <p>
     * @return the binding properties, null if no properties are found
     */
    public static BindingTypeProperties getBindingTypeProperties(String bindingType)
    {
        // The exact name is tried first, so a registered name is never stripped of a suffix. For
        // example, "Greater than at least" is not registered; it has mode 2, strips 9 characters
        // to "Greater than", and that entry is returned.
        BindingTypeProperties props = (BindingTypeProperties)bindingTypePropertiesByType.get(bindingType);

        // If not found, this may be the "count" variant binding, so strip the
        // count suffix off and get the base binding properties. If this
        // fails we return null (not found).

        if (props == null)
        {
            int countMode = getCountMode(bindingType);
            // KIND_NONE is 0, the value getCountMode returns when no suffix matches.
            if (countMode != BindingConstants.KIND_NONE)
            {
                String baseBindingType = stripCountSuffix(bindingType, countMode);
                props = (BindingTypeProperties)bindingTypePropertiesByType.get(baseBindingType);
            }
        }

        return props;
    }


    /**
     * Returns the SrlTypeProperties for the SRL type, null if there are none.
     */
    public static SrlTypeProperties getSrlTypeProperties(String srlType)
    {
        return (SrlTypeProperties)srlTypePropertiesByType.get(srlType);
    }


    /**
     * Returns true if the cell group has a depth of one.
     */
    public static boolean isSingleCellGroup(
            NdDecisionMetaphorCellGroupDescriptor cellGroup)
    {
        // A null cellGroup throws NullPointerException.
        return cellGroup.getDepth() == 1;
    }

    /**
     * A utility to check if the bindingType is one of "Condition not applicable",
     * "Action not applicable" or "Return not applicable".
     *
     * @param bindingType to check
     */
    public static boolean isNotApplicable(String bindingType)
    {
        // The constants are on the left, so a null bindingType gives false instead of throwing.
        return (BindingConstants.CONDITION_NOT_APPLICABLE.equals(bindingType) ||
                BindingConstants.ACTION_NOT_APPLICABLE.equals(bindingType) ||
                BindingConstants.RETURN_NOT_APPLICABLE.equals(bindingType));
    }


    //-------------------------------------------------------------------------
    // Returns the actual element type for a cell value. Some cell values might
    // have a "collection type" cast around them and this will return the
    // element type. Otherwise we just return the cell value.
    public static String resolveElementType(String cellValue)
    {
        String elementType = null;

        // Null in, null out.
        if (cellValue != null)
        {
            // If it is a collection then we get the collection class name and strip off
            // the element type.

            String collectionClassName = NdCollection.getCollectionNameFromDisplayName(cellValue);

            // If the contained type cannot be derived from the collection signature, elementType
            // stays null and the whole cell value is returned below.
            if ((collectionClassName != null) && NdCollection.isCollectionName(collectionClassName))
            {
                elementType = NdCollection.getContainedTypeNameFromCollectionClassSignature(
                        collectionClassName);
            }

            // Otherwise the actual class is the cell value.

            if (elementType == null)
            {
                elementType = cellValue;
            }
        }

        return elementType;
    }

    //-------------------------------------------------------------------------
    // Returns true if the metaphorName or objectName is one of the built-in
    // names, that is if it starts with BindingConstants.BINDING_PACKAGE or
    // equals BindingConstants.BUILT_IN_CLASS_PROPERTIES_PROVIDER
    public static boolean isBuiltInName(String objectOrMetaphorName)
    {
        boolean isBuiltInName;

        // Matches any name beginning with the binding package prefix, which includes the three
        // built-in template names. Null gives false.
        if(objectOrMetaphorName != null)
        {
            isBuiltInName =
                    objectOrMetaphorName.startsWith(BindingConstants.BINDING_PACKAGE) ||
                    objectOrMetaphorName.equals(
                            BindingConstants.BUILT_IN_CLASS_PROPERTIES_PROVIDER);
        }

        else
        {
            isBuiltInName = false;
        }

        return isBuiltInName;
    }


    // ------------------------------------------------------------------------
    // Returns true if the display name names a Java collection.
    private static boolean isCollectionDisplayName(String displayName)
    {
        boolean isCollection = false;

        // Null, or a name that yields no collection name, gives false.
        if (displayName != null)
        {
            // If we get a collection name and it is a collection, then the
            // display name is a collection. Otherwise just return false.

            String collectionName = NdCollection.getCollectionNameFromDisplayName(displayName);
            if (collectionName != null)
            {
                isCollection = NdCollection.isCollectionName(collectionName);
            }
        }


        return isCollection;
    }


    /**
     * Returns the binding templates appropriate for use in a decision metaphor with
     * the passed in group and cellValue, using the group's entity name.
     * <p>
     * @param metaphor the metaphor descriptor
     * @param cellGroup the group to compute bindings for
     * @param cellValue the cell value to compute bindings for
     * @param filterCountedBindings true to filter out the Srl and counted bindings
     * <p>
     * @return null if insufficient information exists to determine binding templates, array
     * of binding template strings otherwise
     */
    public static String[] getBindingTemplates(NdDecisionMetaphorDescriptor metaphor,
                                               NdDecisionMetaphorCellGroupDescriptor cellGroup,
                                               String cellValue, boolean filterCountedBindings)
    {
        // The entity name is taken from the group itself.
        return getBindingTemplatesForCell(metaphor, cellGroup, cellGroup.getEntityName(),
                                          cellValue, filterCountedBindings);
    }


    /**
     * Returns the binding templates appropriate for use in a decision metaphor with
     * the passed in group and cellValue.
     * <p>
     * @param metaphor the metaphor descriptor
     * @param cellGroup the group to compute bindings for
     * @param entityName the entity name to compute bindings for
     * @param cellValue the cell value to compute bindings for
     * @param filterCountedBindings true to filter out the Srl and counted bindings
     * <p>
     * @return null if insufficient information exists to determine binding templates, array
     * of binding template strings otherwise
     */
    public static String[] getBindingTemplatesForCell(NdDecisionMetaphorDescriptor metaphor,
                                                      NdDecisionMetaphorCellGroupDescriptor cellGroup,
                                                      String entityName,
                                                      String cellValue,
                                                      boolean filterCountedBindings)
    {
        // Only a depth-one group can be marked unset. For a deeper group, a null or empty value
        // stays "set", and buildBindingTemplates then returns null.
        boolean singleCellGroup = (cellGroup.getDepth() == 1);
        boolean unsetCellValue =
                (((cellValue == null) || (cellValue.length() == 0)) && singleCellGroup);


        // Special conditions: if we have a single cell group with no stored condition
        // and no entity name, then the cell value is treated as unset

        if((cellGroup.getDepth() == 1) &&
           (cellValue != null) &&
           !cellGroup.hasCondition() &&
           ((entityName == null) || (entityName.trim().length() == 0)))
        {
            // A non-empty value also counts as unset in a depth-one group that has no condition
            // and an entity name that is null or blank after trimming. "  " trims to "", for
            // example.
            unsetCellValue = true;
        }

        return buildBindingTemplates(
                singleCellGroup, cellGroup.getName(), cellGroup.getText(),
                metaphor.getType(), metaphor.getTooltip(), cellValue, unsetCellValue,
                filterCountedBindings);
    }


    /**
     * Returns the binding templates appropriate for use in a decision metaphor with
     * the passed in group and cellValue.
     * <p>
     * @param isSingleCellGroup true if the group has a depth of one
     * @param groupKey the group name
     * @param groupText the group text
     * @param metaphorType the metaphor type code
     * @param metaphorTooltip the metaphor tooltip, used for method return bindings
     * @param cellValue the cell value to compute bindings for
     * @param unsetCellValue true if the cell value is treated as unset
     * @param filterCountedBindings true to filter out the Srl and counted bindings
     * <p>
     * @return null if insufficient information exists to determine binding templates, array
     * of binding template strings otherwise
     */
    public static String[] buildBindingTemplates(boolean isSingleCellGroup,
                                                 String groupKey, String groupText,
                                                 int metaphorType, String metaphorTooltip,
                                                 String cellValue, boolean unsetCellValue,
                                                 boolean filterCountedBindings)
    {
        int bindingKind = getBindingKind(cellValue);
        boolean isDimension = (metaphorType == 0);
        boolean isDecisionTree = (metaphorType == 5);
        boolean isActionRow = (metaphorType == 2);

        // Runs before the empty-group early returns, so an unsupported type code throws even for
        // "__ND_EmptyGroupKey".
        checkMetaphorType(metaphorType);

        // A "root-level" group (recognized by the magic key "__ND_EmptyGroupKey")
        // only gets the EMPTY_BINDING_TEMPLATE

        if(isDimension && "__ND_EmptyGroupKey".equals(groupKey))
        {
            // Types 0 and 5 return only the empty template for the empty group key. This happens
            // before the value checks, so a null cell value is accepted here.
            return new String[]{BindingConstants.EMPTY_BINDING_TEMPLATE};
        }

        if(isDecisionTree && "__ND_EmptyGroupKey".equals(groupKey))
        {
            return new String[]{BindingConstants.EMPTY_BINDING_TEMPLATE};
        }

        // Without a cell value that is not treated as unset there is not enough
        // information to determine the available bindings.

        if(!unsetCellValue && ((cellValue == null) || (cellValue.length() == 0)))
        {
            // Callers receive null, not an empty array, when the bindings cannot be determined.
            return null;
        }

        // The order of these types is kept in the returned names; only the built-ins below are put
        // in front or appended.
        String[] bindingTypes = computeAvailableBindings(
                cellValue, isSingleCellGroup, unsetCellValue, metaphorTooltip, bindingKind,
                isDimension, isDecisionTree, isActionRow);

        // The prefix depends on the raw cell value, which may be a collection display name, not on
        // the resolved element type.
        String bindingTypePrefix = DecisionBindingSupport.getTemplatePrefix(cellValue);


        //---------------------------------------------------------------------
        // Build the complete binding names in string form. The form is:
        //
        // bindingTypePrefix + "." + bindingType

        StringBuffer bindingTypeBuffer = new StringBuffer();
        Vector bindingTemplatesVect = new Vector(bindingTypes.length);

        for(int n = 0; n < bindingTypes.length; n++)
        {
            // When filtering, append only the allowed binding types.

            if(!filterCountedBindings || isBindingAllowed(bindingTypes[n], includeCountBindings))
            {
                // Append the prefix, followed by dot, then the binding type

                bindingTypeBuffer.append(bindingTypePrefix);
                bindingTypeBuffer.append(".");
                bindingTypeBuffer.append(bindingTypes[n]);

                // With prefix P and type "Equal to", this adds "P.Equal to".
                bindingTemplatesVect.addElement(bindingTypeBuffer.toString());
                // Clears the buffer for the next name; without this the names would run together.
                bindingTypeBuffer.setLength(0);
            }
        }

        //---------------------------------------------------------------------
        // For these metaphor types add the NULL ACTION binding template for single
        // cell groups, otherwise the EMPTY and OTHERWISE binding templates

        if(isDecisionTree || isDimension)
        {
            if(isSingleCellGroup)
            {
                // The built-in templates are added after filtering, so they are never removed by
                // it. The null-action template goes first for a single-cell group.
                bindingTemplatesVect.insertElementAt(BindingConstants.NULL_ACTION_BINDING_TEMPLATE, 0);
            }

            else
            {
                // For a multi-cell group, the empty template goes first and the otherwise template
                // goes last.
                bindingTemplatesVect.insertElementAt(BindingConstants.EMPTY_BINDING_TEMPLATE, 0);
                bindingTemplatesVect.addElement(BindingConstants.OTHERWISE_BINDING_TEMPLATE);
            }
        }

        //---------------------------------------------------------------------
        // Copy to a String array, then return

        String[] bindingTemplates = new String[bindingTemplatesVect.size()];
        bindingTemplatesVect.copyInto(bindingTemplates);


        return bindingTemplates;
    }


    private static int getBindingKind(String elementType)
    {
        // Determine a default binding kind of single, or multiple if we have an
        // array type.

        int bindingKind = BindingConstants.KIND_SINGLE;

        // Null gives KIND_SINGLE. Only an array type signature gives KIND_MULTIPLE.
        if((elementType != null) && TypeSignatureUtil.isArrayType(elementType))
        {
            bindingKind = BindingConstants.KIND_MULTIPLE;
        }
        return bindingKind;
    }


    //-------------------------------------------------------------------------
    // Throws if the metaphor type code is not supported by this class.
    private static void checkMetaphorType(int metaphorType)
    {
        // Accepted codes are 0, 1, 2 and 5. Any other code throws, with the code formatted into
        // the "InvalidMetaphorType" message.
        if((metaphorType != 1) &&
           (metaphorType != 0) &&
           (metaphorType != 2) &&
           (metaphorType != 5))
        {
            throw new NdTemplateRuntimeException(
                    NdStrings.formatWithOne
                    ("InvalidMetaphorType",
                     new Integer(metaphorType)));
        }
    }


    /**
     * Returns the binding types names appropriate for the element type passed in.
     * <p>
     * @param elementType the element type - Service object name or SRL/business data type
     * @param isSingleCellGroup true if the group has a depth of one
     * @param unsetCellValue true if the cell value is treated as unset
     * @param metaphorTooltip used to determine method return values, if any
     * @param bindingKind the kind of binding
     * @param isDimension true for metaphor type 0
     * @param isDecisionTree true for metaphor type 5
     * <p>
     * @return list of applicable binding types
     */
    public static String[] getAvailableBindingTypes(String elementType, boolean isSingleCellGroup,
                                                    boolean unsetCellValue, String metaphorTooltip,
                                                    int bindingKind, boolean isDimension,
                                                    boolean isDecisionTree)
    {
        // Passes false for the action-row flag, so only dimension or decision-tree callers get the
        // "not applicable" types removed.
        return computeAvailableBindings(elementType, isSingleCellGroup, unsetCellValue, metaphorTooltip,
                                        bindingKind, isDimension, isDecisionTree, false);
    }


    //-------------------------------------------------------------------------
    // See comment above on public getAvailableBindingTypes method.
    private static String[] computeAvailableBindings(String elementType,
                                                     boolean isSingleCellGroup,
                                                     boolean unsetCellValue,
                                                     String metaphorTooltip,
                                                     int bindingKind,
                                                     boolean isDimension,
                                                     boolean isDecisionTree,
                                                     boolean isActionRow)
    {
        // The collection check uses the raw display name, while the SRL lookup uses the resolved
        // element type. A collection value is therefore matched against the properties of its
        // contained type.
        boolean isCollection = DecisionBindingSupport.isCollectionDisplayName(elementType);
        String srlType = DecisionBindingSupport.resolveElementType(elementType);

        // A depth-one group treated as unset always gets this fixed list, before the binding kind
        // is looked at.
        if(isSingleCellGroup && unsetCellValue)
        {
            return new String[]{BindingConstants.RETURN,
                                BindingConstants.ACTION_NOT_APPLICABLE,
                                BindingConstants.SRL};
        }

        // For a method binding, Method Action is always valid. Method Return
        // is valid only if the element type is the metaphor tooltip.

        else if(bindingKind == BindingConstants.KIND_METHOD)
        {
            // Method Return comes first when the tooltip equals the resolved type; otherwise only
            // Method Action is offered.
            if((metaphorTooltip != null) && metaphorTooltip.equals(srlType))
            {
                return new String[]{BindingConstants.METHOD_RETURN, BindingConstants.METHOD_ACTION};
            }

            return new String[]{BindingConstants.METHOD_ACTION};
        }

        String[] bindingTypes = null;

        // Hashtable rejects a null key, so srlType must be non-null here. Through
        // buildBindingTemplates, a null value only arrives with a depth-one unset group, and the
        // early return above handles that case.
        SrlTypeProperties srlTypeProperties =
                (SrlTypeProperties)DecisionBindingSupport.srlTypePropertiesByType.get(srlType);

        // With true, the "not applicable" types are left out for dimensions, decision trees and
        // action rows. Other metaphor types keep them.
        if(!isSingleCellGroup && (srlTypeProperties != null))
        {
            // The "not applicable" bindings are left out for these metaphor types.

            String[] availableBindings = srlTypeProperties.getAvailableBindings(
                    isDimension || isDecisionTree || isActionRow);

            // A string in a decision tree gets this fixed list, with no Srl, no "not applicable"
            // types and no count variants.
            if(isDecisionTree && srlType.equals(SrlTypeNames.STRING))
            {
                bindingTypes = new String[]{BindingConstants.EQUALS_ONE_OF,
                                            BindingConstants.LESS_THAN,
                                            BindingConstants.LESS_THAN_OR_EQUAL_TO,
                                            BindingConstants.GREATER_THAN,
                                            BindingConstants.GREATER_THAN_OR_EQUAL_TO,
                                            BindingConstants.INCLUDE_EXCLUDE_RANGE,
                                            BindingConstants.EXCLUDE_INCLUDE_RANGE};
            }

            // Otherwise add the SRL binding and, for collections, the counted variants.

            else
            {
                // Copies into a new, longer array, so the shared array inside SrlTypeProperties is
                // not changed. Srl always goes last: DATE with "not applicable" removed has 9
                // types, giving 10 here.
                bindingTypes = new String[availableBindings.length + 1];
                System.arraycopy(availableBindings, 0, bindingTypes, 0, availableBindings.length);
                bindingTypes[availableBindings.length] = BindingConstants.SRL;

                if(isCollection)
                {
                    // isSingleCellGroup is always false in this branch, so only unsetCellValue can
                    // keep the count variants out.
                    bindingTypes = expandCountVariants(unsetCellValue, isSingleCellGroup, bindingTypes);
                }
            }
        }

        else if(isSingleCellGroup)
        {
            if(isDimension)
            {
                // A depth-one group that is not unset gets Assignment. Only non-dimension
                // metaphors also get "Action not applicable".
                bindingTypes = new String[]{BindingConstants.ASSIGNMENT, BindingConstants.SRL};
            }

            else
            {
                bindingTypes = new String[]{BindingConstants.ASSIGNMENT,
                                            BindingConstants.ACTION_NOT_APPLICABLE,
                                            BindingConstants.SRL};
            }
        }

        else if(isDecisionTree)
        {
            // A multi-cell group whose type has no SRL properties, such as an object type, ends up
            // in one of these three fixed lists.
            bindingTypes = new String[]{BindingConstants.EQUALS_ONE_OF};
        }

        else if(isDimension)
        {
            bindingTypes = new String[]{BindingConstants.EQUAL_TO, BindingConstants.SRL};
        }

        else
        {
            bindingTypes = new String[]{BindingConstants.EQUAL_TO, BindingConstants.CONDITION_NOT_APPLICABLE,
                BindingConstants.SRL};
        }

        return bindingTypes;
    }


    /**
     * Returns the count mode for the binding type passed in: 1 for
     * BindingConstants.EVERY_SUFFIX, 2 for AT_LEAST_SUFFIX, 3 for AT_MOST_SUFFIX
     * and 4 for EXACTLY_SUFFIX.
     * <p>
     * @return BindingConstants.KIND_NONE if no suffix is found, else the count
     * mode as integer
     */
    public static int getCountMode(String bindingType)
    {
        int countMode;

        // Suffixes are tested in this order and the first match wins. A null bindingType throws
        // NullPointerException. No suffix gives 0.
        if(bindingType.endsWith(BindingConstants.EVERY_SUFFIX))
        {
            countMode = BindingConstants.COUNT_EVERY;
        }

        else if(bindingType.endsWith(BindingConstants.AT_LEAST_SUFFIX))
        {
            countMode = BindingConstants.COUNT_AT_LEAST;
        }

        else if(bindingType.endsWith(BindingConstants.AT_MOST_SUFFIX))
        {
            countMode = BindingConstants.COUNT_AT_MOST;
        }

        else if(bindingType.endsWith(BindingConstants.EXACTLY_SUFFIX))
        {
            countMode = 4;
        }

        else
        {
            countMode = BindingConstants.KIND_NONE;
        }

        return countMode;
    }


    /**
     * Adds the "every", "at least", "at most" and "exactly" variants of each
     * operator binding type to the binding types passed in.
     * <p>
     * @param isReturn passed to isOperatorBinding
     * @param isAction passed to isOperatorBinding
     * @param bindingTypes array of binding types to extend
     * <p>
     * @return the binding types in an array
     */
    private static String[] expandCountVariants(boolean isReturn, boolean isAction, String[] bindingTypes)
    {
        // Every base type is kept first, in its original order. Then come four variants of each
        // operator type, grouped per type: for example ["Equal to", "Srl"] becomes ["Equal to",
        // "Srl", "Equal to every", "Equal to at least", "Equal to at most", "Equal to exactly"].
        Vector bindingTypesVector = new Vector();

        // Add in the regular bindings

        for(int n = 0; n < bindingTypes.length; n++)
        {
            bindingTypesVector.addElement(bindingTypes[n]);
        }

        // Now analyze to add in particular counts, if necessary

        for(int n = 0; n < bindingTypes.length; n++)
        {
            if(isOperatorBinding(isReturn, isAction, bindingTypes[n]))
            {
                bindingTypesVector.addElement(appendCountSuffix(bindingTypes[n], BindingConstants.COUNT_EVERY));
                bindingTypesVector.addElement(appendCountSuffix(bindingTypes[n], BindingConstants.COUNT_AT_LEAST));
                bindingTypesVector.addElement(
                        appendCountSuffix(bindingTypes[n], BindingConstants.COUNT_AT_MOST));
                bindingTypesVector.addElement(appendCountSuffix(bindingTypes[n], 4));
            }
        }

        // Copy to a String array and return it

        bindingTypes = new String[bindingTypesVector.size()];
        bindingTypesVector.copyInto(bindingTypes);

        return bindingTypes;
    }


    // ----------------------------------------------------------------------
    // Returns a new string value of the original binding type name with the
    // count suffix for the count mode that was passed in.
    private static String appendCountSuffix(String bindingType, int countMode)
    {
        String suffix = null;

        // This class only passes modes 1 to 4 here.
        switch (countMode)
        {
            case BindingConstants.COUNT_EVERY:
                suffix = BindingConstants.EVERY_SUFFIX;
                break;
            case BindingConstants.COUNT_AT_LEAST:
                suffix = BindingConstants.AT_LEAST_SUFFIX;
                break;
            case BindingConstants.COUNT_AT_MOST:
                suffix = BindingConstants.AT_MOST_SUFFIX;
                break;
            case 4:
                suffix = BindingConstants.EXACTLY_SUFFIX;
                break;
        }

        // Create a new String with the passed in binding type name and the
        // suffix that was selected above.

        StringBuffer bindingTypeName =
                new StringBuffer(bindingType);
        bindingTypeName.append(suffix);

        return bindingTypeName.toString();
    }


    // ----------------------------------------------------------------------
    // Returns a new string value of the original binding type name with the
    // count suffix removed. The suffix string removed is determined by the
    // value of the countMode parameter.
    private static String stripCountSuffix(String bindingType, int countMode)
    {
        String baseBindingType = null;

        // The cut is by length only and does not check the text. The mode must come from
        // getCountMode on the same string: "Less than at most" with mode 3 loses 8 characters and
        // becomes "Less than".
        switch (countMode)
        {
            case BindingConstants.COUNT_EVERY:
                baseBindingType = bindingType.substring(0,
                                                        bindingType.length() - BindingConstants.EVERY_SUFFIX.length());
                break;
            case BindingConstants.COUNT_AT_LEAST:
                baseBindingType = bindingType.substring(0,
                                                        bindingType.length() - BindingConstants.AT_LEAST_SUFFIX.length());
                break;
            case BindingConstants.COUNT_AT_MOST:
                baseBindingType = bindingType.substring(0,
                                                        bindingType.length() - BindingConstants.AT_MOST_SUFFIX.length());
                break;
            case 4:
                baseBindingType = bindingType.substring(0,
                                                        bindingType.length() - BindingConstants.EXACTLY_SUFFIX.length());
                break;

            //-----------------------------------------------------------------
            // Invalid mode - return the original binding string
            // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
            default:
                baseBindingType = bindingType;
                break;
        }

        return baseBindingType;
    }


    //-----------------------------------------------------------------------
    /**
     * The properties of a binding type: its operators and display strings.
     */
    public static class BindingTypeProperties
    {
        /**
         * Every field is set once in the constructor and has no setter.
         */
        private String bindingType;
        private String operator1;
        private String operator2;
        private String templateDisplayName;
        private String rangeOperatorsDisplay;
        private boolean templateDisplayNameFormatted;

        /**
         * @param operator1 is the operator to use in binding templates for this type
         * @param operator2 is the optional second operator to use (null if n/a)
         * @param rangeOperatorsDisplay for display (null if n/a)
         * @param templateDisplayName is the template display name
         * @param templateDisplayNameFormatted true if the template display name is
         * already formatted - false otherwise
         */
        public BindingTypeProperties(String bindingType, String operator1, String operator2,
                                     String rangeOperatorsDisplay, String templateDisplayName,
                                     boolean templateDisplayNameFormatted)
        {
            this.bindingType = bindingType;
            this.operator1 = operator1;
            this.operator2 = operator2;
            this.rangeOperatorsDisplay = rangeOperatorsDisplay;
            this.templateDisplayName = templateDisplayName;
            this.templateDisplayNameFormatted = templateDisplayNameFormatted;
        }

        public String getBindingType()
        {
            return bindingType;
        }

        public String getOperator1()
        {
            return operator1;
        }

        public String getOperator2()
        {
            return operator2;
        }

        public String getTemplateDisplayName()
        {
            return templateDisplayName;
        }

        public String getRangeOperatorsDisplay()
        {
            return rangeOperatorsDisplay;
        }

        public boolean isTemplateDisplayNameFormatted()
        {
            return templateDisplayNameFormatted;
        }
    }


    //-----------------------------------------------------------------------
    /**
     * The properties of an SRL type: its literal delimiter and the binding
     * types available for it.
     */
    public static class SrlTypeProperties
    {
        private String srlType;

        /**
         * The expression delimiter for this SRL/BusinessData type
         */
        private String delimiter;

        /**
         * The binding types available for use for this type, including the
         * &quot;NA&quot; bindings
         */
        private String[] allBindings;

        /**
         * The binding types for this type without the &quot;NA&quot; bindings
         */
        private String[] applicableBindings;

        /**
         * allBindings is copied, so one array can be shared between several types and later
         * changes to the caller's array have no effect. The applicable subset keeps the original
         * order.
         */
        public SrlTypeProperties(String srlType, String delimiter, String[] allBindings)
        {
            this.srlType = srlType;
            this.delimiter = delimiter;

            //
            // Copy all bindings
            // ~~~~~~~~~~~~~~~~~
            this.allBindings = new String[allBindings.length];
            System.arraycopy(allBindings, 0, this.allBindings, 0, allBindings.length);

            //
            // Get the applicable subset - these are all binding types that are
            // not the "not applicable" type.
            // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
            Vector applicableBindings = new Vector();
            for(int n = 0; n < this.allBindings.length; n++)
            {
                if(!isNotApplicable(this.allBindings[n]))
                {
                    applicableBindings.addElement(this.allBindings[n]);
                }
            }

            this.applicableBindings = new String[applicableBindings.size()];
            applicableBindings.copyInto(this.applicableBindings);
        }

        public String getSrlType()
        {
            return srlType;
        }

        public String getDelimiter()
        {
            return delimiter;
        }

        public String[] getAvailableBindings(boolean applicableBindings)
        {
            // Returns the internal array, not a copy, so callers must not modify it.
            return (applicableBindings) ? this.applicableBindings :
                    this.allBindings;
        }
    }
}
