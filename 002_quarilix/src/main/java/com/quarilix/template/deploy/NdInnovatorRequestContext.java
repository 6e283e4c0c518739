package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationException;
import com.quarilix.template.engine.NdInstantiationRuntimeException;

import java.util.Hashtable;

/**
 * Holds the root instantiations of a request, keyed by their unique ID, and resolves
 * node names to instance nodes. It must be set into the NdInnovatorRequestHandler before
 * nodes can be looked up through the handler.
 */
public class NdInnovatorRequestContext {

  public NdInnovatorRequestContext() {
  }

  /**
   * Holds one registered root instantiation as the value in instanceMap.
   */
  static class InstantiationEntry {
    public InstantiationEntry(NdInstantiation rootInstantiation, Hashtable connectionArgs) {
      instantiation = rootInstantiation;
    }

    public NdInstantiation instantiation;
  }

  /**
   * Register the given root instantiation in this request context under its unique ID
   *
   * @param rootInstantiation A root instantiation
   */
  void registerInstantiation(NdInnovatorRepository repository, NdInstantiation rootInstantiation) {
    // Registering a second instantiation with the same unique ID replaces the earlier entry. A
    // null unique ID makes Hashtable.put throw NullPointerException.
    InstantiationEntry entry = new InstantiationEntry(rootInstantiation, repository.getConnectionArgs());

    String instantiationID = rootInstantiation.getUniqueID();

    instanceMap.put(instantiationID, entry);
  }

  /**
   * Get a NdInstantiation from this request context
   *
   * @return The NdInstantiation in this request context with the given ID, or <CODE>null</CODE>
   * if the given ID is unknown
   */
  NdInstantiation getInstantiation(String instantiationID) {
    NdInstantiation instantiation = null;

    InstantiationEntry entry = (InstantiationEntry) instanceMap.get(instantiationID);

    if (entry != null)
      instantiation = entry.instantiation;

    return instantiation;
  }

  /**
   * Find an element by instantiation ID and path combination
   *
   * @param nodeName The element's BLAZE_Name
   * @return The element found for the combination of ID and path
   * @throws NdUnknownNodeRuntimeException if the instantiation ID is unknown
   */
  NdInstantiationElement findElement(String nodeName) {
    NdInstantiationElement element = null;

    BlazeNodeName blazeName = new BlazeNodeName(nodeName);

    InstantiationEntry entry = (InstantiationEntry) instanceMap.get(blazeName.getInstantiationID());

    if (entry == null)
      throw new NdUnknownNodeRuntimeException(
                                                     NdStrings.formatWithOne(
                                                           "UnknownNodeName", nodeName));

    element = entry.instantiation;

    String path = blazeName.getPath();

    // The path is resolved relative to the root instantiation found above.
    if (path != null)
      element = element.safeLookup(path);

    return element;
  }

  /**
   * An element with no parent is described as a root instance. Any other element is described by
   * its path within its root.
   */
  String describeElement(NdInstantiationElement element) {
    String description = null;

    NdInstantiation instantiation = element.getInstantiation();

    if (element.getParent() != null)
      description = NdStrings.formatWithTwo(
                                                   "InstanceInRootInstance",
                                                   element.getPath(), instantiation.getName());
    else
      description = NdStrings.formatWithOne(
                                                   "RootInstance", instantiation.getName());

    return description;
  }

  private Hashtable instanceMap = new Hashtable();
  private TemplateBeanRegistry instanceNodeFactory = TemplateBeanRegistry.getInstance();

  /**
   * Resolves the name through findElement, so unknown IDs throw. The checked instantiation failure
   * is rethrown unchecked, with the element attached.
   */
  public NdInstanceNode getNode(String blazeName) {
    NdInstantiationElement element = findElement(blazeName);

    try {
      return instanceNodeFactory.instantiateNode(
                                                                element,
                                                                false);
    }
    catch (NdInstantiationException ex) {
      throw new NdInstantiationRuntimeException(ex, element);
    }
  }

  /**
   * Never throws for an unknown ID; it describes the name as unknown instead. The path text is the
   * raw child name from the node name, not a resolved element.
   */
  public String getNodeDescription(String blazeName) {
    String description = null;

    BlazeNodeName blzName = new BlazeNodeName(blazeName);

    String instantiationID = blzName.getInstantiationID();

    String path = blzName.getPath();

    InstantiationEntry entry = (InstantiationEntry) instanceMap.get(instantiationID);
    if (entry == null) {
      if (path != null)
        description = NdStrings.formatWithTwo(
                                                     "UnknownInstanceInRootInstance",
                                                     path, instantiationID);
      else
        description = NdStrings.formatWithOne(
                                                     "UnknownRootInstance", instantiationID);
    } else {
      NdInstantiation instantiation = entry.instantiation;

      if (path != null) {
        description = NdStrings.formatWithTwo(
                                                     "InstanceInRootInstance", path,
                                                     instantiation.getName());
      } else{
        description = NdStrings.formatWithOne("RootInstance", instantiation.getName());
      }
    }
    return description;
  }
}
