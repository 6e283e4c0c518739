/*
 * Supplies SRL code text for a template field, checks it for syntax errors and shapes the code
 * completions offered while it is edited. reset restores defaults. setArgs then reads the
 * provider's static arguments into scalar settings and into six vectors of RuleGroup objects.
 * createCodeSyntaxSupport builds an SrlCodeSyntaxSupport from those settings. Its suggest methods
 * filter the matching groups by SRL type and gather literal elements plus values read through
 * ListReference from other list-valued templates. When no group applies, they fall back to the
 * inherited suggestions. validateInstantiationValue stores a message that getInvalidValueMessage
 * returns afterwards, so the two must be called in that order.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.metaphor.code.NdCodeSyntaxCompletion;
import com.quarilix.metaphor.code.NdCodeSyntaxError;
import com.quarilix.metaphor.code.NdCodeSyntaxSupport;
import com.quarilix.objects.base.NdExternalMember;
import com.quarilix.template.engine.NdArgumentValidationException;
import com.quarilix.template.engine.NdConstrainedListProvider;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdInnovatorConstants;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdInvalidValueMessageProvider;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticMultiArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateRuntimeException;
import com.quarilix.template.engine.NdTemplateValueProvider;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.DynamicNode;
import com.quarilix.template.engine.CodeSyntaxProvider;
import com.quarilix.template.engine.provider.NdDesignProvider;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.engine.provider.NdDesignProviderBooleanArg;
import com.quarilix.template.engine.provider.NdDesignProviderMultiArg;
import com.quarilix.template.engine.provider.NdDesignProviderSelectableArg;
import com.quarilix.template.engine.provider.NdDesignProviderSortOptionArg;
import com.quarilix.template.engine.provider.NdDesignProviderSrlTypeArg;
import com.quarilix.template.engine.provider.NdDesignProviderTypedArg;
import com.quarilix.template.engine.provider.NdDesignProviderValuedTemplateArg;
import com.quarilix.template.engine.provider.NdStringProvider;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromNamed;
import com.quarilix.template.repository.objects.NdPromProvider;
import com.quarilix.template.repository.objects.AbstractPromEntity;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.RuleSyntaxSupport;
import com.quarilix.util.NdItemSortOption;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Provider for an SRL code fragment.
 *
 */
public class NdPromSrlCodeProvider extends NdStringProvider implements CodeSyntaxProvider, NdInnovatorConstants, NdInvalidValueMessageProvider {
    /**
     * Static argument names; setArgs compares each incoming name to these with equals, so matching
     * is exact and case-sensitive.
     */
    public static final String ARG_FIELD_TYPE = "field-type";
    public static final String ARG_SHOW_CALLS_IN_RULE_CONDITIONS = "show-calls-in-rule-conditions";
    public static final String ARG_SHOW_STATIC_MEMBERS_AFTER_INSTANCE = "show-static-members-after-instance";
    public static final String ARG_PREFERRED_OPERATOR_FORM = "preferred-operator-form";
    public static final String ARG_DEFAULTS_PROVIDER = "defaults-provider";
    public static final String ARG_RULE_BODIES = "rule-bodies";
    public static final String ARG_STATEMENTS = "statements";
    public static final String ARG_EXPRESSIONS = "expressions";
    public static final String ARG_TYPE_MEMBERS = "type-members";
    public static final String ARG_OBJECT_MEMBERS = "object-members";
    public static final String ARG_TYPE_OPERATORS = "type-operators";
    /**
     * A single shared descriptor; setArgs uses its name to recognise the sort argument and its
     * findMatchingSortOption to map the text value, and getArgumentDescriptors lists this same
     * instance.
     */
    public static final NdDesignProviderSortOptionArg SORT_OPTION_ARG = new NdDesignProviderSortOptionArg();
    /**
     * Sub-argument names inside one group argument, read by the RuleGroup constructor; names other
     * than these three are ignored there.
     */
    public static final String SUB_ARG_SRL_TYPE = "srl-type";
    public static final String SUB_ARG_ELEMENT = "element";
    public static final String SUB_ARG_LIST = "list";

    public static final String OPERATOR_ENGLISH_FORM = "operator-english-form";
    public static final String OPERATOR_MATH_FORM = "operator-math-form";

    
    /**
     * Passed to the syntax support as its context kind; reset sets it to "body", and the
     * field-type argument replaces it.
     */
    private String fieldType;
    private NdItemSortOption sortOption;
    private boolean showCallsInRuleConditions;
    private boolean showStaticMembersAfterInstance;
    /**
     * Each vector holds one RuleGroup per occurrence of its group argument, in the order the
     * arguments arrive; setArgs only appends, so entries persist until reset empties them.
     */
    private Vector ruleBodyGroups = new Vector();
    private Vector statementGroups = new Vector();
    private Vector expressionGroups = new Vector();
    private Vector typeMemberGroups = new Vector();
    private Vector objectMemberGroups = new Vector();
    private Vector typeOperatorGroups = new Vector();
    /**
     * Written by validateInstantiationValue (null when the value passed) and read by
     * getInvalidValueMessage; being instance state, it always describes the most recently
     * validated value.
     */
    private String invalidValueMessage;
    
    public NdPromSrlCodeProvider() {
    }

