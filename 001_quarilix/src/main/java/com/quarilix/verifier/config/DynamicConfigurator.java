/*
 * Builds a static verifier configuration by running a query script. configure parses the script
 * resource named by the subclass and loads the system library into the interpreter once. It
 * translates the parsed goal into rules, lets the subclass add clauses, then runs the query. The
 * first answer's component list becomes components added under this configurator, and
 * addComponentTree expands nested lists in it. Failures are reported through the shared callback
 * as anomalies rather than thrown, and add keeps only static analyzers.
 */
package com.quarilix.verifier.config;

import com.quarilix.test.NdAssert;
import com.quarilix.util.NdIOUtil;
import com.quarilix.verifier.NdAnomalyType;
import com.quarilix.verifier.NdAnomalyTypeImpl;
import com.quarilix.verifier.NdFact;
import com.quarilix.verifier.NdIncompatibleComponentsException;
import com.quarilix.verifier.NdStaticAnalyzer;
import com.quarilix.verifier.NdStaticVerifierCallback;
import com.quarilix.verifier.NdStaticVerifierImpl;
import com.quarilix.verifier.NdStaticVerifierListener;
import com.quarilix.verifier.NdVerificationMessage;
import com.quarilix.verifier.NdVerificationMessageArg;
import com.quarilix.verifier.NdVerificationMessageArgImpl;
import com.quarilix.verifier.NdVerificationMessageImpl;
import com.quarilix.verifier.NdVerificationStatusMessage;
import com.quarilix.verifier.NdVerifierComponent;
import com.quarilix.verifier.clause.ClauseList;
import com.quarilix.verifier.clause.ClauseList2;
import com.quarilix.verifier.clause.ClauseTranslator;
import com.quarilix.verifier.clause.Rule;
import com.quarilix.verifier.clause.StringTerm;
import com.quarilix.verifier.clause.Term;
import com.quarilix.verifier.predicate.NdQueryFormula;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.interpreter.QueryContext;
import com.quarilix.verifier.query.interpreter.QueryInterpreter;
import com.quarilix.verifier.query.interpreter.QueryInterpreter2;
import com.quarilix.verifier.query.interpreter.TermFact;
import com.quarilix.verifier.query.nql.NdNqlParser;
import com.quarilix.verifier.query.nql.NdNqlQueryBuilder;
import com.quarilix.verifier.query.nql.NdNqlQueryUnitNode;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
  A Configurator that reads its configuration from a query.
