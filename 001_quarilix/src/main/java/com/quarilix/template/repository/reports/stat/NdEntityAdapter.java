package com.quarilix.template.repository.reports.stat;

import com.quarilix.engines.rules.NdEnumerationItem;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.objects.doc.NdDocComment;
import com.quarilix.objects.doc.NdDocCommentParser;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromNamed;
import com.quarilix.template.repository.objects.bom.NdPromEnumeration;
import com.quarilix.template.repository.objects.bom.NdPromEnumerationItem;
import com.quarilix.template.repository.objects.bom.NdPromProperty;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlowItem;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflow;
import com.quarilix.template.repository.objects.rules.NdPromSrlArray;
import com.quarilix.template.repository.objects.rules.NdPromSrlAssociation;
import com.quarilix.template.repository.objects.rules.NdPromSrlEntity;
import com.quarilix.template.repository.objects.rules.NdPromSrlEventRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunction;
import com.quarilix.template.repository.objects.rules.NdPromSrlLocalNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameter;
import com.quarilix.template.repository.objects.rules.NdPromSrlPattern;
import com.quarilix.template.repository.objects.rules.NdPromSrlProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlReasonCodeList;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItem;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariable;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableDeclaration;
import com.quarilix.template.repository.query.NdPromQueryElementLookup;
import com.quarilix.template.repository.reports.NdReportUtility;

/**
 * This is the abstract base class of all entity representations. It is used
 * primarily for generating the static reports.
 *
 */
public abstract class NdEntityAdapter implements NdStaticReportConstants
{
    private static final int KIND_PLAIN               = 0;
    private static final int KIND_RULESET_ITEM        = 1;
    private static final int KIND_VARIABLE            = 2;
    private static final int KIND_EXTERNAL_PROPERTY   = 3;

    private Object entity;
    private NdStaticReportDetails reportDetails;
    private NdDocComment docComment;
    private boolean docCommentRead;
    
    /**
     * Constructor.
     * 
     * @param entity Entity that needs to be represented with this object.
     * @param details Reporting details of the overall report.
     */
    public NdEntityAdapter(Object entity, NdStaticReportDetails details)
    {
        // The details are stored before initializeEntityAdapter, so subclass code reached from the
        // constructor can already use getReportDetails().
        this.setReportDetails(details);
        this.initializeEntityAdapter(entity);
    }

    /**
     * Constructor.
     * 
     * @param entity Entity that needs to be represented with this object.
     */
    public NdEntityAdapter(Object entity)
    {
        // This constructor leaves the report details null. Link building, collection names and
        // doc-comment warnings all use getReportDetails(), so setReportDetails must be called
        // before any of them.
        this.initializeEntityAdapter(entity);
    }

    /**
     * Stores the converted entity and collects its sub-entities.
     * 
     * @param entity Entity that needs to be represented with this object.
     */
    protected void initializeEntityAdapter(Object entity)
    {
        // This runs inside the base constructor, so an overriding getSubEntities runs before any
        // subclass field initializers or constructor body. Its result is discarded here.
        this.setEntity(convertEntity(entity));
        this.getSubEntities();
    }

    private int getLinkKind(Object linkableEntity)
    {
        // The checks run in order, and the first match wins. A ruleset item counts as one only
        // when it has a containing ruleset; otherwise it falls through to the property and
        // variable checks.
        int kind = KIND_PLAIN;
        if ((linkableEntity instanceof NdPromSrlRulesetItem)
                && (((NdPromSrlRulesetItem) linkableEntity).getContainingSrlRuleset() != null))
        {
            kind = KIND_RULESET_ITEM;
        }
        else if (linkableEntity instanceof NdExternalProperty)
        {
            kind = KIND_EXTERNAL_PROPERTY;
        }
        else if (linkableEntity instanceof NdPromSrlVariableDeclaration)
        {
            kind = KIND_VARIABLE;
        }

        return kind;
    }

    private Object getParentNode(Object child)
    {
        Object ret = null;

        // Only entity nodes have a parent here. Any other object, including null, yields null.
        if (child instanceof NdPromEntityNode)
        {
            NdPromEntityNode parent = ((NdPromEntityNode) child).getParent();
            ret = parent;
        }

        return ret;
    }

    private NdPromInstance getInstanceFromContent(Object content)
    {
        NdPromInstance ret = null;
        if (content instanceof NdPromItemContent)
        {
            NdPromItem item = ((NdPromItemContent) content).getItem();
            try
            {
                // getItemContent may throw NdRomException. That is treated as having no instance,
                // so the method returns null.
                if (item.getItemContent() instanceof NdPromInstance)
                {
                    ret = (NdPromInstance) item.getItemContent();
                }
            }
            catch (NdRomException ignore)
            {
                // no instance
            }
        }
        return ret;
    }
    
