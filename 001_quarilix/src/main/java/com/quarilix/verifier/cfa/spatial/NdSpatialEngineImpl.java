/*
 * Turns branch test conditions into geometric shapes and runs set operations on those shapes. Each
 * condition is normalized to disjunctive normal form. Each disjunct is walked by a variable
 * collector against a basis and stored with its test condition in a domain. A shared convex
 * builder then turns each disjunct into a convex shape, and the convexes are gathered into a
 * disjoint shape. Intersection, difference, transposition onto another basis and projection work
 * on these disjoint shapes. Difference and overlap removal go through a shared convex partitioner,
 * and both the partitioner and the builder keep state between calls, so each use clears it
 * afterwards.
 */
package com.quarilix.verifier.cfa.spatial;

import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdLocalizedConstants;
import com.quarilix.verifier.NdVerificationStatusMessage;
import com.quarilix.verifier.NdVerifierCallback;
import com.quarilix.verifier.cfa.NdBranchAnnotation;
import com.quarilix.verifier.cfa.consistency.NdSplitCoverageVerifier;
import com.quarilix.verifier.cfa.spatial.intervals.NdIntervalGrid;
import com.quarilix.verifier.cfa.spatial.intervals.NdSingleInterval;
import com.quarilix.verifier.cfa.spatial.polyhedra.NdPolyhedron;
import com.quarilix.verifier.normalization.NdBranchPreprocessor;
import com.quarilix.verifier.normalization.NdFormulaNormalizer;
import com.quarilix.verifier.normalization.NdFormulaNormalizerImpl;
import com.quarilix.verifier.normalization.NdNormalizationNotSupportedException;
import com.quarilix.verifier.predicate.NdConstantLogical;
import com.quarilix.verifier.predicate.NdFormula;
import com.quarilix.verifier.predicate.NdFormulaException;
import com.quarilix.verifier.predicate.NdFormulaVisitor;
import com.quarilix.verifier.predicate.NdNamedTerm;
import com.quarilix.verifier.predicate.NdNotSupportedFormulaException;
import com.quarilix.verifier.predicate.NdOperator;
import com.quarilix.verifier.predicate.NdRelationalPredicate;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.prom.NdPromAstNode;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.util.NdVerifierLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Holds one verification context and builds a partitioner and a convex builder from it; both are
 * instance fields reused by every call on this engine.
 */
public class NdSpatialEngineImpl implements NdSpatialEngine {

	/**
	 * Used as the log channel name for all trace and error output in this class.
	 */
	public static final String NAME = "Spatial Engine";

	private final NdVerificationContext verificationContext;

	/**
	 * Size bound passed to every toDNF call in this class.
	 */
	private long maxNormalizationSize = 1000000L;

	/**
	 * Stateful visitor: partition feeds it a shape tree, then reads its overlap and chunks and
	 * clears the chunks before the next use.
	 */
	private NdConvexPartitioner partitioner = null;
	/**
	 * Stateful visitor used to build convexes from formulas and, in transposeCombo, to turn
	 * intervals into linear constraints; the build methods clear it in a finally block.
	 */
	private NdConvexBuilder convexBuilder = null;

	public NdSpatialEngineImpl(NdVerificationContext context) {
		this.verificationContext = context;
		this.partitioner = new NdConvexPartitioner(context);
		this.convexBuilder = new NdConvexBuilder(context);
	}

	/**
	 * Walks the formula in post-order, children before the node itself, so the visitor sees every
	 * operand before the operator that combines them; the same basis is handed to every visit.
	 */
	private void visitFormulaTree(NdFormulaVisitor visitor, NdBasis basis, NdFormula formula) throws NdFormulaException {
		if (formula.hasChildren()) {
			NdFormula[] children = formula.getChildren();
			for (int i = 0; i < children.length; i++) {
				visitFormulaTree(visitor, basis, children[i]);
			}
		}
		formula.accept(visitor, basis);
	}

