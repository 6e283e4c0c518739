/*
 * Each object is one node in a tree of comparison-result differences. A node carries its own two
 * target data records, a list index for each target, display flags and text, child-row arrays and
 * a lazily created Vector of child nodes. appendDiffItemData links a child back to this node
 * twice: by object reference, and by a parent unique id that is chosen from this node's type
 * string. Unique ids come from a static counter that advances on every construction.
 * resetUniqueIdFactor restarts that numbering at zero. getDiffSubType classifies the wrapped
 * NdPromDiffQueryDifference as 0 or 1.
 */
package com.quarilix.rma;

import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryStructuredDifference;

import java.util.Vector;

public class NdRmaComparisonQueryResultDiffItemData
{ 	   
   /////////////////////////////////////////////////////////////////
   // public methods										 //	
   /////////////////////////////////////////////////////////////////       
   public int getListItemIndexTarget1()
   {
      return listItemIndexTarget1;
   }
   
   public void setListItemIndexTarget1(int intValue)
   {
      listItemIndexTarget1 = intValue;
   }  
   
   
   public int getListItemIndexTarget2()
   {
      return listItemIndexTarget2;
   }
   
   public void setListItemIndexTarget2(int intValue)
   {
      listItemIndexTarget2 = intValue;
   }
   
   public Vector getDiffItemDataChildren()
   {
   	  return diffItemDataChildren;
   }
   
   public void appendDiffItemData(NdRmaComparisonQueryResultDiffItemData value)
   {
   	  // The child Vector is created only on the first append, so a leaf keeps null here. This
   	  // node's type string must be non-null before any append, because each branch below calls
   	  // equals on it.
   	  if(diffItemDataChildren == null){
   	  	diffItemDataChildren = new Vector();
   	  }
   	  
   	  // Assign the unique ID of the parent to a child
   	  
   	  // An item of type "differenceItems" passes its own parent's unique ID on to the child
      if(getDiffItemDataType().equals("differenceItems"))
      {
      	value.setParentDiffItemUniqueId(getParentDiffItemUniqueId());      	
      }
      // Children of query result items get no parent ID
      else if(getDiffItemDataType().equals("QueryResultItem") || getDiffItemDataType().equals("QueryResultItems"))
      {      	
      	value.setParentDiffItemUniqueId(new Integer(-1));
      }
      else 
      {      	
      	// For any other type, the child records this node's own id. For example, a node of another
      	// type with uniqueId 7 gives its child parent id 7. A "differenceItems" node whose own
      	// parent id is 3 gives its child 3, which skips over itself.
      	value.setParentDiffItemUniqueId(getUniqueId());
      }
  	  // The object link is set in all three branches, so getParentDiffItemData walks up the tree
  	  // whatever parent id was chosen.
  	  value.setParentDiffItemData(this);	
      // Children keep their append order, and getOneChildDiffItemData indexes into that order.
      diffItemDataChildren.addElement(value); 
   }
   
   public void setParentDiffItemData(NdRmaComparisonQueryResultDiffItemData value)
   {
   	   parentDiffItemData = value;
   }

   public NdRmaComparisonQueryResultDiffItemData getParentDiffItemData()
   {
   	   return parentDiffItemData;
   }
   
   public void setCurrentRSItemDiffType(Integer value)
   {
   	   currentRSItemDiffType = value;
   }

   public Integer getCurrentRSItemDiffType()
   {
   	   return currentRSItemDiffType;
   }
   
   public void setCurrentRSItemDiffText(String value)
   {
   	   currentRSItemDiffText = value;
   }

   public String getCurrentRSItemDiffText()
   {
   	   return currentRSItemDiffText;
   }

   public String[] getChildRowsLocation(){
   	  return childRowsLocation;
   }
   
   public void setChildRowsLocation(Vector value){
   	  // Copies the Vector into a new array of exactly its size. Every element must be a String or
   	  // copyInto throws ArrayStoreException, and a null Vector throws NullPointerException.
   	  childRowsLocation =  new String[value.size()];
   	  value.copyInto(childRowsLocation);
   }
   
   public String[] getChildRowsName(){
      return childRowsName;
   }
   
   public void setChildRowsName(Vector value){
   	  // Same copy as setChildRowsLocation: the array is sized to the Vector and takes its elements
   	  // in order.
   	  childRowsName =  new String[value.size()];
   	  value.copyInto(childRowsName);
   }
   
   
   public String[] getChildRowsMode(){
   	  return childRowsMode;
   }
   
   public void setChildRowsMode(Vector value){
   	  // Same copy as setChildRowsLocation, with the same String-only and non-null requirements.
   	  childRowsMode =  new String[value.size()];
   	  value.copyInto(childRowsMode);
   }
   
   public void setDiffItemDataType(String value)
   {
   	  diffItemDataType = value;
   }

   public String getDiffItemDataType()
   {
   	  return diffItemDataType;
   }

   public void setIsVisualDifferenceFlag(boolean value)
   {
   	  isVisualDifferenceFlag = value;
   }

   public boolean getIsVisualDifferenceFlag()
   {
   	  return isVisualDifferenceFlag;
   }

   public void setCurrentRSDiffItemId(String value)
   {
   	  currentRSDiffItemId = value;
   }

   public String getCurrentRSDiffItemId()
   {
   	  return currentRSDiffItemId;
   }

   public NdRmaComparisonQueryResultTargetData getTarget1Data()
   {
	  return target1Data;
   }

