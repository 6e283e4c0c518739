/*
 * Builds the report view of a ruleflow: it resolves the repository item and the ruleflow from the
 * seed object, binds a read-only ruleflow model for drawing the graph, and groups the ruleflow's
 * flow items into adapters by kind. initializeEntityAdapter sets promItem and the entity before
 * _initModel runs, because the model lookup reads both. generateRuleflowGraph renders the PNG
 * through the report details once and reuses the stored size after that. getSubEntities walks the
 * flow tree depth-first, tagging each item with its kind and colon-joined path, then filters those
 * records into five cached adapter arrays.
 */
package com.quarilix.template.repository.reports.stat;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.DynamicNode;
import com.quarilix.template.metaphor.ruleflow.NdRuleflowModel;
import com.quarilix.template.metaphor.ruleflow.NdRuleflowModelFactory;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromItemStorageContent;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromNamed;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecision;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecisionBranch;
import com.quarilix.template.repository.objects.flow.NdPromFlowEvent;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlow;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlowItem;
import com.quarilix.template.repository.objects.flow.NdPromFlowLoop;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflow;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflowContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowSubprocess;
import com.quarilix.template.repository.objects.flow.NdPromFlowTask;
import com.quarilix.template.repository.reports.NdReportUtility;

import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Vector;

/**
 * NdRuleflowEntityAdapter
 *      - creates graphical view of a given ruleflow object
 */

public class NdRuleflowEntityAdapter extends NdEntityAdapter {
    /**
     * Lazily built by getSubEntities: slot 0 holds tasks, 1 subprocesses, 2 event waits, 3 loops
     * and 4 decisions. Once set it is returned as is, so later changes to the ruleflow are not
     * reflected.
     */
    private NdEntityAdapter subEntities[][];

    private NdPromItem promItem;
    /**
     * Set only when _initModel binds a model; getEntityName prefers its name over the entity's.
     */
    private NdPromInstance promInstance;
    /**
     * Stays null when no instantiation element is found or model creation throws, and
     * generateRuleflowGraph then emits nothing.
     */
    private NdRuleflowModel ruleflowModel;

    /**
     * Guards generateRuleflowGraph so the image file is rendered at most once per adapter;
     * graphSize then keeps the size returned by that render.
     */
    private boolean graphGenerated = false;
    private Dimension graphSize;

    public NdRuleflowEntityAdapter(Object entity, NdStaticReportDetails reportDetails) {
	super(entity, reportDetails);
	graphGenerated = false;
	// Placeholder size; the first generateRuleflowGraph call replaces it with the rendered size
	// before it is printed.
	graphSize = new Dimension(860,300);
    }
    
    /** Constructor */
    public NdRuleflowEntityAdapter(Object entity) {
        this(entity, null);
    }

    /**
      * Instance initializer
      */
     protected void initializeEntityAdapter(Object entity) {
         // promItem must be set first, because _initModel reads its storage content, and the
         // entity set next is what the type 24 branch inspects.
         this.promItem = extractPromItem(entity);
         this.setEntity(extractRuleflow(entity));
	 _initModel();
     }

     /**
      * Any exception from the lookup or the model factory is recorded in the report details and
      * leaves ruleflowModel null, so the graph is left out. Storage content that is not an
      * NdPromInstance also yields no model.
      */
     public void _initModel() {
	 try {
	     NdPromItemStorageContent promItemStorageContent = promItem.getItemStorageContent();
	     if (promItemStorageContent instanceof NdPromInstance) {
		 NdInstantiationElement promInstance = null;
		 // For type 24, the instantiation element is taken from the content container's
		 // DynamicNode parent. If that chain is missing, no model is built.
		 if (((NdPromInstance) promItemStorageContent).getType() == 24) {
		     if (getEntity() instanceof NdPromFlowRuleflowContent) {
			 NdContentContainer contentContainer = ((NdPromFlowRuleflowContent)getEntity()).getContentContainer();
			 if ((contentContainer != null) && (contentContainer.getParent() != null) && (contentContainer.getParent() instanceof DynamicNode)) {
			     promInstance = ((DynamicNode)contentContainer.getParent()).getInstantiationElement();
			 }
		     }
		 } else {
		     // For every other type, the storage content itself is the instantiation element.
		     promInstance = (NdPromInstance) promItemStorageContent;
		 }
		 if (promInstance != null) {
		     // The field keeps the storage content, which getEntityName uses for the name, while
		     // the model is bound to the element found above; for type 24 these can be different
		     // objects.
		     this.promInstance = (NdPromInstance)promItemStorageContent;
		     this.ruleflowModel = NdRuleflowModelFactory.createRuleflowModel();
		     ruleflowModel.setReadOnly(true);
		     NdRuleflowModelFactory.setRuleflowInstance(this.ruleflowModel, promInstance);
		 }
	     }
	 } catch (Exception ex) {
	     this.getReportDetails().addException(ex);
	 }
     }