*/
public abstract class DynamicConfigurator extends NdStaticVerifierImpl.Configuration
  implements NdVerifierComponent
{
  /**
   * The four anomaly types share the same anomaly and info ids and differ only in message id. The
   * report methods below always fire INTERNAL_CONFIGURATION_ERROR and use the other types only for
   * their message ids.
   */
  public static final NdAnomalyType INTERNAL_CONFIGURATION_ERROR = new NdAnomalyTypeImpl("InternalErrorAnomaly",
                                                                                         "InternalErrorInfo",
                                                                                         "InternalConfigurationErrorMessage",
                                                                                         2,
                                                                                         true);
  public static final NdAnomalyType MISSING_COMPONENT_ERROR = new NdAnomalyTypeImpl("InternalErrorAnomaly",
                                                                                    "InternalErrorInfo",
                                                                                    "MissingComponentErrorMessage",
                                                                                    2,
                                                                                    true);
  public static final NdAnomalyType EMPTY_CONFIGURATION_ERROR = new NdAnomalyTypeImpl("InternalErrorAnomaly",
                                                                                      "InternalErrorInfo",
                                                                                      "EmptyConfigurationErrorMessage",
                                                                                      2,
                                                                                      true);
  public static final NdAnomalyType SCRIPT_ERROR = new NdAnomalyTypeImpl("InternalErrorAnomaly",
                                                                          "InternalErrorInfo",
                                                                          "ScriptErrorMessage",
                                                                          2,
                                                                          true);

  /**
   * Loaded into the interpreter before the configuration query is built, but only when the
   * interpreter does not yet report itself done.
   */
  protected static final String SYSTEM_LIBRARY_PATH = "NdSystemLibrary.nql";

  private static final String DISPLAY_NAME             = "Dynamic Configurator";

  /**
   * Report an exception message
   *
   * @param msgId The resource id
   * @param e The exception
   */
  private void reportException(String msgId, Throwable e)
  {
    // The exception's message is the single argument; getMessage can return null for exceptions
    // created without a message.
    _callback.fireAnomaly(new NdVerificationMessageImpl("StaticVerifier",
                                                          INTERNAL_CONFIGURATION_ERROR,
                                                          NdStrings.lookup(msgId),
                                                          new NdVerificationMessageArg[] { new NdVerificationMessageArgImpl(e.getMessage()) }));
  }

  /**
   * Report an internal error message
   *
   * @param msgId The resource id
   * @param detail A detailed message
   */
  private void reportInternalErrorDetail(String msgId, String detail)
  {
    _callback.fireAnomaly(new NdVerificationMessageImpl("StaticVerifier",
                                                          INTERNAL_CONFIGURATION_ERROR,
                                                          NdStrings.lookup(msgId),
                                                          new NdVerificationMessageArg[] { new NdVerificationMessageArgImpl(detail) }));
  }

  /**
   * Report an internal error message
   *
   * @param msgId The resource id
   */
  private void reportInternalError(String msgId)
  {
    // Fires the message with an empty argument array, for errors that have no name or detail to
    // add.
    _callback.fireAnomaly(new NdVerificationMessageImpl("StaticVerifier",
                                                          INTERNAL_CONFIGURATION_ERROR,
                                                          NdStrings.lookup(msgId),
                                                          new NdVerificationMessageArg[] { }));
  }

  /**
   * Walks one nested list from the query answer. Each string element becomes a component added to
   * base, and a nested list element is expanded recursively under the most recently created
   * component. For the list (a, b, (c, d)), a and b are added to base and c and d to b. The first
   * element is a string too, so it is created as well. A name the registry cannot create is
   * skipped without a report and leaves lastComp unchanged.
   */
  private void addComponentTree(NdComponentRegistry registry, NdVerifierComponent base, 
                                ClauseList2 clause) 
    throws NdIncompatibleComponentsException
  {
    String compName = ((StringTerm)clause.getArg(0)).getText();

    NdVerifierComponent lastComp = null;
    int count = clause.arity();
    for (int i = 0; i < count; i++)
    {
      Term arg = clause.getArg(i);
      // Check for a nested list
      if (arg instanceof ClauseList2)
      {
        // A nested list must follow at least one successfully created component, otherwise this
        // assertion fails.
        NdAssert.assertNotNull(lastComp);
        addComponentTree(registry, lastComp, (ClauseList2) arg);
      }
      else
      {        
        NdVerifierComponent newComp = registry.createComponent(this, base, 
                                                               ((StringTerm)arg).getText());
        if (newComp != null)
        {
          base.add(newComp);
          lastComp = newComp;
        }
      }
    }
  }

  /**
   * Called after the script's rules are added and before the query runs, so clauses added here
   * take part in the query.
   */
  protected abstract void addQueries(QueryContext interp,
                                     NdVerifierComponent[] verifiers); 
  /**
   * Names the script resource, which is loaded relative to NdComponentRegistry's class.
   */
  protected abstract String getResourceName(); 
      

  /**
  * Constructor.
  */
  public DynamicConfigurator()
  {
  	super(new NdStaticVerifierCallback());
  }
  public void add(NdVerifierComponent comp)
  {
  	// Only static analyzers are kept; any other component is dropped with no error, unlike in
  	// NdAbstractAnalyzer.add.
  	if (comp instanceof NdStaticAnalyzer)
  		_addAnalyzer((NdStaticAnalyzer)comp);
  	// non-analyzers are ignored.
  }
  public String getComponentName()
  {
      return DISPLAY_NAME;
  }
  public void configure(NdVerificationContext context, 
                        NdVerifierComponent[] verifiers) 
  {
    // Anything thrown inside this block, including runtime errors and failed assertions, is caught
    // below and reported as an anomaly instead of reaching the caller.
    try
    {
      // The collector records anomalies fired on the callback, so that parser messages can be
      // printed right after parsing.
      MessageCollector listener = new MessageCollector();
      _callback.addListener(listener);

      // Run the configuration query
      QueryInterpreter2 interp = new QueryInterpreter2(context, _callback);
      // get the resource
      String res = getResourceName();
      InputStream is = NdIOUtil.getResourceAsStream(NdComponentRegistry.class, res, null, true);
      InputStreamReader isr = new InputStreamReader(is);

      NdNqlParser parser = new NdNqlParser(new BufferedReader(isr));
      NdQueryAstNode queryAst = parser.parse(_callback);
      // Every message gathered so far, including those from the parser, is printed to standard
      // output.
      List messages = listener.getMessages();
      Iterator iter = messages.iterator();
      while (iter.hasNext())
      {
        NdVerificationMessage message = (NdVerificationMessage) iter.next();
        System.out.println(message.getText());
      }
      NdAssert.assertNotNull(queryAst);
      NdNqlQueryBuilder builder = new NdNqlQueryBuilder(interp, _callback);
    
      // Load local sys lib
      if (!interp.isDone())
      {
        // Load the system library
        NdStaticVerifierImpl.loadLibrary(interp, builder, SYSTEM_LIBRARY_PATH, _callback);
        // Done extending the existing clause list
        interp.finish();
      }
      
      // buildQuery's result may be null, which skips the run and reports SCRIPT_ERROR instead.
      NdQueryFormula queryFormula = builder.buildQuery((NdNqlQueryUnitNode) queryAst);
      ClauseTranslator translator = new ClauseTranslator(interp);
      // The translator becomes the interpreter's clause set before any goal is translated or run.
      interp.setClauseSet(translator);

      if (queryFormula != null)
      {
        ClauseList clauses = translator.translateGoal(queryFormula);
        // Add the clauses to the query context; skip the answer clause
        int count = clauses.arity();
        // The last clause from translateGoal is the answer clause, so the loop stops one short of
        // it; rules the interpreter already has are not added again.
        for (int i=0; i < count - 1; i++)
        {
          Rule rule = (Rule) clauses.getArg(i);
          if (!interp.hasClause(rule))
            interp.addClause(rule);
        }
        NdComponentRegistry compReg = NdComponentRegistry.getInstance();
        // Allow the subclass to add other queries
        addQueries(interp, verifiers);
        QueryInterpreter runner = new QueryInterpreter(interp);
          // First clear out my own components
        this.clear();
        // runQuery receives every translated clause, including the answer clause, and an empty
        // array of extra facts.
        NdFact[] results = runner.runQuery(clauses, 
                                           new NdFact[0], 
                                           _callback);
        if (results.length > 0)
        {
          // Only the first result is used; argument 1 of its answer term holds the component names
          // and nested lists.
          ClauseList2 answerClause = (ClauseList2) ((TermFact) results[0]).getTerm();
          answerClause = (ClauseList2) answerClause.getArg(1);

          // Iterate the list of enabled components
          NdVerifierComponent parent = this;
          int numComps = answerClause.arity();
          for (int i=0; i < numComps; i++)
          {
            Term compTerm = answerClause.getArg(i);
            if (compTerm instanceof ClauseList2)
            {
              // Nested lists use this as their base, so their first element becomes a direct child
              // of the configurator.
              addComponentTree(compReg, this, (ClauseList2) compTerm);
            }
            else
            {
              String comp = ((StringTerm)compTerm).getText();
              // Unlike names inside nested lists, a top-level name the registry cannot create is
              // reported as a missing component, with the name as detail.
              NdVerifierComponent newComp = compReg.createComponent(this, this, comp);
              if (newComp != null)
                parent.add(newComp);
              else
                reportInternalErrorDetail(MISSING_COMPONENT_ERROR.getMessageId(), 
                                          comp);
            }
          }
        }
        else
          reportInternalError(EMPTY_CONFIGURATION_ERROR.getMessageId());
      }
      else
        reportInternalError(SCRIPT_ERROR.getMessageId());
    }
    catch (Throwable e)
    {
      // The exception's message is passed through as the detail of an internal configuration
      // error.
      reportException(INTERNAL_CONFIGURATION_ERROR.getMessageId(),
                      e);
    }
  }
  /**
   * Records every anomaly, whether single or in blocks, in arrival order; status updates are
   * accepted and otherwise ignored.
   */
  static class MessageCollector implements NdStaticVerifierListener  
  {    
    public boolean statusUpdated(NdVerificationStatusMessage content)
    {
      return true;
    }
    public void anomalyDetected(NdVerificationMessage info)
    {
      _messages.add(info);
    }
    public void anomalyBlockDetected(NdVerificationMessage[] info)
    {
      for (int i = 0; i < info.length; i++)
        _messages.add(info[i]);
    }
    public void clearMessages()
    {
      _messages.clear();
    }
    
    public List getMessages()
    {
      // Returns the live list, so anomalies recorded later appear in it and clearMessages empties
      // what callers hold.
      return _messages;
    }
    private final List _messages = new ArrayList();
  }

}
