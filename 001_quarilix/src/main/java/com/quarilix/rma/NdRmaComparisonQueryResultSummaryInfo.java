/*
 * Holds four counts for one target item: additions, deletions, modifications and order changes.
 * The constructor routes each count through its setter, and the setters store any int value
 * without checking it, negatives included.
 */
package com.quarilix.rma;

/**
 * The <CODE>NdRmaComparisonQueryResultSummaryInfo</CODE> provides the summary information about 
 * the number of difference types for a given target item.
 *
 */
public class NdRmaComparisonQueryResultSummaryInfo
{
   public NdRmaComparisonQueryResultSummaryInfo(int additions, int deletions, int modifications, int orderChanges) 
   {
      setAdditions(additions);
      setDeletions(deletions);
      setModifications(modifications);
      setOrderChanges(orderChanges);
   }

   public void setAdditions(int value)
   {
      additions = value;
   }

   public int getAdditions()
   {
      return additions;
   }

   public void setDeletions(int value)
   {
      deletions = value;
   }

   public int getDeletions()
   {
      return deletions;
   }

   public void setModifications(int value)
   {
      modifications = value;
   }

   public int getModifications()
   {
      return modifications;
   }

   public void setOrderChanges(int value)
   {
      orderChanges = value;
   }

   public int getOrderChanges()
   {
      return orderChanges;
   }

   /**
    * The field initializers to 0 run before the constructor body, which then overwrites all four
    * counts.
    */
   private int additions = 0;
   private int deletions = 0;
   private int modifications = 0;
   private int orderChanges = 0;
}
