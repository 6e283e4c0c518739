package com.quarilix.template.metaphor;

import com.quarilix.template.engine.NdAllowedValuesParameter;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdProviderArg;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.ProviderInvocations;
import com.quarilix.template.metaphor.binding.DecisionBindingSupport;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.objects.bom.NdPromEnumeration;
import com.quarilix.template.repository.objects.rules.TypeSignatureUtil;
import com.quarilix.template.repository.provider.NdPromSrlClassPropertyTypeProvider;
import com.quarilix.template.repository.provider.NdPromSrlEntitiesProvider;
import com.quarilix.template.repository.provider.NdPromSrlExpressionTypeProvider;

import java.util.ArrayList;
import java.util.Vector;

public final class MetaphorEntityPickerPropertyNodes {

    private static class PropertyNameType {

        private String name;
        private String type;

        public PropertyNameType(String name, String type) {
            this.name = name;
            this.type = type;
        }

        /**
         * @return the type
         */
        public String getType() {
            return type;
        }

        /**
         * @return the name
         */
        public String getName() {
            return name;
        }

        /**
         * {@link Object#equals(Object)}
         */
        public boolean equals(Object object) {

            // Vector.contains calls equals on the probe object, so this.name and this.type belong
            // to the probe. A stored element with a null type simply fails to match.
            if (this == object) { return true; }

            // Any other kind of object falls back to Object.equals, which here can only be
            // identity and is therefore false.
            if (!(object instanceof PropertyNameType)) { return super.equals(object); }

            PropertyNameType intpedt = (PropertyNameType) object;
            return this.name.equals(intpedt.name) && this.type.equals(intpedt.type);
        }
    }

    private static class ProviderEntry {

        private String name;
        private String label;
        private String kind;

        /**
         * @return the label
         */
        public String getLabel() {
            return label;
        }

        /**
         * @return the kind
         */
        public String getKind() {
            return kind;
        }

        /**
         * @return the name
         */
        public String getName() {
            return name;
        }

        /**
         * @param label the label to set
         */
        public void setLabel(String label) {
            this.label = label;
        }

        /**
         * @param kind the kind to set
         */
        public void setKind(String kind) {
            this.kind = kind;
        }

        /**
         * @param name the name to set
         */
        public void setName(String name) {
            this.name = name;
        }

    }

    /**
     * Returns the provider root node name given a cell group entity.
     *
     * @param cellGroupName
     * @return property root node name.
     */
    public static String propertiesProviderName(String cellGroupName) {
        // Builds the parameter name for a cell group by adding a fixed suffix. For example, "Loan"
        // becomes "Loan properties provider". The lookups in findProviderArg and
        // getAllowedClassValues depend on this exact spelling.
        return new StringBuffer().append(cellGroupName).append(" ").append("properties provider").toString();
    }

