package com.quarilix.template.metaphor;

import com.quarilix.engines.rules.NdRuleSet;
import com.quarilix.engines.rules.MessageTable;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.engine.NdContentVisitor;
import com.quarilix.template.engine.NdForeach;
import com.quarilix.template.engine.NdIf;
import com.quarilix.template.engine.NdList;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdNote;
import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.engine.NdStaticPlaceholder;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdText;
import com.quarilix.template.engine.NdWhitespace;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This class defines the general form and structure for a decision metaphor
 * descriptor parser.  It is responsible for interpreting an embedded section
 * of a structured template and extracting properties and optional
 * subobjects which are stored in a descriptor object which can be
 * retrieved using getDescriptor().
 */
public abstract class MetaphorDescriptorParser implements NdContentVisitor {
    

    ////////////////////////////////////////////////////////
    // Tag Registry -- LOCAL SUPPORT
    ////////////////////////////////////////////////////////
    
    /** code for tag <name> */
    private static final int TAG_NAME = 0;
    /** code for tag <return-type> */
    private static final int TAG_RETURN_TYPE = 1;
    /** code for tag <cell-group> */
    private static final int TAG_CELL_GROUP = 2;
    /** code for tag <binding-reference> */
    private static final int TAG_BINDING_REFERENCE = 3;
    /** code for tag <entity> */
    private static final int TAG_ENTITY = 4;
    /** code for tag <class-property-provider> */
    private static final int TAG_CLASS_PROPERTY_PROVIDER = 5;
    /** code for tag <binding> */
    private static final int TAG_BINDING = 6;
    /** code for tag <execution-mode> */
    private static final int TAG_EXECUTION_MODE = 7;
    /** code for metaphor <rule-id> */
    private static final int TAG_RULE_ID = 8;
    


   ////////////////////////////////////////////////////////
   // CONSTANTS --
   ////////////////////////////////////////////////////////

    private static final String alternateSourceType = MessageTable.getMessage(1600 );
    
    
    
    ////////////////////////////////////////////////////////
    // HANDLER REGISTRY --
    ////////////////////////////////////////////////////////
    
    private static Hashtable tagCodes;

    static {
        // The visit switch is driven by these names, which must match tag names exactly. A new tag
        // needs both an entry here and a case in visit.
        tagCodes = new Hashtable( 8, 1.0f );
        tagCodes.put( "name", new Integer( TAG_NAME ) );
        tagCodes.put( "return-type", new Integer( TAG_RETURN_TYPE ) );
        tagCodes.put( "cell-group", new Integer( TAG_CELL_GROUP ) );
        tagCodes.put( "entity", new Integer( TAG_ENTITY ) );
        tagCodes.put( "class-property-provider", new Integer( TAG_CLASS_PROPERTY_PROVIDER ) );
        tagCodes.put( "binding", new Integer( TAG_BINDING ) );
        tagCodes.put( "binding-reference", new Integer( TAG_BINDING_REFERENCE ) );
        tagCodes.put( "execution-mode", new Integer( TAG_EXECUTION_MODE ) );
        tagCodes.put( "rule-id", new Integer( TAG_RULE_ID ) );
    }
    
        
    ////////////////////////////////////////////////////////
    // NON-STATIC --
    ////////////////////////////////////////////////////////
    
   /** This embedded parser always parses and builds a single descriptor */
   private NdDecisionMetaphorDescriptor descriptor;
   
   /** a list container used to build the cell group descriptors */
   private Vector cellGroups;
   
   /** This entity descriptor field is used occasionally during parsing */
   private NdDecisionMetaphorCellGroupEntityDescriptor entityDescriptor;
   
   /** This bindings descriptor is used occasionally during parsing */
   private NdDecisionMetaphorCellGroupBindingsDescriptor bindingsDescriptor;
   
   /** This field is used occasionally during parsing */
   private String classPropertyProvider;
    
    
    ////////////////////////////////////////////////////////
    // ABSTRACT INTERFACE --
    ////////////////////////////////////////////////////////
   
   /**
    * Instantiates a new descriptor object for the current parser.
    */
   protected abstract NdDecisionMetaphorDescriptor createDescriptor();
   
   /**
    * Returns the current section name the descriptor is expected to build.
    */
   protected abstract String getSectionName();
   
   
    ////////////////////////////////////////////////////////
    // INSTRUCTION OVERRIDES --
    ////////////////////////////////////////////////////////

   /** Called after a cell group has been parsed, before it is stored */
   protected void onCellGroupComplete( NdDecisionMetaphorCellGroupDescriptor descriptor )
      throws NdTemplateException { ; }
   
    
    ////////////////////////////////////////////////////////
    // DESCRIPTOR BUILDING --
    ////////////////////////////////////////////////////////

