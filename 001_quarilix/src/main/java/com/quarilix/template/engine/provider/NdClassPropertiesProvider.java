/*
 * Lists the property names of a class for the template engine, taking them from "class" sections
 * of a structured template and, once the superclass chain leaves that template, from an external
 * class model. setArgs turns static arguments into instance state. It relies on reset having first
 * restored the defaults and fetched the per-template-manager caches, so reset must run before
 * setArgs. checkArgumentsAndGetTemplate validates that state and locates the template,
 * gatherPropertiesFromSections walks the class chain into an EntityPropertiesDescriptor, and
 * constructPropertiesList selects static and instance properties by the flags and the type and
 * applies the per-class Filter exclusions. The remaining methods describe the arguments to design
 * tools, decide which placeholders make the object model dynamic, and implement the wildcard
 * matching used by filters.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalClassBase;
import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.objects.base.NdInconsistentPropertySignatureException;
import com.quarilix.objects.base.PropertyTypeNames;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdConstrainedListProvider;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticMultiArg;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateDefItemTypes;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdTypeParsingException;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.NamedContentExtractor;
import com.quarilix.template.engine.TemplateLocationNames;
import com.quarilix.util.DeterminatorKey;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Besides the entity-properties hooks, the class answers argument lookups through getDescriptor,
 * placeholder questions through the two isObjectModelDynamic overloads, getDeterminatorType and
 * getDynamicEntityNames, and design-time questions through getArgumentDescriptors;
 * getContentDeterminator hands back this same instance for the dynamic-entity role.
 */
