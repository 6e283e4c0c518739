/*
 * Lattice element for constant tracking with three kinds: unset as bottom, constant carrying an
 * NdConstantTerm, and undecidable as top. Meet and join look up the result kind in a 3×3 table
 * indexed by the two operands' kinds, then resolve a constant result by comparing the operands'
 * terms. Unset and undecidable are shared singletons compared by identity, while constant elements
 * are built per term and carry a mutable literal flag.
 */
package com.quarilix.verifier.dfa;

import com.quarilix.verifier.predicate.NdConstantTerm;
import com.quarilix.verifier.util.NdLatticeElement;

public class NdIsConstantLatticeElement implements NdLatticeElement
  {
  private static final int UNSET_KIND = 0;
  private static final int CONSTANT_KIND = 1;
  private static final int UNDECIDABLE_KIND = 2;
  private static final String KIND_NAMES[] = { "unset","constant","undecidable" };

  private static final NdIsConstantLatticeElement UNSET_VALUE = new NdIsConstantLatticeElement( UNSET_KIND );
  private static final NdIsConstantLatticeElement CONSTANT_VALUE = new NdIsConstantLatticeElement( CONSTANT_KIND );
  private static final NdIsConstantLatticeElement UNDECIDABLE_VALUE = new NdIsConstantLatticeElement( UNDECIDABLE_KIND );

  public static final NdLatticeElement TOP_VALUE = UNDECIDABLE_VALUE;
  public static final NdLatticeElement BOTTOM_VALUE = UNSET_VALUE;

  /**
   * Rows are indexed by this element's kind and columns by the other's; a constant entry gives
   * only the result kind, and meet then picks the actual element.
   */
  private static final NdIsConstantLatticeElement MEET_TABLE[][] = {
    { UNSET_VALUE, UNSET_VALUE, UNDECIDABLE_VALUE },
    { UNSET_VALUE, CONSTANT_VALUE, UNDECIDABLE_VALUE },
    { UNDECIDABLE_VALUE, UNDECIDABLE_VALUE, UNDECIDABLE_VALUE }
  };

  /**
   * Unset joined with constant gives constant, and anything joined with undecidable gives
   * undecidable.
   */
  private static final NdIsConstantLatticeElement JOIN_TABLE[][] = {
    { UNSET_VALUE, CONSTANT_VALUE, UNDECIDABLE_VALUE },
    { CONSTANT_VALUE, CONSTANT_VALUE, UNDECIDABLE_VALUE },
    { UNDECIDABLE_VALUE, UNDECIDABLE_VALUE, UNDECIDABLE_VALUE }
  };

  private final int kind;
  private final NdConstantTerm constant;
  /**
   * The only non-final field; since clone returns this, setNoLiteral affects every holder of the
   * same instance.
   */
  private boolean literal;

  private NdIsConstantLatticeElement( int kind )
    {
    this.kind = kind;
    this.constant = null;
    this.literal = false;
    }

  public NdIsConstantLatticeElement( NdConstantTerm constant, boolean literal )
    {
    this.kind = CONSTANT_KIND;
    this.constant = constant;
    this.literal = literal;
    }

  public String toString()
    {
    String result = KIND_NAMES[ kind ];

    if( kind == CONSTANT_KIND )
      result = result + "(" + constant + ")";

    return result;
    }

  /**
   * Returns 0 for the same kind with equal or both-null terms and -1 otherwise, never a positive
   * value, so it tests equality rather than giving an order.
   */
  public int compareTo( Object obj )
    {
    boolean result = false;

    if( obj != null && obj instanceof NdIsConstantLatticeElement )
      {
      NdIsConstantLatticeElement value = (NdIsConstantLatticeElement) obj;

      result = ( kind == value.kind && ( ( constant == null && value.constant == null ) || ( constant != null && constant.equals( value.constant ) ) ) );
      }

    return result ? 0 : -1;
    }

  /**
   * When both are constant, equal terms keep this element, including its literal flag, and
   * different terms give undecidable. obj must be an NdIsConstantLatticeElement or the cast fails.
   */
  public NdLatticeElement meet( NdLatticeElement obj )
    {
    NdIsConstantLatticeElement result = MEET_TABLE[kind][ ((NdIsConstantLatticeElement)obj).kind ];

    if( result == CONSTANT_VALUE )
      if( constant.equals( ((NdIsConstantLatticeElement)obj).constant ) )
        result = this;
      else
        result = UNDECIDABLE_VALUE;

    return result;
    }

  /**
   * Join of unset and constant(t) hits JOIN_TABLE[0][1]; the kinds differ and the other operand is
   * constant, so constant(t) itself is returned. Constant(a) joined with constant(b), with a not
   * equal to b, gives undecidable.
   */
  public NdLatticeElement join( NdLatticeElement obj )
    {
    NdIsConstantLatticeElement value = (NdIsConstantLatticeElement) obj;
    NdIsConstantLatticeElement result = JOIN_TABLE[kind][ value.kind ];

    if( result == CONSTANT_VALUE )
      if( kind == value.kind )
        {
        if( constant.equals( value.constant ) )
          result = this;
        else
          result = UNDECIDABLE_VALUE;
        }
      else
        if( kind == CONSTANT_KIND )
          result = this;
        else
          if( value.kind == CONSTANT_KIND )
            result = value;

    return result;
    }

  public NdLatticeElement top()
    {
    return TOP_VALUE;
    }

  public NdLatticeElement bottom()
    {
    return BOTTOM_VALUE;
    }

  /**
   * These are identity tests, so an element built with a term is neither top nor bottom.
   */
  public boolean isTop()
    {
    return this == TOP_VALUE;
    }

  public boolean isBottom()
    {
    return this == BOTTOM_VALUE;
    }

  public boolean isConstant()
    {
    // True only for elements built with a non-null term; the shared singletons hold none.
    return constant != null;
    }

  public boolean isLiteral()
    {
    return literal;
    }

  public void setNoLiteral()
    {
    this.literal = false;
    }

  public NdConstantTerm getConstant()
    {
    return constant;
    }

  public Object clone()
    {
    // Elements are shared, not copied.
    return this;
    }
  }
