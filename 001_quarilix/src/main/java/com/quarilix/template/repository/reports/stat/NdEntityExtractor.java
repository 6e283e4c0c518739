package com.quarilix.template.repository.reports.stat;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateParameter;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromNamed;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.objects.bom.NdPromEnumeration;
import com.quarilix.template.repository.objects.bom.NdPromEnumerationItem;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecisionBranch;
import com.quarilix.template.repository.objects.flow.NdPromFlowEntityNode;
import com.quarilix.template.repository.objects.flow.NdPromFlowEvent;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlow;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlowItem;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflow;
import com.quarilix.template.repository.objects.flow.NdPromFlowVariable;
import com.quarilix.template.repository.objects.rules.NdPromSrlArray;
import com.quarilix.template.repository.objects.rules.NdPromSrlAssociation;
import com.quarilix.template.repository.objects.rules.NdPromSrlEventRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunction;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameter;
import com.quarilix.template.repository.objects.rules.NdPromSrlPattern;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariable;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableDeclaration;
import com.quarilix.template.repository.query.NdPromQuerySlot;
import com.quarilix.template.repository.reports.NdReportDetails;
import com.quarilix.template.repository.reports.NdReportException;
import com.quarilix.template.repository.security.NdPromItemContentReadAuthorizationRequest;
import com.quarilix.template.repository.security.NdRomAuthorizationRequestFactory;
import com.quarilix.util.NdSystemProperties;

import java.lang.reflect.Constructor;
import java.util.Vector;

/**
 * Extracts entities from a project and creates entity adapters for them.
 */
public class NdEntityExtractor implements NdStaticReportConstants {

/**
 * Checks if the current user has the authorization rights to view the contents of the entry if it is a promitem
 * Note that the authorization rights for contents to a promitem are stored in that same promitem
 */
    private static boolean isContentReadAuthorized(NdRomEntry each) {
        // Starts as false, so an entry that is not an NdPromItem is never content-readable.
        // Callers reach here only for protected entries, so a protected entry that is not an item
        // ends up restricted.
        boolean authorized = false;
        if (each instanceof NdPromItem) {
            NdPromItemContentReadAuthorizationRequest request = null;
            request = NdRomAuthorizationRequestFactory.
                newPromItemContentReadRequest(
                (NdPromItem) each );
            try {
                // A failed authorization check counts as no access. The stack trace is printed
                // only in debug mode.
                authorized = each.isOperationAuthorized( request );
            } catch(com.quarilix.template.repository.NdRomException e) {
                if( NdSystemProperties.isDebugModeEnabled() ) {
                    e.printStackTrace();
                }
                authorized = false;
            }
        }
        return authorized;
    }

    /**
     * Check if the object is inaccessible to the current user
     * An object is considered accessible if he is not protected
     * or if he is protected but the current user has the
     * authorization to view its contents.
     */
    private static boolean isRestricted(Object each) {
        // Objects that are not NdRomEntry, and entries that are not protected, are never
        // restricted.
        boolean restricted = false;
        try {
            if (each instanceof NdRomEntry && ((NdRomEntry)each).isProtected()) {
                restricted = !isContentReadAuthorized((NdRomEntry)each);
            }
        } catch (com.quarilix.template.repository.NdRomException e) {
            if( NdSystemProperties.isDebugModeEnabled() ) {
                e.printStackTrace();
            }
            restricted = true;
        }
        return restricted;
    }

    /**
     * Content comes from the extraction strategy held by reportDetails and must be a non-null
     * array. Restricted entries are dropped and the rest keep their order; empty input gives an
     * empty array.
     */
    private static Object[] getAccessibleContentByResType(NdStaticReportDetails reportDetails, String type) {
        // First retrieve the unfiltered content.
        Object[] unfilteredContent = reportDetails.getContentExtractionStrategy().getContentByResType(reportDetails, type);
        // Then filter it based on permissions.
        Vector content = new Vector();
        for (int i = 0; i < unfilteredContent.length; i++) {
            if (!isRestricted(unfilteredContent[i])) {
                content.addElement(unfilteredContent[i]);
            }
        }
        // Copies the kept entries into an array of exactly their size.
        Object[] result = new Object[content.size()];
        content.copyInto(result);
        return result;
    }

