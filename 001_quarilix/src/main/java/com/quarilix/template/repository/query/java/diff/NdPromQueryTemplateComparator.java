/*
 * Computes a tree of differences between two templates, each of which may be wrapped in a PROM
 * item. compareTargetElements branches on whether the templates are valued or structured. It then
 * descends through child templates, parameters, provider arguments, content sections and simple
 * properties, and adds management property differences at the top level. Each compare step pushes
 * a fresh Vector onto differenceStack, and the helpers it calls append to whichever Vector is on
 * top. The step then pops the Vector into an array, which its caller wraps in a structured
 * difference. Property helpers read the currentTarget1, currentTarget2, currentReference and
 * currentElementType fields, so callers set those fields before calling them.
 */
package com.quarilix.template.repository.query.java.diff;

import com.quarilix.template.engine.NdAbstractParameter;
import com.quarilix.template.engine.NdAllowedValuesParameter;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdProviderArg;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdStructuredTemplateArgument;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateParameter;
import com.quarilix.template.engine.NdTemplateParameterList;
import com.quarilix.template.engine.NdUnresolvedContentHandler;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.RuleSourceGenerator;
import com.quarilix.template.engine.NamespaceTemplateWriter;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryResultItem;
import com.quarilix.template.repository.query.NdRomQueryResultItemImpl;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdHashMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

/**
 * Keeps per-comparison state in instance fields (the stack and the current targets), so one
 * instance can run only one comparison at a time.
 */
public class NdPromQueryTemplateComparator extends NdAbstractPromQueryComparator {

    /**
     * Default result for a parameter whose kind code has no handler in compareParameters; a zero
     * length means no structured difference is recorded.
     */
    private static final NdPromDiffQueryDifference[] EMPTY_DIFFERENCES = new NdPromDiffQueryDifference[0];

    /**
     * Holds one Vector per nesting level of the comparison in progress; helpers append to the top
     * Vector and never push or pop it themselves. Created at the start of compareTargetElements
     * and cleared to null at the end.
     */
    private Stack differenceStack;

    /**
     * Pair under comparison, attached to each difference created by addStringDifference,
     * addIntDifference and addBooleanDifference; set by the compare*Properties methods before they
     * call those helpers.
     */
    private Object currentTarget1;
    private Object currentTarget2;
    private String currentReference;
    private int currentElementType;

    /**
     * Lazily filled by getParameterKind and getProviderArgKind through loadClass the first time
     * each class is needed, and shared by all instances afterwards.
     */
    static Class templateParameterClass;
    static Class templateParameterListClass;
    static Class structuredTemplateArgumentClass;
    static Class providerStaticSingleArgClass;
    static Class providerDynamicSingleArgClass;
    static Class providerStaticMultiArgClass;
    static Class providerDynamicMultiArgClass;

    public NdPromQueryTemplateComparator(final NdPromDiffQueryContext context) {
        super(context);
    }

