/*
 * Wraps a ruleflow content node and exposes its variables, events, flow body and abort text as
 * typed repository objects. Each part is read from the node on first access and then cached.
 * Mutators edit the node through FlowUtils first, then update the cache, move ownership with
 * adoptChild and releaseChild, and fire a change event, so the node and cache change together. The
 * class also derives the ruleflow's functionals: the declared events and the project's
 * execution-mode options become FlowVariableInfo descriptions, and each description becomes a
 * functional content object. Cloning clears the caches so the copy rebuilds them from its own
 * node.
 */
package com.quarilix.template.repository.objects.flow;

import com.quarilix.engines.flow.FlowOptionsHelper;
import com.quarilix.engines.rules.NdProjectAttributes;
import com.quarilix.engines.rules.NdRuleflowFunctional;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.flow.NdFlowElement;
import com.quarilix.objects.java.NdCollection;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.migration.MigrationHelper;
import com.quarilix.template.repository.objects.NdPromEntityContentVisitor;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.PromContentUtils;
import com.quarilix.template.repository.objects.ManagedEntityContent;
import com.quarilix.template.repository.objects.CloneVisitor;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.group.NdPromGroup;
import com.quarilix.template.repository.objects.group.NdPromGroupContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlProjectItems;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleflowFunctional;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleflowFunctionalContentImpl;
import com.quarilix.util.NdHashMap;

import java.util.Enumeration;
import java.util.Vector;

