package com.quarilix.verifier.cfa.spatial.intervals;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdVerificationStatusMessage;
import com.quarilix.verifier.NdVerifierCallback;
import com.quarilix.verifier.cfa.consistency.NdSplitCoverageVerifier;
import com.quarilix.verifier.cfa.spatial.NdBasis;
import com.quarilix.verifier.cfa.spatial.NdBasisImpl;
import com.quarilix.verifier.cfa.spatial.NdComboShape;
import com.quarilix.verifier.cfa.spatial.NdDiscreetConvex;
import com.quarilix.verifier.cfa.spatial.NdHyperCube;
import com.quarilix.verifier.cfa.spatial.NdShape;
import com.quarilix.verifier.cfa.spatial.NdShapeException;
import com.quarilix.verifier.cfa.spatial.NdShapeVisitor;
import com.quarilix.verifier.cfa.spatial.polyhedra.NdImplicitDef;
import com.quarilix.verifier.cfa.spatial.polyhedra.NdPolyhedraDomain;
import com.quarilix.verifier.cfa.spatial.polyhedra.NdPolyhedraException;
import com.quarilix.verifier.cfa.spatial.polyhedra.NdPolyhedraFactory;
import com.quarilix.verifier.cfa.spatial.polyhedra.NdPolyhedron;
import com.quarilix.verifier.predicate.NdNamedTerm;
import com.quarilix.verifier.type.NdModelEnumeratedType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Describes differentiation on vector of variables.<br>
 * Basically, it:
 * <li>contains one or several multi-intervals, keyed by variable name.
 * <li>keeps a polyhedra domain that describes linear combinations of variables.
 *
 *
 */
public class NdIntervalGrid implements NdShape{

	/**
	 * The BOUND_* values are not passed on as they are. addLinearCombination maps EXCLUDE to flag
	 * 2, INCLUDE to 1 and ONLY to 0 in addConstraint, so renumbering these constants needs that
	 * switch checked too.
	 */
	public static final int BOUND_INCLUDE = 1;
	public static final int BOUND_EXCLUDE = 0;
	public static final int BOUND_ONLY = 2;
	
	private final NdBasisImpl basis;
	
	private final Map intervalsByName;
	private final NdPolyhedraDomain polyhedraDomain;
	private static final NdPolyhedraFactory polyhedraFactory = 
		NdPolyhedraFactory.getInstance();

	
	/**
	 * This is a constructor.
	 * It creates object, describes a particular space on particular vector of variables
	 *
	 * @param basis Basis that describes variables of vector.
	 * <br>Pre-condition:
	 * <li><code>basis is not null</code>
	 * <br>Post-condition:
	 * <li><code>no assumptions</code>
	 */
	public NdIntervalGrid(NdBasisImpl basis) {
		// The polyhedra domain starts as the universum, so later splits refine the whole space.
		// prepareCoverages drops universum polyhedra when there are no interval vectors.
		this.basis = basis;
		this.intervalsByName = new HashMap();
		this.polyhedraDomain = new NdPolyhedraDomain(this.basis.getLinearView());
		this.polyhedraDomain.addUniversum();
		
	}

	
	
	/**
	 * A null callback never cancels. Otherwise this returns true when the callback rejects the
	 * progress update. Every call yields the thread, even without a callback.
	 */
	private final boolean shouldStop(NdVerifierCallback callback){
		boolean isCanceled = false;
		if(callback != null){
			isCanceled = !callback.fireStatusUpdate(
				NdVerificationStatusMessage.makeInProgress(
					NdSplitCoverageVerifier.NAME, 0.0));
		}
	
		//allows other tasks to live
		Thread.yield();
		return isCanceled;
	}	
	
	/**
	 * Visitors are not supported by the intervals grid.
	 *
	 * @param visitor Visitor applied to the shape.
	 * @param result Result object.
	 * @return never returns normally.
	 * @throws NdShapeException declared by the shape interface.
	 */
	public Object accept(NdShapeVisitor visitor, Object result)
		throws NdShapeException{
			
		throw NdBaseObject.apiError("Visitor is not supported");
	}


	/**
	 * Returns null for a name that has no inserted interval yet.
	 */
	public NdMultiInterval getVector(String name){
		return (NdMultiInterval) intervalsByName.get(name);
	}

	
	/**
	 * Elements are not supported by the intervals grid.
	 * @return never returns normally.
	 */
	public NdShape[] getElements(){
		throw NdBaseObject.apiError("Visitor is not supported");		
	}

	/**
	 * Gets the basis of the grid.
	 *
	 * @return Basis that describes variables of vector.
	 */
	public NdBasis getBasis(){
		return basis;
	}

