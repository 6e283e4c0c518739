/*
 * Extends the decision model by reading the model's STRATEGY entries and walking each strategy's
 * tree of nodes after the base definitions are loaded. Each strategy is kept in order and given an
 * identifier label. The walk then visits nested NODE entries depth first, children before the node
 * itself, gathering condition values per decision key, promoting integer keys to float keys when a
 * condition value has a decimal point, and adding action labels. All results land in the state
 * held by DecisionModel, so its getters expose them once load() returns.
 */
package com.quarilix.template.metaphor.decgraph;

import com.quarilix.dynobj.NdDynObjIndexedProperty;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.NdDynObjProperty;
import com.quarilix.util.NdWrappedRuntimeException;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A decision model that also reads the strategies of the model and walks
 * their nodes to collect condition values, float keys and action labels.
 */
public class StrategyGraph
   extends DecisionModel
{// {{{

    /**
     * Calls the base loading first so that the variables and integer keys it registers exist
     * before conditions are checked against them; float keys found later in the walk come after
     * the base class has already checked data types.
     */
    @Override
    protected void loadDefinitions()
    {
        NdDynObjProperty property;
        super.loadDefinitions();
        try
        {
            // Without any STRATEGY, returning here also skips the name and description defaults
            // and the node walk below.
            if ( !getModel().hasPropertyValue("STRATEGY") )
                return;

// BEGIN IS INDEXED OK ?{{{
            if ( 0 < getModel().getPropertyCount("STRATEGY") )
            {
                property = getModel().getDynObjClass().lookupProperty("STRATEGY");
                // An indexed property holds several strategies read by position; otherwise one
                // strategy object is read directly.
                if ( property instanceof NdDynObjIndexedProperty )
                {
                    for ( int i = 0, n = getModel().getPropertyCount("STRATEGY");
                          i < n; i++ )
                        addStrategy( (NdDynObjObject)
                getModel().getPropertyValue("STRATEGY", i) );
                }
                else
                    addStrategy( (NdDynObjObject) getModel().getPropertyValue( "STRATEGY") );
            }
// END -------- IS INDEXED OK ?}}}

        }
        catch ( Exception ex )
        {
            throw new NdWrappedRuntimeException( ex );
        }

        // The project falls back to the default when null or empty, while application and
        // description fall back only when null, so an empty application or description string is
        // kept.
        if ( null == getProject()
             || 0 == getProject().length() )
            setProject( defaultName );
        if ( null == getApplication() )
            setApplication( defaultName );
        if ( null == getDescription() )
            setDescription( defaultDescription );

        walkStrategies();
    }

    public NdDynObjObject[] getStrategies()
    {
        NdDynObjObject[] temp = new NdDynObjObject[strategies.size()];
        strategies.copyInto( temp );
        return temp;
    }

    /**
     * Returns null for a node that was never labelled; within this class only addStrategy labels
     * nodes, so only strategy roots have labels.
     */
    public String getNodeLabel( NdDynObjObject node )
    {
        return (String)labelsByNode.get(node);
    }

    /**
     * The stored label is its toIdentifier form, so labels differing only in characters that
     * toIdentifier replaces end up with the same stored value.
     */
    public void setNodeLabel( NdDynObjObject node, String label )
    {
        labelsByNode.put( node, toIdentifier(label) );
    }

    /**
     * The base constructor calls reset, so this override is what creates these two fields before
     * the first load, and each load clears them along with the base state.
     */
    @Override
    protected void reset()
    {
        super.reset();
        strategies = new Vector();
        labelsByNode = new Hashtable();
    }

    private void walkStrategies()
    {
       NdDynObjObject[] subTrees = getStrategies();
       for ( int i = 0; i < subTrees.length; i++ )
           walkNodes( subTrees[i] );
    }

    /**
     * Recursion is post-order: every NODE below is walked before this node's own CONDITION and
     * ACTIONS, so labels from deeper nodes are added first.
     */
    private void walkNodes( NdDynObjObject node )
    {
        try
        {
// BEGIN WALK SUB-NODES {{{
          // Sub-nodes are walked before this node's own parts are handled.
          if ( node.hasPropertyValue("NODE")
               && 0 < node.getPropertyCount("NODE") )
          {
                NdDynObjProperty property = node.getDynObjClass().lookupProperty("NODE");
                if ( property instanceof NdDynObjIndexedProperty )
                {
                    for ( int i = 0,
                      n = node.getPropertyCount("NODE");
                      i < n; i++ )
                        walkNodes( (NdDynObjObject)
                    node.getPropertyValue("NODE", i) );
                }
                else
                    walkNodes( (NdDynObjObject)
                  node.getPropertyValue("NODE") );
          }
// END -------- WALK SUB-NODES }}}

// BEGIN COLLECT CONDITIONS {{{
            if ( node.hasPropertyValue("CONDITION") )
                  collectConditions( node );
// END -------- COLLECT CONDITIONS }}}
// BEGIN COLLECT ACTIONS {{{
            if ( node.hasPropertyValue("ACTIONS") )
                  collectActions( node );
// END -------- COLLECT ACTIONS }}}
        }
        catch ( Exception e0 )
        {
        }
    }

    /**
     * Nested CONDITION entries are handled before this container's own DecisionKey. For a key
     * registered as an integer, a value such as '2.5' contains a '.', so the key becomes a float
     * key, while '3' leaves it an integer. The key is checked as written, but addFloatKey stores
     * its toIdentifier form.
     */
    private void collectConditions( NdDynObjObject container )
    {
        String varname, value;
        try
        {
// BEGIN COLLECT CONDITIONS {{{
          // Nested conditions are collected before this condition's own parts.
          if ( container.hasPropertyValue("CONDITION")
               && 0 < container.getPropertyCount("CONDITION") )
          {
                NdDynObjProperty property = container.getDynObjClass().lookupProperty("CONDITION");
                if ( property instanceof NdDynObjIndexedProperty )
                {
                    for ( int i = 0,
                      n = container.getPropertyCount("CONDITION");
                      i < n; i++ )
                        collectConditions( (NdDynObjObject)
                    container.getPropertyValue("CONDITION", i) );
                }
                else
                    collectConditions( (NdDynObjObject)
                container.getPropertyValue("CONDITION") );
          }
// END -------- COLLECT CONDITIONS }}}
// BEGIN COLLECT VARIABLES, DATA TYPE, AND VALUES {{{
            if ( container.hasPropertyValue("DecisionKey") )
            {
                // Collect variable names
                varname = container.getPropertyValueAsString( "DecisionKey" );

                // Collect data types and values
                if ( isIntegerKey(varname)
                && container.hasPropertyValue("Value")
                && container.getPropertyValueAsString("Value")
                .indexOf(".") != -1 )
                    addFloatKey( varname );

                // A condition with no Value records null for its key, so the key still counts as
                // having values in hasValues.
                value = null;
                if ( container.hasPropertyValue("Value") )
                    value = container.getPropertyValueAsString("Value");
                addValue( varname, value );
            }
// END -------- COLLECT VARIABLES, DATA TYPE, AND VALUES }}}
        }
        catch ( Exception ex )
        {
        }
    }
    private void collectActions( NdDynObjObject container )
    {
        try
        {
// BEGIN COLLECT ACTIONS {{{
            NdDynObjObject actions =
            (NdDynObjObject) container.getPropertyValue( "ACTIONS" );
            // Only the Label of the ACTIONS object fetched here is read; addLabel ignores a label
            // already present.
            if ( actions.hasPropertyValue("Label") )
                addLabel( actions.getPropertyValueAsString("Label") );
// END -------- COLLECT ACTIONS }}}
        }
        catch ( Exception e0 )
        {
        }
    }

    /**
     * The strategy is stored even without a Label, in which case it is labelled with the
     * UnknownName text.
     */
    private void addStrategy( NdDynObjObject subTree )
    {
        strategies.addElement( subTree );
        String label;
        if ( subTree.hasPropertyValue("Label") )
        {
            try
            {
              label = subTree.getPropertyValueAsString("Label");
            }
            catch ( Exception ex )
            {
                throw new NdWrappedRuntimeException( ex );
            }
        }
        else
          label = NdStrings.getString( "UnknownName" );

        setNodeLabel( subTree, label );
    }

    /**
     * Used for the project and application when the model does not name them.
     */
    public static String defaultName =
            NdStrings.getString( "UnknownName" );
    public static String defaultDescription =
            NdStrings.getString( "NoDescription" );
    private Vector strategies;
    private Hashtable labelsByNode;
}// }}}
