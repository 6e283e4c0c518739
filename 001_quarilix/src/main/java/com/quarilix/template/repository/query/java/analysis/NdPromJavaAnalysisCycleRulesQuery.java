package com.quarilix.template.repository.query.java.analysis;

import com.quarilix.template.repository.objects.rules.NdPromSrlMemberProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.util.NdArray;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdComparable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * Analysis query that finds cycles of rules that trigger one another.
 */
public class NdPromJavaAnalysisCycleRulesQuery extends NdPromJavaAnalysisDependentRulesQuery
{
  /**
   * Creates a new <code>NdPromJavaAnalysisCycleRulesQuery</code> object
   *
   * @param manager The query manager linked to this query
   */
  public NdPromJavaAnalysisCycleRulesQuery( NdRomQueryManager manager )
    throws NdRomQueryException
  {
    super( manager );

    setName( "cycleRules" );

    setShortDescription( NdStrings.getString( "cycleRulesShortDescription" ) );

    setDescription( NdStrings.getString( "cycleRulesDescription" ) );
  }

  /**
   * Depth-first search for trigger paths leading from
   * <code>nextRule</code> back to <code>start</code>.
   */
  private void findCycles( NdPromSrlRule start,
                           NdPromSrlRule nextRule,
                           Vector        cycles,
                           Stack         currCycle,
                           Hashtable     triggered
                         )
  {
    // Pushing here and popping at the end keeps currCycle equal to the path from start to
    // nextRule. The depth is at most the number of rules, because a rule already on the path is
    // never pushed again.
    currCycle.push( nextRule );

    //Determine all rule children
    Hashtable successors = (Hashtable)triggered.get( nextRule );

    // A rule with no entry in triggered has no successors and ends this path.
    if ( successors != null )
    {
      //Scan successors for a cycle
      Enumeration selectors = successors.keys();

      while ( selectors.hasMoreElements() )
      {
        NdPromSrlRule successor = (NdPromSrlRule)selectors.nextElement();

        //If successor is original rule a cycle has been found
        if ( successor.equals( start ) )
        {
          // The stack bottom is start, so a size of 1 means start triggers itself, and that case
          // is not reported. For A→B→A the stack is [A,B] and the stored cycle is [A,B,A].
          if ( currCycle.size() > 1 )
          {
            //Add cycle to vector of cycles
            Vector cycle = (Vector)currCycle.clone();

            cycle.addElement( successor );
            cycles.addElement( cycle );
          }
        }
        else if ( currCycle.search( successor ) > -1 )
        {
            //A cycle does not start from the current node
            //so we ignore it (cycles will be determined in
            //context of other nodes in the graph).
        }
        else
        {
          //Continue search for cycles
          findCycles( start, successor, cycles, currCycle, triggered );
        }
      }
    }

    //Pop current rule from cycle stack
    currCycle.pop();
  }

  /**
   * Vectors of cycles are used to build
   * RuleCycle groups of rules, one group
   * for each rule that starts a cycle.
   *
   * @param rules The rules to search
   * @param triggered The rules triggered by each rule
   * @return the cycle groups sorted by size
   */
  private NdArray buildCycleGroups( NdPromSrlRule [] rules,
                                    Hashtable        triggered
                                  )
  {
    // Groups are kept in ascending order of size through RuleCycle.compareTo.
    NdArray cycleVecList = new NdArray();
 
    for ( int i = 0; i < rules.length; i++ )
    {
      //Find cycles for this node
      Vector cycleVec = new Vector();

      // RuleCycle ignores repeated adds, so a rule found in several cycles appears in this group
      // once.
      RuleCycle cycle = new RuleCycle();

      Stack currCycle = new Stack();

      // Passing the same rule as start and nextRule makes the start rule the bottom of the stack.
      findCycles( rules[i], rules[i], cycleVec, currCycle, triggered );

      //If cycles were found add them to vector list
      if ( cycleVec.size() > 0 )
      {
        //Copy found cycles into list
        cycle.add( rules[i] );

        // All cycles through rules[i] merge into one group, headed by rules[i].
        for ( int j = 0; j < cycleVec.size(); j++ )
        {
          Vector cycleLinks = (Vector)cycleVec.elementAt( j );

          for ( int k = 0; k < cycleLinks.size(); k++ )
          {
            cycle.add( cycleLinks.elementAt( k ) );
          }
        }

        //Sort the cycle vectors according to cycle sizes.
        cycleVecList.addSorted( cycle );

      }
    }

    return cycleVecList; //may have duplicate rules
  }

  /**
   * This method removes every cycle group whose rules are all
   * contained in a group that comes before it in the list.
   *
   * @param cycleVecList The cycle groups
   */
  private void removeSubsumed( NdArray cycleVecList )
  {
    // Since the list is sorted ascending, a later group that fits inside an earlier one has the
    // same rules. For A→B→A, the group from A is [A,B] and the group from B is [B,A]. The second
    // is removed.
    for ( int i = 0; i < cycleVecList.count(); i++ )
    {
      RuleCycle one = (RuleCycle)cycleVecList.get( i );

      // count() is re-read on each pass, because deletions shrink the list.
      for ( int j = i + 1; j < cycleVecList.count(); j++ )
      {
        RuleCycle two = (RuleCycle)cycleVecList.get( j );

        if ( two.containsAll( one ) )
        {
          cycleVecList.del( j );

          // del shifts later groups down by one, so index j must be checked again.
          j--; //Be wary of element being removed
        }
      }
    }
  }


