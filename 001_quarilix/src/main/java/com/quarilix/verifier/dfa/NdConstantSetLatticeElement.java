/*
 * Represents what is known about a value as a set of constants of one model type, ordered unset
 * (bottom) below set below undecidable (top). Join takes the higher of the two kinds from
 * JOIN_TABLE and, when both are sets, unites their constants into a new element; meet behaves
 * exactly like join. The unset, set and undecidable singletons carry no constants. isTop and
 * isBottom compare by identity against them, so only the shared singletons report top or bottom.
 */
package com.quarilix.verifier.dfa;

import com.quarilix.verifier.predicate.NdConstantTerm;
import com.quarilix.verifier.type.NdModelType;
import com.quarilix.verifier.util.NdLatticeElement;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * This lattice follows the topology:
 *           Undecidable (top)
 *                 |
 *        Set of typed constants
 *                 |
 *         Uninitialized (bottom)
 *
 */
public class NdConstantSetLatticeElement implements NdLatticeElement {
	
	/**
	 * A set of constants tagged with one model type; the TreeSet keeps the constants sorted and
	 * drops duplicates, so its elements must be mutually comparable.
	 */
	public static class TypedSet {
		public final NdModelType type;
		private TreeSet elements;
		
		public TypedSet(NdModelType type){
			this.type = type;
			this.elements = new TreeSet();
		}//TypedSet(NdModelType)
	
		public TypedSet(NdModelType type, NdConstantTerm element){
			this(type);
			add(element);
		}//TypedSet(NdModelType, NdConstantTerm)
		
		public TypedSet(NdModelType type, Set elements){
			this(type);
			addAll(elements);
		}//TypedSet(NdModelType, Set)
		
		public void add(NdConstantTerm element){
			elements.add(element);
		}//add(NdConstantTerm)
		
		public void addAll(Set elements){
			for(Iterator it = elements.iterator(); it.hasNext(); this.elements.add(it.next()));
		}//addAll(Set)
		
		/**
		 * True only for exactly one constant; zero, or two or more, give false.
		 */
		public boolean isConstant(){
			return elements.size() == 1;
		}//isConstant()

		public String toString(){
			return new StringBuffer().append(type.getTypeName()).append(": ").append(elements).toString();
		}//toString()
		
		/**
		 * Returns the internal TreeSet itself, so changes through it alter this set.
		 */
		public TreeSet getElements(){
			return elements;
		}//getElements()
	}//class TypedSet
	
	
	private static final int UNSET_KIND = 0;
	private static final int SET_KIND   = 1;
	private static final int UNDECIDABLE_KIND  = 2;
	
	private static final String[] KIND_NAMES = new String[]{
		"unset", "set", "undecidable"
	};
	
	private final static NdConstantSetLatticeElement UNSET_ELEMENT =
		new NdConstantSetLatticeElement(UNSET_KIND);
		
	private final static NdConstantSetLatticeElement SET_ELEMENT =
		new NdConstantSetLatticeElement(SET_KIND);
		
	private final static NdConstantSetLatticeElement UNDECIDABLE_ELEMENT =
		new NdConstantSetLatticeElement(UNDECIDABLE_KIND);

	public final static NdLatticeElement TOP_VALUE    = UNDECIDABLE_ELEMENT;
	public final static NdLatticeElement BOTTOM_VALUE = UNSET_ELEMENT;

	/**
	 * Indexed by [this kind][other kind]; each entry is the higher of the two kinds, for example
	 * set joined with undecidable gives undecidable, and unset with unset stays unset.
	 */
	private final static NdConstantSetLatticeElement[][] JOIN_TABLE =
		new NdConstantSetLatticeElement[][]
		{//UNSET_KIND            SET_KIND            UNDECIDABLE_KIND
			{ UNSET_ELEMENT,      SET_ELEMENT,        UNDECIDABLE_ELEMENT }, //UNSET_KIND
			{ SET_ELEMENT,        SET_ELEMENT,        UNDECIDABLE_ELEMENT }, //SET_KIND
			{ UNDECIDABLE_ELEMENT, UNDECIDABLE_ELEMENT, UNDECIDABLE_ELEMENT }  //UNDECIDABLE_KIND
		};

	/**
	 * A fresh unset element, distinct from BOTTOM_VALUE, so isBottom returns false for it.
	 */
	static public NdConstantSetLatticeElement makeNew(){
		return new NdConstantSetLatticeElement(UNSET_KIND);
	}//makeNew()

	/*--------------------------------------------------------------------------*\
	 * 							Instance Fields                                   
	\*--------------------------------------------------------------------------*/
	private final int kind;
	/**
	 * Null for elements built from a kind alone, including the three shared singletons; a set for
	 * elements built from a constant or a type.
	 */
	private TypedSet values;

