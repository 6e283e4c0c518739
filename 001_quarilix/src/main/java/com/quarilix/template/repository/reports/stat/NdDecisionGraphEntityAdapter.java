package com.quarilix.template.repository.reports.stat;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.DynamicNode;
import com.quarilix.template.metaphor.decgraph.NdDecGraphModel;
import com.quarilix.template.metaphor.decgraph.NdDecGraphModelFactory;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetContent;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdSystemProperties;

import java.awt.Dimension;

/**
 * An entity adapter for a Decision Graph
 */
public class NdDecisionGraphEntityAdapter extends NdRulesetEntityAdapter {

  /**
   * NdPromItem
   */
  private NdPromItem promItem;
  
  /**
   *  NdPromInstance
   */
  private NdPromInstance promInstance;
  
  /**
   * NdDecGraphModel
   */
  private NdDecGraphModel decGraphModel;
  
  /**
   * Decision graph generation done flag.
   */
  private boolean graphGenerated=false;
  
  /**
   * Decision graph approximate image size
   */
  private Dimension graphSize;
  
  /**
   * Creates a new Decision Graph Entity Adapter
   *
   * @param obj The object to use as base for this adapter
   * @param rd  Details about this report
   */
  public NdDecisionGraphEntityAdapter(Object obj, NdStaticReportDetails rd) {
    super(obj, rd);
    graphGenerated = false;
    // This default size is used until the image has been generated.
    graphSize = new Dimension(860,300);
  }

  /**
   * Initializes this entity adapter
   *
   * @param obj The object to initialize from
   */
  protected void initializeEntityAdapter(Object obj) {
    // The item and ruleset must be set before _initModel, which reads both.
    promItem = extractPromItem(obj);
    setEntity(extractRuleset(obj)); 
    getSubEntities();
    _initModel();
  }
  
  public void _initModel() {
    try {
      // Any failure, such as a null item or content that is not an instance, is recorded on the
      // report. The model may then be left unset or without an instance.
      promInstance = ((NdPromInstance)promItem.getItemStorageContent());
      decGraphModel = NdDecGraphModelFactory.createDecGraphModel();
      NdInstantiationElement instElement = null;
      // For instances of type 24, the instantiation element comes from the parent of the ruleset
      // content's container. Otherwise, the instance itself is used.
      if (promInstance.getType() == 24) {
        if (getEntity() instanceof NdPromSrlRulesetContent) {
          NdContentContainer contentcontainer = ((NdPromSrlRulesetContent)getEntity()).getContentContainer();
          if (contentcontainer!=null && contentcontainer.getParent()!=null &&
            contentcontainer.getParent() instanceof DynamicNode) {
            instElement = ((DynamicNode)contentcontainer.getParent()).getInstantiationElement();
          }
        }
      } else {
        instElement  = promInstance;
      }
      if (instElement!=null)
        NdDecGraphModelFactory.setDecGraphInstance(decGraphModel, instElement);
    } catch(Exception e) {
      getReportDetails().addException(e);
    }
  }

  /**
   * Extract the Prom item from a generic object
   *
   * @param obj The object to extract the Prom item from
   * @return the Prom item
   */
  protected NdPromItem extractPromItem(Object obj) {
    NdPromItem promItem = null;
    if (obj instanceof NdPromItem) {
      promItem = (NdPromItem) obj;
    } else if (obj instanceof NdPromItemContent) {
     promItem = ((NdPromItemContent) obj).getItem();
    }
    return promItem;
  }
  
  /**
   * Extract the Prom Ruleset from a generic object
   *
   * @param obj The object to extract the Prom ruleset from
   * @return the Prom ruleset
   */
  protected NdPromSrlRuleset extractRuleset(Object obj) {
    NdPromSrlRuleset promRules = null;
    try {
      if (obj instanceof NdPromSrlRuleset) {
        promRules = (NdPromSrlRuleset) obj;
      } else if (obj instanceof NdPromItem) {
        // A cast or lookup failure is recorded, and null is returned.
        promRules = (NdPromSrlRuleset)((NdPromInstance)((NdPromItem)obj).getItemContent()).getResolvedEntity();
      }
    } catch(Exception e) {
      getReportDetails().addException(e);
    }
    return promRules;
  }
  
  /**
   * Returns the entity name
   *
   * @return the entity name
   */
  protected String getEntityName() {
    String name = super.getEntityName();
    // The instance name is used unless there is no instance or it is of type 24.
    if (promInstance!=null && promInstance.getType() != 24)  {
      name = promInstance.getName();
    }
    return name;
  }

  /**
   * Returns the type of this entity
   *
   * @return the type
   */
  public String getType() {
    return "decgraph";
  }

  public StringBuffer generateDecisionGraph() {
    StringBuffer decGraphTxt = new StringBuffer(4096);
    // Without a model, an empty buffer is returned.
    if (decGraphModel != null) {
      // The name is prefix + entity name + ".png"; for example, prefix "r_" and name "Risk" give
      // "r_Risk.png". Non-ASCII characters are replaced unless the system property asks to keep
      // them.
      String filename = getReportDetails().getPrefix() + getEntityName() + "." + "png";
      if (!NdSystemProperties.isRetainNonAsciiCharsInZipEntryName()) {
        filename = NdIOUtil.replaceUnicodeCharsInName(filename);
      }
      String fullName;

      fullName = getReportDetails().getLocation() + FILE_SEP + "guide" + FILE_SEP + filename;
      // An empty location writes under a relative "guide" directory.
      if (getReportDetails().getLocation().length() == 0) {
        fullName = "guide" + FILE_SEP + filename;
      }

      // The image is generated only once per adapter, and later calls reuse the stored size.
      if (!graphGenerated) {
        graphSize = getReportDetails().generateDecisionGraph(decGraphModel, fullName);
        graphGenerated = true;
      } else if (graphSize.width >=860) {
        graphSize.width = 860;
      }
      // The tag refers to the bare file name, not the full path the image was written to.
      decGraphTxt.append(new StringBuffer().
                         append("<IMG SRC=\"").append(filename).
                         append("\" WIDTH=").append(graphSize.width).
                         append(" HEIGHT=").append(graphSize.height).
                         append(">").toString());
      decGraphTxt.append("</IMG>");
    }
    return decGraphTxt;
  }
}
