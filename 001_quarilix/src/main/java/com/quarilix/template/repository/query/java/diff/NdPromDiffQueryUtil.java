package com.quarilix.template.repository.query.java.diff;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.rma.NdGenericRMASupport;
import com.quarilix.rma.NdRMAException;
import com.quarilix.template.engine.NdIInstantiation;
import com.quarilix.template.engine.NdIInstantiationElement;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.introspector.NdAbstractInstanceListNode;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.introspector.NdDefaultDisplayIntrospectorContext;
import com.quarilix.template.introspector.NdDisplayIntrospector;
import com.quarilix.template.introspector.NdDisplayIntrospectorContext;
import com.quarilix.template.introspector.NdDisplayIntrospectorFactory;
import com.quarilix.template.introspector.NdInstanceListNode;
import com.quarilix.template.introspector.NdInstanceNode;
import com.quarilix.template.introspector.NdMetaphorNode;
import com.quarilix.template.introspector.NdSingleTemplateArgumentNode;
import com.quarilix.template.introspector.NdTableNode;
import com.quarilix.template.introspector.NdTableRowNode;
import com.quarilix.template.introspector.NdTableRowNodeImpl;
import com.quarilix.template.metaphor.NdMetaphorSupport;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.deploy.proxy.NdFilteredContentProxy;
import com.quarilix.template.repository.impl.PromItemBase;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflow;
import com.quarilix.template.repository.query.NdPromDefaultQueryContext;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.NdRomQueryResultItem;
import com.quarilix.template.repository.query.NdRomQuerySession;
import com.quarilix.template.repository.util.NdPromInstanceUtil;
import com.quarilix.template.repository.util.RepositoryEntryUtil;
import com.quarilix.test.NdAssert;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedException;
import com.quarilix.util.NdWrappedRuntimeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class serves as a helper class and exposes methods that can be used while dealing with
 * a NdPromDiffQueryDifference object.
 */
public final class NdPromDiffQueryUtil
{
    /**
     * Option labels go to HTML, so indentation uses this entity instead of spaces.
     */
    private static final String NBSP = "&nbsp;";

    /**
     * Private constructor, no instances.
     */
    private NdPromDiffQueryUtil()
    {
        super();
    }

    /**
     * Method Called to check the version id passed is the Container Level version or not
     * @param versionId
     * @return <code>true</code> if the versionId is a container based version; <code>false</code> otherwise.
     */
    public static boolean isContainerLevelVersion(final String versionId)
    {
        // Exact, case-sensitive match. Null or any other string counts as a plain label.
        return ("LocalVersion".equals(versionId) || "BaseVersion".equals(versionId) || "LatestInRepositoryVersion".equals(versionId));
    }

    /**
     * Method called to get a localized string for a versionId
     * @param versionId
     * @return versionId localized String
     */
    public static String getLocalizedStringForVersionId(final String versionId)
    {
        String versionIdLocalized = null;
        // check if version id is a normal label or is a "local",  "base" string
        if (isContainerLevelVersion(versionId))
        {
            // Container keys are resolved through NdStrings. Labels, and null, come back
            // unchanged.
            versionIdLocalized = NdStrings.getString(versionId);
        }
        else
        {
            versionIdLocalized = versionId;
        }
        return versionIdLocalized;
    }
    
    /**
     * Method called to get the actual version id which is shown with the diffQuery
     * @param entry
     * @param versionString
     * @return actual version id
     */
    public static String getActualVersionId(final NdPromEntry entry, final String versionString)
    {
        // Only the base and latest-in-repository keys are resolved to a concrete version id.
        // LocalVersion, plain labels and a null entry return versionString unchanged.
        if(("BaseVersion".equals(versionString) || "LatestInRepositoryVersion".equals(versionString)) && entry != null)
        {
            try
            {
                return NdPromContainerVersionedEntryGenerator.getVersionedEntry(entry, versionString).getVersionId();
            }
            catch (NdRomException e)
            {
                // Wrapped unchecked so the method declares no checked exception.
                throw new NdWrappedRuntimeException(e);
            }
        }
        return versionString;
    }
    
    /**
     * Checks to see if the specified NdInstantiationElement instance contains the target element of the
     * specified difference or of one of its nested differences.
     * @param difference
     *          NdPromDiffQueryDifference instance to check element against.
     * @param element
     *          NdInstantiationElement instance to be checked != null.
     * @param targetSide
     *          String indicating the side of the difference
     * @return true if difference contains an entry for one of the instantiation elements, false otherwise.
     */
    public static boolean isInstantiationElementsAnyChildPresentInDiff(final NdPromDiffQueryDifference difference, final NdInstantiationElement element, final String targetSide)
    {
        boolean bRet = false;        
        // includeItemStorage is false, so an item target is compared as the item itself.
        Object targetChildDiffElement = getTargetElementFromDifference(difference, targetSide, false);
        // True when the difference's target is element itself or lies below it, compared by
        // identity.
        bRet = containsElement(element, targetChildDiffElement, false);
        if (bRet)
        {
            return bRet;
        }
        NdPromDiffQueryDifference[] childDiffElements = getChildDifferences(difference);
        if (childDiffElements != null && childDiffElements.length > 0)
        {
            // Depth first, stopping at the first nested difference that matches.
            for (int ii = 0; ii < childDiffElements.length && !bRet; ii++)
            {
                bRet = isInstantiationElementsAnyChildPresentInDiff(childDiffElements[ii], element, targetSide);
            }
        }
        return bRet;
    }

    /**
     * Finds the specified NdInstantiationElement instance or its nearest ancestor
     * that is a metaphor family instance, using parent element pointers.
     * @param element
     *       NdInstantiationElement instance, may be null.
     * @return NdInstantiationElement instance representing the first metaphor family element, or null if none is found.
     */
    public static NdInstantiationElement findMetaphorInstantiationElement(final NdInstantiationElement element)
    {
        NdInstantiationElement result = null;
        boolean found = false;
        NdInstantiationElement parent = element;
        // The walk starts at element itself, so the element or its nearest metaphor ancestor wins.
        // Null gives null.
        while (!found && parent != null)
        {
            String family = getTemplateFamily(parent);
            found = NdMetaphorSupport.isMetaphorFamily(family);
            if (found)
                result = parent;
            parent = parent.getParent();
        }
        return result;
    }
    
    /**
     * Restructures the diff so that differences which end up as siblings are grouped under new structured
     * differences based on the display nodes associated with their target elements.
     * @param difference
     *       NdPromDiffQueryStructuredDifference to process
     */
    public static void restructureOrphanNodes(final NdPromDiffQueryStructuredDifference difference)
    {
        // The context carries the roots, their introspectors and the path maps through the whole
        // recursive restructure.
        RestructureContext ctx = new RestructureContext();
        ctx.rootDifference = difference;
        ctx.currentDifference = difference;
        // Both roots are cast to NdInstantiationElement, so each side's instantiation must be such
        // an element or null.
        ctx.element1 = (NdInstantiationElement) getDiffQueryTargetElementInstantiation(difference, "TARGET1");
        ctx.element2 = (NdInstantiationElement) getDiffQueryTargetElementInstantiation(difference, "TARGET2");
        // If an exception is raised, the method returns normally. Children arrays are replaced in
        // place as the walk goes, so the grouping already applied stays.
        try
        {
            if (ctx.element1!= null)
            {
                ctx.introspector1 = createDisplayIntrospector(ctx.element1);
                // Seeding the root uid paths lets a leaf whose display path reaches a root attach
                // directly to the top difference.
                ctx.pathToDifference.put(ctx.element1.getUidPath(), difference);
            }
            if (ctx.element2 != null)
            {
                ctx.introspector2 = createDisplayIntrospector(ctx.element2);
                ctx.pathToDifference.put(ctx.element2.getUidPath(), difference);
            }
            restructureChildren(difference, ctx);
        }
        catch (Exception e)
        {
            // ignored
        }
    }

    /**
     * Generates a NdDisplayIntrospector instance for the specified NdInstantiationElement.
     * @param element the target element instantiation for which to create the display introspector.
     * @return The display introspector.
     * @throws NdTemplateException
     * @throws NdRomException
     */
    private static NdDisplayIntrospector createDisplayIntrospector(final NdInstantiationElement element)
            throws NdTemplateException, NdRomException
    {
        NdDisplayIntrospector result = null;
        NdDisplayIntrospectorFactory factory = new NdDisplayIntrospectorFactory();
        NdPromProject project = null;
        // The project comes from the element's item, or else from the prom instance of its
        // instantiation.
        NdPromItem promItem = getPromItem(element);
        if (promItem != null)
        {
            project = promItem.getProject();
        }
        else
        {
            NdInstantiation oInstn = element.getInstantiation();
            if (oInstn instanceof NdPromInstance)
            {
                project = ((NdPromInstance) oInstn).getProject();
            }            
        }
        if (project != null)
        {
            // The lock is held only while the introspector is created and is released in finally,
            // even if creation throws. Without a project, no lock is taken.
            project.acquireLock();
        }
        try
        {
            result = factory.createDisplayIntrospector(element);
        }
        finally
        {
            if (project != null)
            {
                project.releaseLock();
            }
        }
        return result;
    }

    /**
     * Generates a NdDisplayIntrospector instance for the specified NdInstantiationElement.
     * @param element the target element instantiation for which to create the display introspector.
     * @param ctx NdDisplayIntrospectorContext instance to create the introspector with.
     * @return The display introspector.
     * @throws NdTemplateException
     * @throws NdRomException
     */
    private static NdDisplayIntrospector createDisplayIntrospectorWithContext(final NdInstantiationElement element, final NdDisplayIntrospectorContext ctx)
            throws NdTemplateException, NdRomException
    {
        NdDisplayIntrospector result = null;
        NdDisplayIntrospectorFactory factory = new NdDisplayIntrospectorFactory();
        NdPromProject project = null;
        NdPromItem promItem = getPromItem(element);
        if (promItem != null)
        {
            project = promItem.getProject();
        }
        else
        {
            NdInstantiation oInstn = element.getInstantiation();
            if (oInstn instanceof NdPromInstance)
            {
                project = ((NdPromInstance) oInstn).getProject();
            }            
        }

        // Same lock handling as createDisplayIntrospector. The two must be kept in step.
        if (project != null)
        {
            project.acquireLock();
        }
        try
        {
            result = factory.createDisplayIntrospector(element, ctx);
        }
        finally
        {
            if (project != null)
            {
                project.releaseLock();
            }
        }
        return result;
    }

    /**
     * Helper method for diff queries executed using an entry as a target
     * Update the diff query instance to contain basic target1 & target2 information expected.
     * @param obj the new diff query instance
     * @param entr the entry
     * @param entryParamTarget2 the entry used for target2, or null to use entr for both targets
     */
    public static void updateDiffQueryInstanceForEntry(final NdPromInstance obj, final NdRomEntry entr, final NdRomEntry entryParamTarget2)
    {
        // Children are matched by display name: target1, target2 and comparisonType. All others
        // are left as they are.
        NdInstantiationElement[] childElements = obj.getElements();
        if (childElements != null)
        {
            NdLocation location = entr.getLocation();
            NdLocation locationTarget2 = null;
            if (entryParamTarget2 != null)
                locationTarget2 = entryParamTarget2.getLocation();
            // The directory test is checked before the project test. Any other entry is treated as
            // a plain entity.
            boolean isDirectoryEntt = entr instanceof NdPromDirectory;
            boolean isProjectEntt = entr instanceof NdPromProject;
            // A null location leaves the instance unchanged.
            if (location != null)
            {
                for (int count = 0; count < childElements.length; count++)
                {
                    NdInstantiationElement child = childElements[count];
                    String elementName = child.getDisplayName();
                    if (isDirectoryEntt) // directory case
                    {
                        // target1 always gets entr's location. target2 gets entryParamTarget2's
                        // location when one is given, and otherwise entr's.
                        if (elementName.equals("target1") || elementName.equals("target2"))
                        {
                            if (locationTarget2 != null && elementName.equals("target2"))
                            {
                                // setValuedChild writes only when the child is structured and its
                                // named element is valued.
                                setValuedChild(child, "folderPath", locationTarget2.toString());                                        
                            }
                            else
                            {
                                setValuedChild(child, "folderPath", location.toString());                                        
                            }
                        }
                        else if (elementName.equals("comparisonType"))
                        {
                            ((NdValuedInstance) child).setValue("ComparisonTargetTypeProjectFolders");
                        }
                    }
                    else if (isProjectEntt) // project case
                    {
                        if (elementName.equals("target1") || elementName.equals("target2"))
                        {
                            if (locationTarget2 != null && elementName.equals("target2"))
                            {
                                setValuedChild(child, "projectPath", locationTarget2.toString());                                        
                            }
                            else
                            {
                                setValuedChild(child, "projectPath", location.toString());                                        
                            }
                        }
                        else if (elementName.equals("comparisonType"))
                        {
                            ((NdValuedInstance) child).setValue("ComparisonTargetTypeProjects");
                        }
                    }
                    else // entry case
                    {
                        if (elementName.equals("target1") || elementName.equals("target2"))
                        {
                            if (locationTarget2 != null && elementName.equals("target2"))
                            {
                                setValuedChild(child, "entityPath", locationTarget2.toString());                                        
                            }
                            else
                            {
                                setValuedChild(child, "entityPath", location.toString());                                        
                            }
                        }
                        else if (elementName.equals("comparisonType"))
                        {
                            ((NdValuedInstance) child).setValue("ComparisonTargetTypeProjectEntities");
                        }
                    }
                }
            }
        }
    }

    /**
     * Helper method for diff queries executed using an entry as a target
     * Update the diff query instance to contain basic target1 & target2 information expected.
     * @param obj the new diff query instance
     * @param entr the entry
     */
    public static void updateDiffQueryInstanceForEntry(final NdPromInstance obj, final NdRomEntry entr)
    {
    	// Both targets get entr's location.
    	NdPromDiffQueryUtil.updateDiffQueryInstanceForEntry(obj, entr, null);
    }

