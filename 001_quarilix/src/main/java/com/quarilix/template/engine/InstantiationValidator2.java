/*
 * Walks an instantiation tree as a visitor and records each invalid element it finds, with its
 * cause, instead of stopping at the first failure. validate resets the per-run state, turns on
 * argument value caching in the manager, visits the root, and then throws one exception that
 * carries every recorded failure. List elements are checked against allowed values or allowed
 * templates, which resolveValuesAndMap caches by key for the length of one validate call.
 * Structured instances check their own type and then recurse into their children, while valued
 * instances run their own value check, with failures reworded into messages that list the allowed
 * values. The caches and the reference factory are set only while validate runs, so the visit
 * methods rely on being reached through it.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdReferenceFactory;
import com.quarilix.util.NdHashMap;

import java.util.Vector;

class InstantiationValidator2 implements NdInstantiationVisitor {
    /**
     * failedElements and failureCauses are parallel vectors in which index i pairs an invalid
     * element with the exception that explains it; every failure site appends to both, so their
     * sizes stay equal.
     */
    private Vector failedElements;
    private Vector failureCauses;
    /**
     * Both caches are filled by resolveValuesAndMap: the values cache holds String arrays, and the
     * membership cache holds maps from each value to itself so membership checks are single
     * lookups.
     */
    private NdHashMap valuesCache;   // A hashmap of NdProviderValuesCacheKey to a list of values
    private NdHashMap membershipCache;  // A hashmap of NdProviderValuesCacheKey to a hashmap of values
    /**
     * Taken from the element's manager at the start of validate and used to turn listed value
     * strings into templates.
     */
    private NdReferenceFactory referenceFactory;

    /**
     * Perform a deep validation on an instantiation.  Throw an exception identifying the invalid
     * elements if the instantiation is invalid.
     */
    void validate( NdInstantiationElement element ) throws NdInvalidInstantiationException {
        // New collections on every call, so failures from an earlier validation are never reported
        // again.
        failedElements = new Vector();
        failureCauses = new Vector();
        membershipCache = new NdHashMap();
        valuesCache = new NdHashMap();
        
        NdTemplateManager manager = element.getManager();
        referenceFactory = manager.getReferenceFactory();
        // Caching is enabled before the visit and disabled in the finally block even when the
        // visit throws, so the manager is not left in caching mode.
        manager.enableArgumentValueCaching();
        try {
            // accept dispatches to the visit overload that matches the element's type. Those
            // overloads catch and record their children's failures themselves, so an exception
            // reaching the catch below belongs to the root element.
            element.accept( this );
        } catch ( Exception e ) {
            failedElements.addElement( element );
            failureCauses.addElement( e );
        }
        finally {
            manager.disableArgumentValueCaching();
            // Dropping the caches after each run means cached values never outlive a single
            // validation.
            valuesCache = null;
            membershipCache = null;
            referenceFactory = null;
        }        

        // Throw an exception if there were any invalid elements
        if ( failedElements.size() != 0 ) {
            // A single exception carries all collected elements and causes, so a caller sees every
            // invalid element at once.
            throw new NdInvalidInstantiationException( element, failedElements, failureCauses );
        }
    }

    /**
     * Resolve the values and potentially the map for a parameter.  It returns two objects
     * in an array. Member 0 is the allowed values--so the cache is not lost.  Member 1 is
     * the hashmap.
     *
     */
    private Object[] resolveValuesAndMap( NdTemplateParameter parameter, NdInstantiationElement element, NdInstantiationElement elementToGenerateArgsFor, boolean resolveMap ) throws NdTemplateException {
        // The cast assumes a valued template; the only caller, validateList, reaches this path
        // only after template.isValued() has returned true.
        NdValuedTemplate template = ( NdValuedTemplate )parameter.getTemplate();
        Object[] results = new Object[2];
        NdProviderStaticArg[] args = template.generateArgs( parameter, element, elementToGenerateArgsFor );
        // Static arguments are generated relative to elementToGenerateArgsFor, and the key
        // combines them with element; a null key means the lookup below is skipped and the values
        // are fetched fresh.
        NdProviderValuesCacheKey cacheKey = template.computeValuesCacheKey( element, args );

        // See if we've already calculated the values for this instantiation
        String[] values = null;
        if ( cacheKey != null ) {
            values = ( String[] )valuesCache.get( cacheKey );
        }
        // A cache miss or a null key fetches the allowed values from the template itself.
        if ( values == null ) {
            // We haven't seen this combination of static arguments yet.
            values = template.getAllowedValuesForElement( element, args );
            valuesCache.put( cacheKey, values );
        }
        results[0] = values;
        NdHashMap allowedValues = null;
        // The map is built only when one is requested and there is at least one value; a cached
        // map is picked up by the assignment inside the condition. For example, values {"a","b"}
        // build the map a→a, b→b. An empty values array leaves slot 1 null, which the caller
        // treats as no membership restriction.
        if (resolveMap && ( cacheKey == null || ( allowedValues = ( NdHashMap )membershipCache.get( cacheKey ) ) == null ) && values.length != 0 ) {
            allowedValues = new NdHashMap();
            for ( int i = 0; i < values.length; i++ ) {
                allowedValues.put( values[i], values[i] );
            }
            if ( cacheKey != null ) {
                membershipCache.put( cacheKey, allowedValues );
            }
        }
        results[1] = allowedValues;
        return results;
    }

    /**
     * Get the list of allowed values for a parameter.  The element value is needed for
     * cases of nested values and arguments.  The element used to generate the arguments
     * is key to finding all enclosing tables.
     */
    private String[] resolveValues( NdTemplateParameter parameter, NdInstantiationElement element, NdInstantiationElement owner ) throws NdTemplateException {
        // Asks for the values only, so no membership map is built.
        return ( String[] )resolveValuesAndMap( parameter, element, owner, false )[0];
    }

    private NdHashMap resolveValueMap( NdTemplateParameter parameter, NdInstantiationElement element, NdInstantiationElement owner ) throws NdTemplateException {
        // Returns slot 1, which is null when the parameter has no allowed values.
        return ( NdHashMap )resolveValuesAndMap( parameter, element, owner, true )[1];
    }
    
    /**
     * Each top-level element is visited on its own; a failure is recorded and the loop goes on to
     * the next element.
     */
    public void visit( NdInstantiation instantiation ) {
        NdInstantiationElement[] elements = instantiation.getElements();
        for ( int i = 0; i < elements.length; i++ ) {
            try {
                elements[i].accept( this );
            } catch ( Exception e ) {
                failedElements.addElement( elements[i] );
                failureCauses.addElement( e );
            }
        }
    }

    public void visit( NdInstantiationList instantiation ) throws NdInstantiationException {
        try {
            validateList(instantiation);
        }
        catch ( NdTemplateException e ) {
            // Template lookup errors from validateList are rewrapped with the list as context, so
            // the caller can record them against it.
            throw new NdInstantiationException( e, instantiation );
        }
        catch (NdInvalidTemplateException e) {
            throw new NdInstantiationException( e, instantiation );
        }
    }

    private void validateList(NdInstantiationList instantiation) throws NdInstantiationException, NdInvalidTemplateException, NdTemplateException {
        // Make sure the instantiation element references a list
        NdTemplateParameter parameter = instantiation.getParameter();
        // A list instantiation bound to a non-list parameter fails as a whole, before any of its
        // elements is checked.
        if ( parameter.isList() == false ) {
            throw new NdInstantiationException( NdStrings.format1( "ElementDoesNotReferenceList", instantiation.getDisplayPath() ), instantiation );
        }

        // A list has valid members if the items, _or_ their contents are either unconstrained or match the allowed values
        NdTemplate template = parameter.getTemplate();
        // A list of a non-valued template cannot be a selection.
        if ( template.isValued() ) {
            NdValuedTemplate valuedTemplate = ( NdValuedTemplate )template;
            // Lists backed by a logical value provider need no validation
            NdTemplateValueProvider provider = null;
            try {
                // The provider is obtained only to test its type. The finally block releases it
                // whenever one was obtained, including on the early return.
                provider = ((NdValuedTemplate)template).getUninitializedProvider();
                if ( provider instanceof NdTemplateLogicalValueProvider ) {
                    // Yeah, no validation necessary.
                    return;
                }
            }
            finally {
                if ( provider != null ) {
                    // We must release the provider if we obtained one
                    ((NdValuedTemplate)template).releaseProvider();                    
                }
            }
            // Value table referencing a list.
            NdInstantiationElement element = instantiation.findTemplateOwnerElement();
            // Arguments are generated for the owner found by findTemplateOwnerElement, while the
            // list itself is the element that values are resolved against.
            String[] values = resolveValues( parameter, instantiation, element );
            NdHashMap allowedHash;
            // Based on the expected number of values, create a new hash for the fastest validation.
            int j = (values.length/2 * 2) + 1;
            allowedHash = new NdHashMap( j, (float)1.0 );
            // When the values name templates, each string is resolved to a template, and elements
            // are compared by their template rather than by a value.
            if ( valuedTemplate.referencesTemplateParameter( parameter ) ) {
                // Map the values to the templates they reference
                NdStructuredTemplate containedTemplate = parameter.getContainingTemplate();
                for ( int i = 0; i < values.length; i++ ) {
                    // Each reference is resolved relative to the template that contains the
                    // parameter.
                    NdTemplate listedTemplate = referenceFactory.createRepositoryItemReference( values[i] ).lookupTemplate( containedTemplate );
                    allowedHash.put( listedTemplate, listedTemplate );
                }
                NdInstantiationElement[] instantiationElements = instantiation.getElements();
                NdHashMap used = null;
                // Only a selection forbids repeats, so the used map exists only then; a null used
                // map skips the duplicate check.
                if ( instantiation.isSelection() ) {
                    used = new NdHashMap( (instantiationElements.length/2 * 2) + 1, (float)1.0 );
                }
                for ( int i = 0; i < instantiationElements.length; i++ ) {
                    // Check the element's template against the allowed templates, then validate the element
                    if ( instantiationElements[i] == null ) {
                        // A null slot is recorded against the list itself, together with its
                        // index, because there is no element to blame. For example, a null at
                        // index 2 reports ListElementIsNull with "2".
                        failedElements.addElement( instantiation );
                        failureCauses.addElement( new NdInstantiationException( NdStrings.format2( "ListElementIsNull", instantiation.getDisplayPath(), String.valueOf(i) ), instantiation ) );
                        continue;
                    }
                    try {
                        NdTemplate letTemplate = instantiationElements[i].getReferencedElement().getTemplate();
                        // The membership check comes first, then the duplicate check; an element
                        // that fails either one is not descended into.
                        if ( allowedHash.get( letTemplate ) == null ) {
                            throw new TemplateInstantiationException( NdStrings.format2( "TemplateNotInList", instantiationElements[i].getDisplayPath(), letTemplate.getRepositoryLocation() ), instantiationElements[i] );
                        }
                        if ( used != null ) {
                            // Check if this is repeated.
                            if ( used.get( letTemplate ) != null ) {
                                throw new NdInstantiationException( NdStrings.format2( "TemplateRepeatedInList", instantiationElements[i].getDisplayPath(), letTemplate.getRepositoryLocation() ), instantiationElements[i] );
                            }
                            // The first occurrence is recorded here, so a second element with the
                            // same template fails with TemplateRepeatedInList.
                            used.put( letTemplate, letTemplate );
                        }
                        // Must be okay, validate it, too
                        instantiationElements[i].accept( this );
                    } catch ( NullPointerException e ) {
                        // A NullPointerException in this block is reported as the element not
                        // being linked to a template.
                        failedElements.addElement( instantiationElements[i] );
                        failureCauses.addElement( new NdInstantiationException( NdStrings.format1( "ElementNotLinkedToTemplate", instantiationElements[i].getDisplayPath() ), instantiationElements[i] ) );
                    } catch ( Exception e ) {
                        failedElements.addElement( instantiationElements[i] );
                        failureCauses.addElement( e );
                    }
                }
            } else {
                // Convert the values to their value equivalents
                NdHashMap allowedHash2 = resolveValueMap( parameter, instantiation, element ); 
                // Same loop shape as the template branch, but elements are compared by their
                // evaluated string value.
                NdInstantiationElement[] instantiationElements = instantiation.getElements();
                NdHashMap used = null;
                if ( instantiation.isSelection() ) {
                    used = new NdHashMap( (instantiationElements.length/2 * 2) + 1, (float)1.0 );
                }
                for ( int i = 0; i < instantiationElements.length; i++ ) {
                    // Check the element's value against the allowed values, then validate the element
                    if ( instantiationElements[i] == null ) {
                        failedElements.addElement( instantiation );
                        failureCauses.addElement( new NdInstantiationException( NdStrings.format2( "ListElementIsNull", instantiation.getDisplayPath(), String.valueOf(i) ), instantiation ) );
                        continue;
                    }
                    try {
                        // An element that is not a valued instance fails this cast and is reported
                        // as InstanceNotValued by the ClassCastException handler.
                        NdValuedInstance valuedInstantiationElement = ( NdValuedInstance )instantiationElements[i];
                        String value = valuedInstantiationElement.evaluateValue();
                        // A null value is tolerated only when there is neither a membership map
                        // nor a selection; otherwise it is rejected before any lookup.
                        if ( value == null && ( allowedHash2 != null || used != null ) ) {
                            throw new NdInstantiationException( NdStrings.format1( "NullInstantiationValue", valuedInstantiationElement.getDisplayPath() ), valuedInstantiationElement );
                        }
                        // A null allowedHash2, meaning no allowed values, lets any value pass the
                        // membership check.
                        if ( allowedHash2 != null && allowedHash2.get( value ) == null ) {
                            throw new NdInstantiationException( NdStrings.format2( "InstanceNotInList", valuedInstantiationElement.getDisplayPath(), TemplateLocationNames.describeParameter( parameter ) ), valuedInstantiationElement );
                        }
                        if ( used != null ) {
                            // Check if this is repeated.
                            if ( used.get( value ) != null ) {
                                throw new NdInstantiationException( NdStrings.format2( "InstanceRepeatedInList", valuedInstantiationElement.getDisplayPath(), TemplateLocationNames.describeParameter( parameter ) ), valuedInstantiationElement );
                            }
                            // For example, a selection holding "x" twice fails with
                            // InstanceRepeatedInList on the second "x".
                            used.put( value, value );
                        }
                        // Must be okay, validate it, too
                        instantiationElements[i].accept( this );
                    } catch ( ClassCastException e ) {
                        failedElements.addElement( instantiationElements[i] );
                        failureCauses.addElement( new NdInstantiationException( NdStrings.getString( "InstanceNotValued" ), instantiationElements[i] ) );
                    } catch ( Exception e ) {
                        failedElements.addElement( instantiationElements[i] );
                        failureCauses.addElement( e );
                    }
                }                
            }
        } else {
            if ( instantiation.isSelection() ) {
                // A list whose template is not valued cannot be a selection, so the whole list
                // fails.
                throw new NdInstantiationException( NdStrings.format1( "StructuredListIsSelection", instantiation.getDisplayPath() ), instantiation );
            }

            NdInstantiationElement[] instantiationElements = instantiation.getElements();
            for ( int i = 0; i < instantiationElements.length; i++ ) {
                // Report null elements, validate the others
                if ( instantiationElements[i] == null ) {
                    failedElements.addElement( instantiation );
                    failureCauses.addElement( new NdInstantiationException( NdStrings.format2( "ListElementIsNull", instantiation.getDisplayPath(), String.valueOf(i) ), instantiation ) );
                    continue;
                }
                try {                    
                    // Elements of a structured list are only validated recursively, with no
                    // membership or duplicate check.
                    instantiationElements[i].accept( this );
                } catch ( Exception e ) {
                    failedElements.addElement( instantiationElements[i] );
                    failureCauses.addElement( e );
                }
            }
        }
    }

    public void visit( NdStructuredInstance instantiation ) throws NdInstantiationException {
        try {
            // A type mismatch aborts this instance before its children are visited; the caller
            // records it.
            instantiation.checkElementType();
        } catch ( NdTemplateException e ) {
            throw new NdInstantiationException( e, instantiation );
        }

        // Loop over the children elements and validate them.
        NdInstantiationElement[] instantiationElements = instantiation.getElements();
        for ( int i = 0; i < instantiationElements.length; i++ ) {
            try {
                // Each child's failure is recorded separately, so one bad child does not hide
                // problems in its siblings.
                instantiationElements[i].accept( this );
            } catch ( Exception e ) {
                failedElements.addElement( instantiationElements[i] );
                failureCauses.addElement( e );
            }
        }
    }

    public void visit( NdValuedInstance instantiation ) throws NdInstantiationException {
        try {
            validateValuedInstance(instantiation);
        }
        catch ( NdTemplateException e ) {
            // Wraps template errors with this instance as context.
            throw new NdInstantiationException( e, instantiation );
        }
    }

    private void validateValuedInstance(NdValuedInstance instantiation) throws NdInstantiationException, NdTemplateException {
        // A NullPointerException from the lookup means the instance is not linked to a template,
        // and a ClassCastException means its template is not valued; both become
        // NdInstantiationException with matching messages.
        try {
            // Make sure the instantiation element references a valued template
            NdTemplate template = instantiation.getReferencedElement().getTemplate();

            // Values from a logical value provider need no validation
            NdTemplateValueProvider provider = null;
            try {
                // Values from a logical provider skip the value check entirely, and the provider
                // is released in the finally block as in validateList.
                provider = ((NdValuedTemplate)template).getUninitializedProvider();
                if ( provider instanceof NdTemplateLogicalValueProvider ) {
                    // Yeah, yeah, we're okay
                    return;
                }
            }
            finally {
                if ( provider != null ) {
                    // We must release the provider if we obtained one
                    ((NdValuedTemplate)template).releaseProvider();                    
                }
            }
        } catch ( NullPointerException e ) {
            throw new NdInstantiationException( NdStrings.format1( "ElementNotLinkedToTemplate", instantiation.getDisplayPath() ), instantiation );
        } catch ( ClassCastException e ) {
            throw new NdInstantiationException( NdStrings.getString( "InstanceNotValued" ), instantiation );
        }

        try {
            instantiation.validateValueInternal( true );
        } catch ( NdInstanceFailedValidationException e ) {
            // Just generate an exception here so the message includes more error context
            if ( e.hasInvalidValueMessage() ) {
                // The first of three message forms, used when the exception carries its own
                // message. Without an allowed list, a generic constraint message is used;
                // otherwise the allowed values are listed.
                throw new TemplateInstantiationException2( NdStrings.format3( "InstanceHasInvalidValue", instantiation.getDisplayPath(), e.getValue(), e.getMessage() ), instantiation );
            }
            String[] allowedValues = e.getAllowedValues();
            if ( allowedValues == null ) {
                throw new TemplateInstantiationException2( NdStrings.format1( "InstanceDoesNotSatisfyConstraints", instantiation.getDisplayPath() ), instantiation );
            }
            StringBuffer message = new StringBuffer( NdStrings.format2( "InstanceDoesNotSatisfyConstraintsDetails", instantiation.getDisplayPath(), e.getValue() ) );
            message.append( ' ' );
            if ( allowedValues.length != 0 ) {
                message.append( NdStrings.getString( "AllowedValues" ) );
                message.append( ' ' );
                // For example, allowed values {"a","b"} append 'a', 'b' after the AllowedValues
                // text.
                for ( int i = 0; i < allowedValues.length; i++ ) {
                    message.append( '\'' );
                    message.append( allowedValues[i] );
                    message.append( '\'' );
                    // A separator goes only between items, so no trailing comma follows the last
                    // value.
                    if ( i != allowedValues.length - 1 ) {
                        message.append( ", " );
                    }
                }
            } else {
                // An empty allowed list gets its own explanation instead of an empty enumeration.
                message.append( NdStrings.getString( "AllowedValuesListIsEmpty" ) );
            }
            throw new TemplateInstantiationException2( message.toString(), instantiation );
        } catch ( Exception e ) {
            // Wraps any other validation failure. The exceptions thrown from the previous catch
            // block pass through this handler, because sibling catch clauses do not cover each
            // other.
            throw new NdInstantiationException( e, instantiation );
        }
    }
}
