package com.quarilix.template.metaphor.decgraph;

import com.quarilix.dynobj.NdDynObjIndexedProperty;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.NdDynObjProperty;
import com.quarilix.util.NdValueException;
import com.quarilix.util.NdWrappedRuntimeException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A decision model contains variable definitions together with the actions that
 * lead to decisions based on values of those variables.
 */
public class DecisionModel
     extends AbstractDecisionLoader {// {{{

   /**
    * Performs the tasks required to discover and expose the key elements of a
    * model, such as its variable definitions, keys, values, etc. As information
    * is discovered, the get* methods provide access.
    */
   protected void loadDefinitions()
   {// {{{
      // DATA-DICTIONARY takes precedence: when it is present, DecisionArea is not read at all.
      // With neither, no variables are registered and the model is marked invalid below.
      NdDynObjObject defs;

      if ( getModel().hasPropertyValue( "DATA-DICTIONARY" ) )
        {// {{{
         try
           {// {{{
            defs = (NdDynObjObject) getModel().getPropertyValue( "DATA-DICTIONARY" );

            registerVariables( defs, "VARIABLE", "Label" );
            loadLabels( defs, "ACTIONS", "Label" );
           }// }}}
         catch ( Exception ex )
           {// {{{
            throw new NdWrappedRuntimeException( ex );
           }// }}}
        }// }}}
      else if ( getModel().hasPropertyValue( "DecisionArea" ) )
        {// {{{
           try
        {// {{{
         defs = (NdDynObjObject) getModel().getPropertyValue( "DecisionArea" );

         // All three key classes share the same registries. Their data type comes from the class
         // name in getDataType, not from a property.
         registerVariables( defs, "NumericKey", "ShortName" );
         registerVariables( defs, "AlphaNumericKey", "ShortName" );
         registerVariables( defs, "CategoricalKey", "ShortName" );
         // Scenario names become the labels, replacing whatever labels held before.
         loadLabels( defs, "Scenario", "Name" );
        }// }}}
           catch ( Exception ex )
         {// {{{
            throw new NdWrappedRuntimeException( ex );
         }// }}}
        }// }}}

      // variables is created by reset(), so it is empty unless registerVariables found something.
      if ( getVariables().length == 0 )
        {// {{{
         setValid( false );
         setErrorMessage( NdStrings.getString( "NoDataDefinitions" ) );
        }// }}}
      else
        {// {{{
         NdDynObjObject[] temp = getVariables();
         // Every variable is checked. Once valid is cleared it stays false, and the message names
         // the last variable with an unrecognised type.
         for ( int i = 0; i < temp.length; i++ )
        {// {{{
           try
         {// {{{
            if ( !isValidDataType( getDataType( temp[i] ) ) )
              {// {{{
                 setValid( false );
                 setErrorMessage( NdStrings.formatWithArg( "InvalidDataType", getKey(temp[i]) ) );
              }// }}}
         }// }}}
           catch ( Exception ex )
         {// {{{
            throw new NdWrappedRuntimeException( ex );
         }// }}}
        }// }}}
        }// }}}
   }// }}}

   /**
    * Get the registered variable declarations.
    * @return an array of variables
    */
   public NdDynObjObject[] getVariables()
   {// {{{
      // Returns a copy, so callers can't change the registry through the array.
      NdDynObjObject[] temp = new NdDynObjObject[variables.size()];
      variables.copyInto( temp );
      return temp;
   }// }}}

   /**
    * Get the objects collected while reading labels and category values
    * (actions, scenarios and categories).
    * @return an array of action descriptions
    */
   public NdDynObjObject[] getActions()
   {// {{{
      // Holds every object collectValues read, including the CATEGORY entries of string variables,
      // not only actions.
      NdDynObjObject[] temp = new NdDynObjObject[actions.size()];
      actions.copyInto( temp );
      return temp;
   }// }}}

   /**
   * Get the data type of a variable.  Variables of class 'NumericKey' are
   * always integers; other key classes are strings.
   * @return A string value of the data type: 'string float integer' or the
   * variable's 'DataType' property.
   */
   public String getDataType( NdDynObjObject variable )
     throws NdValueException
   {// {{{
      String varname;
      String type = "";

      // A float key overrides DataType only for VARIABLE objects; a NumericKey stays integer even
      // if promoted.
      if ( variable.getDynObjClass().getName().equals( "VARIABLE" ) )
        {// {{{
         // Float keys are stored in identifier form, so the lookup goes through the variable's
         // key, not its label.
         varname = getKey(variable);
         if ( floatKeys.contains( varname ) )
           type = "float";
         else
           type = variable.getPropertyValueAsString( "DataType" );
        }// }}}
      else if ( variable.getDynObjClass().getName().equals( "NumericKey" ) )
        {// {{{
         type = "integer";
        }// }}}
      else
        type = "string";

      return type;
   }// }}}

   /**
   * Get the key associated with this variable, an identifier derived from
   * its label.
   * @return A string value of the key.
   */
   public String getKey( NdDynObjObject variable )
   {// {{{
      // Null for a variable that was never registered.
      return (String)keyByVariable.get(variable);
   }// }}}

   /**
   * Set the key associated with a variable.
   */
   public void setKey( NdDynObjObject variable, String key )
   {// {{{
      // Once the key associated with a given variable
      // is known to be a float, the new key is a float too.
      if ( isFloatKey( getKey(variable) ) )
          addFloatKey( toIdentifier( key ) );
      // The key is stored in identifier form; for example, label 'Model.3' gets key 'Model_3'.
      keyByVariable.put( variable, toIdentifier( key ) );
   }// }}}

   /**
   * Is the given key known to hold float values?
   * @return An indication of whether the key is a float key.
   */
   public boolean isFloatKey( String key )
   {// {{{
      return floatKeys.contains( key );
   }// }}}

   /**
   * Does the variable having the given key has labeled values?
   * @return an indication of whether labeled values exist for the given variable.
   */
   public boolean hasValues( String key )
   {// {{{
      return valuesByKey.containsKey( key );
   }// }}}

   /**
   * Get labels to use for decisions about actions to be taken with respect to
   * the recorded model.
   * @return An array of labels.
   */
   public String[] getLabels()
   {// {{{
      String[] temp = new String[labels.size()];
      labels.copyInto( temp );
      return temp;
   }// }}}

   /**
   * Get the values defined for a given variable.
   * @return an array of values for a given variable.
   */
   public String[] getCategories( NdDynObjObject forVariable )
   {// {{{
      // Null, not an empty array, when the variable is not a string variable or had no CATEGORY
      // values.
      return categoriesByVariable.containsKey(forVariable)
      ? (String[]) categoriesByVariable.get(forVariable)
         : null;
   }// }}}

   /**
   * Find a variable given its dynamic name.
   * @return the appropriate variable or null.
   */
   public NdDynObjObject findVariable( String name )
   {// {{{
      // Looks up by label first, so a key such as 'Model_3' misses here when the label was
      // 'Model.3'.
      NdDynObjObject result = (NdDynObjObject) variablesByKey.get( name );

      // Hashtable.contains tests values, which are the keys, so the scan below runs only when a
      // match is known to exist.
      if ( result == null
        && keyByVariable.contains( name ) )
        {// {{{
         for ( Enumeration e = keyByVariable.keys();
               e.hasMoreElements(); )
           if ( getKey( result = (NdDynObjObject) e.nextElement() )
                .equals( name ) )
              return result;
        }// }}}

      return result;
   }// }}}

   /**
   * Get the names that are not themselves used as keys.
   * @return A hashtable mapping each such name to the key of its variable.
   */
   public Hashtable getUnmatchedNames()
   {// {{{
      Hashtable result = new Hashtable(11, 1.0f);

      for ( Enumeration e = variablesByKey.keys();
            e.hasMoreElements(); )
        {// {{{
           String name = (String)e.nextElement();
           // Hashtable.contains checks values: a label is kept only when no variable has exactly
           // that string as its key. For example, 'Model.3' maps to 'Model_3', while a label 'Age'
           // with key 'Age' is left out.
           if ( !keyByVariable.contains( name ) )
          {// {{{
             NdDynObjObject variable =
          (NdDynObjObject)variablesByKey.get( name );
             result.put( name, (String)keyByVariable.get( variable ) );
          }// }}}
        }// }}}

      return result;
   }// }}}

   /**
   * Reset members to default state so another model can be processed.
   */
   protected void reset()
   {// {{{
      // Called from the superclass constructor, before this class's field initializers run. The
      // fields set here have no initializers and so keep these values; adding one such as '= null'
      // would undo this. labels and extraLabels are not cleared here.
      super.reset();
      variables = new Vector();
      actions = new Vector();
      integerKeys = new Vector();
      floatKeys = new Vector();
      categoriesByVariable = new Hashtable();
      valuesByKey = new Hashtable();
      keyByVariable = new Hashtable();
      variablesByKey = new Hashtable();
   }// }}}

   /**
    * Compares against the raw labels stored in integerKeys, not identifier keys. Each call copies
    * and scans the whole list.
    */
   protected boolean isIntegerKey( String key )
   {
      String[] list = getIntegerKeys();
      for ( int i = 0; i < list.length; i++ )
        {
           if ( list[i].equals( key ) )
             return true;
        }
      return false;
   }

   protected void addFloatKey( String key )
   {// {{{
      // Stored in identifier form to match getKey(); duplicates are ignored.
      String s = toIdentifier(key);
      if ( !floatKeys.contains( s ) )
          floatKeys.addElement( s );
   }// }}}

   protected void addValue( String forKey, String value )
   {// {{{
      Vector values;

      // Values keep first-seen order without duplicates; a null value is stored like any other.
      if ( hasValues(forKey) )
        {// {{{
           values = (Vector) valuesByKey.get(forKey);
           if ( !values.contains(value) )
         values.addElement(value);
        }// }}}
      else
        {// {{{
           values = new Vector();
           values.addElement(value);
           valuesByKey.put(forKey, values);
        }// }}}
   }// }}}

   /**
    * Returns the live table, not a copy.
    */
   protected Hashtable getValuesByKey()
   {// {{{
      return valuesByKey;
   }// }}}

   protected Vector getValues( String key )
   {// {{{
      // Null when no value was recorded for the key.
      return (Vector) getValuesByKey().get(key);
   }// }}}

   protected void addLabel( String label )
   {// {{{
      // Order of first appearance is kept; repeats are dropped.
      if ( !labels.contains(label) )
          labels.addElement(label);
   }// }}}

   protected void addExtraLabel( String label )
   {// {{{
      if ( !extraLabels.contains(label) )
          extraLabels.addElement(label);
   }// }}}

   protected String[] getExtraLabels()
   {// {{{
      String[] temp = new String[extraLabels.size()];
      extraLabels.copyInto( temp );
      return temp;
   }// }}}

   private void registerVariables( NdDynObjObject source,
                           String indexPropertyName,
                           String labelPropertyName )
   {// {{{
      try
        {// {{{
         // A class without the property registers nothing rather than failing.
         NdDynObjProperty property = source.getDynObjClass().lookupProperty(indexPropertyName);
         if ( null == property ) return;

         // An indexed property is registered element by element; otherwise its single value is the
         // only variable.
         if ( property instanceof NdDynObjIndexedProperty )
           {// {{{
              for ( int i = 0, n = source.getPropertyCount( indexPropertyName );
          i < n; i++ )
            registerVariable( (NdDynObjObject)source.getPropertyValue( indexPropertyName,
                                 i ),
                 labelPropertyName );
           }// }}}
         else
           {// {{{
              registerVariable( (NdDynObjObject) source.getPropertyValue(indexPropertyName), labelPropertyName );
           }// }}}
        }// }}}
      catch ( Exception ex )
        {// {{{
           throw new NdWrappedRuntimeException( ex );
        }// }}}
   }// }}}

   private void registerVariable( NdDynObjObject variable, String labelPropertyName )
   {// {{{
      Vector valueTemp;
      // Null entries are skipped.
      if ( null == variable )
      return;
      try
        {// {{{
         // The same label registered twice appears twice in variables, but variablesByKey keeps
         // only the later variable.
         variables.addElement( variable );
         variablesByKey.put( variable.getPropertyValueAsString( labelPropertyName ), variable );
         // The key must be set before getDataType, which finds float keys through it.
         setKey( variable , variable.getPropertyValueAsString( labelPropertyName ) );

         if ( getDataType( variable ).trim().equalsIgnoreCase("integer") )
           integerKeys.addElement( variable.getPropertyValueAsString( labelPropertyName ) );
         if ( getDataType(variable).trim().equalsIgnoreCase("string") )
        {// {{{
           // Reading categories also appends the CATEGORY objects to actions.
           valueTemp = collectValues( variable, "CATEGORY", "Value" );
           // Only a non-empty set is stored, so getCategories returns null rather than an empty
           // array.
           if ( valueTemp.size() > 0 )
          {// {{{
             String[] oneSet = new String [valueTemp.size()];
             valueTemp.copyInto( oneSet );
             categoriesByVariable.put( variable, oneSet );
          }// }}}
        }// }}}
        }// }}}
      catch ( Exception ex )
        {// {{{
         throw new NdWrappedRuntimeException( ex );
        }// }}}
   }// }}}

   private boolean isValidDataType( String dataType )
   {// {{{
      // Case-insensitive, with no trimming here, unlike the checks in registerVariable.
      if ( !(dataType.equalsIgnoreCase("integer")
         || dataType.equalsIgnoreCase("float")
         || dataType.equalsIgnoreCase("string")
         || dataType.equalsIgnoreCase("triad-categories") ) )
          return false;
      else
          return true;
   }// }}}

   private void loadLabels( NdDynObjObject source,
                            String indexPropertyName,
                            String labelPropertyName )
   {// {{{
      // Replaces the vector, so labels added before this call are lost; labels added afterwards
      // append to the result.
      this.labels = collectValues( source,
                   indexPropertyName,
                   labelPropertyName );
   }// }}}

   private Vector collectValues( NdDynObjObject source,
                         String indexPropertyName,
                         String valuePropertyName )
   {// {{{
      Vector result = new Vector();
      NdDynObjObject aValue = null;
      // A missing property yields an empty result, not an error.
      NdDynObjProperty property = source.getDynObjClass().lookupProperty(indexPropertyName);
      if ( null == property ) return result;

      try
        {// {{{
           if ( property instanceof NdDynObjIndexedProperty )
             {// {{{
            for ( int i = 0, n = source.getPropertyCount(indexPropertyName);
                  i < n; i++ )
              {// {{{
                 aValue = (NdDynObjObject) source.getPropertyValue(indexPropertyName, i);
                 // Every object read is recorded in actions, whatever the caller uses the values
                 // for.
                 actions.addElement( aValue );
                 result.addElement( aValue.getPropertyValueAsString(valuePropertyName) );
              }// }}}
             }// }}}
           else
             {// {{{
            aValue = (NdDynObjObject) source.getPropertyValue( indexPropertyName );
            actions.addElement( aValue );
            result.addElement( aValue.getPropertyValueAsString( valuePropertyName ) );
             }// }}}
         return result;
        }// }}}
      catch ( Exception ex )
        {// {{{
           throw new NdWrappedRuntimeException( ex );
        }// }}}
   }// }}}

   private String[] getIntegerKeys()
   {// {{{
      String[] temp = new String[integerKeys.size()];
      integerKeys.copyInto( temp );
      return temp;
    }// }}}

   /**
    * These three are initialised here, after reset() has already run from the superclass
    * constructor.
    */
   private Vector labels = new Vector();
   private Vector extraLabels = new Vector();
   private Hashtable valuesByKey = new Hashtable();
   private Hashtable variablesByKey;

   private Vector variables;
   private Vector actions;
   private Vector integerKeys;
   private Hashtable keyByVariable;
   private Vector floatKeys;
   private Hashtable categoriesByVariable;
}// }}}
