package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlPattern;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariable;
import com.quarilix.template.repository.query.NdPromQuerySlot;
import com.quarilix.template.repository.query.NdPromQueryUtil;
import com.quarilix.template.repository.query.NdRomQueryContext;
import com.quarilix.template.repository.query.NdRomQueryException;

/**
 * Composite query primitive for cross reference queries on whether one object modifies
 * another. The modification analysis of SRL and flow elements is performed by the SRL
 * and flow sub query primitives; this primitive matches items by equality or upward
 * assignability and NdPromQuerySlot keys by their items and properties.
 */
public class NdPromXRefModifiesQueryPrimitive extends NdPromXRefCompositeQueryPrimitive
{
  public NdPromXRefModifiesQueryPrimitive()
  {
  }

  public NdPromXRefModifiesQueryPrimitive(NdPromAbstractXRefQueryPrimitive parent)
  {
    super(parent);
  }

  protected void initialize()
  {
    setSubSrlQueryPrimitive(
      new NdPromXRefSRLModifiesQueryPrimitive(this));

    setSubFlowQueryPrimitive(
        new NdPromXRefFlowModifiesQueryPrimitive(this));

    // The flag starts false, so checkMatch only matches through a caching relationship tester
    // until setModifying(true) is called.
    modifyingFlag = false;
  }

  private boolean isUpwardAssignable(Object item, Object type, Object scope)
    throws NdRomQueryException
  {
    return getLookup().isUpwardAssignableTo(item, type, scope);
  }

  protected boolean isModifying()
  {
    return modifyingFlag;
  }

  protected void setModifying( boolean isModifying )
  {
    modifyingFlag = isModifying;
  }

  protected boolean isRelTesterCaching()
  {
    NdPromXRefRelationshipTester relTester = getRelationshipTester();
    // A tester of type 0 is treated as caching.
    return relTester.getType() == 0;
  }

  public boolean canAddPotentialArgument()
  {
    // Potential arguments are collected only while modifying.
    return isModifying();
  }

  /**
   * Prepares this query primitive engine and its sub-engines for a new query.
   *
   * @param queryContext The query context for the new query.
   */
  public void resetForQuery(NdRomQueryContext queryContext)
  {
    super.resetForQuery(queryContext);

    getSubSrlQueryPrimitive().resetForQuery(queryContext);
    getSubFlowQueryPrimitive().resetForQuery(queryContext);
  }

  /**
   * Checks if the target matches the argument as a modified element.
   *
   * @param target
   *          the target query element.
   * @param argument
   *          the argument query element.
   * @return True if the target query element matches the argument query element while
   *         modifying or when the relationship tester is caching.
   * @throws NdRomQueryException
   */
  public boolean checkMatch(Object target, Object argument) throws NdRomQueryException
  {
    boolean result = false;

    // A null target never matches. When not modifying, only a caching tester allows a match.
    if( target != null && (isModifying() || isRelTesterCaching()) )
    {
      // A slot argument matches only a slot target. Any other argument goes to item matching.
      if(argument instanceof NdPromQuerySlot )
      {
        if(target instanceof NdPromQuerySlot )
        {
          // Slots match when their items are compatible and their properties are equal
          result = matchesModifiedSlot
            ((NdPromQuerySlot)target, (NdPromQuerySlot)argument);
        }
      }
      else
      {
        result = matchesModifiedItem(target, argument);
      }
    }
    return result;
  }

  /**
   * Checks run in this order: equality, then upward assignability of a non-slot target. For a slot
   * target, its item is then checked for equality or assignability to a class argument. Slot items
   * of other kinds never match.
   */
  private boolean matchesModifiedItem(Object target, Object argument)
          throws NdRomQueryException
  {
    Object scope = getScope();

    if( target.equals( argument ) )
    {
      return true;
    }

    if( !( target instanceof NdPromQuerySlot )
            && isUpwardAssignable( target, argument, scope ) )
    {
      return true;
    }

    if( target instanceof NdPromQuerySlot )
    {
      // Each of the four item kinds below gets the same two checks.
      Object slotItem = ( ( NdPromQuerySlot )target ).getItem();
      if( slotItem instanceof NdPromSrlNamedObject )
      {
        if( slotItem.equals( argument ) )
        {
          return true;
        }
        if( argument instanceof NdPromClass )
        {
          if( isUpwardAssignable( slotItem, argument, scope ) )
            return true;
        }
      }
      else if( slotItem instanceof NdPromSrlVariable )
      {
        if( slotItem.equals( argument ) )
        {
          return true;
        }
        if( argument instanceof NdPromClass )
        {
          if( isUpwardAssignable( slotItem, argument, scope ) )
            return true;
        }
      }
      else if( slotItem instanceof NdPromSrlPattern )
      {
        if( slotItem.equals( argument ) )
        {
          return true;
        }
        if( argument instanceof NdPromClass )
        {
          if( isUpwardAssignable( slotItem, argument, scope ) )
            return true;
        }
      }
      else if( NdPromQueryUtil.instanceOfPropertyNotEnumerationItem( slotItem ) )
      {
        if( slotItem.equals( argument ) )
        {
          return true;
        }
        if( argument instanceof NdPromClass )
        {
          if( isUpwardAssignable( slotItem, argument, scope ) )
            return true;
        }
      }
    }

    return false;
  }

  /**
   * Slots match when they are equal. They also match when the target's item is upward assignable
   * to the argument's class item and both properties are equal. An argument item that is not a
   * class matches only by equality.
   */
  private boolean matchesModifiedSlot(NdPromQuerySlot target, NdPromQuerySlot argument)
          throws NdRomQueryException
  {
    if ( target.equals(argument) )
    {
      return true;
    }
    
    if ( argument.getItem() instanceof NdPromClass )
    {
       if ( isUpwardAssignable(target.getItem(), argument.getItem(), getScope()) )
       {
         if ( NdPromQueryUtil.propertiesAreEqual(target.getProperty(), argument.getProperty()) )
         {
           return true; 
         }
       }
    }
    
    return false;
  }

  private boolean modifyingFlag;
}