    /**
     * The type must not be null. "project" wraps the project itself, with no strategy lookup and
     * no permission filtering. Every other type is filtered first. "pattern", "variable" and
     * "namedobject" share one adapter, and an unrecognised type falls back to
     * NdNamedItemEntityAdapter. The result is never null, but it holds null slots where an adapter
     * could not be created.
     */
    public static NdEntityAdapter[] getTopLevelEntityAdaptersForType(NdStaticReportDetails reportDetails, String type) {
        NdEntityAdapter[] result = new NdEntityAdapter[0];
        NdPromProject promProject = null;
        promProject = reportDetails.getPromProject();
        if (type.equals("project")) {
            Object[] elements = new Object[] {promProject};
            result = createEntityAdapterArray(elements, reportDetails, "com.quarilix.template.repository.reports.stat.NdProjectEntityAdapter");
        } else {
            Object[] content = getAccessibleContentByResType(reportDetails, type);
            if (type.equals("ruleflow"))
                result = createEntityAdapterArray(content, reportDetails, "com.quarilix.template.repository.reports.stat.NdRuleflowEntityAdapter");
            else if (type.equals("ruleset"))
                result = createEntityAdapterArray(content, reportDetails, "com.quarilix.template.repository.reports.stat.NdRulesetEntityAdapter");
            else if (type.equals("dectable"))
                result = createEntityAdapterArray(content, reportDetails, "com.quarilix.template.repository.reports.stat.NdDecisionTableEntityAdapter");
            else if (type.equals("dectree"))
                result = createEntityAdapterArray(content, reportDetails, "com.quarilix.template.repository.reports.stat.NdDecisionTreeEntityAdapter");
            else if (type.equals("decgraph"))
                result = createEntityAdapterArray(content, reportDetails, "com.quarilix.template.repository.reports.stat.NdDecisionGraphEntityAdapter");
            else if (type.equals("scoremodel"))
                result = createEntityAdapterArray(content, reportDetails, "com.quarilix.template.repository.reports.stat.NdScoreModelEntityAdapter");
            else if (type.equals("class"))
                result = createEntityAdapterArray(content, reportDetails, "com.quarilix.template.repository.reports.stat.NdClassEntityAdapter");
            else if (type.equals("pattern"))
                result = createEntityAdapterArray(content, reportDetails, "com.quarilix.template.repository.reports.stat.NdInstanceEntityAdapter");
                else if (type.equals("variable"))
                    result = createEntityAdapterArray(content, reportDetails, "com.quarilix.template.repository.reports.stat.NdInstanceEntityAdapter");
                else if (type.equals("namedobject"))
                    result = createEntityAdapterArray(content, reportDetails, "com.quarilix.template.repository.reports.stat.NdInstanceEntityAdapter");
                    else if (type.equals("instance"))
                        result = createEntityAdapterArray(content, reportDetails, "com.quarilix.template.repository.reports.stat.NdInvInstanceEntityAdapter");
                    else if (type.equals("template"))
                        result = createEntityAdapterArray(content, reportDetails, "com.quarilix.template.repository.reports.stat.NdInvTemplateEntityAdapter");
                    else
                        result = createEntityAdapterArray(content, reportDetails, "com.quarilix.template.repository.reports.stat.NdNamedItemEntityAdapter");
        }
        return result;
    }