    /**
     * Returns a list of property nodes to be rendered by the entity picker.
     *
     * @param descriptor
     * @param cellGroups
     * @param element
     * @return an array of node descriptor objects
     * @throws NdTemplateException
     */
    public static NdMetaphorEntityPickerPropertyNodeDescriptor[] collectPropertyNodes(
            NdDecisionMetaphorCellGroupDescriptor descriptor,
            NdDecisionMetaphorCellGroupDescriptor[] cellGroups, NdInstantiationElement element)
            throws NdTemplateException {

        // Each provider entry becomes one node. The node's default value holds the kind from
        // kindForInclude, and its path is the bare entry name.
        ArrayList properties = new ArrayList();

            // retrieve provider entries
            ProviderEntry[] entries = collectEntityProviders(element);

            // entities of cell groups that have a condition
            Vector allcellGroupsEntities = new Vector();

            // if cell groups are provided collect the entity
            // name and type of each one that has a condition
            if (cellGroups != null && cellGroups.length > 0) {
                // Only cell groups with a condition are collected. An empty or null cellGroups
                // array excludes nothing.
                for (int i = 0; i < cellGroups.length; i++) {
                    if (cellGroups[i].hasCondition()) {

                        // if this descriptor is a cell group
                        // that has a condition then add the entity to
                        // this list this will be used later when
                        // collecting properties
                        String entityName = cellGroups[i].getEntity().getEntityName();
                        allcellGroupsEntities.addElement(new PropertyNameType(entityName,
                                resolveEntityType(element, entityName)));
                    }
                }
            }

            // loop over all the provider entries and collect usable
            // property types.
            for (int i = 0; i < entries.length; i++) {

                String name = entries[i].getName();
                String label = entries[i].getLabel();
                String type = resolveEntityType(element, name);

                // only handle usable types
                if (isUsableType(type)
                        && (!allcellGroupsEntities.contains(new PropertyNameType(name, type)))) {

                    // create property node
                    NdMetaphorEntityPickerPropertyNodeDescriptor property = new NdMetaphorEntityPickerPropertyNodeDescriptor();

                    // set name/label
                    property.setId(name);
                    // The entry's display label becomes the node name, while the resolved type
                    // goes into the node's own label further down.
                    property.setName(label);

                    // check the type to determine if it is multivalued
                    // enumeration.
                    property.setMultiValued(checkBomEnumeration(element, type));

                    // set cell group key
                    property.setKey(descriptor.getName());

                    // set default value
                    property.setDefaultValue(entries[i].getKind());

                    // set category to be the cell group entity class name
                    property.setCategory(descriptor.getEntity().getEntityName());

                    // set label with provider property type
                    property.setLabel(type);

                    // set required
                    property.setRequired(descriptor.hasCondition());

                    // set readonly
                    property.setReadOnly(descriptor.hasDynamicEntity());

                    // set cardinality
                    property.setCardinality(0);

                    // set max length
                    property.setMaxLength(descriptor.getSpan());

                    // set min length
                    property.setMinLength(descriptor.getDepth());

                    // set path
                    property.setPath(name);

                    // add property
                    properties.add(property);
                }
            }

            // return properties in an array of 'NdMetaphorEntityPickerPropertyNodeDescriptor'
            return (NdMetaphorEntityPickerPropertyNodeDescriptor[]) properties
                    .toArray(new NdMetaphorEntityPickerPropertyNodeDescriptor[properties.size()]);
    }

    /**
     * Returns a provider argument based on the provider name and the argument name.
     *
     * @param providerName
     * @param argumentName
     * @param ele
     * @return 'NdProviderArg' if found otherwise return 'null'
     * @throws NdTemplateException
     */
    public static NdProviderArg findProviderArg(String providerName,
            String argumentName, NdInstantiationElement ele) throws NdTemplateException {

        // The providerName is turned into the full parameter name before the lookup, so callers
        // pass only the cell group name.
        String name = propertiesProviderName(providerName);
        NdAllowedValuesParameter parameter = (NdAllowedValuesParameter) ele
                .getTemplate().lookupParameter(name);

            // get the resolved arguments
            NdProviderStaticArg[] arguments = parameter.getResolvedArguments(ele);

            // get argument values
            return findArgByName(arguments, argumentName);
    }