   protected NdDecisionMetaphorDescriptor getDescriptor() { return descriptor; }
   
   /**
    * Builds and returns a new descriptor for the current metaphor and template.
    * Returns null if the template is not a structured template.
    */
   protected NdDecisionMetaphorDescriptor buildDescriptor( NdTemplate structuredTemplate )
      throws NdTemplateException {
         
      // Returning early leaves the previous descriptor and cell group list untouched, so
      // getDescriptor still returns the last successful build.
      if ( !( structuredTemplate instanceof NdStructuredTemplate ) ) { return null; }
         
      // Each build starts a fresh descriptor and group list. One parser instance holds only the
      // most recent result.
      this.descriptor = createDescriptor();
      this.cellGroups = new Vector();
      
      this.descriptor.setName( structuredTemplate.getReference().toString() );
      
      // ...traverse and collect the data ... 
      NdContentSection contentSection = structuredTemplate.lookupContentSection( getSectionName() );
      
      // Without the section, the descriptor carries only its name and an empty cell group array.
      if ( contentSection != null ) { contentSection.accept( this ); }
      
      // POST-PROCESS: adjust the collected execution mode.
      String sourceType = descriptor.getIcon();
      
      // The icon holds whatever text the <execution-mode> tag supplied, so this post-processing
      // only runs after the section has been traversed.
      if ( sourceType != null && NdRuleSet.FUNCTIONAL_EXECUTION_MODE.equals( sourceType ) ) {

          // CHECK: See if a functional execution mode is used   
          NdContentSection section = structuredTemplate.lookupContentSection( "srl" );
           
          if ( section != null ) {
              NdContentElement element = section.getElementAt( 0 );
              
              if ( element instanceof NdNamedContent ) {
                  if ( ( ( NdNamedContent )element ).getChildByName( "functional-execution-mode" )
                        == null ) {
                      // A functional mode is kept only when the first element of the "srl" section
                      // is a named tag with a functional-execution-mode child. Otherwise the icon
                      // becomes the empty string. If the section is missing or its first element
                      // is not named content, the mode is left unchanged.
                      descriptor.setIcon( "" );
                  }
              }
          }
      }
      else if ( sourceType != null && alternateSourceType.equals( sourceType ) ) {
         // The message-table source type is stored as the dynamic execution mode.
         descriptor.setIcon( NdRuleSet.DYNAMIC_EXECUTION_MODE );
      }
      
      // The array is always allocated, so zero collected groups gives an empty array rather than
      // null. Groups keep the order in which they appeared.
      NdDecisionMetaphorCellGroupDescriptor[] array = new NdDecisionMetaphorCellGroupDescriptor[
         cellGroups.size()
         ];
      
      cellGroups.copyInto( array );
      descriptor.setCellGroups( array );
      return descriptor;
   }
   
   
   /**
    * Sets cell group properties from the values of a cell-group template tag.
    */
   protected void readCellGroupAttributes(
      NdDecisionMetaphorCellGroupDescriptor descriptor, NdNamedContent tag ) {
         
      // ...collect the properties of the cell group ...
      String cellGroupName = tag.getAttributeValue( "name" );
      descriptor.setName( cellGroupName );
      
      String text = tag.getAttributeValue( "label" );
      
      if ( text == null ) {
        // The label falls back to the name, so the text is null only when both attributes are
        // absent.
        descriptor.setText( cellGroupName );
      }
      else {
         descriptor.setText( text );
      }
      
      // Only the exact, case-sensitive value "true" marks the label localized. A missing attribute
      // or "TRUE" gives false.
      boolean isLocalized = "true".equals( tag.getAttributeValue( "label-localized" ) );
      descriptor.setLocalized( isLocalized );
      
      String role = tag.getAttributeValue( "role" );
      // A missing role or "condition" gives depth 0; any other role, for example "action", gives
      // depth 1.
      descriptor.setDepth( role == null || role.equals( "condition" ) ? 0 : 1 );
      
      String dimensions = tag.getAttributeValue( "depth" );
      if ( dimensions != null && dimensions.length() > 0 ) {
         // An empty attribute is skipped, but non-numeric text such as "2x" makes parseInt throw
         // NumberFormatException.
         descriptor.setDimensions( Integer.parseInt( dimensions ) );
      }
   }
   
   
   /**
    * Converts the text and whitespace content of the given container
    * into a single string.
    */
   protected final String getTextContent( NdContentContainer container ) {         
      NdContentElement[] content = container.getElements();
      StringBuffer sb = new StringBuffer();
      
      for ( int i = 0; i < content.length; i++ ) {
         // Whitespace is kept verbatim and the result is not trimmed, so "\n  int\n" stays as is.
         // Elements whose getText is null contribute nothing.
         if ( content[ i ] instanceof NdWhitespace ) {
            sb.append( ( ( NdWhitespace )content[ i ] ).getWhitespace() );
         }
         else if ( content[ i ].getText() != null ) {
            sb.append( content[ i ].getText() );
         }
      }
      return sb.toString();
   }
   
   
   // ...build, produce and report ...
   
