/*
 * Generates test cases from the branch conditions at the nodes passed to verifyJoinXor and
 * verifyLoopEnd. Both methods copy the branch annotations (verifyJoinXor keeps only those with a
 * symbolic test condition), store that condition under the "Condition" key, and hand the copies to
 * analyzeBranchConditions unless the node id is 96 or 98. That method runs an interval analyzer
 * chosen by node id over the branches. It reports the analyzer's self-contradiction results and
 * collected exceptions as anomalies, then turns every convex part of each branch condition's shape
 * into test cases through NdTestSetGenerator, firing each case as a TEST_CASE_GENERATOR_REPORT
 * message.
 */
package com.quarilix.verifier.dfa.testgen;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdAnomalyType;
import com.quarilix.verifier.NdAnomalyTypeImpl;
import com.quarilix.verifier.NdStaticVerifierParameter;
import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.NdVerificationMessage;
import com.quarilix.verifier.NdVerificationMessageArg;
import com.quarilix.verifier.NdVerificationMessageArgImpl;
import com.quarilix.verifier.NdVerificationMessageImpl;
import com.quarilix.verifier.NdVerifierCallback;
import com.quarilix.verifier.cfa.NdBranchAnnotation;
import com.quarilix.verifier.cfa.NdControlFlowAnomaly;
import com.quarilix.verifier.cfa.consistency.NdSplitConsistencyToken;
import com.quarilix.verifier.cfa.metaphors.NdDecisionTableIntervalAnalyzer;
import com.quarilix.verifier.cfa.metaphors.NdScoreCardIntervalAnalyzer;
import com.quarilix.verifier.cfa.spatial.NdConstraintNotSupportedException;
import com.quarilix.verifier.cfa.spatial.NdConvexShape;
import com.quarilix.verifier.cfa.spatial.NdDisjointShape;
import com.quarilix.verifier.cfa.spatial.NdIntervalAnalyzer;
import com.quarilix.verifier.cfa.spatial.NdMaxCoverageVariablesException;
import com.quarilix.verifier.cfa.spatial.formula.NdFormulaPrinter;
import com.quarilix.verifier.cfa.spatial.formula.NdSrlAnalyticFormulaPrinter;
import com.quarilix.verifier.cfa.spatial.polyhedra.NdOverflowException;
import com.quarilix.verifier.er.NdExternalAstNode;
import com.quarilix.verifier.normalization.NdBranchPreprocessor;
import com.quarilix.verifier.normalization.NdDecisionDAGBranchPreprocessor;
import com.quarilix.verifier.normalization.NdMaxTermsInNormalizedFormula;
import com.quarilix.verifier.normalization.NdNormalizationNotSupportedException;
import com.quarilix.verifier.normalization.NdPlainBranchPreprocessor;
import com.quarilix.verifier.predicate.NdConstantLogical;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.prom.NdPromAstNode;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.prom.NdVerifierAdapter;
import com.quarilix.verifier.util.NdVerifierLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Verifier component which facilitates the generation of Test Scenarios (aka Test Cases).
 * It captures JOIN and LOOP END events and, for each of the conditions, figures out 
 * all the Shapes and generates the Test Data for them.
 */
public class NdTestShapeGenerator extends NdVerifierAdapter {
    /**
     * Used as the component id on every message built here and as the trace channel checked in
     * verifyLoopEnd.
     */
    public static final String COMPONENT_ID = "TestShapeGenerator";
    
    /**
     * Anomaly type of each generated test-case message; its message id also selects the text
     * shared by all NdTestGeneratorReportMessage instances.
     */
    public static final NdAnomalyType TEST_CASE_GENERATOR_REPORT =
        new NdAnomalyTypeImpl("TestCaseGeneratorReport", "TestCaseGeneratorInfo","TestCaseGeneratorMessage", 0, true);
  
    public static final NdAnomalyType[] SUPPORTED_ANOMALIES =
        {
            TEST_CASE_GENERATOR_REPORT
           };
    
