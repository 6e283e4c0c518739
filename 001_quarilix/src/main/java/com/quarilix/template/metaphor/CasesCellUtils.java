/*
 * Reads, writes, creates, moves and removes decision-case cells stored under a root element at
 * "casesInfo.condition cells" or "casesInfo.action cells". It converts each structured list entry
 * to and from a CasesCellInfo through four keyed string values. A cell type of 0 selects the
 * condition list and any other value the action list. Readers store that type in the info's index
 * field, and updateCell and createCell read it back from there to pick the list. The remaining
 * helpers walk up the parent chain from an editor element, matching template reference strings, to
 * find the enclosing cell, its cases owner or a cell group.
 */
package com.quarilix.template.metaphor;

import com.quarilix.repository.naming.NdReference;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdValuedInstance;

import java.util.Vector;

public final class CasesCellUtils {

    private CasesCellUtils() {
    }

    //-- constants for use with lookup & create
    private static final String NAME_KEY = "name";
    /**
     * Child keys of each cell entry. They are appended to a cell path such as "casesInfo.action
     * cells[2]." or looked up relative to a cell instance.
     */
    private static final String DISPLAY_NAME_KEY = "displayName";
    private static final String PROPERTY_KEY = "property";
    private static final String TYPE_KEY = "type";

  /**
   * Reports whether a cell exists by checking only for its name value. For example, type 0 and
   * index 3 look up "casesInfo.condition cells[3].name".
   */
  public static boolean hasCell(NdInstantiationElement root, int type, int destIndex)
  {
    // A negative index means no position, so the method answers false without doing a lookup.
    if (destIndex > -1)
    {
      String cellPath = getCellPath(type == 0, destIndex);
      NdValuedInstance valuedInstance = (NdValuedInstance)root.lookup(cellPath+NAME_KEY);
      return valuedInstance != null;
    }
    return false;
  }

    /**
     * Expects the list for cellType to exist and cellIndex to be within it. The element is fetched
     * by position and then removed as a child.
     */
    public static void removeCell(NdInstantiationElement root, int cellType,
        int cellIndex) {

        NdInstantiationList list = getCellListFor(root, cellType);

        list.removeChild(list.getElement(cellIndex));
    }

    /**
     * Reorders within the list chosen by cellType. The bounds rules for oldIndex and newIndex are
     * those of moveChild.
     */
    public static void moveCell(NdInstantiationElement root, int cellType,
        int oldIndex, int newIndex) {

        NdInstantiationList list = getCellListFor(root, cellType);

        list.moveChild(oldIndex, newIndex);
    }

    /**
     * The lookup result may be null when no list has been stored yet; readCells and createCell
     * both test for that.
     */
    public static NdInstantiationList getCellList(NdInstantiationElement root,
        int cellType) {
        return (NdInstantiationList) root.lookup(getCellsPath(cellType == 0));
    }

    /**
     * The cell type comes from impl.getIndex(), not from the index argument, which is the
     * position. An existing entry at that position is overwritten in place. Otherwise a new entry
     * is created there.
     */
    public static void updateCell(NdInstantiationElement root, CasesCellInfo impl, int index) {

        if (hasCell(root, impl.getIndex(), index)) {
          NdInstantiationList cellList = getCellList(root, impl.getIndex());
          NdStructuredInstance si = (NdStructuredInstance)cellList.getElement(index);
          writeCell(si, impl);

        } else {
            //new cell
            createCell(root, impl, index);
        }

    }

    //-- read operations

    public static CasesCellInfo[] getConditionCells(NdInstantiationElement root) {
        return readCells(root, 0);
    }

    public static CasesCellInfo[] getActionCells(NdInstantiationElement root) {
        return readCells(root, 1);
    }

  /**
   * Returns an empty array when the list is absent. Otherwise it returns one info per element, in
   * list order, each tagged with type as its index.
   */
  public static CasesCellInfo[] readCells(NdInstantiationElement root, int type)
  {
    NdInstantiationList list = getCellList(root, type);

    Vector cStructs = new Vector();
    if (list != null) {
      for (int i = 0; i < list.getElementCount(); i++) {
        NdStructuredInstance cInstance = (NdStructuredInstance)list.getElement(i);
        CasesCellInfo impl = readCellInstance(cInstance, type);
        cStructs.addElement(impl);
      }
    }

    CasesCellInfo[] result = new CasesCellInfo[cStructs.size()];
    cStructs.copyInto(result);

    return result;
  }

