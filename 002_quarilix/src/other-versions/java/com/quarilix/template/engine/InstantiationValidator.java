package com.quarilix.template.engine;

import java.util.Vector;

/**
  *
  * <code>InstantiationValidator</code> performs rudimentary instantiation
  * validation.
  *
  */
class InstantiationValidator implements NdInstantiationVisitor {

    /**
      * The element being validated.
      */
    private NdInstantiationElement element;

    /**
      * The instantiation corresponding to the element being validated.
      */
    private NdInstantiation instantiation;

    /**
      * The vector of failed elements, if any.
      */
    private Vector failedElements;

    /**
      * The vector of failures.
      */
    private Vector failures;


    /**
      * Constructor for use internally by the engine.
      */
    InstantiationValidator(NdInstantiationElement element) {
        this.element = element;
        // The instantiation is read once here, and every registration made during validation goes
        // to it.
        this.instantiation = element.getInstantiation();
    }


    /**
      * Checks the element supplied to this validator's constructor for
      * validity.
      * @exception NdInvalidInstantiationException if instantiation
      * validation fails for the element which this instance is bound
      * to validate
      */
    void validate() throws NdInvalidInstantiationException {
        try {
            // An exception from the root element's own visit is recorded like the failures
            // collected by the element loops below, and leads to the throw.
            this.element.accept(this);
        } catch (NdInstantiationException ie) {
            // Record the root element's failure alongside those of nested
            // elements for inclusion in a new invalid-instantiation exception.
            if (this.failedElements == null) {
                // Initialize the vector of exceptions.
                this.failedElements = new Vector();
                this.failures = new Vector();
            }
            this.failedElements.addElement(this.element);
            this.failures.addElement(ie);
        }
        // failedElements and failures are created together and grow in step, so entry i of
        // failures is the exception for element i. They are never cleared, so a second validate
        // call reports earlier failures again.
        if (this.failedElements != null) {
            throw new NdInvalidInstantiationException
                (this.element, this.failedElements, this.failures);
        }
    }


    /**
      * Visits an instantiation.<p>
      *
      * Each of the instantiation's elements is evaluated.
      * @param instantiation the instantiation to visit
      */
    public void visit(NdInstantiation instantiation) {
        NdInstantiationElement[] aElement = instantiation.getElements();
        for (int i = 0; i < aElement.length; i++) {
            try {
                // A failing element is recorded and the loop continues, so every failing sibling
                // is reported, not just the first.
                aElement[i].accept(this);
            } catch (NdInstantiationException ie) {
                if (this.failedElements == null) {
                    // Initialize the vector of exceptions.
                    this.failedElements = new Vector();
                    this.failures = new Vector();
                }
                this.failedElements.addElement(aElement[i]);
                this.failures.addElement(ie);
            }
        }
    }


    /**
      * Visits a structured instance.<p>
      *
      * Each of the element's sub-elements is visited.
      * @param instance the instance to visit
      */
    public void visit(NdStructuredInstance instance) {
        NdInstantiationElement[] aElement = instance.getElements();
        for (int i = 0; i < aElement.length; i++) {
            try {
                aElement[i].accept(this);
            } catch (NdInstantiationException ie) {
                if (this.failedElements == null) {
                    // Initialize the vector of exceptions.
                    this.failedElements = new Vector();
                    this.failures = new Vector();
                }
                this.failedElements.addElement(aElement[i]);
                this.failures.addElement(ie);
            }
        }
    }


    /**
      * Visits a valued instance.
      * @param instance the valued instance to visit
      */
    public void visit(NdValuedInstance instance) {
        // Exclude values which are elements of a list.
        if (instance.getParent().isList() == false) {
            // The element referenced here is not in a list; register it
            // directly in the instantiation.
            this.instantiation.registerElement(instance, false);
        }
    }


    /**
      * Visits a list instance.
      * @param instList the list element instance being visited
      * @exception NdInstantiationException an exception is encountered
      * during visitation; the instantiation for this element should
      * be considered unusable
      */
    public void visit(NdInstantiationList instList)
    throws NdInstantiationException {
        // This list is directly registered in the instantiation.
        this.instantiation.registerElement(instList, false);

        // The list is registered before its template is examined, so it stays registered even when
        // the lookup below fails. A template exception becomes an NdInstantiationException, which
        // the parent's loop records against this list.
        try {
            // Lists of a valued template are only visited if the template
            // is valued for this list.
            NdTemplate t = instList.dereference().getTemplate();
            // A template that is not valued covers all its lists. A valued one covers only the
            // lists it is valued for, and the elements of other lists are not visited.
            if (t.isValued() == false || t.isValuedFor(instList)) {
                // Loop through each element and visit it.
                NdInstantiationElement[] aElement = instList.getElements();
                for (int i = 0; i < aElement.length; i++) {
                    try {
                        // Null slots in the list are skipped.
                        if (aElement[i] != null) {
                            aElement[i].accept(this);
                        }
                    } catch (NdInstantiationException ie) {
                        if (this.failedElements == null) {
                            // Initialize the vector of exceptions.
                            this.failedElements = new Vector();
                            this.failures = new Vector();
                        }
                        this.failedElements.addElement(aElement[i]);
                        this.failures.addElement(ie);
                    }
                }
            }
        } catch (NdTemplateException te) {
            // This indicates an invalid instantiation.
            throw new NdInstantiationException(te, instList);
        }
    }
}