    /**
     * A single static instance shared by all generator objects. analyzeBranchConditions reads its
     * value on every call as the analyzer's disjunct limit, and SUPPORTED_PARAMETERS exposes it.
     */
    static final NdMaxTermsInNormalizedFormula maxTermsParameter = new NdMaxTermsInNormalizedFormula();
           
    public static final NdStaticVerifierParameter[] SUPPORTED_PARAMETERS = 
        { maxTermsParameter };
    
    
	    
    /**
     * Passed to the preprocessor, the interval analyzer and the test set generator. It stays null
     * until setContext is called, so setContext has to come before any verify call.
     */
    private NdVerificationContext context;    

    public NdTestShapeGenerator() {
        super();
    }

    /**
     * Builds one message per test case, in the same order. The container argument is the case's
     * branch condition node with its display name, and the culprit is the case's text. The case
     * itself is attached for getTestCase. Each case must have its branch condition node set, since
     * getDisplayName is called on it; an empty array gives an empty result.
     */
    private NdVerificationMessage[] toVerificationMessages(NdTestCase[] testCases){
        NdTestGeneratorReportMessage[] result = new NdTestGeneratorReportMessage[testCases.length];
        for(int i = 0; i < result.length; i++){
            result[i] = new NdTestGeneratorReportMessage(NdTestShapeGenerator.COMPONENT_ID,
                    TEST_CASE_GENERATOR_REPORT,
                    new NdVerificationMessageArgImpl(testCases[i].getBranchConditionNode().getDisplayName(),
                    testCases[i].getBranchConditionNode()),
                    new NdVerificationMessageArgImpl(testCases[i].toString()),
                    testCases[i]);            
        }
     return result;
    }    
                                                               
