package com.quarilix.verifier.cfa.spatial;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdVerificationMessage;
import com.quarilix.verifier.NdVerificationStatusMessage;
import com.quarilix.verifier.NdVerifierCallback;
import com.quarilix.verifier.cfa.NdBranchAnnotation;
import com.quarilix.verifier.cfa.NdControlFlowAnomaly;
import com.quarilix.verifier.cfa.consistency.NdSplitCoverageVerifier;
import com.quarilix.verifier.cfa.spatial.algorithm.NdOverlapDetector;
import com.quarilix.verifier.cfa.spatial.formula.NdFormulaGenerator;
import com.quarilix.verifier.cfa.spatial.polyhedra.NdOverflowException;
import com.quarilix.verifier.cfa.spatial.polyhedra.NdPolyhedraFactory;
import com.quarilix.verifier.cfa.spatial.polyhedra.NdPolyhedron;
import com.quarilix.verifier.er.NdExternalAstNode;
import com.quarilix.verifier.normalization.NdBranchPreprocessor;
import com.quarilix.verifier.predicate.NdFormula;
import com.quarilix.verifier.predicate.NdFormulaException;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.util.NdVerifierLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Analyses branch conditions, represented as disjoint unions of convex shapes
 * per basis, for contradicting, overlapping and incomplete (non-covering)
 * conditions.
 * <p>
 */
public class NdIntervalAnalyzer {

    /**
     * The name of this analyser, used for logging.
     */
    public final static String NAME = NdIntervalAnalyzer.class.getName ();

    /**
     * The number of sweeping iterations between two progress reports.
     * <p>
     */
    private static final int PROGRESS_INTERVAL = 1000;

    /**
     * The maximal allowed number of independent variables for which the 
     * coverage algorithm will be performed by this module.
     * <p>
     */
    private int maxVariablesNumber = 10;

    /**
     * The maximal number of disjuncts that this analyser will process in
     * internal formulas. The default value is a million. Use 
     * {@link #setMaxDisjunctsPerFormula(long)} for changing it.
     * <p>
     */
    private long maxDisjunctsPerFormula = 1000 * 1000;

    /**
     * The polyhedra factory used for recycling the polyhedra of shapes.
     * <p>
     */
    private final static NdPolyhedraFactory polyhedraFactory = NdPolyhedraFactory.getInstance ();

    /**
     * The generator converting non-covered convex shapes of this analyser to
     * logic formulas.
     * <p>
     */
    private NdFormulaGenerator formulaGenerator;

    /**
     * The list of exceptions that appeared during the calls of
     * {@link #testBranchConditions(NdBranchPreprocessor,NdBranchAnnotation[],boolean,boolean,List,List,int,NdVerifierCallback)
     * testBranchConditions}. Use {@link #getExceptions()} for
     * reading current value of it.
     * <p>
     */
    private java.util.List exceptions;

    /**
     * The set of shapes still to be processed by the
     * {@link #analyzeDisjuncts analyzing algorithm}.
     * <p>    
     */
    private HashSet pendingShapes;

    /**
     * The work stack of the {@link #analyzeDisjuncts analyzing algorithm}.
     * It always contains the same shapes as {@link #pendingShapes}.
     * <p>
     */
    private LinkedList shapeQueue;

    /**
     * A reference to the verification context used for converting top-level
     * predicates to their internal representation. 
     */
    private NdVerificationContext verificationContext;

    /**
     * Created once in the constructor and reused for every overlap search this analyser runs.
     */
    private NdOverlapDetector overlapDetector;