    /**
     * Must run before setArgs to start a fresh configuration, because setArgs appends groups
     * rather than replacing them; the two boolean options keep their previous values here.
     */
    public void reset(NdProviderContext context) throws NdTemplateException {
        // Reset to defaults.
        fieldType = "body";
        sortOption = NdItemSortOption.SORT_CASE_INSENSITIVE;
        ruleBodyGroups.removeAllElements();
        statementGroups.removeAllElements();
        expressionGroups.removeAllElements();
        typeMemberGroups.removeAllElements();
        objectMemberGroups.removeAllElements();
        typeOperatorGroups.removeAllElements();
    }

    /**
     * Arguments are applied in array order, so a repeated single-valued argument ends with its
     * last value, and unrecognised names are skipped without error. Boolean.valueOf yields true
     * only for "true" in any case, and false for null or any other text.
     */
    public void setArgs(NdProviderContext context, NdProviderStaticArg[] args) throws NdTemplateException {
        for (int i = 0; i < args.length; i++) {
            NdProviderStaticArg arg = args[i];
            String name = arg.getName();
            
            if (name.equals(ARG_FIELD_TYPE)) {
                fieldType = arg.getValue();
            }
            else if (name.equals(SORT_OPTION_ARG.getName())) {
                sortOption = SORT_OPTION_ARG.findMatchingSortOption(arg.getValue());
            }
            else if (name.equals(ARG_SHOW_CALLS_IN_RULE_CONDITIONS)) {
                showCallsInRuleConditions = Boolean.valueOf(arg.getValue()).booleanValue();
            }
            else if (name.equals(ARG_SHOW_STATIC_MEMBERS_AFTER_INSTANCE)) {
                showStaticMembersAfterInstance = Boolean.valueOf(arg.getValue()).booleanValue();
            }
            else if (name.equals(ARG_RULE_BODIES)) {
                // Each group argument is cast to a multi-valued argument, so a group name must
                // arrive as an NdProviderStaticMultiArg or the cast throws ClassCastException.
                RuleGroup group = new RuleGroup(context, (NdProviderStaticMultiArg) arg);
                ruleBodyGroups.addElement(group);
            }
            else if (name.equals(ARG_STATEMENTS)) {
                RuleGroup group = new RuleGroup(context, (NdProviderStaticMultiArg) arg);
                statementGroups.addElement(group);
            }
            else if (name.equals(ARG_EXPRESSIONS)) {
                RuleGroup group = new RuleGroup(context, (NdProviderStaticMultiArg) arg);
                expressionGroups.addElement(group);
            }
            else if (name.equals(ARG_TYPE_MEMBERS)) {
                RuleGroup group = new RuleGroup(context, (NdProviderStaticMultiArg) arg);
                typeMemberGroups.addElement(group);
            }
            else if (name.equals(ARG_OBJECT_MEMBERS)) {
                RuleGroup group = new RuleGroup(context, (NdProviderStaticMultiArg) arg);
                objectMemberGroups.addElement(group);
            }
            else if (name.equals(ARG_TYPE_OPERATORS)) {
                RuleGroup group = new RuleGroup(context, (NdProviderStaticMultiArg) arg);
                typeOperatorGroups.addElement(group);
            }
        }
    }
    
    /**
     * Points at another template by name whose provider must list allowed values. The context's
     * current element and valued template are captured at construction so that later lookups
     * resolve the name where the arguments were set, not where completion happens to run.
     */
    private class ListReference {
        private NdProviderContext context;
        private NdProviderStaticArg arg;
        private NdPromProvider provider;
        
        private NdInstantiationElement element;
        private NdValuedTemplate template;
        
        ListReference(NdProviderContext context, NdProviderStaticArg arg) {
            this.context = context;
            this.arg = arg;

            this.element = context.getCurrentElement();
            this.template = context.getValuedTemplate();
        }
        
        /**
         * Looks the template up lazily and caches it once found; a failed lookup returns null
         * without caching, so the next call tries again, and a null argument value always gives
         * null. The finally block pops what was pushed so the context stacks stay balanced even
         * when the lookup throws.
         */
        public NdPromProvider resolveProvider() {
            if (provider == null && arg.getValue() != null) {
                try {
                    context.pushValuedTemplate(template);
                    context.pushCurrentElement(element);
                    provider =  (NdPromProvider) context.lookupTemplate(arg.getValue(), arg);
                }
                catch (NdTemplateException ex) {
                    return null;
                } catch (NdInvalidTemplateException e) {
                    return null;
                } finally {
                	context.popCurrentElement();
                	context.popValuedTemplate();
                }
            }
            return provider;
        }
        