    /**
     * The cell type is taken from info.getIndex(). The new entry is filled through writeCell and
     * returned.
     */
    public static NdInstantiationElement createCell(NdInstantiationElement root,
        CasesCellInfo info, int destIndex) {

        NdInstantiationElement cElement = null;
        NdInstantiationList list = getCellList(root, info.getIndex());
        // Without a list, the entry is created through a path. For example, an action cell at
        // position 0 creates "casesInfo.action cells[0]", which brings the list into being as
        // well.
        if (list == null) {
            String listPath = getCellsPath(info.getIndex() == 0);
            cElement = (NdStructuredInstance)root.create(listPath+"[" + destIndex + "]");
        } else {
            cElement = (NdStructuredInstance)list.createElementAt(destIndex);
        }

        writeCell((NdStructuredInstance)cElement, info);

        return cElement;
    }
    

  /**
   * Reads the cell at position index through absolute paths from elem. Only a missing name yields
   * null. The other three values are expected to be present once the name is.
   */
  public static CasesCellInfo readCell(NdInstantiationElement elem, int celltype, int index)
  {
    String prefix = getCellPath(celltype == 0, index);

    NdValuedInstance name = (NdValuedInstance)elem.lookup(prefix + NAME_KEY);
    if (name == null)
      return null;

    NdValuedInstance displayName = (NdValuedInstance)elem.lookup(prefix + DISPLAY_NAME_KEY);
    NdValuedInstance property = (NdValuedInstance)elem.lookup(prefix + PROPERTY_KEY);
    NdValuedInstance type = (NdValuedInstance)elem.lookup(prefix + TYPE_KEY);

    CasesCellInfo impl = new CasesCellInfo();
    impl.setName(name.getValue());
    impl.setDisplayName(displayName.getValue());
    impl.setProperty(property.getValue());
    impl.setType(type.getValue());
    // Stores the cell type, not the position, matching readCellInstance.
    impl.setIndex(celltype);

    return impl;
  }

  public static CasesCellInfo newCellInfo(String name, String displayName, String property, String type, int index)
  {
    CasesCellInfo cell = new CasesCellInfo();
    cell.setName(name);
    cell.setDisplayName(displayName);
    cell.setProperty(property);
    cell.setType(type);
    cell.setIndex(index);
    return cell;
  }





  /**
   * Reports whether any strict ancestor of editorContext has a template reference ending in ".Cell
   * Group Info Template". A null context gives false.
   */
  public static boolean isInCellGroupInfo(NdInstantiationElement editorContext)
  {
    if (null != editorContext)
    {
      boolean inCellGroupInfo = false;
      // The search starts at the parent, so the context element itself is never tested.
      NdInstantiationElement groupInfo = editorContext.getParent();
      while (null != groupInfo && !inCellGroupInfo)
      {
        NdReference subTemplate = groupInfo.getTemplateElementReference();
        inCellGroupInfo =
            (null != subTemplate) && subTemplate.toString().endsWith(".Cell Group Info Template");
        groupInfo = groupInfo.getParent();
      }

      return inCellGroupInfo;
    }
    return false;
  }

  /**
   * Finds the nearest element, starting with editorContext itself, whose reference ends in ".Cell
   * Template". Its position among its parent's elements is then used as the cell index to read
   * from the cases owner. Returns null when no such element exists.
   */
  public static CasesCellInfo getEnclosingCell(NdInstantiationElement editorContext)
  {
    CasesCellInfo impl = null;
    NdInstantiationElement template = findCellTemplate(editorContext);
    if (null != template)
    {
      NdInstantiationElement cellTemplateParent = template.getParent();
      NdInstantiationElement[] subs = cellTemplateParent.getElements();
      for (int i = 0; i < subs.length; i++)
      {
        NdInstantiationElement sub = subs[i];
        // Identity comparison, so the index is the position of this exact element among its
        // siblings.
        if (sub == template)
        {
          impl = readCellFromCases(template, i);
          break;
        }
      }
    }
    return impl;
  }









  /**
   * Writes the four string values through create on each key, in the order name, display name,
   * property and type. The cell's index field is not written.
   */
  private static void writeCell(NdInstantiationElement cells, CasesCellInfo info)
  {
    NdValuedInstance name = (NdValuedInstance)cells.create(NAME_KEY);
    name.setValue(info.getName());

    NdValuedInstance displayName = (NdValuedInstance)cells.create(DISPLAY_NAME_KEY);
    displayName.setValue(info.getDisplayName());

    NdValuedInstance property = (NdValuedInstance)cells.create(PROPERTY_KEY);
    property.setValue(info.getProperty());

    NdValuedInstance type = (NdValuedInstance)cells.create(TYPE_KEY);
    type.setValue(info.getType());
  }