   /**
    * Stores the text of the <name> tag as the descriptor description.
    */
   private void applyName( NdNamedContent tag ) {
      getDescriptor().setDescription( getTextContent( tag ) );
   }
   
   /**
    * Stores the text of the <return-type> tag as the descriptor tooltip.
    */
   private void applyReturnType( NdNamedContent tag ) {
      getDescriptor().setTooltip( getTextContent( tag ) );
   }
   
   /**
    * Stores the text of the <execution-mode> tag as the descriptor icon.
    */
   private void applyExecutionMode( NdNamedContent tag ) {
      getDescriptor().setIcon( getTextContent( tag ) );
   }
   
   /**
    * Visits all children of the given container.
    */
   private void visitChildren( NdContentContainer container ) throws NdTemplateException {
      NdContentElement[] elements = container.getElements();
      
      for( int i = 0; i < elements.length; i++ ) {
         // Each child is dispatched back through visit, so nested named tags must be registered in
         // tagCodes or the build fails.
         elements[ i ].accept( this );
      }
   }
   
   
   /** 
    * Builds a single cell group descriptor. 
    */
   private void parseCellGroup( NdNamedContent tag ) throws NdTemplateException {
        
      // ...collect the given cell group ...
      NdDecisionMetaphorCellGroupDescriptor cellgroup = new NdDecisionMetaphorCellGroupDescriptor();
      
      readCellGroupAttributes( cellgroup, tag );
      
      // ...maybe visit the entity tag ...
      entityDescriptor = null;
      // These fields are instance state shared by all cell groups, so they are reset before each
      // group's children are visited. Without this, a group with no entity, binding or provider
      // tag would inherit the previous group's values.
      bindingsDescriptor = null;
      classPropertyProvider = null;
      
      visitChildren( tag );
      
      cellgroup.setEntity( entityDescriptor );
      cellgroup.setBindings( bindingsDescriptor );
      cellgroup.setCondition( classPropertyProvider );
      onCellGroupComplete( cellgroup );
      
      // The group is stored only after the hook returns. An exception from onCellGroupComplete
      // aborts the build without adding it.
      cellGroups.addElement( cellgroup );      
   }
   
   
   /**
    * Instantiates a new entity descriptor during parsing and stores it in
    * a local variable which is later assigned to the most recently accessed
    * cell group descriptor.
    */
   private void parseEntity( NdNamedContent tag ) throws NdTemplateException {
      // A second <entity> in the same group replaces the first; the last one wins.
      entityDescriptor = new NdDecisionMetaphorCellGroupEntityDescriptor();
      
      String source = tag.getAttributeValue( "source" );
      this.entityDescriptor.setType( source );

         NdContentElement[] children = tag.getElements();
         
         for( int i = 0; i < children.length; i++ ) {
            if ( children[ i ] instanceof NdText ) {
              // Only non-blank text sets the entity name, and it is stored untrimmed. Later
              // non-blank text overwrites earlier text. Other children go through normal dispatch,
              // so registered tags such as binding-reference still apply here.
              if ( children[ i ].getText().trim().length() > 0 ) { 
                 entityDescriptor.setEntityName( children[ i ].getText() );
              } 
            }
            else {
               children[ i ].accept( this );
            }
         }
   }
   
   
   /** 
    * Instantiates a new bindings descriptor during parsing and stores it in 
    * a local variable which is later assigned to the most recently accessed
    * cell group descriptor.  
    */
   private void parseBindings( NdNamedContent tag ) throws NdTemplateException {
      // A <binding> tag replaces any bindings collected earlier in the same group, including ones
      // created by a preceding <binding-reference>.
      bindingsDescriptor = new NdDecisionMetaphorCellGroupBindingsDescriptor();        
      String type = tag.getAttributeValue( "source" );
      bindingsDescriptor.setType( type );
      
      // ...visit static & functional tags only ...
      if ( !bindingsDescriptor.isDynamic() ) {
         NdContentElement[] children = tag.getElements();
         
         for( int i = 0; i < children.length; i++ ) {
            children[ i ].accept( this );
         }
      }
   }
   