    /**
     * Finds the nested differences of the specified difference which can be shown in a visual diff.
     *
     * @param difference the difference to search under.
     * @param skipTemplateComparison when set to true, template differences are not considered visualizable.
     * @return a Hashtable mapping a difference to the Vector of its nested differences that can be shown visually.
     */
    public static Hashtable findChildDiffsWhichCanShowVisualDiff(final NdPromDiffQueryDifference difference, final boolean skipTemplateComparison)
    {
        NdDisplayIntrospector introspector =  null;
        // Only TARGET1 display nodes are walked and matched against TARGET1 targets, so a
        // difference with no TARGET1 element is never found.
        NdIInstantiation instantiation = getDiffQueryTargetElementInstantiation(difference, "TARGET1");
        Hashtable diffs = new Hashtable();
        try
        {
            if (instantiation != null)
            {
                // If the introspector cannot be created, the result is an empty table.
                introspector = createDisplayIntrospector((NdInstantiationElement) instantiation);
            }
        }
        catch (Exception e)
        {
            // ignored
        }
        if (introspector != null)
        {
            Object[] nodes = introspector.getDisplayElements();
            collectVisualDiffs(difference, diffs, nodes, "TARGET1", skipTemplateComparison, false);
        }
        return diffs;
    }
    
    /**
     * Creates a Vector to populate a select element for visual diff.
     * 
     * @param difference
     *            parent difference to display
     * @return Vector of option entries representing the child differences under the specified parent.
     */
    public static Vector prepareHtmlSelectForVisualDiff(final NdPromDiffQueryDifference difference)
    {
        // Templates are skipped. Each option is a String[2] holding the indented label and the id.
        Hashtable diffs = findChildDiffsWhichCanShowVisualDiff(difference, true);
        Vector diffOptions = new Vector();
        // An empty vector is returned when nothing below is visualizable, and also when the root
        // itself gives no option.
        if (diffs.size() > 0)
        {
            String[] option = buildDiffOption(difference, difference, 0);
            if (option != null)
            {
                diffOptions.addElement(option);
                addChildSelections(difference, difference, diffs, diffOptions, 1);
            }        
        }
        return diffOptions;
    }

    /**
     * Returns a Vector of entries for the instantiation elements that are displayed for the given {element}.
     *
     * @param difference the difference the element is compared in.
     * @param targetSide the target side of the element.
     * @param element the element whose display nodes are collected, may be null.
     * @param unmatchedSelections Vector receiving elements whose selections have no matching difference, may be null.
     * @return a Vector of entries for the visible elements.
     */
    public static Vector getVisibleInstantiationElements(final NdPromDiffQueryDifference difference, final String targetSide, final NdIInstantiationElement element, final Vector unmatchedSelections)
            throws NdTemplateException, NdRomException
    {
        Vector specified = new Vector();
        // A null element gives an empty vector without creating an introspector.
        if (element == null)
            return specified;
        collectVisibleElements(difference, targetSide, element, specified, unmatchedSelections);
        return specified;
    }

    /**
     * Checks to see if the specified entry represents the instantiation element given by instantiationElementInSet.
     * @param instantationElementToRemove
     *            an entry as collected by {@link #getVisibleInstantiationElements}.
     * @param instantiationElementInSet
     *            the instantiation element to match.
     * @param inclNestedMetaphors
     *            passed on to the containment check
     * @return true if there's match, false if no match.
     */
    public static boolean isInstantiationElementExistIn(final Object instantationElementToRemove, final NdInstantiationElement instantiationElementInSet, final boolean inclNestedMetaphors)
    {
        NdInstantiationElement curElement = null;
        // Only TypedElementRef entries can match. The NODE kind matches by identity and the VALUED
        // kind matches when the element lies within the entry's element.
        if (instantationElementToRemove instanceof TypedElementRef)
        {
            if (((TypedElementRef)instantationElementToRemove).getKind() == TypedElementRef.KIND_VALUED)
            {
                curElement = ((TypedElementRef)instantationElementToRemove).getElement();
            }
            else if (((TypedElementRef)instantationElementToRemove).getKind() == TypedElementRef.KIND_NODE)
            {
                return ((TypedElementRef)instantationElementToRemove).getElement() == instantiationElementInSet;
            }
        }

        if (curElement != null)
        {
            return NdPromDiffQueryUtil.containsElement(curElement, instantiationElementInSet, inclNestedMetaphors);
        }
        else
        {
            return false;
        }
    }

    public static NdInstantiationElement findValuedInstanceByValue(final NdInstantiationElement parent, final String elementName)
    {
        // Matches on the value, not the name. elementName must be non-null once a valued instance
        // is reached.
        if (parent instanceof NdValuedInstance && elementName.equals(((NdValuedInstance) parent).getValue()))
        {
            return parent;
        }
        else
        {
            if (parent != null && parent.getElementCount() > 0)
            {
                int elementCount = parent.getElementCount();
                // Pre-order search through the children. The first match wins.
                for (int i = 0 ; i< elementCount; i++)
                {
                    NdInstantiationElement elem = findValuedInstanceByValue(parent.getElement(i), elementName);
                    if (elem != null)
                    {
                        return elem;
                    }
                }
            }
        }
        return null;
    }
    
    
    /**
     * Checks whether {target} is {current} or one of its nested differences.
     * @param current - NdPromDiffQueryDifference instance to check if it is a parent of target.
     * @param target - NdPromDiffQueryDifference instance to look for.
     * @param index - index of {current} within parent list, or -1.
     * @param idNodes - Vector through which path index elements get appended on the way to the target.
     * @return true if target is found under current, compared by reference.
     */
    public static boolean isDifferenceChildOf(final NdPromDiffQueryDifference current, final NdPromDiffQueryDifference target, final int index, final Vector idNodes)
    {
        // Differences are compared by identity.
        if (current == target)
        {
            // Index -1 at the top level adds nothing, so the recorded path starts below current.
            if (index != -1 && idNodes != null)
            {
                idNodes.addElement(new Integer(index));
            }
            return true;
        }
        else
        {
            NdPromDiffQueryDifference children[] = getChildDifferences(current);
            boolean found = false;
            if (children != null && children.length > 0)
            {
                int recNode = -1;
                if (index != -1 && idNodes != null)
                {
                    idNodes.addElement(new Integer(index));
                    // recNode remembers where this level's index sits so it can be removed on
                    // backtrack. On success idNodes holds exactly the path. For example, target at
                    // current's children[1].children[0] gives [1, 0].
                    recNode = idNodes.size() - 1;
                }
                int count = 0;
                while (!found && count < children.length)
                {
                    found = isDifferenceChildOf(children[count], target, count, idNodes);
                    if (found)
                    {
                        break;
                    }
                    else
                    {
                        count++;
                    }
                }                    
                // Nothing found below this child, so its index is removed before the next sibling
                // is tried.
                if (!found && recNode != -1 && idNodes != null)
                {
                    idNodes.removeElementAt(recNode);
                }
                return found;
            }
            else
            {
                return found;
            }            
        }
    }

    /**
     * Generate single diff id with given node list. The separator is "_".
     * @param nodes - Nodes to use in building the id.
     * @return -the diff id 
     */
    public static String generateDiffIdUsingIndexList(final Vector nodes)
    {
        // Joins the indices with "_". For example, [1, 0, 3] gives "1_0_3" and an empty list gives
        // "". convertIdToDifferenceObject(root, id) reverses this.
        StringBuffer bRet = new StringBuffer();
        for (int count = 0; count < nodes.size(); count++)
        {
            if (count != 0)
            {
                bRet.append("_");
            }
            bRet.append(nodes.elementAt(count));
        }
        return bRet.toString();
    }

    /**
     * Searches the difference hierarchy for the difference whose target on the given side is the specified element.
     *
     * @param difference
     *         the top-level difference
     * @param targetElement
     *           element to find as the target of any difference in the diff hierarchy starting at this difference
     * @param targetSide
     *           the target side to compare against
     * @return NdPromDiffQueryDifference or null if not found
     */
    public static NdPromDiffQueryDifference findCorrespondingDifferenceObject(final NdPromDiffQueryDifference difference, final Object targetElement, final String targetSide)
    {
        // Item targets are compared as their storage content, by identity. The difference itself
        // is checked before its children, and the first match wins.
        Object curTarget = getTargetElementFromDifference(difference, targetSide);
        if (curTarget == targetElement)
        {
            return difference;
        }
        else
        {
            NdPromDiffQueryDifference children[] = getChildDifferences(difference);
            if (children != null && children.length > 0)
            {
                for (int ext = 0; ext < children.length; ext++)
                {
                    NdPromDiffQueryDifference extRet = findCorrespondingDifferenceObject(children[ext], targetElement, targetSide);
                    if (extRet != null)
                    {
                        return extRet;
                    }                    
                }
                return null;
            }
            else
            {
                return null;
            }            
        }
    }

    /**
     * Gets the difference type of the difference matching the specified argument node.
     * @param difference the difference to search.
     * @param targetSide the target side to compare against.
     * @param node
     *            NdSingleTemplateArgumentNode instance != null.
     * @return the difference type, or -1 if no matching difference is found.
     */
    public static int getDiffQueryDifferenceTypeForArgumentNode(final NdPromDiffQueryDifference difference, final String targetSide, final NdSingleTemplateArgumentNode node)
    {
        int bRet = -1;
        // Children are searched first, so a nested match wins over this difference.
        NdPromDiffQueryDifference children[] = getChildDifferences(difference);
        if (children != null && children.length > 0)
        {
            for (int ext = 0; ext < children.length; ext++)
            {
                int childType = getDiffQueryDifferenceTypeForArgumentNode(children[ext], targetSide, node);
                if (childType != -1)
                {
                    return childType;
                }
            }
        }
        // This difference matches when the argument name equals the difference name and the node
        // value equals the valued target's value. node and its argument must be non-null.
        String fieldName = node.getArgument().getName();
        if (fieldName != null && fieldName.equals(difference.getName()))
        {
            Object ndInsEntTarget = getTargetElementFromDifference(difference, targetSide);
            if (ndInsEntTarget instanceof NdValuedInstance)
            {
                NdValuedInstance valuedInstance = (NdValuedInstance) ndInsEntTarget;
                String nodeValue = node.getValue();
                if (nodeValue != null && nodeValue.equals(valuedInstance.getValue()))
                {
                    bRet = difference.getDifferenceType();
                }
            }
        }
        return bRet;
    }

    /**
     * Checks the specified elem parameter to see that it represents a NdInstantiationElement instance. If it does,
     * then the name of the NdInstantiationElement is retrieved and returned; otherwise an empty string is returned.
     * @param elem
     *            instance, may be null.
     * @return String containing any display name associated with a NdInstantiationElement instance.
     */
    public static String getDiffQueryTargetElementDisplayName(final Object elem)
    {
        String bRet = "";
        if (elem instanceof NdInstantiationElement)
        {
            bRet = ((NdInstantiationElement) elem).getDisplayName();
        }
        return bRet;
    }
    
    /**
     * Returns the display path of the specified NdPromInstance or instantiation element instance. For an
     * instantiation element the path is prefixed with the display path of its instance.
     * 
     * @param elem
     *            instance, may be null.
     * @return String containing the display path, empty if none is available.
     */
    public static String getDiffQueryTargetElementDisplayPath(final Object elem)
    {
        String bRet = "";
        // A prom instance is tested before an instantiation element, so it takes this branch.
        if (elem instanceof NdPromInstance)
        {
            NdPromInstance ndInsEnt = (NdPromInstance) elem;
            NdPromItem promItem = ndInsEnt.getItem();
            try
            {
                if (NdPromInstanceUtil.isEntryExternalSubInstance(promItem))
                {
                    bRet = NdPromInstanceUtil.getDisplayPathForExternalPromInstance(promItem, true);
                }
                else
                {
                    bRet = RepositoryEntryUtil.getEntryPath(((NdPromInstance) elem).getItem());
                }
            }
            catch (@SuppressWarnings("unused") NdRomException e)
            {
                // return empty string
            }
        }
        else if (elem instanceof NdInstantiationElement)
        {
            NdInstantiationElement element = (NdInstantiationElement) elem;
            bRet = element.getDisplayPath();
            NdInstantiation inst = element.getInstantiation();
            String dispName = null;
            if(inst instanceof NdPromInstance)
            {
                try
                {
                    dispName = NdGenericRMASupport.getPromEntryDisplayPath(((NdPromInstance)inst).getItem());
                }
                catch (@SuppressWarnings("unused") NdRMAException e)
                {
                    // fall back to the instantiation display name
                }
            }
            // The instantiation's display name is used when the RMA path fails or the
            // instantiation is not a prom instance.
            if(dispName == null)
            {
                dispName = inst.getDisplayName();
            }
            
            if(dispName != null) 
            {
                // For example, prefix "P" and element path "x.y" give "P.x.y".
                bRet = dispName + "." + bRet;
            }
        }
        return bRet;
    }

    /**
     * Checks the specified NdIInstantiationElement instance to see if it represents a NdPromInstance instance or has a
     * NdPromInstance ancestor. If it does, then that instance is returned.
     * @param element
     *      NdIInstantiationElement instance
     * @return NdPromInstance instance or null
     */
    public static NdPromInstance findPromInstanceForInstantiationElement(final NdIInstantiationElement element)
    {
        NdPromInstance ndPromInstance = null;
        if (element == null)
        {
            return ndPromInstance;
        }
        else if (element instanceof NdPromInstance)
       {
            return (NdPromInstance)element;
        }
        else if (element instanceof NdInstantiationElement)
        {
            NdInstantiationElement current = (NdInstantiationElement) element;
            // The element itself was already checked, so the search starts from its parent.
            while ((current = current.getParent()) != null)
            {
                if (current instanceof NdPromInstance)
                {
                    return (NdPromInstance) current;
                }
            }
        }
        return ndPromInstance;
    }

    /**
     * Gets the instance associated with the specified target side instance.
     * @param difference
     *            instance, may be null.
     * @param targetSide
     *            either "TARGET1" or "TARGET2".
     * @return NdIInstantiation instance which may be null when either {difference} or {targetSide} parameter or
     *             the corresponding target element in the specified difference is null.
     */
    public static NdIInstantiation getDiffQueryTargetElementInstantiation(final NdPromDiffQueryDifference difference, final String targetSide)
    {
        NdIInstantiation bRet = null;
        if (difference != null && targetSide != null)
       {
            Object targetElement = getTargetElementFromDifference(difference, targetSide);
            // A prom instance is returned as itself. Any other element yields its instantiation.
            if (targetElement instanceof NdPromInstance)
            {
                bRet = (NdPromInstance) targetElement;
            }
            else if (targetElement instanceof NdInstantiationElement)
            {
                bRet = ((NdInstantiationElement) targetElement).getInstantiation();
            }
        }
        return bRet;
    }