	/**
	 * Splits polyhedra domain by linear combination.
	 *
	 * @param coefficients Array of coefficients in linear combination.
	 * <li><code>coefficients is not null</code>
	 *
	 * @param type Flag, indicates if linear combination border should be included.
	 * <li><code>BOUND_EXCLUDE = 0</code>
	 * <li><code>BOUND_INCLUDE = 1</code>
	 * <li><code>BOUND_ONLY = 2</code>
	 */
	public void addLinearCombination(List coefficients, int type) 
		throws NdPolyhedraException{

		final long[] coeffCopy = NdImplicitDef.prepareCoefficients(
			this.polyhedraDomain.getBasis(), coefficients);

		// The definition is one constraint row with one more column than the basis has variables.
		// For a 3-variable basis it is 1 x 4.
		final NdImplicitDef impDef =
			polyhedraFactory.getImplicitDef(1, 
				this.polyhedraDomain.getBasis().getDimension() + 1);

		switch(type){
			case BOUND_EXCLUDE:
				impDef.addConstraint(coeffCopy, 0, coeffCopy.length, 2);
				break;

			case BOUND_INCLUDE:
				impDef.addConstraint(coeffCopy, 0, coeffCopy.length, 1);
				break;

			case BOUND_ONLY:
				impDef.addConstraint(coeffCopy, 0, coeffCopy.length, 0);
				break;
		}
		this.polyhedraDomain.split(impDef);
	}

	/**
	 * Splits linear domain by implicit def.
	 *
	 * @param impDef definition (collection of linear equations)
	 * @throws NdPolyhedraException
	 */
	public void splitLinearDomain(NdImplicitDef impDef)
		throws NdPolyhedraException{
		this.polyhedraDomain.split(impDef);
	}

	/**
	 * Only type codes 1–6 and 10 are accepted, and any other code throws. Keep this list in step
	 * with createUniverseMultiInterval.
	 */
	private NdMultiInterval createEmptyMultiInterval(NdNamedTerm term, 
		NdIntervalType intervalType){

		NdMultiInterval retVal;
		
		switch (intervalType.getType()) {
			case 1:
				retVal = new NdIntegerMultiInterval(term);
				break;

			case 2:
				retVal = new NdRealMultiInterval(term);
				break;

			case 3:
				retVal = new NdBooleanMultiInterval(term);
				break;

			case 4:
				retVal = new NdStringMultiInterval(term);
				break;

			case 5:
				retVal = new NdReferenceTypeMultiInterval(term);
				break;
									
			case 6:
				retVal = new NdEnumeratedTypeMultiInterval(term);
				break;

			case 10:
				retVal = new NdMoneyMultiInterval(term);
				break;
				
			default:
				throw NdBaseObject.apiError("No intervals defined for variable " + term);
		}

		return retVal;
	}

	/**
	 * Same type codes as createEmptyMultiInterval, but each case except 10 seeds the new
	 * multi-interval with one starting interval.
	 */
	private NdMultiInterval createUniverseMultiInterval(NdNamedTerm term, 
		NdIntervalType intervalType){

			NdMultiInterval retVal;
		
		switch (intervalType.getType()) {
			case 1:
				retVal = new NdIntegerMultiInterval(term);
				retVal.insertInterval(NdIntegerInterval.UNIVERSUM);
				break;

			case 2:
				retVal = new NdRealMultiInterval(term);
				retVal.insertInterval(NdRealInterval.UNIVERSUM);
				break;

			case 3:
				retVal = new NdBooleanMultiInterval(term);
				retVal.insertInterval(NdBooleanInterval.FALSE);
				break;

			case 4:
				retVal = new NdStringMultiInterval(term);
				// The term must be in the basis, because the starting string interval comes from
				// its string domain.
				retVal.insertInterval(this.basis.getStringDomain(term).getInterval());
				break;

			case 5:
				retVal = new NdReferenceTypeMultiInterval(term);
				retVal.insertInterval(NdReferenceTypeInterval.NULL);
				break;

			case 6:
				retVal = new NdEnumeratedTypeMultiInterval(term);
				// The term's model type must be an NdModelEnumeratedType, or this cast fails.
				retVal.insertInterval(
					new NdEnumeratedTypeInterval((NdModelEnumeratedType)term.getType()));
				break;

			case 10:
				retVal = new NdMoneyMultiInterval(term);
				break;
				
			default:
				throw NdBaseObject.apiError("No intervals defined for variable " + term);
		}

		return retVal;
	}	
	
	/**
	 * Inserts interval into vector of intervals.
	 * Creates an empty multi-interval for the term if none exists yet.
	 *
	 * @param term Term corresponding to interval in intervals grid.
	 * <br>Pre-condition:
	 * <li><code>basis contains term</code>
	 * @param interval Interval.
	 * <br>Pre-condition:
	 * <li><code>interval is not null</code>
	 */
	public void insertInterval(
		NdNamedTerm term, NdSingleInterval interval){

		// The first interval inserted for a name decides the multi-interval class. Later intervals
		// join that same multi-interval whatever their type.
		NdMultiInterval multiInterval = (NdMultiInterval)this.intervalsByName.get(term.getName());
		if(multiInterval == null){
			multiInterval = createEmptyMultiInterval(term, interval.getIntervalType());
			this.intervalsByName.put(term.getName(), multiInterval);
		}
		multiInterval.insertInterval(interval);
	
	}