    /**
     * Convert the entity object for the adapter. An item is replaced by its
     * item content.
     *
     * @param entityObject Original entity object.
     * @return Converted entity object.
     */
    protected Object convertEntity(Object entityObject)
    {
        Object newEntityObject = entityObject;
        try
        {
            // Only NdPromItem is replaced by its content. If reading the content throws
            // NdRomException, the original item is kept as the entity.
            if (entityObject instanceof NdPromItem)
            {
                newEntityObject = ((NdPromItem) entityObject).getItemContent();
            }
        }
        catch (NdRomException ignore)
        { }

        return newEntityObject;
    }

    /**
     * Sets the entity for the adapter.
     *
     * @param newEntity The new entity.
     */
    protected void setEntity(Object newEntity)
    {
        this.entity = newEntity;
    }

    /**
     * Set the report details.
     *
     * @param newDetails The new report details.
     */
    protected void setReportDetails(NdStaticReportDetails newDetails)
    {
        this.reportDetails = newDetails;
    }
    
    /**
     * Get documentation comment for the entity.
     * 
     * @return Documentation comment.
     */
    protected NdDocComment getDocCommentFromEntity()
    {
        // The converted entity is used, so for an item the comment comes from its content.
        return getDocComment(getEntity());
    }
    
    /**
     * Get documentation comment for the entity.
     * 
     * @param entity Entity for which the documentation comment must be
     *               found.
     * @return Documentation comment.
     */
    protected NdDocComment getDocComment(Object entity)
    {
        NdDocCommentParser docParser = new NdDocCommentParser();
        
        String comment = "";
        // Only the entity kinds listed here supply a comment. Any other entity keeps the initial
        // value and skips the instance fallback.
        if (entity instanceof NdPromSrlEntity)
        {
            comment = ((NdPromSrlEntity) entity).getComment();
        }
        else if (entity instanceof NdPromFlowFlowItem)
        {
            comment = ((NdPromFlowFlowItem) entity).getComment();
        }
        else if (entity instanceof NdPromRulesProject)
        {
            comment = ((NdPromRulesProject) entity).getProjectAttributes().getComment();
        }
        
        // The owning item's instance is consulted only when one of the getters above returned
        // null.
        if (comment == null)
        {
            NdPromInstance instance = getInstanceFromContent(entity);
            if (instance != null)
            {
                comment = instance.getComment();
            }
        }
        
        return docParser.parse(comment, true);
    }
    