    /**
     * Returns a list of node property descriptors that would be rendered as
     * a property node type to the UI.
     *
     * @param descriptor
     * @param ele
     * @param typeName
     * @param path
     * @param collectionType
     * @return an array of node descriptor objects
     * @throws NdTemplateException
     */
    public static NdMetaphorEntityPickerPropertyNodeDescriptor[] resolvePropertyNodes(
            NdDecisionMetaphorCellGroupDescriptor descriptor, NdInstantiationElement ele,
            String typeName, String path, boolean collectionType) throws NdTemplateException {

        // A missing descriptor, and a descriptor without a condition at the end of the method,
        // both yield an empty array rather than null.
        if (descriptor == null) {
            return new NdMetaphorEntityPickerPropertyNodeDescriptor[0];
        }

        // assert mixed child nodes
        if (descriptor.hasCondition()) {

                boolean collectionOfValues = false;

                // obtain project under lock
                NdPromProject project = ele.getProviderContext().getTemplateManager().getProject();
                // The lock is held for the rest of this branch. The early return for an empty type
                // name and the normal return both leave through the finally block, so the lock is
                // released on every path.
                project.acquireLock();
                try {

                // resolve type name changed
                // if root node of a collection value of an enum changes
                if (typeName != null && typeName.equals("__CELLGROUP__")) {
                    typeName = resolveEntityType(ele, descriptor.getEntity().getEntityName());
                    collectionOfValues = true;
                }
                // if child changes then update the type name
                else if (typeName != null && typeName.indexOf(" ") != -1) {
                    // Only the part of the type name after its last space is passed on as the
                    // type name. This covers child nodes whose type arrives with qualifying
                    // words before the class name.
                    typeName = typeName.substring(typeName.lastIndexOf(" ") + 1);
                }
                // no type name then there are no properties
                else if (typeName == null || typeName.length() <= 0) {
                    return new NdMetaphorEntityPickerPropertyNodeDescriptor[0];
                }

                    // obtain all the allowed class values for this
                    // node type property.
                    String[] allowedvalues = getAllowedClassValues(descriptor.getName(),
                            typeName, ele);

            // Allowed values whose property type is not usable are skipped. The result can
            // therefore be shorter than allowedvalues, or empty.
            ArrayList properties = new ArrayList();

            // resolve entity type name for this entity
            String entityTypeName = (collectionOfValues) ? typeName :
                                            resolveEntityType(ele, descriptor.getEntity().getEntityName());

            // loop over all the allowed values and create a
            // different property node descriptor for each one
            for (int j = 0; j < allowedvalues.length; j++) {

                String value = allowedvalues[j];

                // create property node
                NdMetaphorEntityPickerPropertyNodeDescriptor property = new NdMetaphorEntityPickerPropertyNodeDescriptor();

                // set name/label
                property.setId(value);
                property.setName(value);

                // resolve property type name
                String type = resolvePropertyType(ele.getTemplate(), ele, typeName, value);

                // add property if type is usable
                if (isUsableType(type)) {

                    // set label to type
                    property.setLabel(type);

                    // check the type to determine if it is multivalued
                    // enumeration.
                    property.setMultiValued(checkBomEnumeration(ele, type));

                    // set cell group key
                    property.setKey(descriptor.getName());

                    // set default value to be property
                    property.setDefaultValue("property");

                    // set category to be the cell group entity class name
                    property.setCategory(descriptor.getEntity().getEntityName());

                    // description will be the cell group type name
                    property.setDescription(entityTypeName);

                    // set required based on if entity has condition being used
                    property.setRequired(descriptor.hasCondition());

                    // set readonly
                    property.setReadOnly(descriptor.hasDynamicEntity());

                    // set cardinality
                    property.setCardinality(0);

                    // set max length
                    property.setMaxLength(descriptor.getSpan());

                    // set min length
                    property.setMinLength(descriptor.getDepth());

                    // build path
                    StringBuffer pathName = new StringBuffer();
                    // A null or empty path yields just the value. Otherwise the value is joined
                    // with a dot, so "customer" and "address" give "customer.address".
                    if (path != null && path.length() > 0) {
                        pathName.append(path);
                        pathName.append(".");
                    }

                    pathName.append(value);

                    // set fully qualified path
                    property.setPath(pathName.toString());

                    // add properties
                    properties.add(property);
                }
            }

            // return the list of properties
            // return an array rather than a collection
            return (NdMetaphorEntityPickerPropertyNodeDescriptor[]) properties
                    .toArray(new NdMetaphorEntityPickerPropertyNodeDescriptor[properties.size()]);
            }
            finally {
                project.releaseLock();
            }
            }

        // Cell groups without a condition expose no property nodes.
        return new NdMetaphorEntityPickerPropertyNodeDescriptor[0];
    }

