/*
 * Turns the result items of a comparison query into an HTML table or a tree of RMA data nodes, and
 * counts the differences of each kind. Every public entry point first stores the target
 * configurations in targetConfigs, and getTargetConfig, the column headers and subclass hooks read
 * them while that call runs, so two calls must not overlap on one instance. Both renderers walk
 * result items and then nested differences depth first. They push a child's index onto a shared
 * idNodes vector before recursing and pop it afterwards, so each difference's id is its index
 * path. Per target, subclass hooks supply the type data, link paths and link markup.
 */
package com.quarilix.rma;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.query.NdRomQueryResultItem;
import com.quarilix.template.repository.query.NdRomQueryResultSet;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryConfig;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryConstants;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryTargetConfig;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryUtil;
import com.quarilix.util.NdIOUtil;

import java.io.IOException;
import java.util.Vector;

/**
 * Base of the comparison query generators. It walks the result items of a comparison query,
 * whose result objects are differences that may nest further differences, and renders them
 * either as an HTML table (generateDiffQueryResults) or as a tree of
 * NdRmaComparisonQueryResultDiffItemData (forEachDiffQueryResultItemForRMA). It also counts
 * the differences of each kind. Subclasses supply what depends on where they run: the current
 * project, the hyper links of the targets and the typing of target items.
 * <p/>
 * A difference is identified by the index of its result item followed by the child indexes
 * down to it, joined with "_" (see NdPromDiffQueryUtil.convertIdToDifferenceObject).
 */
public abstract class NdDiffQueryGenerator implements NdPromDiffQueryConstants
{
    /**
     * Image paths used in the generated page; subclasses set them.
     */
    protected String collapseImagePath;
    protected String expandImagePath;
    protected String collapseAllImagePath;
    protected String expandAllImagePath;
    protected String showStorageNameImagePath;
    protected String hideStorageNameImagePath;
    protected String saveReportImagePath;
    protected String printReportImagePath;
    protected String showImagePath;
    protected String folderImagePath;
    protected String hideImagePath;
    protected String emptyImagePath;
    protected String generalDiffNodeImagePath;
    protected String visualDiffImagePath;

    /**
     * The configurations passed to the most recent entry point: index 0 is target 1 and index 1 is
     * target 2.
     */
    private NdPromDiffQueryTargetConfig[] targetConfigs;

    protected NdDiffQueryGenerator()
    {
    }

    /**
     * The project the compared items are locked and typed in.
     */
    protected abstract NdPromProject getCurrentPromProject();

    /**
     * Decorates the text of a target. The HTML page passes the display text, the target name
     * and link path joined by ";", and the target element; the RMA data passes the target name,
     * the link path and the target element.
     */
    protected abstract String createHyperLink(String text, String hyperLink, Object targetElement);

    /**
     * Configuration of the first target of the comparison being generated, null before one is
     * given.
     */
    protected NdPromDiffQueryTargetConfig getDiffQueryTarget1Config()
    {
        return getTargetConfig(0);
    }

    /**
     * Configuration of the second target of the comparison being generated, null before one is
     * given.
     */
    protected NdPromDiffQueryTargetConfig getDiffQueryTarget2Config()
    {
        return getTargetConfig(1);
    }

    /**
     * Returns null for a missing array or an index past its end. For example, a one-element array
     * gives null for target 2, and getTargetHeader then falls back to a numbered label.
     */
    private NdPromDiffQueryTargetConfig getTargetConfig(int index)
    {
        if (targetConfigs == null || targetConfigs.length <= index)
            return null;
        return targetConfigs[index];
    }

    /**
     * Whether the difference can be shown side by side by its metaphor. Templates are compared
     * visually only by the RMA.
     */
    protected boolean isCurrentDiffItemSupportsVisualDifference(NdPromDiffQueryDifference difference)
    {
        // Passes true unless isNGRma is true, which keeps template comparisons visual only when
        // running as the RMA.
        return NdPromDiffQueryUtil.canVisualizeDifference(difference, !isNGRma());
    }