    /**
      * Return PromItem related to this entity
      */
     protected NdPromItem extractPromItem(Object item) {
        // Accepts either a repository item or one of its contents; any other seed yields null.
        NdPromItem promItem = null;
        if (item instanceof NdPromItem) {
           promItem = (NdPromItem)item;
        } else
        if (item instanceof NdPromItemContent) {
           promItem = ((NdPromItemContent)item).getItem();
        }
        return promItem;
     }

    /**
      * Return ruleflow object given an appropriate "seed" object
      */
    protected NdPromFlowRuleflow extractRuleflow(Object entity) {
        // A ruleflow seed is used directly. An item seed is resolved through its instance content;
        // if that content is not an NdPromInstance, or does not resolve to a ruleflow, the cast
        // exception is recorded and null is returned. Other seeds give null.
        NdPromFlowRuleflow entItem = null;
        try {
           if (entity instanceof NdPromFlowRuleflow) {
              entItem = (NdPromFlowRuleflow)entity;
           } else
           if (entity instanceof NdPromItem) {
              NdPromItem item = (NdPromItem)entity;
              entItem = (NdPromFlowRuleflow)(((NdPromInstance)item.getItemContent()).getResolvedEntity());
           }
        } catch (Exception ex) {
           this.getReportDetails().addException(ex);
        }
        return entItem;
    }

    /**
      * Return name of ruleflow object
      */
    protected String getEntityName() {
        // Falls back to the entity's own name when no instance was bound, and to an empty string
        // if the entity is not named.
        String entName = "";
       if (this.promInstance != null) {
	       entName = this.promInstance.getName();
       } else {
	   Object o = this.getEntity();
	   if (o instanceof NdPromNamed)
	       entName = ((NdPromNamed) o).getName();
       }
       return entName;
    }

    /**
      * Return image tag of the graph for this entity
      */
    public StringBuffer generateRuleflowGraph() {
        // Returns an empty buffer when no model was built.
        StringBuffer generationStringBuffer = new StringBuffer(4096);
        if (this.ruleflowModel != null) {
            // Example: prefix "rf_" and name "Main" give "rf_Main.png", written to
            // LOCATION/guide/rf_Main.png, or to guide/rf_Main.png when the location is empty; the
            // IMG tag refers only to the bare file name.
            String grName = this.getReportDetails().getPrefix() + this.getEntityName() + "." + "png";
	    String pathName = this.getReportDetails().getLocation()+FILE_SEP+"guide" + FILE_SEP +grName;
	    if (this.getReportDetails().getLocation().length()==0)
		pathName = "guide" + FILE_SEP +grName;
	    // The first call renders the file and takes its size uncapped; later calls skip rendering
	    // and clamp the stored width to 860. For example, a 1200 by 400 graph is reported 1200
	    // wide the first time and 860 wide afterwards, with the height unchanged.
	    if (!graphGenerated)
		{
		    graphSize = this.getReportDetails().generateRuleflowGraph(this.ruleflowModel,pathName);
		    graphGenerated = true;
		}
	    else
		if (graphSize.width>860)
		    graphSize.width = 860;
	    generationStringBuffer.append("<IMG SRC=\"" + grName + "\" WIDTH="+graphSize.width+" HEIGHT="+graphSize.height+">");
            generationStringBuffer.append("</IMG>");
        }
        return generationStringBuffer;
    }