	/**
	 * If the term already has a multi-interval, this does nothing, and its existing intervals are
	 * kept unchanged.
	 */
	public void insertUniverseInterval(NdNamedTerm term){
		NdMultiInterval multiInterval = (NdMultiInterval)this.intervalsByName.get(term.getName());
		if(multiInterval == null){
			NdIntervalType universeType = NdIntervalHelper.modelTypeToIntervalType(term.getType());
			multiInterval = createUniverseMultiInterval(term, universeType);
			this.intervalsByName.put(term.getName(), multiInterval);
		}
			
	}


	
	/**
	 * Prepares coverage for verification engine to do its verification.
	 * This method builds multi-dimensional interval to run consistency check.
	 *
	 *
	 * @return Coverage.

	 * <br>Post-condition:
	 * <li><code>return a coverage for verification engine to do its verification</code>
	 */
	public List prepareCoverages(NdVerifierCallback callback){
		// One counter is shared by both phases, so the callback is polled on products across the
		// whole run. It starts at 0, so the first product polls at once.
		long counter = 0;

		// HashMap key order sets the order in which variables are crossed, so the order of the
		// coverages is not stable.
		Set variableNames = this.intervalsByName.keySet();
		List coverages = new ArrayList();
		List newCoverages;
		
		Iterator iterator = variableNames.iterator();
		String variableName;
		
		if(iterator.hasNext()){
			variableName = (String)iterator.next();
			List intervals = ((NdMultiInterval)this.intervalsByName.get(variableName)).getIntervals();
			NdHyperCube newVector;
	
			//it is assumed that one multi interval should not be intersected
			for(int k = 0; k < intervals.size(); ++k){
				newVector = new NdHyperCube(this.basis);
				newVector.putInterval(variableName, (NdSingleInterval)intervals.get(k));
				coverages.add(newVector);
			}
		
			NdHyperCube vector;
			mainLoop:
			while(iterator.hasNext()){
				variableName = (String)iterator.next();
				intervals = ((NdMultiInterval)this.intervalsByName.get(variableName)).getIntervals();
				// The list is rotated once per variable: exactly its current size of cubes is
				// taken from the front and their clones are appended. With 2 intervals for the
				// first variable and 3 for the next, this gives 6 cubes. A variable with no
				// intervals empties the list, which sends the method to the polyhedra-only branch.
				for(int l = coverages.size(); l > 0 ; --l){
					vector = (NdHyperCube)coverages.remove(0);
					for(int k = 0; k < intervals.size(); ++k){
						//allows tasks to switch
						if(counter % 10000 == 0 && shouldStop(callback)){break mainLoop;}
							NdDiscreetConvex clonedVector = (NdDiscreetConvex)vector.cloneMe();
							clonedVector.putInterval(variableName, (NdSingleInterval)intervals.get(k));
							coverages.add(clonedVector);
						counter++;
					}
				}
			}
		}

		newCoverages = new ArrayList();
		
		//allows tasks to switch
		if(shouldStop(callback)){
			return newCoverages;
		}
		
		// Each hypercube is paired with every polyhedron, so the result size is cubes times
		// polyhedra.
		if(coverages.size() > 0){

			Iterator polyhedronsIterator;
			coverageLoop:
			for(Iterator iter = coverages.iterator(); iter.hasNext();)
			{
				NdHyperCube vector = (NdHyperCube) iter.next();
				
				// With an empty polyhedra domain, each cube becomes a combo shape on its own.
				if(this.polyhedraDomain.getSize() <= 0){
					newCoverages.add(new NdComboShape(vector));
					continue coverageLoop;
				}

				for(polyhedronsIterator = 
					this.polyhedraDomain.getPolyhedrons().iterator();
					polyhedronsIterator.hasNext();)
				{
					
					//allows tasks to switch
					if(counter % 10000 == 0 && shouldStop(callback)){return newCoverages;}
					newCoverages.add(new NdComboShape(vector, (NdPolyhedron)polyhedronsIterator.next()));
					counter++;
				}
			}
		}
		else{
			// With no interval vectors, each non-universum polyhedron becomes its own coverage.
			// This loop polls every 100 polyhedra instead of every 10000.
			polyhedronLoop:
			for(
				Iterator polyhedronsIterator = this.polyhedraDomain.getPolyhedrons().iterator();
				polyhedronsIterator.hasNext();)
			{
				//allows tasks to switch
				if(counter % 100 == 0 && shouldStop(callback)){
					break polyhedronLoop;
				}

				NdPolyhedron singlePolyhedron = (NdPolyhedron)polyhedronsIterator.next();

				//if not universum, add it to combos
				if(!singlePolyhedron.isUniversum()){	
					newCoverages.add(new NdComboShape(singlePolyhedron));
				}
				counter++;
			}
		}
		return newCoverages;
	}

}