    /**
     * Returns null when the two templates show no differences at all, not even in management
     * properties; otherwise returns one result item wrapping the root difference. Both arguments
     * must resolve to NdTemplate instances, since they are cast without a check.
     */
    public NdRomQueryResultItem compareTargetElements(Object obj1, Object obj2) throws NdRomQueryException {

        // The arguments may be PROM items. The PROM-specific meta-data doesn't get diffed; since this is a
        // template comparator, unwrap the template content it expects.
        try {
            // PROM items carry the template as their storage content; a failure to read it is
            // rethrown as a query exception with a localized message.
            if (obj1 instanceof NdPromItem) {
                obj1 = ((NdPromItem) obj1).getItemStorageContent();
            }
            if (obj2 instanceof NdPromItem) {
                obj2 = ((NdPromItem) obj2).getItemStorageContent();
            }
        } catch (NdRomException exc) {
            throw new NdRomQueryException(NdStrings.getString("ErrorGettingContentFromPromItem"), exc); //$NON-NLS-1$
        }

        final NdTemplate element1 = (NdTemplate) obj1;
        final NdTemplate element2 = (NdTemplate) obj2;

        final boolean isValued1 = element1.isValued();
        final boolean isValued2 = element2.isValued();

        // A new stack per call means no differences from a previous comparison can leak into this
        // one.
        differenceStack = new Stack();

        NdPromDiffQueryDifference difference;
        // If the templates differ on their general structuredness then its just a structuredness
        // difference, no context specific meta data will be needed.
        if (isValued1 != isValued2) {

            // When one template is valued and the other structured, their children are not
            // compared; the type codes follow isValued, -11 for valued and -10 for structured, the
            // same pairing used throughout this class.
            difference = new NdPromDiffQueryElementTypeChanged(element1, element2, element1.getFullLocation().toString(),
                    isValued1 ? -11 : -10,
                    isValued2 ? -11 : -10);
        } else {
            if (isValued1) {
                // element1 is an NdValuedTemplate
                final NdValuedTemplate valuedTemplate1 = (NdValuedTemplate) element1;
                final NdValuedTemplate valuedTemplate2 = (NdValuedTemplate) element2;
                final NdPromDiffQueryDifference[] childDifferences = compareValuedTemplates(valuedTemplate1, valuedTemplate2);

                // The child differences are combined with management property differences;
                // createTemplateDifference returns null if both sets are empty.
                difference = createTemplateDifference(element1, element2, -11, childDifferences);
            } else {
                // element1 is an NdStructuredTemplate
                try {
                    final NdStructuredTemplate structuredTemplate1 = (NdStructuredTemplate) element1;
                    final NdStructuredTemplate structuredTemplate2 = (NdStructuredTemplate) element2;
                    final NdPromDiffQueryDifference[] childDifferences = compareStructuredTemplates(structuredTemplate1, structuredTemplate2);
                    difference = createTemplateDifference(element1, element2, -10, childDifferences);
                } catch (NdTemplateException exc) {
                    // Template errors raised while building XML or SRL text for content sections
                    // surface here as query exceptions.
                    throw new NdRomQueryException(exc);
                }
            }
        }

        // Dropping the stack reference after a normal run lets the next call start clean and frees
        // the Vectors built during this one.
        differenceStack = null;

        return difference != null ? new NdRomQueryResultItemImpl(difference) : null;
    }
    /**
     * Create and return a new NdPromDiffQueryStructuredDifference for the supplied templates
     * and info. A reference is created and generalized management property differences are added.
     */
    private NdPromDiffQueryDifference createTemplateDifference(NdTemplate element1,
                                                               NdTemplate element2, 
                                                               int type,
                                                               NdPromDiffQueryDifference[] childDifferences) throws NdRomQueryException {
        // Child differences come first in the combined array and management property differences
        // follow them. For example, 2 child differences and 1 management difference give a 3-entry
        // array with the management entry at index 2. When both inputs are empty, the method
        // returns null rather than an empty structured difference.
        NdPromDiffQueryDifference difference = null;

        final NdPromDiffQueryDifference[] managementPropDiffs = getManagementPropertyDifferences(element1, element2, getDiffQueryContext().getDiffQueryConfig());

        final NdPromDiffQueryDifference[] combined = new NdPromDiffQueryDifference[childDifferences.length + managementPropDiffs.length];

        if (childDifferences.length > 0) {
            System.arraycopy(childDifferences, 0, combined, 0, childDifferences.length);
        }

        if (managementPropDiffs.length > 0) {
            System.arraycopy(managementPropDiffs, 0, combined, childDifferences.length, managementPropDiffs.length);
        }

        // An empty combined array means the templates match, so no difference object is built and
        // the caller returns null.
        if (combined.length != 0) {

            difference = new NdPromDiffQueryStructuredDifference(element1,
                    element2, element1.getFullLocation().toString(), type, combined);
        }

        return difference;
    }

    private NdPromDiffQueryDifference[] compareStructuredTemplates(NdStructuredTemplate template1, NdStructuredTemplate template2) throws NdTemplateException {
        // If the templates differ on their general family then its just a familyness difference,
        // no property specific meta data is needed.
        NdPromDiffQueryDifference[] differences;
        // A family mismatch returns a single type-changed difference naming template1 and skips
        // the whole deeper comparison; compareChildTemplates recognises this shape by checking
        // that the single entry targets its own child.
        if (!NdBaseObject.areEqual(template1.getFamily(), template2.getFamily())) {
            differences = new NdPromDiffQueryDifference[] {
                new NdPromDiffQueryElementTypeChanged (template1,
                    template2, template1.getStorageName(),
                    -10,
                    -10) };
        }
        // The general 'family' matches, go deeper in the structure to see what else is going on
        // between the two templates.
        else {
            // Opens a new collection level; the four compare steps below append to it through
            // differenceStack.peek and must run before the pop.
            differenceStack.push(new Vector());

            // Traverse each individual child element (templates, parameters, etc)
            compareChildTemplates (template1, template2);       // structured & valued
            compareParameters (template1, template2);           // all parameter types
            compareContentSections (template1, template2);
            compareTemplateProperties (template1, template2);

            // Pops exactly the Vector pushed above, because every nested comparison pops its own
            // Vector before returning.
            final Vector differenceVec = (Vector) differenceStack.pop();
            differences = new NdPromDiffQueryDifference [differenceVec.size()];
            differenceVec.copyInto(differences);
        }
        return differences;
    }

    private NdPromDiffQueryDifference[] compareValuedTemplates (NdValuedTemplate template1, NdValuedTemplate template2) {
        NdPromDiffQueryDifference[] differences;

        // Valued templates with different provider names are reported as one type-changed
        // difference, and their arguments and properties are not compared.
        if (!NdBaseObject.areEqual (template1.getProviderName(), template2.getProviderName())) {
            differences = new NdPromDiffQueryDifference[] {
                new NdPromDiffQueryElementTypeChanged (template1,
                    template2, template1.getStorageName(),
                    -11,
                    -11) };
        }
        else {
            // Both steps below append to this level; compareValuedTemplateProperties leaves the
            // current target fields set, but they are overwritten by whichever properties method
            // runs next.
            differenceStack.push(new Vector());

            compareArguments (template1, template2);
            compareValuedTemplateProperties (template1, template2);

            final Vector differenceVec = (Vector) differenceStack.pop();
            differences = new NdPromDiffQueryDifference [differenceVec.size()];
            differenceVec.copyInto(differences);
        }

        return differences;
    }