    /**
     * One record per flow item found in the tree walk; flowType is task, subprocess, loop,
     * decision or eventwait, and stays null for any other item class.
     */
    private static class FlowItemInfo {
        public NdPromFlowFlowItem flowItem;
        public String flowType;
        public String itemPath;
        /**
         * Produces a tab-separated line with a leading newline: name, type, path.
         */
        public String toString() {
            StringBuffer buf = new StringBuffer();
            buf.append("\n").append(flowItem.getName()).append("\t").append(flowType).append("\t").append(itemPath);
            return buf.toString();
        }
    }

    /**
     * Keeps the records whose flowType equals type, in their original depth-first order, and
     * returns a zero-length array when none match.
     */
    private FlowItemInfo[] filterItemsByType(Vector items, String type) {
        FlowItemInfo[] result = new FlowItemInfo[0];
        Vector filteredInfos = new Vector();
        Enumeration enumItems = items.elements();
        while (enumItems.hasMoreElements()) {
            FlowItemInfo info = (FlowItemInfo)enumItems.nextElement();
            if (info.flowType.equals(type)) filteredInfos.addElement(info);
        }
        result = new FlowItemInfo[filteredInfos.size()];
        filteredInfos.copyInto(result);
        return result;
    }

    /**
     * Builds NdRuleflowBlockEntityAdapter instances for the items, then renames each one to its
     * full path. It indexes the result in step with infos, so the factory must return one adapter
     * per item in the same order.
     */
    private NdEntityAdapter[] createBlockAdapters(FlowItemInfo[] infos) {
        NdPromFlowFlowItem[] items = new NdPromFlowFlowItem[infos.length];
        for (int i = 0; i<infos.length; i++) {
            items[i] = infos[i].flowItem;
        }
        NdEntityAdapter[] result = NdEntityExtractor.createEntityAdapterArray(items, this.getReportDetails(), "com.quarilix.template.repository.reports.stat.NdRuleflowBlockEntityAdapter");
        for (int i = 0; i<infos.length; i++) {
            NdEntityAdapter entAa = result[i];
            if (entAa instanceof NdRuleflowBlockEntityAdapter) {
                ((NdRuleflowBlockEntityAdapter)entAa).setName(infos[i].itemPath);
            }
        }
        return result;
    }

    /**
     * Appends a colon after every element, including the last: "Main", "Loop1", "T1" becomes
     * "Main:Loop1:T1:". An empty vector gives an empty string.
     */
    private String joinPath(Vector path) {
        StringBuffer result = new StringBuffer("");
        Enumeration enumPath = path.elements();
        while (enumPath.hasMoreElements()) {
            result.append((String)enumPath.nextElement()).append(":");
        }

        return result.toString();
    }

    /**
     * Records items in pre-order: an item's info is added before any nested items, so a loop or
     * decision comes before its contents. path acts as a stack shared by the whole walk; the
     * item's name is pushed before joining, so itemPath includes the item itself.
     */
    protected void getFlowItemInfo(NdPromFlowFlowItem flowItem, Vector infos, Vector path) {

        FlowItemInfo info = new FlowItemInfo();
        info.flowItem = flowItem;
        path.addElement(flowItem.getName());
        info.itemPath = joinPath(path);
        // The flow type is filled in after the record is queued; this works because the queued
        // entry is this same object.
        infos.addElement(info);

        if (flowItem instanceof NdPromFlowTask) {
            info.flowType = "task";
        } else if (flowItem instanceof NdPromFlowSubprocess) {
            info.flowType = "subprocess";
        } else if (flowItem instanceof NdPromFlowLoop) {
            info.flowType = "loop";
            NdPromFlowLoop loop = (NdPromFlowLoop)flowItem;
            // Loop bodies are walked with the loop's name still on the path, so a task T1 inside
            // loop L of ruleflow Main gets the path Main:L:T1:.
            collectFlowItems(infos, path, loop.getFlowFlow());
        } else if (flowItem instanceof NdPromFlowDecision) {
            info.flowType = "decision";
            NdPromFlowDecision decision = (NdPromFlowDecision) flowItem;
            NdPromFlowDecisionBranch[] branches = decision.getFlowDecisionBranches();
            // Every branch is walked under the same decision prefix, so items in different
            // branches share it and the path does not record which branch they came from.
            for (int i = 0; i<branches.length; i++) {
                collectFlowItems(infos, path, branches[i].getFlowFlow());
            }
        } else if (flowItem instanceof NdPromFlowEvent) {
            info.flowType = "eventwait";
        }
        // Must match the push above; without it, this item's name would stay in the path of its
        // following siblings.
        path.removeElementAt(path.size()-1);
    }

