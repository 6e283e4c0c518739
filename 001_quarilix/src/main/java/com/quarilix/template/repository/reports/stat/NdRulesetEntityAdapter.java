/*
 * Splits a ruleset's items by their numeric type code into five adapter groups and caches them, so
 * later calls return the same arrays. getSubEntities allocates the cache and sorts the items;
 * createSubEntities then turns each group into adapters of the named class and stores them at a
 * fixed slot.
 */
package com.quarilix.template.repository.reports.stat;

import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItem;

import java.util.Vector;

/**
 * NdRulesetEntityAdapter
 * 		sub-entities[0] = instances
 *		sub-entities[1] = model
 *		sub-entities[2] = primitives
 *		sub-entities[3] = functions
 *		sub-entities[4] = rules
 */
public class NdRulesetEntityAdapter extends NdNamedItemEntityAdapter {

	/**
	 * Null until the first getSubEntities call, which fills all five slots.
	 */
	private NdEntityAdapter subEntities[][];	

	public NdRulesetEntityAdapter(Object entity, NdStaticReportDetails reportDetails) {
		super(entity, reportDetails);
	}

	/**
	 * Requires subEntities to be allocated already, and index must be 0 to 4. The vector holds
	 * only items taken from the ruleset array, so copying them into an NdPromSrlRulesetItem array
	 * fits.
	 */
	private void createSubEntities(Vector entities, String adapterClassName, int index) {
           NdPromSrlRulesetItem[] items = new NdPromSrlRulesetItem[entities.size()];
           entities.copyInto(items);
           NdEntityAdapter[] entArray = NdEntityExtractor.createEntityAdapterArray(items, this.getReportDetails(), adapterClassName);
           this.subEntities[index] = entArray;
    }

        /**
         * Returns the ruleset items grouped by kind
         *
         * @return array holding one group of adapters per kind
         */
   public NdEntityAdapter[][] getSubEntities() {
		NdPromSrlRulesetItem[] ritems;
		// Cached after the first call, so later changes to the ruleset are not reflected.
		if (this.subEntities == null) {
                    this.subEntities = new NdEntityAdapter[5][];
                    ritems = ((NdPromSrlRuleset) this.getEntity()).getSrlRulesetItems();

                    Vector instanceList = new Vector();
                    Vector modelList = new Vector();
                    Vector primitivesList = new Vector();
                    Vector functionList = new Vector();
                    Vector ruleList = new Vector();
        
                    //
                    // cut ruleset into respective components
                    //
                    for (int i=0; i<ritems.length ; ++i) {
                        NdPromSrlRulesetItem ritem = ritems[i]; 
                        // Each item is cast to NdPromEntity to read its type code. Code 13 goes to
                        // slot 0, 17 to slot 1, 14 to slot 2, 15 to slot 3 and 11 to slot 4. Items
                        // with other codes get no adapter: types 13, 11 and 99 give one instance,
                        // one rule and nothing for 99.
                        switch (((NdPromEntity) ritem).getType()) {
                           case 11:
                             ruleList.addElement(ritem);
                             break;
                           case 13:
                             instanceList.addElement(ritem);
                             break;
                           case 14:
                             primitivesList.addElement(ritem);
                             break;
                           case 15:
                             functionList.addElement(ritem);
                             break;
                           case 17:
                             modelList.addElement(ritem);
                             break;
                           default:
                             // other item types are ignored
                        }
                    }

                    // Instances, model and primitives share NdInstanceEntityAdapter, while
                    // functions and rules use NdNamedItemEntityAdapter. Every slot is filled, even
                    // when its list is empty.
                    this.createSubEntities(instanceList, "com.quarilix.template.repository.reports.stat.NdInstanceEntityAdapter", 0);
                    this.createSubEntities(modelList, "com.quarilix.template.repository.reports.stat.NdInstanceEntityAdapter", 1);
                    this.createSubEntities(primitivesList, "com.quarilix.template.repository.reports.stat.NdInstanceEntityAdapter", 2);
                    this.createSubEntities(functionList, "com.quarilix.template.repository.reports.stat.NdNamedItemEntityAdapter", 3);
                    this.createSubEntities(ruleList, "com.quarilix.template.repository.reports.stat.NdNamedItemEntityAdapter", 4);
               }
		return this.subEntities;
        }

     public String  getType() {
       return "ruleset";
     }
}
