package com.quarilix.template.engine;

import com.quarilix.engines.rules.NdRuleAgent;
import com.quarilix.objects.base.NdWeakReference;
import com.quarilix.objects.base.NdWeakReferenceFactory;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceItemLoadingContext;
import com.quarilix.repository.base.NdWorkspaceListener;
import com.quarilix.repository.base.internal.Lockable;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.system.NdReentrantMutex;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.util.NdHashMap;
import java.util.Vector;

public class NdTemplateManager implements NdWorkspaceListener, Lockable {

  private final NdPromProject project;

  private NdWorkspace workspace;

  private NdHashMap dependencyMap;

  private int maxErrorsToLog = defaultMaxErrorsToLog;

  private boolean handlingSecondaryEvents;

  private final NdReentrantMutex lock;

  private class ContentValidator extends NdDefaultContentVisitor {
    private NdContentSection section;

    private Vector exceptions;

    private Vector failedElements;

    ContentValidator(NdContentSection section) {
      this.section = section;
    }

    /**
     * Fresh vectors on each call let the same validator be run again.
     */
    void validateSection() throws NdContentNodesException {
      exceptions = new Vector();
      failedElements = new Vector();
      // An NdTemplateException that escapes the traversal ends the walk. Errors collected before
      // it are still thrown below.
      try {
        section.accept(this);
      } catch (NdTemplateException e) {
      }
      if (failedElements.size() != 0) {
        throw new NdContentNodesException(section, failedElements, exceptions);
      }
    }

    private void addError(NdContentElement element, Exception e) {
      failedElements.addElement(element);
      exceptions.addElement(e);
    }

    /**
     * Every path element must resolve, and the last one must be a list parameter. The walk stops
     * at the first failure so each foreach gets at most one such error.
     */
    public void visit(NdForeach foreach) throws NdTemplateException {
      final String reference = foreach.getReference();
      try {
        TemplatePath[] paths =
          TemplatePath.parse(reference, null, getReferenceFactory());
        if (paths.length != 0) {
          NdTemplate template = section.getTemplate();
          if (!foreach.isRelative()) {
            template = template.getRootTemplate();
          }
          for (int i = 0; i < paths.length; ++i) {
            NdAbstractParameter parameter = paths[i].lookup(template);
            if (parameter == null) {
              addError(foreach, new NdTemplateException(NdStrings
                .format1("ForeachRefDoesNotResolve", reference)));
              break;
            }
            if (i == paths.length - 1 && !parameter.isList()) {
              addError(foreach, new NdTemplateException(NdStrings.format2(
                "ForeachRefLastElem", paths[i], reference)));
              break;
            }
            template = paths[i].resolveTemplate(template);
          }
        } else {
          addError(foreach, new NdTemplateException(NdStrings
            .getString("NullForeachReference")));
        }
      } catch (NdTemplateException e) {
        addError(foreach, e);
      } catch (NdInvalidPathElementException e) {
        addError(foreach, new NdTemplateException(TemplatePath.formatError(
          reference, e)));
      }
      // The body is validated even when the foreach reference itself failed.
      foreach.getBody().accept(this);
    }

    public void visit(NdPlaceholder placeholder) {
      final String reference = placeholder.getReference();
      try {
        TemplatePath[] paths =
          TemplatePath.parse(reference, null, getReferenceFactory());
        if (paths.length == 0) {
          addError(placeholder, new NdTemplateException(NdStrings
            .getString("NullPlaceholderReference")));
        } else {
          NdTemplate template = section.getTemplate();
          if (!placeholder.isRelative()) {
            template = template.getRootTemplate();
          }
          // Only resolvability is checked here. Unlike foreach, the last element need not be a
          // list.
          if (!pathResolves(0, paths, template)) {
            addError(placeholder, new NdTemplateException(NdStrings.format1(
              "PlaceholderRefDoesNotResolve", reference)));
          }
        }
      } catch (NdTemplateException e) {
        addError(placeholder, e);
      } catch (NdInvalidTemplateException e) {
        addError(placeholder, e);
      }
    }

    public void visit(NdStaticPlaceholder placeholder)
      throws NdTemplateException {
      try {
        final NdTemplate template =
          placeholder.getTemplateReference().lookupTemplate(
            section.getTemplate());
        // The referenced template must be valued and must use an NdTemplateContentValueProvider.
        if (!template.isValued()) {
          addError(placeholder, new NdTemplateException(NdStrings.format1(
            "StaticPlaceholderNotValued",
            TemplateLocationNames.describeTemplate(template))));
        } else if (!(((NdValuedTemplate) template).getProvider() instanceof NdTemplateContentValueProvider)) {
          addError(placeholder, new NdTemplateException(NdStrings.format1(
            "NotContentValueProvider",
            TemplateLocationNames.describeTemplate(template))));
        }
      } catch (NdInvalidTemplateException e) {
        addError(placeholder, e);
      }
    }