        /**
         * Returns one Choice per allowed value of the referenced list provider, or null when the
         * reference does not resolve. A referenced provider that is not a constrained list, and
         * any template error while reading it, surfaces as an unchecked
         * NdTemplateRuntimeException.
         */
        public Object[] getAllowedValues(String srlType) {
            NdPromProvider provider = resolveProvider();

            if (provider != null) {
                Object[] allowedValues = null;
                boolean pushed = false;

                try {
                    NdTemplateValueProvider valueProvider = provider.getProvider();

                    if (!(valueProvider instanceof NdConstrainedListProvider)) {
                        String message = NdStrings.formatWithTwo("SrlCodeProviderArgIsInvalid", arg.getName(), arg.getValue());
                        throw new NdArgumentValidationException(arg.getName(), arg.getValue(), message);
                    }

                    // The referenced template's own static arguments; the array may be patched or
                    // replaced below before being handed to the provider.
                    NdProviderStaticArg[] staticArgs = provider.generateArgs(null);

                    // Set the srl type if requested.
                    
                    if (srlType != null && (valueProvider instanceof NdDesignProvider)) {
                        NdDesignProvider providerDesign = (NdDesignProvider) valueProvider;
                        NdDesignProviderArg[] userArgs = providerDesign.getArgumentDescriptors(context);
                        String srlTypeArgName = null;
                        
                        for (int i = 0; i < userArgs.length; i++) {
                            NdDesignProviderArg userArg = userArgs[i];
                            
                            if ((userArg instanceof NdDesignProviderSrlTypeArg) && userArg.isMandatory()) {
                                srlTypeArgName = userArg.getName();
                            }
                        }
                        
                        if (srlTypeArgName != null) {
                            // If an srl type property was found, set the property value.
                            boolean foundSrlTypeArg = false;
                            
                            for (int i = 0; i < staticArgs.length; i++) {
                                // Within this loop arg names the static argument being examined,
                                // hiding the ListReference field of the same name.
                                NdProviderStaticArg arg = staticArgs[i];
                                
                                if (arg.getName().equals(srlTypeArgName)) {
                                    foundSrlTypeArg = true;
                                    
                                    String value = arg.getValue();
                                    
                                    if (value == null || value.length() == 0) {
                                        staticArgs[i] = new NdProviderStaticSingleArg(arg.getName(), srlType);
                                    }
                                    break;
                                }
                            }
                            
                            if (!foundSrlTypeArg) {
                                NdProviderStaticArg[] newStaticArgs = new NdProviderStaticArg[staticArgs.length + 1];
                                System.arraycopy(staticArgs, 0, newStaticArgs, 0, staticArgs.length);
                                newStaticArgs[staticArgs.length] = new NdProviderStaticSingleArg(srlTypeArgName, srlType);
                                staticArgs = newStaticArgs;
                            }
                        }
                    }
                    
                    NdConstrainedListProvider listProvider = (NdConstrainedListProvider) valueProvider;

                    // The referenced template becomes the current valued template with no current
                    // element, so the list provider is evaluated in its own context; pushed
                    // records this so the finally block pops only what was actually pushed.
                    context.pushValuedTemplate(provider);
                    context.pushCurrentElement(null);
                    pushed = true;

                    // Set the arguments of the provider before reading its values.
                    valueProvider.setArgs(context, staticArgs);
                    
                    String[] instVals = listProvider.getAllowedInstantiationValues(context);
                    Object[] dispVals = listProvider.getAllowedDisplayValues(context);

                    // Instantiation and display values are paired by index, so the display array
                    // must be at least as long as the instantiation array; each stored value is
                    // first converted to its content form.
                    allowedValues = new Choice[instVals.length];
                    
                    for (int i = 0; i < instVals.length; i++) {
                        String value = listProvider.convertToContentValue(context, instVals[i]);
                        allowedValues[i] = new Choice(value, dispVals[i]);
                    }
                }
                catch (NdArgumentValidationException e) {
                    // Checked template exceptions are rethrown unchecked so the completion
                    // methods, which declare none, can propagate them.
                    throw new NdTemplateRuntimeException(e);
                }
                catch (NdTemplateException e) {
                    throw new NdTemplateRuntimeException(e);
                } finally {
                    if (pushed) {
                        context.popCurrentElement();
                        context.popValuedTemplate();
                    }
                }
                return allowedValues;
            }
            return null;
        }
    }
    
    /**
     * Pairs a content value with its display value; most suggestion paths use only the value,
     * while operator suggestions also use the display value as the shown name.
     */
    private class Choice {
        private String value;
        private Object displayValue;
        
        Choice(String value, Object displayValue) {
            this.value = value;
            this.displayValue = displayValue;
        }
        
        public String getValue() {
            return value;
        }
        
        public Object getDisplayValue() {
            return displayValue;
        }
    }

    /**
     * One configured group: an optional SRL type used for filtering, literal element values and
     * list references. If several srl-type sub-arguments appear, the last one wins, and an absent
     * one leaves the type null, which matches every requested type.
     */
    private class RuleGroup {
        private String srlType;
        private String[] elementValues;
        private ListReference[] listReferences;
        
        RuleGroup(NdProviderContext context, NdProviderStaticMultiArg arg) {
            NdProviderStaticSingleArg[] singleValues = arg.getMultiValue();
            
            Vector elementVals = new Vector();
            Vector listRefs = new Vector();
            
            for (int i = 0; i < singleValues.length; i++) {
                NdProviderStaticSingleArg singleValue = singleValues[i];
                
                String name = singleValue.getName();
                String value = singleValue.getValue();
                
                if (name.equals(SUB_ARG_SRL_TYPE)) {
                    srlType = value;
                }
                else if (name.equals(SUB_ARG_ELEMENT)) {
                    elementVals.addElement(value);
                }
                else if (name.equals(SUB_ARG_LIST)) {
                    listRefs.addElement(new ListReference(context, singleValue));
                }
            }
            
            this.elementValues = new String[elementVals.size()];
            elementVals.copyInto(elementValues);
            
            listReferences = new ListReference[listRefs.size()];
            listRefs.copyInto(listReferences);
        }
        