  /**
   * Returns the parent of the nearest element, including editorContext itself, whose template
   * reference ends with "cases". Returns null when no such element exists.
   */
  public static NdInstantiationElement getCasesElement(NdInstantiationElement editorContext)
  {
    NdInstantiationElement casesTemplate = findAncestorByReference(editorContext, "cases");
    return (null != casesTemplate) ? casesTemplate.getParent() : null;
  }


    private static NdInstantiationElement findCellTemplate(NdInstantiationElement editorContext) {
        return findAncestorByReference(editorContext,".Cell Template");
    }

    /**
     * Walks from the given element upward and returns the first element whose template reference
     * string ends with ref. Returns null on a null start or when the chain runs out.
     */
    private static NdInstantiationElement findAncestorByReference(NdInstantiationElement editorContext, String ref) {

        NdInstantiationElement element = editorContext;
        while (null != element) {
            //Check if the element's template reference ends with ref:
            NdReference subTemplate = element.getTemplateElementReference();
            if ((null != subTemplate) && subTemplate.toString().endsWith(ref)) {
                return element;
            }
            element = element.getParent();
        }
        return null;
    }

  /**
   * The cell type is decided from the template's parent list, and idx is used as the position in
   * that list.
   */
  private static CasesCellInfo readCellFromCases(NdInstantiationElement cellTemplate, int idx)
  {
    boolean isCondition = isConditionCell(cellTemplate);

    NdInstantiationElement casesElement = findCasesOwner(cellTemplate);
    return readCell(casesElement, isCondition ? 0 : 1, idx);
  }

    /**
     * Unlike getCasesElement, this search starts above cellTemplate and requires the reference to
     * equal "cases" exactly rather than just end with it.
     */
    private static NdInstantiationElement findCasesOwner(NdInstantiationElement cellTemplate) {

        NdInstantiationElement element = cellTemplate.getParent();
        while (null != element) {
            //Check if the element is the Cases List
            NdReference subTemplate = element.getTemplateElementReference();
            if ((null != subTemplate) && "cases".equals(subTemplate.toString())) {
                //Get the grand parent:
                return element.getParent();
            }
            element = element.getParent();
        }
        return null;
    }


    /**
     * Only a parent whose reference is exactly "condition cells" counts as a condition list. Any
     * other reference is read as an action cell by readCellFromCases.
     */
    private static boolean isConditionCell(NdInstantiationElement cellElement) {
        return cellElement.getParent().getTemplateElementReference().toString().equals("condition cells");
    }


  private static String getCellsPath(boolean isConditionCell)
  {
    String casesList = "casesInfo.";
    return isConditionCell ? casesList + "condition cells" : casesList + "action cells";
  }

  /**
   * For example, (false, 2) gives "casesInfo.action cells[2].", and a key such as "name" is
   * appended directly after it.
   */
  private static String getCellPath(boolean isConditionCell, int i)
  {
    String path = getCellsPath(isConditionCell);
    path += "[" + i + "].";
    return path;
  }

  /**
   * Same lookup as getCellList. It is used by removeCell and moveCell, which then act on the
   * result without a null check.
   */
  private static NdInstantiationList getCellListFor(NdInstantiationElement root, int cellType) {
        return (NdInstantiationList)root.lookup(getCellsPath(cellType == 0));
    }

  /**
   * Looks up all four keys relative to the given instance and expects each one to be present.
   */
  private static CasesCellInfo readCellInstance(NdStructuredInstance nsi, int type)
  {
    CasesCellInfo impl = new CasesCellInfo();

    impl.setIndex(type);

    NdValuedInstance name = (NdValuedInstance)nsi.lookup(NAME_KEY);
    impl.setName(name.getValue());

    NdValuedInstance displayName = (NdValuedInstance)nsi.lookup(DISPLAY_NAME_KEY);
    impl.setDisplayName(displayName.getValue());

    NdValuedInstance property = (NdValuedInstance)nsi.lookup(PROPERTY_KEY);
    impl.setProperty(property.getValue());

    NdValuedInstance type2 = (NdValuedInstance)nsi.lookup(TYPE_KEY);
    impl.setType(type2.getValue());

    return impl;
  }
}