    private void compareChildTemplates (NdStructuredTemplate template1, NdStructuredTemplate template2) throws NdTemplateException {
        // Children are matched by storage name, so a renamed child is reported as one deletion
        // plus one addition, not as a change.
        NdHashMap templateMap1 = mapTemplatesByName(template1);
        NdHashMap templateMap2 = mapTemplatesByName(template2);

        // diffTemplateKeys records added and deleted children on the current top Vector and
        // returns only the names found in both maps.
        String[] comparableNames = diffTemplateKeys(templateMap1, templateMap2);

        // Taken after diffTemplateKeys so that additions, deletions and changes all land in the
        // same Vector, with additions and deletions first.
        final Vector diffVector = (Vector) differenceStack.peek();

        for (int i = 0; i < comparableNames.length; i++) {
            String name = comparableNames[i];
            NdTemplate tpl1 = (NdTemplate) templateMap1.get(name);
            NdTemplate tpl2 = (NdTemplate) templateMap2.get(name);

            final boolean tpl1Valued = tpl1.isValued();
            final boolean tpl2Valued = tpl2.isValued();

            // A child that switched between valued and structured is reported once, with no look
            // at its contents.
            if (tpl1Valued != tpl2Valued) {
                // General structuredness of the element changed
                diffVector.addElement(
                        new NdPromDiffQueryElementTypeChanged(tpl1, tpl2, name, tpl1Valued ? -11 : -10, tpl2Valued ? -11 : -10));
            } else {
                NdPromDiffQueryDifference[] childTplDiffs;
                if (tpl1Valued) {
                    childTplDiffs = compareValuedTemplates((NdValuedTemplate) tpl1, (NdValuedTemplate) tpl2);

                    // A one-entry result that is a type change aimed at tpl1 itself comes from a
                    // family or provider mismatch in that child, so it is added as it is rather
                    // than wrapped. A type change for a deeper grandchild would target a different
                    // element and therefore gets wrapped in a structured difference named after
                    // this child.
                    if (childTplDiffs.length == 1 && childTplDiffs[0] instanceof NdPromDiffQueryElementTypeChanged
                        && childTplDiffs[0].getTargetElement1() == tpl1) {
                        diffVector.addElement(childTplDiffs[0]);
                    } else if (childTplDiffs.length != 0) {
                        diffVector.addElement(
                                new NdPromDiffQueryStructuredDifference (tpl1, tpl2, name,
                                        -11,
                                        childTplDiffs));
                    }
                } else {
                    childTplDiffs = compareStructuredTemplates ((NdStructuredTemplate) tpl1, (NdStructuredTemplate) tpl2);

                    if (childTplDiffs.length == 1 && childTplDiffs[0] instanceof NdPromDiffQueryElementTypeChanged
                        && childTplDiffs[0].getTargetElement1() == tpl1) {
                        diffVector.addElement(childTplDiffs[0]);
                    } else if (childTplDiffs.length != 0) {
                        diffVector.addElement(
                                new NdPromDiffQueryStructuredDifference(tpl1, tpl2, name,
                                        -10,
                                        childTplDiffs));
                    }
                }
            }
        }
    }

    /**
     * Returns the keys present in both maps and, as a side effect, appends a deleted difference
     * for each key found only in map1 and an added difference for each key found only in map2. The
     * order follows the maps' key enumeration.
     */
    private String[] diffTemplateKeys (NdHashMap map1, NdHashMap map2) {
        final Vector diffVector = (Vector) differenceStack.peek();
        final Vector diffKeys = new Vector ();

        for (final Enumeration keys = map1.keys(); keys.hasMoreElements();) {
            final String key = (String) keys.nextElement();

            if (!map2.containsKey(key)) {
                // Element 'key' is in map1, but not in map2. It's been deleted.
                final NdTemplate template = (NdTemplate) map1.get(key);
                // The type code is taken from the template that exists, valued giving -11 and
                // structured -10.
                final int elementType = template.isValued() ? -11 : -10;
                diffVector.addElement(
                        new NdPromDiffQueryElementDeleted(template, key, elementType));
            } else {
                diffKeys.addElement(key);
            }
        }

        // The second pass only looks for keys missing from map1; keys present in both were already
        // collected by the first pass, so none is reported twice.
        for (final Enumeration keys = map2.keys(); keys.hasMoreElements();) {
            final String key = (String) keys.nextElement();

            if (!map1.containsKey(key)) {
                // Element 'key' is in map2, but not in map1. It's been added.
                final NdTemplate template = (NdTemplate) map2.get(key);
                final int elementType = template.isValued() ? -11 : -10;
                diffVector.addElement(
                        new NdPromDiffQueryElementAdded(template, key, elementType));
            }
        }

        // Copies the shared keys out so the caller can look each one up in both maps by index.
        final String[] comparableKeys = new String[diffKeys.size()];
        diffKeys.copyInto(comparableKeys);

        return comparableKeys;
    }

