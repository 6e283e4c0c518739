package com.quarilix.template.repository.query.filter;

import com.quarilix.template.repository.base.NdTemplateRepositoryException;
import com.quarilix.template.repository.objects.NdTemplateRepositoryDirectory;
import com.quarilix.template.repository.objects.NdTemplateRepositoryElement;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRegion;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlClassEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlEnumerationEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlFunctionEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlNamedObjectEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetEntity;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;

import java.util.Vector;

/**
 * Adds the direct members of the start object to the shared found set, choosing which members by
 * its runtime type. The type tests run in order and the first match wins, so a type that extends
 * another tested type must be tested before it. A start object of any other type adds nothing and
 * raises no error.
 */
public class NdTemplateRepositoryXRefSRLComposedOfQueryFilterCommand
   extends NdAbstractTemplateRepositoryXRefQueryFilterCommand
{
   /**
    * Create a new NdTemplateRepositoryXRefSRLComposedOfQueryFilterCommand, setting the next NdAbstractTemplateRepositoryXRefQueryFilterCommand in the chain.
    *
    * @param nextCommand
    *    The next NdAbstractTemplateRepositoryXRefQueryFilterCommand in the chain to run.
    */
   public NdTemplateRepositoryXRefSRLComposedOfQueryFilterCommand(NdAbstractTemplateRepositoryXRefQueryFilterCommand nextCommand)
   {
      super(nextCommand);
   }

   /**
    * Identifies if the specified Element needs to be excluded from the
    * elements to add. No element is currently excluded.
    *
    * @param element
    *    The element to check.
    * @return
    *    true if the element is excluded, false otherwise.
    */
   private boolean isExcludedElement(Object element)
   {
      // This is always false, so addFoundElement filters only on null and on elements already
      // present.
      boolean excluded = false;

      return excluded;
   }

   /**
    * Add the specified element to the found set if it is not already added.
    *
    * @param element
    *    The element to add.
    */
   private void addFoundElement(Object element)
   {
      // Testing contains before adding makes repeated calls harmless. Passing the same element
      // twice leaves one entry, at its first position.
      if (element != null && 
          !getFoundElements().contains(element) &&
          !isExcludedElement(element))
      {
         getFoundElements().addElement(element);
      }
   }

   /**
    * Add the specified array of elements to the found set.  Elements
    * that are already present in the found set will not be duplicated.
    *
    * @param elements
    *    The array of elements to add.
    */
   private void addFoundElements(Object[] elements)
   {
      // A null or empty array adds nothing.
      if (elements != null)
      {
         // Iterate through the array.
         for (Object element : elements)
         {
            addFoundElement(element);
         }
      }
   }

   /**
    * Add the specified vector of elements to the found set.  Elements
    * that are already present in the found set will not be duplicated.
    *
    * @param elements
    *    The vector of elements to add.
    */
   private void addFoundElements(Vector elements)
   {
      // A null vector adds nothing.
      if (elements != null)
      {
         // Iterate through the vector.
         int elementsCount = elements.size();

         for (int count = 0; count < elementsCount; count++)
         {
            addFoundElement(elements.elementAt(count));
         }
      }
   }

   /**
    * Add the items for the specified SRL ruleset.  The elements for the ruleset
    * are the parameters and elements belonging to the ruleset.
    * 
    * @param rulesetEntity
    *    The ruleset entity to process and add the contents.
    * @throws NdTemplateRepositoryQueryException
    *    If there was an error getting ruleset contents for the ruleset.
    */
   private void addRulesetMembers(NdTemplateRepositorySrlRulesetEntity rulesetEntity)
      throws NdTemplateRepositoryQueryException
   {
      // Get the ruleset parameters and items ... insert the elements into
      // the result set.
      addFoundElements(rulesetEntity.getSrlParameters());
      // Parameters go in before ruleset items, so an element in both lists keeps the position of
      // its parameter entry.
      addFoundElements(rulesetEntity.getSrlRulesetItems());
   }
   
   /**
    * Add the items for the specified SRL function.  The elements for the function
    * are the parameters belonging to the function.
    * 
    * @param functionEntity
    *    The function entity to process and add the contents.
    * @throws NdTemplateRepositoryQueryException
    *    If there was an error getting elements for the function.
    */
   private void addFunctionMembers(NdTemplateRepositorySrlFunctionEntity functionEntity)
      throws NdTemplateRepositoryQueryException
   {
      // Get the function parameters ... insert the elements into
      // the result set.
      addFoundElements(functionEntity.getSrlParameters());
   }
   
   /**
    * Add the items for the specified SRL enumeration.  The elements for the enumeration
    * are the items belonging to the enumeration.
    * 
    * @param enumerationEntity
    *    The enumeration entity to process and add the contents.
    * @throws NdTemplateRepositoryQueryException
    *    If there was an error getting contents for the enumeration.
    */
   private void addEnumerationMembers(NdTemplateRepositorySrlEnumerationEntity enumerationEntity)
      throws NdTemplateRepositoryQueryException
   {
      // Get the items in the enumeration ... insert the elements into
      // the result set.
      addFoundElements(enumerationEntity.getEnumItems());
   }
   
   /**
    * Add the items for the specified SRL class.  The elements for the class
    * are the properties belonging to the class and the parent class (if one exists).
    * 
    * @param classEntity
    *    The class entity to process and add the contents.
    * @throws NdTemplateRepositoryQueryException
    *    If there was an error getting member contents for the class.
    */
   private void addClassMembers(NdTemplateRepositorySrlClassEntity classEntity)
      throws NdTemplateRepositoryQueryException
   {
      // Get the class properties ... insert the elements into
      // the result set.
      addFoundElements(classEntity.getSrlProperties());
      
      // Get the class parent.
      addFoundElement(NdTemplateRepositoryQueryFilterCommandUtilities.getClassParent(classEntity));
   }
   
   /**
    * Add the items for the specified SRL named object.  The elements for the named object
    * are its properties and its class.
    * 
    * @param namedObjectEntity
    *    The named object entity to process and add the contents.
    * @throws NdTemplateRepositoryQueryException
    *    If there was an error getting member contents for the named object.
    */
   private void addNamedObjectMembers(NdTemplateRepositorySrlNamedObjectEntity namedObjectEntity)
      throws NdTemplateRepositoryQueryException
   {
      // Get the property values and add the resulting items.
      addFoundElements(namedObjectEntity.getSrlProperties());
      
      // Add the class for the named object.
      addFoundElement(NdTemplateRepositoryQueryFilterCommandUtilities.getClassType(namedObjectEntity));
   }
   
   /**
    * Add the elements that are in the specified directory.
    * 
    * @param directory
    *    The specific directory to get elements from.
    * @throws NdTemplateRepositoryQueryException
    *    If the directory cannot be accessed.
    */
   private void addDirectoryElements(NdTemplateRepositoryDirectory directory)
      throws NdTemplateRepositoryQueryException
   {
      try
      {
         // Add the elements that are in the directory.
         NdTemplateRepositoryElement[] directoryElements =
            directory.getElements();

         for (int directoryElementIndex = 0;
              directoryElementIndex < directoryElements.length;
              directoryElementIndex++)
         {
            // This applies the same null and duplicate rules as addFoundElement, inline and
            // without the exclusion check.
            if (directoryElements[directoryElementIndex] != null &&
                !getFoundElements()
                   .contains(directoryElements[directoryElementIndex]))
            {
               getFoundElements()
                  .addElement(directoryElements[directoryElementIndex]);
            }
         }
      }
      catch (NdTemplateRepositoryException rrExcep)
      {
         // The message names the directory whose elements could not be read. Here the repository
         // exception goes to the formatter, not to the query exception constructor.
         throw new NdTemplateRepositoryQueryException(
           NdStrings.formatStringWithException("ErrorGettingElementsFromDirectory", //$NON-NLS-1$
                                               directory.getElementName(),
                                               rrExcep));
      }
   }

   /**
    * Add the elements that are specified by the directories in the specified region.
    *
    * @param region
    *    The specific region to get directory information from.
    * @throws NdTemplateRepositoryQueryException
    *    If the directories cannot be accessed.
    */
   private void addRegionDirectories(NdTemplateRepositoryRegion region)
      throws NdTemplateRepositoryQueryException
   {
      try
      {
         // Get the directories that are in this region and iterate through them.
         NdTemplateRepositoryDirectory[] regionDirectories =
            region
               .getDirectories();

         for (int directoryIndex = 0;
              directoryIndex < regionDirectories.length;
              directoryIndex++)
         {
            // Only the region's directories are added, not the elements inside them. A null or
            // repeated directory is skipped.
            if (regionDirectories[directoryIndex] != null &&
                !getFoundElements()
                   .contains(regionDirectories[directoryIndex]))
            {
               getFoundElements()
                  .addElement(regionDirectories[directoryIndex]);
            }
         }
      }
      // @exception NdTemplateRepositoryException
      //    A directory could not be accessed.
      catch (NdTemplateRepositoryException rrExcep)
      {
         // The message names the region, and the repository exception is passed to the query
         // exception alongside it.
         throw new NdTemplateRepositoryQueryException(
            NdStrings.formatString("ErrorGettingDirectoryFromRegion", //$NON-NLS-1$
                                   region.getElementName()),
            rrExcep);
      }
   }

   /**
    * Execute this NdTemplateRepositoryQueryFilterCommand.
    *
    * @param startObject
    *    The object used to start this filter execution in the original filter call (i.e. getFilteredElements is called on this object).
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
      // Add the members of the explored object, depending on its type.
      if (startObject instanceof NdTemplateRepositoryRegion)
      {
         // A region yields only its directories, one level deep. Exploring their contents needs a
         // directory as the start object.
         addRegionDirectories((NdTemplateRepositoryRegion)startObject);
      }
      else if (startObject instanceof NdTemplateRepositoryDirectory)
      {
         addDirectoryElements((NdTemplateRepositoryDirectory)startObject);
      }
      else if (startObject instanceof NdTemplateRepositorySrlRulesetEntity)
      {
         addRulesetMembers((NdTemplateRepositorySrlRulesetEntity)startObject);
      }
      else if (startObject instanceof NdTemplateRepositorySrlFunctionEntity)
      {
         addFunctionMembers((NdTemplateRepositorySrlFunctionEntity)startObject);
      }
      else if (startObject instanceof NdTemplateRepositorySrlEnumerationEntity)
      {
         addEnumerationMembers((NdTemplateRepositorySrlEnumerationEntity)startObject);
      }
      else if (startObject instanceof NdTemplateRepositorySrlNamedObjectEntity)
      {
         // The named object's properties are added first, then its class. A null class result is
         // ignored by addFoundElement.
         addNamedObjectMembers((NdTemplateRepositorySrlNamedObjectEntity)startObject);
      }
      else if (startObject instanceof NdTemplateRepositorySrlClassEntity)
      {
         // A single parent element is added after the properties, not a chain of ancestors. A null
         // parent is ignored by addFoundElement.
         addClassMembers((NdTemplateRepositorySrlClassEntity)startObject);
      }
   }
}