        public String getSrlType() {
            return srlType;
        }
        
        /**
         * Literal elements come first in their configured order, then the values of each
         * resolvable list reference. For example, elements "a" and "b" plus one list yielding two
         * choices give four items, two Strings then two Choice objects, which callers distinguish
         * with instanceof. The srlType parameter hides the field and is forwarded for SRL-type
         * injection.
         */
        public Object[] getItems(String srlType) {
            Vector vector = new Vector();
            
            for (int i = 0; i < elementValues.length; i++) {
                vector.addElement(elementValues[i]);
            }
            
            if (listReferences.length > 0) {
                for (int i = 0; i < listReferences.length; i++) {
                    Object[] allowedValues = listReferences[i].getAllowedValues(srlType);
                    // An unresolved list reference contributes no values.
                    if (allowedValues == null) {
                        continue;
                    }
                    for (int j = 0; j < allowedValues.length; j++) {
                        vector.addElement(allowedValues[j]);
                    }
                }
            }
            
            Object[] items = new Object[vector.size()];
            vector.copyInto(items);
            return items;
        }
    }

    /**
     * A null element gives null. Otherwise the element's instantiation, cast to NdPromInstance,
     * supplies the resolved entity. The element itself returns that entity directly; any other
     * element is searched for inside the entity tree, then each ancestor in turn, nearest first.
     * Repository exceptions are rethrown unchecked.
     */
    public static NdPromEntity lookupResolvedEntityForElement(NdInstantiationElement element) {
        if (element == null) {
            return null;
        }
        else {
            try {
                NdPromInstance instantiation = (NdPromInstance) element.getInstantiation();
                NdPromEntity resolvedEntity = instantiation.getResolvedEntity();
        
                if (resolvedEntity != null) {
                    
                    if (element == instantiation) {
                        return resolvedEntity;
                    }
                    else {
                        while (element != null) {
                            NdPromEntity entity = NdPromSrlCodeProvider.findEntityForElement(resolvedEntity, element);
                            if (entity != null) {
                                return entity;
                            }
                            element = element.getParent();
                        }
                    }
                }
            }
            catch (NdRomException e) {
                throw new NdTemplateRuntimeException(e);
            }
        }
        return null;
    }
    
    /**
     * Searches depth-first with children before the entity itself, so the deepest entity whose
     * content holds the element is returned. Only AbstractPromEntity instances are tested, through
     * their content container.
     */
    private static NdPromEntity findEntityForElement(NdPromEntity entity, NdInstantiationElement element) {
        NdPromEntityNode[] children = entity.getChildren();
        for (int i = 0; i < children.length; i++) {
            NdPromEntityNode child = children[i];
            if (child instanceof NdPromEntity) {
                NdPromEntity entity2 = findEntityForElement((NdPromEntity) child, element);
                if (entity2 != null) {
                    return entity2;
                }
            }
        }
        
        if (entity instanceof AbstractPromEntity) {
            NdContentContainer contentContainer = ((AbstractPromEntity) entity).getContentContainer();
            // When the entity's container is not an annotated dynamic node but its parent is, the
            // search starts at that parent in masked mode. Masked mode skips annotated dynamic
            // children at every level, and only annotated dynamic nodes can match, so a match can
            // then come only from the parent node itself.
            boolean isMasked = false;
            if (contentContainer != null && !contentContainer.isAnnotatedDynamicNode()) {
                NdContentElement contentContainerParent = contentContainer.getParent();
                if (contentContainerParent instanceof NdContentContainer && contentContainerParent.isAnnotatedDynamicNode()) {
                    contentContainer = (NdContentContainer) contentContainerParent;
                    isMasked = true;
                }
            }
            if (containsElement(contentContainer, element, isMasked)) {
                return entity;
            }
        }
        return null;
    }
    