    private void compareParameters (NdStructuredTemplate template1, NdStructuredTemplate template2) {
        // Parameters are matched by the string form of their reference, so two parameters with
        // equal reference strings are treated as the same parameter.
        NdHashMap paramMap1 = mapParametersByReference(template1);
        NdHashMap paramMap2 = mapParametersByReference(template2);

        String[] comparableRefs = diffParameterKeys(paramMap1, paramMap2);

        final Vector diffVector = (Vector) differenceStack.peek();

        for (int i = 0; i < comparableRefs.length; i++) {
            String reference = comparableRefs[i];
            NdAbstractParameter param1 = (NdAbstractParameter) paramMap1.get(reference);
            NdAbstractParameter param2 = (NdAbstractParameter) paramMap2.get(reference);

            // Exact runtime classes are compared, not instanceof, so a subclass counts as a change
            // of kind.
            final Class param1Class = param1.getClass();
            final Class param2Class = param2.getClass();

            // A kind change is reported with both kind codes and the parameter's contents are not
            // compared further.
            if (param1Class != param2Class) {
                // The context of the parameter has changed. an NdStructuredTemplateArgument becoming
                // an NdTemplateParameter, for example.
                diffVector.addElement(
                        new NdPromDiffQueryElementTypeChanged(param1,
                                param2, reference,
                                getParameterKind(param1),
                                getParameterKind(param2)));
            } else {
                // Parameter class matches. Continue comparison
                NdPromDiffQueryDifference[] childParamDiffs = EMPTY_DIFFERENCES;
                // The cases match the codes returned by getParameterKind, which guarantee the cast
                // below matches the class that produced the code.
                switch (getParameterKind(param1)) {
                    case -16:
                        childParamDiffs = compareAllowedValuesParameter((NdAllowedValuesParameter) param1, (NdAllowedValuesParameter) param2);
                        break;
                    case -15:
                        childParamDiffs = compareStructuredTemplateArgument((NdStructuredTemplateArgument) param1, (NdStructuredTemplateArgument) param2);
                        break;
                    case -14:
                        childParamDiffs = compareTemplateParameterList((NdTemplateParameterList) param1, (NdTemplateParameterList) param2);
                        break;
                    case -13:
                        childParamDiffs = compareTemplateParameter((NdTemplateParameter) param1,
                                (NdTemplateParameter) param2);
                        break;
                    default:
                        break;
                }

                // A matching parameter produces a structured difference only when some nested
                // difference was found; identical parameters add nothing.
                if (childParamDiffs.length != 0) {
                    diffVector.addElement(
                            new NdPromDiffQueryStructuredDifference (param1, param2, reference,
                                    getParameterKind(param1),
                                    childParamDiffs));
                }
            }
        }
    }

    /**
     * Same add and delete logic as diffTemplateKeys, with the type code taken from
     * getParameterKind on whichever parameter exists.
     */
    private String[] diffParameterKeys (NdHashMap map1, NdHashMap map2) {
        final Vector diffVector = (Vector) differenceStack.peek();
        final Vector diffKeys = new Vector();

        for (final Enumeration keys = map1.keys(); keys.hasMoreElements();) {
            final String key = (String) keys.nextElement();

            if (!map2.containsKey(key)) {
                // Element 'key' is in map1, but not in map2. It's been deleted.
                final NdAbstractParameter param1 = (NdAbstractParameter) map1.get(key);
                diffVector.addElement(
                        new NdPromDiffQueryElementDeleted(param1, key, getParameterKind(param1)));
            } else {
                diffKeys.addElement(key);
            }
        }

        for (final Enumeration keys = map2.keys(); keys.hasMoreElements();) {
            final String key = (String) keys.nextElement();

            if (!map1.containsKey(key)) {
                // Element 'key' is in map2, but not in map1. It's been added.
                final NdAbstractParameter param2 = (NdAbstractParameter) map2.get(key);
                diffVector.addElement(
                        new NdPromDiffQueryElementAdded(param2, key, getParameterKind(param2)));
            }
        }

        final String[] comparableKeys = new String[diffKeys.size()];
        diffKeys.copyInto(comparableKeys);

        return comparableKeys;
    }

    private NdPromDiffQueryDifference[] compareTemplateParameter (
            NdTemplateParameter param1, NdTemplateParameter param2) {

        // Override arguments, source arguments and properties all add to this one level, so they
        // come back as a single flat array.
        differenceStack.push(new Vector());

        compareOverrideArguments (param1, param2);
        compareSourceArguments (param1, param2);
        compareTemplateParameterProperties (param1, param2);

        final Vector differenceVec = (Vector) differenceStack.pop();
        final NdPromDiffQueryDifference[] differences = new NdPromDiffQueryDifference [differenceVec.size()];
        differenceVec.copyInto(differences);

        return differences;
    }

    private NdPromDiffQueryDifference[] compareTemplateParameterList (NdTemplateParameterList param1,
            NdTemplateParameterList param2) {

        // Same order as compareTemplateParameter, with list-specific properties in the last step.
        differenceStack.push(new Vector());

        compareOverrideArguments (param1, param2);
        compareSourceArguments (param1, param2);
        compareTemplateParameterListProperties (param1, param2);

        final Vector differenceVec = (Vector) differenceStack.pop();
        final NdPromDiffQueryDifference[] differences = new NdPromDiffQueryDifference [differenceVec.size()];
        differenceVec.copyInto(differences);

        return differences;
    }

    private NdPromDiffQueryDifference[] compareStructuredTemplateArgument(
            NdStructuredTemplateArgument param1,
            NdStructuredTemplateArgument param2) {

        // Structured template arguments have no source arguments, so only override arguments and
        // properties are compared.
        differenceStack.push(new Vector());

        compareOverrideArguments (param1, param2);
        compareStructuredArgumentProperties (param1, param2);

        final Vector differenceVec = (Vector) differenceStack.pop();
        final NdPromDiffQueryDifference[] differences = new NdPromDiffQueryDifference [differenceVec.size()];
        differenceVec.copyInto(differences);

        return differences;
    }