    /**
     * The base answers false; a subclass that runs as the RMA overrides it.
     */
    protected boolean isNGRma()
    {
        return false;
    }

    /**
     * The path a link to the item opens: its location.
     */
    protected String getPromItemLinkPath(NdPromItem promItem, String itemText)
    {
        // itemText is ignored here and is there for overrides that build paths from the shown
        // text.
        return promItem.getLocation().toString();
    }

    /**
     * Sets the type, sub type and content type that getItemType, getItemSubType and
     * getItemContentType report for the given target element. This base knows no types.
     */
    protected void setTypeSubTypeAndContentType(Object entry, NdPromProject promProject)
    {
    }

    /**
     * -1 stands for an unknown type; fillTargetData writes it out as the string "-1".
     */
    protected int getItemType()
    {
        return -1;
    }

    protected int getItemSubType()
    {
        return -1;
    }

    protected int getItemContentType()
    {
        return -1;
    }

    /**
     * While this is false, fillTargetData leaves the sub-instance path, the section name and the
     * instance location unset.
     */
    protected boolean isSeparateStoredSubInstance()
    {
        return false;
    }

    protected String getSubInstancePath()
    {
        return null;
    }

    public String getSubInstanceSectionName()
    {
        return null;
    }

    protected String getInstanceLocation()
    {
        return null;
    }

    /**
     * Whether the target text made by the last createHyperLink call is a link.
     */
    protected boolean getTargetItemHyperLink(String targetName)
    {
        // targetName is "TARGET1" or "TARGET2" as passed by fillTargetData, and the base never
        // reports a link.
        return false;
    }

    ////////////////////////////////////////////////////////////////////////
    // counts

    public int getAdditionsCount(NdPromDiffQueryDifference[] differences, Vector visibleElements, boolean inclNestedMetaphors)
    {
        // -1 fills the second kind slot, so only additions are matched.
        return countDifferences(differences, DIFFERENCE_ADDED, -1, visibleElements, inclNestedMetaphors);
    }

    public int getDeletionsCount(NdPromDiffQueryDifference[] differences, Vector visibleElements, boolean inclNestedMetaphors)
    {
        return countDifferences(differences, DIFFERENCE_DELETED, -1, visibleElements, inclNestedMetaphors);
    }

    /**
     * Type changes count as modifications.
     */
    public int getModificationsCount(NdPromDiffQueryDifference[] differences, Vector visibleElements, boolean inclNestedMetaphors)
    {
        return countDifferences(differences, DIFFERENCE_MODIFIED, DIFFERENCE_TYPE_CHANGED, visibleElements, inclNestedMetaphors);
    }

    public int getOrderChangeCount(NdPromDiffQueryDifference[] differences, Vector visibleElements, boolean inclNestedMetaphors)
    {
        return countDifferences(differences, DIFFERENCE_ORDER_CHANGED, -1, visibleElements, inclNestedMetaphors);
    }

    /**
     * Counts the innermost differences of the given kinds: a difference with nested differences
     * is counted through them. With visible elements given, only differences on an instantiation
     * element that one of them shows are counted; differences on other targets always count.
     */
    private int countDifferences(NdPromDiffQueryDifference[] differences, int type, int otherType,
                                 Vector visibleElements, boolean inclNestedMetaphors)
    {
        // A null array counts as 0, and null entries are skipped.
        int count = 0;
        if (differences == null)
            return count;
        for (int i = 0; i < differences.length; i++)
        {
            NdPromDiffQueryDifference difference = differences[i];
            if (difference == null)
                continue;
            // A parent with children is never counted itself, only its leaves. For example, a
            // modified folder holding two additions and one deletion adds 2 additions, 1 deletion
            // and no modification.
            NdPromDiffQueryDifference[] children = NdPromDiffQueryUtil.getChildDifferences(difference);
            if (children != null && children.length > 0)
            {
                count += countDifferences(children, type, otherType, visibleElements, inclNestedMetaphors);
            }
            else if ((difference.getDifferenceType() == type || difference.getDifferenceType() == otherType) &&
                     isDifferenceVisible(difference, visibleElements, inclNestedMetaphors))
            {
                count++;
            }
        }
        return count;
    }

