package com.quarilix.verifier.util;

/**
 * Ternary Lattice Element implementation with the following three elements:
 * <ol>
 * <li>Top - represents the top lattice value (TOP_VALUE)</li>
 * <li>Bottom - represents the bottom lattice value (BOTTOM_VALUE)</li>
 * <li>Middle - represents the middle lattice value (MIDDLE_VALUE).</li>
 * </ol>
 * Meet and join of two values are looked up in fixed tables.
 *
 */
public class NdTernaryLatticeElement implements NdLatticeElement
{
  /**
   * level indexes the tables and LEVEL_NAMES: 0 bottom, 1 unknown (middle), 2 top.
   */
  private final int level;

  private final static int BOTTOM_INDEX = 0;
  private final static int UNKNOWN_INDEX = 1;
  private final static int TOP_INDEX = 2;

  /**
   * These instances must be declared before the tables and public values, because static fields
   * initialize in textual order and would otherwise hold null.
   */
  private final static NdLatticeElement TOP_INSTANCE =
    new NdTernaryLatticeElement(TOP_INDEX);
  private final static NdLatticeElement MIDDLE_INSTANCE =
    new NdTernaryLatticeElement(UNKNOWN_INDEX);
  private final static NdLatticeElement BOTTOM_INSTANCE =
    new NdTernaryLatticeElement(BOTTOM_INDEX);

  /**
   * Top lattice value
   */
  public final static NdLatticeElement TOP_VALUE = TOP_INSTANCE;

  /**
   * Middle lattice value
   */
  public final static NdLatticeElement MIDDLE_VALUE = MIDDLE_INSTANCE;

  /**
   * Bottom lattice value
   */
  public final static NdLatticeElement BOTTOM_VALUE = BOTTOM_INSTANCE;

  /**
   * Equal values meet to themselves, and any two different values meet to middle. For example,
   * meet(bottom, top) is middle.
   */
  private final static NdLatticeElement MEET_TABLE[][] = {
    {BOTTOM_INSTANCE, MIDDLE_INSTANCE, MIDDLE_INSTANCE},
    {MIDDLE_INSTANCE, MIDDLE_INSTANCE, MIDDLE_INSTANCE},
    {MIDDLE_INSTANCE, MIDDLE_INSTANCE, TOP_INSTANCE}
  };

  /**
   * Top absorbs everything, and join(bottom, middle) is middle.
   */
  private final static NdLatticeElement JOIN_TABLE[][] = {
    {BOTTOM_INSTANCE, MIDDLE_INSTANCE, TOP_INSTANCE},
    {MIDDLE_INSTANCE, MIDDLE_INSTANCE, TOP_INSTANCE},
    {TOP_INSTANCE, TOP_INSTANCE, TOP_INSTANCE}
  };

  private final static String LEVEL_NAMES [] = {"bottom", "unknown", "top"};

  // ----- private constructors

  private NdTernaryLatticeElement(int level)
  {
    this.level = level;
  }

  // ----- NdLatticeElement implementation

  public NdLatticeElement meet(NdLatticeElement arg)
  {
    // arg must be an NdTernaryLatticeElement, or the cast throws ClassCastException.
    return MEET_TABLE[level][((NdTernaryLatticeElement)arg).level];
  }

  public NdLatticeElement join(NdLatticeElement arg)
  {
    return JOIN_TABLE[level][((NdTernaryLatticeElement)arg).level];
  }

  public NdLatticeElement top()
  {
    return TOP_VALUE;
  }

  public NdLatticeElement bottom()
  {
    return BOTTOM_VALUE;
  }

  public boolean isTop()
  {
    // Identity checks work only because the three static instances are the only ones ever created.
    return this == TOP_VALUE;
  }

  public boolean isBottom()
  {
    return this == BOTTOM_VALUE;
  }

  public int compareTo(Object o)
  {
    // This only tests identity: 0 for the same instance, -1 for any other. It gives no ordering.
    return (o == this) ? 0 : -1;
  }

  // ----- Object overrides

  public String toString()
  {
    return LEVEL_NAMES[level];
  }

  public Object clone()
  {
    // Returns the same instance so that identity comparisons keep working on clones.
    return this;
  }
}