public class NdPromFlowRuleflowContentImpl extends ManagedEntityContent
   implements NdPromFlowRuleflowContent, NdPromFlowRuleflow {
  /**
   * Child element names in slot order (comment, name, variable, event, flow, abort); each mutator
   * passes a slot number that selects its entry here, and allNames returns this same table.
   */
  private static final String[][] childNames = { { "comment" }, { "name" },
      { "variable" }, { "event" }, { "flow" }, { "abort" } };

  /**
   * Caches filled from the node on first read; null means not yet read, except for the abort
   * field, which uses a sentinel instead.
   */
  private Vector flowVariables;
  private Vector flowEvents;
  private NdPromFlowFlowContent flowFlowContent;
  private NdPromFlowAbortTextContent flowAbortContent;

  public NdPromFlowRuleflowContentImpl(NdNamedContent node,
      NdPromGroup parentGroup) {
    super(node, parentGroup);

    // Puts every cache into its unread state so each getter consults the node on first use.
    resetFields();
  }

  /*
  * NdPromFlowRuleflowContentImpl can contain NdPromGroupContent as it's
  * "parent"
  */
  public NdPromFlowRuleflowContentImpl(NdPromProject parent) {
    // Starts from a default ruleflow node with empty name and flow children and no parent group.
    this(buildDefaultContent(), null);

    // apply default management properties
    PromContentUtils.applyManagementProperties(this, parent);
  }

  private static NdNamedContent buildDefaultContent() {
    NdNamedContent node = new NdNamedContent("ruleflow");
    node.addElement(new NdNamedContent("name"));
    node.addElement(new NdNamedContent("flow"));
    return node;
  }

  private void resetFields() {
    flowVariables = null;
    flowEvents = null;
    flowFlowContent = null;
    // The sentinel stands for "not looked up yet", which leaves null free to mean the node has no
    // abort child.
    flowAbortContent = AbortImpl.emptyAbortContent;
  }

  public NdPromFlowVariableContent[] getFlowVariableContents() {
    // Collected once; later calls copy the cached Vector into a fresh array, so changing the
    // returned array leaves the cache alone.
    if (flowVariables == null)
      flowVariables = FlowUtils.collectVariables(node(), this);

    NdPromFlowVariableContent contents[] = new NdPromFlowVariableContent[flowVariables
        .size()];
    flowVariables.copyInto(contents);
    return contents;
  }

  public NdPromFlowEventContent[] getFlowEventContents() {
    // Same lazy-cache and copy pattern as the variables.
    if (flowEvents == null)
      flowEvents = FlowUtils.collectEvents(node(), this);

    NdPromFlowEventContent contents[] = new NdPromFlowEventContent[flowEvents
        .size()];
    flowEvents.copyInto(contents);
    return contents;
  }

  public NdPromFlowFlowContent getFlowFlowContent() {
    // Wraps the flow child on the first call and reuses that wrapper afterwards.
    if (flowFlowContent == null)
      flowFlowContent = new FlowImpl(node().getChildByName("flow"), this);

    return flowFlowContent;
  }

  public NdPromFlowAbortTextContent getFlowAbortContent() {
    // Only the first call reads the node; if there is no abort child, null is stored and returned
    // on every later call.
    if (flowAbortContent == AbortImpl.emptyAbortContent) {
      NdNamedContent node = node().getChildByName("abort");
      flowAbortContent = (node != null ? new AbortImpl(node, this) : null);
    }

    return flowAbortContent;
  }

  public void insertFlowVariableContentAt(NdPromFlowVariableContent content,
      int index) {
    // Filling the cache before the node is edited keeps the Vector in its pre-insert state, so the
    // insertElementAt below adds the new child exactly once.
    if (flowVariables == null)
      flowVariables = FlowUtils.collectVariables(node(), this);

    // Slot 2 is the variable entry of childNames; the same index goes to the node and the Vector
    // so both keep the same order.
    FlowUtils.insertContent(node(), content, childNames, 2, index);
    flowVariables.insertElementAt(content, index);

    // Ownership passes to this ruleflow before listeners hear of the addition at the inserted
    // position.
    adoptChild(content);
    fireObjectAdded(this, this, null, null, index);
  }

  public void removeFlowVariableContent(NdPromFlowVariableContent content) {
    if (flowVariables == null)
      flowVariables = FlowUtils.collectVariables(node(), this);

    FlowUtils.removeContent(node(), content);
    flowVariables.removeElement(content);

    releaseChild(content);
    // Removal events carry -1 because the removed position is not tracked.
    fireObjectRemoved(this, this, null, null, -1);
  }

  public void insertFlowEventContentAt(NdPromFlowEventContent content, int index) {
    if (flowEvents == null)
      flowEvents = FlowUtils.collectEvents(node(), this);

    // Slot 3 is the event entry of childNames.
    FlowUtils.insertContent(node(), content, childNames, 3, index);
    flowEvents.insertElementAt(content, index);

    adoptChild(content);
    fireObjectAdded(this, this, null, null, index);
  }

  public void removeFlowEventContent(NdPromFlowEventContent content) {
    if (flowEvents == null)
      flowEvents = FlowUtils.collectEvents(node(), this);

    FlowUtils.removeContent(node(), content);
    flowEvents.removeElement(content);

    releaseChild(content);
    fireObjectRemoved(this, this, null, null, -1);
  }

  public void setFlowFlowContent(NdPromFlowFlowContent content) {
    // Slot 4 is the flow entry; the node is updated first, then the old wrapper is released, the
    // new one adopted, and the previous value sent in the change event.
    FlowUtils.updateNamedContent(node(), content, childNames, 4);

    releaseChild(flowFlowContent);
    NdPromFlowFlowContent oldContent = flowFlowContent;
    flowFlowContent = content;
    adoptChild(flowFlowContent);

    firePropertyModified(this, this, null, null, oldContent, content);
  }

  public void setFlowAbortContent(NdPromFlowAbortTextContent content) {
    // Slot 5 is the abort entry; if the abort was never read, the field still holds the sentinel,
    // and that sentinel becomes oldContent.
    FlowUtils.updateNamedContent(node(), content, childNames, 5);

    releaseChild(flowAbortContent);
    NdPromFlowAbortTextContent oldContent = flowAbortContent;
    flowAbortContent = content;
    adoptChild(flowAbortContent);

    firePropertyModified(this, this, null, null, oldContent, content);
  }

  // implements NdPromFlowRuleflow
  public NdPromFlowVariable[] getFlowVariables() {
    // Reuses the content cache and converts it to the read-only interface array.
    NdPromFlowVariableContent contents[] = getFlowVariableContents();
    return FlowUtils.toVariableArray(contents);
  }

  // implements NdPromFlowRuleflow
  public NdPromFlowEvent[] getFlowEvents() {
    NdPromFlowEventContent contents[] = getFlowEventContents();
    return FlowUtils.toEventArray(contents);
  }

  // implements NdPromFlowRuleflow
  public NdPromFlowFlow getFlowFlow() {
    return (NdPromFlowFlow) getFlowFlowContent();
  }

  // implements NdPromFlowRuleflow
  public NdPromFlowAbort getFlowAbort() {
    // The cast relies on abort content also being an NdPromFlowAbort; a null abort passes through
    // as null.
    return (NdPromFlowAbort) getFlowAbortContent();
  }

  public static NdPromSrlRuleflowFunctionalContentImpl createRuleflowFunctionalContent(
      NdPromProject parentProject, NdPromFlowRuleflowContentImpl parentRuleflow,
      FlowVariableInfo flowVariableInfo) {
    // The functional's name combines the ruleflow name with the read-only flag, and the info's
    // type becomes its execution-mode text.
    NdPromSrlRuleflowFunctionalContentImpl content
        = new NdPromSrlRuleflowFunctionalContentImpl(parentProject,
            parentRuleflow,
            NdRuleflowFunctional.getRuleflowFunctionalName(flowVariableInfo.getName(),
                flowVariableInfo.isReadOnly()),
            flowVariableInfo.getDefaultValue(),
            flowVariableInfo.isRequired(),
            flowVariableInfo.isMultiple(),
            flowVariableInfo.isReadOnly()
        );

    content
        .setFunctionalExecutionModeContent(MigrationHelper.createTextContent(flowVariableInfo.getType()));

    return content;
  }

  public NdPromSrlRuleflowFunctional[] getRuleflowFunctionals() {
    // Returns an empty array when the ruleflow has no owning item or project, or has an empty
    // name; otherwise it returns one functional per info, in the order getRuleflowFunctionalInfos
    // gives. The item's project must be a rules project for the cast to hold.
    String ruleflowName = getName();
    NdPromItem parentItem = getItem();
    NdPromRulesProject parentProject
        = (parentItem != null
        ? (NdPromRulesProject) parentItem.getProject()
        : null);

    if ((parentProject == null) || (ruleflowName.length() == 0))
      return new NdPromSrlRuleflowFunctional[]{
      };

    NdPromFlowEvent events[] = getFlowEvents();
    String eventNames[] = new String[events.length];
    for (int i = 0; i < events.length; i++)
      eventNames[i] = events[i].getName();

    FlowVariableInfo flowVariableInfos[]
        = getRuleflowFunctionalInfos(parentProject, ruleflowName, eventNames);

    NdPromSrlRuleflowFunctional functionals[]
        = new NdPromSrlRuleflowFunctional[flowVariableInfos.length];
    for (int i = 0; i < functionals.length; i++)
      functionals[i] = createRuleflowFunctionalContent(parentProject, this,
          flowVariableInfos[i]);

    return functionals;
  }

  public static FlowVariableInfo[] getRuleflowFunctionalInfos(
      NdPromRulesProject parentProject, String ruleflowName,
      String eventNames[]) {

    // Defaults to interpreted; bits of the combined option mask are tested in the order 4, 8,
    // 0x10, and the first set bit decides. Only 0x10 with neither 4 nor 8 set gives native, so a
    // mask of 0x14 stays interpreted.
    String executionModeString = "interpreted";
    {
      NdProjectAttributes projectAttributes
          = parentProject.getProjectAttributes();
      long executionMode = FlowOptionsHelper.combineOptions(
          projectAttributes.getFlowOptions(),
          projectAttributes.getExecutionModeOptions());

      if ((executionMode & 4L) > 0)
        executionModeString = "interpreted";
      else if ((executionMode & 8L) > 0)
        executionModeString = "interpreted";
      else if ((executionMode & 0x10L) > 0)
        executionModeString = "native";
    }

    FlowVariableInfo flowVariables[];

    // There are three outcomes. No events gives one info without a startup requirement. Any event
    // named exactly start (untrimmed) gives one info that requires startup. Otherwise each
    // distinct event type gets four infos.
    if (eventNames.length != 0) {
      boolean startEvent = false;
      for (int i = 0; i < eventNames.length; i++)
        if ("start".equals(eventNames[i])) {
          startEvent = true;
          break;
        }

      if (startEvent) {
        flowVariables = new FlowVariableInfo[]{
            new FlowVariableInfo(ruleflowName, executionModeString, null,
                true/* startupRequired */, false, false)
        };

      } else {
        NdHashMap eventNamesMap = new NdHashMap();
        // Names are trimmed, and blanks and repeats are dropped, so " A", "A" and "" leave just
        // the key A.
        for (int i = 0; i < eventNames.length; i++) {
          String eventName = eventNames[i].trim();
          if ((eventName.length() == 0)
              || eventNamesMap.containsKey(eventName))
            continue;

          eventNamesMap.put(eventName, Boolean.TRUE);
        }

        {
          NdPromBomSupport bomSupport = parentProject.getBomSupport();

          NdExternalClass commonBaseClass = null;
          // Narrows a candidate to the closest class that every resolvable event extends. Names
          // with no BOM class are skipped. An event class that is a supertype of the candidate
          // replaces it; otherwise the candidate climbs its superclasses until it covers the
          // event. For Car and Truck both extending Vehicle, the candidate goes Car, then Vehicle.
          Enumeration eventNamesEnumeration = eventNamesMap.keys();
          while (eventNamesEnumeration.hasMoreElements()) {
            String eventNameString = (String) eventNamesEnumeration
                .nextElement();
            NdPromClass eventClass = bomSupport.getBomClass(eventNameString);
            if (eventClass == null)
              continue;

            if (commonBaseClass == null)
              commonBaseClass = eventClass;
            else if (eventClass.isAssignableFrom(commonBaseClass))
              commonBaseClass = eventClass;
            else
              while (!commonBaseClass.isAssignableFrom(eventClass))
                commonBaseClass = commonBaseClass.getSuperclass();

            // Once the candidate has no superclass it cannot widen any further, so the remaining
            // events are not examined.
            if (commonBaseClass.getSuperclass() == null)
              break;
          }

          // The common base becomes one more event type unless its name is already a key; Car,
          // Truck and Vehicle make three keys and twelve infos.
          if (commonBaseClass != null) {
            String commonBaseClassName = commonBaseClass.getName();
            if (!eventNamesMap.containsKey(commonBaseClassName))
              eventNamesMap.put(commonBaseClassName, commonBaseClassName);
          }
        }

        Enumeration eventNamesEnumeration = eventNamesMap.keys();

        // Each key fills exactly four slots, so the array ends up full; its order follows the
        // map's key enumeration.
        flowVariables = new FlowVariableInfo[eventNamesMap.size() * 4];
        for (int i = 0; eventNamesEnumeration.hasMoreElements(); ) {
          String eventType = (String) eventNamesEnumeration.nextElement();

          // The four entries per type are the type itself with the last flag off and then on,
          // followed by an indexed collection of that type with the fifth flag set, again with the
          // last flag off and then on.
          flowVariables[i++]
              = new FlowVariableInfo(ruleflowName, executionModeString,
                  eventType,
                  false/* startupRequired */, false, false);
          flowVariables[i++]
              = new FlowVariableInfo(ruleflowName, executionModeString,
                  eventType,
                  false/* startupRequired */, false, true);
          String collectionClassSignature = NdCollection
              .getCollectionClassSignature(indexedCollectionClass,
                  eventType);
          flowVariables[i++]
              = new FlowVariableInfo(ruleflowName, executionModeString,
                  collectionClassSignature,
                  false/* startupRequired */, true, false);
          flowVariables[i++]
              = new FlowVariableInfo(ruleflowName, executionModeString,
                  collectionClassSignature,
                  false/* startupRequired */, true, true);
        }
      }
    } else
      flowVariables = new FlowVariableInfo[]{
          new FlowVariableInfo(ruleflowName, executionModeString, null,
              false/* startupRequired */, false, false)
      };

    return flowVariables;
  }

  public NdPromGroupContent getContainingGroupContent() {
    NdPromEntityNode parent = getParent();
    // Null whenever the parent is anything other than group content.
    return (parent instanceof NdPromGroupContent ?
        (NdPromGroupContent) parent
        : null);
  }

  public NdPromGroup getContainingGroup() {
    // These casts succeed only when the parent group content is also a group, and also SRL project
    // items for the method below; null passes straight through.
    return (NdPromGroup) getContainingGroupContent();
  }

  public NdPromSrlProjectItems getContainingSrlProjectItems() {
    return (NdPromSrlProjectItems) getContainingGroup();
  }

  public NdPromEntityNode[] getChildren() {
    // Reads the abort, events, flow and variables through their lazy getters and gathers them into
    // one node array.
    return FlowUtils.collectEntityNodes(new Object[]{
        getFlowAbort(),
        getFlowEvents(),
        getFlowFlow(),
        getFlowVariables()
    });
  }

  protected String[][] allNames() {
    return childNames;
  }

  public int getType() {
    return 32;
  }

  // overrides Object
  public Object clone() {
    NdPromFlowRuleflowContentImpl cloned
        = (NdPromFlowRuleflowContentImpl) super.clone();
    // super.clone copies the cache fields by reference, so they are reset before a visitor built
    // from the original fills the clone; the checked exception is wrapped because clone declares
    // none.
    cloned.resetFields();

    try {
      cloned.accept(new CloneVisitor(this));
    } catch (NdRomException ex) {
      throw new NdRomRuntimeException(ex);
    }
    return cloned;
  }

  public void accept(NdPromEntityContentVisitor visitor) throws NdRomException {
	    visitor.visit(this);
  }

  public StringBuffer getFullName() {
    // The full name is the ruleflow name alone, with no parent prefix and index 0.
    return NdFlowElement.buildFullName(null, getName(),
        0);
  }

  public int getFlowElementIndex(NdPromFlowElement flowElement) {
    // Every element gets index 0 here.
    return 0;
  }

  static Class class$com$quarilix$objects$java$NdIndexedCollection;
  /**
   * Resolved once during class initialization through class$ and used as the collection class when
   * building collection signatures; a missing class surfaces as NoClassDefFoundError.
   */
  private static final Class indexedCollectionClass
      = (class$com$quarilix$objects$java$NdIndexedCollection
      == null
      ? (class$com$quarilix$objects$java$NdIndexedCollection
      = class$(
      "com.quarilix.objects.java.NdIndexedCollection"))
      : class$com$quarilix$objects$java$NdIndexedCollection);

  static Class class$(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

}