    /**
     * Forwards the verifier callback calls and collects the overlap anomalies
     * and exceptions reported by the overlap detector.
     */
    private class OverlapCallback implements
	NdOverlapDetector.Callback {

	/**
	 * The lists are the caller's own; detected anomalies and exceptions are appended to them
	 * directly, not copied.
	 */
	private List anomalies = null;
	private List exceptions = null;
	private NdVerifierCallback callback = null;

	/**
	 * All NdVerifierCallback methods forward to callback, so progress and interruption behave as
	 * for the analyser itself.
	 */
	OverlapCallback (NdVerifierCallback callback, List anomalies, 
	    List exceptions) {
	    this.callback = callback;
	    this.anomalies = anomalies;
	    this.exceptions = exceptions;
	}


	// The following methods are from NdVerifierCallback ====================
	public boolean isMuted () {
	    return callback.isMuted ();
	}
	public void setMuted (boolean value) {
	    callback.setMuted (value);
	}
	public void fireAnomaly (NdVerificationMessage anomaly) {
	    callback.fireAnomaly (anomaly);
	}
	public void fireAnomalyBlock (NdVerificationMessage[] messages) {
	    callback.fireAnomalyBlock (messages);
	}
	public boolean fireStatusUpdate (NdVerificationStatusMessage msg) {
	    return callback.fireStatusUpdate (msg);
	}
	public java.lang.String getContainerName () {
	    return callback.getContainerName ();
	}
	public int getProgressMax () {
	    return callback.getProgressMax ();
	}
	public int getProgressMin () {
	    return callback.getProgressMin ();
	}
	public boolean isInterrupted () {
	    return callback.isInterrupted ();
	}
	public NdExternalAstNode getContainer () {
	    return callback.getContainer ();
	}
	public void setContainer (NdExternalAstNode container, String name) {
	    callback.setContainer (container, name);
	}
	public void setInterrupted () {
	    callback.setInterrupted ();
	}
	public int setProgressMax (int progressMax) {
	    return callback.setProgressMax (progressMax);
	}


	// The following are methods from NdOverlapDetector.Callback ============
	public void exceptionDetected (NdFormulaException exception) {
	    exceptions.add (exception);
	}
	public void notSupportedFormulaDetected (NdFormulaException exception) {

	}
	public void overlappingDetected (NdTopLevelPredicate predicate1,
	    NdTopLevelPredicate predicate2, NdFormula canditate) {
	    anomalies.add (makeOverlapAnomaly (predicate1, predicate2, 
		canditate));
	}
	/**
	 * Always reports not silenced; setSilenced below has no effect.
	 */
	public boolean isSilenced () {
	    return false;
	}
	public void setSilenced (boolean value) {

	}

    }


    /**
     * Creates this engine with the provided verification context.
     *
     * @param verificationContext the verification context used for converting 
     *        top-level predicates to their internal representation
     */
    public NdIntervalAnalyzer (NdVerificationContext verificationContext) {

	// A null context fails here rather than later inside the spatial engine.
	NdBaseObject.advAssertNonNull (verificationContext);

	this.verificationContext = verificationContext;
	this.exceptions = new java.util.ArrayList ();
	this.pendingShapes = new HashSet ();
	this.shapeQueue = new LinkedList ();

	this.formulaGenerator = 
	    new NdFormulaGenerator (verificationContext);

	this.overlapDetector = new NdOverlapDetector (verificationContext);
    }


    /**
     * Reports an in-progress status and gives other threads a chance to run.
     *
     * @param reporter the callback the status is reported to
     *
     * @return <code>true</code> if the callback asks to stop the analysis.
     */
    private final boolean reportProgress (
	NdVerifierCallback reporter) {

	// Progress is reported under the split coverage verifier's name, with a fixed value of 0.
	NdVerificationStatusMessage statusUpdate = 
 	    NdVerificationStatusMessage.makeInProgress 
		(NdSplitCoverageVerifier.NAME, 0);

	// fireStatusUpdate returns true to continue, so the result is negated: true here means stop.
	boolean result = !reporter.fireStatusUpdate (statusUpdate);
	Thread.yield ();
	return result;
    }


    /**
     * Recycles the polyhedron of the shape provided, if it has one.
     *
     * @param shape the shape that should be recycled
     */
    private void recycleShape (NdConvexShape shape) {
	// The shape must be an NdComboShape or the cast throws ClassCastException. A shape without a
	// polyhedron is left alone.
	NdPolyhedron pol = ((NdComboShape) shape).polyhedron;
	if (pol != null)
	    polyhedraFactory.recyclePolyhedron (pol);
    }


