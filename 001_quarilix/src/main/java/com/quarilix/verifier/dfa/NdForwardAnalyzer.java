/*
 * Runs a forward data-flow pass over control flow graphs, computing a token for each vertex
 * through the strategy and handing state/token pairs to the verifiers. analyzeGraph walks a graph
 * iteratively from its begin state: plain states are stepped over, transitions push their
 * successors on vertexStack and are evaluated through the visit methods, joins with several inputs
 * wait in joinWaits until every predecessor has arrived, and container states recurse into their
 * sub flow. Loops are iterated until the split loop's trace test reports a fixed point;
 * verification is switched off while they run and switched back on when the outermost loop
 * converges, and that loop is then walked once more. The visit methods build a vertex's token from
 * its predecessors' tokens, so a state's token is produced when the transition after it is
 * evaluated. Both traverse methods reset the shared traversal fields before analyzeGraph runs.
 */
package com.quarilix.verifier.dfa;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdModelErrorMessage;
import com.quarilix.verifier.NdStaticVerifierImpl;
import com.quarilix.verifier.NdStrategy;
import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.NdVerificationException;
import com.quarilix.verifier.NdVerificationStatusMessage;
import com.quarilix.verifier.NdVerifierCallback;
import com.quarilix.verifier.cfg.NdBeginState;
import com.quarilix.verifier.cfg.NdContainerState;
import com.quarilix.verifier.cfg.NdControlFlowGraph;
import com.quarilix.verifier.cfg.NdDummyState;
import com.quarilix.verifier.cfg.NdEndState;
import com.quarilix.verifier.cfg.NdJoinLoopTransition;
import com.quarilix.verifier.cfg.NdJoinOrTransition;
import com.quarilix.verifier.cfg.NdJoinXorTransition;
import com.quarilix.verifier.cfg.NdSplitLoopTransition;
import com.quarilix.verifier.cfg.NdSplitOrTransition;
import com.quarilix.verifier.cfg.NdSplitXorTransition;
import com.quarilix.verifier.cfg.NdState;
import com.quarilix.verifier.cfg.NdStateVertex;
import com.quarilix.verifier.cfg.NdTransition;
import com.quarilix.verifier.cfg.NdTransitionVertex;
import com.quarilix.verifier.cfg.NdVertex;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.util.NdStack;
import com.quarilix.verifier.util.NdVerifierLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Token computation goes through the inherited _strategy and checking through the inherited
 * _verifiers array.
 */