    /**
     * Returns a type name for the specified 'entity':
     * <p>
     *     This type is used to determine the type of this entity and what properties
     *     can be used for this entity
     *     </p>
     * @param ele
     * @param entity
     * @return a type name
     * @throws NdTemplateException
     */
    public static String resolveEntityType(NdInstantiationElement ele,
            String entity) throws NdTemplateException {

        // 1) Create node type resolver provider
        NdPromSrlExpressionTypeProvider resolver = new NdPromSrlExpressionTypeProvider();

        // 2) Create an argument for the type resolver provider
        // it will contain the entity expression
        NdProviderStaticSingleArg class_arg = new NdProviderStaticSingleArg("entity", entity);

        // set the current element
        NdProviderContext ctx = ele.getProviderContext();
        try {
                // The element is current only for the resolver call. The finally block pops it
                // even when the provider throws.
                ctx.pushCurrentElement(ele);

                // 3) Safe set resolver provider.
                ProviderInvocations.safeSetArgs(resolver, ctx, new NdProviderStaticArg[] { class_arg });

                // 4) Invoke resolver instantiation value
                // Type Name will be the value place in this variable
                return ProviderInvocations.safeGetInstantiationValue(resolver, ctx);
        } finally {
            ctx.popCurrentElement();
        }
    }

    /**
     * Returns an array that has been extended by 1
     * @param args
     * @param arg
     * @return an NdProviderStaticArg[]
     */
    private static NdProviderStaticArg[] appendArg(NdProviderStaticArg[] args,
            NdProviderStaticArg arg) {
        // The new array is one longer than args and leaves args unchanged. For example, 3
        // arguments give 4, with the new one at index 3. An empty args gives an array holding only
        // arg.
        NdProviderStaticArg[] temp = new NdProviderStaticArg[args.length + 1];

        System.arraycopy(args, 0, temp, 0, args.length);

        temp[args.length] = arg;
        return temp;
    }