    /**
     * Returns the element to display for the specified NdInstantiationElement instance: the nearest metaphor
     * family element, otherwise the nearest element with a template family, otherwise the element itself.
     */
    public static NdInstantiationElement getDiffQueryDisplayElement(final NdInstantiationElement element)
    {
        NdInstantiationElement processElement = element;
        // Prom instances are returned unchanged.
        if (!(processElement instanceof NdPromInstance))
        {
            NdInstantiationElement metaphor = findMetaphorInstantiationElement(processElement);
            if (metaphor != null)
            {
                processElement = metaphor;
            }
            else
            {
                NdInstantiationElement current = processElement;
                // Valued elements have no family, so the nearest structured element with a
                // non-empty family is chosen. If there is none, the element itself is returned.
                while(current != null)
                {
                    String family = getTemplateFamily(current);
                    if (family != null && family.length() > 0)
                    {
                        processElement = current;
                        break;
                    }
                    current = current.getParent();
                }
            }
        }
        return processElement;
    }

    /**
     * Get the type of the PromProjectEntry object
     * 
     * @param elem
     * @return -100 if elem is a NdPromItem whose content is a Prom Instance; -10 otherwise
     */
    public static int getType(final Object elem)
    {
        int type = -10;
        if (elem instanceof NdPromItem)
        {
            try
            {
                if (((NdPromItem) elem).getItemContent() instanceof NdPromInstance)
                {
                    type = -100;
                }
            }
            catch(@SuppressWarnings("unused") NdRomException e)
            {
                if(NdSystemProperties.isDebugModeEnabled())
                    e.printStackTrace();
                return type;
            }
        }
        return type;
    }
    
    /**
     * Generates the target configurations used to compare two versions of the specified element.
     * @param elem the element to create target configurations for, maybe a NdPromItem, NdInstantiationElement, NdPromInstance, NdPromItemContent.
     * @param labelA the first label or version value to compare against.
     * @param labelB the second label or version value to compare against.
     * @return array containing two NdPromDiffQueryTargetConfig instances.
     * @throws NdRomException
     */
    public static NdPromDiffQueryTargetConfig[] createDiffQueryTargetConfigs(final Object elem, final String labelA, final String labelB) throws NdRomException
    {
        NdInstantiationElement element = null;
        // Only an instantiation element is passed on as the element. Other kinds pass null, and an
        // unsupported kind also gives a null item.
        if (elem instanceof NdInstantiationElement)
        {
            element = (NdInstantiationElement)elem;
        }
        NdPromItem item = getPromItem(elem);
        NdPromDiffQueryTargetConfig target1config = new NdPromDiffQueryTargetConfig();
        target1config.initializeForPromItem(item, element);
        target1config.setVersion(labelA);
        // Both configs share item and element and differ only in their version.
        NdPromDiffQueryTargetConfig target2config = new NdPromDiffQueryTargetConfig();
        target2config.initializeForPromItem(item, element);
        target2config.setVersion(labelB);
        return new NdPromDiffQueryTargetConfig[]{target1config, target2config};
    }
    
    /**
     * This method compares two versions of the same object
     * @param obj prom object
     * @param strTemplateFamily the query name
     * @param strVersion1 first version to compare
     * @param strVersion2 second version to compare
     * @return NdPromDiffQueryDifference the response
     * @exception NdRomException Exceptions are thrown by NdRom
     */
    public static NdPromDiffQueryDifference compareVersions(final Object obj, final String strTemplateFamily, final String strVersion1, final String strVersion2) throws NdRomException
    {
        NdPromDiffQueryTargetConfig[] configs = createDiffQueryTargetConfigs(obj, strVersion1, strVersion2);
        return compareVersions(obj, strTemplateFamily, configs[0], configs[1]);
    }
    
    /**
     * This method compares two targets of the same object
     * @param obj prom object
     * @param strTemplateFamily the query name
     * @param node1 first target configuration
     * @param node2 second target configuration
     * @return NdPromDiffQueryDifference the response
     * @exception NdRomQueryException Exceptions are thrown by NdRom
     */
    public static NdPromDiffQueryDifference compareVersions(final Object obj, final String strTemplateFamily, final NdPromDiffQueryTargetConfig node1, final NdPromDiffQueryTargetConfig node2) throws NdRomQueryException 
    {
        NdPromDiffQueryDifference retDiff = null;
        // The object must resolve to a prom item with a project, because its query manager is used
        // below.
        NdPromItem promItem = getPromItem(obj);
        NdPromDiffQueryConfig ndPromDiffQryConfig = new NdPromDiffQueryConfig();
        ndPromDiffQryConfig.setQueryName(strTemplateFamily);
        // The comparison level is taken from node1 alone. Level 2 maps to entities, 1 to folders,
        // and any other value to projects.
        ndPromDiffQryConfig.setComparisonLevel(node1.calculateComparisonLevel());
        
        if (ndPromDiffQryConfig.getComparisonLevel() == 2)
        {
            ndPromDiffQryConfig.setComparisonTargetType("ComparisonTargetTypeProjectEntities");
        }
        else if (ndPromDiffQryConfig.getComparisonLevel() == 1)
        {
            ndPromDiffQryConfig.setComparisonTargetType("ComparisonTargetTypeProjectFolders");
        }
        else
        {
            ndPromDiffQryConfig.setComparisonTargetType("ComparisonTargetTypeProjects");
        }
        ndPromDiffQryConfig.setComparisonLevel(node1.calculateComparisonLevel());
        NdRomQueryManager romQryMgr = promItem.getProject().getRomConnectionContext().getQueryManager();
        NdPromDefaultQueryContext defaultQryCtx = new NdPromDefaultQueryContext(romQryMgr,  promItem, promItem.getProject());
        defaultQryCtx.setExecutionType(0);
        NdPromDiffQueryPreloader node1preloader = null;
        try
        {
            // One preloader resolves both targets and is cleaned up in finally, even when the
            // query throws.
            node1preloader = new NdPromDiffQueryPreloaderImpl(defaultQryCtx);
            NdPromEntry cont1 = node1preloader.getTarget(node1);
            NdPromEntry cont2 = node1preloader.getTarget(node2);
            NdPromDiffQueryContext pdQryCtx = new NdPromDiffQueryContext(defaultQryCtx, new NdPromEntry[]{cont1, cont2}, ndPromDiffQryConfig);
            NdRomQuerySession romQrySess = new NdPromDiffQuery(romQryMgr).execute(pdQryCtx);
            NdRomQueryResultItem[] result = romQrySess.getResultSet().getResults();
            // Only a single result gives a difference. Zero or several results leave it null.
            if (result.length == 1)
            {
                retDiff = (NdPromDiffQueryDifference) (result[0]).getResultObject();
            }
            if (retDiff instanceof NdPromDiffQueryStructuredDifference)
            {
                // The result is restructured in place before it is returned.
                restructureOrphanNodes((NdPromDiffQueryStructuredDifference)retDiff);
            }
            // An exception is thrown only when there is no difference and exactly one exception.
            // Otherwise null is returned.
            if (retDiff == null && romQrySess.getResultSet().getExceptions() != null)
            {
                NdRomQueryException[] exction = romQrySess.getResultSet().getExceptions();
                if (exction.length == 1)
                {
                    throw new NdRomQueryException(NdStrings.getString("DiffFailsWithErrors"), exction[0]);
                }
            }
        }
        finally
        {
            if (node1preloader != null)
            {
                try
                {
                    // A cleanup failure is ignored so it does not replace the result or the
                    // exception already thrown.
                    node1preloader.cleanup();
                }
                catch (@SuppressWarnings("unused") NdWrappedException ex)
                {
                    // ignored
                }
            }
        }
        return retDiff;
    }

    /**
     * Gets the project associated with the specified target side of a NdPromDiffQueryDifference instance. 
     * @param difference
     *            NdPromDiffQueryDifference instance.
     * @param targetSide
     *            either "TARGET1" or "TARGET2" to retrieve the project for.
     * @return NdPromProject instance or null if the specified target side element is not associated with a project.
     */
    public static NdPromProject getProjectFromDifference(final NdPromDiffQueryDifference difference, final String targetSide)
    {
        NdPromProject bRet = null;
        // Entries are checked before prom instances.
        Object targetElement = getTargetElementFromDifference(difference, targetSide);
        if (targetElement instanceof NdPromEntry)
        {
            bRet = ((NdPromEntry)targetElement).getProject();
        }
        else if (targetElement instanceof NdPromInstance)
        {
            bRet = ((NdPromInstance)targetElement).getProject();
        }
        return bRet;
    }
    
    /**
     * @param diff
     * @param otherObject
     * @return int
     */
    public static int getDifferenceType(final NdPromDiffQueryDifference diff, final Object otherObject)
    {
    	return getDifferenceType(diff, otherObject, false);
    }
    
    public static NdPromDiffQueryDifference getDifferenceInfo(final NdPromDiffQueryDifference diff, final Object otherObject)
    {
    	return getDifferenceInfo(diff, otherObject, false);
    }
    
    public static NdPromDiffQueryDifference getDifferenceInfo(final NdPromDiffQueryDifference diff, final Object otherObject, final boolean crawl)
    {
    	Object actualObject = otherObject;
    	NdPromDiffQueryDifference bRet = findDifferenceForTarget(diff, actualObject, crawl);
    	
        // With crawl set and no direct match, each child of a structured element is tried in turn,
        // restarting from diff. The first hit wins.
        if (crawl && bRet == null && actualObject instanceof NdInstantiationElement && !((NdInstantiationElement)actualObject).isValued())
        {
        	// try children
        	NdInstantiationElement els[] = ((NdInstantiationElement)actualObject).getElements();
        	if (els != null && els.length > 0)
        	{
        		for (int ext = 0; ext < els. length; ext++)
        		{
        			bRet = getDifferenceInfo(diff, els[ext], crawl);
        			if (bRet != null)
            		{
            			break;
            		}
        		}
        	}
        }    	
    	
    	return bRet;
    }
    
    private static NdPromDiffQueryDifference findDifferenceForTarget(final NdPromDiffQueryDifference diff, final Object target, final boolean crawl)
    {
        NdPromDiffQueryDifference bRet = null;
        if (target != null && diff != null)
        {
            // Differences with children look in their children first, so the most specific
            // difference wins. A leaf matches when either target is or contains the object.
            if ( getChildDifferences(diff) != null)
            {
                NdPromDiffQueryDifference difChildren[] = getChildDifferences(diff);
                for (int ext = 0; ext < difChildren.length; ext++)
                {
                    bRet = getDifferenceInfo(difChildren[ext], target, crawl);
                    if (bRet != null)
                    {
                        break;
                    }
                }
                if (bRet == null && targetMatches(diff, target, false))
                {
                    bRet = diff;
                }
            }
            else if (targetMatches(diff, target, true))
            {
                bRet = diff;
            }
        }
        return bRet;    	
    }
    
    /**
     * Obtains and returns the difference type of the difference found for the specified object.
     *
     * @param diff
     * @param otherObject the object to find the difference for
     * @param crawl not used
     * @return the difference type, or -1 if no difference is found.
     */
    public static int getDifferenceType(final NdPromDiffQueryDifference diff, final Object otherObject, final boolean crawl)
    {
        NdPromDiffQueryDifference differenceInfo = getDifferenceInfo(diff, otherObject, false);
        if (differenceInfo != null)
        {
            return differenceInfo.getDifferenceType();
        }
        return -1;
    }
   
    /**
     * @param responses
     * @param id
     * @return NdPromDiffQueryDifference
     */
    public static NdPromDiffQueryDifference convertIdToDifferenceObject(final NdRomQueryResultItem[] responses, final String id)
    {
        NdPromDiffQueryDifference queryDiff = null;
        // The first token indexes responses and each later token indexes the current child array.
        // For example, "0_2_1" gives responses[0], its children[2], then that one's children[1].
        StringTokenizer splits = new StringTokenizer(id, "_");
        int counter = 0;
        while (splits.hasMoreTokens())
        {
            String strId = splits.nextToken();
            // A non-numeric token throws NumberFormatException and an out-of-range index throws
            // ArrayIndexOutOfBoundsException. When a leaf is reached before the tokens run out,
            // the leaf is kept.
            int childIndex = Integer.parseInt(strId);
            if (counter == 0)
            {
                queryDiff = (NdPromDiffQueryDifference) (responses[childIndex]).getResultObject();
            }
            else
            {
                if (queryDiff != null)
                {
                    NdPromDiffQueryDifference difChildren[] = getChildDifferences(queryDiff);
                    if (difChildren != null)
                    {
                        queryDiff = difChildren[childIndex];
                    }
                }
            }
            counter++;
        }
        return queryDiff;
    }

    /**
     * Converts the specified id parameter into a contained NdPromDiffQueryDifference object that is located
     * within the specified rootDifference parameter.
     *
     * @param rootDifference
     * @param id
     * @return NdPromDiffQueryDifference
     */
    public static NdPromDiffQueryDifference convertIdToDifferenceObject(final NdPromDiffQueryDifference rootDifference, final String id)
    {
        NdPromDiffQueryDifference queryDiff = rootDifference;
        // Every token indexes a child array, so an id with no tokens returns rootDifference
        // itself. For example, "1_0" gives root's children[1].children[0].
        StringTokenizer splits = new StringTokenizer(id, "_");
        int counter = 0;
        while (splits.hasMoreTokens())
        {
            String strId = splits.nextToken();
            int childIndex = Integer.parseInt(strId);
            if (queryDiff != null)
            {
                NdPromDiffQueryDifference difChildren[] = getChildDifferences(queryDiff);
                if (difChildren != null)
                {
                    queryDiff = difChildren[childIndex];
                }
            }
            counter++;
        }
        return queryDiff;
    }

    /**
     * Returns the child differences of a structured or xml difference
     * 
     * @param diff
     * @return the child differences, or null for other differences
     */
    public static NdPromDiffQueryDifference[] getChildDifferences(final NdPromDiffQueryDifference diff)
    {
        // Null marks a leaf, and callers rely on that. A structured difference may still return an
        // empty array.
        if(diff instanceof NdPromDiffQueryStructuredDifference)
            return ((NdPromDiffQueryStructuredDifference)diff).getDifferences();
        else if(diff instanceof NdPromDiffQueryXmlValuedDifference)
            return ((NdPromDiffQueryXmlValuedDifference)diff).getXmlDifferences();
        
        return null;
    }