    /**
     * Without visibleElements everything is visible. Otherwise each target that is an
     * instantiation element must be found in a visible element. If target 1 is such an element
     * that is not shown and target 2 is a ROM entry, the result is false, because a target on an
     * instantiation was seen and none matched.
     */
    private boolean isDifferenceVisible(NdPromDiffQueryDifference difference, Vector visibleElements, boolean inclNestedMetaphors)
    {
        if (visibleElements == null)
            return true;
        Object[] targets = {difference.getTargetElement1(), difference.getTargetElement2()};
        boolean onInstantiation = false;
        for (int t = 0; t < targets.length; t++)
        {
            if (targets[t] instanceof NdInstantiationElement)
            {
                onInstantiation = true;
                for (int i = 0; i < visibleElements.size(); i++)
                {
                    if (NdPromDiffQueryUtil.isInstantiationElementExistIn(visibleElements.elementAt(i),
                            (NdInstantiationElement) targets[t], inclNestedMetaphors))
                        return true;
                }
            }
        }
        return !onInstantiation;
    }

    /**
     * Counts all differences of the result items by kind.
     */
    public NdRmaComparisonQueryResultSummaryInfo getComparisonQuerySummaryInfo(NdPromDiffQueryConfig config,
            NdPromDiffQueryTargetConfig[] configs, NdRomQueryResultItem[] resultItems)
    {
        // Stored even though the counts below do not read it, so the hooks see the current
        // targets.
        this.targetConfigs = configs;
        Vector collected = new Vector();
        // Flattens the result item tree, including its child items, into one array. Nested
        // differences inside each difference are reached later by countDifferences.
        collectDifferences(resultItems, collected);
        NdPromDiffQueryDifference[] differences = new NdPromDiffQueryDifference[collected.size()];
        collected.copyInto(differences);
        // null visibleElements makes every difference visible, so inclNestedMetaphors does not
        // matter here.
        return new NdRmaComparisonQueryResultSummaryInfo(
            getAdditionsCount(differences, null, false),
            getDeletionsCount(differences, null, false),
            getModificationsCount(differences, null, false),
            getOrderChangeCount(differences, null, false));
    }

