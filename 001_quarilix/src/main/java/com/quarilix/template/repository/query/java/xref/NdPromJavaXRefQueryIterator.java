/*
 * Walks repository structures for cross-reference queries by handing child objects to the
 * inherited updateStack, each paired with the object that contains it. Each updateStackFromX
 * method knows one kind of container (ruleset, class, named object, reason code list, BOM,
 * external BOM content, ruleflow parts, group, project or directory) and passes on that
 * container's children. Directories are walked recursively. The project variant records the
 * project as parent of every item at any depth, while the plain directory variant records the
 * directory that directly holds the item. Repository exceptions raised while listing go to a debug
 * trace and end that walk early instead of reaching the caller.
 */
package com.quarilix.template.repository.query.java.xref;

import com.quarilix.engines.rules.NdClassProviderResource;
import com.quarilix.engines.rules.jdbc.NdDefJDBCClassProviderResource;
import com.quarilix.objects.base.NdExternalValueProperty;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.template.repository.objects.bom.NdPromBom;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.bom.NdPromExternalBomContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecision;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecisionBranch;
import com.quarilix.template.repository.objects.flow.NdPromFlowEventset;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlow;
import com.quarilix.template.repository.objects.flow.NdPromFlowLoop;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflow;
import com.quarilix.template.repository.objects.group.NdPromGroup;
import com.quarilix.template.repository.objects.group.NdPromGroupItem;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlReasonCodeList;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.query.NdPromInternalQueryUtil;
import com.quarilix.template.repository.query.NdPromQueryUtil;
import com.quarilix.template.repository.query.java.NdPromJavaQueryIterator;
import com.quarilix.template.repository.util.RepositoryEntryUtil;