    /**
     * Obtains and returns the target for the specified side from the specified difference. 
     * A NdPromItem target is converted to its item storage content.
     *
     * @param diff
     *            NdPromDiffQueryDifference instance, may be null.
     * @param targetSide
     *              whether to compare against 'TARGET1' or 'TARGET2', or null.
     * @return element that may be null.
     */
    public static Object getTargetElementFromDifference(final NdPromDiffQueryDifference diff, final String targetSide)
    {
        return getTargetElementFromDifference(diff, targetSide, true);
    }
    
    /**
     * Obtains and returns the target for the specified side from the specified difference.
     * 
     * @param diff
     *            NdPromDiffQueryDifference instance, may be null.
     * @param targetSide
     *            whether to compare against 'TARGET1' or 'TARGET2', or null.
     * @param includeItemStorage
     *            set to true if a prom item target should be translated into its item storage content.
     * @return element that may be null.
     */
    public static Object getTargetElementFromDifference(final NdPromDiffQueryDifference diff, final String targetSide, final boolean includeItemStorage)
    {
        Object bRet = null;
        if (diff != null && targetSide != null)
        {
            // The side name is case-insensitive. Any other side gives null.
            if ("TARGET1".equalsIgnoreCase(targetSide))
            {
                bRet = diff.getTargetElement1();
            }
            else if ("TARGET2".equalsIgnoreCase(targetSide))
            {
                bRet = diff.getTargetElement2();
            }
            // The proxy is unwrapped first, so a proxied item is also converted.
            if (bRet instanceof NdFilteredContentProxy)
            {
                bRet = ((NdFilteredContentProxy) bRet).getProxyTarget();
            }
            if (includeItemStorage && bRet instanceof NdPromItem)
            {
                try
                {
                    bRet = ((NdPromItem)bRet).getItemStorageContent();
                }
                catch (@SuppressWarnings("unused") NdRomException e)
                {
                    // ignored
                }
            }
        }
        return bRet;
    }

    /**
     * Get the GUID from the entry
     * 
     * @param promEntry
     * @return String if guid present; <code>null</code> otherwise
     */
    public static String getGUIDFromEntry(final NdRomEntry promEntry)
    {
        String bRet = null;
        try
        {
            // Only the first attribute is used. A lookup failure gives null.
            String[] attbNames = {"guid"};
            NdRepositoryEntryAttribute[] attbs = promEntry.getEntryAttributes(attbNames);
            if (attbs.length > 0 && attbs[0].getAttbValue() != null)
            {
                bRet = attbs[0].getAttbValue();
            }
        }
        catch (NdRomException romExe)
        {
            if(NdSystemProperties.isDebugModeEnabled())
                romExe.printStackTrace();
        }
        return bRet;
    }

    /**
     * Determines whether the specified difference can be shown visually.
     *
     * @param difference
     *              the difference instance to consider
     * @param skipTemplates
     *            skip templates
     * @return boolean
     */
    public static boolean canVisualizeDifference(final NdPromDiffQueryDifference difference, final boolean skipTemplates)
    {
        boolean bRet = false;
        Object element1 = null;
        Object element2 = null;
        element1 = getTargetElementFromDifference(difference, "TARGET1");
        element2 = getTargetElementFromDifference(difference, "TARGET2");

        // Difference type 2 cannot be visualized, whatever the targets are.
        if(difference.getDifferenceType() == 2)
        {
            bRet = false;
        }
        else if(element1 instanceof NdInstantiationElement && element2 instanceof NdInstantiationElement)
        {
            NdInstantiationElement insEnt1 = (NdInstantiationElement) element1;
            NdInstantiationElement insEnt2 = (NdInstantiationElement) element2;

            String nodeType1 = getTemplateFamily(insEnt1);
            String nodeType2 = getTemplateFamily(insEnt2);
            boolean comparingPromInstances = (insEnt1 instanceof NdPromInstance && insEnt2 instanceof NdPromInstance);
            boolean comparingStructuredInstances = (insEnt1 instanceof NdStructuredInstance && insEnt2 instanceof NdStructuredInstance);
            boolean comparingLists = (insEnt1 instanceof NdInstantiationList && insEnt2 instanceof NdInstantiationList);

            // Prom or structured instances must share the same non-null family on both sides.
            if ((comparingPromInstances || comparingStructuredInstances) && (nodeType1 != null) && nodeType1.equals(nodeType2))
            {
                bRet = true;
            }
            else if ((comparingLists && nodeType1 != null) && nodeType1.equals(nodeType2) && findMetaphorInstantiationElement(insEnt1) == null)
            {
                bRet = true;
            }
            else if (NdMetaphorSupport.isMetaphorFamily(nodeType1) && NdMetaphorSupport.isMetaphorFamily(nodeType2))
            {
                bRet = true;
            }
            // A structured instance inside a metaphor, but not a metaphor itself, is rejected even
            // after matching above.
            if ((bRet && comparingStructuredInstances && findMetaphorInstantiationElement(insEnt1) != null && !NdMetaphorSupport.isMetaphorFamily(nodeType1)))
            {
                bRet = false;
            } 
            
            // These two families are checked last, so they override any earlier match. Only
            // TARGET1's family is consulted.
            if ("Project Template".equals(nodeType1) || "SmartForms Ruleset Template".equals(nodeType1))
            {
                bRet = false;
            }
        }
        else if (!skipTemplates && element1 instanceof NdPromTemplate && element2 instanceof NdPromTemplate)
        {
            String family1 = getFamilyName((NdPromTemplate)element1);
            String family2 = getFamilyName((NdPromTemplate)element2);
            bRet = ("Ruleflow Template".equals(family1) && family1.equals(family2));
        }
        return bRet;       
    }
    
    /**
     * Given the parameter return if a visual diff can be shown. This checks for external prom instances and some files
     * @param Element element to check for visual diff support
     * @return true if Element can show visual diff else false if it cannot
     */
    public static boolean canShowVisualDifference(final Object Element)
    {
        boolean bRet = false;
        Object element = Element;
        // A PromItemBase is replaced by its storage content while the project lock is held. If
        // that fails, the original object is tested.
        if(element instanceof PromItemBase)
        {
            NdPromProject project = ((NdPromItem)element).getProject();
            project.acquireLock();
            try
            {
                element = ((NdPromItem)element).getItemStorageContent();
            }
            catch (@SuppressWarnings("unused") NdRomException e)
            {//nothing
            }
            finally
            {
                project.releaseLock();
            }
        }
        if (element instanceof NdPromInstance || element instanceof NdPromFlowRuleflow)
        {
            int type = -1; 
            if (element instanceof NdPromInstance)
            {
                type = ((NdPromInstance)element).getType();
            }
            else if (element instanceof NdPromFlowRuleflow)
            {
                type = ((NdPromFlowRuleflow)element).getType();
            }
            // Types -1, 51 and 305 are excluded.
            if ((type != -1) && (type != 51) && (type !=  305))
            {
                bRet = true;
            }
        }
        else
        {//check for external sub instances
            try
            {
                // Other objects qualify only as external structured sub-instances.
                if ((element instanceof NdStructuredInstance) && NdPromInstanceUtil.isSubInstanceExternal((NdStructuredInstance)element))
                {
                    bRet = true;
                }
            }
            catch (@SuppressWarnings("unused") NdRomException ex)
            {//nothing

            }
        }
        return bRet;
    }
       
    /**
     * Returns the Diff Query Name from a Difference Query Task Doc
     *
     * @param taskDoc the full doc name of a diff task doc in repository
     * @return the name
     */
    public static String extractDiffQueryName(final String taskDoc)
    {
        // Tokens are 1-based. For example, "q:TARGET1:x" gives the name "q" and the side "TARGET1".
        return splitAndGetToken(taskDoc, ":", 1);
    }

    /**
     * Returns the Target Side from a Difference Query Task Doc
     *
     * @param taskDoc the full doc name of a diff task doc in repository
     * @return the name
     */
    public static String extractDiffQueryTargetSide(final String taskDoc)
    {
        return splitAndGetToken(taskDoc, ":", 2);
    }

    /**
     * Looks up the element corresponding to missingObject on the missing side, using the path of missingObject
     * relative to the element of the other side when available.
     *
     * @param sourceObject
     *            the TARGET1 side element
     * @param targetObject
     *            the TARGET2 side element
     * @param missingObject
     *            the instantiation element whose counterpart is missing
     * @param missingSide
     *            the side of the difference that is missing, TARGET1 or TARGET2
     * @return the instantiation element found on the missing side; null if the lookup fails
     */
    public static NdInstantiationElement findMissingDiffQueryTargetElement(final NdInstantiationElement sourceObject, final NdInstantiationElement targetObject, final NdInstantiationElement missingObject, final String missingSide)
    {
        
        // The path is taken relative to the present side's root and resolved under the missing
        // side's root. The absolute path is the fallback.
        String path = missingObject.getPath();
        String relativePath = null;
        if ("TARGET1".equalsIgnoreCase(missingSide) && targetObject instanceof NdStructuredInstance)
        {
            relativePath = missingObject.getPathFrom((NdStructuredInstance)targetObject);
        }
        else if ("TARGET2".equalsIgnoreCase(missingSide) && sourceObject instanceof NdStructuredInstance)
        {
            relativePath = missingObject.getPathFrom((NdStructuredInstance)sourceObject);
        }
        if (relativePath != null)
        {
            path = relativePath;
        }
        NdInstantiationElement retElem = null;
        NdInstantiationElement targetInstElem = null;
        if ("TARGET1".equalsIgnoreCase(missingSide))
        {
            targetInstElem = sourceObject;
        }
        else if ("TARGET2".equalsIgnoreCase(missingSide))
        {
            targetInstElem = targetObject;
        }
        // missingSide must be TARGET1 or TARGET2, because targetInstElem is dereferenced.
        retElem = targetInstElem.lookup(path);
        return retElem;
    }

    /**
     * Test whether the given NdInstantiationElement is parent of child.
     * Checks pointers (<code>==</code>) along the parent chain of child.
     * 
     * @param parent - parent node
     * @param child - child node
     * @return TRUE if child is contained in parent; FALSE if child==parent
     */
    public static boolean isChildOf(final NdInstantiationElement parent, final NdInstantiationElement child)
    {
        boolean bRet = false;
        // The test is strict: an element is not its own child, and null on either side gives
        // false.
        if (child == parent)
        {
            return bRet;
        }
        else if (parent == null || child == null)
        {
            return bRet;
        }
        else
        {
            NdInstantiationElement element = child;
            boolean nullParent = false;

            while (!nullParent && !bRet)
            {
                element = element.getParent();

                if (element == null)
                {   
                    nullParent = true;
                }
                else
                {
                    bRet = element == parent;
                }
            }

            return bRet;
        }
    }

    /**
     * Obtains and returns the target item for the specified target side from the specified difference, searching
     * the parent differences when the difference itself has no item.
     *
     * @param difference
     *            NdPromAbstractDiffQueryDifference instance, may be null.
     * @param targetSide
     *              whether to compare against 'TARGET1' or 'TARGET2'.
     * @return item that may be null.
     */
    public static NdPromItem getTargetItemFromDifference(final NdPromAbstractDiffQueryDifference difference, final String targetSide)
    {
        if (difference == null)
        {
            return null;
        }
        Object targetObject = null;
        // Any side other than TARGET1 (case-insensitive) selects TARGET2. targetSide must be
        // non-null, and raw targets are used without unwrapping proxies.
        if (targetSide.equalsIgnoreCase("TARGET1"))
        {
            targetObject = difference.getTargetElement1();
        }
        else
        {
            targetObject = difference.getTargetElement2();
        }
        try
        {
            // external prom instance case
            if (targetObject instanceof NdStructuredInstance && NdPromInstanceUtil.isSubInstanceExternal((NdStructuredInstance)targetObject))
            {
                return NdPromInstanceUtil.lookupPromItemForSubInstance((NdStructuredInstance)targetObject);
            }
            else if (targetObject instanceof NdPromItem)
            {
                return (NdPromItem)targetObject;
            }
            else if (targetObject instanceof NdPromItemContent)
            {
                NdPromItem item = ((NdPromItemContent)targetObject).getItem();
                if (item != null)
                {
                    return item;
                }
            }
        }
        catch (@SuppressWarnings("unused") NdRomException ex)
        {
           // fall back to the parent difference
        }
        // The search climbs the parent differences, which must be
        // NdPromAbstractDiffQueryDifference, until an item is found or a null parent ends it.
        return getTargetItemFromDifference((NdPromAbstractDiffQueryDifference)difference.getParent(), targetSide);
    }

    //-------------------------------------------------- PRIVATE UTILITY METHODS --------------------------------------//

    /**
     * Restructures the child differences of the specified difference, attaching leaf differences under
     * structured differences built from their display node paths.
     */
    private static void restructureChildren(final NdPromDiffQueryDifference difference, final RestructureContext ctx)
    {
        NdInstantiationElement displayElement1 = getDisplayElementForTarget(difference, "TARGET1");
        NdInstantiationElement displayElement2 = getDisplayElementForTarget(difference, "TARGET2");
        // Restructuring happens only when both sides have a display element. Otherwise the
        // children are left untouched.
        if (displayElement1 != null && displayElement2 != null)
        {
            NdPromDiffQueryDifference[] children = getChildDifferences(difference);
            if (children != null)
            {
                // Added and deleted differences are moved to the end in place and written back, so
                // changed elements build their wrappers before additions and deletions look for a
                // parent.
                partitionDifferencesByKind(children);
                ((NdPromDiffQueryStructuredDifference) difference).setDifferences(children);
            }
            int index = 0;
            while (children != null && index < children.length)
            {
                // attachToParent and its helpers rebind ctx.currentDifference, so it is reset to
                // this level at each step.
                ctx.currentDifference = difference;
                ctx.currentIndex = -1;
                // Structured children are restructured before this level's leaves are attached.
                // The path maps in ctx are shared across the whole walk, so a wrapper made in one
                // subtree can later receive leaves from another.
                if (getChildDifferences(children[index]) != null && children[index] instanceof NdPromDiffQueryStructuredDifference)
                {
                    restructureChildren(children[index], ctx);
                }
                // Only leaves are attached or wrapped. Any child that has child differences,
                // structured or xml-valued, keeps its place.
                if (getChildDifferences(children[index]) != null)
                {
                    index++;
                    continue;
                }
                ArrayList path1 = buildDisplayPath(children[index], "TARGET1", ctx);
                ArrayList path2 = buildDisplayPath(children[index], "TARGET2", ctx);
                ctx.currentDifference = children[index];
                ctx.currentIndex = index;
                if (attachToParent(path1, path2, ctx))
                {
                    // the child was attached to another difference, drop it from this level
                    children[index] = null;
                    // The attached leaf now lives in another difference, so it is cut out of this
                    // level and the array shrinks by one. Index is not advanced, because the next
                    // child has shifted into this slot. For example, with 4 children and index 1
                    // attached, the new array has 3 entries and the old [2] is now at [1].
                    NdPromDiffQueryDifference[] remaining = new NdPromDiffQueryDifference[children.length - 1];
                    System.arraycopy(children, 0, remaining, 0, index);
                    System.arraycopy(children, index + 1, remaining, index, children.length - (index + 1));
                    children = remaining;
                    ((NdPromDiffQueryStructuredDifference) difference).setDifferences(children);
                    continue;
                }
                // When not attached, the slot takes ctx.currentDifference, which may now be a new
                // structured wrapper (or nest of wrappers) around the original leaf rather than
                // the leaf itself.
                children[index] = ctx.currentDifference;
                ((NdPromDiffQueryStructuredDifference) difference).setDifferences(children);
                index++;
            }
        }
    }