    /**
     * Returns false for a null node and otherwise recurses through content containers until a
     * matching dynamic node is found.
     */
    private static boolean containsElement(NdContentElement element, NdInstantiationElement instantiationElement, boolean isMasked) {
        if (element == null) {
            return false;
        }
        else {
            // Any annotated dynamic node is cast to DynamicNode, so every such node must
            // implement it. The match is by identity, not equality.
            if (element.isAnnotatedDynamicNode() && ((DynamicNode) element).getInstantiationElement() == instantiationElement) {
                return true;
            }
            else if (element.isContentContainer()) {
                NdContentContainer container = (NdContentContainer) element;
                int elementCount = container.getElementCount();
                for (int i = 0; i < elementCount; i++) {
                    NdContentElement contained = container.getElementAt(i);
                    // In masked mode, nested annotated dynamic nodes are neither tested nor
                    // descended into.
                    if (!isMasked || !contained.isAnnotatedDynamicNode()) {
                        if (containsElement(contained, instantiationElement, isMasked)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * The value must be non-null; an empty one passes without parsing. Otherwise the code is
     * parsed with the same syntax support used for completion, and each error adds a line to a
     * message that begins with a newline and is kept for getInvalidValueMessage.
     */
    public boolean validateInstantiationValue(NdProviderContext context, String value) throws NdTemplateException {
        invalidValueMessage = null;

        if (value.length() == 0) {
            // An empty instantiation value is always valid.
            return true;
        }
        else {
            NdCodeSyntaxSupport syntaxSupport = createCodeSyntaxSupport(context);
            NdCodeSyntaxError[] errors = syntaxSupport.getSyntaxErrors(value);
     
            if (errors != null && errors.length != 0) {
                StringBuffer message = new StringBuffer("\n");
                char[] chars = value.toCharArray();
                
                for (int i = 0; i < errors.length; i++) {
                    appendSyntaxError(message, errors[i], chars);
                }
                invalidValueMessage = message.toString();
                return false;
            }
        }
        return true;
    }

    private void appendSyntaxError(StringBuffer buf, NdCodeSyntaxError syntaxError, char[] chars) {
        int startOffset = syntaxError.getStartOffset();
        int lineNum = 1;
        int startLine = 0;

        for (int i = 0; i < startOffset; i++) {
            if (chars[i] == '\n') {
                lineNum += 1;
                startLine = i + 1;
            }
        }

        int endLine = startLine;
        for (int i = startOffset; i < chars.length; i++) {
            if (chars[i] == '\n') {
                endLine = i;
                break;
            }
        }

        buf.append("\n");
        buf.append(NdStrings.getString("Line"));
        buf.append(" ");
        buf.append(lineNum);
        buf.append(": ");
        buf.append(syntaxError.getMessage());
        
        // The source line is shown only when a newline follows the error; an error on a final line
        // without a trailing newline, or on an empty line, gets just the message.
        if (endLine > startLine) {
            buf.append("\n\t");
            buf.append(chars, startLine, endLine - startLine);
        }
    }

    /**
     * Ignores its arguments and returns whatever the last validation left, which is null if that
     * value was valid.
     */
    public String getInvalidValueMessage(NdProviderContext context, String value) {
        return invalidValueMessage;
    }
    
    /**
     * An existing value on the current valued instance, including an empty one, takes precedence;
     * only a null value or a non-valued element falls back to the inherited default.
     */
    public String provideDefaultValue(NdProviderContext context) throws NdTemplateException {
        NdInstantiationElement element = context.getCurrentElement();
        
        if (element instanceof NdValuedInstance) {
            NdValuedInstance valuedInstance = (NdValuedInstance) element;
            String value = valuedInstance.getValue();
            
            if (value != null) {
                return value;
            }
        }
        return super.provideDefaultValue(context);
    }

    /**
     * SRL text is stored in content exactly as entered.
     */
    public String convertToContentValue(NdProviderContext context, String rawValue) throws NdTemplateException {
         return rawValue;
    }

    /**
     * Builds a fresh support object on every call from the current settings. The cast requires any
     * override of the no-argument factory to return an SrlCodeSyntaxSupport.
     */
    public NdCodeSyntaxSupport createCodeSyntaxSupport(NdProviderContext context) {
        SrlCodeSyntaxSupport support = (SrlCodeSyntaxSupport) createCodeSyntaxSupport();
        
        support.setProject((NdPromRulesProject) NdPromProviderUtil.getPromProject(context));
        support.setContextKind(fieldType);
        support.setSortOption(sortOption);
        support.setAllowCallables(showCallsInRuleConditions);
        support.setIncludeStaticMembers(showStaticMembersAfterInstance);
        
        NdInstantiationElement instantiationElement = context.getCurrentElement();
        if (instantiationElement != null) {
            // When the entity lookup throws NdTemplateRuntimeException, the support is returned
            // without an entity.
            try {
                support.setEntity(lookupResolvedEntityForElement(instantiationElement));
            }
            catch (NdTemplateRuntimeException e) {
            }
        }
        return support;
    }
    
    /**
     * Factory hook used by the context-aware method above; overrides must return an
     * SrlCodeSyntaxSupport.
     */
    protected RuleSyntaxSupport createCodeSyntaxSupport() {
        return new SrlCodeSyntaxSupport();
    }
    
    /**
     * As an inner class it reads the enclosing provider's group vectors at suggestion time, so it
     * reflects groups added or cleared after it was created. Each suggest method uses configured
     * groups when any match and otherwise defers to RuleSyntaxSupport.
     */
    public class SrlCodeSyntaxSupport extends RuleSyntaxSupport {
        SrlCodeSyntaxSupport() {
        }
        
        /**
         * A null SRL type keeps every group, so the inherited suggestions apply only when no
         * rule-body group is configured; groups that yield no items give an empty array instead.
         * Every item becomes a completion of kind "body".
         */
        protected NdCodeSyntaxCompletion[] suggestRuleBodies(NdPromSrlRule context) {
            Vector vector = filterGroups(ruleBodyGroups, null);
            if (vector.size() > 0) {
                Object[] items = collectItems(vector, null);
                
                NdCodeSyntaxCompletion[] result = new NdCodeSyntaxCompletion[items.length];
                for (int i = 0; i < result.length; i++) {
                    String value;
                    if (items[i] instanceof Choice) {
                        value = ((Choice) items[i]).getValue();
                    }
                    else {
                        value = (String) items[i];
                    }
                    result[i] = new NdCodeSyntaxCompletion("body", value);
                }
                return result;
            }
            else {
                return super.suggestRuleBodies(context);
            }
        }
        
        /**
         * Statement groups carry no SRL type in their descriptors and are not filtered; their
         * items are matched against known named candidates.
         */
        protected NdCodeSyntaxCompletion[] suggestStatements() {
            Vector ruleGroups = filterGroups(statementGroups, null);
            if (ruleGroups.size() > 0) {
                Object[] items = collectItems(ruleGroups, null);
                return toNamedCompletions(items, null);
            }
            else {
                return super.suggestStatements();
            }
        }
        
        /**
         * Only groups whose SRL type matches, or groups without a type, contribute; the same type
         * is passed on to the list references and to candidate lookup.
         */
        protected NdCodeSyntaxCompletion[] suggestExpressions(String srlType) {
            Vector ruleGroups = filterGroups(expressionGroups, srlType);
            if (ruleGroups.size() > 0) {
                Object[] items = collectItems(ruleGroups, srlType);
                return toNamedCompletions(items, srlType);
            }
            else {
                return super.suggestExpressions(srlType);
            }
        }
        
        /**
         * Indexes the candidates by name, then looks up each item with any parameter list
         * stripped. For example, "max(a, b)" finds the candidate named "max". When names repeat,
         * the later candidate replaces the earlier one, and Hashtable rejects null names. Items
         * without a candidate become completions of kind "unknown", and the result keeps the
         * items' order and count.
         */
        private NdCodeSyntaxCompletion[] toNamedCompletions(Object[] items, String srlType) {
            NdPromNamed[] namedCandidates = collectNamedCandidates(srlType);
            Hashtable possibles = new Hashtable(101);
            
            for (int i = 0; i < namedCandidates.length; i++) {
                NdPromNamed named = namedCandidates[i];
                possibles.put(named.getName(), named);
            }
            
            NdCodeSyntaxCompletion[] result = new NdCodeSyntaxCompletion[items.length];
            
            for (int i = 0; i < items.length; i++) {
                String value;
                if (items[i] instanceof Choice) {
                    value = ((Choice) items[i]).getValue();
                }
                else {
                    value = (String) items[i];
                }
                NdPromNamed named = (NdPromNamed) possibles.get(stripSignature(value));
                if (named != null) {
                    result[i] = toCompletion(named);
                }
                else {
                    // This item was not chosen from the filtered candidates.
                    result[i] = new NdCodeSyntaxCompletion("unknown", value);
                }
            }
            return result;
        }
        
        /**
         * Same group selection as expressions, but items are resolved against the members of the
         * given type.
         */
        protected NdCodeSyntaxCompletion[] suggestTypeMembers(String srlType) {
            Vector filteredGroups = filterGroups(typeMemberGroups, srlType);
            
            if (filteredGroups.size() > 0) {
                Object[] items = collectItems(filteredGroups, srlType);
                return toMemberCompletions(items, srlType);
            }
            else {
                return super.suggestTypeMembers(srlType);
            }
        }
        
        protected NdCodeSyntaxCompletion[] suggestObjectMembers(String srlType) {
            Vector filteredGroups = filterGroups(objectMemberGroups, srlType);

            if (filteredGroups.size() > 0) {
                Object[] items = collectItems(filteredGroups, srlType);
                return toMemberCompletions(items, srlType);
            }
            else {
                return super.suggestObjectMembers(srlType);
            }
        }
        
        /**
         * Returns null when getMembersOf yields null, so configured groups then produce no
         * completions rather than the inherited ones. Otherwise it resolves items against member
         * names the same way toNamedCompletions does against named candidates.
         */
        private NdCodeSyntaxCompletion[] toMemberCompletions(Object[] items, String srlType) {
            NdExternalMember[] memberCandidates = getMembersOf(srlType);
            if (memberCandidates == null) {
                return null;
            }
            else {
                Hashtable possibles = new Hashtable(101);

                for (int i = 0; i < memberCandidates.length; i++) {
                    NdExternalMember member = memberCandidates[i];
                    possibles.put(member.getName(), member);
                }

                NdCodeSyntaxCompletion[] result = new NdCodeSyntaxCompletion[items.length];

                for (int i = 0; i < items.length; i++) {
                    String value;
                    if (items[i] instanceof Choice) {
                        value = ((Choice) items[i]).getValue();
                    }
                    else {
                        value = (String) items[i];
                    }
                    NdExternalMember member = (NdExternalMember) possibles.get(stripSignature(value));
                    if (member != null) {
                        result[i] = memberToCompletion(member);
                    }
                    else {
                        // This item was not chosen from the filtered members.
                        result[i] = new NdCodeSyntaxCompletion("unknown", value);
                    }
                }
                return result;
            }
        }
        
        /**
         * Cuts at the first '(' so a signature matches a bare name; "sum(x)" gives "sum", and text
         * without '(' is returned unchanged.
         */
        private String stripSignature(String signature) {
            int ndx = signature.indexOf('(');
            return (ndx != -1) ? signature.substring(0, ndx) : signature;
        }

        /**
         * Choice items use their display value as the shown name, which must therefore be a
         * String; literal element operators get no display name.
         */
        protected NdCodeSyntaxCompletion[] suggestOperators(String srlType) {
            Vector filteredGroups = filterGroups(typeOperatorGroups, srlType);
            if (filteredGroups.size() > 0) {
                Object[] items = collectItems(filteredGroups, srlType);
                
                NdCodeSyntaxCompletion[] result = new NdCodeSyntaxCompletion[items.length];
                for (int i = 0; i < result.length; i++) {
                    String value;
                    String displayName;
                    if (items[i] instanceof Choice) {
                        Choice choice = (Choice) items[i];
                        value = choice.getValue();
                        displayName = (String) choice.getDisplayValue();
                    }
                    else {
                        value = (String) items[i];
                        displayName = null;
                    }
                    result[i] = new NdCodeSyntaxCompletion("operator", value, null, null, displayName);
                }
                return result;
            }
            else {
                return super.suggestOperators(srlType);
            }
        }
        
        /**
         * Keeps a group when the requested type is null, when the group's type is null or empty,
         * or when the two types are equal, preserving the groups' order. For example, groups typed
         * "int", "" and "string" with a request for "int" keep the first two.
         */
        private Vector filterGroups(Vector groups, String srlType) {
            Vector filtered = new Vector();
            
            Enumeration en = groups.elements();
            while (en.hasMoreElements()) {
                RuleGroup temp = (RuleGroup) en.nextElement();
                if (!(srlType == null || temp.getSrlType() == null || temp.getSrlType().length() == 0)) {
                    if (!srlType.equals(temp.getSrlType())) {
                        continue;
                    }
                } 
                filtered.addElement(temp);
            }
            return filtered;
        }
        
        /**
         * Concatenates every group's items in group order, duplicates included, forwarding the SRL
         * type so list references can inject it.
         */
        private Object[] collectItems(Vector groups, String srlType) {
            Vector items = new Vector();
            Enumeration en = groups.elements();
            
            while (en.hasMoreElements()) {
                RuleGroup filteredGroup = (RuleGroup) en.nextElement();
                Object[] values = filteredGroup.getItems(srlType);
                for (int j = 0; j < values.length; j++) {
                    items.addElement(values[j]);
                }
            }
            Object[] result = new Object[items.size()];
            items.copyInto(result);
            return result;
        }
    }

    /**
     * Every name is rejected: named argument descriptors are not supported by this provider.
     */
    public NdProviderArgDescriptor getDescriptor(String name) throws NdTemplateException {
        throw new NdUnsupportedProviderArgException(NdStrings.formatWithTwo("InvalidArgumentName", name, this.getClass().getName()));
    }

    public String getDisplayName(NdProviderContext context) throws NdTemplateException {
        return NdStrings.getString("SrlCodeProviderDisplayName");
    }

    public String getDescription(NdProviderContext context) throws NdTemplateException {
        return NdStrings.getString("SrlCodeProviderDescription");

    }

    public String getDisplayKey(NdProviderContext context) throws NdTemplateException {
        return "SrlCodeProvider";
    }

    /**
     * Builds the design-time descriptors in a fixed order. Field-type choices come from the rows
     * of KIND_DISPLAY_NAMES, each read as a value followed by its display name. Rule bodies and
     * statements get element sub-arguments without an SRL type; the other four group kinds include
     * one.
     */
    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context) throws NdTemplateException {
        
        NdDesignProviderSelectableArg fieldTypeArg = new NdDesignProviderSelectableArg(ARG_FIELD_TYPE);
        fieldTypeArg.setDisplayName(NdStrings.getString("SrlCodeProviderFieldTypeArgDisplayName"));
        
        String[][] choices = RuleSyntaxSupport.KIND_DISPLAY_NAMES;
        String[] fieldTypeArgValues = new String[choices.length];
        String[] fieldTypeDisplayValues = new String[choices.length];
        
        for (int i = 0; i < choices.length; i++) {
            fieldTypeArgValues[i] = choices[i][0];
            fieldTypeDisplayValues[i] = choices[i][1];
        }
        
        fieldTypeArg.setChoices(fieldTypeArgValues);
        fieldTypeArg.setDisplayChoices(fieldTypeDisplayValues);
        fieldTypeArg.setMandatory(true);
        
        // Both flags are mandatory with a default of false, matching the field values a fresh
        // instance starts with.
        NdDesignProviderArg showCallsInRuleConditionsArg = createBooleanArg(
                ARG_SHOW_CALLS_IN_RULE_CONDITIONS,
                NdStrings.getString("SrlCodeProviderShowCallsInRuleConditionsArgDisplayName"),
                false
                );
        NdDesignProviderArg showStaticMembersAfterInstanceArg = createBooleanArg(
                ARG_SHOW_STATIC_MEMBERS_AFTER_INSTANCE,
                NdStrings.getString("SrlCodeProviderShowStaticMembersAfterInstanceArgDisplayName"),
                false
                );
        NdDesignProviderMultiArg ruleBodyArg = new NdDesignProviderMultiArg(ARG_RULE_BODIES);
        ruleBodyArg.setDisplayName(NdStrings.getString("SrlCodeProviderRuleBodiesArgDisplayName"));
        ruleBodyArg.setNewCmdName(NdStrings.getString("SrlCodeProviderRuleBodiesArgNewCmdName"));
        ruleBodyArg.setArgumentDescriptors(createElementArgs(false));
        ruleBodyArg.setMultiple(true);
        ruleBodyArg.setMandatory(false);
        
        NdDesignProviderMultiArg statementArg = new NdDesignProviderMultiArg(ARG_STATEMENTS);
        statementArg.setDisplayName(NdStrings.getString("SrlCodeProviderStatementsArgDisplayName"));
        statementArg.setNewCmdName(NdStrings.getString("SrlCodeProviderStatementsArgNewCmdName"));
        statementArg.setArgumentDescriptors(createElementArgs(false));
        statementArg.setMultiple(true);
        statementArg.setMandatory(false);
        
        NdDesignProviderMultiArg expressionArg = new NdDesignProviderMultiArg(ARG_EXPRESSIONS);
        expressionArg.setDisplayName(NdStrings.getString("SrlCodeProviderExpressionsArgDisplayName"));
        expressionArg.setNewCmdName(NdStrings.getString("SrlCodeProviderExpressionsArgNewCmdName"));
        expressionArg.setArgumentDescriptors(createElementArgs(true));
        expressionArg.setMultiple(true);
        expressionArg.setMandatory(false);
        
        NdDesignProviderMultiArg typeMemberArg = new NdDesignProviderMultiArg(ARG_TYPE_MEMBERS);
        typeMemberArg.setDisplayName(NdStrings.getString("SrlCodeProviderTypeMembersArgDisplayName"));
        typeMemberArg.setNewCmdName(NdStrings.getString("SrlCodeProviderTypeMembersArgNewCmdName"));
        typeMemberArg.setArgumentDescriptors(createElementArgs(true));
        typeMemberArg.setMultiple(true);
        typeMemberArg.setMandatory(false);
        
        NdDesignProviderMultiArg objectMemberArg = new NdDesignProviderMultiArg(ARG_OBJECT_MEMBERS);
        objectMemberArg.setDisplayName(NdStrings.getString("SrlCodeProviderObjectMembersArgDisplayName"));
        objectMemberArg.setNewCmdName(NdStrings.getString("SrlCodeProviderObjectMembersArgNewCmdName"));
        objectMemberArg.setArgumentDescriptors(createElementArgs(true));
        objectMemberArg.setMultiple(true);
        objectMemberArg.setMandatory(false);
        
        NdDesignProviderMultiArg typeOperatorArg = new NdDesignProviderMultiArg(ARG_TYPE_OPERATORS);
        typeOperatorArg.setDisplayName(NdStrings.getString("SrlCodeProviderTypeOperatorsArgDisplayName"));
        typeOperatorArg.setNewCmdName(NdStrings.getString("SrlCodeProviderTypeOperatorsArgNewCmdName"));
        typeOperatorArg.setArgumentDescriptors(createElementArgs(true));
        typeOperatorArg.setMultiple(true);
        typeOperatorArg.setMandatory(false);
        
        return new NdDesignProviderArg[]{
                fieldTypeArg, SORT_OPTION_ARG, 
                showCallsInRuleConditionsArg, showStaticMembersAfterInstanceArg,
                ruleBodyArg, statementArg, expressionArg,
                typeMemberArg, objectMemberArg, typeOperatorArg};
    }
    
    /**
     * Boolean options are always mandatory and carry the given default and display name.
     */
    private NdDesignProviderArg createBooleanArg(String name, String displayName, boolean defaultValue) {
        NdDesignProviderBooleanArg arg = new NdDesignProviderBooleanArg(name, defaultValue);
        arg.setDisplayName(displayName);
        arg.setMandatory(true);
        return arg;
    }

    /**
     * Builds the sub-argument descriptors of one group: a repeatable literal element and a
     * repeatable reference to list-valued templates, global or local, excluded through the named
     * filters. With includeSrlType, an SRL-type sub-argument is placed first.
     */
    private NdDesignProviderArg[] createElementArgs(boolean includeSrlType) {
        NdDesignProviderTypedArg codeArg = new NdDesignProviderTypedArg(SUB_ARG_ELEMENT);
        codeArg.setDisplayKey("Value");
        codeArg.setDisplayName(NdStrings.getString("SrlCodeProviderElementSubArgDisplayName"));
        codeArg.setNewCmdName(NdStrings.getString("SrlCodeProviderElementSubArgNewCmdName"));
        codeArg.setType(5);
        codeArg.setMultiple(true);
        
        NdDesignProviderValuedTemplateArg listArg = new NdDesignProviderValuedTemplateArg(SUB_ARG_LIST);
        listArg.setDisplayKey("ValueListReference");
        listArg.setDisplayName(NdStrings.getString("SrlCodeProviderListSubArgDisplayName"));
        listArg.setNewCmdName(NdStrings.getString("SrlCodeProviderListSubArgNewCmdName"));
        listArg.setGlobalTemplateAllowed(true);
        listArg.setLocalTemplateAllowed(true);
        listArg.setListValuedTemplateAllowed(true);
        listArg.setNonListValuedTemplateAllowed(false);
        // Restricts references to constrained list providers, the same interface ListReference
        // checks at runtime before reading allowed values.
        listArg.setAllowedProviderClassName("com.quarilix.template.engine.NdConstrainedListProvider");
        listArg.setExclusionFilters(new String[]{
                "parent-filter",
                "duplicate-template-filter",
                "non-list-provider-filter"});
        listArg.setMultiple(true);
        
        if (includeSrlType) {
            NdDesignProviderSrlTypeArg srlTypeArg = new NdDesignProviderSrlTypeArg(SUB_ARG_SRL_TYPE);
            srlTypeArg.setDisplayName(NdStrings.getString("SrlCodeProviderSrlTypeSubArgDisplayName"));
            srlTypeArg.setTypeFlags(1);
            return new NdDesignProviderArg[]{srlTypeArg, codeArg, listArg};
        }
        else {
            return new NdDesignProviderArg[]{codeArg, listArg};
        }
    }
}
