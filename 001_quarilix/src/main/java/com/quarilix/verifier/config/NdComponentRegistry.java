/*
 * Keeps one process-wide table that maps component names to factories, which build the verifier's
 * analyzers, verifiers and anomaly types, and a second table of anomaly types keyed by id. The
 * constructor fills both in a fixed order: each analysis is registered, followed by the anomaly
 * types its verifier supports. Callers ask createComponent for a name, passing a configuration and
 * a parent component; some factories ignore both, while others read the configuration or take data
 * from the parent. Registration keeps the first factory for a name, so later duplicates, including
 * anomaly ids that clash with a taken name, are dropped.
 */
package com.quarilix.verifier.config;

import com.quarilix.verifier.NdAnomalyType;
import com.quarilix.verifier.NdStaticVerifierImpl;
import com.quarilix.verifier.NdVerifierComponent;
import com.quarilix.verifier.cfa.consistency.NdLoopConsistencyVerifier;
import com.quarilix.verifier.cfa.consistency.NdRulesetDependencyPathVerifier;
import com.quarilix.verifier.cfa.consistency.NdRulesetSemanticVerifier;
import com.quarilix.verifier.cfa.consistency.NdShapeBuilder;
import com.quarilix.verifier.cfa.consistency.NdSplitConsistencyAnalyzer;
import com.quarilix.verifier.cfa.consistency.NdSplitConsistencyStrategy;
import com.quarilix.verifier.cfa.consistency.NdSplitConsistencyVerifier;
import com.quarilix.verifier.cfa.consistency.NdSplitCoverageVerifier;
import com.quarilix.verifier.dfa.NdBackwardAnalyzer;
import com.quarilix.verifier.dfa.NdConstantPropagationStrategy;
import com.quarilix.verifier.dfa.NdForwardAnalyzer;
import com.quarilix.verifier.dfa.NdLiveVariablesStrategy;
import com.quarilix.verifier.dfa.NdLiveVariablesVerifier;
import com.quarilix.verifier.dfa.NdMonotonicPropagationStrategy;
import com.quarilix.verifier.dfa.NdReachingDefinitionsStrategy;
import com.quarilix.verifier.dfa.NdReachingDefinitionsVerifier;
import com.quarilix.verifier.dfa.testgen.NdSymbolicEvaluatorStrategy;
import com.quarilix.verifier.dfa.testgen.NdTestShapeGenerator;
import com.quarilix.verifier.predicate.NdQueryFormula;
import com.quarilix.verifier.prom.NdModelAstPromRulesProjectTraverser;
import com.quarilix.verifier.query.interpreter.QueryStrategy;
import com.quarilix.verifier.query.interpreter.QueryVerifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NdComponentRegistry {

    /**
     * Created eagerly when the class loads, so every entry is in place before getInstance first
     * returns.
     */
    private static final NdComponentRegistry INSTANCE = new NdComponentRegistry();

    public static NdComponentRegistry getInstance()
    {
        return INSTANCE;
    }

    /**
     * Map<String,ComponentFactory>
     */

    private Map factories = new HashMap();

    /**
     * Map<String,NdAnomalyType>
     */

    private Map anomalyTypes = new HashMap();

    /**
     * Private so that INSTANCE is the only registry; all built-in registration happens here,
     * exactly once.
     */
    private NdComponentRegistry()
    {
        registerAll();
    }

    /**
     * Wraps an anomaly type in a factory that always returns that same instance, so every
     * component created under its id shares one object and its enabled flag. Only when the id was
     * not already taken is the type switched off and recorded in anomalyTypes; a clashing id
     * leaves both the type's flag and the anomaly table untouched.
     */
    private void registerAnomaly( final NdAnomalyType anomalyType )
    {
        if( register( new ComponentFactory() { // inner class

            public NdVerifierComponent create( NdStaticVerifierImpl.Configuration configuration,
                                               NdVerifierComponent parent )
            {
                return anomalyType;
            }

            public String getComponentName()
            {
                return anomalyType.getId();
            }

        } )) { // end of inner class
            // Registered anomaly types start disabled; registerAll re-enables only the test shape
            // generator's types.
            anomalyType.setEnabled( false );
            // Only anomaly types that registered successfully become visible through
            // getAnomalyTypes and getAnomalyType.
            anomalyTypes.put( anomalyType.getId(), anomalyType );
        }
    }

    /**
     * Order matters only where names collide, because register keeps the first factory; each
     * verifier's anomaly types are registered right after that verifier.
     */
    private void registerAll()
    {
        // The factory for "SemanticAnalyzer" ignores both configuration and parent and builds a
        // new traverser on each call.
        register( new ComponentFactory() { // inner class

            public NdVerifierComponent create( NdStaticVerifierImpl.Configuration configuration,
                                               NdVerifierComponent parent )
            {
                return new NdModelAstPromRulesProjectTraverser();
            }

            public String getComponentName()
            {
                return "SemanticAnalyzer";
            }

        } ); // end of inner class

        // Anomaly types supported by the traverser, each registered under its own id.
        for( int i = 0; i < NdModelAstPromRulesProjectTraverser.SUPPORTED_ANOMALIES.length; i++ ) {
            registerAnomaly( NdModelAstPromRulesProjectTraverser.SUPPORTED_ANOMALIES[i] );
        }

        register( new ComponentFactory() { // inner class

            public NdVerifierComponent create( NdStaticVerifierImpl.Configuration configuration,
                                               NdVerifierComponent parent )
            {
                // Each call builds a fresh forward analyzer with its own strategy instance, so no
                // two analyzers share a strategy object.
                return new NdForwardAnalyzer( configuration, new NdReachingDefinitionsStrategy(), true );
            }

            public String getComponentName()
            {
                return "ReachingDefinitionsStrategy";
            }

        } ); // end of inner class

        register( new ComponentFactory() { // inner class

            public NdVerifierComponent create( NdStaticVerifierImpl.Configuration configuration,
                                               NdVerifierComponent parent )
            {
                // Unlike the analyzer above, this verifier takes no constructor arguments, and its
                // factory ignores both inputs.
                return new NdReachingDefinitionsVerifier();
            }

            public String getComponentName()
            {
                return "ReachingDefinitionsVerifier";
            }

        } ); // end of inner class

        for( int i = 0; i < NdReachingDefinitionsVerifier.SUPPORTED_ANOMALIES.length; i++ ) {
            registerAnomaly( NdReachingDefinitionsVerifier.SUPPORTED_ANOMALIES[i] );
        }

        register( new ComponentFactory() { // inner class

            public NdVerifierComponent create( NdStaticVerifierImpl.Configuration configuration,
                                               NdVerifierComponent parent )
            {
                // Same forward analyzer as for reaching definitions, but with constant propagation
                // and false as the third argument.
                return new NdForwardAnalyzer( configuration, new NdConstantPropagationStrategy(), false );
            }

            public String getComponentName()
            {
                return "ConstantPropagationStrategy";
            }

        } ); // end of inner class

        register( new ComponentFactory() { // inner class

            public NdVerifierComponent create( NdStaticVerifierImpl.Configuration configuration,
                                               NdVerifierComponent parent )
            {
                // Live variables use the backward analyzer rather than the forward one.
                return new NdBackwardAnalyzer( configuration, new NdLiveVariablesStrategy() );
            }

            public String getComponentName()
            {
                return "LiveVariablesStrategy";
            }

        } ); // end of inner class

        register( new ComponentFactory() { // inner class

            public NdVerifierComponent create( NdStaticVerifierImpl.Configuration configuration,
                                               NdVerifierComponent parent )
            {
                return new NdLiveVariablesVerifier();
            }

            public String getComponentName()
            {
                return "LiveVariablesVerifier";
            }

        } ); // end of inner class

        for( int i = 0; i < NdLiveVariablesVerifier.SUPPORTED_ANOMALIES.length; i++ ) {
            registerAnomaly( NdLiveVariablesVerifier.SUPPORTED_ANOMALIES[i] );
        }

        register( new ComponentFactory() { // inner class

            public NdVerifierComponent create( NdStaticVerifierImpl.Configuration configuration,
                                               NdVerifierComponent parent )
            {
                // Split consistency, monotonic propagation, query and symbolic evaluation all use
                // NdSplitConsistencyAnalyzer and differ only in the strategy they pass.
                return new NdSplitConsistencyAnalyzer( configuration, new NdSplitConsistencyStrategy() );
            }

            public String getComponentName()
            {
                return "SplitConsistencyStrategy";
            }

        } ); // end of inner class

        register( new ComponentFactory() { // inner class

            public NdVerifierComponent create( NdStaticVerifierImpl.Configuration configuration,
                                               NdVerifierComponent parent )
            {
                return new NdSplitConsistencyVerifier();
            }

            public String getComponentName()
            {
                return "SplitConsistencyVerifier";
            }

        } ); // end of inner class

        for( int i = 0; i < NdSplitConsistencyVerifier.SUPPORTED_ANOMALIES.length; i++ ) {
            registerAnomaly( NdSplitConsistencyVerifier.SUPPORTED_ANOMALIES[i] );
        }

        register( new ComponentFactory() { // inner class

            public NdVerifierComponent create( NdStaticVerifierImpl.Configuration configuration,
                                               NdVerifierComponent parent )
            {
                return new NdRulesetSemanticVerifier();
            }

            public String getComponentName()
            {
                return "RulesetSemanticVerifier";
            }

        } ); // end of inner class

        for( int i = 0; i < NdRulesetSemanticVerifier.SUPPORTED_ANOMALIES.length; i++ ) {
            registerAnomaly( NdRulesetSemanticVerifier.SUPPORTED_ANOMALIES[i] );
        }

        register( new ComponentFactory() { // inner class

            public NdVerifierComponent create( NdStaticVerifierImpl.Configuration configuration,
                                               NdVerifierComponent parent )
            {
                // The monotonic strategy reuses NdSplitConsistencyAnalyzer rather than a forward
                // or backward analyzer.
                return new NdSplitConsistencyAnalyzer( configuration, new NdMonotonicPropagationStrategy() );
            }

            public String getComponentName()
            {
                return "MonotonicityPropagationStrategy";
            }

        } ); // end of inner class

        register( new ComponentFactory() { // inner class

            public NdVerifierComponent create( NdStaticVerifierImpl.Configuration configuration,
                                               NdVerifierComponent parent )
            {
                return new NdLoopConsistencyVerifier();
            }

            public String getComponentName()
            {
                return "LoopConsistencyVerifier";
            }

        } ); // end of inner class

        for( int i = 0; i < NdLoopConsistencyVerifier.SUPPORTED_ANOMALIES.length; i++ ) {
            registerAnomaly( NdLoopConsistencyVerifier.SUPPORTED_ANOMALIES[i] );
        }

        register( new ComponentFactory() { // inner class

            public NdVerifierComponent create( NdStaticVerifierImpl.Configuration configuration,
                                               NdVerifierComponent parent )
            {
                return new NdRulesetDependencyPathVerifier();
            }

            public String getComponentName()
            {
                return "RulesetDependencyPathVerifier";
            }

        } ); // end of inner class

        for( int i = 0; i < NdRulesetDependencyPathVerifier.SUPPORTED_ANOMALIES.length; i++ ) {
            registerAnomaly( NdRulesetDependencyPathVerifier.SUPPORTED_ANOMALIES[i] );
        }

        register( new ComponentFactory() { // inner class

            public NdVerifierComponent create( NdStaticVerifierImpl.Configuration configuration,
                                               NdVerifierComponent parent )
            {
                return new NdShapeBuilder();
            }

            public String getComponentName()
            {
                return "ShapeBuilder";
            }

        } ); // end of inner class

        register( new ComponentFactory() { // inner class

            public NdVerifierComponent create( NdStaticVerifierImpl.Configuration configuration,
                                               NdVerifierComponent parent )
            {
                return new NdSplitCoverageVerifier();
            }

            public String getComponentName()
            {
                return "SplitCoverageVerifier";
            }

        } ); // end of inner class

        for( int i = 0; i < NdSplitCoverageVerifier.SUPPORTED_ANOMALIES.length; i++ ) {
            registerAnomaly( NdSplitCoverageVerifier.SUPPORTED_ANOMALIES[i] );
        }

        register( new ComponentFactory() { // inner class

            public NdVerifierComponent create( NdStaticVerifierImpl.Configuration configuration,
                                               NdVerifierComponent parent )
            {
                // Returns the parent it is given rather than a new object, so "QueryRoot" resolves
                // to whatever component the caller passes in, and to null if that is null.
                return parent;
            }

            public String getComponentName()
            {
                return "QueryRoot";
            }

        } ); // end of inner class

        register( new ComponentFactory() { // inner class

            public NdVerifierComponent create( NdStaticVerifierImpl.Configuration configuration,
                                               NdVerifierComponent parent )
            {
                // The cast requires the configuration to be a QueryConfigurator; any other
                // Configuration throws ClassCastException here. getModel returns the formula
                // stored by that configurator's configure call, or null before it.
                NdQueryFormula formula
                        = ((QueryConfigurator)configuration).getModel();
                // The query strategy is built from the model on each call, so each analyzer gets
                // its own strategy for the current formula.
                return new NdSplitConsistencyAnalyzer( configuration, new QueryStrategy( formula ) );
            }

            public String getComponentName()
            {
                return "QueryStrategy";
            }

        } ); // end of inner class

        register( new ComponentFactory() { // inner class

            public NdVerifierComponent create( NdStaticVerifierImpl.Configuration configuration,
                                               NdVerifierComponent parent )
            {
                // Requires parent to be an NdSplitConsistencyAnalyzer whose strategy is a
                // QueryStrategy, as built by the "QueryStrategy" factory; otherwise one of the
                // casts throws ClassCastException. The verifier therefore works on the same
                // strategy object as that analyzer.
                return new QueryVerifier( (QueryStrategy)((NdSplitConsistencyAnalyzer)parent)
                        .getStrategy() );
            }

            public String getComponentName()
            {
                return "QueryVerifier";
            }

        } ); // end of inner class

        register( new ComponentFactory() { // inner class

            public NdVerifierComponent create( NdStaticVerifierImpl.Configuration configuration,
                                               NdVerifierComponent parent )
            {
                // Symbolic evaluation also runs inside a split consistency analyzer;
                // TestShapeGenerator is registered next with its own anomaly types.
                return new NdSplitConsistencyAnalyzer( configuration, new NdSymbolicEvaluatorStrategy() );
            }

            public String getComponentName()
            {
                return "SymbolicEvaluatorStrategy";
            }

        } ); // end of inner class

        register( new ComponentFactory() { // inner class

            public NdVerifierComponent create( NdStaticVerifierImpl.Configuration configuration,
                                               NdVerifierComponent parent )
            {
                return new NdTestShapeGenerator();
            }

            public String getComponentName()
            {
                return "TestShapeGenerator";
            }

        } ); // end of inner class

        // These anomaly types are registered like the others and then enabled.
        for( int i = 0; i < NdTestShapeGenerator.SUPPORTED_ANOMALIES.length; i++ ) {
            registerAnomaly( NdTestShapeGenerator.SUPPORTED_ANOMALIES[i] );
            // Runs after registerAnomaly, so it overrides the false just set; it runs even when
            // the id clashed and the type was not recorded.
            NdTestShapeGenerator.SUPPORTED_ANOMALIES[i].setEnabled( true );
        }

    }

    /**
     * Adds the factory under its component name unless that name is taken and returns true only
     * for a new entry; registerAnomaly relies on that result to decide whether to record the
     * anomaly type.
     */
    public boolean register( ComponentFactory factory )
    {
        String name = factory.getComponentName();
        // Names are compared by String equality through the HashMap, so names that differ only in
        // case are separate entries.
        if( !factories.containsKey( name ) ) {
            factories.put( name, factory );
            return true;
        }
        return false;
    }

    /**
     * Looks up the factory by name and lets it build the component, passing the configuration and
     * parent through; an unknown name returns null rather than throwing.
     */
    public NdVerifierComponent createComponent( NdStaticVerifierImpl.Configuration configuration,
                                                NdVerifierComponent component,
                                                String name )
    {
        ComponentFactory factory = (ComponentFactory)factories.get( name );
        if( factory != null ) {
            return factory.create( configuration, component );
        }
        return null;
    }

    /**
     * Return all registered anomaly types.
     */

    public List getAnomalyTypes()
    {
        // Builds a new list on each call, so callers can change it without touching the registry;
        // its order derives from HashMap iteration and carries no meaning.
        List anomalies = new ArrayList( anomalyTypes.size() );
        int i = 0;
        for( Iterator iter = anomalyTypes.values().iterator(); iter.hasNext(); ) {
            anomalies.add( i, iter.next() );
        }
        return anomalies;
    }

    /**
     * Return the anomaly type that corresponds to the specified anomaly id.
     *
     * @param id anomaly type id
     *
     * @return anomaly type with the specified id
     */

    public NdAnomalyType getAnomalyType( String id )
    {
        // Returns null for an id that was never recorded, including one dropped because it clashed
        // with an existing component name.
        return (NdAnomalyType)anomalyTypes.get( id );
    }

    /**
     * Pairs a component name with a way to build the component; create receives the active
     * configuration and the parent component, which some factories use and others ignore.
     */
    interface ComponentFactory { // inner class

        NdVerifierComponent create( NdStaticVerifierImpl.Configuration configuration,
                                    NdVerifierComponent parent
        );

        String getComponentName();

    } // end of inner class

} // End of NdComponentRegistry