    /**
     * Runs one full analysis pass for one node. The printer, test generator and preprocessor map
     * are created afresh each call, so no state carries over between calls. Anomalies are fired in
     * a fixed order: self-contradiction blocks, then analyzer exceptions, then test-case blocks.
     */
    private void analyzeBranchConditions(NdPromAstNode branchNode,NdBranchAnnotation[] branches,NdVerifierCallback callback){
    
    NdFormulaPrinter printer = new NdSrlAnalyticFormulaPrinter();
	        
	        NdTestSetGenerator testGenerator = new NdTestSetGenerator(context);
	        
	                     HashMap cfa2cfaold = new HashMap();
	                     NdBranchPreprocessor preprocessor;	                     
	                     // node ids 96 and 98 use the decision DAG preprocessor
	                     if(branchNode.getId() == 96 ||
	                        branchNode.getId() == 98) {
	                         preprocessor = new NdDecisionDAGBranchPreprocessor(context,cfa2cfaold);


	                     }  else {
	                         preprocessor = new NdPlainBranchPreprocessor(context, cfa2cfaold,true);
	                     }
	                             	        
	                     // Ids other than 100 and 101 fall to the plain analyzer; whichever
	                     // analyzer is chosen is configured and called identically below.
	                     NdIntervalAnalyzer intervalAnalyzer;
	                     if(branchNode.getId() == 100){
	                         intervalAnalyzer = new NdDecisionTableIntervalAnalyzer(context);
	                     } else if(branchNode.getId() == 101){
	                         intervalAnalyzer = new NdScoreCardIntervalAnalyzer(context);
	                     } else {
	                         intervalAnalyzer = new NdIntervalAnalyzer(context);	                         
	                     }
	                     // Both limits are set before testBranchConditions runs; the disjunct
	                     // limit follows maxTermsParameter's current value.
	                     intervalAnalyzer.setMaxVariablesNumber(10);
	                     intervalAnalyzer.setMaxDisjunctsPerFormula(maxTermsParameter.getValue());
	                     List shapes = new ArrayList();
				               // Everything after this call reads shapes, the analyzer's
				               // getExceptions list and each branch condition's getShapes, so this
				               // call has to stay ahead of all of them.
				               intervalAnalyzer.testBranchConditions( preprocessor,
				                    							      branches,
				                    	    					      false,
						                                              false,
						                                              new ArrayList(),
						                                                                  	                    		shapes,
						    							                                      intervalAnalyzer.getDefaultLinearPrecision(),
							                    	    					                  callback);
	        
	                     // Entries are fired only while TEST_CONDITION_SELF_CONTRADICTORY is
	                     // enabled, and each entry becomes its own message block tied to
	                     // branchNode.
	                     if(NdSplitConsistencyToken.TEST_CONDITION_SELF_CONTRADICTORY.isEnabled() && shapes.size() > 0){
	                         int anomalyCount = shapes.size();
	                         for (int j = 0; j < anomalyCount; j++) {
	                             callback.fireAnomalyBlock(
	                               ((NdControlFlowAnomaly)(shapes.get(j))).//shapes actually contain anomalies
	                                 toVerificationMessages(COMPONENT_ID,branchNode));
	                         }	                         
	                     }
	                                                    

	                     // Each collected exception is matched by type, and every known type ends
	                     // with continue whether or not its anomaly type is enabled. A disabled
	                     // type is therefore dropped silently, and only an unmatched type reaches
	                     // the error log and assertion at the end of the loop.
	                     List anomalies = intervalAnalyzer.getExceptions();
	                     for(Iterator it = anomalies.iterator(); it.hasNext(); ) {
	                         Exception anomaliesElement = (Exception) it.next();
	                         if(anomaliesElement instanceof NdConstraintNotSupportedException){	                            
	                             NdConstraintNotSupportedException ncnsEx = (NdConstraintNotSupportedException) anomaliesElement;
	                             // Three cases are dropped before any message is built: the
	                             // anomaly type is disabled, the predicate's AST node has id 20,
	                             // or its core is the constant true or false value.
	                             if (!NdSplitConsistencyToken.CONSTRAINT_NOT_SUPPORTED.isEnabled()){	                                     
	                                 	continue;
	                                 }
	                                 	NdTopLevelPredicate predicate = ncnsEx.getPredicate();
	                                	 			
	                                 	if(((NdPromAstNode)predicate.getExternalAstNode()).getId() == 20) {	                                     
	                                     	continue;		
				        				}
	                                 	if(predicate.core == NdConstantLogical.trueValue || predicate.core == NdConstantLogical.falseValue )
	                                     	continue;
	                                 	
	                                 	// The arguments are the predicate label with its AST node,
	                                 	// the text of its core, and the branch node.
	                                 	NdVerificationMessageImpl anomaly = 
	                                          new NdVerificationMessageImpl(
	                                                  COMPONENT_ID,
	                                                  NdSplitConsistencyToken.CONSTRAINT_NOT_SUPPORTED,
	                                                  NdStrings.getString(
	                                                          NdSplitConsistencyToken.CONSTRAINT_NOT_SUPPORTED.getMessageId()),
	                                                          	new NdVerificationMessageArg[] {
	                                                          	        new NdVerificationMessageArgImpl(predicate.getLabel(),predicate.getExternalAstNode()),
	                                                          	        new NdVerificationMessageArgImpl(predicate.core.toString()),
	                                                          	        new NdVerificationMessageArgImpl(branchNode)
	                                                          	        });
	                                 	callback.fireAnomaly(anomaly);
				                    continue;
				                }
				        		if(anomaliesElement instanceof NdNormalizationNotSupportedException){	                            
				        		    NdNormalizationNotSupportedException nnnsEx = (NdNormalizationNotSupportedException) anomaliesElement;		        		
				        		    // The formula is printed with the analytic printer made at the
				        		    // top of the method. The sizes are passed as decimal text via
				        		    // Long.toString, and the container comes from the callback.
				        		    if(NdSplitConsistencyToken.NORMALIZATION_NOT_SUPPORTED.isEnabled()){
			                             NdVerificationMessageImpl anomaly = 
			                                 new NdVerificationMessageImpl(
			                                         COMPONENT_ID,
			                                         NdSplitConsistencyToken.NORMALIZATION_NOT_SUPPORTED,
			                                         NdStrings.getString(
			                                                 NdSplitConsistencyToken.NORMALIZATION_NOT_SUPPORTED.getMessageId()),
			                                                 new NdVerificationMessageArg[] {
			                                                 	new NdVerificationMessageArgImpl(printer.print(nnnsEx.getFormula())),
			                                                 	new NdVerificationMessageArgImpl(Long.toString(nnnsEx.getActualSize())),
			                                                 	new NdVerificationMessageArgImpl(Long.toString(nnnsEx.getAllowedSize())),
			                                                 	new NdVerificationMessageArgImpl(callback.getContainer())
			                                                 	});
			                             callback.fireAnomaly(anomaly);
				                         }
				                        continue;
				        		}	                         
	                            if((anomaliesElement instanceof NdMaxCoverageVariablesException)){
	                                NdMaxCoverageVariablesException mcvEx = (NdMaxCoverageVariablesException) anomaliesElement;
	                                // The arguments are the actual and allowed variable counts as
	                                // decimal text, followed by the callback's container.
	                                if(NdSplitConsistencyToken.TOO_MANY_VARIABLES.isEnabled()){
	                                    NdVerificationMessageImpl anomaly = 
	                                        new NdVerificationMessageImpl(
	                                                COMPONENT_ID,
	                                                NdSplitConsistencyToken.TOO_MANY_VARIABLES,
	                                                NdStrings.getString(
	                                                        NdSplitConsistencyToken.TOO_MANY_VARIABLES.getMessageId()),
	                                                        		new NdVerificationMessageArg[] {
	                                                        		    new NdVerificationMessageArgImpl(Long.toString(mcvEx.getActualSize())),
	                                                        		    new NdVerificationMessageArgImpl(Long.toString(mcvEx.getAllowedSize())),
	                                                        		    new NdVerificationMessageArgImpl(callback.getContainer()),
	                                                        		});
	                                    callback.fireAnomaly(anomaly);
	                                }
	                               continue;				        		
	                            } 
	                            if((anomaliesElement instanceof NdOverflowException)){
	                                NdOverflowException ovEx = (NdOverflowException)anomaliesElement;
	                                // This message names the formula through its own toString
	                                // rather than the analytic printer, and points at branchNode.
	                                if(NdSplitConsistencyToken.OVERFLOW_IN_COVERAGE.isEnabled()){
	                                    NdVerificationMessageImpl anomaly = 
	                                        new NdVerificationMessageImpl( COMPONENT_ID,
			                                                  NdSplitConsistencyToken.OVERFLOW_IN_COVERAGE,
			                                                  NdStrings.getString(
			                                                          NdSplitConsistencyToken.OVERFLOW_IN_COVERAGE.getMessageId()),
			                                                          	new NdVerificationMessageArg[] {
			                                                         	new NdVerificationMessageArgImpl(ovEx.getFormula().toString()),
			                                                          	new NdVerificationMessageArgImpl(branchNode)
			                                                          	});
	                                    callback.fireAnomaly(anomaly);
	                                }
	                               continue;
	                            } 
				        		// Reached only by an exception that none of the four type checks
				        		// above matched.
				        		NdVerifierLog.logError(COMPONENT_ID,"Unexpected exception ",anomaliesElement);
	                            NdBaseObject.advAssert(false);
				        		        
				        	 }

				        	// Test cases are produced per convex part. A branch whose shape has
				        	// three disjoints yields three generate calls and three message
				        	// blocks, while a branch with no shape is skipped.
				        	for (int branchInd = 0; branchInd < branches.length; branchInd++) {
									NdTopLevelPredicate testCondition = branches[branchInd].getTestCondition();
									NdDisjointShape shape = testCondition.getShapes();
									if(shape == null)
									    continue;
									List convexShapes = shape.getDisjoints();
									int size = convexShapes.size();
									for(int shInd = 0; shInd < size; shInd++){
									    NdConvexShape convexShape = (NdConvexShape)convexShapes.get(shInd);
									    NdTestCase[] testCases = testGenerator.generate((NdPromAstNode)testCondition.getExternalAstNode(),convexShape);
									    callback.fireAnomalyBlock(toVerificationMessages(testCases));                               
									}
				        	}
	}
    