    /**
     * Given an Item Name, wrap it with a link if it needs to be
     * linked to.
     *
     * @param nameUnlinked The unlinked name.
     * @param linkableEntity The item entity that needs to be linked.
     *
     * @return The new wrapped name.
     */
    protected String wrapItemWithLink(String nameUnlinked, Object linkableEntity)
    {
        String nameLinked = nameUnlinked;
        switch (getLinkKind(linkableEntity))
        {
        // A plain entity links to this adapter's own page, built from getType() and getName(). The
        // linkableEntity is not used for the target.
        case KIND_PLAIN:
            if (isComplex(this.getType()))
            {
                nameLinked = NdReportUtility.createComplexEntityPageLink(
                    getReportDetails(), nameUnlinked, this.getType(),
                    this.getName());
            }
            else
            {
                nameLinked = NdReportUtility.createSimpleEntityPageInnerLink(
                    getReportDetails(), nameUnlinked, this.getType(),
                    this.getName());
            }
            break;
        case KIND_RULESET_ITEM:
            NdPromSrlRuleset containingRuleset = 
                ((NdPromSrlRulesetItem) linkableEntity).getContainingSrlRuleset();
            // This sub-type to page-type mapping is the same one getTypeFromEntity uses: 11
            // dectable, 12 dectree, 14 decgraph, 13 scoremodel, and anything else ruleset. The two
            // must be kept in step, or links point at pages of the wrong type.
            if (containingRuleset.getSubType() == 11)
            {
                nameLinked =
                    NdReportUtility.createComplexEntityPageInnerLink(
                        getReportDetails(), nameUnlinked, "dectable",
                        NdReportUtility.getCleanSignature(containingRuleset),
                        this.getType(), this.getName());
            }
            else if (containingRuleset.getSubType() == 12)
            {
                nameLinked =
                    NdReportUtility.createComplexEntityPageInnerLink(
                            getReportDetails(), nameUnlinked, "dectree",
                            NdReportUtility.getCleanSignature(containingRuleset),
                            this.getType(), this.getName());       
            }
            else if (containingRuleset.getSubType() == 14)
            {
                nameLinked =
                    NdReportUtility.createComplexEntityPageInnerLink(
                            getReportDetails(), nameUnlinked, "decgraph",
                            NdReportUtility.getCleanSignature(containingRuleset),
                            this.getType(), this.getName());                           
            }
            else if (containingRuleset.getSubType() == 13)
            {
                nameLinked =
                    NdReportUtility.createComplexEntityPageInnerLink(
                            getReportDetails(), nameUnlinked, "scoremodel",
                            NdReportUtility.getCleanSignature(containingRuleset),
                            this.getType(), this.getName());     
            }
            else 
            {
                nameLinked =
                    NdReportUtility.createComplexEntityPageInnerLink(
                        getReportDetails(), nameUnlinked, "ruleset",
                        NdReportUtility.getCleanSignature(containingRuleset),
                        this.getType(), this.getName());
            }
            break;
        case KIND_VARIABLE:
            // A variable declared in a function is linked to the function page.
            NdPromEntityNode containingEntity = 
                ((NdPromSrlVariableDeclaration) linkableEntity).getParent();
            // Only variables whose parent is a function get a link. Any other variable declaration
            // returns the name unchanged.
            if (containingEntity instanceof NdPromSrlFunction)
            {
                nameLinked = NdReportUtility.createSimpleEntityPageInnerLink(
                    getReportDetails(), nameUnlinked, "function",
                    NdReportUtility.getCleanSignature(
                        (NdPromSrlFunction) containingEntity));
            }
            break;
        case KIND_EXTERNAL_PROPERTY:
            // An external property links to its declaring class's page, anchored by this adapter's
            // type and name.
            NdExternalClass declaringClass = 
                ((NdExternalProperty) linkableEntity).getDeclaringClass();
            nameLinked =
                NdReportUtility.createComplexEntityPageInnerLink(
                    getReportDetails(), nameUnlinked, "class",
                    declaringClass.getName(), this.getType(), this.getName());    
            break;
        }
        return nameLinked;
    }

    /**
     * Returns the type name from an entity. If no type can be found,
     * NULL is returned.
     *
     * @param entity Entity in question.
     */
    protected String getTypeFromEntity(Object entity)
    {
        String type = null;
        // The checks are in priority order and the first match decides. Several classes share one
        // type string, and an unmatched entity yields null.
        if (entity instanceof NdPromSrlRuleset)
        {
    
            // Ruleset sub-types pick the page type. This must match the mapping in
            // wrapItemWithLink.
            if (((NdPromEntity) entity).getSubType() == 11)
            {
                type = "dectable";
            }
            else if (((NdPromEntity) entity).getSubType() == 12)
            {
                type = "dectree";
            }
            else if (((NdPromEntity) entity).getSubType() == 14)
            {
                type = "decgraph";
            }
            else if (((NdPromEntity) entity).getSubType() == 13)
            {
                type = "scoremodel";
            }            
            else
            {
                type = "ruleset";
            }
        }
        else if (entity instanceof NdPromSrlRule)
        {
            type = "rule";
        }
        else if (entity instanceof NdPromSrlEventRule)
        {
            type = "eventrule";
        }
        else if (entity instanceof NdPromSrlFunction)
        {
            type = "function";
        }
        else if (entity instanceof NdPromSrlNamedObject)
        {
            type = "namedobject";
        }
        else if (entity instanceof NdPromSrlLocalNamedObject)
        {
            type = "namedobject";
        }
        else if (entity instanceof NdPromSrlReasonCodeList)
        {
            type = "reasoncodelist";
        }
        else if (entity instanceof NdPromEnumeration)
        {
            type = "enumeration";
        }
        else if (entity instanceof NdExternalClass)
        {
            type = "class";
        }
        else if (entity instanceof NdEnumerationItem)
        {
            type = "enumerationitem";
        }
        else if (entity instanceof NdPromEnumerationItem)
        {
            type = "enumerationitem";
        }
        else if (entity instanceof NdPromSrlVariable)
        {
            type = "variable";
        }
        else if (entity instanceof NdPromSrlVariableDeclaration)
        {
            type = "variable";
        }
        else if (entity instanceof NdPromSrlPattern)
        {
            type = "pattern";
        }
        else if (entity instanceof NdPromSrlProperty)
        {
            type = "property";
        }
        else if (entity instanceof NdPromProperty)
        {
            type = "property";
        }
        else if (entity instanceof NdPromSrlParameter)
        {
            type = "parameter";
        }
        else if (entity instanceof NdPromFlowRuleflow)
        {
            type = "ruleflow";
        }

        return type;
    }