    /**
     * Searches the domain, basis by basis, for contradicting disjuncts and,
     * if requested, for the parts of each basis that no disjunct covers.<br>
     *
     * The work for each basis is done as follows: <br>
     * <ul>
     * <li> A convex shape is created for every disjunct. Disjuncts whose
     *      shapes are empty and whose condition has no non-empty disjunct
     *      are collected as contradictions.
     * <li> If coverage is checked, the universe of the basis minus each
     *      non-empty, unmarked disjunct is queued as shapes to sweep.
     * <li> Each queued shape is partitioned by the candidate disjuncts.
     *      Its chunks are queued again; shapes that no candidate overlaps
     *      are collected as non-covered.
     * </ul>
     *
     * @param domain the domain of disjuncts split into bases.
     *
     * @param contradictions a list for accumulating the predicates that
     *        this algorithm detects as unsatisfiable.
     *
     * @param checkCoverage check for incompleteness flag
     *
     * @param callback the callback receiving progress and interruption
     *        requests.
     *
     * @return the list of non-covered convex shapes found in the domain.
     */
    private java.util.List analyzeDisjuncts (final NdDisjointBasesDomain domain, 
	final java.util.List contradictions, final boolean checkCoverage,
	final NdVerifierCallback callback) {

	// THERE ARE THREE LEVELS OF CYCLES HERE : 
	// - THE MOST OUTER (WITH 'while (bases.hasNext ()..) ) IS FOR ITERATING
	//   OVER THE BASES OF THE DOMAIN
	// - THE MIDDLE CIRCLE (WITH 'while (!pendingShapes.isEmpty () ... ) IS
	//   FOR SWEEPING OVER THE SHAPE QUEUE .
	// - THE MOST INNER CIRCLE IS FOR CUTTING A SHAPE BY THE CANDIDATES.

	int dupShapeDuringCutsCount = 0;
	// These three counters feed only the trace output. They are reset per basis and at every
	// progress report.
	int shapeOutDuringCutsCount = 0;
	int currentCutIterationCount = 0;
	// Not reset between bases, so the progress cadence of the sweep runs across the whole domain
	// within one call.
	long totalIterationCount = 0;

	List result = new java.util.ArrayList ();
	NdSpatialEngine engine = new NdSpatialEngineImpl (verificationContext);

	if (NdVerifierLog.isTraceEnabled (NAME))
	    NdVerifierLog.trace (NAME, "[analyzeDisjuncts: Initial domain partitioning]");

	Iterator bases = domain.basisIterator ();

	// Each break outer leaves the remaining bases unprocessed and returns the shapes collected so
	// far.
	outer: while (bases.hasNext ()) { // Iterate over basises

	    List baseWiseNoncovered = 
		new ArrayList ();

	    // Reset the counter to be on the safe side
	    currentCutIterationCount = 0;
	    pendingShapes.clear ();
	    shapeQueue.clear ();

	    // Obtain the basis that we will use for partitioning
	    NdBasisImpl currentBasis = 
		(NdBasisImpl) bases.next ();
	    List currentDisjuncts = domain.getDisjuncts (currentBasis);
	    // Holds the disjuncts that actually cut shapes during the sweep: non-empty, unmarked and
	    // successfully subtracted from the universe.
	    List disjunctCanditatesCopy = new ArrayList ();
	    Set noncoveredDisjuncts = new HashSet ();
	    // Both maps are keyed by predicate key. A predicate counts as contradicting only if none
	    // of its disjuncts in this basis is non-empty.
	    Map failed = new HashMap ();
	    Map satisfied = new HashMap ();
	    List drawnCandidates = new ArrayList ();

	    // CREATE THE CONVEX SHAPES OF ALL DISJUNCTS OF THIS BASIS

	    int disjunctCount = currentDisjuncts.size ();
	    for (int index = 0; index < disjunctCount; index ++) { // over disjuncts

		NdDisjunct testItem = (NdDisjunct) currentDisjuncts.get (index);

		// A convex computed earlier is cached on the disjunct. Such disjuncts are skipped entirely
		// here, so they count neither as contradictions nor as candidates.
		if (testItem.convex == null) { // Not yet calculated conditions
		    try {
			testItem.convex = engine.createConvexShape (currentBasis, 
			    testItem.disjunct);
			if (testItem.convex.isEmptySet ()) {
			    // An empty disjunct seen after a non-empty one of the same predicate must not mark
			    // the predicate as failed.
			    if (!satisfied.containsKey (testItem.testCondition.getName ())) {
				failed.put (testItem.testCondition.
				    getName (), testItem.testCondition);
			    }
			    if (NdVerifierLog.isTraceEnabled (NAME))
				NdVerifierLog.trace (NAME, "Contradicting disjunct: " + testItem);	
			} else {
			    // For global coverage check we have to place all non
			    // contradicting condition here:
			    testItem.testCondition.addShape (testItem.convex);
			    drawnCandidates.add (testItem);
			    // A later non-empty disjunct clears a failure recorded by an earlier empty one, so
			    // disjunct order does not change the outcome.
			    if (failed.containsKey (testItem.testCondition.
				getName ())) {
				failed.remove (testItem.testCondition.getName ());
			    }
			    satisfied.put (testItem.testCondition.getName (),
				testItem.testCondition);				    
			}
		    } catch (NdConstraintNotSupportedException exception) {
			// The empty shape is cached, so the disjunct is not retried. It is not recorded as a
			// contradiction.
			testItem.convex = NdComboShape.makeEmptyShape ();
			exceptions.add (new NdConstraintNotSupportedException 
			    (testItem.testCondition, exception.getFormula ()));
			if (NdVerifierLog.isTraceEnabled (NAME))
			    exception.printStackTrace ();
		    } catch (NdFormulaException exception) {
			if (exception.getSourceThrowable () instanceof 
			    NdOverflowException) {
			    // The disjunct's convex stays null, and it takes no further part in this pass.
			    exceptions.add (new NdOverflowException 
				(testItem.testCondition, exception.getFormula ()));
			    if (NdVerifierLog.isTraceEnabled (NAME))
				exception.printStackTrace ();
			} else {
			    NdVerifierLog.logError (NAME, "Internal error in formula " + 
				exception.getFormula () + " original predicate " + 
				testItem.testCondition + exception.getMessage (), 
				exception);
			    if (NdVerifierLog.isTraceEnabled (NAME))
				exception.printStackTrace ();
			    // Any other formula error is treated as an internal error.
			    NdBaseObject.advAssert (false);
			}
		    }
		} // If calculating domain for this disjunct
	    } // For all disjuncts

	    // Only predicates whose disjuncts are all empty reach the caller's list.
	    if (failed.size () > 0)
		contradictions.addAll (failed.values ());

	    // THIS CYCLE QUEUES THE PARTS OF THE UNIVERSE THAT LIE OUTSIDE EACH
	    // SATISFIED, UNMARKED DISJUNCT
	    if (checkCoverage) {

		disjunctCanditatesCopy.clear ();
		int canditateCount = drawnCandidates.size ();
		for (int i = 0; i < canditateCount; i ++) { // across all disjuncts from 'drawnCandidates'

		    NdDisjunct selectedCandidate = (NdDisjunct) 
			drawnCandidates.get (i);

		    try {

			// Marked conditions are neither subtracted from the universe nor used as cutters.
			if (!selectedCandidate.testCondition.isMarked ()) {

			    if (satisfied.containsKey (selectedCandidate.testCondition.
				getName ())) {

				List removedConditions = new ArrayList ();				      
				// The universe minus the candidate splits into convex pieces; these are the
				// regions still to be checked for coverage.
				engine.difference (currentBasis, 
				    NdComboShape.makeUniversum (currentBasis), 
				    selectedCandidate.convex, removedConditions, 
				    callback);
				// An interruption during the difference abandons all remaining bases.
				if (callback.isInterrupted ()) // Do we have a gentle request?
				    break outer;
				int removedSize = removedConditions.size ();
				for (int j = 0; j < removedSize; j ++) {

				    // Reports start near j = 1000 and grow denser as j grows. For j = 1000 the
				    // divisor is 1,000,000 / 1000 = 1000, so a report fires; for j = 2000 it is
				    // 500, so every multiple of 500 fires. The j > 0 guard avoids dividing by
				    // zero.
				    if (j > 0)
					if (j % (PROGRESS_INTERVAL * PROGRESS_INTERVAL / j) == 0) {
					    if (NdVerifierLog.isTraceEnabled (NAME))
						NdVerifierLog.trace (NAME, "Iteration on initial cut " + 
						    j + " size=" + pendingShapes.size ());
					    if (reportProgress (callback))
						break outer;
					}

				    NdConvexShape removedCut = 
					(NdConvexShape) removedConditions.get (j);
				    // Degenerate pieces are not queued for the sweep.
				    if (!removedCut.isDegenerate ()) {

					// Check for duplicates
					if (!pendingShapes.contains (removedCut)) {
					    pendingShapes.add (removedCut);
					    shapeQueue.add (removedCut);
					}
				    }
				}
				// Only candidates whose difference completed become cutters. If the difference
				// throws, nothing of that candidate is queued.
				disjunctCanditatesCopy.add (selectedCandidate);
			    }
			}
		    } catch (NdFormulaException exception) {
			if (exception.getSourceThrowable () instanceof NdOverflowException) {
			    exceptions.add (new NdOverflowException (selectedCandidate.testCondition, 
				exception.getFormula ()));
			    if (NdVerifierLog.isTraceEnabled (NAME))
				exception.printStackTrace ();
			} else {
			    NdVerifierLog.logError (NAME, "Internal error in formula " + 
				exception.getFormula () + " original predicate " + 
				selectedCandidate.testCondition + exception.getMessage (),
				exception);
			    if (NdVerifierLog.isTraceEnabled (NAME))
				exception.printStackTrace ();
			    NdBaseObject.advAssert (false);
			}
		    }
		}
	    }

	    if (NdVerifierLog.isTraceEnabled (NAME)) {
		NdVerifierLog.trace (NAME, "------------------------------------------------------------------------");
		NdVerifierLog.trace (NAME, "Domain is initially splitted to :");
		for (Iterator it = shapeQueue.iterator (); it.hasNext (); )
		    NdVerifierLog.trace (NAME, "\t" +
			((NdConvexShape) it.next ()).toAnalyticalString ());
		NdVerifierLog.trace (NAME, "[analyzeDisjuncts: sweeping/cutting convexes]");
	    }

	    currentCutIterationCount = 0;
	    dupShapeDuringCutsCount = 0;
	    shapeOutDuringCutsCount = 0;
	    noncoveredDisjuncts.clear ();
	    int nonCoveredShapes = 0; // Counts the shapes left uncovered in this basis

	    // Without checkCoverage nothing is queued, so this loop does no work.
	    while (!pendingShapes.isEmpty ()) { // Iterate over convex shapes 

		// It is also true at totalIterationCount 0, so the first sweep step of each call reports
		// progress.
		if ((totalIterationCount % PROGRESS_INTERVAL) == 0) {

		    if (NdVerifierLog.isTraceEnabled (NAME))
			NdVerifierLog.trace (NAME, "Iteration on sweeping " + 
			    totalIterationCount + " " + pendingShapes.size () + " convexes to do, in=" + 
			    currentCutIterationCount + ", inDup=" + dupShapeDuringCutsCount + 
			    ", out=" + shapeOutDuringCutsCount  + ", non covered=" + 
			    nonCoveredShapes);

		    // Report our progress and allow other threads to stop our activity
		    if (reportProgress (callback)) 
			break outer;

		    // Reset counters (not minding about cumulativity of those for report)
		    currentCutIterationCount = 0;
		    dupShapeDuringCutsCount = 0;
		    shapeOutDuringCutsCount = 0;
		}

		// Taken from the tail, so the most recently queued chunks are processed first (LIFO).
		NdComboShape operandEntry = (NdComboShape) shapeQueue.removeLast ();
		// The removal must succeed. The call sits inside the assertion but is always evaluated,
		// and it keeps the set in step with the queue.
		NdBaseObject.advAssert (pendingShapes.remove (operandEntry));
		// With no candidates this value survives, and the shape is collected as non-covered.
		NdOverlap overlap = NdOverlap.NO_OVERLAP;
		List intersectionResult = new ArrayList ();

		// This cycle starts coverage verification of 
		// one disjunct at a time.
		for (int i = 0; i < disjunctCanditatesCopy.size (); i ++) {

		    NdDisjunct currentCandidate = 
			(NdDisjunct) disjunctCanditatesCopy.get (i);
		    try {

			if (NdVerifierLog.isTraceEnabled (NAME)) {
			    NdVerifierLog.trace (NAME, "Comparing test:" + operandEntry.toAnalyticalString ());
			    NdVerifierLog.trace (NAME, "against formula:" + currentCandidate.toString ());
			}

			intersectionResult.clear (); // Chunks of this candidate's partition only
			// Only this candidate's chunks are kept; intersectionResult is cleared before each
			// partition.
			overlap = engine.partition (currentBasis, operandEntry, 
			    currentCandidate.convex, intersectionResult, true, callback);
			// Every partition call also fires a status update and yields, in addition to the
			// periodic report above.
			if (reportProgress (callback))
			    break outer;
		    } catch (NdFormulaException exception) {
			if (exception.getSourceThrowable () instanceof NdOverflowException) {
			    exceptions.add (new NdOverflowException (currentCandidate.testCondition, 
				exception.getFormula ()));
			    if (NdVerifierLog.isTraceEnabled (NAME))
				exception.printStackTrace ();
			    break outer;
			} else {
			    NdVerifierLog.logError (NAME, "Internal error in formula " + 
				exception.getFormula () + " original predicate " + 
				currentCandidate + exception.getMessage ());
			    if (NdVerifierLog.isTraceEnabled (NAME))
				exception.printStackTrace ();
			    NdBaseObject.advAssert (false);
			}
		    }

		    // The shape lies wholly inside the candidate and is dropped without further cuts.
		    if (overlap == NdOverlap.COMPLETE) { // Forcibly exit the loop

			if (NdVerifierLog.isTraceEnabled (NAME))
			    NdVerifierLog.trace (NAME, "is covered");
			shapeOutDuringCutsCount ++; 
			break;
		    } else {

			if (NdVerifierLog.isTraceEnabled (NAME))
			    NdVerifierLog.trace (NAME, "is not covered");
			// The next candidate gets a chance to cut or cover the shape.
			if (intersectionResult.isEmpty ()) { // Proceed to the next candidate
			    if (NdVerifierLog.isTraceEnabled (NAME))
				NdVerifierLog.trace (NAME, "no chunks");
			    continue;
			} else { // Forcibly exit the loop 

			    if (NdVerifierLog.isTraceEnabled (NAME)) {
				NdVerifierLog.trace (NAME, "[analyzeDisjuncts: convex splitted to]");
				NdVerifierLog.trace (NAME, "splitted to " + 
				    intersectionResult.size () + " chunks");
				for (int j = 0, cnt = intersectionResult.size (); j < cnt; j ++) {
				    NdConvexShape example = (NdConvexShape) intersectionResult.get (j);
				    NdVerifierLog.trace (NAME, "\t" + example.toAnalyticalString ());
				}
				NdVerifierLog.trace (NAME, "------------------------------------------------------------------------");
			    }

			    // Queue the chunks that are not pending yet
			    int cnt = intersectionResult.size ();
			    // Chunks already pending are counted as duplicates and not queued twice.
			    for (int chunkJ = 0; chunkJ < cnt; chunkJ ++) {

				NdConvexShape canditate = 
				    (NdConvexShape) intersectionResult.get (chunkJ);
				if (!pendingShapes.contains (canditate)) {
				    pendingShapes.add (canditate);
				    shapeQueue.add (canditate);
				    currentCutIterationCount ++; // Remember the count of added shapes
				} else dupShapeDuringCutsCount ++;
			    }

			    // The shape has been replaced by its chunks, so forcing COMPLETE keeps it out of
			    // the non-covered set.
			    overlap = NdOverlap.COMPLETE;
			    shapeOutDuringCutsCount ++; // Remember the count of removed shapes
			    break;
			}
		    }
		} // Of iterating of disjunct canditates (for current 'shape' iteratee)

		// Keep the shapes that no candidate overlaps as non-covered

		if (overlap == NdOverlap.NO_OVERLAP) {
		    // A Set, so equal shapes are collected only once per basis.
		    noncoveredDisjuncts.add (operandEntry);
		    nonCoveredShapes ++;
		} 

		totalIterationCount ++;
	    } // End of 'sweeping out convexes provided by its previously constructed piling'

	    baseWiseNoncovered.addAll (noncoveredDisjuncts);

	    if (baseWiseNoncovered.size () > 0)
		result.addAll (baseWiseNoncovered);
	}

	if (NdVerifierLog.isTraceEnabled (NAME))
	    NdVerifierLog.trace (NAME, "[analyzeDisjuncts Finished]");

	// The caller owns these shapes and must recycle their polyhedra.
	return result;
    }


