/*
 * Common base for analyzers that traverse the control flow graph, pairing one strategy with a
 * growing list of verifiers. The constructor registers the analyzer with its strategy. add sends
 * static analyzers to the owning configuration and verifiers into the list. getSupportedAnomalies
 * concatenates the verifiers' types, and getSupportedParameters puts the strategy's parameters
 * before the verifiers'.
 */
package com.quarilix.verifier.dfa;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdAnomalyType;
import com.quarilix.verifier.NdIncompatibleComponentsException;
import com.quarilix.verifier.NdStaticAnalyzer;
import com.quarilix.verifier.NdStaticVerifierImpl;
import com.quarilix.verifier.NdStaticVerifierParameter;
import com.quarilix.verifier.NdStrategy;
import com.quarilix.verifier.NdUnsupportedVerifierException;
import com.quarilix.verifier.NdVerifier;
import com.quarilix.verifier.NdVerifierComponent;
import com.quarilix.verifier.cfa.NdControlFlowGraphTraverser;
import com.quarilix.verifier.cfa.NdControlFlowGraphVisitor;

/**
* Base class for defining analyzers that traverse the CFA.
*/
public abstract class NdAbstractAnalyzer implements NdControlFlowGraphVisitor, NdControlFlowGraphTraverser
{

  /**
  * Constructor
  */
  public NdAbstractAnalyzer(NdStaticVerifierImpl.Configuration config, NdStrategy strategy)
  {
      super();
      NdBaseObject.advAssertNonNull(strategy);
      _strategy = strategy;
      _verifiers = new NdVerifier[0];
      // The strategy receives this analyzer before configuration is assigned, so getConfiguration
      // returns null if it is called during setAnalyzer.
      _strategy.setAnalyzer(this);
      configuration = config;
  }
  
  public NdStaticVerifierImpl.Configuration getConfiguration()
  {
      return configuration;
  }
  public String getComponentName()
  {
      return _strategy.getComponentName();
  }
  public void add(NdVerifierComponent comp)
    throws NdIncompatibleComponentsException
  {
    // Analyzers are checked first, so a component that is both an analyzer and a verifier goes to
    // the configuration, which must implement NdVerifierComponent for this cast to succeed.
    if (comp instanceof NdStaticAnalyzer)
    {
      ((NdVerifierComponent) configuration).add(comp);
    }
    else if (comp instanceof NdVerifier)
    {
      try
      {
        addVerifier((NdVerifier)comp);
      }
      catch (NdUnsupportedVerifierException e)
      {
        // Rejection by addVerifier is turned into the same exception as an unsupported component
        // type, naming both components.
        throw new NdIncompatibleComponentsException(getComponentName(),
                                                    comp.getComponentName());
      }
    }
    else
    {
      throw new NdIncompatibleComponentsException(getComponentName(), 
                                                  comp.getComponentName()); 
    }
  }

  /**
   * Get the verifiers
   */
  public NdVerifier[] getVerifiers()
  {
    return _verifiers;
  }

  /**
   * Counts first, then copies. Verifiers supporting 2 and 3 types yield an array of 5, with the
   * first verifier's types at 0-1 and the second's at 2-4; the strategy contributes none.
   */
  public NdAnomalyType[] getSupportedAnomalies()
  {
    NdAnomalyType[] result;
    int cnt =0;
    NdVerifier[] verifiers = getVerifiers();
    for (int i=0; i < verifiers.length; i++)
    {
      cnt += verifiers[i].getSupportedAnomalies().length;
    }
    result = new NdAnomalyType[cnt];

    cnt = 0;
    for (int i=0; i < verifiers.length; i++)
    {
      NdAnomalyType[] types = verifiers[i].getSupportedAnomalies();
      System.arraycopy(types,0,result,cnt,types.length);
      cnt += types.length;       
    }
    return result;
  }
  public NdStaticVerifierParameter[] getSupportedParameters()
  {
    NdStaticVerifierParameter[] result;
    int cnt =_strategy.getSupportedParameters().length;
    NdVerifier[] verifiers = getVerifiers(); 
    for (int i=0; i < verifiers.length; i++)
    {
      cnt += verifiers[i].getSupportedParameters().length;
    }
    result = new NdStaticVerifierParameter[cnt];

    // Strategy parameters fill the front and verifier parameters follow from this offset; the
    // strategy's array is read three times and must keep the same length each time.
    cnt =_strategy.getSupportedParameters().length;
    if (cnt > 0)
    {
      NdStaticVerifierParameter[] params = 
        _strategy.getSupportedParameters();
      System.arraycopy(params, 0, result, 0, params.length);
    }
    for (int i=0; i < verifiers.length; i++)
    {
      NdStaticVerifierParameter[] params = verifiers[i].getSupportedParameters();
      System.arraycopy(params,0,result,cnt,params.length);
      cnt += params.length;       
    }
    return result;
  }
  /**
   * Add a verifier to the visitor
   * @param verifier The verifier to be added
   * @throws NdUnsupportedVerifierException If this verifier is not
   * supported by this visitor
   */      
  public void addVerifier(NdVerifier verifier)
      throws NdUnsupportedVerifierException
  {
      NdBaseObject.advAssertNonNull(verifier);
      NdVerifier[] temp = _verifiers;
      // Each call grows the array by one and keeps insertion order; duplicates are not checked,
      // and the shown body never throws NdUnsupportedVerifierException.
      _verifiers = new NdVerifier[_verifiers.length+1];
      System.arraycopy(temp,0,_verifiers,0,temp.length);
      _verifiers[temp.length] = verifier;
  }
  public NdStrategy getStrategy()
  {
    return _strategy;
  }
  /**
   * Starts as an empty array in the constructor, so it is never null afterwards.
   */
  protected NdVerifier[] _verifiers;
  protected NdStrategy   _strategy;
  private NdStaticVerifierImpl.Configuration configuration;
}