    /**
     * Adapters are cached in reportDetails under toString() followed by hashCode(). For example,
     * "Rule1" with hash 42 gives key "Rule142", so the same entity gets the same adapter within
     * one report. The entity must not be null, and reportDetails must be an NdStaticReportDetails
     * or the cast fails.
     */
    public static NdEntityAdapter createEntityAdapter(Object entity, NdReportDetails reportDetails, String className) {
        NdEntityAdapter result = null;
        String key = entity.toString() + entity.hashCode();
        result = ((NdStaticReportDetails)reportDetails).getEntityAdapter(key);//previously created adapter
        if (result == null) {//create new adapter, cache in reportDetails
            try {
                Class[] constructorParamTypes = new Class[2];
                constructorParamTypes[0] = Object.class;
                constructorParamTypes[1] = NdStaticReportDetails.class;
                // The adapter class must declare a public constructor taking (Object,
                // NdStaticReportDetails), because getConstructor finds only public ones.
                Constructor constructor = Class.forName(className).getConstructor(constructorParamTypes);
                result = (NdEntityAdapter)constructor.newInstance(new Object[]{entity, reportDetails});
                ((NdStaticReportDetails)reportDetails).addEntityAdapter(key, result);
            } catch (Exception ex) {
                String msg = NdStrings.getMessage("ErrorCreatingEntityAdapter");
                reportDetails.addException(new NdReportException(msg, ex));
            }
        }
        return result;
    }

/**
 * Create an EntityAdapter for the given Entity, choosing the adapter class from the entity's type.
 * @return the NdEntityAdapter, or null if the entity is of an unknown class.
 */
    public static NdEntityAdapter createEntityAdapter(Object entity, NdReportDetails reportDetails) {
        // Checks run in order and the first match wins, so an object matching two branches only
        // ever reaches the earlier one. A new, more specific type must go before any broader type
        // it also matches.
        NdEntityAdapter result = null;
        String className = null;
        Object myEntity = entity;
// Create the class name based on the instance of the incoming Object
// instance
        if (entity instanceof NdPromProject) {
            className = "com.quarilix.template.repository.reports.stat.NdProjectEntityAdapter";
        } else if (entity instanceof NdPromFlowRuleflow) {
            className = "com.quarilix.template.repository.reports.stat.NdRuleflowEntityAdapter";
        } else if (entity instanceof NdPromFlowFlowItem) {
            className = "com.quarilix.template.repository.reports.stat.NdRuleflowBlockEntityAdapter";
        } else if (entity instanceof NdPromFlowFlow) {
            className = "com.quarilix.template.repository.reports.stat.NdFlowEntityAdapter";
        } else if (entity instanceof NdPromFlowVariable) {
            className = "com.quarilix.template.repository.reports.stat.NdFlowVariableEntityAdapter";
        } else if (entity instanceof NdPromFlowEvent) {
            className = "com.quarilix.template.repository.reports.stat.NdFlowEventEntityAdapter";
        } else if (entity instanceof NdPromFlowDecisionBranch) {
            className = "com.quarilix.template.repository.reports.stat.NdFlowEntityAdapter";
            // A decision branch is reported through the flow it holds, so both the adapter and its
            // cache key belong to that flow, not to the branch.
            myEntity = ((NdPromFlowDecisionBranch)entity).getFlowFlow();
        }
        else if (entity instanceof NdPromFlowEntityNode) {
            className = "com.quarilix.template.repository.reports.stat.NdFlowElementEntityAdapter";
        } else if (entity instanceof NdPromSrlRuleset) {
            // Subtypes 11 to 14 pick specific adapters. Any other value falls back to the ruleset
            // adapter, the same one as 14.
            int rulesetType = ((NdPromSrlRuleset)entity).getSubType();
            if (rulesetType == 11)
                className = "com.quarilix.template.repository.reports.stat.NdDecisionTableEntityAdapter";
            else if (rulesetType == 12)
                className = "com.quarilix.template.repository.reports.stat.NdDecisionTreeEntityAdapter";
            else if (rulesetType == 14)
                className = "com.quarilix.template.repository.reports.stat.NdRulesetEntityAdapter";
            else if (rulesetType == 13)
                className = "com.quarilix.template.repository.reports.stat.NdScoreModelEntityAdapter";
            else
                className = "com.quarilix.template.repository.reports.stat.NdRulesetEntityAdapter";
        } else if (entity instanceof NdPromSrlFunction) {
            className = "com.quarilix.template.repository.reports.stat.NdNamedItemEntityAdapter";
        } else if (entity instanceof NdPromSrlEventRule) {
            className = "com.quarilix.template.repository.reports.stat.NdNamedItemEntityAdapter";
        } else if (entity instanceof NdPromEnumeration) {
            className = "com.quarilix.template.repository.reports.stat.NdNamedItemEntityAdapter";
        } else if (entity instanceof NdPromSrlRule) {
            className = "com.quarilix.template.repository.reports.stat.NdNamedItemEntityAdapter";
        } else if (entity instanceof NdPromEntity) {
            className = "com.quarilix.template.repository.reports.stat.NdNamedItemEntityAdapter";
        } else if (entity instanceof NdExternalClass) {
            className = "com.quarilix.template.repository.reports.stat.NdClassEntityAdapter";
        } else if (entity instanceof NdPromQuerySlot) {
            className = "com.quarilix.template.repository.reports.stat.NdQuerySlotEntityAdapter";
        } else if (entity instanceof NdPromSrlVariable) {
            className = "com.quarilix.template.repository.reports.stat.NdInstanceEntityAdapter";
        } else if (entity instanceof NdPromSrlPattern) {
            className = "com.quarilix.template.repository.reports.stat.NdInstanceEntityAdapter";
        } else if (entity instanceof NdPromSrlVariableDeclaration) {
            className = "com.quarilix.template.repository.reports.stat.NdInstanceEntityAdapter";
        } else if (entity instanceof NdPromEnumerationItem) {
            className = "com.quarilix.template.repository.reports.stat.NdEnumerationItemEntityAdapter";
        } else if (entity instanceof NdPromSrlParameter) {
            className = "com.quarilix.template.repository.reports.stat.NdNamedItemEntityAdapter";
        } else if (entity instanceof NdPromSrlArray) {
            className = "com.quarilix.template.repository.reports.stat.NdClassEntityAdapter";
        } else if (entity instanceof NdPromSrlAssociation) {
            className = "com.quarilix.template.repository.reports.stat.NdClassEntityAdapter";
        }
        else if( entity instanceof NdInstantiationElement ) {
            if( entity instanceof NdPromInstance ){
                className = "com.quarilix.template.repository.reports.stat.NdInvInstanceEntityAdapter";
                // For NdPromInstance the adapter wraps the repository item from getItem(), not the
                // instance. Other instantiation elements are wrapped as they are.
                myEntity = ((NdPromInstance)entity).getItem();
            }
            else {
                className = "com.quarilix.template.repository.reports.stat.NdInnerInstanceEntityAdapter";
            }
        }
        else if( entity instanceof NdTemplate ) {
            if( entity instanceof NdPromTemplate ){
                // An NdPromTemplate without an item is treated like a plain NdTemplate and gets
                // the inner template adapter.
                if(((NdPromTemplate)entity).getItem()!= null) {
                    className = "com.quarilix.template.repository.reports.stat.NdInvTemplateEntityAdapter";
                    myEntity = ((NdPromTemplate)entity).getItem();
                }
                else
                    className = "com.quarilix.template.repository.reports.stat.NdInnerTemplateEntityAdapter";
            }
            else
                className = "com.quarilix.template.repository.reports.stat.NdInnerTemplateEntityAdapter";
        }
        else if( entity instanceof NdTemplateParameter ) {
            className = "com.quarilix.template.repository.reports.stat.NdInnerTemplateParameterEntityAdapter";
        }
        // An entity of an unlisted type gives null without recording any exception.
        if (className != null) {
            result = createEntityAdapter(myEntity, reportDetails, className);
        }
        return result;
    }

