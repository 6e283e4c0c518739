/*
 * Runs three kinds of analysis over a rules project: verification, unit-test generation and NQL or
 * QL queries. Each entry point builds an advisor context and lets the first configured analyzer, a
 * project traverser, build the top-level control flow graphs. When the caller passes a non-empty
 * set of objects, it drops every graph whose source object is not in that set. It then runs the
 * remaining analyzers in order as graph traversers, sending status and progress through the
 * configurator's callback. Anomalies reported through that callback are collected by the
 * configurator's default listener, and that list is what each run returns. The nested
 * Configuration class keeps the analyzers in order, an index by name, and lazily built maps of
 * anomalies and parameters.
 */
package com.quarilix.verifier;

import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.test.NdAssert;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.verifier.cfa.NdControlFlowGraphTraverser;
import com.quarilix.verifier.cfa.NdNamingScopeImpl;
import com.quarilix.verifier.cfa.consistency.NdSplitConsistencyAnalyzer;
import com.quarilix.verifier.cfg.NdControlFlowGraph;
import com.quarilix.verifier.clause.ClauseTranslator;
import com.quarilix.verifier.config.NdComponentRegistry;
import com.quarilix.verifier.config.QueryConfigurator;
import com.quarilix.verifier.config.VerifierConfigurator;
import com.quarilix.verifier.config.DynamicConfigurator;
import com.quarilix.verifier.config.TestGeneratorConfigurator;
import com.quarilix.verifier.predicate.NdQueryFormula;
import com.quarilix.verifier.prom.NdModelAstException;
import com.quarilix.verifier.prom.NdModelAstPromRulesProjectTraverser;
import com.quarilix.verifier.prom.NdModelAstPromTokenFactory;
import com.quarilix.verifier.prom.NdPromAstNode;
import com.quarilix.verifier.prom.NdVerificationAdvisorContextImpl;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.promx.NdModelMetaphorInstance;
import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.interpreter.QueryStrategy;
import com.quarilix.verifier.query.interpreter.QueryVerifier;
import com.quarilix.verifier.query.interpreter.QueryInterpreter2;
import com.quarilix.verifier.query.nql.NdNqlParser;
import com.quarilix.verifier.query.nql.NdNqlQueryBuilder;
import com.quarilix.verifier.query.nql.NdNqlQueryUnitNode;
import com.quarilix.verifier.query.ql.NdQlParser;
import com.quarilix.verifier.query.ql.NdQlQueryBuilder;
import com.quarilix.verifier.query.ql.NdQlQueryUnitNode;
import com.quarilix.verifier.util.NdVerificationCanceledException;
import com.quarilix.verifier.util.NdVerifierLog;
import com.quarilix.verifier.util.NdVerifierLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * Each instance owns its own three configurators, so callbacks, analyzers and collected messages
 * are not shared between instances, apart from the static log and the global registries used
 * below.
 */
public class NdStaticVerifierImpl implements NdStaticVerifier {

    /**
     * Supplies the callback, analyzers and collector for verify, and also for getFunctionals,
     * getVerifiableEntities, getSrlSemanticSupport and the parameter and anomaly lookups.
     */
    private DynamicConfigurator verifyConfig = new VerifierConfigurator();
    /**
     * Supplies the callback, analyzers and collector for every query overload; it is configured
     * with a parsed query formula instead of an anomaly list.
     */
    private QueryConfigurator queryConfig = new QueryConfigurator();
    /**
     * Supplies the callback, analyzers and collector for generateUnitTests, which runs the same
     * pipeline as verify under a separate configuration.
     */
    private DynamicConfigurator generateConfig = new TestGeneratorConfigurator();
    
    /**
     * Holds every listener passed to addListener; event delivery goes through the configurators'
     * callbacks, not through this list.
     */
    private List listeners;
    
    /**
     * Source name placed on the semantic-error message that is fired when a repository project
     * cannot be opened.
     */
    public static final String VERIFIER_NAME = "StaticVerifier";
    /**
     * Shared anomaly type for internal errors, built once from its name, info and message keys.
     */
    public static final NdAnomalyType INTERNAL_ERROR = new NdAnomalyTypeImpl("InternalErrorAnomaly", "InternalErrorInfo", "InternalErrorMessage", 2, true);


    /**
     * NdVerifierLog is configured statically, so creating any instance enables error logging and
     * disables warning logging for all code that logs through it.
     */
    public NdStaticVerifierImpl() {
        NdVerifierLog.setErrorLogEnabled(true);
        NdVerifierLog.setWarningLogEnabled(false);
        listeners = new ArrayList();
    }
    
    /**
     * Wraps the query text in a buffered reader for the NQL parser; a null result means nothing
     * could be parsed, and query then skips building a formula.
     */
    private NdQueryAstNode parseNql(String queryText, NdStaticVerifierCallback callback) {
        NdNqlParser nqlParser = new NdNqlParser(new BufferedReader(new StringReader(queryText)));

        return nqlParser.parse(callback);
    }
    