public class NdPromJavaXRefQueryIterator
extends NdPromJavaQueryIterator {

  /**
   * The boolean goes straight to the superclass and decides whether iteration also goes through
   * ruleset references; the no-argument constructor below leaves that choice to the superclass
   * default.
   */
  public NdPromJavaXRefQueryIterator(boolean iterateThroughRulesetReferencesP) {
    super(iterateThroughRulesetReferencesP);
  }

  public NdPromJavaXRefQueryIterator() {
    super();
  }

  /**
   * Walks each top-level directory in array order, all with the same project as parent; a null
   * array pushes nothing, and a null element is passed on and ignored by the walker's own null
   * check.
   */
  private void updateStackFromDirectories(NdPromProject project,
                                          NdPromDirectory[] directories)
    throws NdRomException {
    if (directories != null) {
      for (int i = 0; i < directories.length; i++) {
        _updateStackFromDirectoryInProject(project, directories[i]);
      }
    }
  }

  /**
   * Walks a directory tree of a project depth-first, pushing every item with the project as its
   * parent. Only entries whose deleted state is false are visited, and entries that are neither
   * items nor NdPromDirectory instances are skipped.
   */
  protected void _updateStackFromDirectoryInProject(NdPromProject project,
                                                    NdPromDirectory dir)
    throws NdRomException {
    if (dir != null) {
      NdRomEntry[] entries = RepositoryEntryUtil.getAllEntries(dir,
        false);
      // A null listing is treated as empty, so a directory whose entries cannot be listed
      // contributes nothing rather than failing.
      int len = entries == null ? 0 : entries.length;
      for (int i = 0; i < len; i++) {
        // Items are tested before directories, so an entry that is both is pushed as an item and
        // not descended into.
        if (entries[i] instanceof NdRomItem) {
          updateStack(project, entries[i]);
        } else if (entries[i] instanceof NdPromDirectory) {
          //this is a directory
          //we need to traverse it
          _updateStackFromDirectoryInProject(project, (NdPromDirectory)
            entries[i]);
        }
      }
    }
  }

  /**
   * Same walk as the project variant, except that each item is pushed with its own enclosing
   * directory as parent: for an item in directory b nested in a, the parent here is b, whereas the
   * project walk records the project. Recursion adds one call level per nested directory.
   */
  protected void _updateStackFromDirectory(NdPromDirectory dir)
    throws NdRomException {
    if (dir != null) {
      NdRomEntry[] entries = RepositoryEntryUtil.getAllEntries(dir,
        false);
      int len = entries == null ? 0 : entries.length;
      for (int i = 0; i < len; i++) {
        if (entries[i] instanceof NdRomItem) {
          updateStack(dir, entries[i]);
        } else if (entries[i] instanceof NdPromDirectory) {
          //this is a directory
          //we need to traverse it
          _updateStackFromDirectory((NdPromDirectory) entries[i]);
        }
      }
    }
  }

  protected void updateStackFromRuleset(NdPromSrlRuleset ruleset) {
    updateStack(ruleset, ruleset.getSrlRulesetItems());
  }

  /**
   * Declared properties go first, then the external value property only when the class declares
   * one, all with the class as parent.
   */
  protected void updateStackFromClass(NdPromClass clazz) {
    updateStack(clazz, clazz.getDeclaredProperties());
    NdExternalValueProperty evp = clazz.getDeclaredValueProperty();
    if (evp != null) {
      updateStack(clazz, evp);
    }
  }

  protected void updateStackFromNamedObject(NdPromSrlNamedObject no) {
    updateStack(no, no.getSrlProperties());
  }

  protected void updateStackFromReasonCodeList(NdPromSrlReasonCodeList rcl) {
    updateStack(rcl, rcl.getSrlReasonCodes());
  }

  protected void updateStackFromBom(NdPromBom bom) {
    NdPromClass[] classes = bom.getClasses();
    for (int i = 0; i < classes.length; i++) {
      // Only classes that NdPromQueryUtil.isUserDefinedClass accepts for this BOM are pushed; the
      // BOM's other classes are left out of the walk.
      if (NdPromQueryUtil.isUserDefinedClass(bom, classes[i])) {
        updateStack(bom, classes[i]);
      }
    }
  }

  protected void updateStackFromRuleflow(NdPromFlowRuleflow ruleflow) {
    // The single flow is wrapped in a one-element array so that the array form of updateStack is
    // used, as for loops below.
    updateStack(ruleflow, new Object[] { ruleflow.getFlowFlow() });
  }

  protected void updateStackFromRuleflowDecision(NdPromFlowDecision decision) {
    updateStack(decision, decision.getFlowDecisionBranches());
  }

  protected void updateStackFromRuleflowDecisionBranch(
    NdPromFlowDecisionBranch decisionBranch) {
    updateStack(decisionBranch, decisionBranch.getFlowFlow());
  }

  protected void updateStackFromRuleflowLoop(NdPromFlowLoop loop) {
    updateStack(loop, new Object[] { loop.getFlowFlow() });
  }

  protected void updateStackFromRuleflowEventset(NdPromFlowEventset eventset) {
    updateStack(eventset, eventset.getFlowEvents());
  }

  protected void updateStackFromRuleflowFlow(NdPromFlowFlow flow) {
    updateStack(flow, flow.getFlowFlowItems());
  }

  protected void updateStackFromPromProject(NdPromProject project) {
    try {
      // Only non-system directories are walked, each with the project as parent; a repository
      // exception at any point is traced and stops the rest of the walk.
      NdPromDirectory[] directories = project.getAllNonSystemDirectories();
      updateStackFromDirectories(project, directories);
    } catch (NdRomException ex) {
      NdPromInternalQueryUtil.verboseDbgTrace(ex);
    }
  }

  protected void updateStackFromExternalBomContent(NdPromExternalBomContent ebc) {
    NdClassProviderResource cpr = null;
    NdPromBom bom = null;

    // Both the class provider resource and the BOM must load; if either call throws, the failure
    // is traced and nothing at all is pushed for this content.
    try {
      cpr = ebc.getClassProviderResource();
      bom = ebc.getBom();
    } catch (NdRomException ex) {
      NdPromInternalQueryUtil.verboseDbgTrace(ex);
      return;
    }

    // Only JDBC-backed resources add children here: their connection infos are turned into
    // connection parameters by NdPromQueryUtil and pushed with the content as parent.
    if (cpr instanceof NdDefJDBCClassProviderResource) {
      updateStack(ebc, NdPromQueryUtil.getConnectionParams(
          ( (NdDefJDBCClassProviderResource) cpr).getConnectionInfos()));
    }

    // Classes go under the content object itself rather than under the BOM, and a null class array
    // counts as empty.
    NdPromClass[] classes = bom.getClasses();
    int len = classes == null ? 0 : classes.length;
    for (int i = 0; i < len; i++) {
      if (NdPromQueryUtil.isUserDefinedClass(bom, classes[i])) {
        // Collection classes are skipped even when user defined, unlike updateStackFromBom, which
        // pushes every user-defined class.
        if (!bom.isCollectionClass(classes[i])) {
          updateStack(ebc, classes[i]);
        }
      }
    }
  }

  /**
   * A null group or a null item array pushes nothing; otherwise items are pushed one by one in
   * array order with the group as parent.
   */
  protected void updateStackFromGroup(NdPromGroup group) {
    if (group != null) {
      NdPromGroupItem[] items = group.getGroupItems();
      int len = items != null ? items.length : 0;
      for (int i = 0; i < len; i++) {
        updateStack(group, items[i]);
      }
    }
  }

  protected void updateStackFromPromDirectory(NdPromDirectory dir) {
    try {
      // An exception from any level of the recursive walk ends it here; items pushed before the
      // failure stay pushed.
      _updateStackFromDirectory(dir);
    } catch (NdRomException ex) {
      NdPromInternalQueryUtil.verboseDbgTrace(ex);
    }
  }

}