    /**
     * Returns an empty array for null or empty input, never null. Slots follow the input order and
     * are null wherever adapter creation failed.
     */
    public static NdEntityAdapter[] createEntityAdapterArray(Object[] entity, NdReportDetails reportDetails, String className) {
        NdEntityAdapter[] result = null;
        result = new NdEntityAdapter[0];
        if (entity != null && entity.length > 0 )  {
            result = new NdEntityAdapter[entity.length];
            for (int i = 0; i < entity.length; i++) {
                result[i] = createEntityAdapter(entity[i], reportDetails, className);
            }
        }
        return result;
    }


    /**
     * True only for an NdExternalClass whose name equals that of an accessible "class" entry; the
     * match is by name alone. Anything else gives false. Each call fetches and filters the class
     * content again.
     */
    public static boolean isAllowableClass( NdStaticReportDetails reportDetails, Object clazz ) {
        boolean result = false;
        if( clazz instanceof NdExternalClass ) {
//      Check if this class is in the list of accessible classes
            NdExternalClass extClass = (NdExternalClass) clazz;
            Object[] classes = getAccessibleContentByResType(reportDetails, "class");
            for (int i=0; i < classes.length && !result; i++) {
                // Entries that are not NdPromNamed are skipped.
                if (classes[i] instanceof NdPromNamed && ((NdPromNamed)classes[i]).getName().equals(extClass.getName())) {
                    result = true;
                }
            }
        }
        return result;
    }

}