    //
    //
    // CONFIGURATION 
    //
    //


    /**
     * Returns the maximal number of disjuncts that may be composed
     * in a formula and tested with this analyser. The default value can be
     * reset using {@link #setMaxDisjunctsPerFormula (long)} method.
     * <p>
     *
     * @return the maximal number of disjuncts for managable analysis 
     *         formulas
     */
    public long getMaxDisjunctsPerFormula () {
	return maxDisjunctsPerFormula;
    }


    /**
     * Sets up a new maximal number of disjuncts allowed for analysis formulas
     * that can be tested with this analyser.
     * <p>
     * 
     * @param maxDisjuncts the new maximal number of disjuncts in analysis 
     *        formulas
     */
    public void setMaxDisjunctsPerFormula (long maxDisjuncts) {
	maxDisjunctsPerFormula = maxDisjuncts;
    }


    /**
     * Returns the maximal number of independent variables for which the
     * coverage search is performed. Domains with more variables are skipped
     * and reported with a {@link NdMaxCoverageVariablesException}.
     * <p>
     *
     * @return the maximal number of variables allowed in the source domain.
     */
    public int getMaxVariablesNumber () {
	return maxVariablesNumber;
    }


    /**
     * Sets the maximal number of independent variables for which the
     * coverage search is performed.
     *
     * @param maxVariablesNumber the new value of the limiting variable 
     */
    public void setMaxVariablesNumber (int maxVariablesNumber) {
	this.maxVariablesNumber = maxVariablesNumber;
    }