public class NdForwardAnalyzer extends NdAbstractAnalyzer
  {
  public static final boolean FIXED_INIT = true;

  protected boolean constructVariableScopes;

  /** Name of this component
   */
  public static final String NAME = "FA";

  /** Join transitions mapped to the set of predecessors still to arrive
   */
  private Map joinWaits;

  /** Stack of vertices used for iterative algorithm
   */
  private Stack vertexStack;

  /** Stack of loops used for iterative algorithm
   */
  private NdStack loopStack;

  /** Indicates that anomalies found during traversal need to be fired.
   */
  protected boolean _isVerificationPass;

  /** Indicates that loop convergence was established -- the fixed point of the outermost loop is reached.
   * When the value is <code>true</code> calculation proceeds passing loops with ignoring the trace.
   */
  private boolean loopConverged;

  /** Verifier callback.
   */
  private NdVerifierCallback verifierCallback;

  /**
   * Sum of getSize() over all graphs given to the list traverse; it sets the size of a progress
   * step.
   */
  private int totalStates;
  private double progressMax;
  /**
   * Progress added for each stepped-over state, container or end state: progressMax spread over
   * totalStates.
   */
  private double progressStep;
  private double progressValue;
  /**
   * Last integer progress value reported to the callback, so the same value is not fired twice.
   */
  private int progressDone;

  /** Constructs the analyzer object with the specified strategy for compute token values.
   */
  public NdForwardAnalyzer( NdStaticVerifierImpl.Configuration config, NdStrategy strategy, boolean constructVariableScopes )
    {
    super( config, strategy );
    this.constructVariableScopes = constructVariableScopes;
    }

  /**
   * Fires a status update only when the integer part of progressValue has passed the last reported
   * value, then adds one step. For example, with progressDone 10, progressValue 12.5 and step 2.5
   * it fires 12, returns 12 and leaves progressValue at 15.0. The parameter shadows the field, so
   * callers must assign the result back.
   */
  private int advanceProgress( int progressDone, NdVerifierCallback callback )
    {
    if( (int)progressValue > progressDone )
      {
      callback.fireStatusUpdate( NdVerificationStatusMessage.makeInProgress( getName(), (int)progressValue ) );
      progressDone = (int)progressValue;
      }
    progressValue += progressStep;
    return progressDone;
    }

  /**
   * Each verifier in array order gets the state with its incoming and outgoing tokens; the loop
   * stops before the next verifier once the callback reports an interrupt.
   */
  private void runVerifiers( NdState state, NdToken predToken, NdToken token, NdVerifierCallback callback, boolean isTransition )
    {
    for( int q = 0; q < _verifiers.length; q++ )
      if( !callback.isInterrupted() )
        _verifiers[q].verify( state, predToken, token, callback );
      else
        break;
    }

  /**
   * @return <code>NdToken</code> that reaches the end state. The end state's own token, computed
   * too, has the variables of its scope killed; the token returned still holds them, so the first
   * graph's project variables reach the graphs it seeds.
   */
  private NdToken analyzeGraph( NdVerificationContext context, NdControlFlowGraph graph, NdToken inputToken ) throws NdVerificationException
    {
    NdBeginState begin = graph.getBegin();

    // set begin token
    begin.flowFunc( inputToken );

    NdVertex current = begin;
    NdVertex previous = null;
    // Holds the token of the last container entry, join or transition evaluated; the end state's
    // accept result is not stored here, and this value is what the method returns.
    NdToken returnToken = null;

    // Context is set on the strategy and on every verifier on each call, including the recursive
    // calls made for sub flows.
    _strategy.setContext( context );
    for( int q = 0; q < _verifiers.length; q++ )
      _verifiers[q].setContext( context );

    // The walk ends at the end state or on interrupt; an interrupted walk returns whatever token
    // was computed last.
    while( !verifierCallback.isInterrupted() )
      {
      if( current instanceof NdContainerState )
        {
        // Container entry: the predecessor's token becomes the sub flow's input, and the sub flow
        // is analyzed to its end before the walk steps to the container's successor. The
        // container's own output token is not computed here.
        returnToken = ( (NdContainerState)current ).acceptPre( this );
        analyzeGraph( context, ( (NdContainerState)current ).getSubFlow(), returnToken );

        previous = current;
        current = ( (NdContainerState)current ).getSucc();

        progressDone = advanceProgress( progressDone, verifierCallback );
        }
      else
        if( current instanceof NdJoinLoopTransition )
          {
          NdTransitionVertex join = (NdTransitionVertex)current;

          // The split loop pushed itself on entry, so leaving through its join pops it; an empty
          // stack afterwards means this is the outermost loop.
          loopStack.pop();

          // The join's token is computed from all predecessors first, so the verifiers compare the
          // preceding state's input with the join's output; a container as the preceding state is
          // not verified here.
          returnToken = join.accept( this );

          // Running verifiers
          if( _isVerificationPass && !( previous instanceof NdContainerState ) )
            runVerifiers( (NdState)previous, ( (NdState)previous ).getPred().getToken( _strategy ), join.getToken( _strategy ), verifierCallback, true );

          if( NdVerifierLog.isTraceEnabled( NAME ) )
            {
            StringBuffer buff = new StringBuffer();
            NdStateVertex v;

            v = join.getPred( 0 );
            buff.append( "(" + v + " = " + v.getSucc().getToken( _strategy ) + ")" );

            NdVerifierLog.trace( NAME, "join loop t: " + buff );
            }

          if( !loopConverged )
            {
            NdJoinLoopTransition jlt = (NdJoinLoopTransition)join;
            // The split loop set this flag when its trace test succeeded: the loop exits through
            // successor 0, and the flag is cleared so a later entry iterates afresh.
            if( jlt.isFixedPoint() )
              {
              previous = current;
              current = join.getSucc( 0 );

              jlt.clearFixedPoint();

              // the outermost loop reached its fixed point:
              // mark the loops as converged and pass them once more running the verifiers
              if( loopStack.isEmpty() )
                {
                // Outermost loop stable: instead of leaving, the walk re-enters through successor
                // 1 with verification on, so the verifiers see the converged tokens.
                loopConverged = true;
                _isVerificationPass = true;

                previous = current;
                current = join.getSucc( 1 );
                }
              }
            else
              {
              // no fixed point yet -- iterate the loop body again
              previous = current;
              // Not yet stable: the walk goes round again through successor 1, and
              // setInputInner(true) makes the split loop read predecessor 1 (the back edge)
              // instead of the entry edge.
              current = jlt.getSucc( 1 );

              // take the split loop input from the loop back edge
              jlt.getSplitLoopTransition().setInputInner( true );
              }
            }
          else
            {
            // Converged pass: the loop exits through successor 0 without a fixed-point test; once
            // the outermost loop exits, loopConverged is cleared so the next top-level loop is
            // iterated to its own fixed point.
            previous = current;
            current = join.getSucc( 0 );

            // end of the verification pass over the outermost loop -- clear the flag
            if( _isVerificationPass && loopStack.isEmpty() )
              loopConverged = false;
            }
          }

        else
          if( current instanceof NdTransitionVertex && ( (NdTransitionVertex)current ).getPredSize() > 1 &&
              !( current instanceof NdSplitLoopTransition ) )
            {
            // Join with several inputs, excluding the split loop, which also has two predecessors
            // (entry and back edge). The join is evaluated once, after every predecessor branch
            // has reached it; the other branches are driven by popping vertexStack.
            NdTransitionVertex join = (NdTransitionVertex)current;

            if( !joinWaits.containsKey( join ) )
              {
              // Prepare new series of predecessors to wait
              Set predSet = new HashSet();
              // First arrival records every other predecessor as outstanding: with predecessors A,
              // B, C and A arriving first the set becomes {B, C}. Duplicate predecessor entries
              // collapse in the HashSet.
              int predSize = join.getPredSize();

              for( int q = 0; q < predSize; q++ )
                predSet.add( join.getPred( q ) );

              // Eliminate the predecessor that has just arrived
              predSet.remove( previous );

              joinWaits.put( join, predSet );

              previous = current;

              // pop the next current
              // -- we will return to this join transition when all the predecessors arrive
              NdBaseObject.advAssert( !vertexStack.isEmpty() );
              // A pending branch must exist here, otherwise the join could never complete.
              current = (NdVertex)vertexStack.pop();
              }
            else
              {
              Set predSet = (Set)joinWaits.get( join );

              // Each later arrival must be one of the outstanding predecessors; the join is
              // removed from joinWaits before evaluation so a later pass starts a new wait.
              NdBaseObject.advAssert( predSet.contains( previous ) );
              predSet.remove( previous );

              // All the predecessors have arrived
              if( predSet.size() == 0 )
                {
                joinWaits.remove( join );

                returnToken = join.accept( this );

                // Running verifiers
                if( _isVerificationPass && !( previous instanceof NdContainerState ) )
                  runVerifiers( (NdState)previous, ( (NdState)previous ).getPred().getToken( _strategy ), join.getToken( _strategy ), verifierCallback, true );

                if( NdVerifierLog.isTraceEnabled( NAME ) )
                  {
                  StringBuffer buff = new StringBuffer();

                  int q, predSize;
                  NdStateVertex v;

                  predSize = join.getPredSize();
                  for( q = 0; q < predSize; q++ )
                    {
                    v = join.getPred( q );

                    buff.append( "(" + v + " = " + v.getSucc().getToken( _strategy ) + ")" );
                    if( q < predSize - 1 )
                      buff.append( "," );
                    }
                  NdVerifierLog.trace( NAME, "join t: " + buff );
                  }

                previous = current;
                current = join.getSucc( 0 );
                }
              else
                {
                // Still waiting for other predecessors: resume the next pending branch.
                previous = current;

                NdBaseObject.advAssert( !vertexStack.isEmpty() );
                current = (NdVertex)vertexStack.pop();
                }
              }
            }
          else
            if( current instanceof NdTransitionVertex )
              {
              // Successors are pushed last-to-first so successor 0 is popped and walked first; the
              // rest wait on vertexStack. After the token is computed, the verifiers check the
              // preceding state unless it has no predecessor; for a container, the input compared
              // is the token reaching its sub flow's end state.
              NdTransitionVertex trans = (NdTransitionVertex)current;

              // Push successors in the stack top to bottom
              for( int q = trans.getSuccSize() - 1; q >= 0; q-- )
                vertexStack.push( trans.getSucc( q ) );

              //
              // BASIC TRAVERSE
              //
              returnToken = trans.accept( this );

              // split loop is special case -- there is fixed point analysis
              if( trans instanceof NdSplitLoopTransition )
                {
                // Entering a loop pushes it on loopStack. In a converged pass the loop takes its
                // entry-edge input and its trace is cleared. Otherwise, testTrace decides on this
                // iteration's token: false switches verification off until the outermost loop
                // stabilizes, and true marks the paired join loop as being at a fixed point.
                NdSplitLoopTransition sl = (NdSplitLoopTransition)trans;
                loopStack.push( sl );

                if( loopConverged )
                  {
                  // take the input from outside the loop
                  sl.setInputInner( false );

                  // invalidate loop traces
                  sl.clearTrace();
                  }
                else
                  if( !sl.testTrace( returnToken ) )
                    {
                    // the loop has not converged yet -- suppress verification
                    _isVerificationPass = false;
                    }
                  else
                    {
                    // set fixed point on join loop
                    sl.getJoinLoopTransition().setFixedPoint();

                    if( NdVerifierLog.isTraceEnabled( NAME ) )
                      NdVerifierLog.trace( NAME, "loop fixed point is reached: token=" + returnToken );
                    }
                }

              // Running verifiers
              if( _isVerificationPass && ( (NdState)previous ).getPred() != null )
                if( previous instanceof NdContainerState )
                  runVerifiers( (NdState)previous, ( (NdContainerState)previous ).getSubFlow().getEnd().getPred().getToken( _strategy ),
                                trans.getToken( _strategy ), verifierCallback, false );
                else
                  runVerifiers( (NdState)previous, ( (NdState)previous ).getPred().getToken( _strategy ), trans.getToken( _strategy ), verifierCallback, false );

              if( NdVerifierLog.isTraceEnabled( NAME ) )
                if( trans instanceof NdSplitLoopTransition )
                  NdVerifierLog.trace( NAME, "split loop t: " + previous + " = " + returnToken );
                else
                  if( trans instanceof NdSplitXorTransition )
                    NdVerifierLog.trace( NAME, "split xor t: " + previous + " = " + returnToken );
                else
                  if( trans instanceof NdSplitOrTransition )
                    NdVerifierLog.trace( NAME, "split or t: " + previous + " = " + returnToken );
                else
                  if( trans instanceof NdJoinXorTransition )
                    NdVerifierLog.trace( NAME, "join xor t: " + previous + " = " + returnToken );
                else
                  if( trans instanceof NdJoinOrTransition )
                    NdVerifierLog.trace( NAME, "join or t: " + previous + " = " + returnToken );
                else
                  if( trans instanceof NdJoinLoopTransition )
                    NdVerifierLog.trace( NAME, "join loop t: " + previous + " = " + returnToken );
                else
                  NdVerifierLog.trace( NAME, "basic t: " + previous + " = " + returnToken );

              // Transition successors are never walked directly; the next vertex always comes from
              // vertexStack.
              previous = current;

              // pop the next current
              NdBaseObject.advAssert( !vertexStack.isEmpty() );
              current = (NdVertex)vertexStack.pop();
              }
            else
              if( current instanceof NdEndState )
                {
                // Calc token
                current.accept( this );

                // The end state's token has just been computed and progress counts the end state;
                // the walk of this graph stops here.
                progressDone = advanceProgress( progressDone, verifierCallback );
                break;
                }
              else
                {
                // Plain states are only stepped over; their tokens are computed when the following
                // transition visits them as its predecessor.
                previous = current;
                current = ( (NdState)current ).getSucc();

                progressDone = advanceProgress( progressDone, verifierCallback );
                }
      }

    return returnToken;
    }

  protected NdVerifierCallback getCallback()
    {
    return verifierCallback;
    }

  /**
   * For a component named "X" this yields "X (Forward)".
   */
  public static String makeName( String componentName )
    {
    return componentName + " (Forward)";
    }

  public String getName()
    {
    return makeName( _strategy.getComponentName() );
    }

  /**
   * Analyzes the first graph from a fresh strategy token, then each remaining graph from its own
   * clone of the first graph's result, so no later graph sees another's changes. With an empty
   * list nothing runs and true is returned.
   */
  public boolean traverse( NdVerificationContext context, List processVector, NdVerifierCallback callback )
    {
    NdCFGCleaner cleaner = new NdCFGCleaner( super.getConfiguration() );
    boolean status = true;

    vertexStack = new Stack();
    loopStack = new NdStack();
    _isVerificationPass = true;

    loopConverged = false;
    joinWaits = new HashMap();

    verifierCallback = callback;

    Iterator iter = processVector.iterator();
    if( iter.hasNext() )
      {
      totalStates = ( (NdControlFlowGraph)iter.next() ).getSize();
      while( iter.hasNext() )
        totalStates += ( (NdControlFlowGraph)iter.next() ).getSize();

      progressMax = callback.getProgressMax();
      // With progressMax 100 and 40 states, each step is 2.5; with zero states, one step covers
      // the whole range instead of dividing by zero.
      progressStep = totalStates > 0 ? progressMax / (double)totalStates : progressMax;
      progressValue = callback.getProgressMin();
      progressDone = (int)progressValue;

      iter = processVector.iterator();
      NdControlFlowGraph graph = (NdControlFlowGraph)iter.next();
      NdControlFlowGraph firstGraph = graph;

      try
        {
        verifierCallback.setContainer( graph.getAstToken(), graph.getAstNodeLabel() );

        NdToken initToken = _strategy.newToken();
        NdToken token = analyzeGraph( context, graph, initToken ).cloneOnJoin();

        // The cleaner runs on each graph after its analysis and before the next graph starts.
        cleaner.traverse( graph );

        // traverse the remaining graphs starting from a clone of the first graph's result token
        while( iter.hasNext() )
          {
          graph = (NdControlFlowGraph)iter.next();

          verifierCallback.setContainer( graph.getAstToken(), graph.getAstNodeLabel() );

          // A failure in a later graph is reported as an anomaly instead of ending the run.
          boolean errorOccured = false;

          try
            {
            analyzeGraph( context, graph, token.cloneOnJoin() );
            }
          catch( NdVerificationException e )
            {
            if( NdModelErrorMessage.ANOMALY.isEnabled() )
              callback.fireAnomaly( new NdModelErrorMessage( getName(), e ) );

            errorOccured = true;

            // The failed walk can leave pending vertices, open loops and waiting joins behind, so
            // all traversal state is reset before the next graph.
            vertexStack = new Stack();
            loopStack = new NdStack();
            _isVerificationPass = true;
            loopConverged = false;
            joinWaits = new HashMap();
            }

          cleaner.traverse( graph );

          // The failed graph is removed, after cleaning, from the caller's processVector through
          // the iterator.
          if( errorOccured )
            iter.remove();
          }

        // calls verifiers on the end state of the first graph
        verifierCallback.setContainer( firstGraph.getAstToken(), firstGraph.getAstNodeLabel() );
        // The first graph's end state is verified last, with the fresh initial token as its input
        // and the result token as its output.
        runVerifiers( firstGraph.getEnd(), initToken, token, verifierCallback, true );
        }
      catch( NdVerificationException e )
        {
        // An exception from the first graph or from the final verification ends the run with
        // status false, and no further graphs are analyzed.
        if( NdModelErrorMessage.ANOMALY.isEnabled() )
          callback.fireAnomaly( new NdModelErrorMessage( getName(), e ) );

        status = false;
        }

      if( NdVerifierLog.isTraceEnabled( NAME ) )
        NdVerifierLog.trace( NAME, "Total states counter = " + totalStates );
      }

    return status;
    } // traverse()

  /**
   * Resets traversal state and analyzes one graph from a fresh token; a failure becomes an anomaly
   * and a false return. Progress totals and the cleaner are not set up here.
   */
  public boolean traverse( NdVerificationContext context, NdControlFlowGraph graph, NdVerifierCallback callback )
    {
    boolean status = true;

    try
      {
      vertexStack = new Stack();
      loopStack = new NdStack();
      _isVerificationPass = true;

      loopConverged = false;
      joinWaits = new HashMap();

      verifierCallback = callback;

      verifierCallback.setContainer( graph.getAstToken(), graph.getAstNodeLabel() );
      analyzeGraph( context, graph, _strategy.newToken() );
      }
    catch( NdVerificationException e )
      {
      if( NdModelErrorMessage.ANOMALY.isEnabled() )
        callback.fireAnomaly( new NdModelErrorMessage( getName(), e ) );

      status = false;
      }

    return status;
    }

  /**
   * Passes the predecessor's token through the strategy, then through the state's own flow
   * function; a traversing error carried by the incoming token is thrown before one raised by the
   * strategy filter.
   */
  public NdToken visit( NdState vertex ) throws NdVerificationException
    {
    NdToken input = vertex.getPred().getToken( _strategy );
    NdToken filteredInput = _strategy.flowFunc( vertex, input );

    if( input.hasTraversingError() )
      throw input.getTraversingError();

    if( filteredInput.hasTraversingError() )
      throw filteredInput.getTraversingError();

    return vertex.flowFunc( filteredInput );
    }

  public NdToken visit( NdBeginState vertex )
    {
    // The begin state starts from its own token rather than a predecessor's.
    return vertex.flowFunc( _strategy.flowFunc( vertex, vertex.getToken( _strategy ) ) );
    }

  public NdToken visit( NdEndState vertex )
    {
    return vertex.flowFunc( _strategy.flowFunc( vertex, vertex.getPred().getToken( _strategy ) ) );
    }

  public NdToken visitPre( NdContainerState vertex )
    {
    // Container entry passes the predecessor's token on unchanged as the sub flow's input.
    return vertex.getPred().getToken( _strategy );
    }

  public NdToken visitPost( NdContainerState vertex )
    {
    // A container's output is its sub flow's end token filtered by the strategy, with no flow
    // function of its own.
    NdToken input = vertex.getSubFlow().getEnd().getToken( _strategy );
    NdToken filteredInput = _strategy.flowFunc( vertex, input );

    return filteredInput;
    }

  public NdToken visit( NdDummyState vertex )
    {
    return vertex.flowFunc( vertex.getPred().getToken( _strategy ) );
    }

  public NdToken visit( NdTransition vertex ) throws NdVerificationException
    {
    // A transition with one input evaluates its predecessor state by visiting it, which is where
    // state tokens are computed during the walk.
    return vertex.flowFunc( vertex.getPred( 0 ).accept( this ) );
    }

  /** Collects predecessor tokens for joins
   */
  private List collectPredTokens( NdTransitionVertex vertex ) throws NdVerificationException
    {
    // Tokens are in predecessor index order, each obtained by visiting that predecessor.
    List input = new ArrayList();
    int predSize = vertex.getPredSize();

    for( int q = 0; q < predSize; q++ )
      input.add( vertex.getPred( q ).accept( this ) );

    return input;
    }

  public NdToken visit( NdJoinXorTransition vertex ) throws NdVerificationException
    {
    List input = collectPredTokens( vertex );
    return vertex.flowFunc( input );
    }

  public NdToken visit( NdSplitXorTransition vertex ) throws NdVerificationException
    {
    return vertex.flowFunc( vertex.getPred( 0 ).accept( this ) );
    }

  public NdToken visit( NdSplitLoopTransition vertex ) throws NdVerificationException
    {
    NdStateVertex predState;

    // Predecessor 0 is the entry edge and predecessor 1 the back edge; analyzeGraph chooses
    // between them through setInputInner.
    if( vertex.isInputInner() )
      predState = vertex.getPred( 1 );
    else
      predState = vertex.getPred( 0 );

    return vertex.flowFunc( predState.accept( this ) );
    }

  public NdToken visit( NdJoinLoopTransition vertex ) throws NdVerificationException
    {
    List input = collectPredTokens( vertex );
    return vertex.flowFunc( input );
    }

  public NdToken visit( NdJoinOrTransition vertex ) throws NdVerificationException
    {
    // Same collection as collectPredTokens, written inline.
    List input = new ArrayList();
    int predSize = vertex.getPredSize();

    for( int q = 0; q < predSize; q++ )
      input.add( vertex.getPred( q ).accept( this ) );

    return vertex.flowFunc( input );
    }

  public NdToken visit( NdSplitOrTransition vertex ) throws NdVerificationException
    {
    return vertex.flowFunc( vertex.getPred( 0 ).accept( this ) );
    }
  }
