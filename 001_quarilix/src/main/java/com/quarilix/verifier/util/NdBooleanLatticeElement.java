/*
 * Two-valued lattice over a boolean with exactly two instances, the constants created here, since
 * the constructor is private. meet is logical AND and join is logical OR of the values, and both
 * return one of those constants, so isTop, isBottom and compareTo can compare by identity.
 */
package com.quarilix.verifier.util;

/**
 *
 * Two element lattice.
 */
public class NdBooleanLatticeElement  implements NdLatticeElement{
  private final boolean value;
  //sole instances
  public static final NdLatticeElement TOP_VALUE = new NdBooleanLatticeElement(true);
  public static final NdLatticeElement BOTTOM_VALUE = new NdBooleanLatticeElement(false);

  private NdBooleanLatticeElement(boolean value) {
    super();
    this.value=value;
  }
  
  public NdLatticeElement meet(NdLatticeElement other){
    // The cast means mixing in another element class throws ClassCastException. The & binds before
    // ?:, so, for example, TOP meet BOTTOM gives true & false = false, which is BOTTOM_VALUE.
    return this.value & ((NdBooleanLatticeElement)other).value?TOP_VALUE:BOTTOM_VALUE;
  }
  
  public NdLatticeElement join(NdLatticeElement other){
    return this.value | ((NdBooleanLatticeElement)other).value?TOP_VALUE:BOTTOM_VALUE;
  }
  
  public NdLatticeElement top(){
    return TOP_VALUE;
  }
  
  public NdLatticeElement bottom(){
    return BOTTOM_VALUE;
  }
  
  public boolean isTop(){
    return this==TOP_VALUE;
  }
  
  public boolean isBottom(){
    return this==BOTTOM_VALUE;
  }

  public int compareTo(Object other){
    //any two different elements compare as -1
    return this==other?0:-1;
  }
  
  /**
   * The value field is final, so handing out the same instance keeps the identity checks in isTop
   * and isBottom valid.
   */
  public Object clone(){
    //sole source of the lattice elements
    return this;
  }
  
  public String toString(){
    return this.value?"top":"bottom";
  }
}