    /**
     * Get the parent entity.
     * 
     * @return the parent entity or NULL.
     */
    protected Object getParentEntity()
    {
        // This is the direct parent only. See getTopLevelParentEntity for the root.
        return getParentNode(getEntity());
    }

    /**
     * Get the top-level parent entity.
     * 
     * @return the top-level parent entity or NULL.
     */
    protected Object getTopLevelParentEntity()
    {
        Object returnEntity = null;
        Object parentEntity = getParentNode(getEntity());

        if (parentEntity != null)
        {
            Object topLevelParentEntity = parentEntity;
            // This walks up while the current node is an NdPromEntityNode and keeps the last
            // non-null ancestor. For entity E with parent P, P's parent Q, and Q's parent null, Q
            // is returned. An ancestor that is not an entity node ends the walk and is returned
            // itself.
            while (parentEntity != null && parentEntity instanceof NdPromEntityNode)
            {
                parentEntity = ((NdPromEntityNode) parentEntity).getParent();
                if (parentEntity != null)
                {
                    topLevelParentEntity = parentEntity;
                }
            }
            returnEntity = topLevelParentEntity;
            if (parentEntity == null)
            {
                returnEntity = topLevelParentEntity;
            }
        }

        return returnEntity;
    }

    /**
     * Get the name of the parent entity.
     * 
     * @return the name of the parent entity or NULL.
     */
    protected String getParentName()
    {
        String parentName = null;
        Object parentEntity = this.getParentEntity();
        if (parentEntity != null)
        {
            // The result is null both when there is no parent and when the parent is not an
            // NdPromNamed.
            if (parentEntity instanceof NdPromNamed)
            {
                parentName = ((NdPromNamed) parentEntity).getName();
            }
        }
        return parentName;
    }
    
    /**
     * Check if the resource type is a complex resource type.
     *
     * @param resourceType Resource type in question.
     *
     * @return True if complex.
     */
    public static boolean isComplex(String resourceType) 
    {
        boolean isComplex = false;
        
        for(int i=0; i<COMPLEX_RES_TYPES.length; i++)
        {
            if(resourceType == COMPLEX_RES_TYPES[i])
            {
                isComplex = true;
                break;
            }
        }
        
        return isComplex;
    }
    

    /**
     * @return the report details.
     */
    public NdStaticReportDetails getReportDetails()
    {
        return this.reportDetails;
    }

    /**
     * @return the entity.
     */
    public Object getEntity()
    {
        return this.entity;
    }
    
    /********************************************** METHODS MEANT FOR OVERRIDING *******************************************/
    
    /**
     * Returns additional information, associated with the entity. This will
     * usually return a formatted blob of information. For for information such
     * as the named object attributes.
     * 
     * @param forSummary Whether the additional information is meant for a summary
     *                   page, not a detail page.
     * 
     * @return Additional information.
     */
    public String getAdditionalInformation(boolean forSummary)
    {
        // Subclasses without extra attributes keep this empty result for both summary and detail
        // pages.
        return "";
    }

    /**
     * Derived classes override this. It must return any direct child
     * entities in an array.
     * 
     * @return An multi-dimensional array filled with NdEntityAdapter
     * adapters. For example, if this represents a rule, the collection of
     * NdEntityAdapter objects returned will be the collection of variable
     * entities.
     */
    public NdEntityAdapter[][] getSubEntities()
    {
        // By default there are no groups: the outer array has length zero.
        return new NdEntityAdapter[0][0];
    }
    
    /**
     * Get the sub-entities of a particular type, taken from the first group
     * of sub-entities whose first element has that type.
     *  
     * If no group of that type exists, an empty array is returned.
     * 
     * @param type Type of the sub-entities required.
     *
     * @return Array of subentities.
     */
    public NdEntityAdapter[] getSubEntityAdaptersForType(String type)
    {
        // This stays an empty array when no group matches, so callers get an empty result rather
        // than null.
        NdEntityAdapter[] subEntityAdapters = new NdEntityAdapter[0];
        NdEntityAdapter[][] allSubEntities = this.getSubEntities();
        
        if(allSubEntities.length > 0)
        {
            // Groups are identified by the type of their first element. Null groups, empty groups
            // and groups with a null first element are skipped. The first matching group is
            // returned as the same array, not a copy.
            for(int i=0; i<allSubEntities.length; i++)
            {
                if(allSubEntities[i] != null)
                {
                    if(allSubEntities[i].length > 0 && allSubEntities[i][0] != null)
                    {
                        if (allSubEntities[i][0].getType() != null && 
                            allSubEntities[i][0].getType().equals(type))
                        {
                            subEntityAdapters = allSubEntities[i];
                            break;
                        }  
                    }       
                }
            }
        }

        return subEntityAdapters;
    }
    