	/**
	 * Post-order walk over a shape's elements with a fixed pivot shape. A convex child that is an
	 * empty set is skipped along with its whole subtree; any non-convex child is always descended
	 * into.
	 */
	private void visitShapeTree(NdShapeVisitor visitor, NdConvexShape pivot, NdShape shape) throws NdShapeException {
		NdShape[] children = shape.getElements();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof NdConvexShape) {
				if (!((NdConvexShape) children[i]).isEmptySet()) {
					visitShapeTree(visitor, pivot, children[i]);
				}
			} else {
				visitShapeTree(visitor, pivot, children[i]);
			}
		}
		shape.accept(visitor, pivot);
	}

	private final boolean isCancelled(NdVerifierCallback callback) {

		// fireStatusUpdate returning false means the callback wants to stop, hence the negation;
		// progress is always reported as 0.0 under the split coverage verifier's name.
		boolean cancel = !callback.fireStatusUpdate(NdVerificationStatusMessage.makeInProgress(NdSplitCoverageVerifier.NAME, 0.0));

		// Gives other threads a chance to run, since this is called from inside long partitioning
		// loops.
		Thread.yield();

		return cancel;
	}

	/**
	 * Universe shape with no basis attached, used when the only condition is the literal true.
	 */
	public NdDisjointShape createUniverseShape() {
		return new NdArrayDisjointShape(NdComboShape.makeUniversum());
	}

	public NdDisjointShape createUniverseShape(NdBasis basis) {
		return new NdArrayDisjointShape(NdComboShape.makeUniversum(basis));
	}

	public NdDisjointShape createEmptyShape() {
		return new NdArrayDisjointShape(NdComboShape.makeEmptyShape());
	}

	/**
	 * Builds a domain that can hold several bases. Each branch condition is preprocessed when a
	 * preprocessor is given and normalized to DNF. Each disjunct is walked against a basis and
	 * stored with its test condition. Unsupported formulas are dropped quietly. Formulas too big
	 * to normalize are dropped and their exception is added to errors. A formula error ends the
	 * loop, is logged, and leads to advAssert(false); if that returns, the partly filled domain is
	 * returned.
	 */
	public NdDisjointBasesDomain createDisjointBaseDomain(NdBranchPreprocessor preprocessor,
														  NdBranchAnnotation[] branchesWithSameEncDec,
														  int bridgeStyle, List errors) {

		// One collector serves every disjunct; it is reset before each walk.
		NdVarCollector collector = new NdVarCollector();

		NdFormulaNormalizer normalizer = new NdFormulaNormalizerImpl(verificationContext);

		NdDisjointBasesDomain domain = new NdDisjointBasesDomain();

		try {

			// Form basis domain from the conditions.
			//
			for (int i = 0; i < branchesWithSameEncDec.length; i++) {

				NdTopLevelPredicate syntaxTestCondition = branchesWithSameEncDec[i].getTestCondition();

				// A constant-false condition adds no region, so it is skipped before any
				// normalization.
				if (syntaxTestCondition.core == NdConstantLogical.falseValue) {
					continue;
				} else {
					// Branches whose external AST node has id 20 are skipped as well; the cast
					// requires that node to be an NdPromAstNode.
					if (((NdPromAstNode) syntaxTestCondition.getExternalAstNode()).getId() == 20) {
						continue;
					}
				}

				if (NdVerifierLog.isTraceEnabled(NAME)) {
					NdVerifierLog.trace(NAME, "[analyzeDisjuncts: Normalization]");
					NdVerifierLog.trace(NAME, "Test Condition " + syntaxTestCondition.toString() + " is normalized to:");
				}

				NdTopLevelPredicate branchPredicate = null;

				if (preprocessor == null) {
					branchPredicate = syntaxTestCondition;
				} else {
					branchPredicate = preprocessor.preprocessBranch(branchesWithSameEncDec[i]);
				}

				NdTopLevelPredicate normalPredicate = null;

				// Ensure predicate is in DNF, then break into disjuncts
				//
				if (syntaxTestCondition.core == NdConstantLogical.trueValue ||
						syntaxTestCondition.core == NdConstantLogical.falseValue) {

					// Constant conditions need no normalization; since constant false was skipped
					// above, only constant true reaches this line.
					normalPredicate = branchPredicate;

				} else {

					try {

						normalPredicate = (NdTopLevelPredicate) normalizer.toDNF(branchPredicate, maxNormalizationSize, true, true);
					} catch (NdNotSupportedFormulaException e) {

						// Since it is not supported we ignore this formula.
						if (NdVerifierLog.isTraceEnabled(NAME)) {
							NdVerifierLog.trace(NAME, "Ignored not supported formula " + syntaxTestCondition);
						}
						continue;
					} catch (NdNormalizationNotSupportedException e) {

						// Formula is too big.
						//
						if (NdVerifierLog.isTraceEnabled(NAME)) {
							NdVerifierLog.trace(NAME, "Formula is too big for normalization: " + e);
						}
						// The branch is dropped, but the exception stays in the caller's list so
						// it can be reported later.
						errors.add(e);
						continue;
					}
				}

				// Break formula into disjuncts.
				//
				List disjuncts = normalPredicate.getDisjuncts();
				if (NdVerifierLog.isTraceEnabled(NAME)) {
					for (Iterator ix = disjuncts.iterator(); ix.hasNext(); ) {
						NdVerifierLog.trace(NAME, "        '" + ix.next() + "'");
					}
				}

				// Enhance these terms and add to domain.
				//
				NdSingleBasisDomain basisDomain = null;

				// With a preprocessor, one basis domain is created for the first disjunct and
				// shared by all disjuncts of this branch. Without one, each disjunct gets its own
				// new basis domain.
				for (Iterator ii = disjuncts.iterator(); ii.hasNext(); ) {

					NdFormula disjunct = (NdFormula) ii.next();
					if (disjunct != NdConstantLogical.trueValue && disjunct != NdConstantLogical.falseValue) {

						// A bare logical variable such as flag is rewritten as flag == true, so
						// the convex builder always sees a relational predicate rather than a lone
						// term.
						if (disjunct instanceof NdNamedTerm && disjunct.getType() == NdConstantLogical.logicalType) {

							disjunct = new NdRelationalPredicate(verificationContext,
									NdOperator.EQUAL,
									disjunct,
									NdConstantLogical.trueValue);
						}
					}

					// Assign each disjunct to a dedicated test condition.
					//
					NdDisjunct branchDisjunct = new NdDisjunct(syntaxTestCondition, disjunct);

					if (preprocessor != null) {
						if (basisDomain == null) {
							// The preprocessor's domain is fetched, but a fresh basis domain is used.
							NdSingleBasisDomain preprocessorDomain = (NdSingleBasisDomain) preprocessor.getDomain();
							basisDomain = new NdSingleBasisDomain(1000);
						}
					} else {
						basisDomain = new NdSingleBasisDomain(1000);
					}

					// Clears the collector state left by the previous disjunct so it does not leak
					// into this walk.
					collector.reset();

					// The walk runs before addConstraint so that the basis used as the key has
					// seen every node of the disjunct.
					visitFormulaTree(collector, basisDomain.getBasis(), disjunct);

					// Constraints are grouped by basis, so disjuncts walked against different
					// basis objects land in separate groups of the domain.
					domain.addConstraint(basisDomain.getBasis(), branchDisjunct);
				}
			}
		} catch (NdFormulaException e) {

			NdVerifierLog.logError(
					NAME,
					"Error normalization predicate " + e.getPredicate() + NdLocalizedConstants.getColon() + e.getMessage(),
					e
			);
			if (NdVerifierLog.isTraceEnabled(NAME)) {
				e.printStackTrace();
			}
			// Logging happens first so the failing predicate is recorded even if the assertion
			// call does not return.
			NdBaseObject.advAssert(false);
		}

		return domain;
	}

	/**
	 * Refills the preprocessor's own single-basis domain instead of creating one, so the
	 * preprocessor must be non-null and its domain is changed by this call. Filtering,
	 * normalization and error handling match the multi-basis overload, but every disjunct's
	 * constraint goes into this one domain.
	 */
	public NdSingleBasisDomain createSingleBasisDomain(NdBranchPreprocessor preprocessor,
													   NdBranchAnnotation[] branchesWithSameEncDec,
													   int bridgeStyle, List errors) {

		NdVarCollector collector = new NdVarCollector();

		NdFormulaNormalizer normalizer = new NdFormulaNormalizerImpl(verificationContext);

		// preprocessor is dereferenced here, before the null checks further down.
		NdSingleBasisDomain domain = (NdSingleBasisDomain) preprocessor.getDomain();

		// Drops constraints from any earlier call, since the same domain object is refilled and
		// returned.
		domain.clearConstraints();

		try {

			// Form basis domain from the conditions.
			//
			for (int i = 0; i < branchesWithSameEncDec.length; i++) {

				NdTopLevelPredicate syntaxTestCondition = branchesWithSameEncDec[i].getTestCondition();

				if (syntaxTestCondition.core == NdConstantLogical.falseValue) {
					continue;
				} else {
					if (((NdPromAstNode) syntaxTestCondition.getExternalAstNode()).getId() == 20) {
						continue;
					}
				}

				if (NdVerifierLog.isTraceEnabled(NAME)) {
					NdVerifierLog.trace(NAME, "[analyzeDisjuncts: Normalization]");
					NdVerifierLog.trace(NAME, "Test Condition " + syntaxTestCondition.toString() + " is normalized to:");
				}

				NdTopLevelPredicate branchPredicate = null;

				if (preprocessor == null) {
					branchPredicate = syntaxTestCondition;
				} else {
					branchPredicate = preprocessor.preprocessBranch(branchesWithSameEncDec[i]);
				}

				NdTopLevelPredicate normalPredicate = null;

				// Ensure predicate is in DNF, then break into disjuncts
				//
				if (syntaxTestCondition.core == NdConstantLogical.trueValue ||
						syntaxTestCondition.core == NdConstantLogical.falseValue) {

					normalPredicate = branchPredicate;
				} else {

					try {

						normalPredicate = (NdTopLevelPredicate) normalizer.toDNF(branchPredicate, maxNormalizationSize, true, true);
					} catch (NdNotSupportedFormulaException e) {

						if (NdVerifierLog.isTraceEnabled(NAME)) {
							NdVerifierLog.trace(NAME, "Ignored not supported formula " + syntaxTestCondition);
						}
						continue;
					} catch (NdNormalizationNotSupportedException e) {

						// Formula is too big.
						//
						if (NdVerifierLog.isTraceEnabled(NAME)) {
							NdVerifierLog.trace(NAME, "Formula is too big for normalization: " + e);
						}
						errors.add(e);
						continue;
					}
				}

				// Break formula into disjuncts.
				//
				List disjuncts = normalPredicate.getDisjuncts();

				if (NdVerifierLog.isTraceEnabled(NAME)) {
					for (Iterator ix = disjuncts.iterator(); ix.hasNext(); ) {
						NdVerifierLog.trace(NAME, "        '" + ix.next() + "'");
					}
				}

				// Enhance these terms.
				//
				for (Iterator ii = disjuncts.iterator(); ii.hasNext(); ) {

					NdFormula disjunct = (NdFormula) ii.next();
					if (disjunct != NdConstantLogical.trueValue && disjunct != NdConstantLogical.falseValue) {

						if (disjunct instanceof NdNamedTerm && disjunct.getType() == NdConstantLogical.logicalType) {
							disjunct = new NdRelationalPredicate(verificationContext, NdOperator.EQUAL, disjunct, NdConstantLogical.trueValue);
						}
					}

					// Assign each disjunct to a dedicated test condition.
					//
					NdDisjunct branchDisjunct = new NdDisjunct(syntaxTestCondition, disjunct);

					NdSingleBasisDomain basisDomain = null;

					if (preprocessor != null) {
						// The basis comes from the preprocessor's domain; a new domain is used
						// only if that domain is null.
						basisDomain = (NdSingleBasisDomain) preprocessor.getDomain();
						if (basisDomain == null) {
							basisDomain = new NdSingleBasisDomain(1000);
						}
					} else {
						basisDomain = new NdSingleBasisDomain(1000);
					}

					collector.reset();

					visitFormulaTree(collector, basisDomain.getBasis(), disjunct);

					domain.addConstraint(basisDomain.getBasis(), branchDisjunct);
				}
			}
		} catch (NdFormulaException e) {

			NdVerifierLog.logError(
					NAME,
					"Error normalization predicate " + e.getPredicate() + NdLocalizedConstants.getColon() + e.getMessage(),
					e
			);
			if (NdVerifierLog.isTraceEnabled(NAME)) {
				e.printStackTrace();
			}

			NdBaseObject.advAssert(false);
		}

		return domain;
	}

	/**
	 * Builds a multi-basis domain straight from predicates, with no preprocessing and no AST id
	 * filter. Each disjunct gets a fresh basis domain, so every disjunct is stored under its own
	 * basis.
	 */
	public NdDisjointBasesDomain createDisjointBaseDomain(NdTopLevelPredicate[] splitTestSpecs, int bridgeStyle)
			throws NdFormulaException {

		NdVarCollector collector = new NdVarCollector();

		NdFormulaNormalizer normalizer = new NdFormulaNormalizerImpl(verificationContext);

		NdDisjointBasesDomain domain = new NdDisjointBasesDomain();

		try {

			// Form basis domain from the conditions.
			//
			for (int i = 0; i < splitTestSpecs.length; i++) {

				if (splitTestSpecs[i].core == NdConstantLogical.falseValue) {
					continue;
				}

				if (NdVerifierLog.isTraceEnabled(NAME)) {
					NdVerifierLog.trace(NAME, "[analyzeDisjuncts: Normalization]");
					NdVerifierLog.trace(NAME, "Test Condition " + splitTestSpecs[i].toString() + " is normalized to:");
				}

				NdTopLevelPredicate branchPredicate = splitTestSpecs[i];
				NdTopLevelPredicate normalPredicate = null;

				// Ensure predicate is in DNF, then break into disjuncts
				//
				if (splitTestSpecs[i].core == NdConstantLogical.trueValue ||
						splitTestSpecs[i].core == NdConstantLogical.falseValue) {

					normalPredicate = branchPredicate;
				} else {

					// Unlike the branch-based overloads, this call has no catch of its own for
					// unsupported or oversized formulas.
					normalPredicate = (NdTopLevelPredicate) normalizer.toDNF(branchPredicate, maxNormalizationSize, true, true);
				}

				// Break formula into disjuncts.
				//
				List disjuncts = normalPredicate.getDisjuncts();
				if (NdVerifierLog.isTraceEnabled(NAME)) {
					for (Iterator ix = disjuncts.iterator(); ix.hasNext(); ) {
						NdVerifierLog.trace(NAME, "        '" + ix.next() + "'");
					}
				}

				// Enhance these terms.
				//
				for (Iterator ii = disjuncts.iterator(); ii.hasNext(); ) {

					NdFormula disjunct = (NdFormula) ii.next();
					if (disjunct != NdConstantLogical.trueValue && disjunct != NdConstantLogical.falseValue) {
						if (disjunct instanceof NdNamedTerm && disjunct.getType() == NdConstantLogical.logicalType) {
							disjunct = new NdRelationalPredicate(verificationContext, NdOperator.EQUAL, disjunct, NdConstantLogical.trueValue);
						}
					}

					// Assign each disjunct to a dedicated test condition.
					//
					NdDisjunct branchDisjunct = new NdDisjunct(splitTestSpecs[i], disjunct);

					NdSingleBasisDomain basisDomain = new NdSingleBasisDomain(1000);
					collector.reset();

					visitFormulaTree(collector, basisDomain.getBasis(), disjunct);

					domain.addConstraint(basisDomain.getBasis(), branchDisjunct);
				}
			}
		} catch (NdFormulaException e) {

			NdVerifierLog.logError(
					NAME,
					"Error normalization predicate " + e.getPredicate() + NdLocalizedConstants.getColon() + e.getMessage(),
					e
			);
			if (NdVerifierLog.isTraceEnabled(NAME)) {
				e.printStackTrace();
			}
			NdBaseObject.advAssert(false);
		}

		return domain;
	}


	/**
	 * Gathers one basis over all branch conditions without normalizing them. Constant conditions
	 * and AST id 20 are skipped, and each preprocessed predicate is walked into the same basis,
	 * which is returned. The preprocessor must be non-null.
	 */
	public NdBasis createDomainBasis(NdBranchPreprocessor preprocessor,
									 NdBranchAnnotation[] branchesWithSameEncDec,
									 int bridgeStyle, List errors) {

		NdVarCollector collector = new NdVarCollector();

		NdSingleBasisDomain domain = new NdSingleBasisDomain(1000);
		try {

			// Form basis domain from the conditions.
			//
			for (int i = 0; i < branchesWithSameEncDec.length; i++) {

				NdTopLevelPredicate syntaxTestCondition = branchesWithSameEncDec[i].getTestCondition();

				if (syntaxTestCondition.core == NdConstantLogical.trueValue ||
						syntaxTestCondition.core == NdConstantLogical.falseValue) {
					continue;
				} else {
					if (((NdPromAstNode) syntaxTestCondition.getExternalAstNode()).getId() == 20) {
						continue;
					}
				}

				if (NdVerifierLog.isTraceEnabled(NAME)) {
					NdVerifierLog.trace(NAME, "[analyzeDisjuncts: Normalization]");
					NdVerifierLog.trace(NAME, "Test Condition " + syntaxTestCondition.toString() + " is normalized to:");
				}

				NdTopLevelPredicate branchPredicate = preprocessor.preprocessBranch(branchesWithSameEncDec[i]);

				collector.reset();

				// Every predicate is walked against the one shared basis, so the result holds the
				// variables of all conditions together.
				visitFormulaTree(collector, domain.getBasis(), branchPredicate);
			}
		} catch (NdFormulaException e) {

			NdVerifierLog.logError(
					NAME,
					"Error normalization predicate " + e.getPredicate() + NdLocalizedConstants.getColon() + e.getMessage(),
					e
			);
			if (NdVerifierLog.isTraceEnabled(NAME)) {
				e.printStackTrace();
			}
			NdBaseObject.advAssert(false);
		}

		return domain.getBasis();
	}

	/**
	 * Same as the branch-based overload, but the formulas are walked as given; true and false are
	 * matched by identity against the logical constants.
	 */
	public NdBasis createDomainBasis(NdFormula[] formulas) {

		NdVarCollector collector = new NdVarCollector();

		NdSingleBasisDomain domain = new NdSingleBasisDomain(1000);
		try {

			// Form basis domain from the conditions.
			//
			for (int i = 0; i < formulas.length; i++) {

				NdFormula syntaxTestCondition = formulas[i];
				if (syntaxTestCondition == NdConstantLogical.trueValue ||
						syntaxTestCondition == NdConstantLogical.falseValue) {

					continue;

				}

				if (NdVerifierLog.isTraceEnabled(NAME)) {
					NdVerifierLog.trace(NAME, "[analyzeDisjuncts: Normalization]");
					NdVerifierLog.trace(NAME, "Test Condition " + syntaxTestCondition.toString() + " is normalized to:");
				}

				NdFormula branchPredicate = syntaxTestCondition;

				collector.reset();

				visitFormulaTree(collector, domain.getBasis(), branchPredicate);
			}
		} catch (NdFormulaException e) {

			NdVerifierLog.logError(
					NAME,
					"Error normalization predicate " + e.getPredicate() + NdLocalizedConstants.getColon() + e.getMessage(),
					e
			);
			if (NdVerifierLog.isTraceEnabled(NAME)) {
				e.printStackTrace();
			}
			NdBaseObject.advAssert(false);
		}

		return domain.getBasis();
	}

	/**
	 * Builds a disjoint shape that covers the whole space of the basis. Every dimension gets the
	 * universe interval, and the grid's coverages become the convex pieces. difference uses it to
	 * give a universe or missing shape concrete pieces on the target basis.
	 */
	private NdDisjointShape createGridShape(NdBasis basis) {
		NdIntervalGrid grid = new NdIntervalGrid((NdBasisImpl) basis);

		// Initialize dimensions.
		int dimension = basis.getDimension();

		for (int i = 0; i < dimension; i++) {

			// Keep universe boundaries.
			grid.insertUniverseInterval(basis.getVariable(i));
		}

		List translation = grid.prepareCoverages(null);
		return new NdArrayDisjointShape(translation);
	}

	/**
	 * Turns a domain into a disjoint shape using only the first basis the iterator returns, for
	 * every disjunct. A constant-true disjunct becomes a universe piece tagged with its test
	 * condition. A constant-false one adds no piece; its condition goes to trueConditions when
	 * that list is given. Any other disjunct is built as a convex, and empty ones are only
	 * counted. Returns null for a domain with no basis, and an empty shape on the basis when
	 * nothing non-empty was built.
	 */
	private NdDisjointShape createShapeFromDomain(NdDisjointBasesDomain domain, List empty, List trueConditions)
			throws NdFormulaException {

		NdArrayDisjointShape shape;

		if (domain.basisIterator().hasNext()) {

			NdBasisImpl basis = (NdBasisImpl) domain.basisIterator().next();
			Set testPredicates = domain.getAllTestPredicates();

			if (testPredicates.size() > 0) {

				List disjoints = new ArrayList();

				for (Iterator ix = testPredicates.iterator(); ix.hasNext(); ) {

					NdTopLevelPredicate predicate = (NdTopLevelPredicate) ix.next();
					List disjuncts = domain.getDisjunctsByTestPredicate(predicate);

					// Count the number empty.
					int numberEmpty = 0;
					int size = disjuncts.size();

					for (int i = 0; i < size; i++) {

						NdDisjunct disjunct = (NdDisjunct) disjuncts.get(i);

						if (disjunct.disjunct == NdConstantLogical.trueValue) {
							disjoints.add(NdComboShape.makeUniversum(basis, disjunct.testCondition));
						} else if (disjunct.disjunct == NdConstantLogical.falseValue) {
							if (trueConditions != null) {
								trueConditions.add(disjunct.testCondition);
							}
						} else {

							NdConvexShape shape1 = createConvexShape(basis, disjunct.disjunct, disjunct.testCondition);
							if (shape1.isEmptySet()) {
								numberEmpty++;
							} else {
								disjoints.add(shape1);
							}
						}

						// numberEmpty is at most i + 1, so equality can hold only on the last
						// disjunct when every disjunct of the predicate was empty. For example,
						// with 3 disjuncts it can hold only after the third if all three were
						// empty. The predicate then either throws or is recorded in empty.
						if (numberEmpty == disjuncts.size()) {
							if (empty == null) {
								// With no empty list given, a predicate whose disjuncts are all
								// empty fails the whole conversion.
								throw new NdFormulaException(
										predicate,
										predicate.core,
										"SelfContradictingTestConditionMessage"
								);
							} else {
								empty.add(predicate);
							}
						}
					}
				}

				if (disjoints.size() > 0) {
					shape = new NdArrayDisjointShape(disjoints);
				} else {
					shape = new NdArrayDisjointShape(basis);
				}
			} else {

				shape = new NdArrayDisjointShape(basis);
			}
		} else {

			shape = null;
		}

		return shape;
	}

	/**
	 * Same conversion for a single-basis domain, always on that domain's basis; unlike the
	 * multi-basis version it never returns null.
	 */
	private NdDisjointShape createShapeFromSingleDomain(NdSingleBasisDomain domain,
														List empty,
														List trueConditions) throws NdFormulaException {

		NdArrayDisjointShape shape;

		NdBasisImpl basis = (NdBasisImpl) domain.getBasis();
		Set testPredicates = domain.getAllTestPredicates();

		if (testPredicates.size() > 0) {

			List disjoints = new ArrayList();

			for (Iterator ix = testPredicates.iterator(); ix.hasNext(); ) {

				NdTopLevelPredicate predicate = (NdTopLevelPredicate) ix.next();

				List disjuncts = domain.getDisjunctsByTestPredicate(predicate);

				// Count the number empty.
				int numberEmpty = 0;
				int size = disjuncts.size();

				for (int i = 0; i < size; i++) {
					NdDisjunct disjunct = (NdDisjunct) disjuncts.get(i);

					if (disjunct.disjunct == NdConstantLogical.trueValue) {
						disjoints.add(NdComboShape.makeUniversum(basis, disjunct.testCondition));
					} else if (disjunct.disjunct == NdConstantLogical.falseValue) {
						if (trueConditions != null) {
							trueConditions.add(disjunct.testCondition);
						}
					} else {
						NdConvexShape shape1 = createConvexShape(basis, disjunct.disjunct, disjunct.testCondition);
						if (shape1.isEmptySet()) {
							numberEmpty++;
						} else {
							disjoints.add(shape1);
						}
					}

					if (numberEmpty == disjuncts.size()) {
						if (empty == null) {
							throw new NdFormulaException(
									predicate,
									predicate.core,
									"SelfContradictingTestConditionMessage"
							);

						} else {
							empty.add(predicate);
						}
					}
				}
			}

			if (disjoints.size() > 0) {
				shape = new NdArrayDisjointShape(disjoints);
			} else {
				shape = new NdArrayDisjointShape(basis);
			}
		} else {

			shape = new NdArrayDisjointShape(basis);
		}

		return shape;
	}

	/**
	 * A single branch whose condition is literally true gives a basis-free universe shape.
	 * Otherwise the preprocessor's domain is refilled, the first collected normalization error is
	 * thrown, and the domain is converted. The caller's trueConditions list is passed where
	 * self-contradicting predicates are recorded, and emptyDisjuncts where conditions of
	 * constant-false disjuncts are recorded.
	 */
	public NdDisjointShape createDisjointShape(NdBranchPreprocessor preprocessor,
											   NdBranchAnnotation[] branchesWithSameEncDec,
											   List trueConditions,
											   List emptyDisjuncts,
											   int bridgeStyle
	) throws NdFormulaException {

		NdDisjointShape disjointShape = null;

		if (branchesWithSameEncDec.length == 1 && branchesWithSameEncDec[0].getTestCondition().core == NdConstantLogical.trueValue) {
			disjointShape = createUniverseShape();
		} else {

			List errors = new ArrayList();
			NdSingleBasisDomain basisDomain =
							createSingleBasisDomain(preprocessor, branchesWithSameEncDec, bridgeStyle, errors);

			if (errors.size() > 0) {

				// For now just pick the first and throw out.
				NdFormulaException normalizationError = (NdFormulaException) errors.get(0);
				// Only the first collected error is rethrown; the cast requires it to be an
				// NdFormulaException.
				throw normalizationError;
			}

			disjointShape = createShapeFromSingleDomain(basisDomain, trueConditions, emptyDisjuncts);

		}

		return disjointShape;
	}

	/**
	 * Builds a shape straight from predicates; a single literal-true predicate gives the
	 * basis-free universe shape.
	 */
	public NdDisjointShape createDisjointShape(NdTopLevelPredicate[] splitTestSpecs, int bridgeStyle)
			throws NdFormulaException {

		NdDisjointShape disjointShape = null;

		if (splitTestSpecs.length == 1 && splitTestSpecs[0].core == NdConstantLogical.trueValue) {

			// Return universe shape.
			//
			disjointShape = createUniverseShape();

		} else {

			List errors = new ArrayList();
			NdDisjointBasesDomain domain =
							createDisjointBaseDomain(splitTestSpecs, bridgeStyle);

			if (errors.size() > 0) {

				// For now just pick the first and throw out.
				NdFormulaException normalizationError = (NdFormulaException) errors.get(0);
				throw normalizationError;
			}

			// Passing null for both lists means a predicate whose disjuncts are all empty throws
			// instead of being recorded.
			disjointShape = createShapeFromDomain(domain, null, null);
		}

		return disjointShape;
	}

	/**
	 * Both disjuncts must carry a convex; the result wraps their intersection, and a shape failure
	 * is rethrown as a formula error naming the first disjunct.
	 */
	public NdDisjunct intersection(NdBasis basis, NdDisjunct disjunct1, NdDisjunct disjunct2)
			throws NdFormulaException {
		NdBaseObject.advAssertNonNull(disjunct1);
		NdBaseObject.advAssertNonNull(disjunct2);

		NdBaseObject.advAssertNonNull(disjunct1.convex);
		NdBaseObject.advAssertNonNull(disjunct2.convex);

		try {

			NdConvexShape shape = disjunct1.convex.intersect(disjunct2.convex);

			return new NdDisjunct(shape);
		} catch (NdShapeException e) {
			throw new NdFormulaException("IntersectionError", disjunct1.toString(), e);
		}
	}

	/**
	 * Intersects each piece with one convex. An empty input is returned as the same object.
	 * Otherwise the duplicate's pieces are replaced by their intersections, and pieces that become
	 * empty are dropped.
	 */
	public NdDisjointShape intersection(NdBasis basis, NdDisjointShape disjointShape, NdConvexShape convex)
			throws NdFormulaException {

		try {
			NdDisjointShape result;

			if (disjointShape.isEmpty()) {

				// No change.
				//
				result = disjointShape;
			} else {

				result = disjointShape.duplicate();

				List disjoints = result.getDisjoints();

				// Iterating backwards keeps removal safe. With pieces [A, B, C], removing B at
				// index 1 leaves A still at index 0 for the next step.
				for (int i = disjoints.size() - 1; i >= 0; i--) {

					NdConvexShape oldValue = (NdConvexShape) disjoints.get(i);
					NdConvexShape newValue = oldValue.intersect(convex);
					if (newValue.isEmptySet()) {
						disjoints.remove(i);
					} else {
						disjoints.set(i, newValue);
					}
				}
			}

			return result;
		} catch (NdShapeException e) {
			throw new NdFormulaException("IntersectionError", disjointShape.toString(), e);
		}
	}

	/**
	 * Combo shapes need special handling of their cube part; any other convex transposes itself.
	 */
	public NdConvexShape transpose(NdBasis basis, NdConvexShape shape) throws NdFormulaException {
		try {
			if (shape instanceof NdComboShape) {
				return transposeCombo(basis, (NdComboShape) shape);
			} else {
				return shape.transpose(basis);
			}
		} catch (NdShapeException e) {
			throw new NdFormulaException("TranspositionError", shape.toString(), e);
		}
	}

	/**
	 * Re-expresses a combo on another basis. The polyhedron part is transposed directly. If the
	 * basis's linear view has dimensions and is not rectangular, each cube interval on a variable
	 * of that view becomes linear constraints added to the polyhedron, and the other intervals are
	 * copied into a new cube. For example, with x linear, x in [0,5] becomes constraints, and a
	 * non-linear y in [1,2] stays in the cube. Otherwise the cube is transposed as a whole.
	 */
	public NdConvexShape transposeCombo(NdBasis basis, NdComboShape combo) throws NdFormulaException {
		try {
			NdHyperCube cube = null;
			NdPolyhedron polyhedron = null;

			if (combo.polyhedron != null) {

				polyhedron = (NdPolyhedron) combo.polyhedron.transpose(basis);
			}

			if (combo.cube != null) {

				if (((NdBasisImpl) basis).getLinearView().getDimension() > 0) {
					cube = new NdHyperCube(basis);

					NdBasisImpl.LinearBasis linearBasis = ((NdBasisImpl) basis).getLinearView();
					if (linearBasis.isRectangular()) {

						// A rectangular linear view lets the whole cube be transposed, replacing
						// the empty cube made just above.
						cube = (NdHyperCube) combo.cube.transpose(basis);
					} else {
						for (int i = 0, dimension = basis.getDimension(); i < dimension; i++) {

							if (linearBasis.contains(basis.getVariable(i).getName())) {

								NdNamedTerm term = basis.getVariable(i);
								NdSingleInterval interval = combo.cube.getInterval(term.getName());

								// A variable with no interval in the cube adds no constraint.
								if (interval != null) {
									if (polyhedron == null) {

										// The first converted interval creates the polyhedron;
										// later ones add their constraints to it.
										polyhedron =
												NdPolyhedron.makePolyhedron(
														linearBasis,
														convexBuilder.toLinearConstraints(linearBasis, term, interval));
									} else {
										polyhedron = polyhedron.addConstraints(convexBuilder.toLinearConstraints(linearBasis, term, interval));
									}
								}

							} else {

								NdNamedTerm term = basis.getVariable(i);
								NdSingleInterval interval = combo.cube.getInterval(term.getName());
								cube.putInterval(term.getName(), interval);
							}
						}
					}
				} else {
					cube = (NdHyperCube) combo.cube.transpose(basis);
				}
			}

			// The result keeps whichever parts exist: both, the cube alone, or the polyhedron
			// alone.
			if (cube != null && polyhedron != null) {

				return new NdComboShape(cube, polyhedron);
			} else {
				if (cube != null) {
					return new NdComboShape(cube);
				} else {
					return new NdComboShape(polyhedron);
				}
			}
		} catch (NdShapeException e) {
			throw new NdFormulaException("TranspositionError", combo.toString(), e);
		}
	}

	/**
	 * Builds a new shape on the target basis from the transposed pieces. Every piece must be an
	 * NdComboShape because of the cast, and an empty input gives an empty shape on basis.
	 */
	public NdDisjointShape transpose(NdBasis basis, NdDisjointShape shape) throws NdFormulaException {

		NdDisjointShape target = new NdArrayDisjointShape(basis);

		List disjuncts = shape.getDisjoints();

		for (int i = 0, size = disjuncts.size(); i < size; i++) {

			NdConvexShape disjunct = (NdConvexShape) disjuncts.get(i);

			NdConvexShape translation = transposeCombo(basis, (NdComboShape) disjunct);

			target.addDisjoint(translation);
		}

		return target;
	}

	public NdDisjointShape intersection(NdBasis basis, NdDisjointShape shape1, NdDisjointShape shape2)
			throws NdFormulaException {

		NdDisjointShape result;

		if (shape1.isEmpty() || shape2.isUniverse()) {
			result = shape1;
		} else {
			if (shape2.isEmpty() || shape1.isUniverse()) {
				result = shape2;
			}
		}

		// Each piece of shape1 is tested against shape2's pieces in order. A piece equal to its
		// intersection with one of them is kept. Otherwise every non-empty intersection is queued
		// and tested again. For example, with A=[0,10], B=[0,4] and C=[6,8], A yields [0,4] and
		// [6,8]; each then equals its intersection with B or C and is kept.
		List disjoints1 = shape1.getDisjoints();
		List disjoints2 = shape2.getDisjoints();

		List disjoints = new ArrayList();
		List disjointsQ = new ArrayList();
		disjointsQ.addAll(disjoints1);

		int size2 = disjoints2.size();

		try {
			while (!disjointsQ.isEmpty()) {

				NdConvexShape disjunct1 = (NdConvexShape) disjointsQ.remove(0);

				for (int i = 0; i < size2; i++) {

					NdConvexShape joined = disjunct1.intersect((NdConvexShape) disjoints2.get(i));
					if (joined.equals(disjunct1)) {
						disjoints.add(joined);
						break;
					} else {
						if (!joined.isEmptySet()) {
							disjointsQ.add(joined);
						}
					}
				}
			}
		} catch (NdShapeException e) {
			throw new NdFormulaException("IntersectionError", shape1.toString(), e);
		}

		// No surviving pieces gives an empty shape on the given basis.
		if (disjoints.size() > 0) {
			result = new NdArrayDisjointShape(disjoints);
		} else {
			result = new NdArrayDisjointShape(basis);
		}

		return result;
	}

	/**
	 * Shapes on bases that share something are both transposed onto the union of the two bases and
	 * intersected there. Otherwise the result is a basis-free empty shape.
	 */
	public NdDisjointShape intersection(NdDisjointShape shape1, NdDisjointShape shape2)
			throws NdFormulaException {

		NdDisjointShape result;

		NdBasis b1 = shape1.getBasis();
		NdBasis b2 = shape2.getBasis();

		if (b1.intersects(b2)) {
			NdSingleBasisDomain domain = new NdSingleBasisDomain(1);
			NdBasis unified = domain.getBasis();
			unified.union(b1);
			unified.union(b2);
			result = intersection(unified, transpose(unified, shape1), transpose(unified, shape2));

		} else {
			result = createEmptyShape();
		}

		return result;
	}

	/**
	 * Rewrites the caller's list in place. The head of a work queue is partitioned against every
	 * later shape. As soon as one comparison yields pieces, those pieces join the queue and the
	 * head is dropped. A head for which no comparison yields pieces is kept. Kept shapes are
	 * gathered in a HashSet, so equal shapes collapse into one and the original order is lost.
	 */
	public void disjointConvexes(NdBasis basis, List disjuncts, NdVerifierCallback callback)
			throws NdFormulaException {

		LinkedList disjunctsQ = new LinkedList();

		Set disjointDisjuncts = new HashSet();
		List deltaQ = new ArrayList();

		disjunctsQ.addAll(disjuncts);
		// The list is emptied up front and refilled at the end, so the caller's list object
		// receives the result.
		disjuncts.clear();

		int index = 0;

		outerWhile:
		while (!disjunctsQ.isEmpty()) {

			NdConvexShape disjunctKeep = (NdConvexShape) disjunctsQ.removeFirst();

			boolean customized = false;

			for (Iterator ix = disjunctsQ.iterator(); ix.hasNext(); ) {

				NdConvexShape disjunctSpot = (NdConvexShape) ix.next();

				partition(basis, disjunctKeep, disjunctSpot, deltaQ, callback);

				// The queue has just changed, so the loop cannot go on iterating it; it breaks to
				// take the next head.
				if (deltaQ.size() > 0) {

					disjunctsQ.addAll(deltaQ);
					deltaQ.clear();
					customized = true;

					// The queue has changed, continue with the next shape.
					break;

				} else {
					// index counts only comparisons that yielded no pieces; the cancel check runs
					// at 10000, 20000 and so on, and index > 0 skips the first one.
					if ((index > 0) && (index % 10000) == 0) {
						if (isCancelled(callback)) {
							// On cancel, the shapes kept so far are written back and the rest of
							// the queue is discarded.
							break outerWhile;
						}
					}
					index++;
				}
			}

			// Keep it.
			if (!customized) {

				// Add to new disjuncts.
				disjointDisjuncts.add(disjunctKeep);
			}
		}

		disjuncts.addAll(disjointDisjuncts);
	}

	/**
	 * Overload that adds every chunk to deltaQ, including one equal to the split shape.
	 */
	public NdOverlap partition(NdBasis basis, NdConvexShape disjunctKeep, NdConvexShape disjunctSplit, List deltaQ, boolean absolute, NdVerifierCallback callback) throws NdFormulaException {
		return partition(basis, disjunctKeep, disjunctSplit, deltaQ, false, absolute, callback);
	}

	/**
	 * Splits disjunctSplit against disjunctKeep through the shared partitioner and adds the chunks
	 * to deltaQ. With absolute set, the chunks are first made pairwise disjoint. With terminate
	 * set, a chunk equal to disjunctSplit is left out. A universum split shape returns COMPLETE at
	 * once and adds nothing.
	 */
	public NdOverlap partition(NdBasis basis, NdConvexShape disjunctKeep, NdConvexShape disjunctSplit, List deltaQ, boolean terminate, boolean absolute, NdVerifierCallback callback) throws NdFormulaException {

		if (disjunctSplit.isUniversum()) {
			return NdOverlap.COMPLETE;
		}

		try {

			visitShapeTree(partitioner, disjunctKeep, disjunctSplit);
			NdOverlap overlap = partitioner.isOverlapped();

			List chunks = partitioner.getChunks();

			if (absolute && chunks.size() > 0) {

				// The nested partition calls run through the same partitioner field, with absolute
				// false, so they go no deeper.
				disjointConvexes(basis, chunks, callback);
			}

			if (terminate) {

				for (int ix = 0, size = chunks.size(); ix < size; ix++) {

					NdConvexShape chunk = (NdConvexShape) chunks.get(ix);
					if (!chunk.equals(disjunctSplit)) {
						deltaQ.add(chunk);
					}
				}
			} else {

				deltaQ.addAll(chunks);
			}

			// Completely overlapping, but new chunks were added: the overlap is partial.
			if (overlap == NdOverlap.COMPLETE && deltaQ.size() > 0) {
				// deltaQ is checked as a whole, so entries already there before the call also turn
				// COMPLETE into PARTIAL; the callers here clear it between calls.
				overlap = NdOverlap.PARTIAL;
			}

			// Clears the chunks so the next call starts with none.
			partitioner.clearChunks();

			return overlap;

		} catch (NdShapeException e) {
			throw new NdFormulaException("PartitioningError", disjunctSplit.toAnalyticalString(), e);
		}
	}

	/**
	 * Overload with both terminate and absolute off.
	 */
	public NdOverlap partition(NdBasis basis, NdConvexShape disjunctKeep, NdConvexShape disjunctSplit, List deltaQ, NdVerifierCallback callback) throws NdFormulaException {
		return partition(basis, disjunctKeep, disjunctSplit, deltaQ, false, callback);
	}

	/**
	 * Difference mode: chunks are made disjoint, and a chunk equal to the split shape is left out.
	 */
	public NdOverlap difference(NdBasis basis, NdConvexShape disjunctKeep, NdConvexShape disjunctSplit, List deltaQ, NdVerifierCallback callback) throws NdFormulaException {

		return partition(basis, disjunctKeep, disjunctSplit, deltaQ, true, true, callback);

	}

	/**
	 * Removes shape2 from shape1. An empty shape2 returns shape1 itself, and a universe shape2
	 * gives an empty shape on basis. Otherwise each piece of shape1 is compared with shape2's
	 * pieces. A PARTIAL or COMPLETE overlap drops the piece and stops its comparisons, and PARTIAL
	 * queues the split pieces. Any other overlap that still yields pieces queues them, drops the
	 * piece, and goes on comparing. Pieces that survive every comparison form the result.
	 */
	public NdDisjointShape difference(NdBasis basis, NdDisjointShape shape1, NdDisjointShape shape2, NdVerifierCallback callback)
			throws NdFormulaException {

		NdDisjointShape result;

		if (shape2.isEmpty()) {
			result = shape1;
		} else if (shape2.isUniverse()) {
			result = new NdArrayDisjointShape(basis);
		} else {

			// A null shape1, or a universe shape1 whose basis is not this basis object, is
			// replaced by a grid covering the basis. A universe shape1 already on basis is kept.
			if ((shape1 == null || shape1.isUniverse()) && (shape1 == null || shape1.getBasis() != basis)) {

				shape1 = createGridShape(basis);
			}

			// shape2 determines partitioning, shape1 can be splitup.
			List disjoints1 = shape1.getDisjoints();
			List disjoints2 = shape2.getDisjoints();

			int size2 = disjoints2.size();

			// Queue to check.
			List disjoints1Q = new ArrayList();

			// result disjoints
			List resultDisjoints = new ArrayList();

			disjoints1Q.addAll(disjoints1);

			List partitions_1_2 = new ArrayList();

			outerWhile:
			while (!disjoints1Q.isEmpty()) {

				NdConvexShape disjunct1 = (NdConvexShape) disjoints1Q.remove(0);

				boolean gotPartition = false;

				for (int i = 0; i < size2; i++) {

					NdOverlap overlap = difference(basis, disjunct1, (NdConvexShape) disjoints2.get(i), partitions_1_2, callback);
					// Polls after every comparison, and each poll sends a status update and
					// yields. On cancel, the result is built from the pieces kept so far.
					if (isCancelled(callback)) {
						break outerWhile;
					}

					if (overlap == NdOverlap.PARTIAL) {

						gotPartition = true;
						disjoints1Q.addAll(partitions_1_2);
						partitions_1_2.clear();

						// Break because remaining disjoints will be partitioned.
						break;

					} else if (overlap == NdOverlap.COMPLETE) {

						gotPartition = true;

						// Break because remaining disjoints will be partitioned.
						break;

					} else if (partitions_1_2.size() > 0) {

						gotPartition = true;
						// Add to work queue.
						disjoints1Q.addAll(partitions_1_2);
					}

					// Cleared after every comparison so chunks from one shape2 piece are not
					// counted again for the next.
					partitions_1_2.clear();

				}

				if (!gotPartition) {
					resultDisjoints.add(disjunct1);
				}
			}

			if (resultDisjoints.size() > 0) {
				result = new NdArrayDisjointShape(resultDisjoints);
			} else {
				result = new NdArrayDisjointShape(basis);
			}
		}
		return result;
	}

	/**
	 * A literal true gives a basis-free universum. Any other disjunct is visited by the builder
	 * and read back against basis. The result is made immutable before it is returned.
	 */
	public NdConvexShape createConvexShape(NdBasis basis, NdFormula disjunct) throws NdFormulaException {

		NdComboShape shape;

		try {
			if (disjunct == NdConstantLogical.trueValue) {
				shape = NdComboShape.makeUniversum();
			} else {
				visitFormulaTree(convexBuilder, basis, disjunct);
				shape = convexBuilder.getConvex(disjunct, basis);
				shape.makeImmutable();
			}
		} finally {
			// Runs even when the build throws, so no builder state carries over into the next
			// build.
			convexBuilder.clear();
		}

		return shape;
	}

	/**
	 * Same as above but tags the shape with its test condition, and true gets no special case, so
	 * it goes through the builder.
	 */
	public NdConvexShape createConvexShape(NdBasis basis, NdFormula disjunct, NdTopLevelPredicate testCondition)
			throws NdFormulaException {

		NdComboShape shape;

		try {
			visitFormulaTree(convexBuilder, basis, disjunct);
			shape = convexBuilder.getConvex(disjunct, basis, testCondition);
			shape.makeImmutable();
		} finally {
			convexBuilder.clear();
		}

		return shape;
	}

	public NdConvexShape projection(NdConvexShape shape, NdNamedTerm variable) throws NdFormulaException {

		try {
			// Projects onto the single variable; a shape failure is rethrown as a formula error
			// carrying the shape's analytical form.
			NdConvexShape projection = shape.projection(new NdNamedTerm[]{variable});

			return projection;
		} catch (NdShapeException e) {
			throw new NdFormulaException("ProjectionError", shape.toAnalyticalString(), e);
		}
	}

	/**
	 * Projects every piece onto the given variables. An empty input is returned as the same
	 * object, and pieces whose projection is empty are dropped from the duplicate.
	 */
	public NdDisjointShape projection(NdDisjointShape disjointShape, NdNamedTerm[] variables) throws NdFormulaException {

		try {
			NdDisjointShape result;

			if (disjointShape.isEmpty()) {

				// No change.
				//
				result = disjointShape;
			} else {

				result = disjointShape.duplicate();

				List disjoints = result.getDisjoints();

				// Goes backwards so that removing index i leaves the indices still to be visited
				// unchanged.
				for (int i = disjoints.size() - 1; i >= 0; i--) {

					NdConvexShape static_shape = (NdConvexShape) disjoints.get(i);
					NdConvexShape temp_shape = static_shape.projection(variables);
					if (temp_shape.isEmptySet()) {
						disjoints.remove(i);
					} else {
						disjoints.set(i, temp_shape);
					}
				}
			}

			return result;
		} catch (NdShapeException e) {
			throw new NdFormulaException("ProjectionError", disjointShape.toString(), e);
		}
	}

	/**
	 * Single-variable form of the projection above, with the same empty-input and empty-piece
	 * handling.
	 */
	public NdDisjointShape projection(NdDisjointShape disjointShape, NdNamedTerm variable) throws NdFormulaException {

		try {
			NdDisjointShape result;

			if (disjointShape.isEmpty()) {

				// No change.
				//
				result = disjointShape;
			} else {

				result = disjointShape.duplicate();

				List disjoints = result.getDisjoints();

				for (int i = disjoints.size() - 1; i >= 0; i--) {

					NdConvexShape static_shape = (NdConvexShape) disjoints.get(i);
					NdConvexShape temp_shape = static_shape.projection(new NdNamedTerm[]{variable});
					if (temp_shape.isEmptySet()) {
						disjoints.remove(i);
					} else {
						disjoints.set(i, temp_shape);
					}
				}
			}

			return result;
		} catch (NdShapeException e) {
			throw new NdFormulaException("ProjectionError", disjointShape.toString(), e);
		}
	}
}
