/*
 * A mutable holder that ties a difference's type, unique id, parent id, view id and both list
 * indexes to its NdRmaComparisonQueryResultDiffItemData node. getDiffQueryDiffItemData and
 * getComparisonQueryResultDiffItemData return the same field.
 */
package com.quarilix.rma;

public class NdRmaDiffQueryDifferenceInfo 
{ 
	/**
	 * Until a setter runs, the type and both list indexes read -1 and both ids read 0. The ids are
	 * plain ints here, while the node class keeps them as Integer.
	 */
	private int diffType = -1;	
	private int uniqueId = 0;
	private int parentDiffItemUniqueId = 0;
	private String viewId;
	private int listItemIndexTarget1 = -1;
	private int listItemIndexTarget2 = -1;
	private NdRmaComparisonQueryResultDiffItemData comparisonQueryResultDiffItemData;

	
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
	
	public NdRmaComparisonQueryResultDiffItemData getComparisonQueryResultDiffItemData()
	{
		return comparisonQueryResultDiffItemData;
	}
   
	public void setComparisonQueryResultDiffItemData(NdRmaComparisonQueryResultDiffItemData value)
	{
		comparisonQueryResultDiffItemData = value;
	}

	public int getDiffType()
	{
		return diffType;
	}
   
	public void setDiffType(int value)
	{
		diffType = value;
	}

	public int getUniqueId()
	{
		return uniqueId;
	}

	public void setUniqueId(int value)
	{
		uniqueId = value;
	}

	public int getParentDiffItemUniqueId()
	{
		return parentDiffItemUniqueId;
	}

	public void setParentDiffItemUniqueId(int value)
	{
		parentDiffItemUniqueId = value;
	}
   
	public String getViewId()
	{
		return viewId;
	}

	public void setViewId(String value)
	{
		viewId = value;
	}
   
	public NdRmaComparisonQueryResultDiffItemData getDiffQueryDiffItemData()
	{
		return comparisonQueryResultDiffItemData;
	}
}
