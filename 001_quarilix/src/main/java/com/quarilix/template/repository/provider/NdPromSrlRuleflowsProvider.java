/*
 * Supplies the ruleflow names a template can offer as values, read from the context's rule project
 * or from one of its subprojects. setArgs, which getValuesCacheKey also calls, stores the
 * subproject and filter arguments in instance fields, and reset clears them.
 * getAllowedInstantiationValues turns those fields into a cache key and returns the cached array
 * if there is one. Otherwise it extracts schema type 32 entities and adds names resolved from the
 * items the extractor could not handle. Those names come from extractNamesFromItems, where
 * RuleflowEntryCollector finds ruleflow definitions and RuleflowEntityInfo turns each definition
 * into display names.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdMissingAllowedValuesException;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdProviderValuesCache;
import com.quarilix.template.engine.NdProviderValuesCacheKey;
import com.quarilix.template.engine.NdProviderValuesCacher;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.engine.NamedContentExtractor;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.engine.provider.NdDesignProviderInstanceArg;
import com.quarilix.template.engine.provider.NdDesignProviderSelectableArg;
import com.quarilix.template.engine.provider.NdRuleflowsProvider;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.deploy.NdPromDefaultEntityExtractor;
import com.quarilix.template.repository.deploy.NdPromItemFilter;
import com.quarilix.template.repository.deploy.NdPromSchemaTypeFilter;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;
import com.quarilix.template.repository.objects.bom.NdPromNoBomSupportException;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflow;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflowContentImpl;
import com.quarilix.template.repository.objects.flow.FlowVariableInfo;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleflowFunctionalContentImpl;
import com.quarilix.template.repository.objects.rules.SrlNodeFactory;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.util.NdHashMap;

import java.util.Vector;

public class NdPromSrlRuleflowsProvider extends NdRuleflowsProvider implements NdProviderValuesCacher {
    /**
     * Maps each accepted argument name to its descriptor. It is filled once in the static
     * initializer and read only by getDescriptor.
     */
    private static NdHashMap argDescriptors9;
    /**
     * Holds the subproject location from a non-empty "subproject" argument. An empty argument
     * leaves it as it was, which is null after reset.
     */
    private String subProject;
    /**
     * Copied from the argument's isNotAvailable when "subproject" arrives empty. When set,
     * getAllowedInstantiationValues reports a missing argument before it does any lookup.
     */
    private boolean subProjectUnavailable;
    private NdTemplateException subProjectUnavailableReason;
    /**
     * Holds the distinct "filter" values in the order they arrived. It stays null until the first
     * filter argument, so null and empty both mean no filtering.
     */
    private Vector filters;

    /**
     * setArgs only overwrites fields and never clears them, so without this reset a subproject or
     * filters from earlier arguments would carry into the next configuration.
     */
    public void reset(NdProviderContext ctxt) {
        subProjectUnavailable = false;
        subProjectUnavailableReason = null;
        subProject = null;
        filters = null;
    }

    public void setArgs(NdProviderContext ctxt, NdProviderStaticArg[] args) {
        for (int i = 0; i < args.length; i++) {
            String name = args[i].getName();
            String value = args[i].getValue();
            if (name.equals("subproject")) {
                // An empty value records only availability and reason. A subproject set by an
                // earlier argument in the same array stays in place.
                if (value == null || value.length() <= 0) {
                    subProjectUnavailable = args[i].isNotAvailable();
                    subProjectUnavailableReason = args[i].getNotAvailableReason();
                    continue;
                }
                subProject = value;
                continue;
            }
            // Any argument that is neither "subproject" nor "filter" is ignored without error.
            if (!name.equals("filter")) {
                continue;
            }
            if (filters == null)
                filters = new Vector();
            // Duplicate values are dropped, so two "filter" arguments with value "f1" produce one
            // entry and one key field.
            if (!filters.contains(value))
                filters.addElement(value);
        }

    }

    /**
     * Configures this provider from args as a side effect and then builds the key. The same fields
     * later drive getAllowedInstantiationValues, so the key matches the values computed for it.
     */
    public NdProviderValuesCacheKey getValuesCacheKey(NdProviderContext ctxt, NdProviderStaticArg args[])
            throws NdTemplateException {
        setArgs(ctxt, args);
        return buildValuesCacheKey();
    }

    /**
     * The key holds subproject first, then one field per filter in stored order. For example,
     * subproject "p" with filters ["f1","f2"] gives three fields, and the same filters in the
     * other order give a different field order. subProject may be null.
     */
    private NdProviderValuesCacheKey buildValuesCacheKey() {
        NdProviderValuesCacheKey cacheKey;
        Vector fields = new Vector();
        fields.addElement(new NdProviderStaticSingleArg("subproject", subProject));
        if (filters != null && filters.size() > 0) {
            for (int i = 0; i < filters.size(); i++)
                fields.addElement(new NdProviderStaticSingleArg("filter", (String) filters.elementAt(i)));

        }
        NdProviderStaticArg keyArgs[] = new NdProviderStaticArg[fields.size()];
        fields.copyInto(keyArgs);
        cacheKey = new NdProviderValuesCacheKey(getClass(), keyArgs, false);
        return cacheKey;
    }

    public String[] getAllowedInstantiationValues(NdProviderContext ctxt)
            throws NdTemplateException {
        // missingDynamicArgument receives the reason recorded by setArgs, and this happens before
        // any cache or project access.
        if (subProjectUnavailable)
            missingDynamicArgument("subproject", ctxt, subProjectUnavailableReason);
        NdProviderValuesCache cache = ctxt.getTemplateManager().getProviderValuesCache();
        NdProviderValuesCacheKey cacheKey = buildValuesCacheKey();
        // A cache hit returns the stored array itself, so every caller with an equal key shares
        // that instance.
        String[] cachedValues = (String[]) cache.get(cacheKey);
        if (cachedValues != null)
            return cachedValues;
        NdPromProject project = NdPromProviderUtil.getPromProject(ctxt);
        NdRomSchemaSupport schemaSupport = null;
        NdPromEntity results[];
        NdPromItem unextractedItems[];
        try {
            // The project changes only when the subproject names a location other than the current
            // project's. A null lookup result falls to the else branch and yields no names from
            // extraction.
            if (subProject != null && subProject.length() > 0 && !project.getLocation().toString().equals(subProject))
                project = NdPromProjectUtil.lookupSubProject(project, subProject);
            if (project != null) {
                NdRomSchemaManager schemaManager = project.getRomConnectionContext().getSchemaManager();
                schemaSupport = new NdRomSchemaSupport(schemaManager);
                NdPromDefaultEntityExtractor extractor = new NdPromDefaultEntityExtractor(schemaSupport);
                // Only schema type 32 items are extracted. reportUnextractedItems makes the
                // extractor keep the items it could not turn into entities, so they can be
                // resolved through their templates below.
                extractor.setFilter(new NdPromSchemaTypeFilter(32, null));
                extractor.reportUnextractedItems();
                if (filters != null && filters.size() > 0) {
                    String filterStrs[] = new String[filters.size()];
                    filters.copyInto(filterStrs);
                    // All filter strings are combined into one item filter on the item extractor,
                    // which narrows the items the extraction sees.
                    NdPromItemFilter filter = NdPromProviderUtil.getItemFilterForFilterTemplateInstancesRef(ctxt, filterStrs);
                    extractor.getItemExtractor().setFilter(filter);
                }
                results = extractor.extract(project);
                unextractedItems = extractor.getUnextractedItems();
            } else {
                results = new NdPromEntity[0];
                unextractedItems = new NdPromItem[0];
            }
        } catch (NdRomException e) {
            // A repository failure is rethrown as NdMissingAllowedValuesException bound to the
            // current template element.
            throw new NdMissingAllowedValuesException(ctxt.getCurrentElement(), e);
        }
        // Entity names come first and template-resolved names follow. For example, two entities
        // and one resolved item name give an array of length 3.
        String names[] = getNames(results);
        if (unextractedItems.length != 0) {
            // Passes no name, type or tag filter, no signatures, no unavailable entries and
            // non-strict matching.
            String itemNames[] = extractNamesFromItems(ctxt, schemaSupport, unextractedItems, null, null, null, false, false, false);
            if (itemNames.length != 0) {
                String allNames[] = new String[names.length + itemNames.length];
                System.arraycopy(names, 0, allNames, 0, names.length);
                System.arraycopy(itemNames, 0, allNames, names.length, itemNames.length);
                names = allNames;
            }
        }
        if (cacheKey != null)
            cache.put(cacheKey, names);
        return names;
    }

    /**
     * Walks the items in order and resolves only those of schema type 32 or 24 through their
     * templates. The names are appended item by item. A RuntimeException aborts the whole call,
     * while other exceptions skip just that item. The context's project is cast to
     * NdPromRulesProject, so a context whose project is of another type fails with
     * ClassCastException.
     */
    static String[] extractNamesFromItems(NdProviderContext ctxt, NdRomSchemaSupport schemaSupport, NdPromItem items[], String nameFilter, String typeFilter, String tags[], boolean includeUnavailable, boolean displayAsSignature, boolean strictMatch)
            throws NdPromNoBomSupportException {
        String names[] = new String[0];
        ItemTemplateResolver resolver = new ItemTemplateResolver(ctxt.getTemplateManager());
        RuleflowEntryCollector defFinder = new RuleflowEntryCollector();
        RuleflowEntityInfo entityInfo = new RuleflowEntityInfo((NdPromRulesProject) NdPromProviderUtil.getPromProject(ctxt), displayAsSignature, nameFilter, typeFilter, tags, includeUnavailable, strictMatch);
        for (int i = 0; i < items.length; i++) {
            int type = schemaSupport.getType(items[i]);
            if (type != 32 && type != 24)
                continue;
            try {
                String itemNames[] = resolver.resolveItems(items[i], schemaSupport, defFinder, entityInfo);
                // The array is rebuilt by copying for every resolved item, including items that
                // yield no names.
                String allNames[] = new String[names.length + itemNames.length];
                System.arraycopy(names, 0, allNames, 0, names.length);
                System.arraycopy(itemNames, 0, allNames, names.length, itemNames.length);
                names = allNames;
            } catch (RuntimeException re) {
                throw re;
            } catch (Exception e) {
                // items that cannot be resolved are skipped
            }
        }

        return names;
    }

    /**
     * Casts every entity to NdPromFlowRuleflow and keeps extraction order; any other entity type
     * throws ClassCastException.
     */
    protected String[] getNames(NdPromEntity results[]) {
        String names[] = new String[results.length];
        for (int i = 0; i < results.length; i++) {
            NdPromFlowRuleflow rf = (NdPromFlowRuleflow) results[i];
            names[i] = rf.getName();
        }

        return names;
    }

    /**
     * Builds the design-time arguments. Subproject is selectable with no preset choices and an
     * empty default. Filter is optional, accepts several instances and is limited to the "Filter
     * Template" family.
     */
    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext ctxt) {
        NdDesignProviderSelectableArg subprojectArg = new NdDesignProviderSelectableArg("subproject");
        subprojectArg.setDisplayName(NdStrings.getString("SubProjectArgDisplayName"));
        subprojectArg.setDescription(NdStrings.getString("SubProjectArgDescription"));
        subprojectArg.setChoices(new String[0]);
        subprojectArg.setDefaultValue("");
        NdDesignProviderInstanceArg filterArg = new NdDesignProviderInstanceArg("filter");
        filterArg.setDisplayName(NdStrings.getString("FilterInstanceArgDisplayName"));
        filterArg.setDescription(NdStrings.getString("FilterInstanceArgDescription"));
        filterArg.setNewCmdName(NdStrings.getString("FilterInstanceArgCommandName"));
        filterArg.setAllowedTemplateFamilies(new String[]{"Filter Template"});
        filterArg.setMultiple(true);
        filterArg.setMandatory(false);
        NdDesignProviderArg args[] = {
                subprojectArg, filterArg
        };
        return args;
    }

    public NdProviderArgDescriptor getDescriptor(String argName)
            throws NdTemplateException {
        // An unknown name throws NdUnsupportedProviderArgException with a message naming the
        // argument and this class.
        Object result = argDescriptors9.get(argName);
        if (result == null)
            throw new NdUnsupportedProviderArgException(NdStrings.formatWithTwo("InvalidArgumentName", argName, getClass().getName()));
        else
            return (NdProviderArgDescriptor) result;
    }

    static {
        // The map has capacity 2 and load factor 1.0 and holds exactly the two entries below.
        argDescriptors9 = new NdHashMap(2, 1.0F);
        argDescriptors9.put("subproject", new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors9.put("filter", new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, true));
    }

    /**
     * Names the template section "flow" and extracts ruleflow definitions from content containers.
     */
    private static class RuleflowEntryCollector
            implements DefinitionSource {

        public String getSectionName() {
            return "flow";
        }

        /**
         * Each "ruleflow" content takes the first "name" found outside "event" and "eventset"
         * content, and a ruleflow with no such name is skipped. A ruleflow with name N and events
         * E1, E2 becomes the definition [N, E1, E2]; with no events it becomes [N].
         */
        public ResolvedDefinition[] findDefinitions(NdContentContainer cc) {
            NamedContentExtractor nce = new NamedContentExtractor();
            NdNamedContent defs[] = nce.findNamedContents(cc, "ruleflow");
            Vector resolvedDefs = new Vector(defs.length);
            for (int i = 0; i < defs.length; i++) {
                NdNamedContent names[] = nce.findNamedContentsExcluding(defs[i], "name", new String[]{"event", "eventset"});
                if (names.length == 0)
                    continue;
                NdNamedContent vars[] = nce.findNamedContents(defs[i], "event");
                if (vars.length != 0) {
                    // the name comes first, followed by the events
                    NdNamedContent fragments[] = new NdNamedContent[vars.length + 1];
                    fragments[0] = names[0];
                    System.arraycopy(vars, 0, fragments, 1, vars.length);
                    resolvedDefs.addElement(new ResolvedDefinition(fragments));
                } else {
                    resolvedDefs.addElement(new ResolvedDefinition(names[0]));
                }
            }

            ResolvedDefinition result[] = new ResolvedDefinition[resolvedDefs.size()];
            resolvedDefs.copyInto(result);
            return result;
        }

    }

    /**
     * Turns one resolved definition into display names using the filters fixed at construction.
     * The object is stateful: each non-null getEntityInfo call replaces resultNames, so
     * getParameterTypes must be read after the call it belongs to.
     */
    private static class RuleflowEntityInfo
            implements ParameterTypeProvider {

        // returns the first matching name; the remaining ones are kept for getParameterTypes()
        public String getEntityInfo(ResolvedDefinition def, PlaceholderResolver resolver)
                throws NdTemplateException {
            // Element 0 holds the ruleflow name, and a blank name yields null.
            String name = resolver.extractText((NdNamedContent) def.getElementAt(0));
            if (name.trim().length() == 0)
                return null;
            // Each remaining element is an event and must have a "name" child whose text becomes a
            // parameter type. For example, a definition of three elements gives two parameter
            // types, and one event without a name makes the whole definition yield null.
            String paramTypes[] = new String[def.getElementCount() - 1];
            for (int i = 0; i < paramTypes.length; i++) {
                NdNamedContent names[] = resolver.findNamedContents(def.getElementAt(i + 1), "name");
                if (names.length == 0)
                    return null;
                paramTypes[i] = resolver.extractText(names[0]);
            }

            NdPromBomSupport bomSupport = NdPromProviderUtil.getBomSupport(project);
            // Looks up the ruleflow functional infos in the project that match both the name and
            // the parameter types.
            FlowVariableInfo infos[] = NdPromFlowRuleflowContentImpl.getRuleflowFunctionalInfos(project, name, paramTypes);
            Vector displayNames = new Vector(infos.length);
            // useRef is true exactly when the definition listed events.
            boolean useRef = paramTypes.length != 0;
            for (int i = 0; i < infos.length; i++) {
                NdPromSrlRuleflowFunctionalContentImpl rfi = NdPromFlowRuleflowContentImpl.createRuleflowFunctionalContent(project, null, infos[i]);
                // When strictMatch is false, the two negated flags relax the name and type
                // matching.
                if (!NdPromFunctionalsProvider.isFunctionalNameMatch(bomSupport, rfi, nameFilter, typeFilter, tags, includeUnavailable, !strictMatch, !strictMatch, true, useRef))
                    continue;
                if (displayAsSignature)
                    displayNames.addElement(SrlNodeFactory.formatSignatureSimple(rfi));
                else
                    displayNames.addElement(rfi.getName());
            }

            int size = displayNames.size();
            if (size != 0) {
                // If displayNames is [A, B, C], the method returns A and sets resultNames to [B,
                // C]; a single match gives an empty array. When nothing matches, it returns null
                // and resultNames keeps its earlier value.
                resultNames = new String[size - 1];
                for (int i = 1; i < size; i++)
                    resultNames[i - 1] = (String) displayNames.elementAt(i);

                return (String) displayNames.elementAt(0);
            } else {
                return null;
            }
        }

        public String[] getParameterTypes() {
            return resultNames;
        }

        private NdPromRulesProject project;
        private boolean displayAsSignature;
        private String nameFilter;
        private String typeFilter;
        private String tags[];
        private boolean includeUnavailable;
        private boolean strictMatch;
        /**
         * Holds the names after the first from the most recent getEntityInfo call that found a
         * match, and is null before any such call.
         */
        private String resultNames[];

        RuleflowEntityInfo(NdPromRulesProject project, boolean displayAsSignature, String nameFilter, String typeFilter, String tags[], boolean includeUnavailable, boolean strictMatch) {
            this.project = project;
            this.displayAsSignature = displayAsSignature;
            this.nameFilter = nameFilter;
            this.typeFilter = typeFilter;
            this.includeUnavailable = includeUnavailable;
            this.strictMatch = strictMatch;
            // Tags are copied so later changes to the caller's array do not affect matching; null
            // tags stay null.
            if (tags != null) {
                this.tags = new String[tags.length];
                System.arraycopy(tags, 0, this.tags, 0, tags.length);
            }
        }
    }

}