    private void collectFlowItems(Vector infos, Vector path, NdPromFlowFlow flow) {
        NdPromFlowFlowItem[] items = flow.getFlowFlowItems();
        for (int i = 0; i<items.length; i++) {
            getFlowItemInfo(items[i], infos, path);
        }
    }

    protected String wrapWithLink(String value) {
       String result = value;
       result = NdReportUtility.createComplexEntityPageLink(getReportDetails(), result, getType(), getName());
       return result;
    }

    /**
      * Return display name for this entity
      */
    public String getDisplayName(boolean linked) {
        // A ruleflow entity supplies its own name; otherwise getEntityName decides, and it prefers
        // the bound instance's name.
        String entName = "";
        if (this.getEntity() instanceof NdPromFlowRuleflow)
            entName = ((NdPromFlowRuleflow)this.getEntity()).getName();
        else entName = this.getEntityName();
        if (linked) {
            entName = this.wrapWithLink(entName);
        }
        return entName;
    }

   /**
      * Return full display name for this entity
      */
     public String getFullDisplayName(boolean linked) {
       return this.getDisplayName(linked);
     }

    /**
      * Return full name for this entity
      */
    public String getName() {
        return this.getDisplayName();
    }

    public String getType() {
        return "ruleflow";
    }

    /**
     * Built once on the first call and cached. It assumes the entity is an NdPromFlowRuleflow;
     * otherwise the cast throws.
     */
    public NdEntityAdapter[][] getSubEntities() {
        if (this.subEntities == null) {
           this.subEntities = new NdEntityAdapter[5][];
           NdEntityAdapter[] subEntityArr = null;
           NdPromFlowRuleflow rfl = (NdPromFlowRuleflow) getEntity();
           NdPromFlowFlowItem[] items = rfl.getFlowFlow().getFlowFlowItems();
           Vector infos = new Vector();
           Vector path = new Vector();
           // Seeding the path with the ruleflow name makes every block name start with it: a
           // top-level task T1 in Main becomes Main:T1:.
           path.addElement(((NdPromFlowRuleflow) this.getEntity()).getName());
           for (int i = 0; i<items.length; i++) {
               getFlowItemInfo(items[i], infos, path);
           }

           // Nested items land in the group of their own kind, so a loop appears in slot 3 and
           // each task inside it also appears in slot 0. Empty groups become zero-length arrays
           // rather than null.
           FlowItemInfo[] tmpItemInfos = filterItemsByType(infos, "task"); // tasks
           subEntityArr = new NdEntityAdapter[0];
           if (tmpItemInfos.length > 0) 
               subEntityArr = createBlockAdapters(tmpItemInfos);
           this.subEntities[0] = subEntityArr;

           tmpItemInfos = filterItemsByType(infos, "subprocess"); // subprocesses
           subEntityArr = new NdEntityAdapter[0];
           if (tmpItemInfos.length > 0) 
               subEntityArr = createBlockAdapters(tmpItemInfos);
           this.subEntities[1] = subEntityArr;

           tmpItemInfos = filterItemsByType(infos, "eventwait"); // eventwaits
           subEntityArr = new NdEntityAdapter[0];
           if (tmpItemInfos.length > 0) 
               subEntityArr = createBlockAdapters(tmpItemInfos);
           this.subEntities[2] = subEntityArr;
               
           tmpItemInfos = filterItemsByType(infos, "loop"); // loops
           subEntityArr = new NdEntityAdapter[0];
           if (tmpItemInfos.length > 0) 
               subEntityArr = createBlockAdapters(tmpItemInfos);
           this.subEntities[3] = subEntityArr;

           tmpItemInfos = filterItemsByType(infos, "decision"); // decisions
           subEntityArr = new NdEntityAdapter[0];
           if (tmpItemInfos.length > 0) 
               subEntityArr = createBlockAdapters(tmpItemInfos);
           this.subEntities[4] = subEntityArr;
           
        }
        if (this.subEntities == null)
          this.subEntities = new NdEntityAdapter[5][];
        return this.subEntities;
   }
}
