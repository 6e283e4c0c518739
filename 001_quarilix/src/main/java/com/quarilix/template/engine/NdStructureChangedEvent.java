/*
 * Records one change to the children of an instantiation element, which is the event source: the
 * element added, the element removed, the index, and the move and secondary flags. getInverseEvent
 * builds the opposite change with the same source, index and flags.
 */
package com.quarilix.template.engine;

import java.util.EventObject;

public class NdStructureChangedEvent extends EventObject
{
   
   // Describes an element added to and/or removed from the source element at
   // the given index. Either element may be null; the move flag marks a move event.
   //

   NdStructureChangedEvent (NdInstantiationElement source, 
                            NdInstantiationElement addedElement, 
                            NdInstantiationElement removedElement, 
                            int index,
                            boolean moveEvent,
                            boolean secondary)
   {
      // EventObject rejects a null source with IllegalArgumentException, so an event always has
      // its parent element.
      super (source);
      this.addedElement = addedElement;
      this.removedElement = removedElement;
      this.index = index;
      this.moveEvent = moveEvent;
      this.secondary = secondary;
   }

   public NdInstantiationElement getAddedElement ()
   {
      return (addedElement);
   }
   
   public NdInstantiationElement getRemovedElement ()
   {
      return (removedElement);
   }
   
   public int getIndex ()
   {
      return (index);
   }
   
   public boolean isMovedEvent ()
   {
      return (moveEvent);
   }
   
   public boolean isSecondary ()
   {
      return (secondary);
   }
   
   /**
    * Only the added and removed elements swap. For an event that adds X at index 2, the inverse
    * removes X at index 2, and inverting that gives back the original fields.
    */
   public NdStructureChangedEvent getInverseEvent()
   {
       NdStructureChangedEvent event = 
           new NdStructureChangedEvent ((NdInstantiationElement) getSource(),
                                        getRemovedElement(),
                                        getAddedElement(),
                                        getIndex(),
                                        isMovedEvent(),
                                        isSecondary());
   
       return (event);
   }
   
   private NdInstantiationElement addedElement;
   private NdInstantiationElement removedElement;
   private int index;     
   private boolean moveEvent;
   private boolean secondary;
}
