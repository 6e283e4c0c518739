package com.quarilix.template.metaphor;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.repository.naming.NdReference;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.rma.NdRMAException;
import com.quarilix.rma.NdRmaEntry;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaView;
import com.quarilix.rma.NdRmaViewFactory;
import com.quarilix.rma.RepositoryDirectory;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdTemplateNotFoundException;
import com.quarilix.template.engine.NdTemplateRuntimeException;
import com.quarilix.template.engine.NdTemplateValueProvider;
import com.quarilix.template.engine.NdUnresolvableReferenceException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.ProviderInvocations;
import com.quarilix.template.introspector.NdDisplayIntrospectorImpl;
import com.quarilix.template.metaphor.binding.DecisionBindingSupport;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemFactory;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.deploy.proxy.NdFilteredContentProxy;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromProvider;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObjectContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameterContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItemContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableContent;
import com.quarilix.template.repository.provider.NdLinkedInstantiationElementProvider;
import com.quarilix.template.repository.provider.NdPromFunctionalsProvider;
import com.quarilix.template.repository.provider.NdPromSrlCodeProvider;
import com.quarilix.template.repository.provider.NdPromSrlExpressionTypeProvider;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryResultsTargetInfo;
import com.quarilix.template.repository.util.NdPromInstanceUtil;
import com.quarilix.test.NdAssertionFailedError;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdMessageFormat;
import com.quarilix.verifier.NdAnomalyType;
import com.quarilix.verifier.NdStaticVerifier;
import com.quarilix.verifier.NdStaticVerifierImpl;
import com.quarilix.verifier.NdVerificationMessage;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Superclass for wrappers on Metaphor Rulesets.
 * Provides means of retrieving MetaphorInstance properties and content.
 */
public abstract class NdMetaphorInstanceModel implements NdMetaphorModel {
    private static final String conditionPrefix = "CG_COND_";
    private static final String actionPrefix = "CG_ACTN_";

    private MetaphorElementHelper innovatorModelSupport;
    private boolean readOnly;
    private NdInstantiationElement metaphorInstance;
    private String metaphorName;
    private NdInstantiationList casesList;
    private NdPromDiffQueryResultsTargetInfo diffQueryResultsTargetInfo;
    private NdDecisionMetaphorDescriptor metaphorDescriptor;

    public NdMetaphorInstanceModel() {
        // This calls an abstract method during construction, so a subclass's implementation runs
        // before that subclass's own fields are initialized and must not depend on them. The label
        // is captured once for every exception the helper creates.
        final String metaphorTypeLabel = getMetaphorTypeLabel();
        NdBaseObject.use(metaphorTypeLabel);

        innovatorModelSupport = new MetaphorElementHelper() {
            protected NdMetaphorModelException createMetaphorException(String nodeName, String message) {
                return new NdMetaphorModelException(NdStrings.formatWith3Args("MetaphorException", metaphorTypeLabel, nodeName, message));
            }

            public NdMetaphorInstanceModel getMetaphorModel() {
                return NdMetaphorInstanceModel.this;
            }
        };
    }

    /**
     * Drops the instance and the helper. The cached name and cases list are kept.
     */
    public void dispose() {
        metaphorInstance = null;
        innovatorModelSupport = null;
    }

    /**
     * Builds an internal rule name from the given index.
     */
    public static String makeInternalRuleName(int index) {
        // For example, index 3 gives "__ND_rule3".
        return "__ND_rule" + index;
    }


    protected abstract String getMetaphorTypeLabel();

    protected void setMetaphorDescriptor(NdDecisionMetaphorDescriptor metaphorDescriptor) {
        this.metaphorDescriptor = metaphorDescriptor;
    }

    public NdDecisionMetaphorDescriptor getMetaphorDescriptor() {
        return metaphorDescriptor;
    }

    /**
     * @return true if this model instance supports dynamic metaphors, false otherwise.
     */
    public boolean isDynamicMetaphorEnabled() {
        if (metaphorDescriptor != null)
            return DecisionBindingSupport.isDynamicMetaphorEnabled(metaphorDescriptor.getType());
        return false;
    }

    /**
     * Requires setMetaphorInstance to have been called.
     */
    public boolean isDynamicMetaphorReadyInstance() {
        // Metaphor instances are "dynamic metaphor" ready if they contain a casesInfo element.
        return (getMetaphorInstance().lookup("casesInfo") != null);
    }

    protected MetaphorElementHelper getInnovatorModelSupport() {
        return innovatorModelSupport;
    }


    /**
     * The name is computed on first use and cached. setMetaphorName updates the cache only after
     * the instance accepts the new name.
     */
    public String getMetaphorName() {
        if (metaphorName == null)
            metaphorName = RulesetNameHelper.getRulesetName(metaphorInstance);
        return metaphorName;
    }

    /**
     * If dynamic metaphors are enabled, replaces the content of the bindings list with an instance
     * of the first binding template available for the given cell group.
     *
     * @param bindingsListInstances the list of instances for which to update the selected element
     * @param condTypeDesc          information on the cell group
     * @param selectedBinding       the element type used to look up the bindings
     * @throws NdTemplateException
     * @throws NdInvalidTemplateException
     */
    public void doBinding(NdInstantiationList bindingsListInstances, NdDecisionMetaphorCellGroupDescriptor condTypeDesc, String selectedBinding)
            throws NdTemplateException, NdInvalidTemplateException {
        if (!isDynamicMetaphorEnabled())
            return;
        // Only the first binding is applied. A null or empty first entry leaves the list
        // untouched.
        final String[] dynamicBindings = getBindings(condTypeDesc, selectedBinding);
        if (dynamicBindings == null || dynamicBindings.length == 0)
            return;
        String selectedTmpl = dynamicBindings[0];
        if (selectedTmpl != null && selectedTmpl.length() > 0)
            updateBindingRef(bindingsListInstances, selectedTmpl);
    }

    /**
     * Determines the SRL Type for the specified IC.
     *
     * @param ic the ItemConstant
     * @return the SRLType of the elemRef expression as a string, or null if ic is null or empty.
     * @throws NdMetaphorModelException if the type could not be determined
     */
    public String getSrlTypeFor(String ic) {
        // A null or empty ic returns null without touching the provider context.
        if (ic == null || ic.length() == 0)
            return (null);
        NdInstantiationElement element = getMetaphorInstance();
        NdProviderContext ctx = null;
        try {
            ctx = element.getTemplate().getManager().getProviderContext();
            ctx.pushCurrentElement(element);
            NdPromSrlExpressionTypeProvider provider = new NdPromSrlExpressionTypeProvider();
            NdProviderStaticArg entityPathArg = new NdProviderStaticSingleArg("entity", ic);
            ProviderInvocations.safeSetArgs(provider, ctx, new NdProviderStaticArg[]{entityPathArg});
            return ProviderInvocations.safeGetInstantiationValue(provider, ctx);
        } catch (NdTemplateException tex) {
            throw new NdMetaphorModelException(this, tex.getMessage());
        } finally {
            // The pop runs only when a context was obtained, which keeps the context's element
            // stack balanced even when the provider throws.
            if (ctx != null)
                ctx.popCurrentElement();
        }

    }

