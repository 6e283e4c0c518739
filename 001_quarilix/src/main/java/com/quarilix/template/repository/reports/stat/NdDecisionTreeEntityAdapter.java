/*
 * Turns one decision-tree ruleset into an image reference for a static report.
 * initializeEntityAdapter resolves the repository item and ruleset, then _initModel builds a
 * read-only tree model and binds it to an instantiation element, using the same type-24 rule as
 * the decision-table adapter. generateDecisionTreeGraph asks the report details to write a PNG
 * once per adapter and returns an IMG tag that names the file relatively. Failures are recorded on
 * the report details instead of thrown.
 */
package com.quarilix.template.repository.reports.stat;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.DynamicNode;
import com.quarilix.template.metaphor.dectree.NdDecTreeModel;
import com.quarilix.template.metaphor.dectree.NdDecTreeModelFactory;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetContent;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdSystemProperties;

import java.awt.Dimension;

public class NdDecisionTreeEntityAdapter extends NdRulesetEntityAdapter {

  private NdPromItem      promItem;
  private NdPromInstance  promInstance;

  private NdDecTreeModel treeModel;
  /**
   * Together these make the image be written at most once per adapter; graphSize holds the size
   * reported when it was written, starting at 860 by 300.
   */
  private boolean  graphGenerated = false;
  private Dimension graphSize;

  public NdDecisionTreeEntityAdapter( Object prom_entity, NdStaticReportDetails reportDetails ) {
    super( prom_entity, reportDetails );
    graphGenerated = false;
    graphSize = new Dimension(860, 300);
  }

  // intialization
  protected void initializeEntityAdapter( Object prom_entity ) {
    // promItem and the entity must be set before _initModel, which reads both.
    promItem = extractPromItem(prom_entity);
    setEntity(extractRuleset(prom_entity));
    getSubEntities();
    _initModel();
  }

  public void _initModel() {
    try {
      promInstance = (NdPromInstance) promItem.getItemStorageContent();
      treeModel = NdDecTreeModelFactory.createDecTreeModel();
      treeModel.setReadOnly(true);
      NdInstantiationElement instantiationElement = null;
      // For type code 24 the element comes from the DynamicNode holding the ruleset content's
      // container; otherwise the instance itself is used.
      if (promInstance.getType() == 24) {
        if (getEntity() instanceof NdPromSrlRulesetContent) {
          NdContentContainer contentContainer = ((NdPromSrlRulesetContent) getEntity()).getContentContainer();
          if (contentContainer != null && contentContainer.getParent() != null && contentContainer.getParent() instanceof DynamicNode) {
            instantiationElement = ((DynamicNode) contentContainer.getParent()).getInstantiationElement();
          }
        }
      }
      else {
        instantiationElement = promInstance;
      }
      if (instantiationElement != null) {
        NdDecTreeModelFactory.setDecTreeInstance(treeModel, instantiationElement);
      }
    }
    catch (Exception e) {
      getReportDetails().addException(e);
    }
  }

  protected NdPromItem extractPromItem( Object prom_entity ) {
    NdPromItem promItem = null;
    if (prom_entity instanceof NdPromItem) {
      promItem = (NdPromItem)prom_entity;
    }
    else if (prom_entity instanceof NdPromItemContent) {
      promItem = ((NdPromItemContent)prom_entity).getItem();
    }
    return promItem;
  }

  protected NdPromSrlRuleset extractRuleset( Object prom_entity ) {
    NdPromSrlRuleset ruleset = null;
    try {
      if (prom_entity instanceof NdPromSrlRuleset) {
        ruleset = (NdPromSrlRuleset)prom_entity;
      }
      else if (prom_entity instanceof NdPromItem) {
        ruleset = (NdPromSrlRuleset)((NdPromInstance)((NdPromItem)prom_entity).getItemContent()).getResolvedEntity();
      }
    }
    catch (Exception e) {
      getReportDetails().addException(e);
    }
    return ruleset;
  }

  protected String getEntityName() {
    String theName = super.getEntityName();
    // For any type other than 24, the instance's own name is used, and that name also becomes the
    // image file name.
    if ((promInstance != null) && (promInstance.getType() != 24)) {
      theName = promInstance.getName();
    }
    return theName;
  }

  // start of entity adapter interface ---------------------------------------------------
  public String getType() {
    return "dectree";
  }

  //  start of entity specific methods -------------------------------------------------------
  
  /**
   * Writes the decision tree image and returns the HTML that references it.
   *
   * @return StringBuffer
   */
  public StringBuffer generateDecisionTreeGraph() {
    StringBuffer decisionTreeGraph = new StringBuffer(4096);
    if (treeModel != null) {
      // The file name is prefix, entity name and ".png"; non-ASCII characters are replaced unless
      // the system property asks to keep them.
      String graphName = getReportDetails().getPrefix() + getEntityName() + "." + "png";
      if (!NdSystemProperties.isRetainNonAsciiCharsInZipEntryName()) {
        graphName = NdIOUtil.replaceUnicodeCharsInName(graphName);
      }
      String graphNamePath = getReportDetails().getLocation() + FILE_SEP + "guide" + FILE_SEP + graphName;
      // With an empty report location the path becomes relative, under "guide".
      if (getReportDetails().getLocation().length() == 0) {
        graphNamePath = "guide" + FILE_SEP + graphName;
      }
      if (!graphGenerated) {
        // Only the first call writes the file and takes its size as given; later calls reuse that
        // size and cap the width at 860.
        graphSize = getReportDetails().generateDecisionTreeGraph(treeModel, graphNamePath);
        graphGenerated = true;
      }
      else {
        if (graphSize.width >= 860) {
          graphSize.width = 860;
        }
      }
      // SRC holds just the file name, so the HTML resolves it relative to its own location.
      decisionTreeGraph.append("<IMG SRC=\"" + graphName + "\" WIDTH=" + graphSize.width + " HEIGHT=" + graphSize.height + ">");
      decisionTreeGraph.append("</IMG>");
    }
    return decisionTreeGraph;
  }
}