   /**
    * Dissects the rule id from the general template-based structure.
    */
   private void parseRuleId( NdNamedContent tag ) {
      
      // The rule id object supplied by the descriptor is modified in place rather than replaced.
      NdMetaphorRuleIdDescriptor ruleIdDescriptor = getDescriptor().getRuleId();
      
      String visible = tag.getAttributeValue( "visible" );
      
      if ( visible != null && visible.length() > 0 ) {
         // Boolean.valueOf yields true only for "true" in any letter case. Any other non-empty
         // value sets false.
         ruleIdDescriptor.setConditional( Boolean.valueOf( visible ) );
      }
      
      String editable = tag.getAttributeValue( "editable" );
      
      if ( editable != null && editable.length() > 0 ) {
         ruleIdDescriptor.setActionable( Boolean.valueOf( editable ) );
      }
      
      if ( tag.getChildByName( "prefix" ) != null ) {
         ruleIdDescriptor.setPrefix( getTextContent( tag.getChildByName( "prefix" ) ) );
      }
   }
   
   
   /**
    * Handles the <binding-reference> tag special case.
    */
   private void parseBindingReference( NdNamedContent tag ) {
      
      NdDecisionMetaphorBindingDescriptor binding = new NdDecisionMetaphorBindingDescriptor();
      binding.setValue( tag.getAttributeValue( "ref" ) );
      
      // A <binding-reference> outside any <binding> tag creates a static bindings descriptor on
      // demand. Later references in the same group append to it.
      if ( bindingsDescriptor == null ) {
         bindingsDescriptor = new NdDecisionMetaphorCellGroupBindingsDescriptor();
         bindingsDescriptor.setType( "static" );
      }
      
      bindingsDescriptor.addBinding( binding );
   }
   
   
   /**
    * Stores the non-empty ref attribute of a <class-property-provider> tag.
    */
   private void parseClassPropertyProvider( NdNamedContent tag ) {
      String condition = tag.getAttributeValue( "ref" );
      
      // A missing or empty ref leaves any earlier provider value for this group in place.
      if ( condition != null && condition.length() > 0 ) {
         this.classPropertyProvider = condition;
      }
   }
   
   
   /**
    * Looks up an integer based tag type code.
    */
   private int lookupTag( NdNamedContent tag ) throws NdTemplateException {
      // ...locate the element type ...
      Integer code = ( ( Integer )tagCodes.get( tag.getName() ) );
      
      // Any unregistered named tag in the section aborts the whole build rather than being
      // skipped.
      if ( code == null ) {
         throw new NdTemplateException( NdStrings.formatWithArg(
            "TemplateExceptionInvalidObjectTag", tag.getName() ) );
      }
      return code.intValue();
   }
   
   
   ////////////////////////////////////////////////////////
   // IMPL: Content Visitor--
   ////////////////////////////////////////////////////////
   
   public void visit( NdContentSection section ) throws NdTemplateException {
      visitChildren( section );
   }
   
   /**
    * Dispatches a named tag to its handler.
    */
   public void visit( NdNamedContent tag ) throws NdTemplateException {          
      // ...dispatch and execute indvidiual node processing ...
      switch ( lookupTag( tag ) ) {
         case TAG_NAME:
            applyName( tag );
            break;
            
         case TAG_RETURN_TYPE:
            applyReturnType( tag );
            break;
            
         case TAG_CELL_GROUP:
            parseCellGroup( tag );
            break;
            
         case TAG_BINDING_REFERENCE:
            parseBindingReference( tag );
            break;
         
         case TAG_BINDING:
            parseBindings( tag );
            break;            
         
         case TAG_ENTITY:
            parseEntity( tag );
            break;
            
         case TAG_CLASS_PROPERTY_PROVIDER:
            parseClassPropertyProvider( tag );
            break;          
         
         case TAG_EXECUTION_MODE:
            applyExecutionMode( tag );
            break;
         
         case TAG_RULE_ID:
            parseRuleId( tag );
            break;
            
         // Reached only when a code is registered in tagCodes but has no case here.
         default:
            throw new NdTemplateException( NdStrings.formatWithArg(
               "UnhandledTag", tag.getName() ) );
      }
   }
   
   // Ignored content --
   
   public void visit( NdText text ) throws NdTemplateException { ; }
   public void visit( NdWhitespace whitespace ) throws NdTemplateException { ; }
   public void visit( NdNote note ) throws NdTemplateException { ; }
   
   public void visit( NdContentContainer element ) throws NdTemplateException { ; }
   public void visit( NdPlaceholder placeholder ) throws NdTemplateException { ; }
   public void visit( NdStaticPlaceholder placeholder ) throws NdTemplateException { ; }
   /**
    * Conditional, loop and list content is not descended into, so named tags inside them are never
    * seen.
    */
   public void visit( NdIf tag ) throws NdTemplateException { ; }
   public void visit( NdForeach tag ) throws NdTemplateException { ; }
   public void visit( NdList tag ) throws NdTemplateException { ; }
}