    private NdPromDiffQueryDifference[] compareAllowedValuesParameter (NdAllowedValuesParameter param1,
            NdAllowedValuesParameter param2) {

        // Only override arguments and the common parameter properties apply to this kind.
        differenceStack.push(new Vector());

        compareOverrideArguments (param1, param2);
        compareAllowedValuesProperties(param1, param2);

        final Vector differenceVec = (Vector) differenceStack.pop();
        final NdPromDiffQueryDifference[] differences = new NdPromDiffQueryDifference [differenceVec.size()];
        differenceVec.copyInto(differences);

        return differences;
    }

    private void compareArguments(NdValuedTemplate template1, NdValuedTemplate template2) {
        // Provider arguments go through compareProviderArgs, which appends to the top Vector
        // opened by compareValuedTemplates.
        final NdProviderArg[] args1 = template1.getArguments();
        final NdProviderArg[] args2 = template2.getArguments();

        compareProviderArgs(args1, args2);
    }

    private void compareOverrideArguments(NdAbstractParameter param1, NdAbstractParameter param2) {
        final NdProviderArg[] args1 = param1.getOverrideArguments();
        final NdProviderArg[] args2 = param2.getOverrideArguments();

        compareProviderArgs(args1, args2);
    }

    private void compareSourceArguments(NdTemplateParameter param1, NdTemplateParameter param2) {
        final NdProviderArg[] args1 = param1.getSourceArguments();
        final NdProviderArg[] args2 = param2.getSourceArguments();

        compareProviderArgs(args1, args2);
    }

    /**
     * Arguments are matched by their own equality rather than by name, so an argument whose value
     * changed shows up as one deletion and one addition, both reported under its name. Nothing is
     * reported as a modification.
     */
    private void compareProviderArgs(NdProviderArg[] args1, NdProviderArg[] args2) {
        final NdHashMap mappedArgs1 = mapProviderArgs(args1);
        final NdHashMap mappedArgs2 = mapProviderArgs(args2);

        final Vector diffVector = (Vector) differenceStack.peek();

        // See what args were deleted
        for (int i = 0; i < args1.length; i++) {
            // Each array element is checked on its own, so an argument listed twice in args1 and
            // absent from args2 produces two deletions.
            if (!mappedArgs2.containsKey(args1[i])) {
                // Element args1[i] is in args1, but not in args2. It's been deleted
                diffVector.addElement(
                        new NdPromDiffQueryElementDeleted(args1[i],
                                args1[i].getName(),
                                getProviderArgKind(args1[i])));
            }
        }

        // See what args were added
        for (int i = 0; i < args2.length; i++) {
            // Deletions are all appended before additions, so the Vector lists every removed
            // argument first.
            if (!mappedArgs1.containsKey(args2[i])) {
                // Element args2[i] is in args2, but not in args1. It's been added.
                diffVector.addElement(
                        new NdPromDiffQueryElementAdded(args2[i], args2[i].getName(), getProviderArgKind(args2[i])));
            }
        }
    }

    private void compareTemplateParameterProperties(NdTemplateParameter param1, NdTemplateParameter param2) {
        // Sets the current target fields that addStringDifference reads to label each property
        // difference.
        currentTarget1 = param1;
        currentTarget2 = param2;
        currentReference = param1.getReference().toString();
        currentElementType = getParameterKind(param1);

        compareCommonParameterProperties (param1, param2);

        addStringDifference (param1.getSourceName(), param2.getSourceName(), "SourceName");

        // Clears the targets so that a later property helper called without setting them cannot
        // attach differences to this parameter; currentElementType is left as it is.
        currentTarget1 = null;
        currentTarget2 = null;
        currentReference = null;
    }

    private void compareTemplateParameterListProperties(NdTemplateParameterList param1, NdTemplateParameterList param2) {
        // Compares the inherited template-parameter properties first; that call clears the current
        // target fields, so they are set again below before the list properties are compared.
        compareTemplateParameterProperties(param1, param2);

        currentTarget1 = param1;
        currentTarget2 = param2;
        currentReference = param1.getReference().toString();
        currentElementType = getParameterKind(param1);

        addIntDifference (param1.getMinimum(), param2.getMinimum(), "Minimum");

        // An unlimited maximum is compared as a localized marker string, not as its stored number.
        // Two unlimited lists with different stored maxima therefore match, while unlimited
        // against 5 yields the marker versus "5".
        addStringDifference (
                param1.hasUnlimitedMaximum() ? NdStrings.getString ("Unlimited") : String.valueOf (param1.getMaximum()),
                param2.hasUnlimitedMaximum() ? NdStrings.getString ("Unlimited") : String.valueOf (param2.getMaximum()),
                "Maximum");

        addBooleanDifference (param1.isSelection(), param2.isSelection(), "Selection");
        // Also reported on its own, so a switch between unlimited and 5 gives both a Maximum and
        // an UnlimitedMaximum difference.
        addBooleanDifference (param1.hasUnlimitedMaximum(), param2.hasUnlimitedMaximum(), "UnlimitedMaximum");

        currentTarget1 = null;
        currentTarget2 = null;
        currentReference = null;
    }

