package com.quarilix.template.engine;

import java.util.Vector;

/**
 * This class is for internal engine use only. It implements the validation of
 * an instantiation against its template.
 * 
 * @see NdInstantiationVisitor
 * 
 */
class InstantiationValidator implements NdInstantiationVisitor

   {
   /**
    * The element to validate
    */
   private NdInstantiationElement rootElement;

   /**
    * The instantiation to gather dependencies within
    */
   private NdInstantiation instantiation;

   /**
    * The failing elements, if any
    */
   private Vector failedElements;

   /**
    * The failures of failing elements, if any
    */
   private Vector failures;

   /**
    * Constructs an InstantiationValidator for the given instantiation element
    * model tree. The validator contains the root of a model tree and the
    * instantiation of which it is part.
    * 
    * @param root
    *           the root instantiation element
    */
   InstantiationValidator(NdInstantiationElement root)
      {
      rootElement = root;
      // Dependencies found while validating are recorded on the root's instantiation.
      instantiation = root.getInstantiation();
      }

   /************************************************************************
    * Instantiation, Validation, and Dependencies
    ***********************************************************************/

   /**
    * Validates a constructed instantiation against its template.
    * 
    * @throws NdInvalidInstantiationException
    * if the instantiation is not valid
    */
   void validate() throws NdInvalidInstantiationException
      {
      // validate the instantiation, gathering dependencies in the
      // instantiation as we go
      try
         {
         // The visit methods record child failures in failedElements rather than throwing them.
         rootElement.accept(this);
         }
      catch (NdInstantiationException ex)
         {
         // Failures are handled by checking failedElements below.
         if (failedElements == null)
            {
            failedElements = new Vector();
            failures = new Vector();
            }
         failedElements.addElement(rootElement);
         failures.addElement(ex);
         }

      // if there is a non-null failedElements then there must be failures
      if (failedElements != null)
         {
         // failedElements and failures are parallel: entry i of failures is the exception for
         // entry i of failedElements. Both are created only when the first failure is added, so
         // non-null means at least one failure. They are never cleared, so validating again on the
         // same instance reports earlier failures too.
         throw new NdInvalidInstantiationException(rootElement, failedElements,
               failures);
         }
      }

   /**
    * Validates an instantiation against its template. Visits each element of
    * the instantiation, recording the failing ones.
    * 
    * @param pInstantiation
    * the instantiation
    */
   public void visit(NdInstantiation pInstantiation)
      {
      NdInstantiationElement[] elements = pInstantiation.getElements();

      for (int ix = 0; ix < elements.length; ++ix)
         {
         try
            {
            // Every element is visited even after a failure, so one exception reports all failing
            // elements.
            elements[ix].accept(this);
            }
         // record the failures but otherwise continue
         catch (NdInstantiationException e)
            {
            // Created on the first failure; validate treats null as success.
            if (failedElements == null)
               {
               failedElements = new Vector();
               failures = new Vector();
               }
            failedElements.addElement(elements[ix]);
            failures.addElement(e);
            }
         }
      }

   /**
    * Validates a structured instance against its template. Visits each
    * element of the instance, recording the failing ones.
    * 
    * @param pInstance
    * the structured instance
    */
   public void visit(NdStructuredInstance pInstance)
      {
      // Just call validate on each of our elements
      NdInstantiationElement[] elements = pInstance.getElements();

      for (int ix = 0; ix < elements.length; ++ix)
         {
         try
            {
            elements[ix].accept(this);
            }
         // if elements[ix] fails its validation, then we record those
         // failures but otherwise continue
         catch (NdInstantiationException e)
            {
            if (failedElements == null)
               {
               failedElements = new Vector();
               // they are filled in parallel
               failures = new Vector();
               }
            failedElements.addElement(elements[ix]);
            failures.addElement(e);
            }
         }
      }

   /**
    * Validates a valued instance against its template. There is nothing to do
    * here except to record the dependence of the valued instance in the
    * instantiation, <b>unless its parent is a list</b>. In this case the
    * list records the dependence.
    * 
    * @param pInstance
    * the valued instance
    */
   public void visit(NdValuedInstance pInstance)
      {
      // Only add the dependence if our parent is not a list (so
      // that we won't record it twice).
      if (!pInstance.getParent().isList())
         instantiation.addDynamicDependence(pInstance, false);

      }

   /**
    * Validates a instantiation list against its template.
    * 
    * <ul>
    * <li>
    * Template errors are rethrown as an NdInstantiationException for the list.
    * </ul>
    */
   public void visit(NdInstantiationList pInstance) throws
         NdInstantiationException
      {
      // add ourselves as a dependence in the instantiation
      instantiation.addDynamicDependence(pInstance, false);

      // The list's dependence is recorded before its template is looked up, so it stays recorded
      // even when the lookup fails.
      try
         {
         // Elements are checked only when the template is not valued or applies to this list.
         // Otherwise the list passes without visiting them.
         NdTemplate delegate = pInstance.dereference().getTemplate();

	 /*
	  * Only visit the elements when the template is not valued or applies
	  * to the list.
	  */
         if (delegate.isValued() == false || delegate.referencesTemplateFor(pInstance))
            {
            // Validate each element of the list, ignoring it if it is nulll
            NdInstantiationElement[] elements = pInstance.getElements();

            for (int ix = 0; ix < elements.length; ++ix)
               {
               try
                  {
                  // Null slots are skipped.
                  if (elements[ix] != null)
                      {
                  elements[ix].accept(this);
                      }
                  }
               // record these validation failures exceptions but otherwise
               // carry on
               catch (NdInstantiationException e)
                  {
                  if (failedElements == null)
                     {
                     failedElements = new Vector();
                     // they are filled in parallel
                     failures = new Vector();
                     }

                  failedElements.addElement(elements[ix]);
                  failures.addElement(e);
                  }
               }
            }
         }
      catch (NdTemplateException e)
         {
         // A template error fails the list as a whole, and the enclosing visit records the list
         // itself as the failed element.
         throw new NdInstantiationException(e, pInstance);
         }
      }
   } // end of class InstantiationValidator