   public NdRmaComparisonQueryResultTargetData getTarget2Data()
   {
      return target2Data;
   }
   
   public int getNumberOfChildDiffItemData()
   {
   	// Reports 0 for a node that has never had a child appended, instead of touching the null
   	// Vector.
   	if(diffItemDataChildren == null)
   		return 0;
   	else
   		return diffItemDataChildren.size();
   }
   
   public NdRmaComparisonQueryResultDiffItemData getOneChildDiffItemData(int value)
   {   	
   	   // The index must lie in 0 to count minus 1. A node with no children has a null Vector, so
   	   // call this only when getNumberOfChildDiffItemData is positive.
   	   return (NdRmaComparisonQueryResultDiffItemData)diffItemDataChildren.elementAt(value);
   }
   
   public void setDiffItemDetailFlag(boolean value)
   {
   	   diffItemDetailFlag = value;
   }

   public boolean getDiffItemDetailFlag()
   {
   	   return diffItemDetailFlag;
   }
   
   public void setCachedChildRowsFlag(boolean value)
   {
   	   cachedChildRowsFlag = value;
   }

   public boolean getCachedChildRowsFlag()
   {
   	   return cachedChildRowsFlag;
   }
   
   public Integer getUniqueId()
   {
   	   return uniqueId;
   }
   
   //////////////////////////////////////////////////////////////////
   // private methods                        //
   //////////////////////////////////////////////////////////////////
   private Integer createUniqueId()
   {
      // Post-increment returns the counter's current value and then advances it, so the first node
      // after a reset gets 0 and the next gets 1.
      return new Integer(UNIQUE_ID_FACTOR++);
   }
   
   public void setParentDiffItemUniqueId(Integer value)
   {
   	   parentDiffItemUniqueId = value;
   }

   public Integer getParentDiffItemUniqueId()
   {
   	   return parentDiffItemUniqueId;
   }

   ////////////////////////////////////////////////////////////
   // constructors          	    //
   //////////////////////////////////////////////////////////// 
   public NdRmaComparisonQueryResultDiffItemData(String diffItemDataType,NdPromDiffQueryDifference promDiffQueryDifference)
   {	  
   	  this.promDiffQueryDifference = promDiffQueryDifference;
      this.diffItemDataType = diffItemDataType;
      // The node starts as not visual, with no detail and no cached child rows, and with both list
      // indexes at -1 until a caller sets them.
      this.setIsVisualDifferenceFlag(false);
      
      this.setCurrentRSDiffItemId(null);
      this.setCurrentRSItemDiffType(null);
      this.setCurrentRSItemDiffText(null);
      
      this.setDiffItemDetailFlag(false);
    
      this.setCachedChildRowsFlag(false);
      childRowsLocation = null;
      childRowsName = null;
      childRowsMode = null;

      diffItemDataChildren = null;
      
      listItemIndexTarget1 = -1;
      listItemIndexTarget2 = -1;

      // Each node owns two fresh target records, and callers fill their public fields through
      // getTarget1Data and getTarget2Data.
      target1Data = new NdRmaComparisonQueryResultTargetData();
      target2Data = new NdRmaComparisonQueryResultTargetData();      
    
      uniqueId = createUniqueId();
      // The parent id stays 0 until appendDiffItemData places this node under another node.
      this.parentDiffItemUniqueId = new Integer(0);
   }   

   public NdPromDiffQueryDifference getPromDiffQueryDifference()
   {
   	   return promDiffQueryDifference;
   }
   
   public int getDiffSubType()
   {
		// default value
		int diffSubType = 0;

		if(promDiffQueryDifference == null)
		{
			// A node without a wrapped difference gets 0, the same value as a structured
			// difference.
			return diffSubType;
		}

		// non-structured differences are sub type 1
		if(!(promDiffQueryDifference instanceof NdPromDiffQueryStructuredDifference))
		{
			// For example, an NdPromDiffQueryStructuredDifference yields 0, and any other non-null
			// difference yields 1.
			diffSubType = 1;
		}
		
		return diffSubType;	
   }
   
   public static void resetUniqueIdFactor()
   {
   	   // Numbering restarts at 0, so ids assigned before the reset can repeat in nodes built after
   	   // it.
   	   UNIQUE_ID_FACTOR = 0;
   }
   //////////////////////////////////////////////////////////
   // attributes          //
   //////////////////////////////////////////////////////////
   private Vector diffItemDataChildren;
   private NdRmaComparisonQueryResultDiffItemData parentDiffItemData;
   private boolean diffItemDetailFlag;
   private String diffItemDataType;
   private Integer currentRSItemDiffType;
   private String currentRSItemDiffText;
   private boolean isVisualDifferenceFlag;
   private String currentRSDiffItemId;
   private boolean cachedChildRowsFlag;
   private String[] childRowsLocation;
   private String[] childRowsName;
   private String[] childRowsMode;
   private NdRmaComparisonQueryResultTargetData target1Data;
   private NdRmaComparisonQueryResultTargetData target2Data;
   private int listItemIndexTarget1;
   private int listItemIndexTarget2;
   private NdPromDiffQueryDifference promDiffQueryDifference;
   private Integer uniqueId;
   private Integer parentDiffItemUniqueId;
   /**
    * This counter is public and static, so every instance and any outside code share and can
    * change the same value.
    */
   public static int UNIQUE_ID_FACTOR = 0;
}