    private void compareStructuredArgumentProperties(NdStructuredTemplateArgument param1, NdStructuredTemplateArgument param2) {
        currentTarget1 = param1;
        currentTarget2 = param2;
        currentReference = param1.getReference().toString();
        currentElementType = getParameterKind(param1);

        // Common properties come first, and the repeatable flag is compared after them under the
        // same target fields.
        compareCommonParameterProperties(param1, param2);

        addBooleanDifference (param1.isRepeatable(), param2.isRepeatable(), "Repeatable");

        currentTarget1 = null;
        currentTarget2 = null;
        currentReference = null;
    }

    private void compareAllowedValuesProperties(NdAllowedValuesParameter param1, NdAllowedValuesParameter param2) {
        currentTarget1 = param1;
        currentTarget2 = param2;
        currentReference = param1.getReference().toString();
        currentElementType = getParameterKind(param1);

        // Allowed-values parameters are compared only on the common properties; their allowed
        // values are not compared here.
        compareCommonParameterProperties(param1, param2);

        currentTarget1 = null;
        currentTarget2 = null;
        currentReference = null;
    }

    private void compareCommonParameterProperties (NdAbstractParameter param1, NdAbstractParameter param2) {
        // Each property adds at most one valued difference to the top Vector, labelled with the
        // fields set by the caller. TemplateReference is compared by its string form.
        addStringDifference (param1.getComment(), param2.getComment(), "Comment");
        addStringDifference (param1.getIdeName(), param2.getIdeName(), "IdeName");
        addStringDifference (param1.getDisplayName(), param2.getDisplayName(), "DisplayName");
        addStringDifference (param1.getTemplateReference().toString(), param2.getTemplateReference().toString(), "TemplateReference");
    }

    private void compareContentSections (NdStructuredTemplate template1,
            NdStructuredTemplate template2) throws NdTemplateException {
        // Sections are keyed by section name, so the same additions, deletions and shared-name
        // handling as for child templates applies.
        final NdHashMap map1 = mapContentSectionsByName(template1);
        final NdHashMap map2 = mapContentSectionsByName(template2);

        String[] comparableNames = diffContentSectionKeys(map1, map2);

        final Vector differenceVec = (Vector) differenceStack.peek();

        for (int i = 0; i < comparableNames.length; i++) {
            String name = comparableNames[i];
            NdContentSection section1 = (NdContentSection) map1.get(name);
            NdContentSection section2 = (NdContentSection) map2.get(name);

            // Only a section named exactly "srl" is turned into rule source text; every other name
            // goes through the XML path.
            final boolean isSrl = name.equals("srl");

            if (isSrl) {
                // Both SRL sections are converted to text and diffed as text.
                addTextDifference (section1, section2, generateSrlText(section1), generateSrlText(section2), differenceVec);
            } else {
                // Other content sections are diffed as XML.
                final String sectionXml1 = sectionToXml(section1);
                // Both sections are written to XML before the try block so the text fallback in
                // the catch can reuse the same strings.
                final String sectionXml2 = sectionToXml(section2);

                try {
                    // A non-empty result from the XML comparison becomes one content section
                    // difference holding all the XML differences. If the comparison throws
                    // RomWrapperException, the two XML strings are diffed as plain text instead.
                    final XmlDifferenceComparator comp = new XmlDifferenceComparator();
                    final NdPromDiffQueryDifference[] diffs = comp.compare(sectionXml1, sectionXml2);

                    if (diffs.length != 0) {
                        differenceVec.addElement(new NdPromDiffQueryContentSectionXmlDifference(section1, section2, diffs));
                    }
                } catch (RomWrapperException exc) {
                    // The XML comparison failed; diff the sections as text instead.
                    addTextDifference(section1, section2, sectionXml1, sectionXml2, differenceVec);
                }
            }
        }
    }

    private void addTextDifference(NdContentSection section1,
            NdContentSection section2,
            final String sectionStr1,
            final String sectionStr2, final Vector differenceVec) throws NdTemplateException {
        // Text edits come from the inherited getTextEdits; a null or empty edit list means the
        // texts match and nothing is recorded.
        final NdPromDiffQueryTextEdit[] rpl = getTextEdits(sectionStr1, sectionStr2, false);
        if (rpl != null && rpl.length > 0) {
            differenceVec.addElement(new NdPromDiffQueryContentSectionTextDifference(section1, section2, sectionStr1, sectionStr2, rpl));
        }
    }

    /**
     * Same add and delete logic as diffTemplateKeys, with every section given the fixed type code
     * -12.
     */
    private String[] diffContentSectionKeys(NdHashMap map1, NdHashMap map2) {
        final Vector diffVector = (Vector) differenceStack.peek();
        final Vector diffKeys = new Vector();

        for (final Enumeration keys = map1.keys(); keys.hasMoreElements();) {
            final String key = (String) keys.nextElement();

            if (!map2.containsKey(key)) {
                // Element 'key' is in map1, but not in map2. It's been deleted.
                final NdContentSection section = (NdContentSection) map1.get(key);
                diffVector.addElement(
                        new NdPromDiffQueryElementDeleted(section, key, -12));
            } else {
                diffKeys.addElement(key);
            }
        }

        for (final Enumeration keys = map2.keys(); keys.hasMoreElements();) {
            final String key = (String) keys.nextElement();

            if (!map1.containsKey(key)) {
                // Element 'key' is in map2, but not in map1. It's been added.
                final NdContentSection section = (NdContentSection) map2.get(key);
                diffVector.addElement(
                        new NdPromDiffQueryElementAdded(section, key, -12));
            }
        }

        final String[] comparableKeys = new String[diffKeys.size()];
        diffKeys.copyInto(comparableKeys);

        return comparableKeys;
    }