  /**
   * This lists, for each rule, the properties it writes that another cycle rule reads. Every rule
   * must have an entry in rulesWrittenProps.
   */
  private String describeCycleProperties( NdPromSrlRule [] rules )
  {
      Hashtable rulesProps = new Hashtable();

      //Look through the rules written properties
      //to see the properties read by other rules.
      for ( int i = 0; i < rules.length; i++ )
      {
          Vector allWritten = (Vector)rulesWrittenProps.get( rules[i] );

          Enumeration properties = allWritten.elements();

          while ( properties.hasMoreElements() )
          {
              NdPromSrlMemberProperty property = (NdPromSrlMemberProperty)properties.nextElement();

              ObjectPropertyKey key = new ObjectPropertyKey( property.getSrlExpression(), property.getPropertyName() );

              //Get all read properties for this object property
              Hashtable allRead = (Hashtable)allReadProperties.get( key );

              if ( allRead != null )
              {
                  for ( int j = 0; j < rules.length; j++ )
                  {
                      // The check j != i keeps a rule that reads its own written property from
                      // being listed.
                      if ( ( j != i ) && allRead.containsKey( rules[j] ) )
                      {
                          //Register rule reading property set by
                          //first rule that is being compared.
                          Vector readProperties = (Vector)rulesProps.get( rules[i] );

                          if ( readProperties == null )
                          {
                              readProperties = new Vector();

                              rulesProps.put( rules[i], readProperties );
                          }

                          // A property is listed once per rule, even when several other rules read
                          // it.
                          if ( !readProperties.contains( property ) )
                          {
                              readProperties.addElement( property );
                          }
                      }
                  }
              }
          }
      }

      // The description has one line per rule that has properties, for example "\nR1[p][q],
      // \nR2[r]". Properties print through their toString.
      String descr = "";

      for ( int i = 0; i < rules.length; i++ )
      {
          NdPromSrlRule rule = rules[i];

          Vector properties = (Vector)rulesProps.get( rule );

          if ( properties != null )
          {
              Enumeration propertyEnum = properties.elements();

              //Append rule name to description
              descr += "\n" + rule.getName();

              while ( propertyEnum.hasMoreElements() )
              {
                  NdPromSrlMemberProperty property = (NdPromSrlMemberProperty)propertyEnum.nextElement();

                  descr += "[" + property + "]";
              }

              if ( i < rules.length - 1 )
              {
                  descr += ", ";
              }
          }
      }

      return descr;
  }


  protected void runQueryOnRuleset( NdPromSrlRuleset ruleset,
                                    Vector           result
                                  )
    throws NdRomQueryException
  {
      //Get rules for this ruleset
      NdPromSrlRule [] rules = getRulesFromRuleset( ruleset );

      NdArray cycleVecList = buildCycleGroups( rules, getRulesTriggered( rules ) );

      //Remove duplicate cycle groups. Each group is
      //compared pair-wise with every group after it.
      removeSubsumed( cycleVecList );

      //For each cycle group add a conflict item
      for ( int i = 0; i < cycleVecList.count(); i++ )
      {
          //For each vector of found cycles add an issue item
          RuleCycle cycle = (RuleCycle)cycleVecList.get( i );

          //Move rules into array
          Vector cycleVec = cycle.getRules();

          NdPromSrlRule [] cycleRules = new NdPromSrlRule[ cycleVec.size() ];

          cycleVec.copyInto( cycleRules );

          //Collect information about the caused triggers
          String details = NdStrings.formatString( "CycleRulesDetails",describeCycleProperties( cycleRules ) );

          //Add conflict
          result.addElement( new RuleConflictItem( ruleset, cycleRules, getDescription(), details ) );
      }
  }


  /**
   * Ordering is by rule count alone, so two groups of equal size compare as 0.
   */
  private static class RuleCycle implements NdComparable
  {
      private Vector    rules;

      private Hashtable lookup;

      RuleCycle()
      {
          this.rules  = new Vector();

          this.lookup = new Hashtable();
      }

      public int compareTo( NdComparable comparable)
      {
          NdBaseObject.advAssert( comparable instanceof RuleCycle );

          RuleCycle cycle = (RuleCycle)comparable;

          //Determine if smaller or bigger in size
          return (rules.size() - cycle.rules.size());
      }

      /**
       * The lookup makes adds idempotent and keeps first-insertion order. For example, add(A),
       * add(B), add(A) gives [A,B].
       */
      void add( Object rule )
      {
          if ( lookup.get( rule ) == null )
          {
              lookup.put( rule, rule );

              rules.addElement( rule );
          }
      }

      Vector getRules()
      {
          return rules;
      }

      boolean contains( Object rule )
      {
          return lookup.get( rule ) != null;
      }

      //True if every rule of this cycle is in the given cycle
      boolean containsAll( RuleCycle cycle )
      {
          // An empty cycle is contained in every cycle, so this returns true for it.
          boolean doesContain = true;

          for ( int i = 0; i < rules.size(); i++ )
          {
              if ( !cycle.contains( rules.elementAt( i ) ) )
              {
                  doesContain = false;

                  break;
              }
          }

          return doesContain;
      }


  }

}