    /**
     * Wraps or attaches the current difference of the context according to the display paths of both sides.
     * @return true if the current difference was attached to an existing difference
     */
    private static boolean attachToParent(final ArrayList path1, final ArrayList path2, final RestructureContext ctx)
    {
        int size1 = path1 == null ? 0 : path1.size();
        int size2 = path2 == null ? 0 : path2.size();
        boolean attached = false;
        // Equal, non-empty paths use both sides and exactly one empty path uses one side. Unequal
        // non-empty lengths (for example 3 and 2) or two empty paths leave the difference as it is
        // and report false.
        if (size1 > 0 && size2 > 0 && size1 == size2)
        {
            attached = attachBothSides(path1, path2, ctx);
        }
        else if (size1 > 0 && size2 == 0 || size1 == 0 && size2 > 0)
        {
            attached = attachOneSide(path1, path2, ctx);
        }
        return attached;
    }

    /**
     * Handles a difference whose display path is only known on one side.
     * @return true if the current difference was attached to an existing difference
     */
    private static boolean attachOneSide(final ArrayList path1, final ArrayList path2, final RestructureContext ctx)
    {
        int size1 = path1 == null ? 0 : path1.size();
        int size2 = path2 == null ? 0 : path2.size();
        if (size1 == 0 && size2 == 0)
        {
            return false;
        }
        // presentPath and missingPath alias the path1 and path2 lists, so the entries added to
        // missingPath by fillMissingPath are the ones read back as entry1 and entry2 below.
        ArrayList presentPath = size1 > 0 ? path1 : path2;
        ArrayList missingPath = size1 > 0 ? path2 : path1;
        String side = size1 > 0 ? "TARGET1" : "TARGET2";
        fillMissingPath(presentPath, missingPath, side, ctx);
        // Walks from the deepest display level to the shallowest, so each new wrapper encloses the
        // one made at the level below.
        int index = presentPath.size();
        while (--index > -1)
        {
            // The filled path may be shorter than the present one, so levels past its end have no
            // entry on that side.
            DisplayEntry entry1 = index < path1.size() ? (DisplayEntry) path1.get(index) : null;
            DisplayEntry entry2 = index < path2.size() ? (DisplayEntry) path2.get(index) : null;
            DisplayEntry present = side.equalsIgnoreCase("TARGET1") ? entry1 : entry2;
            NdBaseObject.use(side.equalsIgnoreCase("TARGET1") ? entry2 : entry1);
            // An existing paired wrapper (or a root seeded by restructureOrphanNodes) takes the
            // leaf before a pending one-sided wrapper does. The first hit from the deep end wins.
            if (ctx.pathToDifference.containsKey(present.pathKey))
            {
                appendChild((NdPromDiffQueryDifference) ctx.pathToDifference.get(present.pathKey), ctx);
                return true;
            }
            if (ctx.pendingByPath.containsKey(present.pathKey))
            {
                appendChild((NdPromDiffQueryDifference) ctx.pendingByPath.get(present.pathKey), ctx);
                return true;
            }
            // Non-block levels get no wrapper of their own unless includeAll is set. The search
            // still continues upward.
            if (!ctx.includeAll && !present.isBlock)
            {
                continue;
            }
            NdInstantiationElement element1 = entry1 != null ? entry1.element : null;
            NdInstantiationElement element2 = entry2 != null ? entry2.element : null;
            // The wrapper holds the current difference, or the wrapper built at the deeper level,
            // as its only child. After the loop ctx.currentDifference is the outermost wrapper.
            ctx.currentDifference = new NdPromDiffQueryStructuredDifference(element1, element2, null, -1,
                    new NdPromDiffQueryDifference[]{ctx.currentDifference});
            // A wrapper with both sides is registered under both path keys as a regular parent. A
            // one-sided wrapper waits in pendingByPath under its single key.
            if (entry1 != null && entry2 != null)
            {
                ctx.pathToDifference.put(entry1.pathKey, ctx.currentDifference);
                ctx.pathToDifference.put(entry2.pathKey, ctx.currentDifference);
                continue;
            }
            if (entry1 != null)
            {
                ctx.pendingByPath.put(entry1.pathKey, ctx.currentDifference);
                continue;
            }
            if (entry2 != null)
            {
                ctx.pendingByPath.put(entry2.pathKey, ctx.currentDifference);
            }
        }
        // False means no existing difference took the leaf. The caller puts ctx.currentDifference,
        // possibly wrapped, in its place.
        return false;
    }

    /**
     * Handles a difference whose display paths are known on both sides and have the same length.
     * @return true if the current difference was attached to an existing difference
     */
    private static boolean attachBothSides(final ArrayList path1, final ArrayList path2, final RestructureContext ctx)
    {
        int size = path1 == null ? 0 : path1.size();
        if (size != (path2 == null ? 0 : path2.size()))
        {
            return false;
        }
        int index = size;
        // Deepest level first. Only levels where both entries exist and at least one of them is a
        // block (or includeAll is set) are considered.
        while (--index > -1)
        {
            DisplayEntry entry1 = (DisplayEntry) path1.get(index);
            DisplayEntry entry2 = (DisplayEntry) path2.get(index);
            if (entry1 != null && entry2 != null && (ctx.includeAll || entry1.isBlock || entry2.isBlock))
            {
                // When both keys are already known, the leaf joins the shared structured parent
                // and the walk stops. If the keys map to different parents, it is wrapped without
                // registering and the walk continues upward.
                if (ctx.pathToDifference.containsKey(entry1.pathKey) && ctx.pathToDifference.containsKey(entry2.pathKey))
                {
                    NdPromDiffQueryDifference parent1 = (NdPromDiffQueryDifference) ctx.pathToDifference.get(entry1.pathKey);
                    NdPromDiffQueryDifference parent2 = (NdPromDiffQueryDifference) ctx.pathToDifference.get(entry2.pathKey);
                    if (parent1 != null && parent2 != null && parent1 == parent2
                            && parent1 instanceof NdPromDiffQueryStructuredDifference)
                    {
                        NdPromDiffQueryDifference[] children = ((NdPromDiffQueryStructuredDifference) parent1).getDifferences();
                        NdPromDiffQueryDifference[] newChildren = new NdPromDiffQueryDifference[children.length + 1];
                        System.arraycopy(children, 0, newChildren, 0, children.length);
                        newChildren[children.length] = ctx.currentDifference;
                        ((NdPromDiffQueryStructuredDifference) parent1).setDifferences(newChildren);
                        // The leaf now belongs to parent1. Clearing it with a true result makes
                        // the caller drop it from its old level.
                        ctx.currentDifference = null;
                        return true;
                    }
                    if (parent1 != parent2)
                    {
                        ctx.currentDifference = new NdPromDiffQueryStructuredDifference(entry1.element, entry2.element, null, -1,
                                new NdPromDiffQueryDifference[]{ctx.currentDifference});
                    }
                    continue;
                }
                // For an unknown level a new wrapper is made and registered under both keys. For
                // example, a first leaf with paths [A,B] on both sides gets wrappers for B and A;
                // a second leaf with the same paths then finds B's wrapper and is appended to it.
                ctx.currentDifference = new NdPromDiffQueryStructuredDifference(entry1.element, entry2.element, null, -1,
                        new NdPromDiffQueryDifference[]{ctx.currentDifference});
                ctx.pathToDifference.put(entry1.pathKey, ctx.currentDifference);
                ctx.pathToDifference.put(entry2.pathKey, ctx.currentDifference);
            }
        }
        return false;
    }

    /**
     * Collects the display path of the side opposite to the given side, using the counterpart of the
     * current difference's target or of the deepest element of the present path.
     */
    private static void fillMissingPath(final ArrayList presentPath, final ArrayList missingPath, final String side, final RestructureContext ctx)
    {
        if (presentPath != null && presentPath.size() != 0)
        {
            boolean presentIsFirst = "TARGET1".equalsIgnoreCase(side);
            // The missing side is filled from the opposite root and its introspector.
            NdInstantiationElement otherRoot = presentIsFirst ? ctx.element2 : ctx.element1;
            NdDisplayIntrospector otherIntrospector = presentIsFirst ? ctx.introspector2 : ctx.introspector1;
            NdInstantiationElement target = (NdInstantiationElement) getTargetElementFromDifference(ctx.currentDifference, side);
            NdInstantiationElement counterpart = null;
            if (target != null)
            {
                // The counterpart is first looked up by the target's uid path under the other
                // root.
                counterpart = otherRoot.lookup(target.getUidPath());
            }
            // With no direct counterpart, the present path is scanned from its deepest entry, and
            // the first node whose uid path resolves on the other side is used. addRoot is true so
            // that node's own entry ends the filled path.
            if (counterpart == null)
            {
                for (int index = presentPath.size() - 1; index > -1; index--)
                {
                    NdInstantiationElement candidate = otherRoot.lookup(((DisplayEntry) presentPath.get(index)).node.getUidPath());
                    if (candidate != null)
                    {
                        collectMatchingNodes(otherIntrospector.getDisplayElements(), missingPath, candidate, true);
                        break;
                    }
                }
            }
            else
            {
                // With a direct counterpart, addRoot is false, matching how buildDisplayPath
                // leaves out the target's own node.
                collectMatchingNodes(otherIntrospector.getDisplayElements(), missingPath, counterpart, false);
            }
            // Keys must be rebuilt after filling, because attachOneSide compares them with keys
            // stored from other paths.
            buildPathKeys(missingPath);
        }
    }

    /**
     * Appends the current difference of the context to the children of the specified structured difference.
     */
    private static void appendChild(final NdPromDiffQueryDifference difference, final RestructureContext ctx)
    {
        // Only structured differences accept children. A null or any other difference is left
        // unchanged.
        if (difference != null && difference instanceof NdPromDiffQueryStructuredDifference)
        {
            NdPromDiffQueryDifference[] children = ((NdPromDiffQueryStructuredDifference) difference).getDifferences();
            NdPromDiffQueryDifference[] newChildren = new NdPromDiffQueryDifference[children.length + 1];
            System.arraycopy(children, 0, newChildren, 0, children.length);
            newChildren[children.length] = ctx.currentDifference;
            ((NdPromDiffQueryStructuredDifference) difference).setDifferences(newChildren);
        }
    }

    /**
     * Builds the list of display entries leading to the target element of the given side of the difference.
     */
    private static ArrayList buildDisplayPath(final NdPromDiffQueryDifference difference, final String side, final RestructureContext ctx)
    {
        ArrayList path = new ArrayList();
        // The target is cast to an instantiation element, so targets must be such elements or
        // null.
        NdInstantiationElement target = (NdInstantiationElement) getTargetElementFromDifference(difference, side);
        // A null target yields an empty path, which attachToParent treats as a difference seen on
        // one side only.
        if (target != null && difference != null && side != null && side.trim().length() != 0)
        {
            Object[] nodes = null;
            NdAssert.assertTrue(NdStrings.getString("DiffQueryResultsInvalidTarget"),
                    "TARGET1".equalsIgnoreCase(side) || "TARGET2".equalsIgnoreCase(side));
            if ("TARGET1".equalsIgnoreCase(side))
            {
                nodes = ctx.introspector1.getDisplayElements();
            }
            else if ("TARGET2".equalsIgnoreCase(side))
            {
                nodes = ctx.introspector2.getDisplayElements();
            }
            // addRoot is false, so the path lists the display entries above the target, top-down,
            // without the target's own node.
            collectMatchingNodes(nodes, path, target, false);
            buildPathKeys(path);
            return path;
        }
        return path;
    }

    /**
     * Sets on each entry the concatenated uid path of all entries up to and including it.
     */
    private static void buildPathKeys(final ArrayList path)
    {
        // Each key is the chain of uid segments up to that entry. For example, segments a, b, c
        // give "/a", "/a/b", "/a/b/c", so the same node reached by another route gets a different
        // key.
        StringBuffer key = new StringBuffer();
        for (int index = 0; index < path.size(); index++)
        {
            DisplayEntry entry = (DisplayEntry) path.get(index);
            key.append("/").append(entry.uidSegment);
            entry.pathKey = key.toString();
        }
    }
    
    private static class DisplayEntry
    {
        /**
         * uidSegment is read from the node at construction, so node must not be null.
         */
        @SuppressWarnings("synthetic-access")
        DisplayEntry(final boolean block, final NdAbstractInstanceNode node, final NdInstantiationElement element)
        {
            isBlock = block;
            this.node = node;
            this.element = element;
            uidSegment = this.node.getUidPath();
        }
        
        String uidSegment;
        String pathKey;
        /**
         * Set from the node's display attributes. Only block entries can get their own wrapper,
         * unless includeAll is set.
         */
        boolean isBlock = false;
        NdAbstractInstanceNode node = null;
        NdInstantiationElement element = null;
    }

