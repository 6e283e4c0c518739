/*
 * Wraps one workspace item and turns it on demand into a root instance node, either from the item
 * as stored or from a labelled version found by path. Each load goes through the repository
 * context and registers the loaded instantiation with the request context. Only after that is the
 * node built through the node factory builder and given the directory and item held here as its
 * location. The optional parent chain supplies the directory names for the item's path, and
 * checked template and repository exceptions are rethrown as runtime exceptions.
 */
package com.quarilix.template.deploy;

import com.quarilix.repository.base.NdRepositoryEntryLocationManager;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.base.NdWorkspaceItemLoadingContext;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationException;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLinkException;
import com.quarilix.template.engine.NdTemplateRuntimeException;

import java.util.Vector;

/**  NdRootInstanceEntry represents a root instance item in a workspace directory of the repository.
*/
public class NdRootInstanceEntry {
  private NdWorkspaceItem item;
  private NdWorkspaceDirectory directory;
  private NdParentEntry parent;
  private NdInnovatorRepository repository;

  /**
   * The factory result is cast to a root instance node; a checked instantiation failure is
   * rethrown unchecked together with the instantiation that caused it.
   */
  private NdRootInstanceNode toRootInstanceNode(NdInstantiation theInst) {
    try {
      return (NdRootInstanceNode) (NdInstanceNodeFactory.getBuilder().create(theInst));
    }
    catch (NdInstantiationException e) {
      throw new NdInstantiationRuntimeException(e, theInst);
    }
  }

  /**
   * The directory is taken from the parent, so the parent must be non-null; the path-building
   * methods later walk this parent chain outward.
   */
  NdRootInstanceEntry(NdInnovatorRepository repository, NdParentEntry parent, NdWorkspaceItem item) {
    this.repository = repository;
    this.parent = parent;
    this.directory = parent.getDirectory();
    this.item = item;
  }

  /**
   * With no parent, getItemLocation and getFullName both produce a one-element path holding just
   * the item name.
   */
  NdRootInstanceEntry(NdInnovatorRepository repository, NdWorkspaceDirectory directory, NdWorkspaceItem item) {
    this.repository = repository;
    this.parent = null;;
    this.directory = directory;
    this.item = item;
  }

  public NdRootInstanceNode getRootInstance() {
    NdInstantiation inst = null;
    try {
      inst = repository.getContext().loadInstantiation(item);
      // Registration only happens once loading has succeeded; if loadInstantiation throws, nothing
      // is registered.
      repository.getRequestContext().registerInstantiation(repository, inst);
    }
    catch (NdTemplateException e) {
      throw new NdTemplateRuntimeException(e);
    }
    catch (NdInvalidTemplateException e) {
      throw new NdTemplateRuntimeException(e);
    }
    catch (NdTemplateLinkException e) {
      throw new NdTemplateRuntimeException(e);
    }
    // If building the node fails here, the instantiation has already been registered with the
    // request context.
    NdRootInstanceNode rootInst = toRootInstanceNode(inst);
    rootInst.setLocation(directory, item);
    return rootInst;
  }

  /**
   * Builds the location of the item from its name and the names of the parent directories.
   */
  private NdLocation getItemLocation() throws NdRepositoryException {
    // Names are gathered from the item outward, then reversed into root-first order. Example: item
    // "a" under parent directory "p", whose parent's directory is "q", gathers [a, p, q] and
    // yields elements [q, p, a].
    Vector path = new Vector();
    path.addElement(item.getName());
    for (NdParentEntry pe = parent; pe != null; pe = pe.getParent()) {
      path.addElement(pe.getDirectory().getName());
    }
    String[] elements = new String[path.size()];
    for (int i = 0; i < elements.length; i++) {
      elements[i] = (String) path.elementAt(elements.length - 1 - i);
    }
    return NdLocationFactory.createLocation(elements, true);
  }

  /**
   * The item is located by its directory path within the workspace.
   * Repository errors from getName and loading are wrapped as template runtime exceptions too.
   */
  public NdRootInstanceNode getRootInstanceByVersion(String theVersionLabel) {
    NdInstantiation inst = null;
    try {
      NdWorkspace workspace = repository.getContext().getWorkspace();
      NdLocation path = getItemLocation();
      // The loading context combines the workspace, the computed path and the version label, and
      // the same path is passed to loadInstantiation.
      NdWorkspaceItemLoadingContext vc = new NdWorkspaceItemLoadingContext(workspace, path, theVersionLabel);
      inst = repository.getContext().loadInstantiation(path, vc);
      repository.getRequestContext().registerInstantiation(repository, inst);
    }
    catch (NdTemplateException e) {
      throw new NdTemplateRuntimeException(e);
    }
    catch (NdInvalidTemplateException e) {
      throw new NdTemplateRuntimeException(e);
    }
    catch (NdTemplateLinkException e) {
      throw new NdTemplateRuntimeException(e);
    }
    catch (NdRepositoryException e) {
      throw new NdTemplateRuntimeException(e);
    }
    NdRootInstanceNode rootInst = toRootInstanceNode(inst);
    // The location set on the node is the held directory and item, whatever version was actually
    // loaded.
    rootInst.setLocation(directory, item);
    return rootInst;
  }

  public String getName() {
    try {
      return item.getName();
    }
    catch (NdRepositoryException e) {
      throw new NdRepositoryRuntimeException(e);
    }
  }

  public String getFullName() {
    // The path is gathered in the same item-outward order as getItemLocation; each name lookup
    // failure becomes a repository runtime exception.
    Vector path = new Vector();
    try {
      path.addElement(item.getName());
    }
    catch (NdRepositoryException e) {
      throw new NdRepositoryRuntimeException(e);
    }
    NdParentEntry pe = parent;
    while (pe != null) {
      try {
        path.addElement(pe.getDirectory().getName());
      }
      catch (NdRepositoryException e) {
        throw new NdRepositoryRuntimeException(e);
      }
      pe = pe.getParent();
    }

    // The location manager is obtained outside the try, while translation failures inside it
    // become repository runtime exceptions, unlike getRootInstanceByVersion, which wraps
    // repository errors as template runtime exceptions.
    NdRepositoryEntryLocationManager locationManager = repository.getContext().getRepository().getRepositoryEntryLocationManager();
    try {
      int count = path.size();
      Vector path2 = new Vector();
      // Copying from the last element back to the first turns [a, p, q] into [q, p, a] before the
      // location is built and translated.
      for (int i = count - 1; i >= 0; i--) {
        path2.addElement(path.elementAt(i));
      }
      String[] elements = new String[path2.size()];
      path2.copyInto(elements);
      NdLocation location = NdLocationFactory.createLocation(elements, true);
      return locationManager.translateLocation(location);
    }
    catch (NdRepositoryException e) {
      throw new NdRepositoryRuntimeException(e);
    }
  }

  /** returns the name.
    @return the name
   */
  public String toString() {
    // A failed name lookup makes toString throw a repository runtime exception.
    return getName();
  }
}