    /**
     * Depth first, parent before children. An item whose result object is not a difference is
     * skipped, but its child items are still searched.
     */
    private static void collectDifferences(NdRomQueryResultItem[] resultItems, Vector differences)
    {
        if (resultItems == null)
            return;
        for (int i = 0; i < resultItems.length; i++)
        {
            Object resultObject = resultItems[i].getResultObject();
            if (resultObject instanceof NdPromDiffQueryDifference)
                differences.addElement(resultObject);
            collectDifferences(resultItems[i].getChildren(), differences);
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // RMA data

    /**
     * Appends one "QueryResultItem" node per result item to dataRoot. Under each, a
     * "differenceItems" node holds a "differenceItem" node per difference, and each difference
     * with nested differences holds them the same way.
     */
    public void forEachDiffQueryResultItemForRMA(NdRmaComparisonQueryResultDiffItemData dataRoot,
            NdRomQueryResultItem[] resultItems, NdPromDiffQueryTargetConfig[] configs, NdPromDiffQueryConfig config)
    {
        // Stored before the null check so that hooks see the current targets even when there are
        // no items.
        this.targetConfigs = configs;
        if (resultItems == null)
            return;
        for (int i = 0; i < resultItems.length; i++)
        {
            // Every result item gets a node, even one whose result object is not a difference; its
            // differenceItems node then stays empty.
            NdRmaComparisonQueryResultDiffItemData itemData =
                new NdRmaComparisonQueryResultDiffItemData("QueryResultItem", null);
            dataRoot.appendDiffItemData(itemData);
            // Each item's id path starts from its own index.
            Vector idNodes = new Vector();
            idNodes.addElement(new Integer(i));
            appendResultItem(itemData, resultItems[i], idNodes);
        }
    }

    private void appendResultItem(NdRmaComparisonQueryResultDiffItemData itemData, NdRomQueryResultItem resultItem, Vector idNodes)
    {
        // Always appended, so readers of the tree can rely on a differenceItems child under each
        // result item.
        NdRmaComparisonQueryResultDiffItemData differenceItems =
            new NdRmaComparisonQueryResultDiffItemData("differenceItems", null);
        itemData.appendDiffItemData(differenceItems);
        if (resultItem.getResultObject() instanceof NdPromDiffQueryDifference)
        {
            appendDifference(differenceItems, (NdPromDiffQueryDifference) resultItem.getResultObject(), idNodes);
        }
    }

    private void appendDifference(NdRmaComparisonQueryResultDiffItemData differenceItems,
                                  NdPromDiffQueryDifference difference, Vector idNodes)
    {
        NdRmaComparisonQueryResultDiffItemData data =
            new NdRmaComparisonQueryResultDiffItemData("differenceItem", difference);
        differenceItems.appendDiffItemData(data);

        // The id comes from the current path. For example, the third child of the first child of
        // result item 2 has the path [2, 0, 2] and the id "2_0_2".
        data.setCurrentRSDiffItemId(NdPromDiffQueryUtil.generateDiffIdUsingIndexList(idNodes));
        data.setCurrentRSItemDiffType(new Integer(difference.getDifferenceType()));
        data.setCurrentRSItemDiffText(getDifferenceText(difference));
        data.setIsVisualDifferenceFlag(isCurrentDiffItemSupportsVisualDifference(difference));
        // The target's position in its parent list, or -1 when it is not an instantiation element
        // inside a list.
        data.setListItemIndexTarget1(getListItemIndex(difference.getTargetElement1()));
        data.setListItemIndexTarget2(getListItemIndex(difference.getTargetElement2()));
        // fillTargetData returns without changes for a null target, so that side's data stays at
        // its defaults.
        fillTargetData(data.getTarget1Data(), "TARGET1", difference.getTargetElement1());
        fillTargetData(data.getTarget2Data(), "TARGET2", difference.getTargetElement2());

        NdPromDiffQueryDifference[] children = NdPromDiffQueryUtil.getChildDifferences(difference);
        if (children != null && children.length > 0)
        {
            // Marks that nested differences follow in the child differenceItems node.
            data.setDiffItemDetailFlag(true);
            NdRmaComparisonQueryResultDiffItemData childItems =
                new NdRmaComparisonQueryResultDiffItemData("differenceItems", null);
            data.appendDiffItemData(childItems);
            for (int i = 0; i < children.length; i++)
            {
                // The index is pushed before recursing and popped afterwards, so the shared vector
                // holds exactly the path to each child. Without the pop, a later sibling would get
                // an id that extends the previous sibling's path.
                idNodes.addElement(new Integer(i));
                appendDifference(childItems, children[i], idNodes);
                idNodes.removeElementAt(idNodes.size() - 1);
            }
        }
    }

    private static int getListItemIndex(Object targetElement)
    {
        if (targetElement instanceof NdInstantiationElement)
        {
            NdInstantiationElement parent = ((NdInstantiationElement) targetElement).getParent();
            if (parent instanceof NdInstantiationList)
                return ((NdInstantiationList) parent).indexOf((NdInstantiationElement) targetElement);
        }
        return -1;
    }

    private void fillTargetData(NdRmaComparisonQueryResultTargetData targetData, String targetName, Object targetElement)
    {
        if (targetElement == null)
            return;
        // Set first, because getLinkPath below falls back to this name.
        targetData.currentRSItemTargetName = getTargetText(targetElement);
        if (targetElement instanceof NdRomEntry)
        {
            NdRomEntry entry = (NdRomEntry) targetElement;
            targetData.currentRSItemTargetLocation = entry.getLocation().toString();
            targetData.currentRSItemTargetStorageName = entry.getStorageName();
        }
        targetData.targetDispPath = NdPromDiffQueryUtil.getDiffQueryTargetElementDisplayPath(targetElement);

        // Must run before the three getters, which take no argument and report only what this call
        // stored. The project comes from getCurrentPromProject on each target.
        setTypeSubTypeAndContentType(targetElement, getCurrentPromProject());
        targetData.type = String.valueOf(getItemType());
        targetData.subType = String.valueOf(getItemSubType());
        targetData.contentType = String.valueOf(getItemContentType());
        targetData.setupTypeSubTypeAttribute = true;
        targetData.isSeparateStoredSubInstance = isSeparateStoredSubInstance();
        if (targetData.isSeparateStoredSubInstance)
        {
            targetData.subInstancePath = getSubInstancePath();
            targetData.subInstanceSectionName = getSubInstanceSectionName();
            targetData.instanceLocation = getInstanceLocation();
        }

        // Here the text is the target name and the link path is separate, unlike the HTML page,
        // which passes the display text and "TARGETn;path".
        targetData.hyperLinkText = createHyperLink(targetName, getLinkPath(targetElement, targetData.currentRSItemTargetName), targetElement);
        // Called right after createHyperLink, because it reports on the link that call just made.
        targetData.hasHyperLink = getTargetItemHyperLink(targetName);
    }

    /**
     * PROM items go through the overridable hook, ROM entries use their location, and anything
     * else uses its display path, or the given text when that path is empty.
     */
    private String getLinkPath(Object targetElement, String text)
    {
        if (targetElement instanceof NdPromItem)
            return getPromItemLinkPath((NdPromItem) targetElement, text);
        if (targetElement instanceof NdRomEntry)
            return ((NdRomEntry) targetElement).getLocation().toString();
        String displayPath = NdPromDiffQueryUtil.getDiffQueryTargetElementDisplayPath(targetElement);
        return displayPath.length() > 0 ? displayPath : text;
    }

    /**
     * ROM entries show their display name, or their storage name when reading it throws. Other
     * elements use the utility display name and fall back to String.valueOf when it is empty.
     */
    private static String getTargetText(Object targetElement)
    {
        if (targetElement instanceof NdRomEntry)
        {
            NdRomEntry entry = (NdRomEntry) targetElement;
            try
            {
                return entry.getDisplayName();
            }
            catch (NdRomException e)
            {
                // an entry whose display name cannot be read is shown by its storage name
                return entry.getStorageName();
            }
        }
        String name = NdPromDiffQueryUtil.getDiffQueryTargetElementDisplayName(targetElement);
        if (name.length() == 0)
            name = String.valueOf(targetElement);
        return name;
    }

    /**
     * Unknown difference types map to the DiffQueryInvalid key, and each message is formatted with
     * the difference's name as its only argument.
     */
    private static String getDifferenceText(NdPromDiffQueryDifference difference)
    {
        String key;
        switch (difference.getDifferenceType())
        {
            case DIFFERENCE_ADDED:          key = "DiffQueryAdded"; break;
            case DIFFERENCE_DELETED:        key = "DiffQueryDeleted"; break;
            case DIFFERENCE_TYPE_CHANGED:   key = "DiffQueryTypeChanged"; break;
            case DIFFERENCE_MODIFIED:       key = "DiffQueryModified"; break;
            case DIFFERENCE_ORDER_CHANGED:  key = "DiffQueryOrderChanged"; break;
            default:                        key = "DiffQueryInvalid"; break;
        }
        return NdStrings.formatOne(key, difference.getName());
    }

    ////////////////////////////////////////////////////////////////////////
    // HTML page

    /**
     * Renders the differences of the result set as an HTML table: a tool bar, a header with the
     * first targetColumns targets, the summary counts, then one row per difference, nested
     * differences indented under their parent.
     *
     * @exception IOException if the page cannot be written
     */
    public String generateDiffQueryResults(NdRomQueryResultSet resultSet, NdPromDiffQueryTargetConfig[] configs,
            NdPromDiffQueryConfig config, int targetColumns) throws IOException
    {
        this.targetConfigs = configs;
        NdRomQueryResultItem[] resultItems = resultSet.getResults();
        // The summary is counted over all differences, with no visibility filter, before any row
        // is written.
        NdRmaComparisonQueryResultSummaryInfo summary = getComparisonQuerySummaryInfo(config, configs, resultItems);

        StringBuffer page = new StringBuffer();
        page.append("<table class='diffQueryResults' cellspacing='0' cellpadding='2'>\n");

        // One difference column plus one per target; with 2 targets the colspan is 3.
        page.append("<tr class='diffQueryToolbar'><td colspan='").append(targetColumns + 1).append("'>");
        appendImage(page, expandAllImagePath, NdStrings.getString("DiffQueryExpandAll"));
        appendImage(page, collapseAllImagePath, NdStrings.getString("DiffQueryCollapseAll"));
        appendImage(page, showStorageNameImagePath, NdStrings.getString("DiffQueryShowStorageName"));
        appendImage(page, hideStorageNameImagePath, NdStrings.getString("DiffQueryHideStorageName"));
        appendImage(page, saveReportImagePath, NdStrings.getString("DiffQuerySaveReport"));
        appendImage(page, printReportImagePath, NdStrings.getString("DiffQueryPrintReport"));
        page.append("</td></tr>\n");

        page.append("<tr class='diffQueryHeader'><th>").append(encode(NdStrings.getString("DiffQueryDifference"))).append("</th>");
        // targetColumns may exceed the configured targets, in which case getTargetHeader falls
        // back to a numbered label.
        for (int t = 0; t < targetColumns; t++)
        {
            page.append("<th>").append(encode(getTargetHeader(t))).append("</th>");
        }
        page.append("</tr>\n");

        page.append("<tr class='diffQuerySummary'><td colspan='").append(targetColumns + 1).append("'>");
        appendImage(page, hideImagePath, NdStrings.getString("DiffQueryHideSummary"));
        page.append(encode(NdStrings.formatFour("DiffQuerySummary",
            String.valueOf(summary.getAdditions()), String.valueOf(summary.getDeletions()),
            String.valueOf(summary.getModifications()), String.valueOf(summary.getOrderChanges()))));
        page.append("</td></tr>\n");

        // Null results still give the tool bar, the header and a summary of zeros.
        if (resultItems != null)
        {
            for (int i = 0; i < resultItems.length; i++)
            {
                // A fresh path per result item, starting at the item's index.
                Vector idNodes = new Vector();
                idNodes.addElement(new Integer(i));
                appendResultRows(page, resultItems[i], idNodes, targetColumns);
            }
        }
        page.append("</table>\n");
        return page.toString();
    }

    private void appendResultRows(StringBuffer page, NdRomQueryResultItem resultItem, Vector idNodes, int targetColumns)
    {
        if (resultItem.getResultObject() instanceof NdPromDiffQueryDifference)
        {
            appendDifferenceRows(page, (NdPromDiffQueryDifference) resultItem.getResultObject(), idNodes, 0, targetColumns);
        }
    }

    private void appendDifferenceRows(StringBuffer page, NdPromDiffQueryDifference difference, Vector idNodes,
                                      int depth, int targetColumns)
    {
        NdPromDiffQueryDifference[] children = NdPromDiffQueryUtil.getChildDifferences(difference);
        boolean hasChildren = children != null && children.length > 0;
        String id = NdPromDiffQueryUtil.generateDiffIdUsingIndexList(idNodes);

        // The row id is "diff_" followed by the path id, and the CSS class is "diffType" followed
        // by the numeric difference type.
        page.append("<tr id='diff_").append(id).append("' class='diffType").append(difference.getDifferenceType()).append("'>");
        // Indented 16 pixels per level; depth 2 gives 32px.
        page.append("<td style='padding-left:").append(depth * 16).append("px'>");
        // A collapse image marks rows with children, and the empty image keeps the rest aligned.
        appendImage(page, hasChildren ? collapseImagePath : emptyImagePath, "");
        appendImage(page, isCurrentDiffItemSupportsVisualDifference(difference) ? visualDiffImagePath : generalDiffNodeImagePath, "");
        page.append(encode(getDifferenceText(difference)));
        page.append("</td>");

        Object[] targets = {difference.getTargetElement1(), difference.getTargetElement2()};
        for (int t = 0; t < targetColumns; t++)
        {
            page.append("<td>");
            // Only two targets exist, so any column past the second shows the empty image.
            Object target = t < targets.length ? targets[t] : null;
            if (target != null)
            {
                if (target instanceof NdPromDirectory)
                    appendImage(page, folderImagePath, "");
                String text = getTargetText(target);
                String targetName = "TARGET" + (t + 1);
                // The hook's output is appended without encode, so any escaping is up to the
                // subclass.
                page.append(createHyperLink(text, targetName + ";" + getLinkPath(target, text), target));
            }
            else
            {
                appendImage(page, emptyImagePath, "");
            }
            page.append("</td>");
        }
        page.append("</tr>\n");

        // Children are written right after their parent, one level deeper, with the same push and
        // pop of the index path as the RMA tree.
        if (hasChildren)
        {
            for (int i = 0; i < children.length; i++)
            {
                idNodes.addElement(new Integer(i));
                appendDifferenceRows(page, children[i], idNodes, depth + 1, targetColumns);
                idNodes.removeElementAt(idNodes.size() - 1);
            }
        }
    }

    /**
     * Header of a target column: its item, folder or project location, and its version.
     */
    private String getTargetHeader(int index)
    {
        // With no configuration for this index, the header becomes a numbered label, such as 2 for
        // index 1.
        NdPromDiffQueryTargetConfig config = getTargetConfig(index);
        if (config == null)
            return NdStrings.formatOne("DiffQueryTarget", String.valueOf(index + 1));
        String location = config.getItemLocation();
        // The item location comes first, then the folder, then the project, whichever is the first
        // that is not blank.
        if (!NdRMAUtil.isNotBlank(location))
            location = config.getFolderLocation();
        if (!NdRMAUtil.isNotBlank(location))
            location = config.getProjectLocation();
        String version = NdPromDiffQueryUtil.getLocalizedStringForVersionId(config.getVersion());
        // A null version is shown as an empty string.
        return NdStrings.formatTwo("DiffQueryTargetHeader", location, version == null ? "" : version);
    }

    private static void appendImage(StringBuffer page, String imagePath, String title)
    {
        // A null path writes nothing, so an image path that a subclass leaves unset simply drops
        // that image. An empty title leaves out the title attribute.
        if (imagePath == null)
            return;
        page.append("<img src='").append(encode(imagePath)).append("'");
        if (title.length() > 0)
            page.append(" title='").append(encode(title)).append("'");
        page.append("/>");
    }

    private static String encode(String text)
    {
        // null becomes an empty string before escaping, so callers may pass missing strings.
        return NdIOUtil.encodeHtmlString(text == null ? "" : text);
    }
}