    private NdTemplate loadTemplate(String templRef) {
        NdTemplate template = null;
        NdTemplateManager manager = null;
        try {
            manager = getMetaphorInstance().getTemplate().getManager();
        } catch (NdTemplateException tex) {
            throw new NdTemplateRuntimeException(tex);
        }
        final NdRepositoryItemReference repositoryItemReference = manager.getReferenceFactory().createRepositoryItemReference(templRef);
        try {
            template = manager.loadTemplate(repositoryItemReference, null);
        } catch (NdInvalidTemplateException e) {
            throw new NdTemplateRuntimeException(e);
        } catch (NdUnresolvableReferenceException e) {
            // When the reference cannot be resolved but its internal location starts with "__ND_"
            // (the prefix makeInternalRuleName produces), the template is looked up by internal
            // location instead. For any other unresolved reference this method returns null.
            NdLocation loc = repositoryItemReference.getInternalLocation();
            if (loc != null && loc.toString().startsWith("__ND_")) {
                try {
                    template = getMetaphorInstance().getTemplate().lookupTemplateByInternalLocation(loc);
                    return template;
                } catch (NdTemplateException ex) {
                    // The original resolve failure is wrapped here, not the lookup failure.
                    throw new NdTemplateRuntimeException(e);
                }
            }
        } catch (NdTemplateException e) {
            throw new NdTemplateRuntimeException(e);
        }
        return template;
    }

    /**
     * A missing binding template is reported with the cell group's name. Any other runtime
     * template error is rethrown unchanged.
     */
    protected String[] getBindingsDisplayName(String[] templItemConstants, String elementType, final NdDecisionMetaphorCellGroupDescriptor groupDescriptor) {
        String[] values = null;
        try {
            values = getBindingsDisplayName(templItemConstants, elementType);
        } catch (NdTemplateRuntimeException rex) {
            if (rex.getSourceThrowable() instanceof NdTemplateNotFoundException)
                throw new NdTemplateRuntimeException(rex, NdStrings.formatWithArg("BadBindingReferenceInCellGroup", groupDescriptor.getName()));
            throw (rex);
        }
        return values;
    }

    protected String[] getBindingsDisplayName(String[] templItemConstants, String elementType) {
        String[] bindingsDisplayName = null;
        NdTemplate[] bindingTemplates = new NdTemplate[templItemConstants.length];
        for (int i = 0; i < templItemConstants.length; i++) {
            bindingTemplates[i] = loadTemplate(templItemConstants[i]);
        }
        bindingsDisplayName = getBindingsDisplayName(bindingTemplates, elementType);
        return bindingsDisplayName;
    }

    protected String[] getBindingsDisplayName(NdTemplate[] bindingTemplates, String elementType) {
        String[] bindingsDisplayName = new String[bindingTemplates.length];
        String typedElem = null;
        if (elementType != null && elementType.length() > 0)
            typedElem = DecisionBindingSupport.resolveElementType(elementType);
        else {
            // With no element type, the metaphor descriptor must be set, since its tooltip
            // supplies the substituted text.
            typedElem = getMetaphorDescriptor().getTooltip();
        }

        for (int i = 0; i < bindingsDisplayName.length; i++) {
            String dName = bindingTemplates[i].getDisplayLabel();
            // Only a label containing the exact text ''{0} is formatted with typedElem. Other
            // labels are used as they are, and a null label falls back to the IDE name.
            if (dName != null && dName.indexOf("''{0}") > -1)
                dName = NdMessageFormat.format(dName, new String[]{typedElem});
            if (dName == null)
                dName = bindingTemplates[i].getIdeName();
            bindingsDisplayName[i] = dName;
        }
        return bindingsDisplayName;
    }

    protected String getBindingsDisplayName(NdTemplate bindingTemplate, String elementType) {
        String bindingDisplayName = null;
        String typedElem = null;
        if (elementType != null && elementType.length() > 0)
            typedElem = DecisionBindingSupport.resolveElementType(elementType);
        else {
            typedElem = getMetaphorDescriptor().getTooltip();
        }
        String dName = bindingTemplate.getDisplayLabel();
        if (dName != null && dName.indexOf("''{0}") > -1)
            dName = NdMessageFormat.format(dName, new String[]{typedElem});
        if (dName == null)
            dName = bindingTemplate.getIdeName();
        bindingDisplayName = dName;
        return bindingDisplayName;
    }

    /**
     * Condition groups are searched before action groups, so a name present in both resolves to
     * the condition group.
     */
    protected String[] getBindings(String groupName, String elementType) {
        NdDecisionMetaphorCellGroupDescriptor descriptor = null;
        descriptor = getConditionCellGroupByName(groupName);
        if (descriptor == null) {
            descriptor = getActionCellGroupByName(groupName);
            if (descriptor == null)
                throwCellGroupNotFound(groupName);
        }

        return getBindings(descriptor, elementType);
    }