    /**
     * Returns the default linear precision, used by
     * {@link #searchSelfContradictions searchSelfContradictions}.
     * <p>
     *
     * @return the default precision applied to linear set.
     */
    public int getDefaultLinearPrecision () {
	// A fixed precision, passed as linearPrecision by searchSelfContradictions.
	return 1000;
    }


    /**
     * Builds the overlap anomaly for two predicates and the formula given as their common
     * candidate.
     */
    public NdControlFlowAnomaly makeOverlapAnomaly (NdTopLevelPredicate predicate1, 
	NdTopLevelPredicate predicate2, NdFormula candidate) {
	return new NdPlainPredicateSetOverlapAnomaly (predicate1, predicate2, candidate);
    }


    /**
     * Builds the anomaly for a formula describing a region no condition covers.
     */
    public NdControlFlowAnomaly makeIncompletenessAnomaly (NdFormula candidate) {
	return new NdPlainPredicateSetIncompletenessAnomaly (candidate);
    }


    /**
     * Builds the anomaly for a predicate that has no satisfiable disjunct.
     */
    public NdControlFlowAnomaly makeContradictionAnomaly (NdTopLevelPredicate plainSet) {
	return new NdPlainPredicateSetContradictionAnomaly (plainSet);
    }


    // PUBLIC ENTRY
    public java.util.List testBranchConditions (final NdBranchPreprocessor preprocessor,
	final NdBranchAnnotation[] annotations, boolean verifyOverlap, 
	boolean verifyCompleteness, final java.util.List overlaps, 
	final java.util.List contradictions, int linearPrecision, 
	final NdVerifierCallback callback) {

	// The domain is built even when it later proves too large. Errors from building it are
	// appended to exceptions.
	int basicDomainDimension = 0;
	NdDisjointBasesDomain domain = 
	    new NdSpatialEngineImpl (verificationContext).createDisjointBaseDomain (
	    preprocessor, annotations, linearPrecision, exceptions);

	basicDomainDimension = domain.getMaxDimension ();
	// It stays empty when the analysis is skipped, so no incompleteness anomalies are produced.
	List core = new ArrayList ();
	List contradictingPredicates = new ArrayList ();

	// Too many variables: the analysis is skipped
	if (basicDomainDimension > maxVariablesNumber) {
	    exceptions.add (new NdMaxCoverageVariablesException (maxVariablesNumber, 
		basicDomainDimension));    
	} else {

	    // Search for contradictions and, if requested, for non-covered shapes
	    core = analyzeDisjuncts (domain, contradictingPredicates, 
		verifyCompleteness, callback);

	    // Search for overlapping
	    if (verifyOverlap) {
		// overlaps may be null only when verifyOverlap is false.
		NdBaseObject.advAssertNonNull (overlaps);
		OverlapCallback overlapCallback = 
		    new OverlapCallback (callback, overlaps, exceptions);
		// Overlap anomalies go straight into overlaps; the detector's exceptions join this
		// analyser's list.
		overlapDetector.searchOverlaps (domain, overlapCallback);
	    }
	}

	// contradictions must be non-null whenever any contradicting predicate was found.
	for (int i = 0, cnt = contradictingPredicates.size (); i < cnt; i ++)
	    contradictions.add (makeContradictionAnomaly (
	        (NdTopLevelPredicate) contradictingPredicates.get (i)));

	// Holds only incompleteness anomalies. Contradictions and overlaps are returned through the
	// argument lists.
	java.util.List result = new java.util.ArrayList ();

	// Turn each non-covered shape into an incompleteness anomaly
	int size = core.size ();
	for (int i = 0; i < size; i ++) {
	    NdConvexShape shape = (NdConvexShape) core.get (i);
	    // A null formula drops the shape, but the shape is still recycled below.
	    NdFormula candidate = formulaGenerator.generate (shape, true);

	    if (candidate != null) {
		NdControlFlowAnomaly anomaly = makeIncompletenessAnomaly (candidate);
		if (anomaly != null)
		    result.add (anomaly);
	    }
	    // The shape must not be used after this, since its polyhedron may be reused.
	    recycleShape (shape);
	}

	return result;
    }


    /**
     * Returns contradiction anomalies only. The coverage search still runs, but its incompleteness
     * anomalies are discarded.
     */
    public List searchSelfContradictions (NdBranchPreprocessor preprocessor, 
	final NdBranchAnnotation[] annotations, final NdVerifierCallback callback) {

	NdBaseObject.advAssertNonNull (annotations);
	ArrayList contradictions = new ArrayList ();

	boolean verifyCompleteness = true; // Coverage check is on
	boolean verifyOverlap = false; // Overlap detection is off
	// Passing null for overlaps is allowed only because overlap detection is off.
	testBranchConditions (preprocessor, annotations, verifyOverlap, verifyCompleteness, 
	    null, contradictions, getDefaultLinearPrecision (), callback);

	return contradictions;
    }


    /**
     * Returns the list of exceptions that appeared during the calls
     * of <code>testBranchConditions</code> method.
     *
     * @return the list of exceptions registered by this analyser.
     */
    public java.util.List getExceptions () {
	// Returns the live list. It accumulates across calls and is not cleared by this class.
	return exceptions;
    }

}