    private static class RestructureContext
    {
        /**
         * One context spans a whole restructureOrphanNodes call. Both maps keep their entries
         * across all levels of the recursion.
         */
        NdPromDiffQueryStructuredDifference rootDifference;
        NdPromDiffQueryDifference currentDifference;
        int currentIndex = -1;
        NdInstantiationElement element1;
        NdInstantiationElement element2;
        NdDisplayIntrospector introspector1;
        NdDisplayIntrospector introspector2;
        @SuppressWarnings("unchecked")
        HashMap pathToDifference;
        @SuppressWarnings("unchecked")
        HashMap pendingByPath;
        boolean includeAll = false;
        RestructureContext()
        {
            pathToDifference = new HashMap();
            pendingByPath = new HashMap();
            currentIndex = -1;
        }
    }

    private static class TypedElementRef
    {
        static int KIND_VALUED = 1;
        static int KIND_NODE = 2; 
        private NdInstantiationElement element;
        private int kind;
        
        TypedElementRef(final NdInstantiationElement element, final int kind)
        {
            this.element = element;
            this.kind = kind;
        }
        
        public NdInstantiationElement getElement()
        {
            return element;
        }
        
        public int getKind()
        {
            return kind;
        }
        
        @Override
        public boolean equals(final Object o)
        {
            if (o instanceof NdInstantiationElement)
                return this.element == o;
            else if (o instanceof TypedElementRef)
                return this.element == ((TypedElementRef)o).element;
            else
                return super.equals(o);
        }
    }
    