	/**
	 * Invoked on a join: examines the branch conditions to generate scenarios.
	 */
	public void verifyJoinXor(NdExternalAstNode node, NdToken token, List branches,NdVerifierCallback callback) {                
		
		// Two step process: count, then copy the branches that have a symbolic test condition.    
		
		int founded = 0;
		int size = branches.size();
		for (int branchInd = 0; branchInd < size; branchInd++) {
			NdTopLevelPredicate testCondition = ((NdBranchAnnotation) branches
					.get(branchInd)).getSymbolicTestCondition();
			if (testCondition != null) {
				founded++;
			}
		}
        
		// With four branches where only the first and third carry a symbolic condition, founded
		// reaches 2 and the array gets length 2. The second pass then stores their copies at
		// indexes 0 and 1, in list order.
		NdBranchAnnotation[] newBranches = new NdBranchAnnotation[founded];
		founded = 0;
		size = branches.size();
		for (int branchInd = 0; branchInd < size; branchInd++) {
			NdBranchAnnotation branch = (NdBranchAnnotation) branches
					.get(branchInd);
			NdTopLevelPredicate testCondition = branch
					.getSymbolicTestCondition();
			if (testCondition != null) {
				// put is applied to the object returned by copy(), not to the annotation in the
				// list. The value stored under "Condition" is the same object
				// getSymbolicTestCondition returned.
				newBranches[founded] = branch.copy();
				newBranches[founded].put("Condition",
				        testCondition);
				founded++;
			}
		}        
        
	    // Nodes with id 96 or 98 produce no test cases here. Every other id goes to analysis with
	    // the filtered copies, even when no branch had a symbolic condition and the array is
	    // empty.
	    NdPromAstNode thisAstNode = (NdPromAstNode)node;
	    if(thisAstNode.getId() != 96 && 
	            thisAstNode.getId() != 98) {                    
	        analyzeBranchConditions((NdPromAstNode)node, newBranches,callback);
	    }
                                   
      if(callback.isInterrupted()){
      }
}
    /** 
     * Invoked on a loop end: analyzes the loop condition.
     */
    public void verifyLoopEnd(NdExternalAstNode node,NdToken token,NdBranchAnnotation annotation,NdVerifierCallback callback){
    
        if(NdVerifierLog.isTraceEnabled(COMPONENT_ID)){
            NdVerifierLog.trace(COMPONENT_ID,"Join: on " + node);
        }    
        if(NdVerifierLog.isTraceEnabled(COMPONENT_ID)){
            NdVerifierLog.trace(COMPONENT_ID,"Split: on " + node);
        }
        // The loop's single annotation is wrapped in a one-element array so it goes through the
        // same analysis as join branches.
        NdBranchAnnotation[] newBranches = new NdBranchAnnotation[1];
        newBranches[0] = annotation.copy();
		newBranches[0].put("Condition",annotation.getSymbolicTestCondition());
                
        // The same exclusion of ids 96 and 98 as in verifyJoinXor applies here.
        NdPromAstNode thisAstNode = (NdPromAstNode)node;
        if(thisAstNode.getId() != 96 &&
                thisAstNode.getId() != 98) {                    
            analyzeBranchConditions((NdPromAstNode)node, newBranches,callback);
        }               
    }

    public NdAnomalyType[] getSupportedAnomalies() {
        return SUPPORTED_ANOMALIES;
    }

    public void setContext(NdVerificationContext context) {
        this.context = context;
    }

    public String getComponentName() {
        return COMPONENT_ID;
    }

}
