package com.quarilix.template.deploy;

/**
  <p>A view of a list that is the entire list.
*/
public class NdDefaultListNodeView implements NdListView
{
   /**
     <p>Constructs a view of the specified list.
     @param listNode the list.
   */
   public NdDefaultListNodeView(NdListNode listNode)
   {
      this.listNode = listNode;
   }

   /**
     <p>Converts the view index to a list index.
     @param index view index.
     @return the list index.
   */
   public int getListIndex(int index)
   {
      // The view spans the whole list, so view index 3 is list index 3.
      return index;
   }

   /**
     <p>Returns the element count for this view.
     @return the count.
   */
   public int getCount()
   {
      // Read from the list on every call, so the count follows later additions and removals.
      return listNode.getInstantiationList().getElementCount();
   }

   private NdListNode listNode;
}
