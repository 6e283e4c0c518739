/*
 * Supplies unique default names for SRL entities and checks names entered by a user. setArgs fixes
 * the prefix and the validation flag, and reset restores their defaults.
 * provideUniqueDefaultValues gathers every name already in use and passes them, with the prefix,
 * to the inherited generator. Names in use are BOM class names, names of extracted project
 * entities and ruleflow functionals, sibling ruleset items, and names read from the SRL sections
 * of items the extractor cannot handle. validateInstantiationValue keeps the value under test in a
 * field for the length of the call, and collectEntityNames reads that field to leave the value out
 * when it scans the current instantiation's item.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.engines.rules.parser.IdentifierSupport;
import com.quarilix.engines.rules.parser.ReservedWords;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.engine.NamedContentExtractor;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.engine.provider.NdAbstractUniqueValueProvider;
import com.quarilix.template.engine.provider.NdDesignProvider;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.engine.provider.NdDesignProviderBooleanArg;
import com.quarilix.template.engine.provider.NdDesignProviderSingleArg;
import com.quarilix.template.engine.provider.NdLocalizedProviderSupport;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.deploy.NdPromDefaultEntityExtractor;
import com.quarilix.template.repository.deploy.NdPromEntityFilter;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromNamed;
import com.quarilix.template.repository.objects.bom.NdPromBom;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflow;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleflowFunctional;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItem;
import com.quarilix.template.repository.util.NdRomSchemaSupport;

import java.util.Enumeration;
import java.util.Vector;

public class NdPromUniqueSrlEntityNameProvider extends NdAbstractUniqueValueProvider implements NdDesignProvider, NdProviderArgInfo {

    public static final String ARG_PREFIX = "prefix";
    /**
     * Returned by getDescriptor for the prefix argument; the validation descriptor below is built
     * the same way.
     */
    private static final NdProviderArgDescriptor prefixDescriptor = new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false);
    public static final String ARG_VALIDATION = "validation";
    private static final NdProviderArgDescriptor validationDescriptor = new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE,
            false);

    /**
     * Result of setArgs and returned by getPrefix; it stays null when no prefix is given and
     * validation is off.
     */
    private String prefixValue;
    /**
     * reset sets this to true, but a new instance starts at false until reset runs; setArgs
     * changes it only when the validation argument has a non-empty value.
     */
    private boolean validationEnabled;
    /**
     * Non-null only while validateInstantiationValue runs; the finally block clears it again.
     */
    private String valueBeingValidated;

    /**
     * Arguments with null or empty values are skipped, so they leave earlier settings as they are;
     * unknown names are ignored, and for a repeated name the last non-empty value wins.
     */
    public void setArgs(NdProviderContext context, NdProviderStaticArg[] args) {
        String prefix = null;
        String resourceBundle = null;
        for (int i = 0; i < args.length; i++) {
            String name = args[i].getName();
            String value = args[i].getValue();
            if (value == null || value.length() == 0) {
                continue;
            }
            if (name.equals(ARG_PREFIX)) {
                prefix = value;
            } else if (name.equals("resource-bundle")) {
                resourceBundle = value;
            } else if (name.equals(ARG_VALIDATION)) {
                // Boolean.valueOf yields true only for "true" in any case, so any other non-empty
                // text, such as "yes", turns validation off.
                validationEnabled = Boolean.valueOf(value).booleanValue();
            }
        }

        // The prefix is localized only when a bundle is also given; the prefix serves as the
        // lookup key, and a missing key keeps the raw prefix.
        if (prefix != null && resourceBundle != null) {
            String localizedPrefix = NdLocalizedProviderSupport.getStringsLoader(context, resourceBundle).get(prefix);
            if (localizedPrefix != null) {
                prefix = localizedPrefix;
            }
        }

        // With validation on, the stored prefix is always a valid identifier, so generated names
        // start from one; a missing or empty prefix becomes "_".
        if (validationEnabled) {
            if (prefix == null || prefix.length() == 0) {
                // An empty prefix falls back to an underscore
                prefix = String.valueOf('_');
            } else if (!IdentifierSupport.isValidIdentifier(prefix)) {
                prefix = IdentifierSupport.makeValidIdentifier(prefix);
            }
        }

        // Stored even when null, which happens only with validation off and no prefix.
        prefixValue = prefix;
    }

    /**
     * Clears the prefix and turns validation on; a later setArgs keeps this default unless it
     * passes a validation value.
     */
    public void reset(NdProviderContext context) {
        prefixValue = null;
        validationEnabled = true;
    }

    /**
     * The result is true only when the inherited isUnique accepts the value and, with validation
     * on, the value is also an identifier that is not a reserved word. The identifier check runs
     * only when the value is unique. The field is set before isUnique runs, and the finally block
     * clears it even if an exception is thrown.
     */
    public boolean validateInstantiationValue(NdProviderContext context, String value) throws NdTemplateException {
        try {
            valueBeingValidated = value;
            return isUnique(context, value)
                    && (!validationEnabled || isValidName(value));
        } finally {
            valueBeingValidated = null;
        }
    }

    private boolean isValidName(String value) {
        return IdentifierSupport.isValidIdentifier(value)
                && ReservedWords.lookup(value) == null;
    }

    public String convertToContentValue(NdProviderContext context, String value) {
        // Values are used as content unchanged
        return value;
    }

    /**
     * Existing names are collected first so that the generator can avoid them. Each generated name
     * that is not a valid identifier is then passed through makeValidIdentifier, but only when
     * validation is on.
     */
    public String[] provideUniqueDefaultValues(NdProviderContext context, int count) throws NdTemplateException {

        String[] existing = collectValues(context);
        String[] result = generateUniqueValues(getPrefix(context), count, existing);
        if (validationEnabled) {
            for (int i = 0; i < result.length; i++) {
                if (!IdentifierSupport.isValidIdentifier(result[i])) {
                    result[i] = IdentifierSupport.makeValidIdentifier(result[i]);
                }
            }
        }
        return result;
    }

    /**
     * Ignores the context and returns whatever setArgs stored, which may be null.
     */
    protected String getPrefix(final NdProviderContext context) {
        return prefixValue;
    }

    /**
     * Reads the "srl" section of the instance's template and resolves the first "name" child found
     * under a named-content element against the instance. It returns null when the section is
     * missing or no such child exists.
     */
    private String getSrlName(NdStructuredInstance instance) throws NdTemplateException {

        NdStructuredTemplate template = (NdStructuredTemplate) instance.getTemplate();
        NdContentSection srlSection = template.lookupContentSection("srl");
        if (srlSection == null) {
            return null;
        }
        NdContentElement[] elements = srlSection.getContainedElements();
        for (int i = 0; i < elements.length; i++) {
            if (elements[i].isNamedContent()) {
                NdNamedContent nameContent = ((NdNamedContent) elements[i]).getChildByName("name");
                if (nameContent != null) {
                    return NdPromProviderUtil.resolveTextContent(nameContent, instance);
                }
            }
        }
        return null;
    }

    /**
     * Walks up the parent chain to the first structured instance whose "srl" section holds named
     * content. Instances whose section has no named content are passed over, but the search stops
     * with null at the first structured instance whose template has no "srl" section at all.
     */
    private NdStructuredInstance findNamedSrlInstance(NdInstantiationElement element) throws NdTemplateException {
        while (element != null) {
            if (element instanceof NdStructuredInstance) {
                NdStructuredInstance instance = (NdStructuredInstance) element;
                NdStructuredTemplate template = (NdStructuredTemplate) element.getTemplate();
                NdContentSection srlSection = template.lookupContentSection("srl");
                if (srlSection == null) {
                    return null;
                }
                NdContentElement[] elements = srlSection.getContainedElements();
                for (int i = 0; i < elements.length; i++) {
                    if (elements[i].isNamedContent()) {
                        return instance;
                    }
                }
            }

            element = element.getParent();
        }

        return null;
    }

    /**
     * BOM class names are added first, then entity names. The main path looks up the entity behind
     * the current element and excludes that entity by identity. If the lookup throws, the fallback
     * excludes by the element's string value and adds the SRL names of unvalued siblings in a
     * list. Duplicates are not removed from the returned array.
     */
    protected String[] collectValues(NdProviderContext context) throws NdTemplateException {
        Vector excLst = new Vector();
        collectBomClassNames(context, excLst);

        // This cast sits outside the try, so a current element of another type throws
        // ClassCastException to the caller rather than reaching the fallback.
        NdValuedInstance currentElement = (NdValuedInstance) context.getCurrentElement();

        try {
            collectEntityNames(context, NdPromSrlCodeProvider.lookupResolvedEntityForElement(currentElement), null, excLst);
        } catch (Exception e) {
            collectEntityNames(context, null, currentElement.getValue(), excLst);
            NdStructuredInstance namedSrlInstance = findNamedSrlInstance(currentElement);
            if (namedSrlInstance != null) {
                NdInstantiationElement parent = namedSrlInstance.getParent();

                // Only a list parent has siblings to scan; any other parent, or none, adds nothing
                // more.
                if (parent != null && parent.isList()) {
                    NdInstantiationElement[] elements = parent.getElements();
                    for (int i = 0; i < elements.length; i++) {
                        // Sibling instances without a value contribute the name from their SRL section
                        if (elements[i] != namedSrlInstance && !elements[i].isValued()) {
                            // Each unvalued sibling is assumed to be a structured instance;
                            // another type would throw ClassCastException.
                            String srlName = getSrlName((NdStructuredInstance) elements[i]);
                            if (srlName != null) {
                                excLst.addElement(srlName);
                            }
                        }
                    }
                }
            }
        }

        String[] value = new String[excLst.size()];
        excLst.copyInto(value);

        return value;
    }

    /**
     * Only a rules project contributes class names; any other project type yields an empty BOM
     * array and adds nothing.
     */
    private void collectBomClassNames(NdProviderContext context, Vector excLst) {

        NdPromProject project = NdPromProviderUtil.getPromProject(context);

        NdPromBom[] boms = project instanceof NdPromRulesProject ? (((NdPromRulesProject) project).getBoms()) : new NdPromBom[0];

        for (int j = 0; j < boms.length; j++) {
            NdPromBom bom = boms[j];
            NdPromClass[] classes = bom.getClasses();
            for (int i = 0; i < classes.length; i++) {
                if (classes[i].getAssociatedContent() != null) {
                    // Classes with associated content are skipped
                    continue;
                }
                // Explicit classes are always kept; hidden, system, expert, builtin and support
                // classes are dropped only when they are not explicit.
                if (!bom.isExplicit(classes[i])) {
                    if (classes[i].isHidden() || bom.isSystemClass(classes[i]) || bom.isExpertClass(classes[i])
                            || bom.isBuiltinClass(classes[i]) || bom.isSupportClass(classes[i])) {
                        continue;
                    }
                }

                String name = classes[i].getName();
                // Blank names are skipped, but kept names are added untrimmed.
                if (name.trim().length() != 0) {
                    excLst.addElement(name);
                }
            }
        }
    }

    /**
     * excludedNameEntity is left out by identity and excludedName by string equality, and either
     * may be null. collectValues passes (entity, null) on its main path and (null, value) on its
     * fallback.
     */
    private void collectEntityNames(NdProviderContext context, NdPromEntity excludedNameEntity, String excludedName, Vector excLst) throws NdTemplateException {

        NdPromProject project = NdPromProviderUtil.getPromProject(context);

        NdRomSchemaManager schema = project.getRomConnectionContext().getSchemaManager();
        NdRomSchemaSupport schemaSupport = new NdRomSchemaSupport(schema);

        NdPromDefaultEntityExtractor extractor = new NdPromDefaultEntityExtractor(schemaSupport);
        // Called before extract, so getUnextractedItems can be read once extraction is done.
        extractor.reportUnextractedItems();
        // Limits extraction to the entity type codes accepted by EntityTypeFilter.
        extractor.setFilter(new EntityTypeFilter());

        try {
            NdPromEntity[] entities = extractor.extract(project);
            for (int i = 0; i < entities.length; i++) {
                if (entities[i] != excludedNameEntity && entities[i] instanceof NdPromNamed) {
                    String name = ((NdPromNamed) entities[i]).getName();
                    if (excludedName != null && excludedName.equals(name)) {
                        continue;
                    }
                    excLst.addElement(name);
                }
                // This check does not depend on the exclusion above, so the functionals of an
                // excluded ruleflow are still added unless their name equals excludedName.
                if (entities[i] instanceof NdPromFlowRuleflow) {
                    NdPromSrlRuleflowFunctional[] funcs = ((NdPromFlowRuleflow) entities[i]).getRuleflowFunctionals();
                    for (int j = 0; j < funcs.length; j++) {
                        String name = funcs[j].getName();
                        if (excludedName == null || !excludedName.equals(name)) {
                            excLst.addElement(name);
                        }
                    }
                }
            }
        } catch (NdRomException e) {
            // Repository failures reach callers as template exceptions.
            throw new NdTemplateException(e);
        }
        // Other items of the same ruleset are added by name, leaving out the excluded item itself;
        // this runs only on the main path, when a ruleset item was resolved.
        if (excludedNameEntity instanceof NdPromSrlRulesetItem) {
            NdPromSrlRuleset containingSrlRuleset = ((NdPromSrlRulesetItem) excludedNameEntity).getContainingSrlRuleset();
            if (containingSrlRuleset != null) {
                NdPromSrlRulesetItem[] rulesetItems = containingSrlRuleset.getSrlRulesetItems();
                for (int j = 0; j < rulesetItems.length; j++) {
                    if (rulesetItems[j] != excludedNameEntity && rulesetItems[j] instanceof NdPromNamed) {
                        String name = ((NdPromNamed) rulesetItems[j]).getName();
                        if (excludedName == null || !excludedName.equals(name)) {
                            excLst.addElement(name);
                        }
                    }
                }
            }
        }

        // Items the extractor could not handle are scanned for names directly
        NdPromItem[] unextract = extractor.getUnextractedItems();
        if (unextract.length != 0) {
            // The resolver and both helper providers are built only when some items were left
            // unextracted.
            ItemTemplateResolver resolver = new ItemTemplateResolver(context.getTemplateManager());

            SrlSectionProvider definitionProvider = new SrlSectionProvider();
            EntityNameInfoProvider nameInfoProvider = new EntityNameInfoProvider();

            NdInstantiation instantiation = context.getCurrentElement().getInstantiation();
            // With no instantiation the location is null, so no item matches it and none has the
            // value under test left out.
            NdLocation currElementLocation = instantiation != null ? instantiation.getFullLocation() : null;

            for (int i = 0; i < unextract.length; i++) {

                NdPromItem item = unextract[i];

                try {
                    NdLocation location = item.getLocation();
                    if (location != null && location.equals(currElementLocation)) {
                        // In the current instantiation's item, the value being validated is not counted
                        nameInfoProvider.setExcludedName(valueBeingValidated);
                    } else {
                        nameInfoProvider.setExcludedName(null);
                    }
                    String[] resolved = resolver.resolveItems(unextract[i], schemaSupport, definitionProvider, nameInfoProvider);
                    for (int j = 0; j < resolved.length; j++) {
                        if (excludedName == null || !excludedName.equals(resolved[j])) {
                            excLst.addElement(resolved[j]);
                        }
                    }
                } catch (RuntimeException e) {
                    // Unchecked exceptions are passed on, so the next clause skips only items
                    // whose resolution fails with a checked exception.
                    throw e;
                } catch (Exception e) {
                    // Items that cannot be resolved are skipped
                }
            }
        }
    }

    private class EntityTypeFilter implements NdPromEntityFilter {
        /**
         * Checks whether an entity should be included in the extraction process.
         * 
         * @param entity
         *            A POM entity.
         * @return <code>true</code> if <code>entity</code> should be included in the entity extraction, <code>false</code> otherwise.
         */
        public boolean isEntityIncluded(NdPromEntity entity) {

            boolean result = false;

            // Any type code not listed leaves the result false, so the entity is not extracted.
            switch (entity.getType()) {
            case 11:
            case 12:
            case 13:
            case 14:
            case 16:
            case 17:
            case 18:
            case 19:
            case 32:
            case 34:
                result = true;
                break;
            }

            return result;
        }
    }

    /**
     * Names the "srl" section to be scanned and finds the named definitions inside it for
     * ItemTemplateResolver.
     */
    private class SrlSectionProvider implements DefinitionSource {
        public String getSectionName() {
            return "srl";
        }

        public ResolvedDefinition[] findDefinitions(NdContentContainer element) {

            Vector found = new Vector();

            String[] ownerElems = { "ruleset" };
            String[] elements = { "ruleset-body", "rule", "property", "parameter", "object-event-rule", "property-event-rule",
                    "named-object", "pattern", "variable" };
            // The same list serves as both the scope names and the value names to exclude in this
            // pass.
            collectNamedContents(element, ownerElems, elements, elements, found);
            // In the second pass the owner list of the first pass becomes the scope list, and only
            // "property" and "parameter" are excluded.
            collectNamedContents(element, new String[] { "function", "object-event-rule", "property-event-rule", "named-object", "pattern",
                    "variable", "class", "enumeration" }, ownerElems, new String[] { "property", "parameter" }, found);

            ResolvedDefinition[] definitions = new ResolvedDefinition[found.size()];
            found.copyInto(definitions);
            return definitions;
        }

        /**
         * NamedContentExtractor returns groups of named contents; the "name" children of each
         * content, minus those under valueElementNames, are wrapped as definitions and appended to
         * found in order.
         */
        private void collectNamedContents(NdContentContainer parent, String[] owners, String[] scopeElementNames, String[] valueElementNames,
                Vector found) {

            NamedContentExtractor extractor = new NamedContentExtractor();
            Enumeration groups = extractor.findContentsByName(parent, owners, scopeElementNames).elements();
            while (groups.hasMoreElements()) {
                NdNamedContent[] rules = (NdNamedContent[]) groups.nextElement();
                for (int i = 0; i < rules.length; i++) {
                    NdNamedContent[] contents = extractor.findNamedContentsExcluding(rules[i], "name", valueElementNames);
                    for (int j = 0; j < contents.length; j++) {
                        found.addElement(new ResolvedDefinition(contents[j]));
                    }
                }
            }
        }
    }

    /**
     * Gives the resolver the first name of a definition and keeps the remaining names for
     * getParameterTypes. A name equal to excludedName is dropped at either position.
     */
    private class EntityNameInfoProvider implements ParameterTypeProvider {
        private String excludedName;
        /**
         * Replaced on each getEntityInfo call, so getParameterTypes reflects only the latest
         * definition; it stays null when the definition has fewer than two names.
         */
        private String[] additionalNames;

        public void setExcludedName(String excludedName) {
            this.excludedName = excludedName;
        }

        private boolean isExcludedName(String name) {
            // A null name never matches, and a null excludedName matches nothing.
            return name != null && name.equals(excludedName);
        }

        public String getEntityInfo(ResolvedDefinition definition, PlaceholderResolver resolver) {

            additionalNames = null;
            String mainName = null;
            NdNamedContent[] nameContents = resolver.findNamedContents(definition.getElementAt(0), "name");
            // Example: names "A", "B", "C" with "B" excluded give main name "A" and additional
            // names ["C"]; with "A" excluded the main name is null and the additional names are
            // ["B", "C"].
            if (nameContents.length > 0) {
                mainName = resolver.extractText(nameContents[0]);
                if (isExcludedName(mainName)) {
                    mainName = null;
                }
            }
            if (nameContents.length > 1) {
                Vector names = new Vector();
                for (int i = 1; i < nameContents.length; i++) {
                    String name = resolver.extractText(nameContents[i]);
                    if (!isExcludedName(name)) {
                        names.addElement(name);
                    }
                }
                additionalNames = new String[names.size()];
                names.copyInto(additionalNames);
            }

            return mainName;
        }

        public String[] getParameterTypes() {
            return additionalNames;
        }
    }

    /**
     * Knows only three argument names; any other name throws NdUnsupportedProviderArgException
     * with a formatted message.
     */
    public NdProviderArgDescriptor getDescriptor(String name) throws NdTemplateException {
        if (name.equals("resource-bundle")) {
            return NdLocalizedProviderSupport.ARG_RESOURCE_BUNDLE_DESCRIPTOR;
        }
        if (name.equals(ARG_PREFIX)) {
            return prefixDescriptor;
        }
        if (name.equals(ARG_VALIDATION)) {
            return validationDescriptor;
        }
        throw new NdUnsupportedProviderArgException(NdStrings.formatWithTwo("InvalidArgumentName", name, getClass().getName()));
    }

    public String getProviderType(NdProviderContext context) {
        return "SRL Name Provider";
    }

    public String getDisplayName(NdProviderContext context) {
        return NdStrings.getString("UniqueSrlEntityNameProviderDisplayName");
    }

    public String getDescription(NdProviderContext context) {
        return NdStrings.getString("UniqueSrlEntityNameProviderDescription");
    }

    public String getDisplayKey(NdProviderContext context) {
        return "SrlNameProvider";
    }

    /**
     * Describes the arguments in the order prefix, resource bundle, validation, with labels taken
     * from NdStrings.
     */
    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context) {
        NdDesignProviderSingleArg prefixArg = new NdDesignProviderSingleArg(ARG_PREFIX);
        prefixArg.setDisplayName(NdStrings.getString("PrefixArgDisplayName"));
        prefixArg.setDescription(NdStrings.getString("PrefixArgDescription"));
        NdDesignProviderArg resourceBundleArg = NdLocalizedProviderSupport.getResourceBundleDesignProviderArg();

        NdDesignProviderBooleanArg validationArg = new NdDesignProviderBooleanArg(ARG_VALIDATION, true);
        validationArg.setDisplayName(NdStrings.getString("ValidationArgDisplayName"));
        validationArg.setDescription(NdStrings.getString("ValidationArgDescription"));

        return new NdDesignProviderArg[] { prefixArg, resourceBundleArg, validationArg };
    }
}