    /**
     * Reads a named NQL library through the interpreter's resource lookup, parses it, builds a
     * formula with the same builder used for the user query, and hands the translated goal clauses
     * to the interpreter so that later queries can refer to them.
     */
    public static void loadLibrary(QueryInterpreter2 interpreter, NdNqlQueryBuilder queryBuilder, 
                String libraryName, NdStaticVerifierCallback callback) {
        Reader r = interpreter.openResource(libraryName);
        NdNqlParser nqlParser = new NdNqlParser(new BufferedReader(r));
        NdQueryAstNode ast = nqlParser.parse(callback);
        // A null AST is treated as a missing library and is only reported on standard error;
        // loading continues with the next library.
        if(ast != null){
            ClauseTranslator clt = new ClauseTranslator(interpreter);
            NdQueryFormula query = queryBuilder.buildQuery((NdNqlQueryUnitNode)ast);
            if(query != null){
                // The clauses go to the interpreter that built them, so the library and the user
                // query share one interpreter state.
                interpreter.setClauses(clt.translateGoal(query));
                try{
                    r.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
        }else
            System.err.println("Library " + libraryName + " is not found");
    }
    
    /**
     * Opens the repository folder through a file connection, looks up the project entry by name
     * and delegates to verify(project). An NdRomException becomes a semantic-error anomaly, and
     * the messages collected so far are still returned.
     */
    public List verify(String repositoryName, String projectName, NdClassLoadingContext contextByEclipse) {
        NdRomConnectionManager romConnectionManager = null;
        try {
            NdFileRepositoryConnection repositoryConnection = new NdFileRepositoryConnection();
            // The class-loading context may be null; the two-argument overload passes null.
            repositoryConnection.setClassLoadingContext(contextByEclipse);
    
            repositoryConnection.setRepositoryFolder(repositoryName);
    
            romConnectionManager = NdRomFactory.newRepositoryConnectionManager(repositoryConnection);
            romConnectionManager.connect();
            NdRomConnectionContext context = romConnectionManager.getConnectionContext();
    
            // The entry found by name is cast to a project; any other kind of entry fails with a
            // ClassCastException, which is not caught here.
            NdRomProject romProject = (NdRomProject) context.getRoot().lookupEntry(NdLocationFactory.createLocation(projectName));
    
            return verify((NdPromRulesProject)context.getProjectFactory().createProject(romProject));
        } catch (NdRomException e) {
            NdAnomalyType anomaly = NdModelAstPromRulesProjectTraverser.SEMANTIC_ERROR_ANOMALY;

            // Builds the location shown in the anomaly, for example repository "repo" and project
            // "Rules" give "repo/Rules".
            String path = new StringBuffer().append(repositoryName).append("/").append(projectName).toString();
            // Disabled anomaly types are not fired, so the returned list may then hold nothing
            // about the failure.
            if (anomaly.isEnabled()) {
                verifyConfig.getCallback().fireAnomaly(
                    new NdVerificationMessageImpl(
                        VERIFIER_NAME, anomaly,
                        NdStrings.getString(anomaly.getMessageId()),
                        new NdVerificationMessageArg[]{new NdVerificationMessageArgImpl(e.getMessage()), new NdVerificationMessageArgImpl(path)}
                    )
                );
            }
        } finally {
            // The manager is null only when the failure happened before it was created, and then
            // there is nothing to disconnect.
            if (romConnectionManager != null) {
                try {
                    // Errors during disconnect are swallowed so that they replace neither the
                    // returned result nor the exception being handled.
                    romConnectionManager.disconnect();
                } catch (Exception ex) {
                }
            }
        }
        // Reached only after an NdRomException; the collector is registered on the same callback,
        // so it already holds the anomaly fired above.
        return verifyConfig.getDefaultListener().getMessages();
    }
    
    public List verify(String repositoryName, String projectName) {
        return verify(repositoryName, projectName, null);
    }
    
    public List verify(NdPromRulesProject project) {
        // A bare null argument resolves to the more specific Set overload rather than the Object
        // one, so verifiedObjects is null and no graph is filtered out.
        return verify(project, null);
    }

    /**
     * Wraps the single object in a one-element set; a null object still yields a set of size one
     * that holds null, and such a set is non-empty for the filtering step.
     */
    public List verify(NdPromRulesProject project, Object verifiedObject) {
        Set verifiedObjects = new HashSet();
        verifiedObjects.add(verifiedObject);
        
        return verify(project, verifiedObjects);
    }
    
    public List query(NdPromRulesProject project, String queryText, boolean isQl) {
        // As in verify(project), a bare null binds to the Set overload, so every top-level graph
        // is kept.
        return query(project, null, queryText, isQl);
    }

    public List query(NdPromRulesProject project, Object verifiedObject, String queryText, boolean isQl) {
        Set verifiedObjects = new HashSet();
        verifiedObjects.add(verifiedObject);
        
        return query(project, verifiedObjects, queryText, isQl);
    }
    
    /**
     * Creates an advisor context from the shared static context singleton and the project, then
     * initializes it. Initialization failures are reported through the given callback and rethrown
     * as NdModelAstException, which every caller in this class catches.
     */
    NdVerificationAdvisorContextImpl createAdvisorContext(NdPromRulesProject project, NdVerifierCallback callback) 
        throws NdModelAstException
    {
        try {
            NdVerificationStaticContextImpl staticContext = (NdVerificationStaticContextImpl)NdVerificationStaticContextImpl.getInstance();
            NdVerificationAdvisorContextImpl context = new NdVerificationAdvisorContextImpl(staticContext, project);
            // Callers get a context only after initContext succeeds; a failing context is never
            // returned.
            context.initContext();
            
            return context;
        } catch (NdVerificationContextException e) {
            NdAnomalyType anomaly = NdModelAstPromRulesProjectTraverser.SEMANTIC_ERROR_ANOMALY;
            // The anomaly message is optional, but the exception is rethrown whether or not the
            // anomaly type is enabled.
            if (anomaly.isEnabled()) {
                String name = null;
                try {
                    // Prefers the display name, and falls back to the storage name when reading
                    // the display name fails on the repository.
                    name = project.getDisplayName();
                } catch (NdRomException ex) {
                    name = project.getStorageName();
                }
                callback.fireAnomaly(
                    new NdVerificationMessageImpl(
                        "NdStaticVerifier", anomaly,
                        NdStrings.getString(anomaly.getMessageId()),
                            new NdVerificationMessageArg[]{
                            new NdVerificationMessageArgImpl(
                                e.getLocalizedMessage(), new NdPromAstNode(95, project, name)
                            )
                        }
                    )
                );
            }
            
            // Only the message text survives; verify, query and generateUnitTests turn this into a
            // canceled status, while the informational methods swallow it.
            throw new NdModelAstException(e.getMessage());
        }
    }

    public List verify(NdPromRulesProject project, Set verifiedObjects) {
        // Replaces the static logger with one bound to this project, so log output from the run is
        // tied to it.
        NdVerifierLog.setLogger(new NdVerifierLogger(project));
        
        NdStaticVerifierCallback callback = verifyConfig.getCallback();
        try {
            // A false answer from the callback stops the run before the context is built and ends
            // in the canceled status.
            if (!callback.fireStatusUpdate(
                    NdVerificationStatusMessage.makePromTraverserStarted(NdStaticVerifier.class.getName()))) 
            {
                throw new NdVerificationCanceledException(NdStaticVerifier.class.getName());
            }
    
            // On failure this throws NdModelAstException; by then the semantic-error anomaly has
            // already been fired when that type is enabled.
            NdVerificationAdvisorContextImpl context = createAdvisorContext(project, callback);

            //Create project token
            NdPromAstNode projectToken = new NdModelAstPromTokenFactory().getToken(project);

            // The project token and its display name are given to the callback as its container
            // before any analyzer runs.
            callback.setContainer(projectToken, projectToken.getDisplayName());
        
            // configure receives every anomaly type from the global registry, not only the ones
            // the analyzers declare.
            verifyConfig.configure(context, getSupportedAnomalies());
    
            List analyzers = verifyConfig.getAnalyzers();
            // At least one analyzer is required, because index zero must be the project traverser
            // that builds the graphs.
            NdAssert.assertTrue(analyzers != null && analyzers.size() > 0);
    
            // The cast fixes the order rule: the first analyzer must be the project traverser, and
            // the others must be graph traversers.
            NdModelAstPromRulesProjectTraverser promTraverser = (NdModelAstPromRulesProjectTraverser)analyzers.get(0);
            // The traverser also receives the object set; it may be null.
            promTraverser.traverse(context, verifiedObjects, callback);
    
            // The first graph is treated as the project-begin graph: it is never filtered, and its
            // naming scope records the filtered flag.
            NdControlFlowGraph[] graphs = promTraverser.getTopLevelFlowGraphs();
            
            // Copied into a list so that filtering can remove entries while the array, and so
            // graphs[0], stays intact.
            List topLevelGraphs = new ArrayList();
            for (int i = 0; i < graphs.length; i++) {
                topLevelGraphs.add(graphs[i]);
            }
            boolean isProjectFiltered = false;
            int totalProgress = 0;
            // Filtering applies only to a non-null, non-empty set. For example, graphs [begin, A,
            // B] with a set that holds only A's source node leave [begin, A] and set the filtered
            // flag.
            if (verifiedObjects != null && verifiedObjects.size() > 0) {
                ListIterator projectFlowGraphIterator = topLevelGraphs.listIterator();
                // The first graph is consumed without testing, so it always stays in the list.
                projectFlowGraphIterator.next();     //Skip Project Begin
                while (projectFlowGraphIterator.hasNext()) {
                    NdControlFlowGraph flowGraph = (NdControlFlowGraph) projectFlowGraphIterator.next();
                    NdPromAstNode token = flowGraph.getAstToken();
                    Object astNode = token.getSourceAstNode();
                    // For metaphor instances the set is matched against the implementation object
                    // rather than the instance itself.
                    if (token.isMetaphorInstance()) {
                        astNode = ((NdModelMetaphorInstance)astNode).getImplementation();
                    }
                    if (!verifiedObjects.contains(astNode)) {
                        // Removal goes through the iterator; removing from the list directly
                        // during iteration would throw ConcurrentModificationException.
                        projectFlowGraphIterator.remove();
    
                        isProjectFiltered = true;
                    }
                }
            }

            // Checked after the costly project traversal and before any graph traverser starts.
            if (callback.isInterrupted()) {
                throw new NdVerificationCanceledException(context.getProjectName());
            }
            
            if (!callback.fireStatusUpdate(NdVerificationStatusMessage.makeVerifierStarted(context.getProjectName()))) {
                throw new NdVerificationCanceledException(context.getProjectName());
            }
    
            // Integer division gives one share per analyzer, and the first share counts the
            // project traversal. With three analyzers the step is 33, so the progress maximum is
            // 33 before the second analyzer and 66 before the third, and 99 is never sent as a
            // maximum.
            int progressStep = 100 / analyzers.size();
            
            totalProgress += progressStep;
    
            // The flag is set on the project graph's naming scope before the graph traversers run,
            // so they can read whether the project was narrowed.
            NdNamingScopeImpl nsImpl = (NdNamingScopeImpl)graphs[0].getAstToken().getNamingScope();
            nsImpl.setProjectFiltered(isProjectFiltered);
    
            // Starts at one because the project traverser has already run; every later analyzer is
            // cast to a graph traverser.
            for (int i = 1, size = analyzers.size(); i < size; i++) {
                NdControlFlowGraphTraverser cfgTraverser = (NdControlFlowGraphTraverser)analyzers.get(i);
    
                // The maximum is raised before each analyzer starts, so it trails the work done by
                // one step.
                callback.setProgressMax(totalProgress);
        
                if (!callback.fireStatusUpdate(
                        NdVerificationStatusMessage.makeStrategyStarted(
                            cfgTraverser.getStrategy().getComponentName(), cfgTraverser.getName()
                        )
                )) {
                    throw new NdVerificationCanceledException(context.getProjectName());
                }
    
                // All traversers receive the same list, already filtered; a false result skips the
                // remaining analyzers but still ends with the finished status, not the canceled
                // one.
                boolean result = cfgTraverser.traverse(context, topLevelGraphs, callback);
                if (!result) {
                    break;
                }
    
                // Interruption is checked only between analyzers, so a running traverser is not
                // stopped here.
                if (callback.isInterrupted()) {
                    throw new NdVerificationCanceledException(context.getProjectName());
                }
    
                if (!callback.fireStatusUpdate(
                        NdVerificationStatusMessage.makeStrategyFinished(
                            cfgTraverser.getStrategy().getComponentName(), cfgTraverser.getName()
                        )
                )) {
                    throw new NdVerificationCanceledException(context.getProjectName());
                }
                
                totalProgress += progressStep;
            }
        
            // Sent after a normal finish or after a traverser returns false; cancellations and
            // context failures skip it.
            callback.fireStatusUpdate(NdVerificationStatusMessage.makeVerifierFinished(context.getProjectName()));
        } catch (NdModelAstException e) {
            callback.fireStatusUpdate(NdVerificationStatusMessage.makeVerifierCanceled(e.getMessage()));
        } catch (NdVerificationCanceledException e) {
            callback.fireStatusUpdate(NdVerificationStatusMessage.makeVerifierCanceled(e.getMessage()));
        }
        
        // Returns the collector's message list after every path, whether finished or canceled.
        return verifyConfig.getDefaultListener().getMessages();        
    }
    
    public List generateUnitTests(NdPromRulesProject project) {
        return generateUnitTests(project, null);
    }

    /**
     * Runs the same steps as verify(project, set) with generateConfig, so the analyzers, status
     * messages and collected results stay separate from verification runs.
     */
    public List generateUnitTests(NdPromRulesProject project, Set generatedObjects) {
        NdVerifierLog.setLogger(new NdVerifierLogger(project));
        
        NdStaticVerifierCallback callback = generateConfig.getCallback();
        try {
            if (!callback.fireStatusUpdate(
                    NdVerificationStatusMessage.makePromTraverserStarted(NdStaticVerifier.class.getName()))) 
            {
                throw new NdVerificationCanceledException(NdStaticVerifier.class.getName());
            }
    
            NdVerificationAdvisorContextImpl context = createAdvisorContext(project, callback);

            //Create project token
            NdPromAstNode projectToken = new NdModelAstPromTokenFactory().getToken(project);

            callback.setContainer(projectToken, projectToken.getDisplayName());
        
            // Configured with the same registry anomaly list that verify uses.
            generateConfig.configure(context, getSupportedAnomalies());
    
            List analyzers = generateConfig.getAnalyzers();
            NdAssert.assertTrue(analyzers != null && analyzers.size() > 0);
    
            NdModelAstPromRulesProjectTraverser promTraverser = (NdModelAstPromRulesProjectTraverser)analyzers.get(0);
            promTraverser.traverse(context, generatedObjects, callback);
    
            NdControlFlowGraph[] graphs = promTraverser.getTopLevelFlowGraphs();
            
            List topLevelGraphs = new ArrayList();
            for (int i = 0; i < graphs.length; i++) {
                topLevelGraphs.add(graphs[i]);
            }
            boolean isProjectFiltered = false;
            int totalProgress = 0;
            // Same rule as in verify: only a non-empty set filters, and the project-begin graph is
            // always kept.
            if (generatedObjects != null && generatedObjects.size() > 0) {
                ListIterator projectFlowGraphIterator = topLevelGraphs.listIterator();
                projectFlowGraphIterator.next();     //Skip Project Begin
                while (projectFlowGraphIterator.hasNext()) {
                    NdControlFlowGraph flowGraph = (NdControlFlowGraph) projectFlowGraphIterator.next();
                    NdPromAstNode token = flowGraph.getAstToken();
                    Object astNode = token.getSourceAstNode();
                    if (token.isMetaphorInstance()) {
                        astNode = ((NdModelMetaphorInstance)astNode).getImplementation();
                    }
                    if (!generatedObjects.contains(astNode)) {
                        projectFlowGraphIterator.remove();
    
                        isProjectFiltered = true;
                    }
                }
            }

            if (callback.isInterrupted()) {
                throw new NdVerificationCanceledException(context.getProjectName());
            }
            
            if (!callback.fireStatusUpdate(NdVerificationStatusMessage.makeVerifierStarted(context.getProjectName()))) {
                throw new NdVerificationCanceledException(context.getProjectName());
            }
    
            // The progress step is derived the same way as in verify, one share per configured
            // analyzer.
            int progressStep = 100 / analyzers.size();
            
            totalProgress += progressStep;
    
            NdNamingScopeImpl nsImpl = (NdNamingScopeImpl)graphs[0].getAstToken().getNamingScope();
            nsImpl.setProjectFiltered(isProjectFiltered);
    
            // A traverser that returns false ends the loop, and the finished status still follows.
            for (int i = 1, size = analyzers.size(); i < size; i++) {
                NdControlFlowGraphTraverser cfgTraverser = (NdControlFlowGraphTraverser)analyzers.get(i);
    
                callback.setProgressMax(totalProgress);
        
                if (!callback.fireStatusUpdate(
                        NdVerificationStatusMessage.makeStrategyStarted(
                            cfgTraverser.getStrategy().getComponentName(), cfgTraverser.getName()
                        )
                )) {
                    throw new NdVerificationCanceledException(context.getProjectName());
                }
    
                boolean result = cfgTraverser.traverse(context, topLevelGraphs, callback);
                if (!result) {
                    break;
                }
    
                if (callback.isInterrupted()) {
                    throw new NdVerificationCanceledException(context.getProjectName());
                }
    
                if (!callback.fireStatusUpdate(
                        NdVerificationStatusMessage.makeStrategyFinished(
                            cfgTraverser.getStrategy().getComponentName(), cfgTraverser.getName()
                        )
                )) {
                    throw new NdVerificationCanceledException(context.getProjectName());
                }
                
                totalProgress += progressStep;
            }
        
            callback.fireStatusUpdate(NdVerificationStatusMessage.makeVerifierFinished(context.getProjectName()));
        } catch (NdModelAstException e) {
            callback.fireStatusUpdate(NdVerificationStatusMessage.makeVerifierCanceled(e.getMessage()));
        } catch (NdVerificationCanceledException e) {
            callback.fireStatusUpdate(NdVerificationStatusMessage.makeVerifierCanceled(e.getMessage()));
        }
        
        // Results come from generateConfig's collector, not from the verify collector.
        return generateConfig.getDefaultListener().getMessages();        
    }


    /**
     * Parses the query text as QL or NQL, builds a formula, configures queryConfig with it,
     * appends a consistency analyzer backed by a query strategy, then runs the same traverse,
     * filter and analyzer loop as verify. If parsing or building yields no formula, no analysis
     * runs, but the finished status is still sent.
     */
    public List query(NdPromRulesProject project, Set verifiedObjects, String queryText, boolean isQl) {
        NdVerifierLog.setLogger(new NdVerifierLogger(project));
        
        NdStaticVerifierCallback callback = queryConfig.getCallback();
        try {
            // Unlike verify, no traverser-started status is sent first, so the first point where a
            // listener can cancel comes later.
            NdVerificationAdvisorContextImpl context = createAdvisorContext(project, callback);

            //Create project token
            NdPromAstNode projectToken = new NdModelAstPromTokenFactory().getToken(project);

            callback.setContainer(projectToken, projectToken.getDisplayName());
        
            NdQueryFormula query = null;
            // QL queries are built without loading any system library.
            if(isQl){
                NdQlParser parser = new NdQlParser(new BufferedReader(new StringReader(queryText)));
                NdQueryAstNode ast = parser.parse(callback);
                if(ast != null){
                    QueryInterpreter2 interpreter = new QueryInterpreter2(context, callback);
                    NdQlQueryBuilder queryBuilder = new NdQlQueryBuilder(interpreter, callback);
                    query = queryBuilder.buildQuery((NdQlQueryUnitNode)ast);
                }
            }else{
                NdQueryAstNode ast = parseNql(queryText, callback);
                if(ast != null){
                    QueryInterpreter2 interpreter = new QueryInterpreter2(context, callback);
                    NdNqlQueryBuilder queryBuilder = new NdNqlQueryBuilder(interpreter, callback);
                    // Libraries are loaded in this fixed order and then finish() is called, and
                    // only when the interpreter reports it is not done yet.
                    if(!interpreter.isDone()){
                        loadLibrary(interpreter, queryBuilder, "NdSystemLibrary.nql", callback);
                        loadLibrary(interpreter, queryBuilder, "NdSystemDecisionTreeLibrary.nql", callback);
                        loadLibrary(interpreter, queryBuilder, "NdSystemDependencyGraphLibrary.nql", callback);
                        interpreter.finish();
                    }
                    
                    // The user query is built after the libraries, so it can use the clauses they
                    // installed.
                    query = queryBuilder.buildQuery((NdNqlQueryUnitNode)ast);
                }
            }
            
            // A null formula means parsing or building failed, and the whole analysis block is
            // skipped.
            if(query != null){
                queryConfig.configure(context, query);
        
                List analyzers = queryConfig.getAnalyzers();
                NdAssert.assertTrue(analyzers != null && analyzers.size() > 0);
        
                // The strategy and the consistency analyzer refer to each other: the analyzer
                // receives the config and the strategy, and the strategy receives the analyzer,
                // the context and then the verifier.
                QueryStrategy queryStrategy = new QueryStrategy(query);
                NdSplitConsistencyAnalyzer consAnalyzer = new NdSplitConsistencyAnalyzer(queryConfig, queryStrategy);
                queryStrategy.setAnalyzer(consAnalyzer);
                queryStrategy.setContext(context);
                QueryVerifier queryVerifier = new QueryVerifier(queryStrategy);
                try {
                    // An incompatible-components exception from adding the verifier is swallowed,
                    // and the run goes on without that verifier.
                    queryStrategy.add(queryVerifier);
                } catch (NdIncompatibleComponentsException e) {
                }
                // Appended after configure, so the consistency analyzer runs after every
                // configured traverser and counts toward the progress step.
                analyzers.add(consAnalyzer);
                
                NdModelAstPromRulesProjectTraverser promTraverser = (NdModelAstPromRulesProjectTraverser)analyzers.get(0);
                // This traversal gets no object set; narrowing happens afterwards in the filtering
                // step below.
                promTraverser.traverse(context, callback);
        
                NdControlFlowGraph[] graphs = promTraverser.getTopLevelFlowGraphs();
                
                List topLevelGraphs = new ArrayList();
                for (int i = 0; i < graphs.length; i++) {
                    topLevelGraphs.add(graphs[i]);
                }
                boolean isProjectFiltered = false;
                int totalProgress = 0;
                if (verifiedObjects != null && verifiedObjects.size() > 0) {
                    ListIterator projectFlowGraphIterator = topLevelGraphs.listIterator();
                    projectFlowGraphIterator.next();     //Skip Project Begin
                    while (projectFlowGraphIterator.hasNext()) {
                        NdControlFlowGraph flowGraph = (NdControlFlowGraph) projectFlowGraphIterator.next();
                        NdPromAstNode token = flowGraph.getAstToken();
                        Object astNode = token.getSourceAstNode();
                        if (token.isMetaphorInstance()) {
                            astNode = ((NdModelMetaphorInstance)astNode).getImplementation();
                        }
                        if (!verifiedObjects.contains(astNode)) {
                            projectFlowGraphIterator.remove();
        
                            isProjectFiltered = true;
                        }
                    }
                }
    
                if (callback.isInterrupted()) {
                    throw new NdVerificationCanceledException(context.getProjectName());
                }
                
                if (!callback.fireStatusUpdate(NdVerificationStatusMessage.makeVerifierStarted(context.getProjectName()))) {
                    throw new NdVerificationCanceledException(context.getProjectName());
                }
        
                int progressStep = 100 / analyzers.size();
                
                totalProgress += progressStep;
        
                // The naming scope comes from the begin node of the first graph here, while verify
                // reads it from the graph's AST token.
                NdNamingScopeImpl nsImpl = (NdNamingScopeImpl)graphs[0].getBegin().getNamingScope();
                nsImpl.setProjectFiltered(isProjectFiltered);
        
                for (int i = 1, size = analyzers.size(); i < size; i++) {
                    NdControlFlowGraphTraverser cfgTraverser = (NdControlFlowGraphTraverser)analyzers.get(i);
        
                    callback.setProgressMax(totalProgress);
            
                    if (!callback.fireStatusUpdate(
                            NdVerificationStatusMessage.makeStrategyStarted(
                                cfgTraverser.getStrategy().getComponentName(), cfgTraverser.getName()
                            )
                    )) {
                        throw new NdVerificationCanceledException(context.getProjectName());
                    }
        
                    // Each traverser, the consistency analyzer included, receives the filtered
                    // list of graphs.
                    boolean result = cfgTraverser.traverse(context, topLevelGraphs, callback);
                    if (!result) {
                        break;
                    }
        
                    if (callback.isInterrupted()) {
                        throw new NdVerificationCanceledException(context.getProjectName());
                    }
        
                    if (!callback.fireStatusUpdate(
                            NdVerificationStatusMessage.makeStrategyFinished(
                                cfgTraverser.getStrategy().getComponentName(), cfgTraverser.getName()
                            )
                    )) {
                        throw new NdVerificationCanceledException(context.getProjectName());
                    }
                    
                    totalProgress += progressStep;
                }
            }
        
            // Sent even when no formula was built, because this line lies outside the null-formula
            // check.
            callback.fireStatusUpdate(NdVerificationStatusMessage.makeVerifierFinished(context.getProjectName()));
        } catch (NdModelAstException e) {
            callback.fireStatusUpdate(NdVerificationStatusMessage.makeVerifierCanceled(e.getMessage()));
        } catch (NdVerificationCanceledException e) {
            callback.fireStatusUpdate(NdVerificationStatusMessage.makeVerifierCanceled(e.getMessage()));
        }
        
        return queryConfig.getDefaultListener().getMessages();        
    }

    
    /**
     * Runs a fresh project traverser with the verify callback, not the configured analyzers. It
     * collects the functionals, unwrapping AST node wrappers to their source nodes and adding
     * other elements unchanged.
     */
    public Set getFunctionals(NdPromRulesProject project) {
        NdModelAstPromRulesProjectTraverser verifier = new NdModelAstPromRulesProjectTraverser();
        try {
            // If context creation fails, traverse never runs; the exception is swallowed and the
            // traverser's own state is read below.
            verifier.traverse(createAdvisorContext(project, verifyConfig.getCallback()), verifyConfig.getCallback());
        } catch (NdModelAstException ex) {
        }
        
        Set functionals = verifier.getFunctionals();
    
        // A HashSet, so two wrappers around the same source node give one entry.
        HashSet result = new HashSet();
        for (Iterator it = functionals.iterator(); it.hasNext(); ) {
            Object ast = it.next();
            if (ast instanceof NdPromAstNode) {
                result.add(((NdPromAstNode)ast).getSourceAstNode());
            } else {
                result.add(ast);
            }
        }
        
        return result;
    }

    /**
     * Uses the same fresh-traverser approach as getFunctionals; a context failure is swallowed and
     * the traverser's entity set is returned as it stands.
     */
    public Set getVerifiableEntities(NdPromRulesProject project) {
        NdModelAstPromRulesProjectTraverser promTraverser = new NdModelAstPromRulesProjectTraverser();

        try {
            promTraverser.traverse(createAdvisorContext(project, verifyConfig.getCallback()), verifyConfig.getCallback());
        } catch (NdModelAstException ex) {
        }

        return promTraverser.getVerifiableProjectEntities();    
    }

    /**
     * Builds and initializes an advisor context but neither stores nor returns it, so only what
     * initContext itself does remains; failure goes to NdAssert.fail.
     */
    public void initializeContext(NdPromRulesProject project) {
        NdVerificationAdvisorContextImpl context = new NdVerificationAdvisorContextImpl(
            (NdVerificationStaticContextImpl)NdVerificationStaticContextImpl.getInstance(), project
        );

        try {
            context.initContext();
        } catch (NdVerificationContextException e) {
            NdAssert.fail("Unexpected Exception: " + e.getMessage());
        }
    }

    /**
     * Empties the verify and query collectors; those lists are returned by reference, so lists a
     * caller already holds are emptied too.
     */
    public void cleanAnomalies() {
        verifyConfig.getDefaultListener().clearMessages();
        queryConfig.getDefaultListener().clearMessages();
    }
    
    /**
     * Base for a configuration: one callback, analyzers in run order with an index by name, a
     * default collector, and lazily built lookup maps for anomalies and parameters.
     */
    public abstract static class Configuration {
        
        protected NdStaticVerifierCallback _callback;
        
        /**
         * Order matters to the runners above: index zero is the project traverser, and the rest
         * run in list order.
         */
        private List analyzers = new ArrayList();
        /**
         * A second analyzer with the same name replaces the earlier one in this index, while the
         * list keeps both.
         */
        private Map analyzersByName = new HashMap();
        private AnomalyCollector defaultListener = new AnomalyCollector();
        /**
         * Null means the map must be rebuilt; every change to analyzers or verifiers resets it to
         * null.
         */
        private Map anomaliesMap;
        /**
         * Built on first request from the analyzers present at that moment.
         */
        private Map parametersMap;
        
        public Configuration(NdStaticVerifierCallback callback) {
            _callback = callback;
            
            // Registered at construction, so every anomaly routed through this callback lands in
            // the collector.
            addCallbackListener(defaultListener);
        }
        
        /**
         * Counts only named analyzers, so an empty configuration reports false.
         */
        public boolean isConfigured() {
            return analyzersByName.size() > 0;
        }
        public NdStaticVerifierCallback getCallback() {
            return _callback;
        }
    
        void addCallbackListener(NdStaticVerifierListener listener) {
            _callback.addListener(listener);
        }
    
        void removeCallbackListener(NdStaticVerifierListener listener) {
            _callback.removeListener(listener);
        }
        
        public AnomalyCollector getDefaultListener() {
            return defaultListener;
        }
        
        public void clear() {
            anomaliesMap = null;
            
            analyzers.clear();
            analyzersByName.clear();
        }
    
        /**
         * Resets the cached anomaly map, because the new analyzer may support other anomaly types.
         */
        protected void _addAnalyzer(NdStaticAnalyzer analyzer) {
            anomaliesMap = null;
            
            analyzers.add(analyzer);
            analyzersByName.put(analyzer.getName(), analyzer);
        }
    
        /**
         * Attaches the verifier to the analyzer registered under that name and resets the anomaly
         * cache; an unknown name throws NdUnsupportedVerifierException and changes nothing.
         */
        protected void addVerifier(String analyzerName, NdVerifier verifier) throws NdUnsupportedVerifierException {
            NdStaticAnalyzer analyzer = (NdStaticAnalyzer)analyzersByName.get(analyzerName);
            if (analyzer != null) {
                anomaliesMap = null;
                
                analyzer.addVerifier(verifier);
            } else {
                throw new NdUnsupportedVerifierException("Analyzer " + analyzerName + " is not found");
            }
        }
    
        /**
         * Returns the internal list itself, so any element a caller adds changes this
         * configuration.
         */
        public List getAnalyzers() {
            return analyzers;
        }
    
        /**
         * Each anomaly is stored under both its id and its name, so either one works as a lookup
         * key. The model error anomaly goes in first, then every analyzer's anomalies in list
         * order, and a later entry wins on an equal key.
         */
        public Map getAnomaliesMap() {
            if (anomaliesMap == null) {
                anomaliesMap = new HashMap(100);
                
                NdAnomalyType anomaly = NdModelErrorMessage.ANOMALY;
                anomaliesMap.put(anomaly.getId(), anomaly);
                anomaliesMap.put(anomaly.getName(), anomaly);
        
                for (Iterator it = analyzers.iterator(); it.hasNext(); ) {
                    NdStaticAnalyzer a = (NdStaticAnalyzer)it.next();
                    NdAnomalyType[] anomalies = a.getSupportedAnomalies();
                    for (int i = 0; i < anomalies.length; i++) {
                        anomaliesMap.put(anomalies[i].getId(), anomalies[i]);
                        anomaliesMap.put(anomalies[i].getName(), anomalies[i]);
                    }
                }
            }
            return anomaliesMap;
        }
    
        /**
         * Same scheme as the anomaly map: every supported parameter of every analyzer is stored
         * under both its id and its name.
         */
        public Map getParametersMap() {
            if (parametersMap == null) {
                parametersMap = new HashMap(100);
        
                for (Iterator it = analyzers.iterator(); it.hasNext(); ) {
                    NdStaticAnalyzer a = (NdStaticAnalyzer)it.next();
                    NdStaticVerifierParameter[] parameters = a.getSupportedParameters();
                    for (int i = 0; i < parameters.length; i++) {
                        parametersMap.put(parameters[i].getId(), parameters[i]);
                        parametersMap.put(parameters[i].getName(), parameters[i]);
                    }
                }
            }
            return parametersMap;
        }
    }
    
    /**
     * Reads from the global component registry, not from any configurator.
     */
    public NdAnomalyType[] getSupportedAnomalies() {
        List list = NdComponentRegistry.getInstance().getAnomalyTypes();

        return (NdAnomalyType[])list.toArray(new NdAnomalyType[list.size()]);
    }
        
    public NdStaticVerifierParameter[] getSupportedParameters() {
        Map paramsMap = verifyConfig.getParametersMap();
        // Returns an empty array rather than null when the configurator has no parameter map.
        if (paramsMap == null) {
            return new NdStaticVerifierParameter[0];
        }
        Collection col = paramsMap.values();
        return (NdStaticVerifierParameter[])col.toArray(new NdStaticVerifierParameter[col.size()]);
    }
    
    /**
     * Accepts either an id or a name, because the parameter map is keyed by both; an unknown key
     * throws IllegalArgumentException with a formatted message.
     */
    public NdStaticVerifierParameter getParameter(String parameterName) {
        NdStaticVerifierParameter result = (NdStaticVerifierParameter) verifyConfig.getParametersMap().get(parameterName);
        if (result == null) {
            throw new IllegalArgumentException(NdStrings.formatMessage("NonexistentParameter",  parameterName));
        }
        return result;
    }           

    /**
     * Changes the anomaly object held in the singleton registry, so every piece of code that reads
     * that same object sees the new enabled state.
     */
    public void setAnomalyEnabled(String anomalyName, boolean enabled) {
        NdAnomalyType anomaly = NdComponentRegistry.getInstance().getAnomalyType(anomalyName);
        if (anomaly == null) {
            throw new IllegalArgumentException(NdStrings.formatMessage("NonexistentAnomaly",  anomalyName));
        }

        anomaly.setEnabled(enabled);
    }
    
    /**
     * Looks the name up in verifyConfig's anomaly map, while setAnomalyEnabled uses the global
     * registry; a name missing from this map throws IllegalArgumentException.
     */
    public boolean isAnomalyEnabled(String anomalyName) {
        NdAnomalyType anomaly = (NdAnomalyType) verifyConfig.getAnomaliesMap().get(anomalyName);
        if (anomaly == null) {
            throw new IllegalArgumentException(NdStrings.formatMessage("NonexistentAnomaly",  anomalyName));
        }

        return anomaly.isEnabled();
    }

    /**
     * Runs a fresh project traverser and wraps the project context it holds afterwards; a failure
     * to create the advisor context is swallowed.
     */
    public NdSrlSemanticSupport getSrlSemanticSupport(NdPromRulesProject project) {
        NdModelAstPromRulesProjectTraverser promTraverser = new NdModelAstPromRulesProjectTraverser();

        try {
            promTraverser.traverse(createAdvisorContext(project, verifyConfig.getCallback()), verifyConfig.getCallback());
        } catch (NdModelAstException ex) {
        }

        NdVerificationContext context = promTraverser.getProjectContext();

        return new NdSrlSemanticSupportImpl(context);
    }

    /**
     * Registers the listener on both the verify and query callbacks, so it receives events from
     * verify and query runs.
     */
    public void addListener(NdStaticVerifierListener listener) {
        listeners.add(listener);
        
        verifyConfig.getCallback().addListener(listener);
        queryConfig.getCallback().addListener(listener);
    }
    
    /**
     * Detaches the listener from the same two callbacks that addListener used.
     */
    public void removeListener(NdStaticVerifierListener listener) {
        verifyConfig.getCallback().removeListener(listener);
        queryConfig.getCallback().removeListener(listener);        
    }

    /**
     * A listener that keeps every reported anomaly in arrival order and answers true to every
     * status update.
     */
    static class AnomalyCollector implements NdStaticVerifierListener {
        /**
         * getMessages hands out this list directly, so holders see later additions and clears.
         */
        final List messages = new ArrayList();
        
        public boolean statusUpdated(NdVerificationStatusMessage msg) {
            return true;
        }
    
        public void anomalyDetected(NdVerificationMessage m) {
            messages.add(m);
        }
    
        /**
         * Block messages are added one by one in array order, exactly as single messages are
         * added.
         */
        public void anomalyBlockDetected(NdVerificationMessage[] m) {
            for (int i = 0; i < m.length; i++) {
                messages.add(m[i]);
            }
        }
        
        public void clearMessages() {
            messages.clear();
        }
        
        public List getMessages() {
            return messages;
        }
    }

}