    /**
     * Collects the display entries of the nodes leading to the given NdInstantiationElement.
     * 
     * @param nodes the introspector nodes
     * @param display the list receiving the display entries
     * @param match the NdInstantiationElement to match
     * @param addRoot whether the entry of the node of match itself is added
     */
    @SuppressWarnings("unchecked")
    private static void collectMatchingNodes(final Object[] nodes, final ArrayList display, final NdInstantiationElement match, final boolean addRoot)
    {
        if (nodes == null || match == null || display == null)
        {
            return;
        }
        else
        {
            Object nodeCur;
            NdAbstractInstanceNode nodeAbs;
            NdInstantiationElement curInstElem;
            // Only the first sibling whose element contains match is followed, because every path
            // through it ends in a break.
            for (int index0 =0; index0 < nodes.length; index0++)
            {
                nodeCur = nodes[index0];
                if (nodeCur instanceof NdAbstractInstanceNode)
                {
                    nodeAbs = (NdAbstractInstanceNode) nodeCur;
                    curInstElem = (NdInstantiationElement) nodeAbs.getInstantantiationElement();
                    if (containsElement(curInstElem, match, false))
                    {
                        DisplayEntry dispEntry;
                        // A list's entry is added before its items are searched, and the search
                        // ends inside the list items.
                        if (nodeAbs instanceof NdAbstractInstanceListNode)
                        {
                            // add the list node, then continue with its list items
                            NdAbstractInstanceListNode list = (NdAbstractInstanceListNode)nodeAbs;
                            boolean visibleElement;
                            // A list counts as a block only when it is not selectable and its
                            // samePage attribute is "false".
                            if (!list.isSelectable() && Boolean.FALSE.toString().equals(list.getAttribute("samePage"))) 
                            {
                                visibleElement = true;
                            }
                            else
                            {
                                visibleElement = false;
                            }
                            dispEntry = new DisplayEntry(visibleElement, list, curInstElem);
                            display.add(dispEntry);
                            int listSize = list.getCount();
                            Object listItems[] = new Object[listSize];
                            for (int ext = 0; ext < listSize; ext++)
                            {
                                listItems[ext] = list.getListItemNode(ext);
                            }
                            collectMatchingNodes(listItems, display, match, addRoot);
                            break;
                        }
                        else
                        {
                            boolean visibleElement;
                            // With && binding tighter than ||, a node is a block when it is a
                            // source-defined list item, or an unselectable node with samePage
                            // "false", or a list item that is not valued.
                            if (nodeAbs.hasSourceDefined() && nodeAbs.isListItem() || !nodeAbs.isSelectable() && Boolean.FALSE.toString().equals(nodeAbs.getAttribute("samePage")) || nodeAbs.isListItem() && !nodeAbs.isValued())
                            {
                                visibleElement = true;
                            }
                            else
                            {
                                visibleElement = false;
                            }
                            dispEntry = new DisplayEntry(visibleElement, nodeAbs, curInstElem);
                        }

                        // Reaching the match ends the descent. Its own entry is added only when
                        // addRoot is true.
                        if (nodeAbs.getInstantantiationElement() == match)
                        {
                            if (addRoot)
                            {
                                display.add(dispEntry);
                            }
                            break;
                        }
                        else
                        {
                            display.add(dispEntry);
                            // Non-metaphor structures and lists are expanded with a nested
                            // introspector rooted at this node's uid path. Metaphor nodes are not
                            // descended into.
                            if (!(nodeAbs instanceof NdMetaphorNode) && (curInstElem instanceof NdStructuredInstance || curInstElem instanceof NdInstantiationList))
                            {
                                // Iterate over the sub structure to check for matches
                                NdDisplayIntrospector introspector = null;
                                try
                                {
                                    // If the nested introspector cannot be created, the descent
                                    // stops at this node.
                                    introspector = createDisplayIntrospectorWithContext(curInstElem, new NdDefaultDisplayIntrospectorContext(0, nodeAbs.getUidPath()));
                                }
                                catch (NdWrappedException ex)
                                {
                                    // ignored
                                }
                                if  (introspector != null)
                                {
                                    Object[] refNodes = introspector.getDisplayElements();
                                    if (refNodes != null && refNodes.length > 0)
                                    {
                                        collectMatchingNodes(refNodes, display, match, addRoot);
                                        // The break happens only when nested nodes exist.
                                        // Otherwise the loop moves on to the later siblings.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    private static int resolveDifferenceType(final NdPromDiffQueryDifference diff, final Object otherObject, final boolean crawl)
    {
        int bRet = -1;
        if (otherObject != null && diff != null)
        {
            // Children are tried first, so the most specific difference type wins. -1 means no
            // match.
            if ( getChildDifferences(diff) != null) // check children first
            {
                NdPromDiffQueryDifference difChildren[] = getChildDifferences(diff);
                for (int ext = 0; ext < difChildren.length; ext++)
                {
                    bRet = getDifferenceType(difChildren[ext], otherObject, crawl);
                    if (bRet != -1)
                    {
                        break;
                    }
                }
                
                if (bRet == -1 && targetMatches(diff, otherObject, false))
                {
                    bRet = diff.getDifferenceType();
                }
            }
            else if (targetMatches(diff, otherObject, true))
            {
                bRet = diff.getDifferenceType();
            }
        }
        return bRet;
    }

    /**
     * Checks whether one of the targets of the given difference contains the specified element.
     * @param difference
     *          difference to check
     * @param element
     *          element to be checked
     * @param crawl
     *          the targets are only checked when true
     * @return  whether element is included in either target side of the current difference
     */
    private static boolean targetMatches(final NdPromDiffQueryDifference difference, final Object element, final boolean crawl)
    {
        if (difference != null)
        {
            // Both sides require crawl, so false crawl yields false. Otherwise either target
            // containing the element suffices.
            return (difference.getTargetElement1() != null && crawl && containsElement(difference.getTargetElement1(), element, false)) || (difference.getTargetElement2() != null && crawl && containsElement(difference.getTargetElement2(), element, false));
        }
        return false;
    }
    
    private static void addChildSelections(
            final NdPromDiffQueryDifference topLevelDiff, final NdPromDiffQueryDifference curLevelDiff, final Hashtable diffs, final Vector diffRet, final int level)
    {
        // Depth first: each option is followed by its own descendants one level deeper. A child
        // without an option is skipped together with its subtree.
        Vector children = (Vector)diffs.get(curLevelDiff);
        if (children != null && children.size() > 0)
        {
            for (int count = 0; count < children.size(); count++)
            {
                NdPromDiffQueryDifference child = (NdPromDiffQueryDifference)children.elementAt(count);
                String[] diffOption = buildDiffOption(topLevelDiff, child, level);
                if (diffOption != null)
                {
                    diffRet.addElement(diffOption);
                    addChildSelections(topLevelDiff, child, diffs, diffRet, level+1);
                }
            }
        }
    }

    /**
     * Builds an option to populate the diff query select.
     * @return null if not found, otherwise an array containing two elements: the indented display name of the
     * difference and the id of the difference relative to the parent difference, as built by
     * {@link #generateDiffIdUsingIndexList}.
     */
    private static String[] buildDiffOption(final NdPromDiffQueryDifference parentDif, final NdPromDiffQueryDifference currentDif, final int level)
    {
        String[] ret = null;
        Object elementObj = null;
        elementObj = getTargetElementFromDifference(currentDif, "TARGET1");
        String elemName = getDiffQueryTargetElementDisplayName(elementObj);// get display name
        // A difference with no TARGET1 element, or a blank display name, gives no option.
        if (elemName != null && elemName.length() > 0)
        {
            Vector indexNodes = new Vector();
            // The id is the index path from parentDif. With parentDif as the root it can be
            // resolved by convertIdToDifferenceObject(root, id). For the root itself the path is
            // empty.
            if(isDifferenceChildOf(parentDif, currentDif, -1, indexNodes))// gets path
            {
                ret = new String[2];
                // indent by level * 4 non-breaking spaces
                ret[0] = indentNbsp(level * 4) + elemName;
                ret[1] = generateDiffIdUsingIndexList(indexNodes);
            }
        }
        return ret;
    }

    private static String indentNbsp(final int amount)
    {
        StringBuffer bRet = new StringBuffer();
        for (int count = 0; count < amount; count++)
        {
            bRet.append(NBSP);
        }
        return bRet.toString();
    }

    /**
     * Splits the string based on the specified token and returns the token
     * at index splitIndex, splitIndex starts from 1
     *
     * @param content - the string to split
     * @param token   - delimiters that separate the tokens
     * @param splitIndex - index of required result
     * @return        - requested token, or null if there are fewer tokens
     */
    private static String splitAndGetToken(final String content, final String token, final int splitIndex)
    {
        StringTokenizer splits = new StringTokenizer(content, token);
        // Consecutive delimiters yield no empty tokens. For example, "a:b" with index 3 gives
        // null.
        if(splits.countTokens()>= splitIndex)
        {
            for(int index=0;index<splitIndex-1;index++)
            {
                // skip the tokens before the requested one
                splits.nextToken();
            }
            return splits.nextToken();
        }
        else
        {
            return null;
        }
    }

    private static NdPromItem getPromItem(final Object elem)
    {
        NdPromItem bRet = null;
        // Checked in this order. An unsupported type gives null.
        if (elem instanceof NdPromItem)
        {
            bRet = (NdPromItem) elem;
        }
        else if (elem instanceof NdInstantiationElement)
        {
            NdInstantiation oInstn = ((NdInstantiationElement)elem).getInstantiation();
            if (oInstn instanceof NdPromInstance)
            {
                bRet = ((NdPromInstance)oInstn).getItem();
            }
        }
        else if (elem instanceof NdPromInstance)
        {
            bRet = ((NdPromInstance)elem).getItem();
        }
        else if (elem instanceof NdPromItemContent)
        {
            bRet = ((NdPromItemContent)elem).getItem();
        }
        return bRet;
    }

    private static void setValuedChild(final NdInstantiationElement parentElement, final String childName, final String value)
    {
        // Nothing is set when the parent is not structured or the named child is missing or not
        // valued.
        if (parentElement instanceof NdStructuredInstance)
        {
            NdInstantiationElement singleChild = parentElement.lookup(childName);
            if (singleChild instanceof NdValuedInstance)
            {
                ((NdValuedInstance) singleChild).setValue(value);
            }
        }
    }

    /**
     * Populates a Vector with entries for the instantiation elements that are displayed for the given {element}.
     *
     * @param difference the difference the element is compared in
     * @param targetSide the target side of the element
     * @param element the element whose display nodes are visited
     * @param specified the vector to populate with the found elements
     * @param unmatchedSelections Vector receiving elements whose selections have no matching difference, may be null
     * @throws NdTemplateException 
     * @throws NdRomException 
     */
    private static void collectVisibleElements(final NdPromDiffQueryDifference difference, final String targetSide, final NdIInstantiationElement element, final Vector specified, final Vector unmatchedSelections) throws NdTemplateException, NdRomException
    {
        // element must be an NdInstantiationElement. Introspector failures propagate to the
        // caller.
        Object[] nodes = createDisplayIntrospector((NdInstantiationElement)element).getDisplayElements();
        if (nodes.length > 0)
        {
            for (int count1 = 0; count1 < nodes.length; count1++)
            {
                if (nodes[count1] instanceof NdAbstractInstanceNode)
                {
                    NdAbstractInstanceNode abNode1 = (NdAbstractInstanceNode) nodes[count1];
                    
                    // A table adds itself and each row as NODE entries, and every non-null cell as
                    // a VALUED entry. Null is passed as unmatchedSelections, so tables are never
                    // recorded as unmatched.
                    if (abNode1 instanceof NdTableNode)
                    {
                        NdTableNode tblNode = (NdTableNode)abNode1;
                        NdInstantiationElement instnElem = (NdInstantiationElement)tblNode.getInstantantiationElement();

                        specified.addElement(new TypedElementRef(instnElem, TypedElementRef.KIND_NODE));

                        collectValuedElement(difference, targetSide, tblNode, specified, null);
                        
                        NdTableRowNode[] rows = tblNode.getTableRowNodes();
                        
                        for (int count2 = 0; count2 < rows.length; count2++)
                        {
                            instnElem = (NdInstantiationElement)rows[count2].getInstantantiationElement();

                            specified.addElement(new TypedElementRef(instnElem, TypedElementRef.KIND_NODE));
                            
                            if (rows[count2] instanceof NdTableRowNodeImpl)
                            {
                                NdTableRowNodeImpl impl = (NdTableRowNodeImpl)rows[count2];
                                
                                for (int count3 = 0; count3 < tblNode.getColumnCount(); count3++)
                                {
                                    NdValuedInstance valIns[] = impl.getValuedInstances(count3);

                                    for (int count4 = 0; count4 < valIns.length; count4++)
                                    {
                                        if (valIns[count4] != null)
                                        {
                                            specified.addElement(new TypedElementRef(valIns[count4], TypedElementRef.KIND_VALUED));
                                        }
                                    }
                                }
                            }                            
                        }
                    }
                    else if (abNode1 instanceof NdInstanceListNode)
                    {
                        NdInstanceListNode insList = (NdInstanceListNode) abNode1;
                        int listCount = insList.getCount();
                        // Iterate over list nodes
                        for (int count2 = 0; count2 < listCount; count2++)
                        {
                            NdInstanceNode listNode = insList.getListItemNode(count2);
                            if ((listNode.getInstantantiationElement()) instanceof NdInstantiationElement)
                            {
                                NdInstantiationElement curInsEnt = (NdInstantiationElement) listNode.getInstantantiationElement();
                                specified.addElement(new TypedElementRef(curInsEnt, TypedElementRef.KIND_NODE));
                                collectValuedElement(difference, targetSide, listNode, specified, unmatchedSelections);
                            }
                        }
                    }
                    else if (!Boolean.FALSE.toString().equals(abNode1.getAttribute("samePage")))
                    {
                        if ((abNode1.getInstantantiationElement()) instanceof NdStructuredInstance && !(abNode1 instanceof NdMetaphorNode))
                        {
                            collectVisibleElements(difference, targetSide, abNode1.getInstantantiationElement(), specified, unmatchedSelections);
                        }
                        else
                        {
                            // only valued nodes rendered on same page
                            specified.addElement(new TypedElementRef((NdInstantiationElement)abNode1.getInstantantiationElement(), TypedElementRef.KIND_VALUED));
                        }
                    }
                    else if (Boolean.FALSE.toString().equals(abNode1.getAttribute("samePage")))
                    {
                        // Nodes on a separate page add only their name-matched valued instance.
                        collectValuedElement(difference, targetSide, abNode1, specified, unmatchedSelections);
                    }
                }
            }
        }
    }
    
    /**
     * Adds the valued instance whose value matches the node name, and records the node's element as an
     * unmatched selection when that instance has no difference but the element has.
     */
    private static void collectValuedElement(final NdPromDiffQueryDifference difference, final String targetSide, final NdAbstractInstanceNode node, final Vector selection, final Vector unmatchedSelections)
    {
        if ((node.getInstantantiationElement() instanceof NdInstantiationElement))
        {
            NdInstantiationElement curInsEnt = (NdInstantiationElement) node.getInstantantiationElement();
            String nodeName = node.getName();
            NdInstantiationElement valIns = null;
            if ( nodeName != null)
            {
                // look for a valued instance matching the node name
                nodeName = nodeName.trim();
                // The trimmed node name is matched against the values below the node's element.
                valIns = NdPromDiffQueryUtil.findValuedInstanceByValue(curInsEnt, nodeName);
                if (valIns != null)
                {
                    selection.addElement(new TypedElementRef(valIns, TypedElementRef.KIND_VALUED));
                }
            }

            if (unmatchedSelections != null)
            {
                // A selection is unmatched when a non-empty name has no valued match, or when its
                // match has no difference. It is recorded only when the element holds a target of
                // this difference tree on targetSide.
                if ((valIns == null && nodeName != null && nodeName.length() > 0) 
                    || 
                    (valIns != null && NdPromDiffQueryUtil.resolveDifferenceType(difference, valIns, true) == -1))
                {
                    if (NdPromDiffQueryUtil.isInstantiationElementsAnyChildPresentInDiff(difference, curInsEnt, targetSide))
                    {
                        unmatchedSelections.addElement(curInsEnt);
                    }
                }
            }
        }
    }

    /**
     * Recursively checks whether the root element is or contains the target element, by identity (<code>==</code>).
     * @param rootIn the root element to search from
     * @param targetElement the target element to search for
     * @param inclMeta passed on to the recursive calls
     * @return boolean - whether the root element contains the target element
     */
    private static boolean containsElement(final Object rootIn, final Object targetElement, final boolean inclMeta)
    {
        Object root = rootIn;
        boolean bRet = false;
        // Matches by identity at each level and walks the children depth first. Objects that are
        // not elements match only themselves.
        if (root == targetElement)
        {
            bRet = true;
        }
        else
        {
            if (root instanceof NdInstantiationElement)
            {
                NdInstantiationElement element = (NdInstantiationElement)root;
                if (element.getElementCount() > 0)
                {
                    NdInstantiationElement elements[] = element.getElements();
                    for (int ext = 0; ext < elements.length; ext++)
                    {
                        bRet = containsElement(elements[ext], targetElement, inclMeta);
                        if (bRet)
                        {
                            break;
                        }
                    }
                }
            }
        }
        return bRet;                
    }

    /**
     * Get the template family from the given NdInstantiationElement
     * @param element
     * @return String template family
     */
    private static String getTemplateFamily(final NdInstantiationElement element)
    {
        if (element == null)
        {
            return null;
        }
        else
        {
            NdInstantiationElement parent = element;
            NdTemplate e = null;
            try
            {
                e = parent.getTemplate();
            }
            catch (@SuppressWarnings("unused") NdTemplateException ex)
            {
                // is ok
            }
            return getFamilyName(e);
        }
    }
    
    /**
     * Get the template family from the given NdTemplate
     * @param element
     * @return String template family, or null for valued templates
     */
    private static String getFamilyName(final NdTemplate element)
    {
        String bRet = null;
        if (element!= null && !(element.isValued()))
        {
            // Non-valued templates are assumed to be structured templates.
            NdStructuredTemplate sTemplate = (NdStructuredTemplate)element;
            bRet = sTemplate.getFamily();
        }
        return bRet;
    }

    /**
     * Collect visual diffs from the given introspector nodes
     *
     * @param currentDiff - the parent difference to find the differences under
     * @param diffs - The hashtable to append to hierarchically
     * @param displayElements - The introspector nodes used to find the diffs in the tree
     * @param targetSide - The target side that the introspector nodes were built from
     * @param skipTemplates - skip templates
     * @param includeAll - consider every non-list node
     */
    private static void collectVisualDiffs(
        final NdPromDiffQueryDifference currentDiff,
        final Hashtable diffs,
        final Object[] displayElements,
        final String targetSide,
        final boolean skipTemplates,
        final boolean includeAll)
    {
        NdPromDiffQueryDifference[] children = getChildDifferences(currentDiff);
        // A leaf difference contributes nothing.
        if (children != null && children.length != 0) {
            Object abInsNode;
            for (int i=0; i<displayElements.length;i++) {
                abInsNode = displayElements[i];
                if (!(abInsNode instanceof NdAbstractInstanceNode)) continue;

                NdAbstractInstanceListNode abstractList = null;
                NdAbstractInstanceNode     valuedNode = (NdAbstractInstanceNode)abInsNode;
                NdInstantiationElement     valuedNodeElem = (NdInstantiationElement)valuedNode.getInstantantiationElement();
                if (abInsNode instanceof NdAbstractInstanceListNode) {
                    abstractList = (NdAbstractInstanceListNode) abInsNode;
                } else if (valuedNode.hasSourceDefined() || includeAll
                        || !valuedNode.isSelectable() && Boolean.FALSE.toString().equals(valuedNode.getAttribute("samePage"))) {
                    NdPromDiffQueryDifference foundDiff = findCorrespondingDifferenceObject(currentDiff, valuedNodeElem, targetSide);
                    // The match may sit anywhere below currentDiff, not only among its direct
                    // children. currentDiff itself and differences that cannot be visualized are
                    // not recorded.
                    if (foundDiff != null && foundDiff != currentDiff && canVisualizeDifference(foundDiff, skipTemplates)) {
                        @SuppressWarnings("unchecked")
                        Vector existingOptions = (Vector)diffs.get(currentDiff);
                        if (existingOptions == null) {
                            existingOptions = new Vector();
                            diffs.put(currentDiff, existingOptions);
                        }
                         
                        // Duplicates are dropped and insertion order is kept. That order becomes
                        // the order of the select options.
                        if (!existingOptions.contains(foundDiff))
                            existingOptions.addElement(foundDiff);
                    }
                }

                // for lists and tables, continue with the list items
				if (abstractList != null)
				{
					NdPromDiffQueryDifference nextDiff = currentDiff;
                    NdPromDiffQueryDifference foundDiff = findCorrespondingDifferenceObject(currentDiff, valuedNodeElem, targetSide);
                    if (foundDiff != null && foundDiff != currentDiff && canVisualizeDifference(foundDiff, false)) {
    					@SuppressWarnings("unchecked")
                        Vector existingOptions = (Vector)diffs.get(currentDiff);
                        if (existingOptions == null) {
                            existingOptions = new Vector();
                            diffs.put(currentDiff, existingOptions);
                        }
                         
                        if (!existingOptions.contains(foundDiff))
                            existingOptions.addElement(foundDiff);

                        // Items of a visualizable list are recorded under that list's difference.
                        // Otherwise they are recorded under currentDiff.
                        nextDiff = foundDiff;
					}
                	
					Vector listModelNodes = new Vector();
                    int numItems = abstractList.getCount();
                    for (int extCount = 0; extCount < numItems; extCount++)
                    {
                    	listModelNodes.addElement(abstractList.getListItemNode(extCount));
                    }
                    
                    Object[] modelNodes = new Object[listModelNodes.size()];
                    listModelNodes.copyInto(modelNodes);
                    
                    // List items are all eligible in tables, in unselectable lists and in lists
                    // with samePage "false".
                    collectVisualDiffs(
                        nextDiff, 
                        diffs, 
                        modelNodes,
                        targetSide,
                        skipTemplates,
                        (abstractList instanceof NdTableNode || (!abstractList.isSelectable() || Boolean.FALSE.toString().equals(abstractList.getAttribute("samePage")))));
                }
				else if ((valuedNodeElem instanceof NdStructuredInstance || valuedNodeElem instanceof NdInstantiationList)
				        && !(valuedNode instanceof NdMetaphorNode))
				{
				    // continue with the display nodes of the sub structure
				    try
				    {
				        // Nested structures are expanded from their own display path. What they
				        // find stays under currentDiff, with includeAll off.
				        Object[] subNodes = createDisplayIntrospectorWithContext(valuedNodeElem,
				                new NdDefaultDisplayIntrospectorContext(0, valuedNode.getPath())).getDisplayElements();
				        if (subNodes != null && subNodes.length > 0)
				        {
				            collectVisualDiffs(currentDiff, diffs, subNodes, targetSide, skipTemplates, false);
				        }
				    }
				    catch (NdWrappedException ex)
				    {
				        // ignored
				    }
				}
            }
        }
    }

    /**
     * Get the target side display element from the given difference
     * @param rootIn
     * @param targetSide
     * @return - The display element found from the target difference or null if not found
     */
    private static NdInstantiationElement getDisplayElementForTarget(final NdPromDiffQueryDifference rootIn, final String targetSide)
    {
        NdInstantiationElement target = null;
        Object targetCur = getTargetElementFromDifference(rootIn, targetSide);
        // Targets that are not elements give null.
        if (targetCur instanceof NdInstantiationElement)
        {
            NdInstantiationElement curInsEnt = getDiffQueryDisplayElement((NdInstantiationElement)targetCur);
            target = curInsEnt;
        }
        return target;
    }

    /**
     * Finds the differences whose display element on either side is the given element or one of its children.
     * @param rootTarget the TARGET1 side element
     * @param rootMatch the TARGET2 side element
     * @param startIndex the index within differences of the current difference, which is skipped
     * @param differences the differences to search for related differences
     * @return Vector of matches
     */
    private static Vector findRelatedDifferences(final NdInstantiationElement rootTarget, final NdInstantiationElement rootMatch, final int startIndex, final NdPromDiffQueryDifference[] differences)
    {
        Vector bRet = new Vector(0);
        for (int ext = 0; ext < differences.length; ext++)
        {
            // skip the current difference, only its siblings are checked
            if (ext != startIndex)
            {
                NdInstantiationElement targetDiff1 = getDisplayElementForTarget(differences[ext], "TARGET1");
                NdInstantiationElement targetDiff2 = getDisplayElementForTarget(differences[ext], "TARGET2");
                // A sibling is related when its display element on either side is the given
                // element of that side or lies below it. The difference at startIndex is excluded.
                if ((targetDiff1 != null && (targetDiff1 == rootTarget || isChildOf(rootTarget, targetDiff1))) ||
                    (targetDiff2 != null && (targetDiff2 == rootMatch || isChildOf(rootMatch, targetDiff2))))
                {
                    bRet.addElement(differences[ext]);                                            
                }
            }
        }
        return bRet;
    }
    
    /**
     * Groups related leaf differences of the specified difference under new structured differences built
     * from the display elements of their targets.
     */
    private static void restructureStructuredDifference(final NdPromDiffQueryStructuredDifference currentDiff, final NdDisplayIntrospector introspector1, final NdDisplayIntrospector introspector2)
    {
        NdInstantiationElement rootTarget = getDisplayElementForTarget(currentDiff, "TARGET1");
        NdInstantiationElement rootMatch  = getDisplayElementForTarget(currentDiff, "TARGET2");
        // Grouping happens only when both sides of the parent have a display element.
        if (rootTarget != null && rootMatch != null) {
            NdPromDiffQueryDifference[] differences = getChildDifferences(currentDiff), complexDiff = null;    
            if (differences != null && differences.length > 0) 
            {
                Vector used = new Vector();
                Vector structuredChildDiffs = new Vector();
                Hashtable joins = new Hashtable();
                for (int ext = 0; ext < differences.length; ext++)
                {
                    // already processed it so skip over it                
                    if (used.contains(differences[ext]))
                    {
                        continue;
                    }
                    else if (getChildDifferences(differences[ext]) != null && differences[ext] instanceof NdPromDiffQueryStructuredDifference)
                    {
                        restructureStructuredDifference((NdPromDiffQueryStructuredDifference)differences[ext], introspector1, introspector2);
                    }
                    else if (getChildDifferences(differences[ext]) == null)
                    {
                    	Object targetDiff1 = getTargetElementFromDifference(differences[ext], "TARGET1");
                    	Object targetDiff2 = getTargetElementFromDifference(differences[ext], "TARGET2");
                        NdInstantiationElement parentDiff1 = null;
                        NdInstantiationElement parentDiff2 = null;
                        if (targetDiff1 instanceof NdInstantiationElement)
                        {
                            parentDiff1 = (NdInstantiationElement) targetDiff1;
                        }
                        if (targetDiff2 instanceof NdInstantiationElement)
                        {
                            parentDiff2 = (NdInstantiationElement) targetDiff2;
                        }
                        // The element of the display node chosen by the introspector is preferred.
                        // The nearest display element is the fallback. Without an introspector the
                        // raw target stays.
                        if (introspector1 != null)
                        {
                            NdInstantiationElement elem1 = findNodeElement(introspector1.getDisplayElements(), parentDiff1);
                            if (elem1 != null)
                            {
                                parentDiff1 = elem1;
                            }
                            else
                            {
                                parentDiff1 = getDiffQueryDisplayElement(parentDiff1);
                            }
                        }                                                
                        if (introspector2 != null)
                        {
                            NdInstantiationElement elem2 = findNodeElement(introspector2.getDisplayElements(), parentDiff2);
                            if (elem2 != null)
                            {
                                parentDiff2 = elem2;
                            }
                            else
                            {
                                parentDiff2 = getDiffQueryDisplayElement(parentDiff2);
                            }
                        }                        

                        // whether the display element is a structure backed by a prom instance with an item
                        boolean itemBacked1 = false, itemBacked2 = false;
                        // A side counts only when its display element is a structure, or a list
                        // outside any metaphor, that belongs to a prom instance with an item.
                        if (parentDiff1 instanceof NdStructuredInstance || (parentDiff1 instanceof NdInstantiationList && NdPromDiffQueryUtil.findMetaphorInstantiationElement(parentDiff1) == null))
                        {
                            NdPromInstance promInstance = findPromInstanceForInstantiationElement(parentDiff1);
                            if (promInstance != null && promInstance.getItem() != null)
                            {
                                itemBacked1 = true;
                            }
                        }                            
                        
                        if (parentDiff2 instanceof NdStructuredInstance || (parentDiff2 instanceof NdInstantiationList && NdPromDiffQueryUtil.findMetaphorInstantiationElement(parentDiff2) == null))
                        {
                            NdPromInstance promInstance = findPromInstanceForInstantiationElement(parentDiff2);
                            if (promInstance != null && promInstance.getItem() != null)
                            {
                                itemBacked2 = true;
                            }
                        } 
                        
                        // Grouping needs both sides backed by an item, or one backed side with the
                        // other absent. A display element equal to its side's root is never used
                        // as a group.
                        if ((itemBacked1 && itemBacked2 || itemBacked1 && parentDiff2 == null || itemBacked2 && parentDiff1 == null)
                            && (parentDiff1 == null || parentDiff1 != rootTarget)
                            && (parentDiff2 == null || parentDiff2 != rootMatch))
                        {
                            Vector relatedDiffs = findRelatedDifferences(parentDiff1, parentDiff2, ext, differences);                                        
                            NdInstantiationElement splitTarget = null;
                            // splitSide is the missing side when exactly one side is null. When
                            // both sides are present it is not used.
                            String splitSide = (parentDiff1 == null) ? "TARGET1" : "TARGET2";
                            
                            // find the missing side from a related difference
                            if (relatedDiffs.size() > 0 && (parentDiff1 == null || parentDiff2 == null))
                            {
                                NdInstantiationElement fromRelat;
                                for (int ext2 = 0; ext2 < relatedDiffs.size(); ext2++)
                                {
                                    if((fromRelat = getDisplayElementForTarget((NdPromDiffQueryDifference) relatedDiffs.elementAt(ext2), splitSide)) != null)
                                    {
                                        splitTarget = fromRelat;
                                        break;
                                    }
                                }
                            }

                            // otherwise look the missing side up by path, retrying with the parent element
                            if ((parentDiff1 == null || parentDiff2 == null) && splitTarget == null)
                            {
                                splitTarget = NdPromDiffQueryUtil.findMissingDiffQueryTargetElement(rootTarget, rootMatch, (parentDiff1 != null) ? parentDiff1:parentDiff2, splitSide);
                                if (splitTarget == null)
                                {
                                    if (parentDiff1 != null && parentDiff1.getParent() != null)
                                        parentDiff1 = parentDiff1.getParent();
                                    else if (parentDiff2 != null && parentDiff2.getParent() != null)
                                        parentDiff2 = parentDiff2.getParent();
                                    splitTarget = NdPromDiffQueryUtil.findMissingDiffQueryTargetElement(rootTarget, rootMatch, (parentDiff1 != null) ? parentDiff1:parentDiff2, splitSide);
                                }
                            }
                            if (splitTarget != null)
                            {
                                if ("TARGET1".equalsIgnoreCase(splitSide))
                                {
                                    parentDiff1 = splitTarget;
                                }
                                else if ("TARGET2".equalsIgnoreCase(splitSide))
                                {
                                    parentDiff2 = splitTarget;
                                }  
                                // Once the missing side is filled, the related set is recomputed
                                // against both elements.
                                relatedDiffs = findRelatedDifferences(parentDiff1, parentDiff2, ext, differences);
                            }
                            // No group is made for the pairs (root, root), (root, null) or (null,
                            // root).
                            if ((parentDiff1 != rootTarget || parentDiff2 != rootMatch) && 
                                (parentDiff1 != rootTarget || parentDiff2 != null) &&
                                (parentDiff1 != null || parentDiff2 != rootMatch))
                            {                            
                                if (relatedDiffs.size() > 0)
                                {                            
                                    Vector toRemove = new Vector(1);
                                    Vector toBeAdded = new Vector(1);
                                    for(int ext2 = 0; ext2 < relatedDiffs.size(); ext2++) 
                                    {
                                        NdPromDiffQueryDifference rDiff = (NdPromDiffQueryDifference) relatedDiffs.elementAt(ext2);
                                        // An already grouped related difference takes its whole
                                        // group along when every member of that group is related.
                                        // Otherwise only that difference is dropped from the set.
                                        if (used.contains(rDiff) && !toRemove.contains(rDiff))
                                        {
                                            NdPromDiffQueryDifference tempTopLevel = (NdPromDiffQueryDifference) joins.get(rDiff);
                                            if (tempTopLevel != null)
                                            {
                                                NdPromDiffQueryDifference[] segment = getChildDifferences(tempTopLevel);
                                                boolean layerComplete = true;
                                                for (int ext3 = 0; ext3 < segment.length; ext3++)
                                                {
                                                    if (!relatedDiffs.contains(segment[ext3]))
                                                    {
                                                        layerComplete = false;
                                                        break;
                                                    }                                                    
                                                }
                                                if (layerComplete)
                                                {
                                                    // take over the complete group instead of its members
                                                    toBeAdded.addElement(tempTopLevel);
                                                    for (int ext3 = 0; ext3 < segment.length; ext3++)
                                                    {
                                                        toRemove.addElement(segment[ext3]);
                                                    }
                                                    // The absorbed group is nested into the new one, so
                                                    // it leaves the top-level list.
                                                    structuredChildDiffs.removeElement(tempTopLevel);
                                                }
                                                else
                                                {
                                                    toRemove.addElement(rDiff);
                                                }
                                            }
                                        }
                                    }
                                    for (int ext2 = 0; ext2 < toRemove.size(); ext2++)
                                    {
                                        relatedDiffs.removeElement(toRemove.elementAt(ext2));
                                    }
                                    for (int ext2 = 0; ext2 < toBeAdded.size(); ext2++)
                                    {
                                        relatedDiffs.addElement(toBeAdded.elementAt(ext2));
                                    }
                                }
                                // The current difference is added last, after its related
                                // siblings.
                                relatedDiffs.addElement(differences[ext]);
                                // A lone difference whose own target already is the group element
                                // needs no wrapper. It is not marked used, so it keeps its
                                // original place.
                                if(relatedDiffs.size() == 1 && (getTargetElementFromDifference(differences[ext], "TARGET1") == parentDiff1 || getTargetElementFromDifference(differences[ext], "TARGET2") == parentDiff2))
                                {
                                    // no grouping needed
                                    continue;
                                }
                                NdPromDiffQueryDifference[] relateDiffsArray = new NdPromDiffQueryDifference[relatedDiffs.size()];
                                relatedDiffs.copyInto(relateDiffsArray);
                                NdPromDiffQueryStructuredDifference restructSuperDiff = new NdPromDiffQueryStructuredDifference(parentDiff1, parentDiff2, null, -1, relateDiffsArray);
                                
                                for(int ext2 = 0; ext2 < relatedDiffs.size(); ext2++)
                                {
                                    // Members marked used are skipped by later iterations and left
                                    // out of the rebuilt list.
                                    used.addElement(relatedDiffs.elementAt(ext2));
                                }
                                
                                structuredChildDiffs.addElement(restructSuperDiff);
                                
                                // remember the group of each grouped difference
                                for(int ext2 = 0; ext2 < relateDiffsArray.length; ext2++)
                                {
                                    // joins maps each member to its group, so a later group can
                                    // absorb the whole group.
                                    joins.put(relateDiffsArray[ext2], restructSuperDiff);
                                }                                    
                            }
                        }
                    }
                }
                // The rebuilt list puts the groups first, in creation order, followed by the
                // ungrouped differences in their original order. Nothing changes when no group was
                // made.
                if (used.size() > 0)
                {
                    Vector xSorts = new Vector();
                    for (int ext = 0; ext < structuredChildDiffs.size(); ext++)
                    {
                        xSorts.addElement(structuredChildDiffs.elementAt(ext));
                    }
                    for (int ext = 0; ext < differences.length; ext++)
                    {
                        if (!used.contains(differences[ext]))
                        {
                            xSorts.addElement(differences[ext]);                            
                        }
                    }                      
                    complexDiff = new NdPromDiffQueryDifference[xSorts.size()];
                    xSorts.copyInto(complexDiff);
                    currentDiff.setDifferences(complexDiff);
                }
            }
        }
    }

    /**
     * Find Display Element for the given nodes and element
     *
     * @param displayElements - The display elements to search for a matching element
     * @param iteratorSearch - The element to search for
     * @return The matching NdInstantiationElement otherwise null when matching element not found
     */
    
    private static NdInstantiationElement findNodeElement(final Object[] displayElements, final NdInstantiationElement iteratorSearch)
    {
        NdInstantiationElement bRet = null;
        NdAbstractInstanceNode bInsNode = findMatchingNode(displayElements, null, iteratorSearch);
        if (bInsNode != null)
        {
            bRet = (NdInstantiationElement) bInsNode.getInstantantiationElement();
        }
        return bRet;
    }


    /**
     * Searches for the node to display for the given element
     *
     * @param displayElements   - The display elements to search
     * @param recordBack - the candidate node found so far, may be null
     * @param iteratorSearch - The element to search for
     * @return The matching NdAbstractInstanceNode otherwise null when matching node not found
     */
    private static NdAbstractInstanceNode findMatchingNode(final Object[] displayElements, NdAbstractInstanceNode recordBack, final NdInstantiationElement iteratorSearch)
    {
        Object editNodeRef;
        NdAbstractInstanceNode bInsNode = null;
        // recordBack is reassigned locally, so updates made while following a containing sibling
        // carry into the recursive calls below it.
        for (int i=0; i<displayElements.length; i++) {
            editNodeRef = displayElements[i];
            if (!(editNodeRef instanceof NdAbstractInstanceNode)) continue;

            NdAbstractInstanceNode iteratorSort = (NdAbstractInstanceNode)(editNodeRef);
            NdInstantiationElement instElem1 = (NdInstantiationElement) iteratorSort.getInstantantiationElement();
            if (containsElement(instElem1, iteratorSearch, false)) {
                if (iteratorSort instanceof NdAbstractInstanceListNode)
                {
                    NdAbstractInstanceListNode insList = (NdAbstractInstanceListNode) iteratorSort;
                    // A list shown on another page replaces the candidate, so the result is the
                    // deepest separate-page node on the path to the element.
                    if (Boolean.FALSE.toString().equals(insList.getAttribute("samePage")))
                    {
                        recordBack = insList;
                    }
                    int listCount = insList.getCount();
                    Object[] listNodes = new Object[listCount];
                    for (int i0 = 0; i0 < listCount; i0++) {
                        listNodes[i0] = insList.getListItemNode(i0);
                    }
                    bInsNode = findMatchingNode(listNodes, recordBack, iteratorSearch);
                    if (bInsNode != null)
                    {                        
                        return bInsNode;
                    }                    
                }
                else
                {
                    // The first non-list node reached becomes the candidate, and later only
                    // separate-page nodes replace it.
                    if (recordBack == null || Boolean.FALSE.toString().equals(iteratorSort.getAttribute("samePage")))
                    {
                        recordBack = iteratorSort;
                    }
                    // On reaching the element the candidate is returned instead of the element's
                    // own node.
                    if (iteratorSort.getInstantantiationElement() == iteratorSearch)
                    {
                        bInsNode = (recordBack != null) ? recordBack : iteratorSort;
                        break;
                    }
                    else if (!(iteratorSort instanceof NdMetaphorNode) && (instElem1 instanceof NdStructuredInstance || instElem1 instanceof NdInstantiationList))
                    {
                        // Iterate over the sub structure to check for matches
                        NdDisplayIntrospector introspector = null;
                        try
                        {
                            introspector = createDisplayIntrospectorWithContext(instElem1, new NdDefaultDisplayIntrospectorContext(0, iteratorSort.getPath()));
                        }
                        catch (NdWrappedException ex)
                        {
                            // ignored
                        }
                        if  (introspector != null)
                        {
                            Object[] refNodes = introspector.getDisplayElements();
                            if (refNodes != null && refNodes.length > 0)
                            {
                                bInsNode = findMatchingNode(refNodes, recordBack, iteratorSearch);
                                if(bInsNode != null) {
                                    return bInsNode;
                                }
                            }
                        }
                    }
                }
            }
        }
        return bInsNode;
    }

    /**
     * Reorders the differences in place so that added and deleted element differences come last.
     * @param unsorts the differences to be reordered
     */
    private static void partitionDifferencesByKind(final NdPromDiffQueryDifference[] unsorts)
    {
        ArrayList targets = new ArrayList();
        ArrayList sepe = new ArrayList();
        for (int ext = 0; ext < unsorts.length; ext++)
        {
            // Stable partition: for example [D1, Add, D2, Del] becomes [D1, D2, Add, Del].
            if (unsorts[ext] instanceof NdPromDiffQueryElementDeleted || 
                unsorts[ext] instanceof NdPromDiffQueryElementAdded)
            {
                sepe.add(unsorts[ext]);
            }
            else
            {
                targets.add(unsorts[ext]);
            }
        }
        
        System.arraycopy(targets.toArray(), 0, unsorts, 0, targets.size());
        System.arraycopy(sepe.toArray(), 0, unsorts, targets.size(), sepe.size());
    }
}