    /**
     * Resolves paths from index onward, starting at the given template. It succeeds when index
     * already equals paths.length. An invalid path element yields false instead of an exception.
     */
    private boolean pathResolves(final int index, TemplatePath[] paths,
      NdTemplate template) throws NdTemplateException, NdInvalidTemplateException {
      NdTemplate current = template;
      int next = index;
      while (next < paths.length) {
        try {
          current = paths[next++].resolveTemplate(current);
        } catch (NdInvalidPathElementException e) {
          return false;
        }
        if (next != paths.length) {
          // An intermediate template that holds a template reference can branch to several
          // templates. The rest of the path is tried against each allowed value, and the first
          // branch that resolves wins.
          if (current.valueIsTemplateReference()) {
            // if there's more than one value here, we have to go at them all
            NdValuedTemplate valued = (NdValuedTemplate) current;
            final String[] refs =
              valued.getAllowedValuesForParameter(null, null, null);
            for (int k = 0; k < refs.length; ++k) {
              if (pathResolves(next, paths, getReferenceFactory()
                .createRepositoryItemReference(refs[k]).lookupTemplate(valued))) {
                return true; // if any lead to success,we're okay
              }
            }
            return false;
          }
        }
      }
      return true;
    }
  }

  /**
   * Keys compare by location first, then by mode and name. A MODE_ANY key matches every key at the
   * same location, and a MODE_NONE key matches only a MODE_ANY key. Because of this, equality is
   * not transitive.
   */
  private static class LocationKey {
    static final int MODE_NAMED = 0;

    static final int MODE_ANY = 1;

    static final int MODE_NONE = 2;

    private NdLocation location;

    private String name;

    private int mode;

    private int hash;

    LocationKey(NdLocation location) {
      this.location = location;
      this.name = null;
      this.mode = MODE_NAMED;
      // The hash uses only the location, so keys with different names or modes at one location
      // land in the same bucket. This is what lets a MODE_ANY probe find an entry stored under any
      // name.
      this.hash = location.hashCode();
    }

    LocationKey(NdLocation location, int mode) {
      this(location);
      this.mode = mode;
    }

    LocationKey(NdLocation location, String name) {
      this(location);
      this.name = name;
    }

    NdLocation getLocation() {
      return this.location;
    }

    public int hashCode() {
      return hash;
    }

    public boolean equals(Object o) {
      try {
        LocationKey other = (LocationKey) o;
        if (!location.equals(other.location)) {
          return false;
        }
        // MODE_ANY is tested before MODE_NONE, so an ANY key still equals a NONE key at the same
        // location.
        if (mode == MODE_ANY || other.mode == MODE_ANY) {
          return true;
        }
        if (mode == MODE_NONE || other.mode == MODE_NONE) {
          return false;
        }
        if (name == null) {
          return other.name == null;
        }
        return name.equals(other.name);
      } catch (ClassCastException e) {
        return false;
      }
    }
  }

  /**
   * Return the maximum number of errors to log.
   */
  public int getMaximumErrorsToLog() {
    return maxErrorsToLog;
  }

  /**
   * Set the maximum number of errors to log.
   */
  public void setMaximumErrorsToLog(final int max) {
    maxErrorsToLog = max;
  }

  /**
   * With no project, the exception is not reported anywhere.
   */
  void reportException(final Exception e) {
    if (project != null) {
      NdPromProjectUtil.fireMiscellaneousExceptionEvent(project, e);
    }
  }

  public NdPromProject getProject() {
    return project;
  }

  /**
   * The manager lock is held around the workspace query. Because the mutex is reentrant, a thread
   * that already holds it can call this.
   */
  public String getVersionToLoad(final NdWorkspaceItemLoadingContext context,
    NdLocation location) throws NdRepositoryException {
    acquireLock();
    try {
      return workspace.getVersionToLoad(context, location);
    } finally {
      releaseLock();
    }
  }

  public boolean isHandlingSecondaryEvents() {
    return handlingSecondaryEvents;
  }

  public void setHandlingSecondaryEvents(final boolean flag) {
    handlingSecondaryEvents = flag;
  }

  /**
   * An interrupt while waiting becomes an unchecked NdTemplateRuntimeException.
   */
  public void acquireLock() {
    try {
      lock.acquire();
    } catch (InterruptedException e) {
      throw new NdTemplateRuntimeException(e);
    }
  }

  public void releaseLock() {
    lock.release();
  }

  /**
   * Returns false both on timeout and on interrupt.
   */
  public boolean tryLock(long timeout) {
    try {
      return lock.attempt(timeout);
    } catch (InterruptedException e) {
      return false;
    }
  }

  public Thread getLockingThread() {
    return lock.getLockingThread();
  }

  /**
   * A weak reference is stored so this cache does not keep the agent alive.
   */
  public void putTemplateResolverAgent(String name, NdRuleAgent agent) {
    NdWeakReference reference = NdWeakReferenceFactory.getInstance()
      .createReference(agent);
    dependencyMap.put(name, reference);
  }

  /**
   * Returns null when the name was never registered or its agent has been collected. A collected
   * entry is removed here, on lookup.
   */
  public NdRuleAgent getTemplateResolverAgent(String name) {
    NdRuleAgent agent = null;
    NdWeakReference reference = (NdWeakReference) dependencyMap.get(name);
    if (reference != null) {
      agent = (NdRuleAgent) reference.get();
      if (agent == null) {
        dependencyMap.remove(name);
      }
    }
    return agent;
  }

  public void clearTemplateResolverAgentCache() {
    dependencyMap.clear();
  }
}
