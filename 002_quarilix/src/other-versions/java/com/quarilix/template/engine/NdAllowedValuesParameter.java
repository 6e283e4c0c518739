/*
 * Template parameter whose values are the allowed-values list supplied by the enclosing
 * NdValuedTemplate, so it always reports itself as a list. Values come either all at once through
 * instantiateValues or lazily through the inner iterator. The iterator computes the static
 * arguments and the value list the first time hasMoreChildren is called while active.
 */
package com.quarilix.template.engine;

public class NdAllowedValuesParameter extends NdNonInstantiableParameter{

  public NdAllowedValuesParameter(NdLocalName aName, NdName aPrefix)
  {
    super(aName, aPrefix);
  }

  public NdAllowedValuesParameter(String aName, NdName aPrefix)
  {
    super(new NdLocalName(aName), aPrefix);
  }

  public  String getDescription()
  {
    return NdStrings.formatTwo("AllowedValuesParameterDesc", getName(), getContainingTemplate().getDescription());
  }

  public boolean isList()
  {
    return true;
  }

  String describeKind()
  {
    return "allowed-values";
  }

  Object[] instantiateValues(NdInstantiationElement aContextElement)
    throws  NdTemplateException
  {
    // If the template is not an NdValuedTemplate, the ClassCastException escapes unwrapped here,
    // whereas the iterator path wraps it in NdTemplateException.
    NdValuedTemplate parent = (NdValuedTemplate) getTemplate();
    return parent.getAllowedValuesForParameter(this,
                                               aContextElement,
                                               aContextElement.getContainingInstance());
  }

  NdInstantiationNodeIterator createInstantiationIterator(NdInstantiationElement aContextElement)
  {
    return new ValueIterator(aContextElement);
  }

  /**
   * Iterates the allowed values for one context element. Its static arguments and values are
   * filled once and then reused.
   */
  private class ValueIterator extends ParameterValueIterator
  {
    ValueIterator(NdInstantiationElement aContextIterator)
    {
      super(aContextIterator);
    }

    NdAbstractParameter getParameter()
    {
      return NdAllowedValuesParameter.this;
    }

    public Object getIteratedObject()
    {
      return NdAllowedValuesParameter.this;
    }

    public  boolean hasMoreChildren()
            throws  NdTemplateException
    {
      // The values are computed only on the first active call; later calls only check what
      // remains.
      if (isActive() && getValues() == null)
      {
        try
        {
          NdValuedTemplate templateObj = (NdValuedTemplate) getTemplate();
          NdInstantiationElement currContext = getElement();

          // The arguments must be stored first, because the value lookup reads them back through
          // getStaticArgs.
          setStaticArgs(templateObj.computeArguments(NdAllowedValuesParameter.this,
                                                     currContext,
                                                     currContext.getContainingInstance()));
          setValues(templateObj.getAllowedValuesForElement(currContext, getStaticArgs()));
        }
        catch (ClassCastException e)
        {
          throw new NdTemplateException(e);
        }
      }

      if (isActive() && hasRemaining())
        return true;

      return false;
    }

    public  NdTemplate  getTemplate()
            throws  NdTemplateException
    {
      return NdAllowedValuesParameter.this.getTemplate();
    }

    /**
     * Two iterators match only when they serve this same parameter object and the same context
     * element, both compared by identity.
     */
    public boolean matchesLoop(NdInstantiationNodeIterator aCandidate)
    {
      if (aCandidate instanceof ValueIterator)
      {
        ValueIterator candidate = (ValueIterator) aCandidate;
        if (NdAllowedValuesParameter.this == candidate.getIteratedObject() &&
            getElement() == candidate.getElement())
        {
          return true;
        }
      }

      return false;
    }
  }
}