    /**
     * Builds the text with a new RuleSourceGenerator; any content it cannot resolve is passed to
     * ElementTextHandler, which writes it as XML so it still takes part in the text comparison.
     */
    private String generateSrlText (final NdContentSection srlSection) throws NdTemplateException {
        final RuleSourceGenerator generator = new RuleSourceGenerator();
        ElementTextHandler handler = new ElementTextHandler();

        final String normalizedText = generator.generate(srlSection, handler);

        return normalizedText;
    }

    /**
     * Writes the section's XML to a byte buffer and wraps it in a content element whose section
     * attribute holds the section name. For a section named "main" the result is <content
     * section='main'> followed by the written XML and </content>.
     */
    private String sectionToXml (final NdContentSection section) throws NdTemplateException {
        try {
            final NamespaceTemplateWriter writer = new NamespaceTemplateWriter();
            final ByteArrayOutputStream os = new ByteArrayOutputStream();
            final String sectionName = section.getSectionName();

            writer.writeElement(section, sectionName, os);

            final StringBuffer xml = new StringBuffer("<content section='");
            xml.append(sectionName);
            xml.append("'>");
            // The written bytes are decoded with the "UTF8" charset name, which Java accepts as an
            // alias for UTF-8.
            xml.append(os.toString("UTF8"));
            xml.append("</content>");

            return xml.toString();
        } catch (IOException exc) {
            // An IOException from the writer is turned into a template exception, which
            // compareContentSections lets propagate up to compareTargetElements.
            throw new NdTemplateException(exc);
        }
    }

    /**
     * Labels the common template property differences with the storage name and the structured
     * type code -10, then clears the targets.
     */
    private void compareTemplateProperties(NdStructuredTemplate template1, NdStructuredTemplate template2) {
        currentTarget1 = template1;
        currentTarget2 = template2;
        currentReference = template1.getStorageName();
        currentElementType = -10;

        compareCommonTemplateProperties (template1, template2);

        currentTarget1 = null;
        currentTarget2 = null;
        currentReference = null;
    }

    /**
     * Same as compareTemplateProperties but uses -11 and also compares the default value; the
     * target fields stay set after it returns.
     */
    private void compareValuedTemplateProperties(NdValuedTemplate template1, NdValuedTemplate template2) {
        currentTarget1 = template1;
        currentTarget2 = template2;
        currentReference = template1.getStorageName();
        currentElementType = -11;

        compareCommonTemplateProperties (template1, template2);
        addStringDifference (template1.getDefaultValue(), template2.getDefaultValue(), "DefaultValue");
    }

    /**
     * Compares IdeName, Comment and DisplayName, in that order, under whatever target fields the
     * caller set.
     */
    private void compareCommonTemplateProperties (NdTemplate template1, NdTemplate template2) {
        addStringDifference (template1.getIdeName(), template2.getIdeName(), "IdeName");
        addStringDifference (template1.getComment(), template2.getComment(), "Comment");
        addStringDifference (template1.getDisplayName(), template2.getDisplayName(), "DisplayName");
    }

    /**
     * Equality is decided by NdBaseObject.areEqual, and both values are stored in the difference
     * as they are.
     */
    private void addStringDifference(String value1, String value2, String propName) {
        if (!NdBaseObject.areEqual (value1, value2)) {
            final Vector diffVector = (Vector) differenceStack.peek();
            diffVector.addElement(new NdPromDiffQueryValuedDifference(currentTarget1, currentTarget2,
                        currentReference, currentElementType, propName, value1, value2));
        }
    }

    /**
     * The ints are stored as decimal strings, so a minimum changing from 0 to 2 is recorded as "0"
     * and "2".
     */
    private void addIntDifference(int value1, int value2, String propName) {
        if (value1 != value2) {
            final Vector diffVector = (Vector) differenceStack.peek();
            diffVector.addElement(new NdPromDiffQueryValuedDifference(currentTarget1, currentTarget2,
                        currentReference, currentElementType, propName,
                        String.valueOf(value1), String.valueOf(value2)));
        }
    }

    /**
     * The booleans are stored as "true" or "false", as String.valueOf produces them.
     */
    private void addBooleanDifference(boolean value1, boolean value2, String propName) {
        if (value1 != value2) {
            final Vector diffVector = (Vector) differenceStack.peek();
            diffVector.addElement(new NdPromDiffQueryValuedDifference(currentTarget1, currentTarget2,
                        currentReference, currentElementType, propName,
                        String.valueOf(value1), String.valueOf(value2)));
        }
    }

    /**
     * A child whose storage name repeats an earlier one replaces it in the map, so only the last
     * child with a given name is compared.
     */
    private static NdHashMap mapTemplatesByName(final NdStructuredTemplate compositeElement) {
        final NdTemplate[] children = compositeElement.getTemplates();
        final NdHashMap templateMap = new NdHashMap(children.length, 1.0f);

        for (int i = 0; i < children.length; i++) {
            templateMap.put(children[i].getStorageName(), children[i]);
        }

        return templateMap;
    }

