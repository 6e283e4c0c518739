package com.quarilix.template.repository.query.filter;

import com.quarilix.template.repository.base.NdTemplateRepositoryException;
import com.quarilix.template.repository.objects.NdTemplateRepositoryDirectory;
import com.quarilix.template.repository.objects.NdTemplateRepositoryElement;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;

/**
 * Adds each non-null element of the start directory to the shared found set. Elements already
 * added by earlier commands in the chain are skipped.
 */
public class NdTemplateRepositoryXRefRepositoryComposedOfQueryFilterCommand
   extends NdAbstractTemplateRepositoryXRefQueryFilterCommand
{
   /**
    * Create a new NdTemplateRepositoryXRefRepositoryComposedOfQueryFilterCommand, setting the next NdAbstractTemplateRepositoryXRefQueryFilterCommand in the chain.
    *
    * @param nextCommand
    *    The next NdAbstractTemplateRepositoryXRefQueryFilterCommand in the chain to run.
    */
   public NdTemplateRepositoryXRefRepositoryComposedOfQueryFilterCommand(NdAbstractTemplateRepositoryXRefQueryFilterCommand nextCommand)
   {
      super(nextCommand);
   }

   /**
    * Execute this NdTemplateRepositoryQueryFilterCommand.
    * 
    * @param startObject
    *    The object used to start this filter execution in the original filter call (i.e. getFilteredElements is called on this object).
    *    This object is expected to be a NdTemplateRepositoryDirectory object.
    * @param currentObject
    *    The object against which this query filter is currently being executed (i.e. getFilteredElements was called on this object).
    *    Not used in this command.
    * @throws NdTemplateRepositoryQueryException
    *    When any error occurs during processing of the Query Filter.
    */
   @Override
   protected void executeInternal(Object startObject,
                                  NdTemplateRepositoryElement currentObject)
      throws NdTemplateRepositoryQueryException
   {
      // The start object must be a directory. Any other type fails the cast with a
      // ClassCastException, and the catch below does not wrap it.
      try
      {
         // 'Composed Of' filter over a 'Repository'.
         // The object explored is a directory.  Get the
         // elements in that directory.
         NdTemplateRepositoryElement[] directoryElements =
            ((NdTemplateRepositoryDirectory)startObject)
               .getElements();

         // Add the elements to the found set (if not already added).
         for (int directoryElementIndex = 0;
              directoryElementIndex < directoryElements.length;
              directoryElementIndex++)
         {
            // Null entries are skipped. The contains check keeps the found set free of duplicates,
            // so an element reached twice is kept once, at its first position.
            if (directoryElements[directoryElementIndex] != null &&
                !getFoundElements()
                   .contains(directoryElements[directoryElementIndex]))
            {
               getFoundElements()
                  .addElement(directoryElements[directoryElementIndex]);
            }
         }
      }
      // @exception NdTemplateRepositoryException
      //    There was an error accessing the directory object.
      catch (NdTemplateRepositoryException rrExcep)
      {
         // Wrapping keeps this method's single query exception type, and the repository exception
         // is passed to the new exception.
         throw new NdTemplateRepositoryQueryException(rrExcep);
      }
   }
}