    /**
     * A null array adds nothing.
     */
    protected static void addArrayToVector(Vector list, Object[] array) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                list.addElement(array[i]);
            }
        }
    }

    protected static String[] vectorToStringArray(Vector list) {
        // An empty vector gives a zero-length array.
        String[] array = new String[list.size()];
        if (list.size() > 0)
            list.copyInto(array);
        return array;
    }

    /**
     * Instances without casesInfo take allowed values from the internal cell-group template. Ready
     * instances use dynamic bindings or the descriptor's static list.
     */
    protected String[] getBindings(NdDecisionMetaphorCellGroupDescriptor groupDescriptor, String elementType) {
        String[] bindings = null;
        if (isDynamicMetaphorReadyInstance()) {
            if (groupDescriptor.hasDynamicBindings())
                bindings = getDynamicBindings(groupDescriptor, elementType);
            else {
                // Static bindings are taken from the group's binding descriptors
                bindings = getBindingsFromDescriptors(groupDescriptor);
            }
        } else
            bindings = getAllowedValuesFromTemplate(groupDescriptor);
        return bindings;
    }

    /**
     * Returns an array of binding templates (ICs/ICLs) for this cell group.
     *
     * @param groupDescriptor
     * @return String[] the array of bindings (ICLs/ICs)
     */
    private String[] getBindingsFromDescriptors(NdDecisionMetaphorCellGroupDescriptor groupDescriptor) {
        // getBindings() on the group must be non-null. A null descriptor array returns null rather
        // than an empty array.
        NdDecisionMetaphorBindingDescriptor[] bds = groupDescriptor.getBindings().getBindings();
        if (bds != null) {
            String[] rv = new String[bds.length];
            for (int i = 0; i < bds.length; i++) {
                rv[i] = bds[i].getValue();
            }
            return rv;
        }
        return null;
    }

    /**
     * The current selection is matched by its reference string, and only its first occurrence is
     * removed. With no current selection the same array, possibly null, is returned; with one, a
     * null input gives an empty array.
     */
    protected static String[] removeCurrentBindingFromList(NdInstantiationElement bindingsListInstance, String[] allowedBindingRefs) {
        String[] result = allowedBindingRefs;
        String currentSelectedLocation = getTemplateElementReferenceString(bindingsListInstance);
        if (currentSelectedLocation != null) {
            // Remove the binding currently referenced by the element from the allowed bindings
            Vector binList = new Vector();
            addArrayToVector(binList, allowedBindingRefs);
            binList.removeElement(currentSelectedLocation);
            result = vectorToStringArray(binList);
        }
        return result;
    }

    /**
     * The list ends with exactly one element bound to the given template. Re-initializing the
     * parent's values afterwards requires the list to have a parent.
     */
    protected void updateBindingRef(NdInstantiationList bindingsListInstances, String selectedTemplateRef) throws NdTemplateException, NdInvalidTemplateException {
        if (bindingsListInstances.getElementCount() > 0) {
            bindingsListInstances.removeAll();
        }

        final NdTemplateManager templateManager = bindingsListInstances.getTemplate().getManager();
        NdRepositoryItemReference bindingRef = templateManager.getReferenceFactory().createRepositoryItemReference(selectedTemplateRef);
        NdStructuredInstance ins = new NdStructuredInstance(bindingRef);
        ins.setTemplateElement(loadTemplate(selectedTemplateRef));
        bindingsListInstances.addElement(ins);
        bindingsListInstances.getParent().initializeAllValues(true);

    }

    private String[] getAllowedValuesFromTemplate(NdDecisionMetaphorCellGroupDescriptor groupDescriptor) {
        String[] allowedValues = null;
        String prefix = conditionPrefix;

        // Depth 1 selects the action prefix and any other depth selects the condition prefix. For
        // example, group "Age" looks up "CG_ACTN_Age" at depth 1 and "CG_COND_Age" at depth 0.
        if (groupDescriptor.getDepth() == 1)
            prefix = actionPrefix;

        NdLocation l = NdLocationFactory.createInternalLocation(prefix + groupDescriptor.getName());
        NdTemplate ct;
        try {
            ct = getMetaphorInstance().getTemplate().lookupTemplateByInternalLocation(l);

            // A template that is not a provider yields null rather than an error.
            if (!(ct instanceof NdPromProvider))
                return null;
            allowedValues = ((NdPromProvider) ct).getAllowedInstantiationValues();

        } catch (NdTemplateException e) {
            throw new NdTemplateRuntimeException(e);
        }


        return allowedValues;
    }

    private String[] getDynamicBindings(NdDecisionMetaphorCellGroupDescriptor groupDescriptor, String elementType) {
        return DecisionBindingSupport.getBindingTemplates(getMetaphorDescriptor(), groupDescriptor, elementType, true);
    }

    private static String getTemplateElementReferenceString(NdInstantiationElement instanceElement) {
        String bindingRefStr = null;
        NdReference bindingRef = instanceElement.getTemplateElementReference();
        if (bindingRef != null)
            bindingRefStr = bindingRef.toString();
        return bindingRefStr;
    }


    public NdMetaphorVerificationResultInfo verify() {
        final NdInstantiationElement metaphorInstance = getMetaphorInstance();
        final String metaphorTypeLabel = getMetaphorTypeLabel();

        // Severity stays -1 only if no branch below assigns it. Every resolve or project error
        // sets 2, and a completed verification sets 0 or 1.
        int severity = -1;
        String message = null;

        NdPromEntity resolvedEntity = null;
        if (metaphorInstance instanceof NdStructuredInstance) {
            try {
                resolvedEntity = NdPromInstanceUtil.getResolvedEntity((NdStructuredInstance) metaphorInstance);
            } catch (NdRomException e) {
                severity = 2;
                message = NdStrings.getString("VerificationResolveError") + " - " + e.getMessage();
            }
        } else {
            try {
                resolvedEntity = NdPromSrlCodeProvider.lookupResolvedEntityForElement(metaphorInstance);
            } catch (RuntimeException e) {
                severity = 2;
                message = NdStrings.getString("VerificationResolveError") + " - " + e.getMessage();
            }
        }

        NdPromProject project = null;
        NdInstantiation instantiation = metaphorInstance.getInstantiation();
        if (instantiation instanceof NdPromInstance) {
            project = ((NdPromInstance) instantiation).getProject();
        }

        // An unresolved entity returns early with the generic message, so any detail captured from
        // the exception above is dropped.
        if (resolvedEntity == null) {
            return new NdMetaphorVerificationResultInfo(NdStrings.getString("VerificationResolveError"), 2);
        }

        try {
            // A missing project, or one with the temporary display name, records a message, and
            // that message skips the verifier entirely.
            if (project == null || "_ND_TEMPORARY_PROJECT".equals(project.getDisplayName())) {
                severity = 2;
                message = NdStrings.getString("VerificationErrorProject");
            }
        } catch (NdRomException e) {
            severity = 2;
            message = e.toString();
        }

        StringBuffer statusMessageBuf = new StringBuffer();

        // verify, unless resolve error
        if (message == null) {
            NdStaticVerifier verifier = new NdStaticVerifierImpl();
            NdAnomalyType[] pais = verifier.getSupportedAnomalies();
            // Every supported anomaly is enabled before running, so the result is not limited to
            // defaults.
            for (int i = 0; i < pais.length; i++) {
                verifier.setAnomalyEnabled(pais[i].getId(), true);
            }
            List verificationMessageList = null;
            try {
                verificationMessageList = verifier.verify((NdPromRulesProject) project, resolvedEntity);
            } catch (NdAssertionFailedError err) {
                statusMessageBuf.append(NdStrings.getString("VerifyAssertionError"));
                severity = 2;
            }

            if (verificationMessageList != null) {
                Vector distinctMessages = new Vector(verificationMessageList.size());
                for (int i = 0; i < verificationMessageList.size(); i++) {
                    if (verificationMessageList.get(i) instanceof NdVerificationMessage) {
                        NdVerificationMessage vMsg = (NdVerificationMessage) verificationMessageList.get(i);
                        // Only messages with severity 1 or 2 are kept. Identical texts are
                        // collapsed so each appears once, in first-seen order.
                        if (vMsg.getSeverity() == 2 || vMsg.getSeverity() == 1) {
                            String m = " - " + vMsg.getText();
                            if (!distinctMessages.contains(m))
                                distinctMessages.addElement(m);
                        }
                    }
                }

                // The header is written once, before the first message, and each message goes on
                // its own line using "\n\r".
                for (int i = 0; i < distinctMessages.size(); i++) {
                    if (i == 0) {
                        statusMessageBuf.append(NdStrings.formatWithArg("VerificationErrors", metaphorTypeLabel));
                        statusMessageBuf.append(":");
                    }
                    statusMessageBuf.append("\n\r");
                    statusMessageBuf.append(distinctMessages.elementAt(i));
                }

                // Zero kept messages reports success with severity 0, and any kept message reports
                // severity 1.
                if (distinctMessages.size() == 0) {
                    severity = 0;
                    statusMessageBuf.append(NdStrings.formatWithArg("VerificationNoError", metaphorTypeLabel));
                } else {
                    severity = 1;
                }
            }
        }

        return new NdMetaphorVerificationResultInfo(message != null ? message : statusMessageBuf.toString(), severity);
    }


    public void setMetaphorName(String newName) throws NdMetaphorModelException {
        if (!RulesetNameHelper.setRulesetName(metaphorInstance, newName)) {
            throwInvalidMetaphorName(metaphorInstance.getDisplayPath());
        }
        metaphorName = newName;
    }

    /**
     * Sets the MetaphorInstance that this object represents.
     *
     * @param element        the MetaphorInstance model
     * @throws NdMetaphorModelException            if element is null
     * @throws NdMetaphorWarningException
     */
    protected void setMetaphorInstance(NdInstantiationElement element) throws NdMetaphorModelException, NdMetaphorWarningException {
        // A null element is reported through the helper and is never stored.
        if (element == null)
            throwNullMetaphorInstance();
        metaphorInstance = element;
    }

    /**
     * Returns the MetaphorInstance that this object represents.
     */
    public NdInstantiationElement getMetaphorInstance() {
        return metaphorInstance;
    }

    private NdPromEntityContent getResolvedEntityContent() throws NdRomException {
        NdInstantiationElement ins = getMetaphorInstance();
        NdPromEntityContent entityContent;

        // A non-NdPromInstance is cast to NdStructuredInstance, and the resolved entity must be
        // entity content.
        if (ins instanceof NdPromInstance) {
            entityContent = ((NdPromInstance) ins).getResolvedEntityContent();
        } else {
            entityContent = (NdPromEntityContent) NdPromInstanceUtil.getResolvedEntity((NdStructuredInstance) metaphorInstance);
        }

        return entityContent;
    }

    /**
     * Sets the read-only flag for this object.
     *
     * @param readOnly  the readOnly flag
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Returns whether this object is read-only.
     * Always true when getDiffQueryResultsTargetInfo() is not null.
     *
     * @return true if diff info is set, otherwise the flag set by setReadOnly
     */
    public boolean isReadOnly() {
        // Diff info forces read-only regardless of setReadOnly.
        if (getDiffQueryResultsTargetInfo() != null)
            return true;
        return readOnly;
    }


    private void throwNullMetaphorInstance() throws NdMetaphorModelException {
        getInnovatorModelSupport().throwMetaphorException(
                null,
                NdStrings.getString("NullMetaphorInstance"));
    }

    private void throwCellGroupNotFound(String groupName) {
        getInnovatorModelSupport().throwMetaphorException(
                null,
                NdStrings.formatWithArg("UnableToFindCellGroupDescriptor", groupName));
    }

    private void throwInvalidMetaphorName(String displayPath) throws NdMetaphorModelException {
        getInnovatorModelSupport().throwMetaphorException(
                displayPath,
                NdStrings.getString("InvalidMetaphorNameElement"));
    }


    /**
     * Returns the Cases list contained within the metaphorInstance, looking it up on first use.
     *
     * @return the casesList
     * @throws NdMetaphorModelException if this object does not have a cases List associated
     */
    protected NdInstantiationList getCasesList() throws NdMetaphorModelException {
        // The list is looked up once and cached. A null lookup result is looked up again on the
        // next call.
        if (casesList != null) return casesList;
        NdMetaphorInstanceModel metaphorModel = this;
        casesList = metaphorModel.getInnovatorModelSupport().getPlainList(metaphorModel.getMetaphorInstance(),
                "cases");
        return casesList;

    }


    /**
     * Returns all INSTANCE condition groups defined for this Metaphor.
     *
     * @return the set of condition groups
     */
    protected abstract NdDecisionMetaphorCellGroupDescriptor[] getAllConditionGroups();

    /**
     * Returns all INSTANCE action groups defined for this Metaphor.
     *
     * @return the set of action groups
     */
    protected abstract NdDecisionMetaphorCellGroupDescriptor[] getAllActionGroups();

    /**
     * Returns the INSTANCE CellGroup Descriptor of the given name, or null if not found.
     *
     * @param groupName the name of the condition group
     * @return the CellGroup Descriptor for the named group, may be null
     */
    public NdDecisionMetaphorCellGroupDescriptor getConditionCellGroupByName(String groupName) {
        NdDecisionMetaphorCellGroupDescriptor[] groups = getAllConditionGroups();
        return findCellGroupByName(groups, groupName);
    }

    /**
     * Returns the INSTANCE CellGroup Descriptor of the given name, or null if not found.
     *
     * @param groupName the name of the action group
     * @return the CellGroup Descriptor for the named group, may be null
     */
    public NdDecisionMetaphorCellGroupDescriptor getActionCellGroupByName(String groupName) {
        NdDecisionMetaphorCellGroupDescriptor[] groups = getAllActionGroups();
        return findCellGroupByName(groups, groupName);
    }


    /**
     * Returns the name of the specified condition group based on its localized label.
     *
     * @param label condition group label
     * @return the name of the specified condition group, or null if not found
     */
    protected String getConditionGroupNameFromLabel(String label) {
        // Each group's label is localized with the resource bundle of its own metaphor. The first
        // group whose localized text equals the label wins, and null is returned if none does.
        NdDecisionMetaphorCellGroupDescriptor[] condGroups = getAllConditionGroups();
        String resourceBundle = null;
        for (int i = 0; i < condGroups.length; i++) {
            resourceBundle = getTemplateResourceBundle(getMetaphorInstance().getManager(), condGroups[i].getMetaphor().getName());
            if (condGroups[i].getLocalizedText(getMetaphorInstance().getManager().getProviderContext().getClassLoadingContext(), resourceBundle).equals(label))
                return condGroups[i].getName();
        }

        return null;
    }

    /**
     * Returns the label for the specified condition group based on its name (GroupDescriptor.getName).
     *
     * @param groupName the name of the condition group
     * @return the label of the specified condition group
     * @throws NdMetaphorModelException if no condition group of that name is available
     */
    protected String getConditionGroupLabelFromName(String groupName) throws NdMetaphorModelException {
        NdDecisionMetaphorCellGroupDescriptor[] condGroups = getAllConditionGroups();
        String resourceBundle = null;
        for (int i = 0; i < condGroups.length; i++) {
            if (condGroups[i].getName().equals(groupName)) {
                resourceBundle = getTemplateResourceBundle(getMetaphorInstance().getManager(), condGroups[i].getMetaphor().getName());
                return condGroups[i].getLocalizedText(getMetaphorInstance().getManager().getProviderContext().getClassLoadingContext(), resourceBundle);
            }
        }

        // The null return is reached only if throwGroupNotAvailable returns without throwing.
        throwGroupNotAvailable(groupName);
        return null;
    }


    protected void throwGroupNotAvailable(String groupName) throws NdMetaphorModelException {
        getInnovatorModelSupport().throwMetaphorException(
                getMetaphorInstance().getDisplayPath(),
                NdStrings.formatWithArg("GroupNotAvailable", groupName));
    }


    protected NdInstantiationElement getReferencedElement(NdInstantiationElement currentElement, final NdNamedContent placeholder) {

        String refValue = null;
        String relativeRef = null;
        String refType = null;

        refValue = placeholder.getAttributeValue("ref");
        relativeRef = placeholder.getAttributeValue("relative");

        refType = NdDisplayIntrospectorImpl.getRefType(NdDisplayIntrospectorImpl.getAttributes(placeholder));
        if (!refType.equals("0"))
            return null;

        NdInstantiationElement elemRef = null;

        final NdInstantiationElement[] listElements = currentElement.getElements();
        for (int j = 0; j < listElements.length; j++) {
            try {
                if (relativeRef != null && !relativeRef.equals("true"))
                    elemRef = NdDisplayIntrospectorImpl.resolveAbsoluteElement(refValue, currentElement);
                else
                    elemRef = currentElement.lookup(refValue);
                return elemRef;
            } catch (final NdTemplateException tex) {
                // no-op
            }
        }
        return null;
    }

    /**
     * This method converts the value of a linked instance to the repository path that
     * that element represents. If the linked element is an NdPromInstance, then
     * the path returned by this method is the location of its repository Item.
     * If the linked element is an instance within an NdPromInstance, then the path
     * returned by this method is a string of which the first part represents the path
     * to the NdPromInstance in its repository Item, and the second part is the path of
     * that instance within the instance of the Item.
     *
     * @param metaphorInstanceElement   The instance in which the linked item value exists
     * @param elementValue   The value of the linked item
     * @return The full path that represents the elementValue, an empty string if the linked
     * item is not included, or null if the template has no linked provider or a functionals
     * provider finds no linked element
     */
    protected String convertValueToInstancePath(NdInstantiationElement metaphorInstanceElement, String elementValue) throws NdTemplateException, NdRomException {
        String instancePath = null;
        NdTemplate template = metaphorInstanceElement.getTemplate();
        // A non-valued template throws instead of returning. Return values: null if the provider
        // is not a linked one, "" if the linked item is not included, null if a functionals
        // provider finds nothing, otherwise the item path.
        if (template.isValued()) {
            NdValuedTemplate valuedTemplate = (NdValuedTemplate) template;
            NdTemplateValueProvider provider = valuedTemplate.getUninitializedProvider();
            if (provider instanceof NdLinkedInstantiationElementProvider) {
                instancePath = "";
                NdProviderStaticArg[] providerArgs = valuedTemplate.generateArgs(metaphorInstanceElement);

                NdProviderContext ctx = valuedTemplate.getManager().getProviderContext();
                ctx.pushValuedTemplate(valuedTemplate);
                ctx.pushCurrentElement(metaphorInstanceElement);

                try {
                    ProviderInvocations.safeSetArgs(provider, ctx, providerArgs);
                    NdInstantiationElement linkedElem = ((NdLinkedInstantiationElementProvider) provider).getLinkedInstantiationElement(ctx, elementValue);

                    // A linked list stands for its nearest ancestor that is an NdPromInstance or
                    // NdStructuredInstance. The climb expects such an ancestor to exist.
                    if (linkedElem instanceof NdInstantiationList) {
                        NdInstantiationElement elemParent = linkedElem.getParent();
                        while (!(elemParent instanceof NdPromInstance) && !(elemParent instanceof NdStructuredInstance)) {
                            elemParent = elemParent.getParent();
                        }
                        linkedElem = elemParent;
                    }

                    if (linkedElem instanceof NdPromInstance) {
                        final NdPromInstance currentNdPromInstance = (NdPromInstance) linkedElem;
                        if (isItemIncluded(currentNdPromInstance))
                            instancePath = getStorageItemPath(currentNdPromInstance);
                    } else if (linkedElem instanceof NdStructuredInstance) {

                        // get NdPromInstance parent and set the item string & the rule base insPath
                        NdInstantiationElement promParent = linkedElem.getParent();

                        while (!(promParent instanceof NdPromInstance))
                            promParent = promParent.getParent();

                        // For a nested instance the path is the item path, then ".", then the
                        // element's path inside the item, as in "itemPath.elementPath". Nothing is
                        // appended when the item path is empty.
                        if (isItemIncluded((NdPromInstance) promParent, (NdStructuredInstance) linkedElem)) {
                            instancePath = getStorageItemPath((NdPromInstance) promParent);

                            if (instancePath.length() > 0)
                                instancePath += "." + linkedElem.getPath();
                        }
                    } else if (linkedElem == null) {
                        if (provider instanceof NdPromFunctionalsProvider)
                            instancePath = null;
                    }
                } finally {
                    ctx.popValuedTemplate();
                    ctx.popCurrentElement();

                    if (provider != null) {
                        valuedTemplate.releaseProvider();
                    }
                }
            }
        } else {
            throw new NdInstantiationRuntimeException(NdStrings.formatWithArg("CannotConvertValueForInstance", elementValue), metaphorInstanceElement);
        }
        return instancePath;
    }

    /**
     * Returns whether the current metaphor has linking enabled or not.
     *
     * @param instanceElement the metaphor root instance
     * @return true if the linking support is enabled, false otherwise
     * @throws NdTemplateException
     * @throws NdRomException
     */
    protected boolean isLinkSupportEnabled(NdInstantiationElement instanceElement) throws NdTemplateException, NdRomException {
        // This uses the same two cases as populatePathBindingsForElement. With a section, only a
        // placeholder whose linkSupport attribute is exactly "true" enables linking.
        final NdContentSection contentRoot = NdDisplayIntrospectorImpl.getResolvedDisplaySection(instanceElement);
        // if no content have been provided, parse the current instances and check for NdLinkedInstantiationElement providers
        if (contentRoot == null) {
            final NdInstantiationElement[] listElements = instanceElement.getElements();
            for (int i = 0; i < listElements.length; i++) {
                final NdInstantiationElement currentElement = listElements[i];
                NdTemplate template = currentElement.getTemplate();
                if (template.isValued()) {
                    NdValuedTemplate valuedTemplate = (NdValuedTemplate) template;
                    final NdTemplateValueProvider provider = valuedTemplate.getUninitializedProvider();
                    if (provider instanceof NdLinkedInstantiationElementProvider)
                        return true;
                }
            }
        } else {
            // if content have been provided, check if a placeholder element exist + (linkSupport = true)  ?
            NdContentElement[] listedContentElements = contentRoot.getElements();
            for (int i = 0; i < listedContentElements.length; i++) {
                if (listedContentElements[i].isNamedContent()) {
                    NdNamedContent namedContent = (NdNamedContent) listedContentElements[i];
                    if ("placeholder".equals(namedContent.getName()))
                    {
                        Hashtable transformF= NdDisplayIntrospectorImpl.getAttributes(namedContent);
                            if ("true".equals((String)transformF.get("linkSupport")))
                                return true;
                    }
                }
            }

        }
        return false;
    }


    /**
     * If link support is enabled, this method will fill the supplied vector with all the links it encounters in the specified current instance
     *
     * @param instance             the instance in which to look for linked instances (data nodes)
     * @param contentSectionIndex  the content section index
     * @param instancePathBindings the vector to store the bindings in
     */
    protected void populatePathBindingsForElement(NdInstantiationElement instance, int contentSectionIndex, Vector instancePathBindings) throws NdRomException, NdTemplateException {
        // Without a display section only the direct children with linked providers are scanned.
        // With a section, only top-level placeholder elements are followed.
        final NdContentSection metaphorContent = NdDisplayIntrospectorImpl.getResolvedDisplaySection(instance);

        // if no content have been provided, parse the current instances and check for NdLinkedInstantiationElement providers
        if (metaphorContent == null) {
            final NdInstantiationElement[] listElements = instance.getElements();
            for (int i = 0; i < listElements.length; i++) {
                final NdInstantiationElement currentElement = listElements[i];
                NdTemplate template = currentElement.getTemplate();
                if (template.isValued()) {
                    NdValuedTemplate valuedTemplate = (NdValuedTemplate) template;
                    final NdTemplateValueProvider provider = valuedTemplate.getUninitializedProvider();
                    if (provider instanceof NdLinkedInstantiationElementProvider) {
                        // A linked list contributes each of its valued elements, and a single
                        // valued element contributes itself.
                        if (currentElement instanceof NdInstantiationList) {
                            final NdInstantiationElement[] listedNodes = currentElement.getElements();
                            for (int k = 0; k < listedNodes.length; k++) {
                                NdInstantiationElement currentListNode = listedNodes[k];
                                if (currentListNode instanceof NdValuedInstance)
                                    addPathBinding(instancePathBindings, (NdValuedInstance) currentListNode, -1, contentSectionIndex);
                            }
                        } else if (currentElement instanceof NdValuedInstance)
                            addPathBinding(instancePathBindings, (NdValuedInstance) currentElement, -1, contentSectionIndex);
                    }
                }
            }
        } else {
            // if content have been provided, check if a placeholder element exist
            NdContentElement[] listedContentElements = metaphorContent.getElements();
            for (int i = 0; i < listedContentElements.length; i++) {
                if (listedContentElements[i].isNamedContent()) {
                    NdNamedContent namedContent = (NdNamedContent) listedContentElements[i];
                    if ("placeholder".equals(namedContent.getName())) {
                        final NdInstantiationElement ndLinkedStructImpl = getReferencedElement(instance, namedContent);
                        if (ndLinkedStructImpl instanceof NdInstantiationList) {
                            final NdInstantiationElement[] listedNodes = ndLinkedStructImpl.getElements();
                            for (int k = 0; k < listedNodes.length; k++) {
                                NdInstantiationElement currentListNode = listedNodes[k];
                                if (currentListNode instanceof NdValuedInstance)
                                    addPathBinding(instancePathBindings, (NdValuedInstance) currentListNode, i, contentSectionIndex);
                            }
                        } else if (ndLinkedStructImpl instanceof NdValuedInstance)
                            addPathBinding(instancePathBindings, (NdValuedInstance) ndLinkedStructImpl, i, contentSectionIndex);
                    }
                }
            }
        }
    }


    protected void addPathBinding(Vector instancePathBindings, NdValuedInstance currentListNode, int contentElementIndex, int contentSectionIndex) throws NdRomException {
        NdMetaphorInstanceLinkInfo linkInfo = getLinkInfoForElement(currentListNode, contentElementIndex, contentSectionIndex);
        if (linkInfo != null)
            instancePathBindings.addElement(linkInfo);
    }

    protected NdMetaphorInstanceLinkInfo getLinkInfoForElement(NdValuedInstance currentListNode, int contentElementIndex, int contentSectionIndex) throws NdRomException {
        // Links whose path comes back null, or whose conversion throws a template exception, are
        // skipped by returning null. An empty path still produces a link entry.
        String currentValue = currentListNode.getValue();
        String currentDisplayValue = (String) currentListNode.getDisplayValue();

        String linkPath = null;
        try {
            linkPath = convertValueToInstancePath(currentListNode, currentValue);
            if (linkPath == null)
                return null;
        } catch (final NdTemplateException tex) {
            return null;
        }

        NdMetaphorInstanceLinkInfo linkDesc = new NdMetaphorInstanceLinkInfo();
        linkDesc.setLinkLabel(currentDisplayValue);
        linkDesc.setLinkPath(linkPath);
        // contentElementIndex is -1 when the instance has no display section, and otherwise the
        // placeholder's position in that section.
        linkDesc.setIndexOfContentElement(contentElementIndex);
        return linkDesc;
    }


    /** retrieves the filtering parameters ("filter_" attributes) from the placeholder element of a metaphor's content section
     *
     * @param contentSection contentSection returned by NdDisplayIntrospectorImpl.getResolvedDisplaySection(metaphorInstance)
     * @param indexOfContentElement index of placeholder in metaphor template's display section
     *
     * @return an array of String[][], or null if no non-empty filter parameter was found
     *  String[0][x] = name of the filter attribute
     *  String[1][x] = value of the filter attribute
     */
    protected String[][] getFilterParamsForLinkedMetaphor(NdContentSection contentSection, int indexOfContentElement) {

        Hashtable allFilterPageAttrToDisplay = new Hashtable();
        int size = 0;
        NdContentElement contentElement = contentSection.getElementAt(indexOfContentElement);
        if (contentElement != null) {
            // The element at this index is cast to named content and must be the placeholder.
            NdNamedContent ndNamedContent = (NdNamedContent) contentElement;
            Hashtable transformF = NdDisplayIntrospectorImpl.getAttributes(ndNamedContent);
            Enumeration keys = transformF.keys();
            while (keys.hasMoreElements()) {
                String attrName = (String) keys.nextElement();

                if (attrName.startsWith("filter_")) {
                    allFilterPageAttrToDisplay.put(attrName, (String) transformF.get(attrName));
                    size++;
                }
            }
        }

        // The arrays are sized by every filter_ attribute, but only non-empty values are written,
        // so slots past the last written pair stay null. Pair order follows Hashtable enumeration,
        // which is unspecified.
        String[][] returnVector = new String[2][size];
        int i = 0;

        Enumeration keys = allFilterPageAttrToDisplay.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            String value = allFilterPageAttrToDisplay.get(key).toString();
            if (value != null && !"".equals(value)) {
                returnVector[0][i] = key.toString();
                returnVector[1][i] = value;
                i++;
            }

        }
        // Returns null when no filter_ attribute has a non-empty value.
        if (i == 0)
            return null;
        else
            return returnVector;


    }

    /**
     * Returns the repository path of the item holding an NdPromInstance, ignoring the instance location inside the item.
     *
     * @param instance the instance against which to retrieve the item path
     * @return the path, as a String, or an empty string if no location exists
     * @throws NdRomException
     */
    protected String getStorageItemPath(NdPromInstance instance) throws NdRomException {
        String path = "";
        NdLocation itemLoc = null;

        // For a filtered content proxy the item's own location is used, and otherwise the
        // instance's full location. Either way a null location gives "".
        if (instance.getItem() instanceof NdFilteredContentProxy)
            itemLoc = instance.getItem().getLocation();
        else
            itemLoc = instance.getFullLocation();

        if (itemLoc != null)
            path = itemLoc.toString();

        return path;
    }

    /**
     * Returns whether this item was included in the current package, i.e. whether it makes sense to make use of the bound instance path
     *
     * @param nestedElement the instance to analyze
     * @return true if the package contains this item
     * @throws NdTemplateException
     */
    protected boolean isItemIncluded(NdPromInstance nestedElement) throws NdTemplateException {
        final NdPromItem nestedPromItem = nestedElement.getItem();
        return isEntryIncluded(nestedPromItem);
    }

    /**
     * Returns whether this instance was included in the current package, i.e. whether it makes sense to make use of the bound instance path
     *
     * @param linkedPromInstance    the linked instance to analyze
     * @param nestedElement the instance to analyze
     * @return true if the package contains this item
     * @throws NdTemplateException
     */
    protected boolean isItemIncluded(NdPromInstance linkedPromInstance, NdStructuredInstance nestedElement) throws NdTemplateException {
        // A sub-instance, meaning one with source info, counts as included only if both the outer
        // item and the sub-instance's own item are included.
        try {
            if (!isItemIncluded(linkedPromInstance))
                return false;
            
            // check if sub-instance and if so jump to item lookup
            if (nestedElement.getSourceInfo() != null) {
                final NdPromItem nestedPromItem = NdPromInstanceUtil.lookupPromItemForSubInstance(nestedElement);
                return (nestedPromItem != null) && isEntryIncluded(nestedPromItem);
            }

            return true;
        } catch (NdRomException e) {
            // Repository errors are rethrown as template exceptions to match the declared
            // signature.
            throw new NdTemplateException(e);
        }
    }

    /**
     * Returns whether the metaphor item is included in the set of entities to be committed, or false if no such set exists, i.e. we are dealing with another
     * or no MetaphorModel.
     *
     * @param newPromItem the item to analyze
     * @return if the item is included in the commit set
     */
    protected boolean isEntryIncluded(NdPromEntry newPromItem) {

        // This base version always returns false, so no linked item counts as included unless a
        // subclass overrides this.
        return false;
    }


    /**
     * This data contains info for version-comparison.
     *
     * @param diffQueryResultsTargetInfo the top-level comparison data for the metaphor
     */
    public void setDiffQueryResultsTargetInfo(NdPromDiffQueryResultsTargetInfo diffQueryResultsTargetInfo) {
        this.diffQueryResultsTargetInfo = diffQueryResultsTargetInfo;
    }

    /**
     * This data contains info for version-comparison.
     *
     * @return the top-level comparison data for the metaphor
     */
    public NdPromDiffQueryResultsTargetInfo getDiffQueryResultsTargetInfo() {
        return diffQueryResultsTargetInfo;
    }


    protected String createRmaViewForInstance(NdRmaSession session, final NdPromInstance instance, String viewNodePath, String topViewNodeInstancePath, Boolean isReadOnlyRequested, String rmaViewPath, boolean useExistingEntry) {
        try {
            NdRmaEntry entry = null;
            final NdPromProject parentProject = instance.getProject();
            // The lock is taken before the try so that the finally block releases only a lock that
            // was actually acquired. Every path out, including the exception paths, releases it.
            parentProject.acquireLock();
            String viewId;
            try {
                // Find or retrieve an entry from which to construct the view
                if (!useExistingEntry) {
                    if (rmaViewPath != null) {
                        // Only the text after the last colon is taken as the view id. For example,
                        // "a:b:v7" gives "v7", and a path with no colon is used whole because
                        // lastIndexOf returns -1.
                        int lastIpPos = rmaViewPath.lastIndexOf(":");
                        final String entryViewId = rmaViewPath.substring(lastIpPos + 1);
                        NdRmaView existingView = session.getView(entryViewId);
                        entry = existingView.getViewEntry();
                    }
                }

                // The view is created and opened before its entry is known. The entry is attached
                // afterwards, once one of the three lookups has produced it.
                final NdRmaView ndRmaView = NdRmaViewFactory.createView(session);
                viewId = ndRmaView.getViewId();
                session.openView(ndRmaView);

                if (entry == null) {
                    final NdRmaProject currentRmaProject = session.getProject();
                    final NdPromItem item = instance.getItem();
                    if (item != null)
                        entry = currentRmaProject.lookupEntryByLocation(item.getLocation());
                }
                if (entry == null) {
                    // If none is found, build an entry from the instance item
                    final NdRomSchemaManager schemaManager = parentProject.getRomConnectionContext().getSchemaManager();
                    final int instanceType = instance.getType();
                    final int instanceSubType = instance.getSubType();
                    final NdPromItemFactory itemFactory = schemaManager.lookupSchemaElement(instanceType, instanceSubType,
                            3, schemaManager.lookupEntityConfig(instanceType, instanceSubType).getTarget()).getItemFactory();
                    final NdRmaProject currentRmaProject = session.getProject();
                    instance.getItem();
                    final NdPromItem newItem = itemFactory.newItem(instance, parentProject);
                    entry = ((RepositoryDirectory) currentRmaProject.getDirectories(true)[0]).addItemToDirectory(newItem);
                }

                ndRmaView.setViewEntry(entry);
                // An explicit request wins; when none is given the plain readOnly field is used,
                // not isReadOnly(), so diff info set on this model does not by itself make the
                // view read-only.
                if (isReadOnlyRequested != null)
                    ndRmaView.getViewProperties().setReadOnly(isReadOnlyRequested.booleanValue());
                else
                    ndRmaView.getViewProperties().setReadOnly(readOnly);

                if (viewNodePath != null) {
                    ndRmaView.setViewNodePath(viewNodePath);
                    ndRmaView.setViewInstanceSectionName(topViewNodeInstancePath);
                }

                // Both properties are set while the lock is still held, after the view has its
                // entry and read-only setting.
                session.getSessionProperties().setSessionProperty("com.quarilix.session.rootInstanceviewInModalDialog", instance);
                session.getSessionProperties().setSessionProperty("com.quarilix.session.customFilterRmaEntry", entry);
            } finally {
                parentProject.releaseLock();
            }
            return viewId;
        } catch (NdRomException rex) {
            throw new NdMetaphorModelException(rex.getMessage());
        } catch (NdRMAException e) {
            throw new NdMetaphorModelException(e.getMessage());
        }
    }

    /**
     * Returns the name of the resource bundle for the templateRef.
     */
    public String getTemplateResourceBundle(NdTemplateManager manager, String templateRef) {
        // Template lookup failures are swallowed, so any failure yields a null bundle name.
        String rbName = null;
        NdTemplate t = null;

        final NdRepositoryItemReference templateRefItemReference = manager.getReferenceFactory().createRepositoryItemReference(templateRef);

        try {
            t = templateRefItemReference.lookupTemplate(manager);
            rbName = t.getCurrentResourceBundleName();
        } catch (NdInvalidTemplateException e) {
        } catch (NdTemplateException e) {
        }
        return rbName;
    }

    /**
     * Names are compared exactly and the first match wins. A null groupName throws
     * NullPointerException.
     */
    private static NdDecisionMetaphorCellGroupDescriptor findCellGroupByName(NdDecisionMetaphorCellGroupDescriptor[] groups, String groupName) {
        for (int i = 0; i < groups.length; i++) {
            if (groupName.equals(groups[i].getName()))
                return groups[i];
        }
        return null;
    }

    private static final NdPromSrlVariableContent[] emptyVariables = new NdPromSrlVariableContent[0];

    public NdPromSrlVariableContent[] getLocalVariables() {
        NdPromSrlVariableContent[] locals = emptyVariables;
        try {
            // Repository and model errors yield the shared empty array. Variables keep their order
            // in the ruleset.
            NdPromSrlRulesetContent srlContent = (NdPromSrlRulesetContent) getResolvedEntityContent();
            final NdPromSrlRulesetItemContent[] contents = srlContent.getSrlRulesetItemContents();
            final ArrayList newLocals = new ArrayList();
            for (int i = 0; i < contents.length; i++)
                if (contents[i] instanceof NdPromSrlVariableContent)
                    newLocals.add(contents[i]);
            locals = new NdPromSrlVariableContent[newLocals.size()];
            for (int i = 0; i < locals.length; i++)
                locals[i] = (NdPromSrlVariableContent) newLocals.get(i);
        } catch (NdRomException rex) {/* no-op */}
        catch (NdMetaphorModelException rex) {/* no-op */}
        return locals;
    }

    private static final NdPromSrlNamedObjectContent[] emptyObjects = new NdPromSrlNamedObjectContent[0];

    public NdPromSrlNamedObjectContent[] getLocalObjects() {
        NdPromSrlNamedObjectContent[] locals = emptyObjects;
        try {
            // Repository and model errors yield the shared empty array, and order is kept.
            NdPromSrlRulesetContent srlContent = (NdPromSrlRulesetContent) getResolvedEntityContent();
            final NdPromSrlRulesetItemContent[] contents = srlContent.getSrlRulesetItemContents();
            final ArrayList newLocals = new ArrayList();
            for (int i = 0; i < contents.length; i++)
                if (contents[i] instanceof NdPromSrlNamedObjectContent)
                    newLocals.add(contents[i]);
            locals = new NdPromSrlNamedObjectContent[newLocals.size()];
            for (int i = 0; i < locals.length; i++)
                locals[i] = (NdPromSrlNamedObjectContent) newLocals.get(i);
        } catch (NdRomException rex) {/* no-op */}
        catch (NdMetaphorModelException rex) {/* no-op */}
        return locals;
    }

    private static final NdContentContainer[] emptyRules = new NdContentContainer[0];

    public NdContentContainer[] getUserDefinedRules() {
        NdContentContainer[] rules = emptyRules;
        try {
            final NdNamedContent srlSection = getMetaphorInstance().getTemplate().lookupContentSection("srl").getChildByName("ruleset");
            final NdNamedContent body = srlSection.getChildByName("ruleset-body");

            final ArrayList found = new ArrayList();
            // Each search resumes after the last hit, so every "rule" child of the ruleset body is
            // collected in order.
            int start = 0;
            int index = 0;
            do {
                index = body.locateChild("rule", start);
                if (index >= 0) {
                    found.add((NdNamedContent) body.getElementAt(index));
                    start = index + 1;
                }
            } while (index >= 0);
            rules = new NdContentContainer[found.size()];
            for (int i = 0; i < rules.length; i++)
                rules[i] = (NdContentContainer) found.get(i);
        } catch (NdTemplateException rex) {/* no-op */}
        catch (NdMetaphorModelException rex) {/* no-op */}
        return rules;
    }

    private static final NdContentContainer[] emptyPatterns = new NdContentContainer[0];

    public NdContentContainer[] getUserDefinedPatterns() {
        NdContentContainer[] rules = emptyPatterns;
        try {
            final NdNamedContent srlSection = getMetaphorInstance().getTemplate().lookupContentSection("srl").getChildByName("ruleset");
            final NdNamedContent body = srlSection.getChildByName("ruleset-body");

            final ArrayList found = new ArrayList();
            // The scan works the same way as getUserDefinedRules but collects "pattern" children.
            int start = 0;
            int index = 0;
            do {
                index = body.locateChild("pattern", start);
                if (index >= 0) {
                    found.add((NdNamedContent) body.getElementAt(index));
                    start = index + 1;
                }
            } while (index >= 0);
            rules = new NdContentContainer[found.size()];
            for (int i = 0; i < rules.length; i++)
                rules[i] = (NdContentContainer) found.get(i);
        } catch (NdTemplateException rex) {/* no-op */}
        catch (NdMetaphorModelException rex) {/* no-op */}
        return rules;
    }

    public NdPromSrlParameterContent[] getFormalParameters() {
        // Unlike the other accessors, a failure here returns null, not an empty array.
        NdPromSrlParameterContent[] params = null;
        try {
            NdPromSrlRulesetContent srlContent = (NdPromSrlRulesetContent) getResolvedEntityContent();
            params = srlContent.getSrlParameterContents();
        } catch (NdRomException rex) {/* no-op */}
        catch (NdMetaphorModelException rex) {/* no-op */}
        return params;
    }


}