	private NdConstantSetLatticeElement(int kind){
		this.kind = kind;
		this.values = null; //not a set
	}//NdConstantSetLatticeElement(int)
	
	/**
	 * The TypedSet constructor already adds value, so the second add still leaves one constant.
	 */
	public NdConstantSetLatticeElement(NdConstantTerm value){
		this.kind = SET_KIND;
		this.values = new TypedSet(value.getType(), value);
		values.add(value);
	}//NdConstantSetLatticeElement(NdConstantTerm)
	
	public NdConstantSetLatticeElement(NdModelType type){
		this.kind = SET_KIND;
		this.values = new TypedSet(type);
	}//NdConstantSetLatticeElement(NdModelType)
	
	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		// The new TypedSet gets its own TreeSet holding the same constant objects, so later adds
		// to the clone do not affect this element.
		NdConstantSetLatticeElement clone = new NdConstantSetLatticeElement(kind);
		if(values != null){
			clone.values = new TypedSet(values.type, values.elements);
		}//if
		return clone;
	}//clone()
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// KIND_NAMES is indexed by kind, so the kind codes must stay 0, 1 and 2.
		String result = KIND_NAMES[kind];
		if(kind == SET_KIND){
			result = new StringBuffer(result).append("(")
																			 .append(values)
																		   .append(")").toString();
		}
		return result;
	}//toString()

	/* (non-Javadoc)
	 * @see com.quarilix.verifier.util.NdLatticeElement#meet(com.quarilix.verifier.util.NdLatticeElement)
	 */
	public NdLatticeElement meet(NdLatticeElement another) {
		return join(another);
	}//meet(NdLatticeElement)

	/* (non-Javadoc)
	 * @see com.quarilix.verifier.util.NdLatticeElement#join(com.quarilix.verifier.util.NdLatticeElement)
	 */
	public NdLatticeElement join(NdLatticeElement another) {
		NdConstantSetLatticeElement anotherElement = (NdConstantSetLatticeElement)another;
		// For two sets holding {1} and {2}, the result is a new element holding {1, 2} with this
		// element's type if it has one; when only one side is a set, the result is a clone of that
		// side.
		NdConstantSetLatticeElement joinResult = JOIN_TABLE[kind][anotherElement.kind];
		if (joinResult == SET_ELEMENT) {
			TypedSet joinSet = values != null ? values : anotherElement.values;
			joinResult = (NdConstantSetLatticeElement)joinResult.clone();
			joinResult.values = new TypedSet(joinSet.type);
			if(kind == anotherElement.kind){
				if(anotherElement.values != null){
					joinResult.values.addAll(anotherElement.values.elements);
				}//if
				if(values != null) joinResult.values.addAll(values.elements);
			}else if(kind == SET_KIND){
				joinResult = (NdConstantSetLatticeElement)this.clone();
			}else if(anotherElement.kind == SET_KIND){
				joinResult = (NdConstantSetLatticeElement)anotherElement.clone();
			}
		} //if

		return joinResult;
	}//join(NdLatticeElement)

	/* (non-Javadoc)
	 * @see com.quarilix.verifier.util.NdLatticeElement#top()
	 */
	public NdLatticeElement top() {
		return TOP_VALUE;
	}//top()

	/* (non-Javadoc)
	 * @see com.quarilix.verifier.util.NdLatticeElement#bottom()
	 */
	public NdLatticeElement bottom() {
		return BOTTOM_VALUE;
	}//bottom()

	/* (non-Javadoc)
	 * @see com.quarilix.verifier.util.NdLatticeElement#isTop()
	 */
	public boolean isTop() {
		// Identity check: a clone or a makeNew element is never top or bottom, even if its kind
		// matches.
		return this == TOP_VALUE;
	}//isTop()

	/* (non-Javadoc)
	 * @see com.quarilix.verifier.util.NdLatticeElement#isBottom()
	 */
	public boolean isBottom() {
		return this == BOTTOM_VALUE;
	}//isBottom()

	/* (non-Javadoc)
	 * @see com.quarilix.verifier.util.NdLatticeElement#isConstant()
	 */
	public boolean isConstant() {
		// True for any non-empty constant set, unlike TypedSet.isConstant, which needs exactly
		// one.
		return values != null && values.elements.size() > 0;
	}//isConstant()

	/* (non-Javadoc)
	 * @see com.quarilix.verifier.util.NdLatticeElement#compareTo(java.lang.Object)
	 */
	public int compareTo(Object to) {
		// Gives 0 only for the same object and -1 otherwise, even for equal contents.
		return this == to ? 0 : -1;
	}//compareTo(Object)
	
	public TypedSet getValues(){
		return values;
	}//getValues()
	
} //class NdConstantSetLatticeElement