public class NdClassPropertiesProvider extends NdEntityPropertiesProvider
                                                 implements NdTemplateDefItemTypes, NdDesignProvider, DynamicEntityProvider, NdProviderArgInfo {

    /**
     * Key passed together with this provider instance to setInvoker, isInvoked and removeInvoker
     * in Filter.addLists; it marks that the instance is expanding list templates, so re-entry
     * during that expansion is detected as recursion.
     */
    public static final int ADD_LISTS = -243834722;

    /**
     * Top-level argument names that setArgs compares against; the value of
     * ARG_CASE_SENSITIVE_SORTING contains a space, so a template must spell the argument exactly
     * that way for it to be recognised.
     */
    public static final String ARG_CLASS                  = "class";
    public static final String ARG_TYPE                   = "type";
    public static final String ARG_INCLUDE_STATICS        = "include-statics";
    public static final String ARG_INCLUDE_NONSTATICS     = "include-nonstatics";
    public static final String ARG_CASE_SENSITIVE_SORTING = "case-sensitive sorting";
    public static final String ARG_FILTER                 = "filter";
    /**
     * The names from here on are read only from inside a filter multi-argument: filtered-class
     * picks the Filter key, property and list add excluded names, and property-name-type holds a
     * nested multi-argument whose property-name and property-type children fill one
     * PropertyNameTypeCriteria. They are not in argDescriptors, so getDescriptor rejects them.
     */
    public static final String ARG_FILTERED_CLASS         = "filtered-class";
    public static final String ARG_PROPERTY               = "property";
    public static final String ARG_PROPERTY_NAME_AND_TYPE = "property-name-type";
    public static final String ARG_PROPERTY_TYPE          = "property-type";
    public static final String ARG_PROPERTY_NAME          = "property-name";
    public static final String ARG_LIST                   = "list";

    /**
     * One shared key returned by getDeterminatorType, so every instance of this provider reports
     * the identical object.
     */
    private static final DeterminatorKey determinatorType = new DeterminatorKey(null);

    /**
     * Special type texts compared with SrlType.toString() in includeProperties; when the type
     * argument renders as one of them, properties are also chosen by their array, fixed or
     * association shape and not only by resolver assignability.
     */
    private static final String arrayType             = "array";
    private static final String fixedArrayType        = "fixed array";
    private static final String associationType       = "association";

    /**
     * Descriptor table consulted by getDescriptor and filled once in the static block with seven
     * entries; a capacity of 11 at load factor 1.0 holds them without rehashing. It is static and
     * shared by all instances.
     */
    private static Hashtable argDescriptors =
            new Hashtable(11, 1.0f);

    /**
     * getDynamicEntityNames returns this same array on every call rather than a fresh one.
     */
    private static String[] dynamicEntityNames;

    /**
     * Name of the class whose properties are listed; gatherPropertiesFromSections starts its chain
     * from it, and checkArgumentsAndGetTemplate reports it missing while it is still null.
     */
    private String entityName;
    /**
     * Raw text of the type argument; getTypeDescriptor parses it lazily into typeDescriptor, and
     * null means no type restriction at all.
     */
    private String includeSrlPropertyType;
    /**
     * Built lazily from templateArg by getTemplateRef and kept until reset clears it.
     */
    private NdRepositoryItemReference templateRef;
    private SrlType typeDescriptor;
    /**
     * Copied from the type argument's isNotAvailable() when that argument arrives with a null or
     * empty value; checkArgumentsAndGetTemplate then passes the stored reason to
     * missingDynamicArgument. The two include flags below follow the same pattern.
     */
    private boolean typeNotAvailable;
    private NdTemplateException typeNotAvailableReason;
    private boolean includeStatics;
    private boolean includeStaticsNotAvailable;
    private boolean caseSensitiveSorting;
    private NdTemplateException includeStaticsNotAvailableReason;
    private boolean includeNonStatics;
    private boolean includeNonStaticsNotAvailable;
    private NdTemplateException includeNonStaticsNotAvailableReason;
    /**
     * The raw template argument is kept because checkArgumentsAndGetTemplate passes it to
     * lookupTemplate as the referring argument.
     */
    private NdProviderStaticArg templateArg;

    /**
     * Filters keyed by filtered-class name; several filter arguments naming the same class are
     * merged into one Filter. reset clears this table in place, so a table installed through
     * setFilters is emptied as well.
     */
    private Hashtable filters = new Hashtable(11, 1.0f);
    /**
     * The three caches are fetched from the context's template manager in reset, so they stay null
     * until reset has run.
     */
    private TemplateDescriptorCache propertiesCache;
    private ExternalClassResolver externalClassLookup;
    private TemplateStateCache typeHierarchyCache;
    /**
     * Set when any filter argument lacks a filtered-class value; the error is reported late, in
     * constructPropertiesList, and not in setArgs.
     */
    private boolean filterClassNameNotAvailable;

    static {
        // The template argument is registered under a literal name, as no ARG_ constant exists for
        // it.
        argDescriptors.put("template",
                new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors.put(ARG_CLASS,
                new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors.put(ARG_TYPE,
                new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors.put(ARG_INCLUDE_STATICS,
                new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors.put(ARG_INCLUDE_NONSTATICS,
                new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors.put(ARG_CASE_SENSITIVE_SORTING,
                new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        // filter is the only multi-valued entry here; its sub-arguments are not registered
        // separately.
        argDescriptors.put(ARG_FILTER,
                new NdProviderArgDescriptor(NdProviderArgDescriptor.MULTI_VALUE, true));
        // These are the section names that the two isObjectModelDynamic overloads inspect when
        // deciding whether content is dynamic.
        dynamicEntityNames = new String[] {"class", "property",
                                           "properties"};
    }

    // NdProviderArgInfo Methods
    public NdProviderArgDescriptor getDescriptor(String argName)
            throws NdTemplateException {
        // Only the seven names registered in the static block are accepted; any other name throws.
        // Filter sub-arguments are read from the filter value itself and are not looked up here.
        NdProviderArgDescriptor descriptor =
                (NdProviderArgDescriptor)argDescriptors.get(argName);
        // The message names the rejected argument and getClass(), so a subclass reports its own
        // class name.
        if (descriptor == null) {
            throw new NdUnsupportedProviderArgException(
                    NdStrings.formatTwo("InvalidArgumentName",
                                        argName,
                                        getClass().getName()));
        }
        return descriptor;
    }

    // NdProvider Methods
    public String getProviderType(NdProviderContext context) {
        return "Class properties provider";
    }

    /**
     * Restores every argument-derived field to its default, with only includeNonStatics starting
     * true, so the provider lists instance properties only unless arguments say otherwise. It must
     * precede setArgs, because setArgs overwrites only the fields whose arguments are present.
     */
    public void reset(NdProviderContext context) throws NdTemplateException {
        templateRef = null;
        templateArg = null;
        entityName = null;
        includeSrlPropertyType = null;
        typeDescriptor = null;
        typeNotAvailable = false;
        typeNotAvailableReason = null;
        includeStatics = false;
        includeStaticsNotAvailable = false;
        caseSensitiveSorting = false;
        includeStaticsNotAvailableReason = null;
        includeNonStatics = true;
        includeNonStaticsNotAvailable = false;
        includeNonStaticsNotAvailableReason = null;
        filterClassNameNotAvailable = false;
        filters.clear();

        // The caches are looked up on every reset from the context's template manager, so the
        // instance uses whichever manager the latest reset saw.
        NdTemplateManager templateManager = context.getTemplateManager();
        propertiesCache = TemplateDescriptorCache.getInstance(templateManager);
        externalClassLookup = ExternalClassResolver.getInstance(templateManager);
        typeHierarchyCache = TemplateStateCache.getInstance(templateManager);
    }

    /**
     * Walks the arguments once. Names it does not know are ignored, and for single-valued names a
     * later argument overwrites an earlier one; null or empty values mostly leave the reset
     * defaults in place.
     */
    public void setArgs(NdProviderContext context, NdProviderStaticArg[] args)
            throws NdTemplateException {

        for (int ii=0; ii<args.length; ii++) {
            String name = args[ii].getName();
            if (name.equals("template")) {
                templateArg = args[ii];
            }
            else if (name.equals(ARG_CLASS)) {
                // An empty class value is ignored silently, unlike the type argument, so a missing
                // class surfaces only as missingArgument in checkArgumentsAndGetTemplate.
                String tempEntityName = args[ii].getValue();
                if (tempEntityName != null && tempEntityName.length() != 0) {
                    entityName = tempEntityName;
                }
            }
            else if (name.equals(ARG_TYPE)) {
                String tempTypeDescriptor = args[ii].getValue();
                if (tempTypeDescriptor != null && tempTypeDescriptor.length() != 0) {
                    // Only the raw text is stored here; parsing waits for the first
                    // getTypeDescriptor call.
                    setIncludeSrlPropertyType(tempTypeDescriptor);
                }
                else {
                    typeNotAvailable = args[ii].isNotAvailable();
                    typeNotAvailableReason = args[ii].getNotAvailableReason();
                }
            }
            else if (name.equals(ARG_INCLUDE_STATICS)) {
                String tempIncludeStatics = args[ii].getValue();
                if (tempIncludeStatics != null) {
                    // Boolean.valueOf yields true only for "true" in any letter case, so values
                    // such as "yes" or "1" switch statics off.
                    includeStatics = Boolean.valueOf(tempIncludeStatics).booleanValue();
                }
                else {
                    // Only a null value records the not-available state; an empty string is not
                    // null and parses to false instead.
                    includeStaticsNotAvailable = args[ii].isNotAvailable();
                    includeStaticsNotAvailableReason = args[ii].getNotAvailableReason();
                }
            }
            else if (name.equals(ARG_INCLUDE_NONSTATICS)) {
                String tempIncludeNonStatics = args[ii].getValue();
                if (tempIncludeNonStatics != null) {
                    includeNonStatics =
                            Boolean.valueOf(tempIncludeNonStatics).booleanValue();
                }
                else {
                    includeNonStaticsNotAvailable = args[ii].isNotAvailable();
                    includeNonStaticsNotAvailableReason =
                            args[ii].getNotAvailableReason();
                }
            }
            else if (name.equals(ARG_CASE_SENSITIVE_SORTING)) {
                // This flag has no not-available tracking; a null value just keeps the default
                // false.
                String sensitiveFlag = args[ii].getValue();
                if (sensitiveFlag != null) {
                    caseSensitiveSorting = Boolean.valueOf(sensitiveFlag).booleanValue();
                }
            }
            else if (name.equals(ARG_FILTER)) {
                // The cast requires filter arguments to arrive as NdProviderStaticMultiArg; each
                // filter argument yields one class name and one set of exclusions.
                NdProviderStaticMultiArg filterArg = (NdProviderStaticMultiArg)args[ii];
                NdProviderStaticArg[] filterValues = filterArg.getAllValues();
                // Fresh vectors per filter argument; they become a new Filter's contents or are
                // merged into an existing Filter below.
                Vector excludedProperties = new Vector();
                Vector propertyNameAndTypes = new Vector();
                Vector excludedLists = new Vector();
                String className = null;
                // Sub-arguments with other names are skipped; when filtered-class occurs more than
                // once, the last value wins.
                for (int jj=0; jj<filterValues.length; jj++) {
                    String filterName = filterValues[jj].getName();
                    if (filterName.equals(ARG_FILTERED_CLASS)) {
                        className = filterValues[jj].getValue();
                    }
                    else if (filterName.equals(ARG_PROPERTY)) {
                        excludedProperties.addElement(filterValues[jj].getValue());
                    }
                    else if (filterName.equals(ARG_LIST)) {
                        excludedLists.addElement(filterValues[jj].getValue());
                    }
                    else if (filterName.equals(ARG_PROPERTY_NAME_AND_TYPE)) {
                        PropertyNameTypeCriteria nameTypeCriteria = new PropertyNameTypeCriteria();
                        // A property-name-type entry is itself a multi-argument; its property-name
                        // and property-type children each overwrite the criterion's field, so the
                        // last of each wins.
                        NdProviderStaticMultiArg filterNameTypeArg = (NdProviderStaticMultiArg)filterValues[jj];
                        NdProviderStaticArg[] propertyNameAndTypeValues = filterNameTypeArg.getAllValues();
                        for (int kk = 0; kk < propertyNameAndTypeValues.length; kk++) {
                            String propertyNameAndTypeValueName = propertyNameAndTypeValues[kk].getName();
                            if (ARG_PROPERTY_NAME.equals(propertyNameAndTypeValueName)) {
                                nameTypeCriteria.setPropertyName(propertyNameAndTypeValues[kk].getValue());
                            }
                            else if (ARG_PROPERTY_TYPE.equals(propertyNameAndTypeValueName)) {
                                nameTypeCriteria.setPropertyType(propertyNameAndTypeValues[kk].getValue());
                            }
                        }
                        // only accept criteria if the property name or the property type is set
                        if (nameTypeCriteria.getPropertyName() != null || nameTypeCriteria.getPropertyType() != null) {
                            propertyNameAndTypes.addElement(nameTypeCriteria);
                        }
                    }
                }
                // Without a class name the exclusions gathered for this filter are discarded and
                // only the flag survives, to be reported by constructPropertiesList.
                if (className == null) {
                    filterClassNameNotAvailable = true;
                }
                else {
                    // A second filter for an already known class adds its names, criteria and list
                    // items to the existing Filter, and its list templates are resolved against
                    // the second argument.
                    Filter currentFilter = (Filter)filters.get(className);
                    if (currentFilter == null) {
                        Filter newFilter = new Filter(context, args[ii],
                                                      propertyNameAndTypes,
                                                      excludedProperties,
                                                      excludedLists);
                        filters.put(className, newFilter);
                    }
                    else {
                        currentFilter.addProperties(excludedProperties);
                        currentFilter.addPropertyNameAndTypes(propertyNameAndTypes); 
                        currentFilter.addLists(context, args[ii], excludedLists);
                    }                       
                }
            }
        }
    }

    /**
     * Contains the criteria used when filtering properties based on name and/or datatype of property. 
     * An instances of this class can be built from the subargs within the 'filter'-multivalued argument
     * Meaning one filter can have zero or more propertry name and type criteria.
     * An object of this class represents at least one of the properties name and datatype
     * (wildcards are optional). If either is not set the property will only be filtered on the other attribute
     *
     */
    private class PropertyNameTypeCriteria  {

        /**
         * Name pattern to match in filtering. Not required, can contain wildcards(* and ?)
         */
        private String propertyName;
        /**
         * Property Datatype to match in filtering. Not required, requires full datatype name,
         * i.e. no wildcards.
         */
        private String propertyType;
        
        /**
         * @return Returns the propertyName.
         */
        public String getPropertyName() {
            return propertyName;
        }
        /**
         * @param propertyName The propertyName to set.
         */
        public void setPropertyName(String propertyName) {
            this.propertyName = propertyName;
        }
        /**
         * @return Returns the propertyType.
         */
        public String getPropertyType() {
            return propertyType;
        }
        /**
         * @param propertyType The propertyType to set.
         */
        public void setPropertyType(String propertyType) {
            this.propertyType = propertyType;
        }
    }
    
    /**
     * Per-class exclusion set built from one or more filter arguments. excludedNames holds
     * explicit property names and the allowed values of list templates together. The String[]
     * overload of filterProperties removes exact names only. The Vector overload also applies the
     * name-type criteria and treats every excluded name as a wildcard pattern.
     */
    public class Filter {
        private Hashtable excludedNames; // a union set of properties and names of lists.
        private Vector nameTypeCriteria; // Information regarding nameTypecriteria (name and datatype) to be met for filtering property out.

        public Filter(NdProviderContext context, NdProviderStaticArg filterArg,
                      Vector propertyCriteria, Vector properties, Vector lists)
                throws NdTemplateException {
            // Sizes the table for the expected names at load factor 1.0, counting each list as ten
            // names; for 3 properties and 2 lists, ((3 + 20) / 2) * 2 + 1 = 23. The / 2 * 2 + 1
            // always makes the capacity odd.
            int hashInit = ((properties.size() + (lists.size() * 10)) / 2) * 2 + 1;
            excludedNames = new Hashtable(hashInit, 1.0f);
            // The caller's vector is stored, not copied, so later addPropertyNameAndTypes calls
            // append into that same vector.
            nameTypeCriteria = propertyCriteria;
            // will be initialized by addProperties/addLists
            addProperties(properties);
            addLists(context, filterArg, lists);
        }

        /**
         * Adds name and type criteria used when evaluating if a property should be filtered out
         */
        public void addPropertyNameAndTypes(Vector criteria) {
            // Appends criteria without removing duplicates; a duplicate only repeats a check in
            // matchesNameTypeCriteria.
            for (Enumeration properties = criteria.elements();
                 properties.hasMoreElements();) {
                Object criteriaDescr = properties.nextElement();
                nameTypeCriteria.addElement(criteriaDescr);               
            }
        }

        /**
         * Duplicate names collapse because each name is its own Hashtable key; Hashtable rejects
         * null, so a property sub-argument with a null value makes put throw NullPointerException.
         */
        public void addProperties(Vector properties) {
            for (Enumeration propertyKeys = properties.elements();
                 propertyKeys.hasMoreElements();) {
                Object key = propertyKeys.nextElement();
                excludedNames.put(key, key);
            }
        }

        public void addLists(NdProviderContext context, NdProviderStaticArg filterArg,
                             Vector lists) throws NdTemplateException {
            // If this same provider instance is already expanding lists in this context, looking
            // up a list here would loop, so a recursive-invocation exception is thrown instead.
            if (context.isInvoked(NdClassPropertiesProvider.this, ADD_LISTS)) {
                throw new NdProviderRecursiveInvocationException(
                        NdClassPropertiesProvider.this, context);
            }
            Enumeration listArgs = lists.elements();
            NdRepositoryItemReference listRef = null;
            try {
                // The invoker mark is set before any lookup and removed in the outer finally, so
                // it is cleared whether the loop ends normally or through an exception.
                context.setInvoker(NdClassPropertiesProvider.this, ADD_LISTS);
                while (listArgs.hasMoreElements()) {
                    NdValuedTemplate listDef = null;
                    try {
                        // Each list name becomes a repository reference and is looked up with the
                        // filter argument as referrer; the template must be valued and its
                        // provider must be an NdConstrainedListProvider.
                        listRef = createRepositoryItemReference(context,
                                                (String)listArgs.nextElement());
                        listDef = (NdValuedTemplate)context.lookupTemplate(listRef, filterArg);
                        NdConstrainedListProvider listProvider =
                                (NdConstrainedListProvider)listDef.getProvider(false);
                        // The list's allowed values become excluded names; a null array adds
                        // nothing.
                        String[] listItems = listProvider.getAllowedInstantiationValues(context);
                        for (int ii=0; listItems != null && ii<listItems.length; ii++) {
                            excludedNames.put(listItems[ii], listItems[ii]);
                        }
                    }
                    catch (ClassCastException e) {
                        // A ClassCastException from either cast means the referenced template is
                        // not a constrained list; listRef in the message names the reference being
                        // processed.
                        throw new NdTemplateException(
                                NdStrings.formatOne(
                                    "DelegatedTemplateNotConstrained", listRef));
                    }
                    catch (NdInvalidTemplateException e) {
                        throw new NdTemplateException(e);
                    }
                    catch (NdProviderRecursiveInvocationException e) {
                        // A recursion raised for the template now being evaluated means a filter
                        // list leads back to this template, and it is reported as a circular
                        // filter; a recursion that belongs to another template is rethrown for an
                        // outer level to handle.
                        NdValuedTemplate template = context.getValuedTemplate();
                        if (template != e.getTemplate()) {
                            throw e;
                        }
                        throw new NdTemplateException(
                                e, NdStrings.formatOne(
                                    "CircularClassPropertiesFilter",
                                    TemplateLocationNames.describeTemplate(template)));
                    }
                    finally {
                        // The provider from getProvider is released for every list whose lookup
                        // succeeded, even when reading its values failed.
                        if (listDef != null) {
                            listDef.releaseProvider();
                        }
                    }
                }
            }
            finally {
                context.removeInvoker(NdClassPropertiesProvider.this, ADD_LISTS);
            }
        }

        /**
         * Keeps the names not excluded by exact match, in their original order, without wildcards
         * or name-type criteria; for ["id","name","tmp1"] with "tmp1" excluded the result is
         * ["id","name"].
         */
        public String[] filterProperties(String[] properties) {
            Vector copy = new Vector();
            for (int ii=0; ii<properties.length; ii++) {
                if (excludedNames.get(properties[ii]) == null) {
                    copy.addElement(properties[ii]);
                }
            }
            String[] result = new String[copy.size()];
            copy.copyInto(result);
            return result;
        }

        /**
         * Removes matching properties from the given vector in place, in three passes: name-type
         * criteria, then exact excluded names, then each excluded name used as a wildcard pattern.
         */
        public void filterProperties(Vector properties) {
            if (nameTypeCriteria.size() > 0) {
                for (int ii=0; ii<properties.size(); ii++) {
                    if (matchesNameTypeCriteria((NdExternalProperty)properties.elementAt(ii))) {
                        // The post-decrement keeps ii on the element that shifted into the removed
                        // slot, so the following element is not skipped.
                        properties.removeElementAt(ii--);
                    }
                }                
            }
            
            // propertyNames stays parallel to properties: both lose the entry at the same index,
            // so ii and jj address the same property in each.
            Vector propertyNames = new Vector(properties.size());
            int ii;
            for (ii=0; ii<properties.size(); ii++) {
                NdExternalProperty property = (NdExternalProperty)properties.elementAt(ii);
                propertyNames.addElement(property.getName());
            }
            for (ii=0; ii<propertyNames.size(); ii++) {
                if (excludedNames.get(propertyNames.elementAt(ii)) != null) {
                    properties.removeElementAt(ii);
                    propertyNames.removeElementAt(ii--);
                }
            }
            // filter with wildcards        
            Enumeration filterNames = excludedNames.keys();
            // Every excluded name is tried as a pattern against each remaining name; an excluded
            // "tmp*" removes both "tmpCount" and "tmp". The loop ends early once no property is
            // left, and names without * or ? find nothing here after the exact pass.
            while (filterNames.hasMoreElements() && properties.size() > 0) {
                // Every key comes from an argument value or a list item, both strings, so the cast
                // holds.
                String currentFilter = (String)filterNames.nextElement();
                for (int jj=0; jj<propertyNames.size(); jj++) {
                    if (NdClassPropertiesProvider.wildcardMatch(
                            (String)propertyNames.elementAt(jj),
                            currentFilter)) {
                        properties.removeElementAt(jj);
                        propertyNames.removeElementAt(jj--);
                    }
                }
            }
        }
        
        /**
         * Determine whether a given property matches any of the name and type criteria of this filter.
         * Both propertytype and propertyname are only considered criteria if they're set.
         * @return True if there exists one (or more) criteria (comprised of nameTypeCriteria objects)
         * matched by the given property
         */
        private boolean matchesNameTypeCriteria(NdExternalProperty property) {
            // Criteria combine as OR, while name and type inside one criterion combine as AND. For
            // example, {name "tmp*"} alone removes every property whose name starts with tmp,
            // whatever its type, whereas adding a type requires both to match. Types are compared
            // exactly and case-sensitively against the name PropertyTypeNames gives.
            if (nameTypeCriteria != null && nameTypeCriteria.size() > 0) {
                String pType = PropertyTypeNames.getTypeName(property.getPropertyType());
                String pName = property.getName();
                for (int i = 0; i < nameTypeCriteria.size(); i++) {                    
                    boolean pNameOK = false;
                    boolean pTypeOK = false;
                    PropertyNameTypeCriteria criteria = (PropertyNameTypeCriteria)nameTypeCriteria.elementAt(i);                    
                    // A blank value counts as unset, so a criterion whose stored values are all
                    // blank or whitespace matches every property even though setArgs accepted it
                    // as non-null.
                    if (criteria.getPropertyType() == null || criteria.getPropertyType().trim().length() == 0) {
                        // no check performed on type. type is not set        
                        pTypeOK = true;    
                    }
                    else if (pType != null && pType.equals(criteria.getPropertyType())) {                        
                        pTypeOK = true;
                    }    
                    if (criteria.getPropertyName() == null || criteria.getPropertyName().trim().length() == 0) {
                        // no check performed on name. name is not set        
                            pNameOK = true; 
                    }
                    else if (NdClassPropertiesProvider.wildcardMatch(pName , criteria.getPropertyName())) {
                        // name matched property name using wildcard pattern matching in case a wildcard was used
                        pNameOK = true; 
                    }
                    if (pTypeOK && pNameOK) {
                        return true;                    
                    }                                        
                }
            }
            return false;
        }
    }

    // NdEntityPropertiesProvider methods

    protected TemplateDescriptorCache getPropertiesCache() {
        return propertiesCache;
    }

    /**
     * Statics come first when includeStatics is set, then instance properties when
     * includeNonStatics is set, each in descriptor order, and filtering follows; with both flags
     * false the result is empty.
     */
    protected String[] constructPropertiesList(
            NdProviderContext context, NdPropertyDescriptor[] instanceProperties,
            NdPropertyDescriptor[] staticProperties, ObjectModelResolver resolver,
            NdStructuredTemplate template, String[] names) throws NdTemplateException {
        // A vector stays null when its flag is off, and the null checks below treat it as
        // contributing nothing.
        Vector staticResult = null;
        Vector instanceResult = null;
        if (includeStatics) {
            staticResult = includeProperties(staticProperties, resolver);
        }
        if (includeNonStatics) {
            instanceResult = includeProperties(instanceProperties, resolver);
        }
        String[] staticNames = null;
        if (staticResult != null) {
            staticNames = new String[staticResult.size()];
            staticResult.copyInto(staticNames);
        }
        String[] instanceNames = null;
        if (instanceResult != null) {
            instanceNames = new String[instanceResult.size()];
            instanceResult.copyInto(instanceNames);
        }

        int propertyCount = 0;
        if (staticResult != null) {
            propertyCount = staticResult.size();
        }
        if (instanceResult != null) {
            propertyCount += instanceResult.size();
        }
        // The length is the sum of both counts and instance names go after the statics; with
        // statics ["MAX"] and instance ["id","name"] the result is ["MAX","id","name"] before
        // filtering.
        String[] result = new String[propertyCount];
        if (staticNames != null) {
            System.arraycopy(staticNames, 0, result, 0, staticNames.length);
        }
        if (instanceNames != null) {
            System.arraycopy(instanceNames, 0, result,
                             (staticNames != null) ? staticNames.length : 0,
                             instanceNames.length);
        }
        // A filter without filtered-class is reported only here, after the lists are built.
        if (filterClassNameNotAvailable) {
            missingArgument(ARG_FILTERED_CLASS, context);
        }
        // Filters are applied once for each class name of this entity that has a filter, and each
        // pass narrows the previous result.
        if (filters.size() != 0) {
            // Each entry of names is looked up in filters, so a filter registered for a class
            // absent from names has no effect. Only the String[] overload runs on this path, so
            // exclusion here is by exact name.
            String[] possibleFilters = names;
            for (int ii=0; ii<possibleFilters.length; ii++) {
                Filter filter = (Filter)filters.get(possibleFilters[ii]);
                if (filter != null) {
                    result = filter.filterProperties(result);
                }
            }
        }
        return result;
    }

    /**
     * With no type every property is kept. With array, fixed array or association, properties of
     * that shape are kept. Any other property, and every property for other type texts, is kept
     * only when a resolver is present and reports it assignable; with a null resolver only the
     * shape branches add names.
     */
    protected Vector includeProperties(NdPropertyDescriptor[] properties,
                                       ObjectModelResolver resolver) {
        // getTypeDescriptor parses on first use and caches, so the type is resolved once per call
        // and not per property.
        SrlType type = getTypeDescriptor();
        Vector result = new Vector(properties.length);
        for (int ii=0; ii<properties.length; ii++) {
            // array selects non-fixed arrays and fixed array selects fixed ones, so at most one of
            // these branches applies to a property.
            if (type != null && type.toString().equals(arrayType) &&
                    properties[ii].getType().isArray() &&
                    !properties[ii].getType().isFixed()) {
                result.addElement(properties[ii].getName());
            }
            else if (type != null && type.toString().equals(fixedArrayType) &&
                    properties[ii].getType().isArray() &&
                    properties[ii].getType().isFixed()) {
                result.addElement(properties[ii].getName());
            }
            else if (type != null && type.toString().equals(associationType) &&
                    properties[ii].getType().isAssociation()) {
                result.addElement(properties[ii].getName());
            }
            else if (type == null || (resolver != null &&
                    resolver.isPropertyAssignable(properties[ii], type))) {
                result.addElement(properties[ii].getName());
            }
         }
         return result;
    }

    /**
     * Checks run in a fixed order, so their reports come in that order: template reference, then
     * template lookup and kind, then class name. After those come the not-available reasons of
     * include-statics, include-nonstatics and type.
     */
    protected NdStructuredTemplate checkArgumentsAndGetTemplate(
            NdProviderContext context) throws NdTemplateException {
        NdStructuredTemplate template;
        try {
            if (getTemplateRef(context) == null) {
                missingArgument("template", context);
            }
            // A template of the wrong kind shows up as a ClassCastException from this cast and is
            // reported as NotAStructuredTemplate; templateArg goes along as referring argument.
            template = (NdStructuredTemplate)
                context.lookupTemplate(getTemplateRef(context), templateArg);
            // lookupTemplate returning null, as opposed to throwing, is reported as an unlocatable
            // template using the described reference.
            if (template == null) {
                throw new NdTemplateException(
                        NdStrings.formatOne(
                            "UnableToLocateTemplate",
                            TemplateLocationNames.describeReference(getTemplateRef(context),
                                              context.getTemplateManager().
                                                      getRepository())));
            }
        }
        catch (NdInvalidTemplateException e) {
            throw new NdTemplateException(e);
        }
        catch (ClassCastException e) {
            throw new NdTemplateException(
        	    NdStrings.formatOne(
                   "NotAStructuredTemplate",
                   TemplateLocationNames.describeReference(getTemplateRef(context),
                                     context.getTemplateManager().getRepository())));
         }

        if (getEntityName() == null) {
            missingArgument(ARG_CLASS, context);
        }
        if (includeStaticsNotAvailable) {
            missingDynamicArgument(ARG_INCLUDE_STATICS, context,
                                   includeStaticsNotAvailableReason);
        }
        if (includeNonStaticsNotAvailable) {
            missingDynamicArgument(ARG_INCLUDE_NONSTATICS, context,
                                   includeNonStaticsNotAvailableReason);
        }
        if (typeNotAvailable) {
            missingDynamicArgument(ARG_TYPE, context, typeNotAvailableReason);
        }
        return template;
    }

    protected ObjectModelResolver getSrlTypeHierarchy(
        NdProviderContext context, NdStructuredTemplate template) throws NdTemplateException {
            // Get the hierarchy, but only if there's a type descriptor. Since the hierarchy
            // is designed to resolve SRLTypes if there isn't a type descriptor then it's
            // not needed.
            ObjectModelResolver hierarchy = null;
            if (getTypeDescriptor() != null) {
                NdInstantiationElement element = context.getCurrentElement();
                // The root template comes from the current element's instantiation when an element
                // exists, otherwise from the given template's root; the cached state is looked up
                // for that root.
                NdTemplate rootTemplate = (element != null) ?
                    element.getInstantiation().getTemplate() :
                    template.getRootTemplate();
                hierarchy = typeHierarchyCache.getState(rootTemplate);
                // A cached hierarchy marked dynamic is replaced by one loaded from the current
                // instantiation, so that instantiation's definitions are seen; without a current
                // element the cached one is returned even when dynamic.
                if (hierarchy.isDynamic() && element != null) {
                    hierarchy = new ObjectModelResolver();
                    hierarchy.loadInstantiation(element.getInstantiation());
                }
            }

            return hierarchy;
    }

    protected NdRepositoryItemReference getTemplateRef(NdProviderContext context)
            throws NdTemplateException {
        // Built at most once per reset; a null or empty template value leaves the reference null,
        // which checkArgumentsAndGetTemplate reports as a missing template.
        if (templateRef == null && templateArg != null) {
            String ref = templateArg.getValue();
            if (ref != null && ref.length() != 0) {
                templateRef = createRepositoryItemReference(context, ref);
            }
        }
        return templateRef;
    }

    protected DynamicEntityProvider getContentDeterminator() {
        return this;
    }

    // Access and Change of Provider State Variables

    protected String getEntityName() {
        return entityName;
    }

    protected void setEntityName(String name) {
        entityName = name;
    }

    protected String getIncludeSrlPropertyType() {
        return includeSrlPropertyType;
    }

    protected void setIncludeSrlPropertyType(String name) {
        includeSrlPropertyType = name;
    }

    protected SrlType getTypeDescriptor() {
        // Parsed on first request and cached until reset; text that SrlType.parse rejects is
        // wrapped as a ScalarTypeName instead of failing, so any type text yields a descriptor.
        if (typeDescriptor == null && includeSrlPropertyType != null) {
            try {
                typeDescriptor = SrlType.parse(includeSrlPropertyType);
            }
            catch (NdTypeParsingException e) {
                typeDescriptor = new ScalarTypeName(includeSrlPropertyType);
            }
        }
        return typeDescriptor;
    }

    protected boolean isTypeNotAvailable() {
        return typeNotAvailable;
    }

    protected void setTypeNotAvailable(boolean value) {
        typeNotAvailable = value;
    }

    protected NdTemplateException getTypeNotAvailableReason() {
        return typeNotAvailableReason;
    }

    protected void setTypeNotAvailableReason(NdTemplateException e) {
        typeNotAvailableReason = e;
    }

    protected boolean isStaticsIncluded() {
        return includeStatics;
    }

    protected void setStaticsIncluded(boolean value) {
        includeStatics = value;
    }

    protected boolean isStaticsIncludedNotAvailable() {
        return includeStaticsNotAvailable;
    }

    protected void setStaticsIncludedNotAvailable(boolean value) {
        includeStaticsNotAvailable = value;
    }

    protected NdTemplateException getStaticsIncludedNotAvailableReason() {
        return includeStaticsNotAvailableReason;
    }

    protected void setStaticsIncludedNotAvailableReason(NdTemplateException e) {
        includeStaticsNotAvailableReason = e;
    }

    protected boolean isNonStaticsIncluded() {
        return includeNonStatics;
    }

    protected void setNonStaticsIncluded(boolean value) {
        includeNonStatics = value;
    }

    protected boolean isNonStaticsIncludedNotAvailable() {
        return includeNonStaticsNotAvailable;
    }

    protected void setNonStaticsIncludedNotAvailable(boolean value) {
        includeNonStaticsNotAvailable = value;
    }

    protected NdTemplateException getNonStaticsIncludedNotAvailableReason() {
        return includeNonStaticsNotAvailableReason;
    }

    protected void setNonStaticsIncludedNotAvailableReason(NdTemplateException e) {
        includeNonStaticsNotAvailableReason = e;
    }

    protected boolean isCaseSensitiveSorting() {
        return caseSensitiveSorting;
    }

    protected void setCaseSensitiveSorting(boolean value) {
        caseSensitiveSorting = value;
    }

    protected boolean isFilterClassNameNotAvailable() {
        return filterClassNameNotAvailable;
    }

    /**
     * Returns the live table, so changes through it alter this provider's filtering directly.
     */
    protected Hashtable getFilters() {
        return filters;
    }

    protected void setFilters(Hashtable filters) {
        // Replaces the table outright; reset later clears whichever table is installed.
        this.filters = filters;
    }

    // Template structures parsing service

    protected EntityPropertiesDescriptor
            gatherPropertiesFromSections(NdContentSection staticItems,
                                         DynamicContentSection contentSection,
                                         NdStructuredTemplate template,
                                         ObjectModelResolver hierarchy)
                        throws NdTemplateException {

        // Classes defined in the template contribute only instance properties and their own names,
        // from the starting class upward. The first class not found in the template is resolved in
        // the external model, which adds instance and static properties and the names of that
        // class and its superclasses. Example: Order with type Base, Base external, gives
        // classNames Order, Base, then Base's superclasses.
        Vector instanceProperties = new Vector();
        Vector staticProperties = new Vector();
        Vector classNames = new Vector();


        //If template is ascending a module class, collect the class name and
        //  the properties
        String currentClass = getEntityName();
        while (currentClass != null) {
            NamedContentExtractor xtractor = new NamedContentExtractor();
            NdNamedContent classDef = null;
            // Each class section is searched first in staticItems, when given, then in
            // contentSection, so a static definition takes precedence over a dynamic one with the
            // same name.
            if (staticItems != null) {
                classDef = xtractor.findSection(
                                staticItems,
                                "class",
                                "name",
                                currentClass);
            }
            if (classDef == null) {
                classDef = xtractor.findSection(
                                contentSection,
                                "class",
                                "name",
                                currentClass);
            }

            if (classDef != null) {
                classNames.addElement(currentClass);
                NdNamedContent[] properties =
                        xtractor.findNamedContents(classDef, "property");
                for (int ii=0; ii<properties.length; ii++) {
                    NdNamedContent[] names =
                            xtractor.findNamedContents(properties[ii], "name");
                    // Only the first name child counts; a property without a non-empty name, or
                    // without a non-empty type from getEntityPropertyType, is skipped.
                    if (names.length != 0) {
                        String name = xtractor.extractText(names[0]);
                        if (name.length() != 0) {
                            String propertyType = getEntityPropertyType(properties[ii]);
                            if (propertyType != null && propertyType.length() != 0) {
                                // Template properties are created without the hierarchy, unlike
                                // the external ones made in addPropertyDescriptors.
                                instanceProperties.addElement(new NdPropertyDescriptor(
                                                                    name, propertyType));
                            }
                        }
                    }
                }
                NdNamedContent[] types =
                        xtractor.findNamedContents(classDef, "type");
                // The first type child names the next class; a class with no type ends the chain
                // with currentClass null, which skips the external lookup.
                if (types.length != 0) {
                    currentClass = xtractor.extractText(types[0]);
                }
                else {
                    // module ascension has ended
                    currentClass = null;
                }
            }
            else {
                // not in the current template
                break;
            }
        }

        // Continue class ascension using the external object model
        if (currentClass != null) {
            // Reached only when the chain stopped at a class absent from the template, leaving its
            // name in currentClass; it is resolved against the root template, and a null result
            // just ends the chain with the properties gathered so far.
            NdExternalClass cls =
                    externalClassLookup.resolveExternalClass(
                            template.getRootTemplate(), currentClass);
            if (cls != null) {
                try {
                    addPropertyDescriptors(
                            instanceProperties,
                            NdExternalClassBase.getAllAccessibleProperties(cls),
                            hierarchy);
                    addPropertyDescriptors(
                            staticProperties,
                            NdExternalClassBase.getAllAccessibleStaticProperties(cls),
                            hierarchy);
                }
                catch (NdInconsistentPropertySignatureException e) {
                    // A property signature conflict in the external class becomes a template error
                    // naming that class.
                    throw new NdTemplateException(
                            e, NdStrings.formatOne(
                                "CouldNotListPropertiesForClass", cls.getName()));
                }
                // cls is reused to climb superclasses, appending each name from the resolved class
                // up to the top.
                while (cls != null) {
                    classNames.addElement(cls.getName());
                    cls = cls.getSuperclass();
                }
            }
        }
        // The dynamic flag comes from the content section alone.
        return new EntityPropertiesDescriptor(instanceProperties, staticProperties,
                                         classNames, contentSection.isDynamic());
    }

    private void addPropertyDescriptors(Vector results,
                                        NdExternalProperty[] properties,
                                        ObjectModelResolver hierarchy)
            throws NdTemplateException {
        // Adds a descriptor for every property that is not hidden, naming its type with
        // PropertyTypeNames and binding it to the given hierarchy, which is null when no type
        // argument is set.
        for (int ii=0; ii<properties.length; ii++) {
            if (!properties[ii].isHidden()) {
                String type = PropertyTypeNames.getTypeName(properties[ii].getPropertyType());
                results.addElement(new NdPropertyDescriptor(properties[ii].getName(),
                                                            type, hierarchy));
            }
        }
    }

    // DynamicEntityProvider Interface

    public boolean isObjectModelDynamic(NdPlaceholder placeholder) {
        // True for a placeholder forming a class name or a property name in a class definition:
        // its named parent is name, and above that lies either class, or property inside
        // properties inside class. A placeholder under class > properties > property > name
        // answers true; one under property > type answers false.
        NdNamedContent parent = getNamedParent(placeholder);
        String parentName = (parent != null) ? parent.getName() : null;
        if (parentName != null && parentName.equals("name")) {

            NdNamedContent grandParent = getNamedParent(parent);
            String grandParentName =
                    (grandParent != null) ? grandParent.getName() : null;
            // A placeholder under class > name is the class's own name.
            if (grandParentName != null && grandParentName.equals("class")) {
                return true;
            }

            else if (grandParentName != null &&
                        grandParentName.equals("property")) {
                NdNamedContent greatGrandParent = getNamedParent(grandParent);
                if (greatGrandParent != null &&
                        greatGrandParent.getName().equals("properties")) {
                    NdNamedContent topParent = getNamedParent(greatGrandParent);
                    if (topParent != null && topParent.getName().equals("class")) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public boolean isObjectModelDynamic(NdContentContainer parent) {
        // For a container the answer is true when it holds any class content, or any property
        // whose named parent is properties lying under class.
        NamedContentExtractor extractor = new NamedContentExtractor();
        NdNamedContent[] subItems = extractor.findNamedContents(
                                            parent, "class");
        if (subItems.length != 0) {
            return true;
        }

        subItems = extractor.findNamedContents(parent, "property");
        for (int ii=0; ii<subItems.length; ii++) {
            NdNamedContent grandParent = getNamedParent(subItems[ii]);
            if (grandParent != null && grandParent.getName().equals("properties")) {
                NdNamedContent greatGrandParent = getNamedParent(grandParent);
                if (greatGrandParent != null &&
                        greatGrandParent.getName().equals("class")) {
                    return true;
                }
            }
        }

        return false;
    }

    public Object getDeterminatorType() {
        return determinatorType;
    }

    public String[] getDynamicEntityNames() {
        return dynamicEntityNames;
    }

    // Introspection Methods

    public String getDisplayName(NdProviderContext context)
            throws NdTemplateException {
        return NdStrings.getString("ClassPropertiesProviderDisplayName");
    }

    public String getDescription(NdProviderContext context)
            throws NdTemplateException {
        return NdStrings.getString("ClassPropertiesProviderDescription");
    }

    public String getDisplayKey(NdProviderContext context)
            throws NdTemplateException {
        return "ClassPropertiesProvider";
    }

    /**
     * Design arguments are listed in the order template, class, type, include-statics,
     * include-nonstatics, case-sensitive sorting, filter, using the same names that setArgs reads.
     */
    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context)
            throws NdTemplateException {
        Vector designArgs = new Vector();

        // Template
        NdDesignProviderStructuredTemplateArg templateArgDescr =
                new NdDesignProviderStructuredTemplateArg("template");
        templateArgDescr.setDisplayName(
                NdStrings.getString("ClassPropertiesTemplateArgDisplayName"));
        templateArgDescr.setDescription(
                NdStrings.getString("ClassPropertiesTemplateArgDescription"));
        // The template argument accepts global, local and imported templates, limited by the
        // allowed and disallowed family names set below.
        templateArgDescr.setGlobalTemplateAllowed(true);
        templateArgDescr.setLocalTemplateAllowed(true);
        templateArgDescr.setTemplateImported(true);
        templateArgDescr.setMandatory(true);
        String[] allowedFamilies = {"Project Items Template"};
        String[] disallowedFamilies = {"Decision Table Template"};
        templateArgDescr.setAllowedTemplateFamilies(allowedFamilies);
        templateArgDescr.setDisallowedTemplateFamilies(disallowedFamilies);
        designArgs.addElement(templateArgDescr);

        // Class
        NdDesignProviderSrlTypeArg classArgDescr =
                new NdDesignProviderSrlTypeArg(ARG_CLASS);
        classArgDescr.setDisplayName(
                NdStrings.getString("ClassPropertiesClassArgDisplayName"));
        classArgDescr.setDescription(
                NdStrings.getString("ClassPropertiesClassArgDescription"));
        // class and filtered-class carry the same type flags, while type and property-type share
        // another value; the class choice is declared dependent on the template argument.
        classArgDescr.setTypeFlags(26);
        classArgDescr.setDependentArgName("template");
        classArgDescr.setMandatory(true);
        designArgs.addElement(classArgDescr);

        // Type
        NdDesignProviderSrlTypeArg typeArgDescr =
                new NdDesignProviderSrlTypeArg(ARG_TYPE);
        typeArgDescr.setDisplayName(
                NdStrings.getString("ClassPropertiesTypeNameArgDisplayName"));
        typeArgDescr.setDescription(
                NdStrings.getString("ClassPropertiesTypeNameArgDescription"));
        typeArgDescr.setTypeFlags(27);
        typeArgDescr.setMandatory(false);
        designArgs.addElement(typeArgDescr);

        // IncludeStatics
        NdDesignProviderBooleanArg includeStaticsArgDescr =
                new NdDesignProviderBooleanArg(ARG_INCLUDE_STATICS, false);
        // The boolean defaults false, true and false for include-statics, include-nonstatics and
        // case-sensitive sorting match the values reset assigns.
        includeStaticsArgDescr.setDisplayName(
                NdStrings.getString("ClassPropertiesIncludeStaticsArgDisplayName"));
        includeStaticsArgDescr.setDescription(
                NdStrings.getString("ClassPropertiesIncludeStaticsArgDescription"));
        includeStaticsArgDescr.setMandatory(true);
        designArgs.addElement(includeStaticsArgDescr);

        NdDesignProviderBooleanArg includeNonStaticsArgDescr =
                new NdDesignProviderBooleanArg(ARG_INCLUDE_NONSTATICS, true);
        includeNonStaticsArgDescr.setDisplayName(
                NdStrings.getString(
                    "ClassPropertiesIncludeNonStaticsArgDisplayName"));
        includeNonStaticsArgDescr.setDescription(
                NdStrings.getString(
                    "ClassPropertiesIncludeNonStaticsArgDescription"));
        includeNonStaticsArgDescr.setMandatory(true);
        designArgs.addElement(includeNonStaticsArgDescr);
        
        NdDesignProviderBooleanArg caseSensitiveSortingArgDescr =
            new NdDesignProviderBooleanArg(ARG_CASE_SENSITIVE_SORTING, false);
        caseSensitiveSortingArgDescr.setDisplayName(
                NdStrings.getString(
                    "ClassPropertiesCaseSensitiveSortingArgDisplayName"));
        caseSensitiveSortingArgDescr.setDescription(
                NdStrings.getString(
                    "ClassPropertiesCaseSensitiveSortingArgDescription"));
        caseSensitiveSortingArgDescr.setMandatory(true);
        designArgs.addElement(caseSensitiveSortingArgDescr);
        

        // Filter
        NdDesignProviderSrlTypeArg filteredClassArgDescr =
                new NdDesignProviderSrlTypeArg(ARG_FILTERED_CLASS);
        filteredClassArgDescr.setDisplayKey("FilteredClass");
        filteredClassArgDescr.setDisplayName(
                NdStrings.getString(
                    "ClassPropertiesFilteredClassArgDisplayName"));
        filteredClassArgDescr.setDescription(
                NdStrings.getString(
                    "ClassPropertiesFilteredClassArgDescription"));
        filteredClassArgDescr.setTypeFlags(26);
        filteredClassArgDescr.setDependentArgName("template");
        filteredClassArgDescr.setMandatory(true);
        filteredClassArgDescr.setMultiple(false);

        NdDesignProviderSrlEntityArg filteredPropertyArgDescr =
                new NdDesignProviderSrlEntityArg(ARG_PROPERTY);
        filteredPropertyArgDescr.setDisplayKey("FilteredProperty");
        filteredPropertyArgDescr.setDisplayName(
                NdStrings.getString(
                    "ClassPropertiesPropertyArgDisplayName"));
        filteredPropertyArgDescr.setNewCmdName(
                NdStrings.getString(
                    "NewClassPropertiesPropertyArgDisplayName"));
        filteredPropertyArgDescr.setDescription(
                NdStrings.getString(
                    "ClassPropertiesPropertyArgDescription"));
        filteredPropertyArgDescr.setTypes(
                new String[] {"property"} );
        // Excluded property names are declared dependent on filtered-class and may repeat within
        // one filter.
        filteredPropertyArgDescr.setDependentArgNames(
                new String[] {ARG_FILTERED_CLASS} );
        filteredPropertyArgDescr.setMandatory(false);
        filteredPropertyArgDescr.setGroup(
                NdStrings.getString("ClassPropertiesPropertyArgDisplayName"));
        filteredPropertyArgDescr.setMultiple(true);

        NdDesignProviderValuedTemplateArg filteredListArgDescr =
                new NdDesignProviderValuedTemplateArg(ARG_LIST);
        filteredListArgDescr.setDisplayKey("FilteredPropertyList");
        filteredListArgDescr.setDisplayName(
                NdStrings.getString("ClassPropertiesListArgDisplayName"));
        filteredListArgDescr.setNewCmdName(
                NdStrings.getString("NewClassPropertiesListArgDisplayName"));
        filteredListArgDescr.setDescription(
                NdStrings.getString("ClassPropertiesListArgDescription"));
        filteredListArgDescr.setGlobalTemplateAllowed(true);
        filteredListArgDescr.setLocalTemplateAllowed(true);
        filteredListArgDescr.setMandatory(false);
        filteredListArgDescr.setGroup(
                NdStrings.getString("ClassPropertiesListArgDisplayName"));
        filteredListArgDescr.setMultiple(true);
        // Only list-valued templates are offered, in line with addLists, which casts each list
        // template's provider to NdConstrainedListProvider.
        filteredListArgDescr.setListValuedTemplateAllowed(true);
        filteredListArgDescr.setNonListValuedTemplateAllowed(false);
        
        NdDesignProviderMultiArg propertyNameAndTypeArg = buildPropertyNameTypeArg();

        // filter is just a multi arg.
        NdDesignProviderMultiArg filterArg = new NdDesignProviderMultiArg(ARG_FILTER);
        filterArg.setDisplayKey("Filter");
        filterArg.setDisplayName(
                NdStrings.getString("ClassPropertiesFilterArgDisplayName"));
        filterArg.setNewCmdName(
                NdStrings.getString("NewClassPropertiesFilterArgDisplayName"));
        filterArg.setDescription(
                NdStrings.getString("ClassPropertiesFilterArgDescription"));
        // The filter multi-argument groups the four sub-argument kinds that setArgs reads from
        // each filter value; the filter itself is optional and may repeat.
        filterArg.setArgumentDescriptors(new NdDesignProviderArg[] {
                filteredClassArgDescr,
                filteredPropertyArgDescr,
                filteredListArgDescr,
                propertyNameAndTypeArg}); 
            filterArg.setGroup(
                NdStrings.getString("ClassPropertiesFilterArgs"));
        filterArg.setMultiple(true);
        filterArg.setMandatory(false);
        designArgs.addElement(filterArg);
        
        NdDesignProviderArg[] designArgArray =
                new NdDesignProviderArg[designArgs.size()];
        // The array keeps the order in which the descriptors were added.
        designArgs.copyInto(designArgArray);
        return designArgArray;
    }
    
    /**
     * Builds the multi argument holding the property name and property type criteria of a filter.
     */
    private NdDesignProviderMultiArg buildPropertyNameTypeArg() {
        NdDesignProviderSrlEntityArg propertyNameDescriptor =
            new NdDesignProviderSrlEntityArg(ARG_PROPERTY_NAME);
        propertyNameDescriptor.setDisplayKey("FilteredProperty");
        propertyNameDescriptor.setDisplayName(
                NdStrings.getString(
                    "ClassPropertiesPropertyCriteriaArgDisplayName"));
        propertyNameDescriptor.setNewCmdName(
                NdStrings.getString(
                    "NewClassPropertiesPropertyArgDisplayName"));
        propertyNameDescriptor.setDescription(
                NdStrings.getString(
                    "ClassPropertiesPropertyArgDescription"));
        propertyNameDescriptor.setTypes(
                new String[] {"property"} );
        propertyNameDescriptor.setDependentArgNames(
                new String[] {ARG_FILTERED_CLASS} );
        // Within this sub-argument both name and type are declared mandatory and single, while
        // setArgs accepts a criterion with only one of them set.
        propertyNameDescriptor.setMandatory(true);
        propertyNameDescriptor.setGroup(
                NdStrings.getString("ClassPropertiesPropertyArgDisplayName"));
        propertyNameDescriptor.setMultiple(false);
            
        NdDesignProviderSrlTypeArg propertyTypeDescriptor =
                new NdDesignProviderSrlTypeArg(ARG_PROPERTY_TYPE);
        propertyTypeDescriptor.setDisplayKey("FilteredPropertyType");
        propertyTypeDescriptor.setDisplayName(NdStrings.getString(
                "ClassPropertiesPropertyTypeArgDisplayName"));
        propertyTypeDescriptor.setNewCmdName(
                NdStrings.getString("NewClassPropertiesPropertyTypeArgDisplayName"));
        propertyTypeDescriptor.setDescription(
                NdStrings.getString("ClassPropertiesPropertyTypeArgDescription"));
        propertyTypeDescriptor.setTypeFlags(27);
        propertyTypeDescriptor.setMandatory(true);
        propertyTypeDescriptor.setGroup(
                NdStrings.getString("ClassPropertiesPropertyArgDisplayName"));
        propertyTypeDescriptor.setMultiple(false);
            
        NdDesignProviderMultiArg propertyNameAndTypeArg = new NdDesignProviderMultiArg(ARG_PROPERTY_NAME_AND_TYPE);
        propertyNameAndTypeArg.setDisplayKey("FilteredPropertyType");
        propertyNameAndTypeArg.setMandatory(false);
        propertyNameAndTypeArg.setDisplayName(
                NdStrings.getString(
                    "PropertyNameAndTypeArgDisplayName"));
        propertyNameAndTypeArg.setNewCmdName(
                NdStrings.getString(
                    "PropertyNameAndTypeArgCmdName"));                    
        propertyNameAndTypeArg.setGroup(ARG_PROPERTY_NAME_AND_TYPE);
        // The whole property-name-type group is optional and may repeat, giving one criterion per
        // occurrence.
        propertyNameAndTypeArg.setMultiple(true);
        propertyNameAndTypeArg.setArgumentDescriptors(new NdDesignProviderArg[] {
                propertyNameDescriptor,
                propertyTypeDescriptor});
        return propertyNameAndTypeArg;        
    }
    
    /*
     * Wildcard matching with the following rules:
     * * matches any number of sequential characters, including zero.
     * ? matches any single character
     * All other characters are considered literals; * and ? cannot be escaped.
     * An expression without wildcards is compared directly; otherwise each character
     * of the expression is matched recursively against the value.
     * @param value The value to match to the expression. 
     * @param wildcardExpression Expression that determines which chars matches after, before and instead
     * of '*' and '?'
     * @return true if the value is included in the expression
     */
    private static boolean wildcardMatch(String value, String wildcardExpression) {
        // A null on either side never matches; matching is case-sensitive, so "Get*" does not
        // match "getName".
        if (value == null || wildcardExpression == null) {
            return false;          
        }
        // An expression without * or ? matches only by plain equality; only patterns containing
        // one of them reach the recursive matcher.
        if (( wildcardExpression.indexOf("*") == -1 && wildcardExpression.indexOf("?") == -1)) {
            // expression contains no wildcard. Simple comparison can be made. 
            if (value.equals(wildcardExpression)) {
               return true;
            }
            else {
                return false;
            }  
        }
        // wildcards exists, needs recursive searching.
        return wildcardMatchAt(value, wildcardExpression, 0, 0);                                    
    }
    
    /**
     * Recursively compares the value and the expression from the given positions on.
     * @return true if rest of expression matches. <code>false</code> otherwise.  
     */
    private static boolean wildcardMatchAt(String value, String wildcardExpression, int expressionIndex, int valueIndex) {
        // Running past the end of the expression fails; when both strings end together, the final
        // step below returns true without making this call.
        if(expressionIndex >= wildcardExpression.length()) {
            return false;
        }   
        switch(wildcardExpression.charAt(expressionIndex)) {
            case '*':
                // A * followed by more expression tries the rest of the expression at each
                // remaining value position, with the * consuming zero, one, two and more
                // characters. Tracing "a*c" against "abc": the rest "c" fails against "b", then
                // matches "c".
                if (expressionIndex + 1 < wildcardExpression.length() && valueIndex < value.length()) {
                    while (valueIndex < value.length())  {
                        if (wildcardMatchAt(value, wildcardExpression, expressionIndex + 1, valueIndex)) {
                            return true;
                        }
                        valueIndex ++;
                    }
                }
                else {
                    // '*' at the end of the expression, or at the end of the value, matches the rest
                    return true;
                }
                return false;
            case '?':
                // ? must consume one character, so past the end of the value it fails.
                if (valueIndex >= value.length() ) {
                    return false;                                                            
                }        
                // match exactly here
                break;
            default: // just perform string comparison
                if (valueIndex >= value.length() ) {
                    return false;                                                            
                }
                // Compares exactly one character of each string at the current positions.
                if (value.substring(valueIndex, valueIndex + 1).equals(wildcardExpression.substring(expressionIndex, expressionIndex + 1))) {
                    break; // matches let rest of expression check the value
                }
                else {
                    return false; // no possible match.
                }                
        }
        // * and ? always match current char in value. Let next char in value and expression be checked.
        if (expressionIndex + 1 < wildcardExpression.length() || valueIndex + 1 < value.length()) {
            return wildcardMatchAt(value, wildcardExpression, expressionIndex + 1, valueIndex + 1);
        }
        else {
            return true;
        }
    }

}