    /**
     * Return an item name, which is stripped of any extraneous information, and
     * is clean.
     * 
     * @return Display name. 
     */
    public String getDisplayName()
    {
        return getDisplayName(false);
    }
    
    /**
     * Return an item name, which is stripped of any extraneous information, and
     * is clean.
     * 
     * @param encodeHtml Whether the output should be HTML-encoded.
     * 
     * @return Display name. 
     */
    public abstract String getDisplayName(boolean encodeHtml);
    
    /**
     * Return a FULL item name, which is stripped of any extraneous information, and
     * is clean.
     * 
     * @param encodeHtml Whether the output should be HTML-encoded.
     * 
     * @return Full display name. 
     */
    public abstract String getFullDisplayName(boolean encodeHtml);
    
    /**
     * Return the type of the entity.
     * 
     * @return Type of entity. 
     */
    public abstract String getType();
    
    /**
     * Return the name of the entity.
     * 
     * @return Name of entity or NULL. 
     */
    public abstract String getName();
    
    /**
     * Get the documentation comment for the entity.
     * The comment is fetched from the entity while none has been found yet.
     * 
     * @return Documentation or NULL.
     */
    public NdDocComment getDocComment()
    {   
        // The comment is parsed only while none is cached. Warnings are added to the report
        // details only on the call that parses, so later calls return the cached comment without
        // adding duplicates. If parsing yields null, the next call parses again.
        if (docComment == null && !docCommentRead)
        {
            docComment = getDocCommentFromEntity();
            
            if (docComment != null && docComment.getWarnings() != null && docComment.getWarnings().length > 0)
            {
                // add any warnings to the report details for this adapter
                // we do only for the first time to prevent duplicated warnings
                getReportDetails().addDocCommentWarnings(docComment);
            }
        }
        else
        {
            // This is reached only once a comment is cached. From then on the cached value is
            // always returned.
            docCommentRead = true;
        }
                
        return docComment;
    }

    /**
     * Get the type of the top-level parent of an entity.
     * 
     * @return parent type of NULL
     */
    public String getTopLevelParentType()
    {
        String parentType = null;
        Object topLevelParentEntity = getTopLevelParentEntity();
        if(topLevelParentEntity != null)
        {
            // The result is null when there is no ancestor or when the top-level ancestor's class
            // is not mapped in getTypeFromEntity.
            parentType = getTypeFromEntity(topLevelParentEntity);
        }
        return parentType;
    }

    /**
     * Builds the proper Association collection name. The format of the
     * collection name is: association_from_[source_type]_to_[destination_type]
     * @param association Association for which to create the collection name.
     * @return The name of the collection.
     */
    protected String buildCollectionName(NdPromSrlAssociation association)
    {
        // Both type names come from the report's lookup, so the report details must be set. For an
        // association from Customer to Account the result is
        // "association_from_Customer_to_Account".
        NdPromQueryElementLookup lookup = getReportDetails().getLookup();
        StringBuffer buffer = new StringBuffer();
        buffer.append(PREFIX_ASSOCIATION_FROM);
        buffer.append(lookup.getTypeName(association.getSrlAssociationFrom().getSrlGenericType()));
        buffer.append("_to_");
        buffer.append(lookup.getTypeName(association.getSrlAssociationTo().getSrlGenericType()));
        return buffer.toString();
    }
    
    /**
     * Constants that deal with constructed collection names.
     */
    protected static final String PREFIX_ASSOCIATION_FROM = "association_from_";
    protected static final String PREFIX_FIXED_ARRAY_OF = "fixed_array_of_";
    protected static final String PREFIX_ARRAY_OF = "array_of_";    
    
    /**
     * Builds the correct collection name as it would appear on the Arrays index
     * page.
     * 
     * @param array Array for which to create the title.
     * @return Collection name.
     */
    protected String buildCollectionName(NdPromSrlArray array)
    {
        String typeName = getReportDetails().getLookup().getTypeName(array.getSrlGenericType());
        StringBuffer buffer = new StringBuffer();
        // A fixed array gets the fixed prefix. For element type Customer the result is
        // "fixed_array_of_Customer", otherwise "array_of_Customer".
        if(array.getFixed())
        {
            buffer.append(PREFIX_FIXED_ARRAY_OF);
        }
        else
        {
            buffer.append(PREFIX_ARRAY_OF);
        }
        buffer.append(typeName);
        return buffer.toString();
    }
}
