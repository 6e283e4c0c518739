package com.quarilix.template.metaphor.decgraph;

import com.quarilix.dynobj.NdDynObjIndexedProperty;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.engines.rules.parser.ParserCharacters;
import com.quarilix.util.NdWrappedRuntimeException;

/**
 * Defines basic behavior for loading decision models: reading the model and
 * its identifying information and recording whether the model is valid.
 */
public abstract class AbstractDecisionLoader
{// {{{

   public AbstractDecisionLoader()
   {// {{{
      // reset() is overridable, so subclass overrides run here, before the subclass's own field
      // initializers.
      reset();
   }// }}}

   /**
   * Load the model from the given source, read the identifying information
   * from the model's 'HEAD' and then call loadDefinitions().
   * @return A dynamic object representing the model.
   */
   public NdDynObjObject load( String source )
   {// {{{
      // Clears state from any earlier load. application, project and description are not cleared
      // by reset() and keep earlier values unless this model sets them.
      reset();
      try
        {// {{{
         XmlModelReader reader = new XmlModelReader();
         model = reader.readModel( source );

         // Only HEAD/SOURCE/INFO records with both Name and Value count; names other than
         // Application and Project are ignored.
         if ( model.hasPropertyValue( "HEAD" ) )
           {// {{{
              NdDynObjObject head = (NdDynObjObject) model.getPropertyValue( "HEAD" );
              if ( head.hasPropertyValue( "SOURCE" ) )
            {// {{{
               NdDynObjObject nextLevel = (NdDynObjObject)head.getPropertyValue( "SOURCE" );
               if ( nextLevel.hasPropertyValue( "INFO" ) )
              {// {{{
                 // INFO may be a list or a single record. Both branches apply the same rule, and a
                 // later record with the same Name overwrites an earlier one.
                 if ( nextLevel.getDynObjClass().lookupProperty("INFO") instanceof NdDynObjIndexedProperty )
                   {// {{{
                      for ( int i = 0, n = nextLevel.getPropertyCount("INFO");
                i < n; i++ )
                        {// {{{
                         NdDynObjObject infoRecord =
                                       (NdDynObjObject) nextLevel.getPropertyValue( "INFO", i );
                         if ( infoRecord.hasPropertyValue( "Name" )
                      && infoRecord.hasPropertyValue( "Value" ) )
                           {// {{{
                         String name = (String)infoRecord.getPropertyValue( "Name" );
                         if ( name.equals( "Application" ) )
                           application = (String)infoRecord.getPropertyValue( "Value" );
                         else if ( name.equals( "Project" ) )
                           project = (String)infoRecord.getPropertyValue( "Value" );
                           }// }}}
                        }// }}}
                   }// }}}
                 else	// single INFO record
                   {// {{{
                      NdDynObjObject infoRecord =
                                       (NdDynObjObject) nextLevel.getPropertyValue( "INFO" );
                      if ( infoRecord.hasPropertyValue( "Name" )
                   && infoRecord.hasPropertyValue( "Value" ) )
                        {// {{{
                           String name = (String)infoRecord.getPropertyValue( "Name" );
                           if ( name.equals( "Application" ) )
                         application = (String)infoRecord.getPropertyValue( "Value" );
                           else if ( name.equals( "Project" ) )
                         project = (String)infoRecord.getPropertyValue( "Value" );
                        }// }}}
                   }// }}}
              }// }}}
            }// }}}
           }// }}}

         if ( model.hasPropertyValue( "HEAD" ) )
           {// {{{
              NdDynObjObject head = (NdDynObjObject) model.getPropertyValue( "HEAD" );
              if ( head.hasPropertyValue( "DESCRIPTION" ) )
                {// {{{
                 NdDynObjObject info = (NdDynObjObject) head.getPropertyValue( "DESCRIPTION" );
                 // Only the text content ('$value') of DESCRIPTION is used.
                 if ( info.hasPropertyValue( "$value" ) )
                   description = (String) info.getPropertyValue( "$value" );
                }// }}}
           }// }}}

         // Runs after the HEAD fields are read, so subclasses can fill in defaults for the ones
         // still missing.
         loadDefinitions();
        }// }}}
      catch ( Exception ex )
        {// {{{
         throw new NdWrappedRuntimeException( ex );
        }// }}}

      // Set only when loading succeeds; after an exception it stays "" from reset().
      sourceName = source;
      return model;
   }// }}}