    /**
     * Returns an array of entity provider entries.
     * <p>
     *     Each of the &quot;include-parameters&quot;, &quot;include-objects&quot;, &quot;include-variables&quot;,
     *     &quot;include-patterns&quot; arguments is set to true in turn against the entity provider while
     *     the rest are false.
     *     </p>
     * @param ele
     * @return the collected provider entries
     * @throws NdTemplateException
     */
    private static ProviderEntry[] collectEntityProviders(NdInstantiationElement ele)
            throws NdTemplateException {

        // collect project under lock
        NdTemplateManager mgr = ele.getProviderContext().getTemplateManager();
        NdPromProject project = mgr.getProject();
        try {

            // The lock is taken inside the try block, and the finally block releases it whether
            // collection finishes or throws.
            project.acquireLock();

            // get provider context
            NdProviderContext ctx = mgr.getProviderContext();

            // set the current element
            ctx.pushCurrentElement(ele);
            try {

            // create an instance of the nodes provider
            NdPromSrlEntitiesProvider nodes_provider = new NdPromSrlEntitiesProvider();

            // nodes arguments that the provider is sensitive to
            String[] provider_nodes = new String[] { "include-parameters", "include-objects",
                    "include-variables", "include-patterns" };

            // create temp vector
            Vector temp = new Vector();

            // loop over all arguments and call collect
            // each call to collect accounts for a single iteration on a argument
            // and the current one to 'true'
            for (int c = 0; c < provider_nodes.length; c++) {

                // clear arguments
                nodes_provider.reset(ctx);

                // Two slots beyond the four include flags hold the fixed reason-code and
                // local-entity arguments. For example, four flags give an array of 6, with the
                // fixed arguments at indexes 4 and 5.
                NdProviderStaticArg[] provider_args = new NdProviderStaticArg[provider_nodes.length + 2];
                for (int a = 0; a < provider_nodes.length; a++) {

                    // if this is the current argument then make it be true
                    // otherwise set it to false.
                    String argvalue = (c == a) ? Boolean.TRUE.toString() : Boolean.FALSE
                            .toString();

                    // create provider arg
                    provider_args[a] = new NdProviderStaticSingleArg(provider_nodes[a], argvalue);
                }

                // include SRL REASON CODE
                // always be false
                provider_args[provider_args.length - 2] = new NdProviderStaticSingleArg(
                        "include-reasoncode-list", Boolean.FALSE.toString());

                // always extract local entities in any context
                provider_args[provider_args.length - 1] = new NdProviderStaticSingleArg(
                        "include-local-entities", Boolean.TRUE.toString());

                // set arguments to the nodes provider
                nodes_provider.setArgs(ctx, provider_args);

                // get all the instantiation values: i.e, unique variable names
                // or pattern names or entity names
                String[] values = nodes_provider.getAllowedInstantiationValues(ctx);

                if (values != null && values.length > 0) {

                    // obtain the provider kind based on the provider argument name
                    String kind = kindForInclude(provider_nodes[c]);

                    // loop over instantiation values and retrieve their display values
                    for (int i = 0; i < values.length; i++) {

                        // retrieve display value for this instantiation value
                        Object value = ProviderInvocations.safeConvertToDisplayValue(nodes_provider,
                                ctx, values[i]);

                        // if the display value is null then set the label to the instantiation value
                        String label = (value != null) ? value.toString() : values[i];

                        // create a provider entry
                        ProviderEntry entry = new ProviderEntry();
                        entry.setName(values[i]);
                        entry.setLabel(label);
                        entry.setKind(kind);

                        // Values are not de-duplicated across passes. A name returned in two
                        // passes yields two entries with different kinds.
                        temp.addElement(entry);
                    }
                }
            }

            // transform to array and return
            ProviderEntry[] all = new ProviderEntry[temp.size()];
            temp.copyInto(all);
            return all;
            } finally {
                ctx.popCurrentElement();
            }
        }
        finally {
            project.releaseLock();
        }
    }

    /**
     * Returns the allowed values of the properties provider based on a specified class.
     * <p>
     *     The "class" provider arg value will be set to the specified type prior to retrieving the allowed values.
     *     </p>
     * @param entity
     * @param type
     * @param ele
     * @return an array of allowed values for the provider and the corresponding provider arguments
     * @throws NdTemplateException
     */
    private static String[] getAllowedClassValues(String entity, String type,
            NdInstantiationElement ele) throws NdTemplateException {

        // The parameter is found by the derived provider name, so the cell group name must match
        // the name used when that parameter was declared.
        String name = propertiesProviderName(entity);

            // retrieve allowed values parameter
            NdAllowedValuesParameter parameter = (NdAllowedValuesParameter) ele
                    .getTemplate().lookupParameter(name);

            // get the resolved arguments
            NdProviderStaticArg[] args = parameter.getResolvedArguments(ele);

            // get argument values
            NdProviderStaticArg class_arg = findArgByName(args, "class");
            // When the resolved arguments have no "class" entry, a new array with one extra
            // argument is built. Otherwise the type is written onto the argument object found in
            // args. Either way, the allowed values are computed for the requested type.
            if (class_arg == null) {

                // append to the arguments
                args = appendArg(args, new NdProviderStaticSingleArg("class", type));

            } else {

                // set arg values
                class_arg.setValue(type);
            }

        // return the allowed values
        return parameter.getAllowedValues(ele, args);
    }

