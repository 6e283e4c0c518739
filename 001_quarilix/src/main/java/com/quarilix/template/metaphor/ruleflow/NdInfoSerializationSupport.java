/*
 * Converts ruleflow node infos and decision branch infos to and from strings of the form
 * "<classKey>__CLASS__<payload>". Encoding takes the class key from the object (an entity's
 * getClassId, or a fixed key for list infos), then appends the object's own serialize(depth)
 * output. Restoring splits at the first class marker, looks the key up in a static key-to-Class
 * table and reflectively calls a (String, parent) constructor with the payload and the parent
 * info. Class objects are cached in static fields and filled on first use by classForName, so the
 * constructor-signature arrays, which are initialised first, already set some of the fields the
 * static block reuses.
 */
package com.quarilix.template.metaphor.ruleflow;

import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.hmi.NdHmiSerializer;

import java.util.Hashtable;

// encodes/decodes ruleflow node and decision branch infos as strings prefixed with a class key and a class marker
class NdInfoSerializationSupport
  {
  /**
   * Separates the numeric depth prefix from the rest in splitDepthTokens.
   */
  static final String DEPTH_MARKER = "__DEPTH__";
  /**
   * Separates the class key from the payload; keys must not contain it, because restoring splits
   * at its first occurrence while the payload may contain it again.
   */
  static final String CLASS_MARKER = "__CLASS__";

  /**
   * Constructor signature (String payload, NdFlowInfo parent) that each node class restored by
   * restoreNodeInfo must declare publicly, since getConstructor finds only public constructors.
   */
  private static final Class[] FLOW_CTOR_PARAM_TYPES = {NdInfoSerializationSupport.stringClass == null ? (NdInfoSerializationSupport.stringClass = classForName("java.lang.String")) : NdInfoSerializationSupport.stringClass,
      NdInfoSerializationSupport.flowInfoClass == null ? (NdInfoSerializationSupport.flowInfoClass = classForName("com.quarilix.template.metaphor.ruleflow.NdFlowInfo")) : NdInfoSerializationSupport.flowInfoClass};
  /**
   * Signature used by restoreDecisionBranch; this initialiser sets decisionInfoClass before the
   * static block, so the "__ND_DECISION_CLASS__" entry reuses the cached value instead of loading
   * it again.
   */
  private static final Class[] DECISION_CTOR_PARAM_TYPES = {NdInfoSerializationSupport.stringClass == null ? (NdInfoSerializationSupport.stringClass = classForName("java.lang.String")) : NdInfoSerializationSupport.stringClass,
      NdInfoSerializationSupport.decisionInfoClass == null ? (NdInfoSerializationSupport.decisionInfoClass = classForName("com.quarilix.template.metaphor.ruleflow.NdFlowDecisionInfo")) : NdInfoSerializationSupport.decisionInfoClass};
  /**
   * Maps each class key to its Class; filled only by the static block with 14 entries and read
   * only through classForKey.
   */
  private static final Hashtable CLASS_BY_MARKER = new Hashtable();
  /**
   * Lazily cached Class objects, null until the first classForName call assigns them; stringClass
   * is set by the first signature array and reused by the second.
   */
  static Class stringClass;
  static Class flowInfoClass;
  static Class decisionInfoClass;
  static Class entityInstanceListInfoClass;
  static Class taskInfoClass;
  static Class loopInfoClass;
  static Class eventsetInfoClass;
  static Class subprocessInfoClass;
  static Class taskInstanceInfoClass;
  static Class loopInstanceInfoClass;
  static Class decisionInstanceInfoClass;
  static Class eventsetInstanceInfoClass;
  static Class subprocessInstanceInfoClass;
  static Class decisionBranchInstanceListInfoClass;
  static Class decisionBranchInfoClass;
  static Class decisionBranchInstanceInfoClass;


  /**
   * Runs after the field initialisers above, in source order; a missing class stops the
   * initialisation of this class with the NoClassDefFoundError from classForName.
   */
  static
    {
    CLASS_BY_MARKER.put("__ND_ENITY_INST_LIST_CLASS__", entityInstanceListInfoClass == null ?
        (entityInstanceListInfoClass = classForName(
            "com.quarilix.template.metaphor.ruleflow.NdFlowEntityInstanceListInfo")) :
        entityInstanceListInfoClass);
    CLASS_BY_MARKER.put("__ND_TASK_CLASS__", taskInfoClass == null ?
        (taskInfoClass = classForName("com.quarilix.template.metaphor.ruleflow.NdFlowTaskInfo")) :
        taskInfoClass);
    CLASS_BY_MARKER.put("__ND_LOOP_CLASS__", loopInfoClass == null ?
        (loopInfoClass = classForName("com.quarilix.template.metaphor.ruleflow.NdFlowLoopInfo")) :
        loopInfoClass);
    CLASS_BY_MARKER.put("__ND_DECISION_CLASS__", decisionInfoClass == null ?
        (decisionInfoClass = classForName("com.quarilix.template.metaphor.ruleflow.NdFlowDecisionInfo")) :
        decisionInfoClass);
    CLASS_BY_MARKER.put("__ND_EVENTSET_CLASS__", eventsetInfoClass == null ?
        (eventsetInfoClass = classForName("com.quarilix.template.metaphor.ruleflow.NdFlowEventsetInfo")) :
        eventsetInfoClass);
    CLASS_BY_MARKER.put("__ND_SUBPROCESS_CLASS__", subprocessInfoClass == null ?
        (subprocessInfoClass = classForName("com.quarilix.template.metaphor.ruleflow.NdFlowSubprocessInfo")) :
        subprocessInfoClass);
    CLASS_BY_MARKER.put("__ND_TASK_INST_CLASS__", taskInstanceInfoClass == null ?
        (taskInstanceInfoClass = classForName("com.quarilix.template.metaphor.ruleflow.NdFlowTaskInstanceInfo")) :
        taskInstanceInfoClass);
    CLASS_BY_MARKER.put("__ND_LOOP_INST_CLASS__", loopInstanceInfoClass == null ?
        (loopInstanceInfoClass = classForName(
            "com.quarilix.template.metaphor.ruleflow.NdFlowLoopInstanceInfo")) :
        loopInstanceInfoClass);
    CLASS_BY_MARKER.put("__ND_DECISION_INST_CLASS__", decisionInstanceInfoClass == null ?
        (decisionInstanceInfoClass = classForName(
            "com.quarilix.template.metaphor.ruleflow.NdFlowDecisionInstanceInfo")) :
        decisionInstanceInfoClass);
    CLASS_BY_MARKER.put("__ND_EVENTSET_INST_CLASS__", eventsetInstanceInfoClass == null ?
        (eventsetInstanceInfoClass = classForName(
            "com.quarilix.template.metaphor.ruleflow.NdFlowEventsetInstanceInfo")) :
        eventsetInstanceInfoClass);
    CLASS_BY_MARKER.put("__ND_SUBPROCESS_INST_CLASS__", subprocessInstanceInfoClass == null ?
        (subprocessInstanceInfoClass = classForName(
            "com.quarilix.template.metaphor.ruleflow.NdFlowSubprocessInstanceInfo")) :
        subprocessInstanceInfoClass);
    CLASS_BY_MARKER.put("__ND_DECISION_BRANCH_INST_LIST_CLASS__", decisionBranchInstanceListInfoClass == null ?
        (decisionBranchInstanceListInfoClass = classForName(
            "com.quarilix.template.metaphor.ruleflow.NdFlowDecisionBranchInstanceListInfo")) :
        decisionBranchInstanceListInfoClass);
    CLASS_BY_MARKER.put("__ND_DECISION_BRANCH_CLASS__", decisionBranchInfoClass == null ?
        (decisionBranchInfoClass = classForName(
            "com.quarilix.template.metaphor.ruleflow.NdFlowDecisionBranchInfo")) :
        decisionBranchInfoClass);
    CLASS_BY_MARKER.put("__ND_DECISION_BRANCH_INST_CLASS__", decisionBranchInstanceInfoClass == null ?
        (decisionBranchInstanceInfoClass = classForName(
            "com.quarilix.template.metaphor.ruleflow.NdFlowDecisionBranchInstanceInfo")) :
        decisionBranchInstanceInfoClass);
    }


  /**
   * Entity infos supply their own key, which must match a table entry; any other node info gets
   * the entity-instance-list key.
   */
  static String classKeyOf(NdFlowNodeInfo nodeInfo)
    {
    return nodeInfo instanceof NdFlowEntityInfo ? ((NdFlowEntityInfo) nodeInfo).getClassId() : "__ND_ENITY_INST_LIST_CLASS__";
    }


  /**
   * Same choice for branches: a NdFlowDecisionBranchInfo reports its own key, anything else gets
   * the branch-instance-list key.
   */
  static String decisionBranchClassKeyOf(NdFlowGenericDecisionBranchInfo branchInfo)
    {
    return branchInfo instanceof NdFlowDecisionBranchInfo ? ((NdFlowDecisionBranchInfo) branchInfo).getClassId() : "__ND_DECISION_BRANCH_INST_LIST_CLASS__";
    }


  /**
   * Returns null for a key not in the table.
   */
  static Class classForKey(String key)
    {
    return (Class) CLASS_BY_MARKER.get(key);
    }


  /**
   * With an unknown key, clazz is null and getConstructor throws a NullPointerException, which is
   * wrapped like reflective failures; if the marker is absent, indexOf gives -1 and substring
   * throws before the try, unwrapped.
   */
  static NdFlowNodeInfo restoreNodeInfo(String encoded, NdFlowInfo flowInfo)
    {
    int sepIdx = encoded.indexOf(CLASS_MARKER);
    String classKey = encoded.substring(0, sepIdx);
    String payload = encoded.substring(sepIdx + CLASS_MARKER.length());
    Class clazz = classForKey(classKey);
    try
      {
      return (NdFlowNodeInfo) clazz.getConstructor(FLOW_CTOR_PARAM_TYPES).newInstance(payload, flowInfo);
      }
    catch (Exception e)
      {
      throw new NdWrappedRuntimeException(e);
      }
    }


  /**
   * Output feeds restoreNodeInfo, so the key written here must be one the table maps to a class
   * with the matching constructor.
   */
  static String encodeNodeInfo(NdFlowNodeInfo nodeInfo, int depth)
    {
    StringBuffer sb = new StringBuffer();
    sb.append(classKeyOf(nodeInfo));
    sb.append(CLASS_MARKER);
    if (nodeInfo instanceof NdFlowEntityInfo)
      {
      sb.append(((NdFlowEntityInfo) nodeInfo).serialize(depth));
      }
    else
      {
      // Any node info that is neither an entity nor an entity-instance list fails here with a
      // ClassCastException.
      sb.append(((NdFlowEntityInstanceListInfo) nodeInfo).serialize(depth));
      }
    return sb.toString();
    }


  /**
   * Mirror of restoreNodeInfo for branches, with the owning decision passed as the second
   * constructor argument.
   */
  static NdFlowGenericDecisionBranchInfo restoreDecisionBranch(String encoded, NdFlowDecisionInfo decisionInfo)
    {
    int sepIdx = encoded.indexOf(CLASS_MARKER);
    String classKey = encoded.substring(0, sepIdx);
    String payload = encoded.substring(sepIdx + CLASS_MARKER.length());
    Class clazz = classForKey(classKey);
    try
      {
      return (NdFlowGenericDecisionBranchInfo) clazz.getConstructor(DECISION_CTOR_PARAM_TYPES).newInstance(payload, decisionInfo);
      }
    catch (Exception e)
      {
      throw new NdWrappedRuntimeException(e);
      }
    }


  static String encodeDecisionBranch(NdFlowGenericDecisionBranchInfo branchInfo, int depth)
    {
    StringBuffer sb = new StringBuffer();
    sb.append(decisionBranchClassKeyOf(branchInfo));
    sb.append(CLASS_MARKER);
    if (branchInfo instanceof NdFlowDecisionBranchInfo)
      {
      sb.append(((NdFlowDecisionBranchInfo) branchInfo).serialize(depth));
      }
    else
      {
      // Branches that are neither NdFlowDecisionBranchInfo nor the instance-list type fail this
      // cast.
      sb.append(((NdFlowDecisionBranchInstanceListInfo) branchInfo).serialize(depth));
      }
    return sb.toString();
    }


  // input is "<depth>__DEPTH__<payload>"; the payload is split on "<marker><depth>__"
  static String[] splitDepthTokens(String encoded, String marker)
    {
    int sepIdx = encoded.indexOf(DEPTH_MARKER);
    int depth = Integer.parseInt(encoded.substring(0, sepIdx));
    String payload = encoded.substring(sepIdx + DEPTH_MARKER.length());
    NdHmiSerializer serializer = new NdHmiSerializer();
    StringBuffer sb = new StringBuffer();
    sb.append(marker);
    sb.append(depth);
    sb.append("__");
    // Example: encoded "2__DEPTH__x" with marker "__N" gives depth 2, payload "x" and delimiter
    // "__N2__", so only tokens marked for the same depth are split apart; a non-numeric prefix
    // makes parseInt throw NumberFormatException.
    return serializer.tokenizeString(payload, sb.toString(), true);
    }


  /**
   * Turns the checked ClassNotFoundException into an Error so it can be used inside field
   * initialisers and the static block.
   */
  static Class classForName(String name)
    {
    try
      {
      return Class.forName(name);
      }
    catch (ClassNotFoundException e)
      {
      throw new NoClassDefFoundError(e.getMessage());
      }
    }


  }