    private static NdHashMap mapParametersByReference(final NdStructuredTemplate compositeElement) {
        // Keys are the reference strings, the same strings compareParameters later uses to label
        // differences.
        final NdAbstractParameter[] children = compositeElement.getParameters();
        final NdHashMap parameterMap = new NdHashMap(children.length, 1.0f);

        for (int i = 0; i < children.length; i++) {
            parameterMap.put(children[i].getReference().toString(), children[i]);
        }

        return parameterMap;
    }

    /**
     * Used only as a set: the value Boolean.TRUE is never read, and membership relies on
     * NdProviderArg equality and hashing.
     */
    private static NdHashMap mapProviderArgs(final NdProviderArg[] args) {
        final NdHashMap argMap = new NdHashMap(args.length, 1.0f);

        for (int i = 0; i < args.length; i++) {
            argMap.put(args[i], Boolean.TRUE);
        }

        return argMap;
    }

    /**
     * A later section with the same name replaces an earlier one in the map.
     */
    private static NdHashMap mapContentSectionsByName(final NdStructuredTemplate contentSection) {
        final NdContentSection[] children = contentSection.getContentSections();
        final NdHashMap sectionMap = new NdHashMap(children.length, 1.0f);

        for (int i = 0; i < children.length; i++) {
            sectionMap.put(children[i].getSectionName(), children[i]);
        }

        return sectionMap;
    }

    // Element type code for the exact parameter class; any other class counts as an allowed values parameter.
    private int getParameterKind(NdAbstractParameter parameter) {
        final Class clazz = parameter.getClass();

        // Each Class field is loaded on first use and cached in its static field. A parameter
        // whose class matches none of the three exactly falls through to -16, the allowed-values
        // code.
        if (clazz == (templateParameterClass == null ? (templateParameterClass = loadClass("com.quarilix.template.engine.NdTemplateParameter")) : templateParameterClass)) {
            return -13;
        } else if (clazz == (templateParameterListClass == null ? (templateParameterListClass = loadClass("com.quarilix.template.engine.NdTemplateParameterList")) : templateParameterListClass)) {
            return -14;
        } else if (clazz == (structuredTemplateArgumentClass == null ? (structuredTemplateArgumentClass = loadClass("com.quarilix.template.engine.NdStructuredTemplateArgument")) : structuredTemplateArgumentClass)) {
            return -15;
        } else {
            return -16;
        }
    }

    // Element type code for the exact provider argument class.
    private int getProviderArgKind(NdProviderArg arg) {
        final Class clazz = arg.getClass();

        // Same lazy caching as getParameterKind; the four provider argument classes map to -17
        // through -20, in order.
        if (clazz == (providerStaticSingleArgClass == null ? (providerStaticSingleArgClass = loadClass("com.quarilix.template.engine.NdProviderStaticSingleArg")) : providerStaticSingleArgClass)) {
            return -17;
        } else if (clazz == (providerDynamicSingleArgClass == null ? (providerDynamicSingleArgClass = loadClass("com.quarilix.template.engine.NdProviderDynamicSingleArg")) : providerDynamicSingleArgClass)) {
            return -18;
        } else if (clazz == (providerStaticMultiArgClass == null ? (providerStaticMultiArgClass = loadClass("com.quarilix.template.engine.NdProviderStaticMultiArg")) : providerStaticMultiArgClass)) {
            return -19;
        } else if (clazz == (providerDynamicMultiArgClass == null ? (providerDynamicMultiArgClass = loadClass("com.quarilix.template.engine.NdProviderDynamicMultiArg")) : providerDynamicMultiArgClass)) {
            return -20;
        } else {
            // Any other argument class, including a subclass of one of the four, gets -21.
            return -21;
        }
    }

    /**
     * Loads a class by name; a missing class is reported as NoClassDefFoundError carrying the
     * original message, so callers need no checked exception.
     */
    static Class loadClass (final String name) {
        Class clazz = null;
        try {
            clazz = Class.forName (name);
        } catch (ClassNotFoundException exc) {
            throw new NoClassDefFoundError (exc.getMessage());
        }
        return clazz;
    }

    // Writes unresolved content elements of an SRL section as XML text.
    private static class ElementTextHandler implements NdUnresolvedContentHandler {
        /**
         * One writer per handler instance, reused for every unresolved element of the section
         * being generated.
         */
        private NamespaceTemplateWriter writer;

        ElementTextHandler() {
            writer = new NamespaceTemplateWriter();
        }

        /**
         * Called by RuleSourceGenerator for each element it cannot render itself; returns that
         * element written as XML in the "srl" section and decoded as UTF-8.
         */
        public String getReplacementText(final NdContentElement element) throws NdTemplateException {
            try {
                final ByteArrayOutputStream os = new ByteArrayOutputStream();
                final String section = "srl";

                writer.writeElement(element, section, os);

                return os.toString("UTF8");
            } catch (IOException exc) {
                // IOException is wrapped so that it reaches generateSrlText as a template
                // exception.
                throw new NdTemplateException(exc);
            }
        }
    }
}