    /**
     * Returns a type associated with a property name for a certain class.
     * <p>
     *     'NdPromSrlClassPropertyTypeProvider' calculates the type of the property.
     *     </p>
     * @param template
     * @param ele
     * @param type
     * @param name
     * @return the type name of the property
     * @throws NdTemplateException
     */
    private static String resolvePropertyType(NdTemplate template, NdInstantiationElement ele,
            String type, String name) throws NdTemplateException {

        // 1) Create node type resolver provider
        NdPromSrlClassPropertyTypeProvider resolver = new NdPromSrlClassPropertyTypeProvider();

        NdProviderContext ctx = template.getManager().getProviderContext();

        // 2) Create the class argument for the type resolver provider
        NdProviderStaticSingleArg class_arg = new NdProviderStaticSingleArg("class", type);

        // 3) Create the property argument for the type resolver provider
        NdProviderStaticSingleArg property_arg = new NdProviderStaticSingleArg("property", name);

        // set the current element
        try {
                // The context comes from the template manager rather than from the element. The
                // push and pop pair here works the same way as in resolveEntityType.
                ctx.pushCurrentElement(ele);

                // 4) Safe set resolver provider.
                ProviderInvocations.safeSetArgs(resolver, ctx, new NdProviderStaticArg[] { class_arg,
                        property_arg });

                // 5) Invoke resolver instantiation value
                // Type Name will be the value place in this variable
                return ProviderInvocations.safeGetInstantiationValue(resolver, ctx);
        } finally {
            ctx.popCurrentElement();
        }
    }

    /**
     * Returns the provider kind according to the specified provider argument.
     * @param arg
     * @return the provider kind, or null if the argument is not known
     */
    private static String kindForInclude(String arg) {
        // Maps an include flag name to its entry kind. Any name not listed here gives null.
        if ("include-objects".equals(arg)) { return "named-object"; }
        if ("include-variables".equals(arg)) { return "variable"; }
        if ("include-patterns".equals(arg)) { return "pattern"; }
        if ("include-parameters".equals(arg)) { return "parameter"; }
        if ("include-reasoncode-list".equals(arg)) { return "SRL Reason Code List"; }
        return null;
    }

    /**
     * Returns the argument with the specified name from the native argument list;
     *
     * @param args
     *            argument array.
     * @param name
     *            name of the argument.
     * @return argument instance with the containing the name specified.
     */
    private static NdProviderStaticArg findArgByName(NdProviderStaticArg[] args, String name) {
        // Returns the first argument whose name matches, or null if none does, including when args
        // is empty.
        for (int i = 0; i < args.length; i++) {
            if (args[i].getName().equals(name)) { return args[i]; }
        }
        return null;
    }

    /**
     * Returns true if the specified type is usable.
     * @param type
     * @return true if the type is not null, not a metaphor name, "object" or "Class"
     */
    private static boolean isUsableType(String type) {
        // A null type is never usable. Metaphor names and the exact, case-sensitive strings
        // "object" and "Class" are also rejected.
        boolean usable = (type != null);
        if (usable) {
            if (DecisionBindingSupport.isMetaphorName(type) || "object".equals(type)
                    || "Class".equals(type)) {
                usable = false;
            }
        }
        return usable;
    }

    // BOM ONLY APPLIES TO RULES PROJECTS
    private static boolean checkBomEnumeration(NdInstantiationElement ele, String type) {

        // The result starts as true. Known types, and every type in a project that is not a rules
        // project, are reported as multivalued.
        boolean multivalued = true;

        // known types are always treated as multivalued
        if (TypeSignatureUtil.isKnownType(type)) { return multivalued; }

        // obtain the project from the provider context
        NdPromProject project = ele.getProviderContext().getTemplateManager().getProject();

        // In a rules project, the type counts as multivalued only when its BOM class is an
        // enumeration. A type with no such BOM class counts as single valued.
        if (project instanceof NdPromRulesProject) {
            multivalued = (((NdPromRulesProject)project).getBomSupport().getBomClass(type) instanceof NdPromEnumeration);
        }

        return multivalued;
    }

}