   /**
   * Source from which a model was loaded.
   * @return the source string passed to load().
   */
   public String getSourceName()
   { return sourceName; }// {{{

   /**
   * Get the string id or name of the source application from which this model
   * was generated.
   * @return the info recorded within a model as 'SOURCE'->'INFO' with property
   * 'Name' equal to 'Application'.  If not found, null will be returned.
   */
   public String getApplication()
   { return application; }// {{{

   /**
   * Get the string id or name of the source project for which this model was
   * generated.
   * @return the info recorded within a model as 'SOURCE'->'INFO' with property
   * 'Name' equal to 'Project'.  If not found, null will be returned.
   */
   public String getProject()
   { return project; }// {{{

   /**
   * Get the string description of the model.
   * @return the info recorded within a model as 'HEAD'->'DESCRIPTION'.
   * If not found, null will be returned.
   */
   public String getDescription()
   { return description; }// {{{

   /**
   * Determine whether the loaded model is valid.
   * @return An indication of whether this model is valid.
   */
   public boolean isValid()
   { return valid; }// {{{

   /**
   * Get a reason describing the invalidity identified; as yet, no coded
   * error numbers.
   * @return A non-empty string if isValid() = false.
   */
   public String getErrorMessage()
   { return errorMessage; }// {{{

   /**
   * Reset members to default state so another model can be processed.
   */
   protected void reset()
   {// {{{
      model = null;
      sourceName = "";
      // Each load starts valid; loadDefinitions() may clear this and supply the message.
      setValid( true );
      setErrorMessage( "" );
   }// }}}

   /**
   * Performs the tasks required to discover and expose the key elements of a
   * model.  Subclasses implement this to meet their specific needs.
   */
   protected abstract void loadDefinitions();

   /**
   * Prepare a variable-, constraint-, or label-defining string for use as an
   * identifier: a first character that can't start an identifier is replaced
   * by 'X', every other character that can't be part of one by '_'.
   * Note that different names can map to the same value; for example, the
   * names 'Model.3' and 'Model_3' both map to 'Model_3'.
   * @return A string valid as an identifier unless multiple names map to the same value.
   */
   protected String toIdentifier( String name )
   {// {{{
      char[] chars = name.toCharArray();

      // The result has the same length as the input, because the first character is replaced, not
      // prefixed. An empty name gives an empty string.
      char[] valid = new char[chars.length];
      if ( (chars.length > 0)
        && !ParserCharacters.isIdentifierStart( chars[0] ) )
           valid[0] = 'X';
      else if ( chars.length > 0 )
           valid[0] = chars[0];

      for ( int i = 1; i < chars.length; i++ )
        {// {{{
           if ( !ParserCharacters.isIdentifierPart( chars[i] ) )
         valid[i] = '_';
           else
         valid[i] = chars[i];
        }// }}}

      return new String(valid);
   }// }}}

   /**
   * Get the loaded model.
   * @return A dynamic object model of the source document that was loaded for decisions.
   */
   protected NdDynObjObject getModel()
   {// {{{
      return model;
   }// }}}

   protected void setApplication( String name )
   { this.application = name; }// {{{

   protected void setProject( String name )
   { this.project = name; }// {{{

   protected void setDescription( String text )
   { this.description = text; }// {{{

   protected void setValid( boolean state )
   { this.valid = state; }// {{{

   protected void setErrorMessage( String reason )
   { this.errorMessage = reason; }// {{{

   private NdDynObjObject model;

   private String sourceName;
   private String application;
   private String project;
   private String description;
   private boolean valid;
   private String errorMessage;
}// }}}
