/*
 * Computes property-level differences between two versions of the same kind of rules-repository
 * element, such as rules, functions, classes, enumerations and ruleflow items. The factory builds
 * a table that maps each integer element type code to one comparator primitive. Each primitive's
 * getDifferences casts both elements, adds a valued difference for every scalar property that
 * differs, adds a text-edit difference for generated bodies, and passes child arrays to
 * PrimitiveArrayComparer. That comparer runs a sequence diff over wrapped children and sends each
 * aligned pair back through getComparatorPrimitive, so comparison recurses down the element tree.
 * Every primitive shares the factory, and through it the parent comparator that computes text
 * edits.
 */
package com.quarilix.template.repository.query.java.diff;

import com.quarilix.objects.base.NdExternalMethod;
import com.quarilix.objects.base.NdExternalParameter;
import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdInconsistentPropertySignatureException;
import com.quarilix.objects.base.NdInternalTypeDescriptor;
import com.quarilix.objects.base.NdObjectModelNotBoundException;
import com.quarilix.objects.base.PropertyTypeNames;
import com.quarilix.patterns.NdRegExOptions;
import com.quarilix.patterns.NdRegExSyntaxException;
import com.quarilix.patterns.NdRegularExpression;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromNamed;
import com.quarilix.template.repository.objects.NdPromTextCapable;
import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.aai.NdPromAaiClassProperty;
import com.quarilix.template.repository.objects.aai.NdPromAaiQuestion;
import com.quarilix.template.repository.objects.aai.NdPromAaiQuestionSet;
import com.quarilix.template.repository.objects.bom.BomClassBase;
import com.quarilix.template.repository.objects.bom.NdPromBom;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.bom.NdPromEnumeration;
import com.quarilix.template.repository.objects.bom.NdPromEnumerationItem;
import com.quarilix.template.repository.objects.bom.NdPromMethod;
import com.quarilix.template.repository.objects.bom.NdPromProperty;
import com.quarilix.template.repository.objects.bom.NdPromSrlClassContent;
import com.quarilix.template.repository.objects.bom.NdPromSrlEnumerationContent;
import com.quarilix.template.repository.objects.flow.NdPromFlowAssignment;
import com.quarilix.template.repository.objects.flow.NdPromFlowAssignmentsContainer;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecision;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecisionBranch;
import com.quarilix.template.repository.objects.flow.NdPromFlowEvent;
import com.quarilix.template.repository.objects.flow.NdPromFlowEventset;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlow;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlowItem;
import com.quarilix.template.repository.objects.flow.NdPromFlowInitialize;
import com.quarilix.template.repository.objects.flow.NdPromFlowLoop;
import com.quarilix.template.repository.objects.flow.NdPromFlowModify;
import com.quarilix.template.repository.objects.flow.NdPromFlowOutput;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflow;
import com.quarilix.template.repository.objects.flow.NdPromFlowSubprocess;
import com.quarilix.template.repository.objects.flow.NdPromFlowTask;
import com.quarilix.template.repository.objects.flow.NdPromFlowVariable;
import com.quarilix.template.repository.objects.group.NdPromGroup;
import com.quarilix.template.repository.objects.rules.NdPromSrlBody;
import com.quarilix.template.repository.objects.rules.NdPromSrlEntity;
import com.quarilix.template.repository.objects.rules.NdPromSrlEventRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunction;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctional;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericType;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericTypeContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericTypeContentUtil;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameter;
import com.quarilix.template.repository.objects.rules.NdPromSrlPattern;
import com.quarilix.template.repository.objects.rules.NdPromSrlPriority;
import com.quarilix.template.repository.objects.rules.NdPromSrlProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlReasonCode;
import com.quarilix.template.repository.objects.rules.NdPromSrlReasonCodeList;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleBody;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlTemporalConstraints;
import com.quarilix.template.repository.objects.rules.NdPromSrlTypedEntity;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariable;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.util.NdArray;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdComparable;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.SequenceDiff;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Factory for element comparator primitives.
 */

public class NdPromElementComparatorPrimitiveFactory {

  /**
   * Fixed label used as the source name of every output difference. FlowOutputComparator reports
   * body and output-variable changes under this label, not under an element name.
   */
  private static final String outputName           = "Output";
  /**
   * Fixed label used as the source name of every assignment difference reported by
   * FlowAssignmentComparator, in place of an element name.
   */
  private static final String assignmentName       = "Assignment";

  /**
   * Maps an Integer element type code to a primitive instance. The constructor fills it and
   * getComparatorPrimitive only reads it. The codes must match those that
   * NdPromElementComparatorPrimitive.getType returns, because addElementDifference and
   * compareArrays look primitives up with that value.
   */
  private Hashtable                  comparatorPrimitives;

  /** The parent comparator. */
  private NdPromQueryPromElementComparator parentComparator;

  /** The diff/merge query context. */
  private NdPromDiffQueryContext        diffQueryContext;

  /******************************************************************************
   * Constructor.
   * @param parentComparator the parent comparator.
   * @param queryContext The diff/merge query context.
   *****************************************************************************/
  public NdPromElementComparatorPrimitiveFactory( NdPromQueryPromElementComparator parentComparator,
    NdPromDiffQueryContext queryContext )
  {
    // Kept so that BaseComparatorPrimitive.textDifference can reach the parent comparator through
    // getParentComparator and ask it for text edits between two generated bodies.
    this.parentComparator = parentComparator;
    this.diffQueryContext = queryContext;
    // Created before any registration so that each put below has a table to fill. Each Hashtable
    // key is a boxed int; a put with a key already present replaces the earlier primitive.
    this.comparatorPrimitives = new Hashtable();

    // Every primitive gets this factory, so its own child comparisons can dispatch back through
    // getComparatorPrimitive. That is how nested elements reach the comparator registered for
    // their type code.
    this.comparatorPrimitives.put(new Integer(11), new EventRuleComparator( this ) );

    this.comparatorPrimitives.put(new Integer(16), new RulesetComparator( this ) );
    this.comparatorPrimitives.put(new Integer(13), new NamedObjectComparator( this ) );
    this.comparatorPrimitives.put(new Integer(17), new VariableComparator( this ) );
    this.comparatorPrimitives.put(new Integer(14), new PatternComparator( this ) );
    this.comparatorPrimitives.put(new Integer(15), new RuleComparator( this ) );
    this.comparatorPrimitives.put(new Integer(34), new ReasonCodeListComparator( this ) );
    this.comparatorPrimitives.put(new Integer(12), new FunctionComparator( this ) );
    this.comparatorPrimitives.put(new Integer(33), new QuestionSetComparator( this ) );
    this.comparatorPrimitives.put(new Integer(24), new GroupComparator( this ) );
    // Two type codes are registered with separate ClassComparator instances, so both kinds of
    // element get the same class comparison. The two EnumerationComparator registrations below
    // follow the same pattern.
    this.comparatorPrimitives.put(new Integer(18), new ClassComparator( this ) );
    this.comparatorPrimitives.put(new Integer(122), new ClassComparator( this ) );
    this.comparatorPrimitives.put(new Integer(19), new EnumerationComparator( this ) );
    this.comparatorPrimitives.put(new Integer(124), new EnumerationComparator( this ) );

    this.comparatorPrimitives.put(new Integer(32), new RuleflowComparator( this ) );
    this.comparatorPrimitives.put(new Integer(201), new PropertyTypeComparator( this ) );
    this.comparatorPrimitives.put(new Integer(123), new PropertyComparator( this ) );
    this.comparatorPrimitives.put(new Integer(51), new ProjectComparator( this ) );
    // From here, child-level elements get the negative codes: enumeration items, reason codes,
    // questions, SRL parameters, external parameters and methods. Parent comparators mostly reach
    // these through addArrayDifferences.
    this.comparatorPrimitives.put(new Integer(-201), new EnumerationItemComparator( this ) );
    this.comparatorPrimitives.put(new Integer(-202), new ReasonCodeComparator( this ) );
    this.comparatorPrimitives.put(new Integer(-203), new QuestionComparator( this ) );
    this.comparatorPrimitives.put(new Integer(-204), new ParameterComparator( this ) );
    this.comparatorPrimitives.put(new Integer(-205), new ExternalParameterComparator( this ) );
    this.comparatorPrimitives.put(new Integer(-206), new MethodComparator( this ) );
    this.comparatorPrimitives.put(new Integer(31), new BomComparator( this ) );
    this.comparatorPrimitives.put(new Integer(32), new RuleflowComparator( this ) );

    // Flow query elements
    this.comparatorPrimitives.put(new Integer(-207), new FlowAssignmentComparator( this ) );
    // Each flow element kind has its own code. The assignment, decision-branch, event and output
    // comparators extend BaseComparatorPrimitive directly; the decision, eventset, loop, task and
    // subprocess comparators first run the shared comment check of FlowItemComparator.
    this.comparatorPrimitives.put(new Integer(-208), new FlowAssignmentsContainerComparator( this ) );    
    this.comparatorPrimitives.put(new Integer(-209), new FlowDecisionComparator( this ) );
    this.comparatorPrimitives.put(new Integer(-210), new FlowDecisionBranchComparator( this ) );
    this.comparatorPrimitives.put(new Integer(-211), new FlowEventComparator( this ) );
    this.comparatorPrimitives.put(new Integer(-212), new FlowEventsetComparator( this ) );
    this.comparatorPrimitives.put(new Integer(-213), new FlowFlowComparator( this ) );
    this.comparatorPrimitives.put(new Integer(-214), new FlowLoopComparator( this ) );
    this.comparatorPrimitives.put(new Integer(-215), new FlowOutputComparator( this ) );
    this.comparatorPrimitives.put(new Integer(-216), new FlowSubprocessComparator( this ) );
    this.comparatorPrimitives.put(new Integer(-217), new FlowTaskComparator( this ) );
    this.comparatorPrimitives.put(new Integer(-218), new FlowVariableComparator( this ) );
  }


  /******************************************************************************
   * Returns the diff/diff query context.
   * @return the diff/diff query context.
   *****************************************************************************/

  public NdPromDiffQueryContext getDiffQueryContext()
  {
    return this.diffQueryContext;
  }

  /**
   * Returns null for a code with no primitive, because Hashtable.get yields null for a missing
   * key. Callers call compareElements on the result straight away, so only codes registered in the
   * constructor may be passed.
   */
  public NdPromElementComparatorPrimitive getComparatorPrimitive( int type )
  {
    return (NdPromElementComparatorPrimitive)this.comparatorPrimitives.get(new Integer(type)) ;
  }


  /**
   * BaseComparatorPrimitive.textDifference uses this to reach getTextEdits on the comparator that
   * owns this factory.
   */
  protected NdPromQueryPromElementComparator getParentComparator() {
    return this.parentComparator;
  }

  /******************************************************************************
   * Base class for comparator primitives.
   * A basic abstract implementation of a comparator primitive, containing
   * functionality common to most comparator primitives.
   *****************************************************************************/

  private static abstract class BaseComparatorPrimitive
    extends NdPromElementComparatorPrimitive
  {
    /**
     * Prefix that stripNamespace removes from type names produced by PropertyTypeNames. Only names
     * that start with exactly this text are rewritten; all others pass through unchanged.
     */
    private static final String OES_NAMESPACE    = "http://www.rules-vendor.example/OES$";

    /**
     * Each primitive instance has its own comparer. PrimitiveArrayComparer has no fields, so no
     * state carries over from one compareArrays call to the next.
     */
    private PrimitiveArrayComparer arrayComparer;

    public BaseComparatorPrimitive( NdPromElementComparatorPrimitiveFactory factory )
    {
      super( factory );
      this.arrayComparer = new PrimitiveArrayComparer();
    }

    /**
     * Returns the generated text of an NdPromTextCapable object. A null object or any other kind
     * of object gives an empty string. Because of this, a missing value and one that generates
     * empty text compare as equal in the callers' NdBaseObject.areEqual checks.
     */
    protected String generateText( Object srlObj )
      throws NdRomQueryException
    {
      String generatedText = "";

      if ( srlObj instanceof NdPromTextCapable ) {
        try {
          generatedText = ( (NdPromTextCapable)srlObj ).generate();
        }
        catch ( NdRomException e ) {
          // A generation failure is rewrapped so that callers only have to declare
          // NdRomQueryException.
          throw new NdRomQueryException( e );
        }
      }
      else if ( srlObj != null ) {
        // For a non-text-capable object the method still returns an empty string. The message is
        // printed only when debug mode is on.
        if (NdSystemProperties.isDebugModeEnabled())
          System.err.println( "ERROR: attempting to get a string from an non-text capable element: " + srlObj.getClass().getName() );
      }

      return generatedText;
    }

    /*************************************************************************
     * <p>Removes the OES namespace from the specified namespace-prefixed string.</p>
     * <p>For example, stripping the namespace from
     * OES_NAMESPACE + "java.lang.Integer" will result
     * in "java.lang.Integer" being returned.</p>
     * <p>Any remaining $ separators are replaced with colons.</p>
     * @param namespaceName the string from which the namespace is to be removed.
     * @return the namespace-less string.
     *************************************************************************/

    private String stripNamespace( String namespaceName )
    {
      // Worked example of the dollar handling: the prefix followed by "Outer$Inner" becomes
      // "Outer:Inner". A null name stays null, and a name without the prefix is returned
      // unchanged, even if it contains dollar signs.
      String result = namespaceName;

      if ( result != null ) {
        if ( result.startsWith( OES_NAMESPACE ) ) {
          result = result.substring( OES_NAMESPACE.length() );

          // Splitting only happens when a dollar sign remains after the prefix is removed. A plain
          // name such as "Customer" is returned without building a regular expression.
          if ( result.indexOf( "$" ) != -1 ) {
            try {
              // The pattern escapes the dollar sign, so the split happens on the literal character
              // and not on end of input.
              String[] resultElements = new NdRegularExpression( "\\$",
                new NdRegExOptions( true, true ) ).split( result );

              // If the split yields a single piece, that piece is used as the result and no
              // joining is done.
              if (resultElements.length == 1) {
                result = resultElements[0];
              }
              else {
                StringBuffer resultBuffer = new StringBuffer( "" );

                // Joins the pieces with a colon between neighbours and none after the last one, so
                // pieces "a", "b", "c" give "a:b:c".
                for (int i = 0; i < resultElements.length; i++) {
                  resultBuffer.append( resultElements[i]  );
                  if ( i < resultElements.length - 1 ) resultBuffer.append( ":" );
                }

                result = resultBuffer.toString();
              }
            }
            catch  ( NdRegExSyntaxException e ) {
            }
          }
        }
      }

      return result;
    }

    /**
     * Keeps only the text after the last colon, so "pkg:sub:Customer" gives "Customer" and
     * "Customer" stays as is. The text is dereferenced, so it must not be null.
     */
    private String stripPrefix( String text )
    {
      String result = text;
      
      if (text.indexOf( ":" ) != -1) {
        result = text.substring( text.lastIndexOf( ":" ) + 1 );
      }

      return result;
    }

    /**
     * Generates one text per input object, in the same order and at the same length. Null entries
     * become empty strings through generateText. The array itself must not be null.
     */
    protected String[] generateTexts( Object[] srlObjs )
      throws NdRomQueryException
    {
      String[] generatedTexts = new String[srlObjs.length];

      for (int i = 0; i < generatedTexts.length; i++) {
        generatedTexts[i] = this.generateText( srlObjs[i] );
      }

      return generatedTexts;
    }

    // Compares the texts without their prefixes first; if those are equal,
    // the full texts are compared.
    protected NdPromDiffQueryValuedDifference valuedDifferenceIfChanged( Object source, Object target,
      String sourceName, String propertyLabel, String sourceText, String targetText )
    {
      // Worked example: with source "a:Price" and target "b:Price", the short texts are equal but
      // the full texts differ, so the full texts are reported. With "a:Price" against "a:Cost",
      // only "Price" and "Cost" are reported.
      String sourceShortText = this.stripPrefix( sourceText );
      String targetShortText = this.stripPrefix( targetText );

      NdPromDiffQueryValuedDifference difference = null;

      if (!NdBaseObject.areEqual( sourceShortText, targetShortText ))
      {
        // The short forms go into the difference, so a changed simple name is shown without the
        // prefix that both sides may share.
        difference = this.newValuedDifference( source, target, sourceName,
          propertyLabel, sourceShortText, targetShortText );
      }
      else if (!NdBaseObject.areEqual( sourceText, targetText ))
      {
        // This branch is reached only when the short names agree, so the full texts are shown to
        // make the differing prefix visible.
        difference = this.newValuedDifference( source, target, sourceName,
          propertyLabel, sourceText, targetText );
      }

      return difference;
    }

    /*************************************************************************
     * Helper method to retrieve a string from a type descriptor.
     * @param type the type descriptor whose type is to be returned
     *             in the form of a string.
     * @return the type string or null if type is null.
     *************************************************************************/

    protected String typeName( NdExternalTypeDescriptor type )
    {
      // A null descriptor skips the name lookup. stripNamespace then returns null, so a missing
      // type shows up as a null property value.
      String name = null;
      if (type != null) name = PropertyTypeNames.getTypeName( type );
      return this.stripNamespace( name );
    }

    protected String genericTypeText( NdPromSrlGenericType srlType )
    {
      // A null generic type gives null rather than an empty string, so the callers' areEqual
      // checks treat a missing type as its own value.
      return srlType != null ? NdPromSrlGenericTypeContentUtil.convertToString( srlType ) : null;
    }

    protected String genericTypeContentText( NdPromSrlGenericTypeContent srlTypeContent )
    {
      // Starts as null and stays null if the content is absent or if conversion throws, because
      // the NdRomException is caught and dropped. A conversion failure therefore reads the same as
      // missing content.
      String text = null;
      
      if (srlTypeContent != null) {
        try {
          text = NdPromSrlGenericTypeContentUtil.convertToString( srlTypeContent );
        }
        catch ( NdRomException ef ) {
        }
      }
      
      return text;
    }

    /**************************************************************************
     * Helper method to compare two arrays two ascertain if they have identical elements.
     * @param differences the list of differences between the two model elements.
     * @param srcElements the source array to compare.
     * @param tgtElements the target array to compare.
     * @throws NdRomQueryException if an error occurs while performing the query.
     **************************************************************************/

    protected void addArrayDifferences( Vector differences, Object[] srcElements, Object[] tgtElements )
      throws NdRomQueryException
    {
      // Passes the factory this primitive was created with, so each aligned child pair is compared
      // by the primitive registered for the child's type. Added and deleted children come back in
      // walk order.
      Vector elementDifferences = this.arrayComparer.compareArrays( srcElements, tgtElements, this.compPrimFactory );

      // Appends the child results after the differences already collected, so a parent's own
      // property differences come before those of its children.
      if (elementDifferences.size() > 0) {
        Enumeration elements = elementDifferences.elements();
        while( elements.hasMoreElements() ) {
          differences.addElement( elements.nextElement() );
        }
      }
    }

    /**************************************************************************
     * Helper method to compute the text edits between two text capable elements.
     * @param sourceTextElement the source element, may be null.
     * @param targetTextElement the target element, may be null.
     * @return the SRL difference, or null if the texts have no edits.
     * @throws NdRomQueryException if the text of an element cannot be generated.
     **************************************************************************/

    protected NdPromDiffQueryDifference textDifference( NdPromTextCapable sourceTextElement,
      NdPromTextCapable targetTextElement )
      throws NdRomQueryException
    {
      // Stays null unless the parent comparator reports at least one edit, so two bodies that
      // generate the same text add nothing.
      NdPromDiffQuerySrlDifference difference = null;

      String sourceBody;
      String targetBody;

      try {
        // A missing element is treated as an empty body. A body that exists on one side only
        // therefore shows as edits from or to empty text, not as an added or deleted element.
        sourceBody = sourceTextElement != null ? sourceTextElement.generate() : "";
        targetBody = targetTextElement != null ? targetTextElement.generate() : "";
      }
      catch ( NdRomException e ) {
        // The message is looked up by key in NdStrings. The cause keeps the original generation
        // failure.
        throw new NdRomQueryException( NdStrings.getString( "ErrorGettingSrlBody" ), e );
      }

      // The parent comparator computes the edit list from the two generated strings. The resulting
      // difference keeps both elements, both texts and the edits.
      NdPromDiffQueryTextEdit[] textEdits =
        this.compPrimFactory.getParentComparator().getTextEdits( sourceBody, targetBody, false );

      // Treats both a null and an empty edit array as no change.
      if (textEdits != null && textEdits.length > 0) {
        difference = new NdPromDiffQuerySrlDifference( sourceTextElement, targetTextElement,
          sourceBody, targetBody, textEdits );
      }

      return difference;
    }

    /**************************************************************************
     * Helper method to compute differences between two model elements.
     * @param differences the list of differences between the two model elements.
     * @param sourceElement the source element to compare.
     * @param targetElement the target element to compare.
     * @throws NdRomQueryException if an error occurs while performing the query.
     **************************************************************************/

    protected void addElementDifference( Vector differences, Object sourceElement, Object targetElement )
      throws NdRomQueryException
    {
      // Does nothing when NdBaseObject.areEqual accepts the pair. Otherwise a present pair is
      // compared by type, and a one-sided pair becomes an added or deleted element difference.
      if (!NdBaseObject.areEqual( sourceElement, targetElement ))
      {
        if (sourceElement != null && targetElement != null) {
          // The primitive is chosen by the source element's type code, so the target is expected
          // to be of the same kind.
          int sourceElementType = NdPromElementComparatorPrimitive.getType( sourceElement );
          NdPromDiffQueryDifference difference = compPrimFactory.getComparatorPrimitive( sourceElementType ).compareElements( sourceElement, targetElement );

          if ( difference != null) differences.addElement( difference );
        }
        else if ( sourceElement == null ) {
          // A missing source means the target was introduced, so it is reported as added with its
          // own name and type code.
          differences.addElement( new NdPromDiffQueryElementAdded( targetElement,
            NdPromElementComparatorPrimitive.getObjectName( targetElement ), NdPromElementComparatorPrimitive.getType( targetElement ) ) );
        }
        else {
          // A missing target means the source was removed, so it is reported as deleted with its
          // own name and type code.
          differences.addElement( new NdPromDiffQueryElementDeleted( sourceElement,
            NdPromElementComparatorPrimitive.getObjectName( sourceElement ), NdPromElementComparatorPrimitive.getType( sourceElement ) ) );
        }
      }
    }

    protected NdPromDiffQueryValuedDifference newValuedDifference( Object sourceElement, Object targetElement,
      String sourceName, String propertyLabel, String sourceProperty, String targetProperty )
    {
      // The type code stored in the difference always comes from the source element. sourceName is
      // the label shown for the element, and it is not always the element's own name.
      return new NdPromDiffQueryValuedDifference( sourceElement, targetElement, sourceName,
        NdPromElementComparatorPrimitive.getType( sourceElement ), propertyLabel, sourceProperty, targetProperty );
    }

    private int maxLength( Object[] elements1, Object[] elements2 )
    {
      // Returns the longer length, so the loop in addStringDifferences covers every position of
      // both arrays.
      return elements1.length > elements2.length ? elements1.length : elements2.length;
    }

    private String elementOrEmpty( String[] elements, int index )
    {
      String element;

      // Positions past the end of the shorter array read as an empty string, padding it to the
      // other array's length.
      if ( index < elements.length ) {
        element = elements[index];
      }
      else {
        element = "";
      }

      return element;
    }


    /**************************************************************************
     * Adds the differences between two arrays of strings.
     * The source and target arrays need not be of the same length.
     * @param testDifferences the list to which the differences are added.
     * @param sourceElement the source model element.
     * @param targetElement the target model element.
     * @param sourceName the element name of the source element.
     * @param propertyLabel the descriptive property label (e.g., "Equation")
     *        for the element texts.
     * @param sourceElements the array of source element names.
     * @param targetElements the array of target element names.
     **************************************************************************/

    protected void addStringDifferences( Vector testDifferences,
      Object sourceElement, Object targetElement, String sourceName, String propertyLabel,
      String[] sourceElements, String[] targetElements )
    {
      // Compares by position. For example, source ["x", "y"] against target ["x"] gives one
      // difference at index 1, with "y" against "". Inserting an item at the front shifts every
      // later position and reports each one.
      int maxElements = this.maxLength( sourceElements, targetElements );

      for (int i = 0; i < maxElements; i++) {
        String sourceElementText = this.elementOrEmpty( sourceElements, i );
        String targetElementText = this.elementOrEmpty( targetElements, i );
        // Positions whose strings are equal are skipped, so the list only holds changed positions.
        if (!NdBaseObject.areEqual( sourceElementText, targetElementText )) {
          NdPromDiffQueryValuedDifference testDifference = this.newValuedDifference(
            sourceElement, targetElement, sourceName, propertyLabel,
            sourceElementText, targetElementText );
          testDifferences.addElement( testDifference );
        }
      }
    }
  }

  private static class CommentedComparator
    extends BaseComparatorPrimitive
  {
    public CommentedComparator( NdPromElementComparatorPrimitiveFactory factory )
    {
      super( factory );
    }

    /**
     * Returns a fresh Vector. Subclasses call this first and append to the result, so a comment
     * change is always the first entry for those element kinds.
     */
    protected Vector getDifferences( Object sourceElement, Object targetElement )
      throws NdRomQueryException
    {
      Vector differences = new Vector();

      // Both elements must be NdPromSrlEntity instances; any other kind fails the cast.
      NdPromSrlEntity sourceCommentedElement = (NdPromSrlEntity)sourceElement;
      NdPromSrlEntity targetCommentedElement = (NdPromSrlEntity)targetElement;

      String sourceComment = sourceCommentedElement.getComment();
      String targetComment = targetCommentedElement.getComment();

      // Comments are compared with the inherited areStringsEqual helper, not with
      // NdBaseObject.areEqual, which this file uses for most other properties.
      if (!areStringsEqual(sourceComment, targetComment))
      {
        differences.addElement( this.newValuedDifference( sourceElement, targetElement,
          sourceCommentedElement.getName(), "Comment", sourceComment, targetComment ) );
      }

      return differences;
    }
  }

  /*****************************************************************************
   * Comparator primitive responsible for comparing the contents of
   * project elements.
   ****************************************************************************/

  private static class ProjectComparator
    extends BaseComparatorPrimitive
  {
    public ProjectComparator( NdPromElementComparatorPrimitiveFactory factory )
    {
      super( factory );
    }

    /**
     * A missing location gives null, so two projects without a filter location produce equal
     * values.
     */
    private String locationText( NdLocation location )
    {
      String locationText = null;

      if (location != null) {
        locationText = location.toString();
      }

      return locationText;
    }

    /**
     * Only rules projects carry project attributes. Any other project gives null, and the
     * comparison below is left to areStringsEqual.
     */
    private String projectComment( NdPromProject project )
    {
      String comment = null;

      if (project instanceof NdPromRulesProject) {
        comment = ((NdPromRulesProject)project).getProjectAttributes().getComment();
      }

      return comment;
    }

    /** (see NdPromElementComparatorPrimitive.getDifferences) */

    protected Vector getDifferences( Object sourceElement, Object targetElement )
      throws NdRomQueryException
    {
      Vector differences = new Vector();

      // NdRomException raised while the project attributes or filter locations are read is
      // rewrapped as NdRomQueryException.
      try {
        NdPromProject sourceProject = (NdPromProject)sourceElement;
        NdPromProject targetProject = (NdPromProject)targetElement;

        String sourceComment = this.projectComment( sourceProject );
        String targetComment = this.projectComment( targetProject );

        // Locations are compared through their toString text, not as objects.
        String sourceFilterLocation = this.locationText( sourceProject.getFilterLocation() );
        String targetFilterLocation = this.locationText( targetProject.getFilterLocation() );

        if (!areStringsEqual(sourceComment, targetComment))
        {
          // Projects are labelled by display name in the result, not by getName.
          differences.addElement( this.newValuedDifference( sourceElement, targetElement,
            sourceProject.getDisplayName(), "Comment", sourceComment, targetComment ) );
        }

        if (!NdBaseObject.areEqual( sourceFilterLocation, targetFilterLocation ))
        {
          differences.addElement( this.newValuedDifference( sourceElement, targetElement,
            sourceProject.getDisplayName(), "FilterLocation", sourceFilterLocation, targetFilterLocation ) );
        }
      }
      catch ( NdRomException ef ) {
        throw new NdRomQueryException( ef );
      }

      return differences;
    }
  }

  /**************************************************************************
   * Comparator primitive responsible for comparing the contents of
   * NdPromSrlParameter elements.
   **************************************************************************/

  private static class ParameterComparator
    extends BaseComparatorPrimitive
  {
    public ParameterComparator( NdPromElementComparatorPrimitiveFactory factory )
    {
      super( factory );
    }

    /** (see NdPromElementComparatorPrimitive.getDifferences) */

    protected Vector getDifferences( Object sourceElement, Object targetElement )
      throws NdRomQueryException
    {
      Vector differences = new Vector();

      // Both elements must be NdPromSrlParameter instances. Comment and parameter type are
      // compared, in that order.
      NdPromSrlParameter sourceParameterElement = (NdPromSrlParameter)sourceElement;
      NdPromSrlParameter targetParameterElement = (NdPromSrlParameter)targetElement;

      String sourceComment = sourceParameterElement.getComment();
      String targetComment = targetParameterElement.getComment();

      // The generic types are turned into strings so that two structurally equal types declared
      // separately compare as equal.
      String sourceTypeText = this.genericTypeText( sourceParameterElement.getSrlGenericType() );
      String targetTypeText = this.genericTypeText( targetParameterElement.getSrlGenericType() );

      if (!areStringsEqual(sourceComment, targetComment))
      {
        differences.addElement( this.newValuedDifference( sourceParameterElement, targetParameterElement,
          sourceParameterElement.getName(), "Comment", sourceComment, targetComment ) );
      }

      if (!NdBaseObject.areEqual( sourceTypeText, targetTypeText ))
      {
        differences.addElement( this.newValuedDifference( sourceParameterElement, targetParameterElement,
          sourceParameterElement.getName(), "ParameterType", sourceTypeText, targetTypeText ) );
      }

      return differences;
    }
  }

  /*****************************************************************************
   * Comparator primitive responsible for comparing the contents of
   * NdExternalParameter elements.
   ****************************************************************************/

  private static class ExternalParameterComparator
    extends BaseComparatorPrimitive
  {
    public ExternalParameterComparator( NdPromElementComparatorPrimitiveFactory factory )
    {
      super( factory );
    }

    /** (see NdPromElementComparatorPrimitive.getDifferences) */

    protected Vector getDifferences( Object sourceElement, Object targetElement )
      throws NdRomQueryException
    {
      Vector differences = new Vector();

      NdExternalParameter sourceParameterElement = (NdExternalParameter)sourceElement;
      NdExternalParameter targetParameterElement = (NdExternalParameter)targetElement;

      // typeName removes the namespace prefix and turns remaining dollar signs into colons before
      // the comparison.
      String sourceTypeText = this.typeName( sourceParameterElement.getType() );
      String targetTypeText = this.typeName( targetParameterElement.getType() );

      // The parameter type goes through valuedDifferenceIfChanged, so a changed simple type name
      // is reported without its prefix, and a prefix-only change is reported in full.
      NdPromDiffQueryValuedDifference difference = this.valuedDifferenceIfChanged(
        sourceParameterElement, targetParameterElement, sourceParameterElement.getName(),
        "ParameterType", sourceTypeText, targetTypeText );
      
      if(difference != null) {
        differences.addElement( difference );
      }

      return differences;
    }
  }

  /*****************************************************************************
   * Comparator primitive responsible for comparing the property types of
   * NdPromSrlProperty and NdPromProperty elements.
   ****************************************************************************/

  private static class PropertyTypeComparator
    extends BaseComparatorPrimitive
  {
    public PropertyTypeComparator( NdPromElementComparatorPrimitiveFactory factory )
    {
      super( factory );
    }

    /**
     * Reads the type name from either kind of property. Any other object gives null, so comparing
     * two unsupported objects reports no type change.
     */
    private String propertyTypeOf( Object element )
    {
      String type = null;

      if ( element instanceof NdPromSrlProperty ) {
        type = ((NdPromSrlProperty)element).getPropertyTypeName();
      }
      else if ( element instanceof NdPromProperty ) {
        type = ((NdPromProperty)element).getPropertyTypeName();
      }

      return type;
    }

    /**
     * Any element that is not NdPromNamed gives a null name. That null becomes the label of the
     * difference.
     */
    private String nameOf( Object element )
    {
      String name = null;
      
      if ( element instanceof NdPromNamed ) {
        name = ((NdPromNamed)element).getName();
      }  

      return name;
    }

    /** (see NdPromElementComparatorPrimitive.getDifferences) */

    protected Vector getDifferences( Object sourceElement, Object targetElement )
      throws NdRomQueryException
    {
      Vector differences = new Vector();

      String sourceElementType = this.propertyTypeOf( sourceElement );
      String targetElementType = this.propertyTypeOf( targetElement );
      // Only the source name is used, as the label of the difference.
      String sourceName = this.nameOf( sourceElement );

      if (!NdBaseObject.areEqual( sourceElementType, targetElementType ))
      {
        differences.addElement( this.newValuedDifference( sourceElement, targetElement, sourceName,
          "PropertyType", sourceElementType, targetElementType ) );
      }

      return differences;
    }
  }


  /*****************************************************************************
   * Comparator primitive responsible for comparing the contents of
   * NdPromMethod elements.
   ****************************************************************************/

  private static class MethodComparator
    extends BaseComparatorPrimitive
  {
    public MethodComparator( NdPromElementComparatorPrimitiveFactory factory )
    {
      super( factory );
    }

    /** (see NdPromElementComparatorPrimitive.getDifferences) */

    protected Vector getDifferences( Object sourceElement, Object targetElement )
      throws NdRomQueryException
    {
      Vector differences = new Vector();

      // Compares the name, then the return type, then the parameters, in that order.
      NdPromMethod sourceMethod = (NdPromMethod)sourceElement;
      NdPromMethod targetMethod = (NdPromMethod)targetElement;

      String sourceName = sourceMethod.getName();
      String targetName = targetMethod.getName();

      // Return types go through typeName, so they are compared with the namespace prefix removed
      // and with dollar signs turned into colons.
      String sourceReturnType = this.typeName( sourceMethod.getReturnType() );
      String targetReturnType = this.typeName( targetMethod.getReturnType() );

      NdExternalParameter[] sourceParameters = sourceMethod.getParameters();
      NdExternalParameter[] targetParameters = targetMethod.getParameters();

      if (!NdBaseObject.areEqual( sourceName, targetName ))
      {
        differences.addElement( this.newValuedDifference( sourceElement, targetElement, sourceName,
          "MethodName", sourceName, targetName ) );
      }

      // The return type uses the short-name-first rule of valuedDifferenceIfChanged; the method
      // name above is compared in full.
      NdPromDiffQueryValuedDifference difference = this.valuedDifferenceIfChanged( sourceMethod, targetMethod,
        sourceName, "ReturnType", sourceReturnType, targetReturnType );

      if (difference != null) {
        differences.addElement( difference );
      }

      // Parameters are aligned by a sequence diff, so a parameter inserted in the middle is
      // reported as added, not as changes to every later parameter.
      this.addArrayDifferences( differences, sourceParameters, targetParameters );

      return differences;
    }
  }

  /*****************************************************************************
   * Comparator primitive responsible for comparing the contents of
   * NdPromProperty elements.
   ****************************************************************************/

  private static class PropertyComparator
    extends BaseComparatorPrimitive
  {
    public PropertyComparator( NdPromElementComparatorPrimitiveFactory factory )
    {
      super( factory );
    }

    /** (see NdPromElementComparatorPrimitive.getDifferences) */

    protected Vector getDifferences( Object sourceElement, Object targetElement )
      throws NdRomQueryException
    {
      Vector differences = new Vector();

      // Unlike PropertyTypeComparator, this also reports a changed name. The label is always the
      // source property's name.
      NdPromProperty sourceProperty = (NdPromProperty)sourceElement;
      NdPromProperty targetProperty = (NdPromProperty)targetElement;

      String sourcePropertyName = sourceProperty.getName();
      String targetPropertyName = targetProperty.getName();

      String sourcePropertyType = sourceProperty.getPropertyTypeName();
      String targetPropertyType = targetProperty.getPropertyTypeName();

      if (!NdBaseObject.areEqual( sourcePropertyName, targetPropertyName ))
      {
        differences.addElement( this.newValuedDifference( sourceElement, targetElement, sourceProperty.getName(),
          "PropertyName", sourcePropertyName, targetPropertyName ) );
      }

      // Type names are compared in full here; typeName or valuedDifferenceIfChanged would shorten
      // them, but neither is applied.
      if (!NdBaseObject.areEqual( sourcePropertyType, targetPropertyType ))
      {
        differences.addElement( this.newValuedDifference( sourceElement, targetElement, sourceProperty.getName(),
          "PropertyType", sourcePropertyType, targetPropertyType ) );
      }

      return differences;
    }
  }

  /*****************************************************************************
   * Comparator primitive responsible for comparing the contents of
   * NdPromSrlFunctional elements.
   ****************************************************************************/

  private static class FunctionalComparator
    extends CommentedComparator
  {
    public FunctionalComparator( NdPromElementComparatorPrimitiveFactory factory )
    {
      super( factory );
    }

    /** (see NdPromElementComparatorPrimitive.getDifferences) */

    protected Vector getDifferences( Object sourceElement, Object targetElement )
      throws NdRomQueryException
    {
      // The comment difference from CommentedComparator comes first. The type, execution mode and
      // parameter differences are appended after it.
      Vector differences = super.getDifferences( sourceElement, targetElement );

      NdPromSrlFunctional srlFunctionalSource = (NdPromSrlFunctional)sourceElement;
      NdPromSrlFunctional srlFunctionalTarget = (NdPromSrlFunctional)targetElement;

      // The declared type is compared as generated text, with the label "Type".
      String sourceTypeText = this.genericTypeText( srlFunctionalSource.getSrlGenericType() );
      String targetTypeText = this.genericTypeText( srlFunctionalTarget.getSrlGenericType() );

      String sourceExecutionMode = srlFunctionalSource.getFunctionalExecutionMode();
      String targetExecutionMode = srlFunctionalTarget.getFunctionalExecutionMode();

      NdPromSrlParameter[] sourceParameters = srlFunctionalSource.getSrlParameters();
      NdPromSrlParameter[] targetParameters = srlFunctionalTarget.getSrlParameters();

      if (!NdBaseObject.areEqual( sourceTypeText, targetTypeText ))
      {
        differences.addElement( this.newValuedDifference( sourceElement, targetElement, srlFunctionalSource.getName(),
          "Type", sourceTypeText, targetTypeText ) );
      }

      if (!NdBaseObject.areEqual( sourceExecutionMode, targetExecutionMode ))
      {
        differences.addElement( this.newValuedDifference( sourceElement, targetElement, srlFunctionalSource.getName(),
          "FunctionalExecutionMode", sourceExecutionMode, targetExecutionMode ) );
      }

      // Parameters are aligned and compared through the registered primitive for each parameter's
      // type code.
      this.addArrayDifferences( differences, sourceParameters, targetParameters );

      return differences;
    }
  }


  /*****************************************************************************
   * Comparator primitive responsible for comparing the contents of
   * NdPromSrlFunction elements.
   ****************************************************************************/

  private static class FunctionComparator
    extends FunctionalComparator
  {
    public FunctionComparator( NdPromElementComparatorPrimitiveFactory factory )
    {
      super( factory );
    }

    /** (see NdPromElementComparatorPrimitive.getDifferences) */

    protected Vector getDifferences( Object sourceElement, Object targetElement )
      throws NdRomQueryException
    {
      // The functional differences (comment, type, mode and parameters) come first, and the body
      // edit, if any, is appended last.
      Vector differences = super.getDifferences( sourceElement, targetElement );

      NdPromSrlFunction srlFunctionSource = (NdPromSrlFunction)sourceElement;
      NdPromSrlFunction srlFunctionTarget = (NdPromSrlFunction)targetElement;

      // The body is cast to NdPromTextCapable, so it must support text generation. A null body
      // counts as empty text.
      NdPromDiffQueryDifference difference = this.textDifference( (NdPromTextCapable)srlFunctionSource.getSrlBody(),
        (NdPromTextCapable)srlFunctionTarget.getSrlBody() );

      if (difference != null) differences.addElement( difference );

      return differences;
    }
  }

  /*****************************************************************************
   * Comparator primitive responsible for comparing the contents of
   * NdPromSrlRuleset elements.
   ****************************************************************************/

  private static class RulesetComparator
    extends FunctionalComparator
  {
    public RulesetComparator( NdPromElementComparatorPrimitiveFactory factory )
    {
      super( factory );
    }

    /** (see NdPromElementComparatorPrimitive.getDifferences) */

    protected Vector getDifferences( Object sourceElement, Object targetElement )
      throws NdRomQueryException
    {
      // Ruleset items come after the functional differences. Each item pair is compared by the
      // primitive for its own type code, so nested rules and functions recurse through the
      // factory.
      Vector differences = super.getDifferences( sourceElement, targetElement );

      NdPromSrlRuleset srlRulesetSource = (NdPromSrlRuleset)sourceElement;
      NdPromSrlRuleset srlRulesetTarget = (NdPromSrlRuleset)targetElement;

      this.addArrayDifferences( differences, srlRulesetSource.getSrlRulesetItems(), srlRulesetTarget.getSrlRulesetItems() );

      return differences;
    }
  }


  /*****************************************************************************
   * Comparator primitive responsible for comparing the contents of
   * NdPromSrlEventRule elements.
   ****************************************************************************/

  private static class EventRuleComparator
    extends CommentedComparator
  {
    public EventRuleComparator( NdPromElementComparatorPrimitiveFactory factory )
    {
      super( factory );
    }

    /** (see NdPromElementComparatorPrimitive.getDifferences) */

    protected Vector getDifferences( Object sourceElement, Object targetElement )
      throws NdRomQueryException
    {
      // Differences are collected in this order: comment, class name, property name, execution
      // mode, body edits, event type.
      Vector differences = super.getDifferences( sourceElement, targetElement );

      NdPromSrlEventRule sourceEventRule = (NdPromSrlEventRule)sourceElement;
      NdPromSrlEventRule targetEventRule = (NdPromSrlEventRule)targetElement;

      String sourceClassName = sourceEventRule.getClassName();
      String targetClassName = targetEventRule.getClassName();

      String sourcePropertyName = sourceEventRule.getPropertyName();
      String targetPropertyName = targetEventRule.getPropertyName();

      String sourceExecutionMode = sourceEventRule.getFunctionalExecutionMode();
      String targetExecutionMode = targetEventRule.getFunctionalExecutionMode();

      NdPromSrlBody sourceRuleBody = sourceEventRule.getSrlBody();
      NdPromSrlBody targetRuleBody = targetEventRule.getSrlBody();
      
      int sourceEventType = sourceEventRule.getEventType();
      int targetEventType = targetEventRule.getEventType();     
      
      if (!NdBaseObject.areEqual( sourceClassName, targetClassName ))
      {
        differences.addElement( this.newValuedDifference( sourceElement, targetElement, sourceEventRule.getName(),
          "ClassName", sourceClassName, targetClassName ) );
      }

      if (!NdBaseObject.areEqual( sourcePropertyName, targetPropertyName ))
      {
        differences.addElement( this.newValuedDifference( sourceElement, targetElement, sourceEventRule.getName(),
          "PropertyName", sourcePropertyName, targetPropertyName ) );
      }

      if (!NdBaseObject.areEqual( sourceExecutionMode, targetExecutionMode ))
      {
        differences.addElement( this.newValuedDifference( sourceElement, targetElement, sourceEventRule.getName(),
          "FunctionalExecutionMode", sourceExecutionMode, targetExecutionMode ) );
      }

      // The body is compared as text edits, not as one valued difference, so the result carries
      // the individual changes.
      NdPromDiffQueryDifference difference = this.textDifference( (NdPromTextCapable)sourceRuleBody,
        (NdPromTextCapable)targetRuleBody );
    
      if (difference != null) differences.addElement( difference );

      // Event types are compared as ints and reported as decimal strings; for example 2 against 5
      // gives "2" and "5".
      if (sourceEventType != targetEventType)
      {
        differences.addElement( this.newValuedDifference( sourceElement, targetElement, sourceEventRule.getName(),
          "EventType", String.valueOf(sourceEventType), String.valueOf(targetEventType) ) );
      }
      
      return differences;
    }
  }

  /*****************************************************************************
   * Comparator primitive responsible for comparing the contents of
   * NdPromSrlReasonCode elements.
   ****************************************************************************/

  private static class ReasonCodeComparator
    extends BaseComparatorPrimitive
  {
    public ReasonCodeComparator( NdPromElementComparatorPrimitiveFactory factory )
    {
      super( factory );
    }

    /** (see NdPromElementComparatorPrimitive.getDifferences) */

    protected Vector getDifferences( Object sourceElement, Object targetElement )
      throws NdRomQueryException
    {
      // Reason codes have no comment check. Rank, name, code and message are compared in that
      // order.
      Vector differences = new Vector();

      NdPromSrlReasonCode sourceReasonCode = (NdPromSrlReasonCode)sourceElement;
      NdPromSrlReasonCode targetReasonCode = (NdPromSrlReasonCode)targetElement;

      int sourceRank = sourceReasonCode.getRankNumber();
      int targetRank = targetReasonCode.getRankNumber();

      String sourceName = sourceReasonCode.getName();
      String targetName = targetReasonCode.getName();

      String sourceCode = sourceReasonCode.getCode();
      String targetCode = targetReasonCode.getCode();

      String sourceMessage = sourceReasonCode.getMessage();
      String targetMessage = targetReasonCode.getMessage();

      // Rank is an int, so it is compared directly and turned into a string only for the report.
      if ( sourceRank != targetRank ) {
        differences.addElement( this.newValuedDifference( sourceElement, targetElement, sourceReasonCode.getName(),
          "ReasonCodeRank", String.valueOf(sourceRank), String.valueOf(targetRank) ) );
      }

      if (!NdBaseObject.areEqual( sourceName, targetName ))
      {
        // A renamed reason code is labelled with its source name, so the old name appears both as
        // the label and as the source value.
        differences.addElement( this.newValuedDifference( sourceElement, targetElement, sourceReasonCode.getName(),
          "ReasonCodeName", sourceName, targetName ) );
      }

      if (!NdBaseObject.areEqual( sourceCode, targetCode ))
      {
        differences.addElement( this.newValuedDifference( sourceElement, targetElement, sourceReasonCode.getName(),
          "ReasonCodeCode", sourceCode, targetCode ) );
      }

      if (!NdBaseObject.areEqual( sourceMessage, targetMessage ))
      {
        differences.addElement( this.newValuedDifference( sourceElement, targetElement, sourceReasonCode.getName(),
          "ReasonCodeMessage", sourceMessage, targetMessage ) );
      }

      return differences;
    }
  }


  /*****************************************************************************
   * Comparator primitive responsible for comparing the contents of
   * NdPromSrlReasonCodeList elements.
   ****************************************************************************/

  private static class ReasonCodeListComparator
    extends CommentedComparator
  {
    public ReasonCodeListComparator( NdPromElementComparatorPrimitiveFactory factory )
    {
      super( factory );
    }

    /** (see NdPromElementComparatorPrimitive.getDifferences) */

    protected Vector getDifferences( Object sourceElement, Object targetElement )
      throws NdRomQueryException
    {
      // The comment difference comes first, followed by added, deleted or changed reason codes
      // from the sequence alignment.
      Vector differences = super.getDifferences( sourceElement, targetElement );

      NdPromSrlReasonCodeList sourceReasonCodeList = (NdPromSrlReasonCodeList)sourceElement;
      NdPromSrlReasonCodeList targetReasonCodeList = (NdPromSrlReasonCodeList)targetElement;

      this.addArrayDifferences( differences, sourceReasonCodeList.getSrlReasonCodes(), targetReasonCodeList.getSrlReasonCodes() );

      return differences;
    }
  }


  /*****************************************************************************
   * Comparator primitive responsible for comparing the contents of
   * NdPromSrlTypedEntity elements.
   ****************************************************************************/

  private static class TypedEntityComparator
    extends CommentedComparator
  {

    public TypedEntityComparator( NdPromElementComparatorPrimitiveFactory factory )
    {
      super( factory );
    }

    /** (see NdPromElementComparatorPrimitive.getDifferences) */

    protected Vector getDifferences( Object sourceElement, Object targetElement )
      throws NdRomQueryException
    {
      // Adds the declared type check to the comment check. Named objects, variables and patterns
      // extend this class and append their own checks after it.
      Vector differences = super.getDifferences( sourceElement, targetElement );

      NdPromSrlTypedEntity srlTypedEntitySource = (NdPromSrlTypedEntity)sourceElement;
      NdPromSrlTypedEntity srlTypedEntityTarget = (NdPromSrlTypedEntity)targetElement;

      String sourceTypeText = this.genericTypeText( srlTypedEntitySource.getSrlGenericType() );
      String targetTypeText = this.genericTypeText( srlTypedEntityTarget.getSrlGenericType() );

      if (!NdBaseObject.areEqual( sourceTypeText, targetTypeText ))
      {
        differences.addElement( this.newValuedDifference( sourceElement, targetElement, srlTypedEntitySource.getName(),
          "Type", sourceTypeText, targetTypeText ) );
      }

      return differences;
    }
  }

  /*****************************************************************************
   * Comparator primitive responsible for comparing the contents of
   * NdPromSrlNamedObject elements.
   ****************************************************************************/

  private static class NamedObjectComparator
    extends TypedEntityComparator
  {
    public NamedObjectComparator( NdPromElementComparatorPrimitiveFactory factory )
    {
      super( factory );
    }

    /** (see NdPromElementComparatorPrimitive.getDifferences) */

    protected Vector getDifferences( Object sourceElement, Object targetElement )
      throws NdRomQueryException
    {
      // Order of results: comment, type, initializer edits, then property differences.
      Vector differences = super.getDifferences( sourceElement, targetElement );

      NdPromSrlNamedObject srlNamedObjectSource = (NdPromSrlNamedObject)sourceElement;
      NdPromSrlNamedObject srlNamedObjectTarget = (NdPromSrlNamedObject)targetElement;

      // Initializers must be NdPromTextCapable when present; a missing initializer counts as empty
      // text in textDifference.
      NdPromTextCapable sourceInitializer = (NdPromTextCapable)srlNamedObjectSource.getSrlInitializer();
      NdPromTextCapable targetInitializer = (NdPromTextCapable)srlNamedObjectTarget.getSrlInitializer();

      NdPromDiffQueryDifference difference = this.textDifference( sourceInitializer, targetInitializer );

      if (difference != null) {
        differences.addElement( difference );
      }
      
      // Properties are aligned by a sequence diff and dispatched by their type codes.
      this.addArrayDifferences( differences,
        srlNamedObjectSource.getSrlProperties(),
        srlNamedObjectTarget.getSrlProperties() );

      return differences;
    }
  }

  /*****************************************************************************
   * Comparator primitive responsible for comparing the contents of
   * NdPromSrlVariable elements.
   ****************************************************************************/

  private static class VariableComparator
    extends TypedEntityComparator
  {
    public VariableComparator( NdPromElementComparatorPrimitiveFactory factory )
    {
      super( factory );
    }

    /** (see NdPromElementComparatorPrimitive.getDifferences) */

    protected Vector getDifferences( Object sourceElement, Object targetElement )
      throws NdRomQueryException
    {
      Vector differences = super.getDifferences( sourceElement, targetElement );

      NdPromSrlVariable srlVariableSource = (NdPromSrlVariable)sourceElement;
      NdPromSrlVariable srlVariableTarget = (NdPromSrlVariable)targetElement;

      // Initial values are compared as generated text. A missing value and a value that generates
      // no text both give an empty string and compare as equal.
      String sourceInitialValueText = generateText( srlVariableSource.getSrlInitialValue() );
      String targetInitialValueText = generateText( srlVariableTarget.getSrlInitialValue() );

      if (!NdBaseObject.areEqual( sourceInitialValueText, targetInitialValueText ))
      {
        differences.addElement( this.newValuedDifference( sourceElement, targetElement, srlVariableSource.getName(),
          "InitialValue", sourceInitialValueText, targetInitialValueText ) );
      }

      return differences;
    }
  }


  /*****************************************************************************
   * Comparator primitive responsible for comparing the contents of
   * NdPromSrlPattern elements.
   ****************************************************************************/

  private static class PatternComparator
    extends TypedEntityComparator
  {
    public PatternComparator( NdPromElementComparatorPrimitiveFactory factory )
    {
      super( factory );
    }

    /** (see NdPromElementComparatorPrimitive.getDifferences) */

    protected Vector getDifferences( Object sourceElement, Object targetElement )
      throws NdRomQueryException
    {
      Vector differences = super.getDifferences( sourceElement, targetElement );

      NdPromSrlPattern srlPatternSource = (NdPromSrlPattern)sourceElement;
      NdPromSrlPattern srlPatternTarget = (NdPromSrlPattern)targetElement;

      // Collection and constraint are compared as whole generated texts, each reported as a single
      // valued difference, not as text edits.
      String sourceCollectionText = generateText( srlPatternSource.getSrlCollection() );
      String targetCollectionText = generateText( srlPatternTarget.getSrlCollection() );

      String sourceConstraintText = generateText( srlPatternSource.getSrlConstraint() );
      String targetConstraintText = generateText( srlPatternTarget.getSrlConstraint() );

      if (!NdBaseObject.areEqual( sourceCollectionText, targetCollectionText ))
      {
        differences.addElement( this.newValuedDifference( sourceElement, targetElement, srlPatternSource.getName(),
          "Collection", sourceCollectionText, targetCollectionText ) );
      }

      if (!NdBaseObject.areEqual( sourceConstraintText, targetConstraintText ))
      {
        differences.addElement( this.newValuedDifference( sourceElement, targetElement, srlPatternSource.getName(),
          "Constraint", sourceConstraintText, targetConstraintText ) );
      }

      return differences;
    }
  }

  /*****************************************************************************
   * Comparator primitive responsible for comparing the contents of
   * NdPromAaiQuestion elements.
   ****************************************************************************/

  private static class QuestionComparator
    extends BaseComparatorPrimitive
  {
    public QuestionComparator( NdPromElementComparatorPrimitiveFactory factory )
    {
      super( factory );
    }

    /** (see NdPromElementComparatorPrimitive.getDifferences) */

   protected Vector getDifferences( Object sourceElement, Object targetElement )
      throws NdRomQueryException
    {
      // Questions are labelled by their source prompt. A changed prompt therefore shows the old
      // prompt both as the label and as the source value.
      Vector differences = new Vector();

      NdPromAaiQuestion sourceQuestion = (NdPromAaiQuestion)sourceElement;
      NdPromAaiQuestion targetQuestion = (NdPromAaiQuestion)targetElement;

      String sourcePrompt = sourceQuestion.getPrompt();
      String targetPrompt = targetQuestion.getPrompt();

      // Both class-property objects are dereferenced below, so each question must have one.
      NdPromAaiClassProperty sourceClassProperty = sourceQuestion.getAaiClassProperty();
      NdPromAaiClassProperty targetClassProperty = targetQuestion.getAaiClassProperty();

      if (!NdBaseObject.areEqual( sourcePrompt, targetPrompt ))
      {
        differences.addElement( this.newValuedDifference( sourceElement, targetElement,
          sourceQuestion.getPrompt(), "QuestionPrompt", sourcePrompt, targetPrompt ) );
      }

      // The class name and the property name of the bound class property are compared as two
      // separate differences.
      if (!NdBaseObject.areEqual( sourceClassProperty.getClassName(), targetClassProperty.getClassName() ))
      {
        differences.addElement( this.newValuedDifference( sourceElement, targetElement,
          sourceQuestion.getPrompt(), "QuestionClassName",
          sourceClassProperty.getClassName(), targetClassProperty.getClassName() ) );
      }

      if (!NdBaseObject.areEqual( sourceClassProperty.getPropertyName(), targetClassProperty.getPropertyName() ))
      {
        differences.addElement( this.newValuedDifference( sourceElement, targetElement,
          sourceQuestion.getPrompt(), "QuestionPropertyName",
          sourceClassProperty.getPropertyName(), targetClassProperty.getPropertyName() ) );
      }

      return differences;
    }
  }


  /*****************************************************************************
   * Comparator primitive responsible for comparing the contents of
   * NdPromAaiQuestionSet elements.
   ****************************************************************************/

  private static class QuestionSetComparator
    extends BaseComparatorPrimitive
  {
    public QuestionSetComparator( NdPromElementComparatorPrimitiveFactory factory )
    {
      super( factory );
    }

    /** (see NdPromElementComparatorPrimitive.getDifferences) */

    protected Vector getDifferences( Object sourceElement, Object targetElement )
      throws NdRomQueryException
    {
      // The comment is checked here directly, because this class extends BaseComparatorPrimitive
      // and not CommentedComparator.
      Vector differences = new Vector();

      NdPromAaiQuestionSet sourceAaiQuestionSet = (NdPromAaiQuestionSet)sourceElement;
      NdPromAaiQuestionSet targetAaiQuestionSet = (NdPromAaiQuestionSet)targetElement;

      String sourceComment = sourceAaiQuestionSet.getComment();
      String targetComment = targetAaiQuestionSet.getComment();

      if (!areStringsEqual(sourceComment, targetComment))
      {
        differences.addElement( this.newValuedDifference( sourceElement, targetElement,
          sourceAaiQuestionSet.getName(), "Comment", sourceComment, targetComment ) );
      }

      // Questions are aligned by a sequence diff, and each matched pair is compared by the
      // primitive for its type code.
      this.addArrayDifferences( differences, sourceAaiQuestionSet.getAaiQuestions(),
        targetAaiQuestionSet.getAaiQuestions() );

      return differences;
    }
  }

  /*****************************************************************************
   * Comparator primitive responsible for comparing the contents of
   * NdPromSrlRule elements.
   ****************************************************************************/

  private static class RuleComparator
    extends CommentedComparator
  {
    /**
     * Set at the start of each getDifferences call. priorityDifference and temporalDifference read
     * them to tag their sub-differences, so those helpers must only run after the assignment in
     * getDifferences.
     */
    private NdPromSrlRule ruleA;
    private NdPromSrlRule ruleB;

    public RuleComparator( NdPromElementComparatorPrimitiveFactory factory )
    {
      super( factory );
    }

    private NdPromDiffQueryDifference ruleBodyDifference( NdPromSrlRuleBody ruleBodyA,
      NdPromSrlRuleBody ruleBodyB )
      throws NdRomQueryException
    {
      // Rule bodies are cast to NdPromTextCapable and compared as text edits, with an absent body
      // treated as empty.
      return this.textDifference( (NdPromTextCapable)ruleBodyA,
        (NdPromTextCapable)ruleBodyB );
    }

    /**
     * Maps a priority to a localized label. A missing priority or a non-immediate one gives
     * "Standard", and an immediate one gives "Immediate", so a missing priority and a standard one
     * compare as equal.
     */
    private String priorityType( NdPromSrlPriority srlPriority )
    {
      String typeText = NdStrings.getString("Standard");

      if (srlPriority != null) {
        if (srlPriority.getImmediate()) typeText = NdStrings.getString("Immediate");
      }

      return typeText;
    }

    /**
     * Collects up to two valued differences under the label "Priority". For example, a missing
     * priority against an immediate priority with text "high" gives a type change from Standard to
     * Immediate and a level change from "" to "high".
     */
    private NdPromDiffQueryDifference priorityDifference( NdPromSrlPriority priorityA,
      NdPromSrlPriority priorityB )
      throws NdRomQueryException
    {
      NdPromDiffQueryStructuredDifference difference = null;

      String priorityTypeA = this.priorityType( priorityA );
      String priorityTypeB = this.priorityType( priorityB );

      // A missing priority gives an empty level text, so it differs from any priority that
      // generates text.
      String priorityTextA = priorityA != null ? this.generateText( priorityA ) : "";
      String priorityTextB = priorityB != null ? this.generateText( priorityB ) : "";

      String priorityName = "Priority";
      Vector differences = new Vector();

      if (!NdBaseObject.areEqual( priorityTypeA, priorityTypeB ))
      {
        differences.addElement( this.newValuedDifference( this.ruleA, this.ruleB, priorityName,
          "PriorityType", priorityTypeA, priorityTypeB ) );
      }

      if (!NdBaseObject.areEqual( priorityTextA, priorityTextB ))
      {
        differences.addElement( this.newValuedDifference( this.ruleA, this.ruleB, priorityName,
          "PriorityLevel", priorityTextA, priorityTextB ) );
      }

      // A wrapper difference is built only when at least one sub-difference exists; otherwise null
      // is returned and nothing is added.
      if (differences.size() > 0) {
        NdPromDiffQueryDifference[] differencesArray = new NdPromDiffQueryDifference[differences.size()];
        differences.copyInto( differencesArray );
        // The type code passed here is the same value under which the factory registers
        // RuleComparator, so the wrapper is reported against the rule.
        difference = new NdPromDiffQueryStructuredDifference( this.ruleA, this.ruleB, priorityName,
          15, differencesArray );
      }

      return difference;
    }

    private NdPromDiffQueryDifference temporalDifference( NdPromSrlTemporalConstraints temporalConstraintsA,
      NdPromSrlTemporalConstraints temporalConstraintsB )
    {
      NdPromDiffQueryStructuredDifference difference = null;

      // A missing constraints object gives null for both bounds and false for everyday, so it
      // matches a present object with null bounds and everyday off.
      String temporalConstraintFromA = temporalConstraintsA != null ?
                                       temporalConstraintsA.getTemporalFromConstraint() : null;

      String temporalConstraintFromB =  temporalConstraintsB != null ?
                                        temporalConstraintsB.getTemporalFromConstraint() : null;

      String temporalConstraintToA = temporalConstraintsA != null ?
                                     temporalConstraintsA.getTemporalToConstraint() : null;

      String temporalConstraintToB = temporalConstraintsB != null ?
                                     temporalConstraintsB.getTemporalToConstraint() : null;

      boolean temporalConstraintEverydayA = temporalConstraintsA != null ?
                                            temporalConstraintsA.getEveryday() : false;

      boolean temporalConstraintEverydayB = temporalConstraintsB != null ?
                                            temporalConstraintsB.getEveryday() : false;

      String temporalConstraintName = "Temporal constraint";
      Vector differences = new Vector();

      if (!areStringsEqual(temporalConstraintFromA, temporalConstraintFromB))
      {
        differences.addElement( this.newValuedDifference( this.ruleA, this.ruleB, temporalConstraintName,
          "TemporalFromConstraint", temporalConstraintFromA, temporalConstraintFromB ) );
      }

      if (!areStringsEqual(temporalConstraintToA, temporalConstraintToB))
      {
        differences.addElement( this.newValuedDifference( this.ruleA, this.ruleB, temporalConstraintName,
          "TemporalToConstraint", temporalConstraintToA, temporalConstraintToB ) );
      }

      // Booleans are reported as the strings "true" and "false".
      if (temporalConstraintEverydayA != temporalConstraintEverydayB)
      {
        differences.addElement( this.newValuedDifference( this.ruleA, this.ruleB, temporalConstraintName,
          "Everyday",
            String.valueOf(temporalConstraintEverydayA),
            String.valueOf(temporalConstraintEverydayB) ) );
      }

      // Like priorityDifference, this groups any bound or everyday changes into one structured
      // difference, or returns null.
      if (differences.size() > 0) {
        NdPromDiffQueryDifference[] differencesArray = new NdPromDiffQueryDifference[differences.size()];
        differences.copyInto( differencesArray );
        difference = new NdPromDiffQueryStructuredDifference( this.ruleA, this.ruleB, temporalConstraintName,
          15, differencesArray );
      }

      return difference;
    }

    /** (see NdPromElementComparatorPrimitive.getDifferences) */

    protected Vector getDifferences( Object sourceElement, Object targetElement )
      throws NdRomQueryException
    {
      // The comment check from CommentedComparator runs first and fills the list that the rule
      // checks extend.
      Vector differences = super.getDifferences( sourceElement, targetElement );

      // These must be assigned before the helper calls below, which read them.
      this.ruleA = (NdPromSrlRule)sourceElement;
      this.ruleB = (NdPromSrlRule)targetElement;

      // Rule accessors can throw NdRomException, and it is rewrapped as NdRomQueryException at the
      // end.
      try {
        String executionModeA = this.ruleA.getExecutionMode();
        String executionModeB = this.ruleB.getExecutionMode();

        NdPromSrlPriority priorityA = this.ruleA.getSrlPriority();
        NdPromSrlPriority priorityB = this.ruleB.getSrlPriority();

        NdPromSrlTemporalConstraints temporalConstraintsA = this.ruleA.getSrlTemporalConstraints();
        NdPromSrlTemporalConstraints temporalConstraintsB = this.ruleB.getSrlTemporalConstraints();

        NdPromSrlRuleBody ruleBodyA = this.ruleA.getSrlRuleBody();
        NdPromSrlRuleBody ruleBodyB = this.ruleB.getSrlRuleBody();

        // The execution mode is reported under the label "Type".
        if (!NdBaseObject.areEqual( executionModeA, executionModeB ))
        {
          differences.addElement( this.newValuedDifference( sourceElement, targetElement, this.ruleA.getName(),
            "Type", executionModeA, executionModeB ) );
        }

        // Each helper returns one structured difference or null, so only changed parts add
        // entries. The order is priority, temporal constraints, then body edits.
        NdPromDiffQueryDifference priorityDifference = this.priorityDifference( priorityA, priorityB );
        if (priorityDifference != null) differences.addElement( priorityDifference );

        NdPromDiffQueryDifference temporalConstraintDifference = this.temporalDifference(
          temporalConstraintsA, temporalConstraintsB );
        if (temporalConstraintDifference != null) differences.addElement( temporalConstraintDifference );

        NdPromDiffQueryDifference ruleBodyDifference = this.ruleBodyDifference( ruleBodyA, ruleBodyB );
        if (ruleBodyDifference != null) differences.addElement( ruleBodyDifference );

        return differences;
      }
      catch ( NdRomException ef ) {
        throw new NdRomQueryException( ef );
      }
    }
  }


  private static class GroupComparator
    extends BaseComparatorPrimitive
  {
    GroupComparator( NdPromElementComparatorPrimitiveFactory factory )
    {
      super( factory );
    }

    protected Vector getDifferences( Object sourceElement, Object targetElement )
      throws NdRomQueryException
    {
      Vector differences = new Vector();

      NdPromGroup sourceGroup = (NdPromGroup)sourceElement;
      NdPromGroup targetGroup = (NdPromGroup)targetElement;

      // Groups contribute only their items: additions, deletions and the nested differences of
      // aligned items.
      this.addArrayDifferences( differences, sourceGroup.getGroupItems(),
        targetGroup.getGroupItems() );

      return differences;
    }
  }


  /****************************************************************************
  * Comparator primitive responsible for comparing the contents of
  * NdPromClass elements.
  * Classes with SRL class content are handled differently at certain points. 
  ****************************************************************************/
 
  private static class ClassComparator
    extends BaseComparatorPrimitive
  {
    public ClassComparator( NdPromElementComparatorPrimitiveFactory factory )
    {
      super( factory );
    }

    /**
     * Only classes with SRL class content carry a comment. Every other class, and an SRL class
     * without comment content, gives an empty string.
     */
    private String classComment( NdPromClass clazz )
    {
      String comment = "";

      if (clazz instanceof NdPromSrlClassContent) {
        NdPromTextContent textComment = ((NdPromSrlClassContent)clazz).getCommentContent();
        comment =  textComment != null ? textComment.toString() : "";
      }

      return comment;
    }

    /**
     * For classes without SRL content this stays an empty string. For SRL classes it may be null,
     * when the superclass content is missing or cannot be converted.
     */
    private String superclassName( NdPromClass clazz )
    {
      String name = "";

      if (clazz instanceof NdPromSrlClassContent) {
        NdPromSrlGenericTypeContent srlSuperclassName = ((NdPromSrlClassContent)clazz).getSuperclassTypeContent();
        name = this.genericTypeContentText( srlSuperclassName );
      }

      return name;
    }

    // Not all external properties/methods are of the promoted
    // types, so filter these out.
    
    private NdPromProperty[] filterProperties( NdExternalProperty[] properties )
    {
      // Keeps only NdPromProperty entries, in their original order, and sizes the vector to the
      // input so it never needs to grow.
      Vector result = new Vector( properties.length );
      
      for (int i = 0; i < properties.length; i++) {
        if (properties[i] instanceof NdPromProperty)
          result.addElement( properties[i] );
      }
      
      NdPromProperty[] theResult = new NdPromProperty[result.size()];
      result.copyInto( theResult );
      
      return theResult;
    }

    private NdPromMethod[] filterMethods( NdExternalMethod[] methods )
    {
      // Same filtering as filterProperties, keeping only NdPromMethod entries in their original
      // order.
      Vector result = new Vector( methods.length );
      
      for (int i = 0; i < methods.length; i++) {
        if (methods[i] instanceof NdPromMethod)
          result.addElement( methods[i] );
      }
      
      NdPromMethod[] theResult = new NdPromMethod[result.size()];
      result.copyInto( theResult );
      
      return theResult;
    }

    /** (see NdPromElementComparatorPrimitive.getDifferences) */

    protected Vector getDifferences( Object sourceElement, Object targetElement )
      throws NdRomQueryException
    {
      Vector differences = new Vector();

      NdPromClass sourceClass = (NdPromClass)sourceElement;
      NdPromClass targetClass = (NdPromClass)targetElement;
      
      String sourceSuperclassName = this.superclassName( sourceClass );
      String targetSuperclassName = this.superclassName( targetClass );
      
      String sourceClassComment = this.classComment( sourceClass );
      String targetClassComment = this.classComment( targetClass );
      
      // Instance properties, static properties and methods are filtered separately, so each group
      // is aligned only against the same group of the other class.
      NdPromProperty[] sourceDeclaredProperties = 
        this.filterProperties( sourceClass.getDeclaredProperties() );
      
      NdPromProperty[] targetDeclaredProperties =
        this.filterProperties( targetClass.getDeclaredProperties() );

      NdPromProperty[] sourceDeclaredStaticProperties = 
        this.filterProperties( sourceClass.getDeclaredStaticProperties() );
      
      NdPromProperty[] targetDeclaredStaticProperties =
        this.filterProperties( targetClass.getDeclaredStaticProperties() );
        
 
      NdPromMethod[] sourceDeclaredMethods =
        this.filterMethods( sourceClass.getDeclaredMethods() );
     
      NdPromMethod[] targetDeclaredMethods =
        this.filterMethods( targetClass.getDeclaredMethods() );      

      // Class names are only compared when neither class
      // has an internal implementation type.
      
      if (!((Object)sourceClass.getImplementationClass() instanceof NdInternalTypeDescriptor) &&
          !((Object)targetClass.getImplementationClass() instanceof NdInternalTypeDescriptor))
      {
        // The class name is labelled with the source name. A rename shows the old name as both the
        // label and the source value.
        if (!NdBaseObject.areEqual( sourceClass.getName(), targetClass.getName() ))
        {
          differences.addElement( this.newValuedDifference( sourceElement, targetElement, sourceClass.getName(),
            "ClassName", sourceClass.getName(), targetClass.getName() ) );
        }
      } 
      
      // The superclass is reported under the label "Type". Two non-SRL classes both give an empty
      // string and never differ here.
      if (!NdBaseObject.areEqual( sourceSuperclassName, targetSuperclassName ))
      {
        differences.addElement( this.newValuedDifference( sourceElement, targetElement, sourceClass.getName(),
          "Type", sourceSuperclassName, targetSuperclassName ) );
      }
      
      // The initializer is compared as text edits; a missing initializer counts as an empty body.
      NdPromDiffQueryDifference difference = this.textDifference( (NdPromTextCapable)sourceClass.getSrlInitializer(),
        (NdPromTextCapable)targetClass.getSrlInitializer() );
      
      if (difference != null) differences.addElement( difference );    

      if (!areStringsEqual(sourceClassComment, targetClassComment))
      {
        differences.addElement( this.newValuedDifference( sourceElement, targetElement, sourceClass.getName(),
          "Comment", sourceClassComment, targetClassComment ) );
      }
      
      // Each group goes through its own sequence diff. A property that moves from instance to
      // static is therefore reported as deleted in one group and added in the other.
      this.addArrayDifferences( differences, sourceDeclaredProperties, targetDeclaredProperties );
 
      this.addArrayDifferences( differences,  sourceDeclaredStaticProperties, targetDeclaredStaticProperties );
      
      this.addArrayDifferences( differences, sourceDeclaredMethods, targetDeclaredMethods );

      return differences;
    }
  }

  /****************************************************************************
   * Comparator primitive responsible for comparing the contents of
   * NdPromEnumerationItem elements.
   ****************************************************************************/
  
  private static class EnumerationItemComparator
    extends BaseComparatorPrimitive
  {
    public EnumerationItemComparator( NdPromElementComparatorPrimitiveFactory factory )
    {
      super( factory );
    }

    /** (see NdPromElementComparatorPrimitive.getDifferences) */

    protected Vector getDifferences( Object sourceElement, Object targetElement )
      throws NdRomQueryException
    {
      // Only the item name is compared. An item reached through the alignment in
      // EnumerationComparator was already matched by name and class, so this mainly matters for
      // direct calls.
      Vector differences = new Vector();

      NdPromEnumerationItem sourceEnumerationItem = (NdPromEnumerationItem)sourceElement;
      NdPromEnumerationItem targetEnumerationItem = (NdPromEnumerationItem)targetElement;

      String sourceEnumerationItemName = sourceEnumerationItem.getName();
      String targetEnumerationItemName = targetEnumerationItem.getName();

      if (!NdBaseObject.areEqual( sourceEnumerationItemName, targetEnumerationItemName ))
      {
        differences.addElement( this.newValuedDifference( sourceElement, targetElement, sourceEnumerationItem.getName(),
          "EnumerationItemName",
          sourceEnumerationItemName, targetEnumerationItemName ) );
      }

      return differences;
    }
  }

  private static class EnumerationComparator
    extends BaseComparatorPrimitive
  {
    public EnumerationComparator( NdPromElementComparatorPrimitiveFactory factory )
    {
      super( factory );
    }

    // Returns the enumeration items among all declared static
    // properties of the enumeration.

    private NdPromEnumerationItem[] enumerationItems( NdPromEnumeration enumeration )
      throws NdRomQueryException
    {
      // Reading all static properties can throw NdInconsistentPropertySignatureException, which is
      // rewrapped for the query caller.
      NdExternalProperty[] allStaticProperties;
      try {
        allStaticProperties = enumeration.getAllDeclaredStaticProperties();
      }
      catch ( NdInconsistentPropertySignatureException ef ) {
        throw new NdRomQueryException( ef );
      }
      
      // Keeps only NdPromEnumerationItem entries among the static properties, in declaration
      // order, so other static members never take part in the item alignment.
      Vector result = new Vector( allStaticProperties.length );
      
      for (int i = 0; i < allStaticProperties.length; i++) {
        if (allStaticProperties[i] instanceof NdPromEnumerationItem)
          result.addElement( allStaticProperties[i] );
      }
      
      NdPromEnumerationItem[] theResult = new NdPromEnumerationItem[result.size()];
      result.copyInto( theResult );
      
      return theResult;
    }

    private String enumerationComment( NdPromEnumeration enumeration )
    {
      // Defaults to an empty string. Only enumerations with SRL content can supply comment text.
      String comment = "";

      if (enumeration instanceof NdPromSrlEnumerationContent) {
        NdPromTextContent textComment = ((NdPromSrlEnumerationContent)enumeration).getCommentContent();
        comment =  textComment != null ? textComment.toString() : "";
      }

      return comment;
    }


    /** (see NdPromElementComparatorPrimitive.getDifferences) */

    protected Vector getDifferences( Object sourceElement, Object targetElement )
      throws NdRomQueryException
    {
      Vector differences = new Vector();

      NdPromEnumeration sourceEnumeration = (NdPromEnumeration)sourceElement;
      NdPromEnumeration targetEnumeration = (NdPromEnumeration)targetElement;

      String sourceEnumerationComment = this.enumerationComment( sourceEnumeration );
      String targetEnumerationComment = this.enumerationComment( targetEnumeration );

      if (!areStringsEqual(sourceEnumerationComment, targetEnumerationComment))
      {
        differences.addElement( this.newValuedDifference( sourceElement, targetElement,
          sourceEnumeration.getName(), "Comment",
          sourceEnumerationComment, targetEnumerationComment ) );
      }

      // Items are aligned by sequence diff, so renamed or reordered items show up as additions and
      // deletions, not as changes in place.
      this.addArrayDifferences( differences, this.enumerationItems( sourceEnumeration ),
        this.enumerationItems( targetEnumeration ) );

      return differences;
    }
  }


  /*****************************************************************************
   * Comparator primitive responsible for comparing the contents of
   * NdPromFlowRuleflow elements.
   ****************************************************************************/

  private static class RuleflowComparator
    extends BaseComparatorPrimitive
  {
    public RuleflowComparator( NdPromElementComparatorPrimitiveFactory factory )
    {
      super( factory );
    }

    /** (see NdPromElementComparatorPrimitive.getDifferences) */

    protected Vector getDifferences( Object sourceElement, Object targetElement )
      throws NdRomQueryException
    {
      Vector differences = new Vector();

      NdPromFlowRuleflow sourceRuleflow = (NdPromFlowRuleflow)sourceElement;
      NdPromFlowRuleflow targetRuleflow = (NdPromFlowRuleflow)targetElement;

      String sourceComment = sourceRuleflow.getComment();
      String targetComment = targetRuleflow.getComment();

      // The abort part is compared as generated text, and an absent abort counts as an empty
      // string.
      String sourceFlowAbort = this.generateText( sourceRuleflow.getFlowAbort() );
      String targetFlowAbort = this.generateText( targetRuleflow.getFlowAbort() );

      NdPromFlowEvent[] sourceFlowEvents = sourceRuleflow.getFlowEvents();
      NdPromFlowEvent[] targetFlowEvents = targetRuleflow.getFlowEvents();

      // The flow object of each ruleflow is dereferenced, so both ruleflows must have one.
      NdPromFlowFlowItem[]  sourceFlowFlowItems = sourceRuleflow.getFlowFlow().getFlowFlowItems();
      NdPromFlowFlowItem[]  targetFlowFlowItems = targetRuleflow.getFlowFlow().getFlowFlowItems();

      NdPromFlowVariable[] sourceFlowVariables = sourceRuleflow.getFlowVariables();
      NdPromFlowVariable[] targetFlowVariables = targetRuleflow.getFlowVariables();

      if (!areStringsEqual(sourceComment, targetComment))
      {
        differences.addElement( this.newValuedDifference( sourceElement, targetElement, sourceRuleflow.getName(),
          "Comment", sourceComment, targetComment ) );
      }

      if (!NdBaseObject.areEqual( sourceFlowAbort, targetFlowAbort ))
      {
        differences.addElement( this.newValuedDifference( sourceElement, targetElement,
          sourceRuleflow.getName(), "FlowAbort", sourceFlowAbort, targetFlowAbort ) );
      }

      // Events, flow items and variables are aligned separately and appended in that order after
      // the comment and abort differences.
      this.addArrayDifferences( differences, sourceFlowEvents, targetFlowEvents );

      this.addArrayDifferences( differences, sourceFlowFlowItems, targetFlowFlowItems );

      this.addArrayDifferences( differences, sourceFlowVariables, targetFlowVariables );

      return differences;
    }
  }

private static class FlowVariableComparator
    extends BaseComparatorPrimitive
  {
    public FlowVariableComparator( NdPromElementComparatorPrimitiveFactory factory )
    {
      super( factory );
    }

    /** (see NdPromElementComparatorPrimitive.getDifferences) */

    protected Vector getDifferences( Object sourceElement, Object targetElement )
      throws NdRomQueryException
    {
      Vector differences = new Vector();

      NdPromFlowVariable sourceFlowVariable = (NdPromFlowVariable)sourceElement;
      NdPromFlowVariable targetFlowVariable = (NdPromFlowVariable)targetElement;

      // Type and value are compared as generated text, each as a single valued difference labelled
      // with the variable's name.
      String sourceFlowType = this.generateText( sourceFlowVariable.getFlowType() );
      String targetFlowType = this.generateText( targetFlowVariable.getFlowType() );

      String sourceFlowValue = this.generateText( sourceFlowVariable.getFlowValue() );
      String targetFlowValue = this.generateText( targetFlowVariable.getFlowValue() );

      if (!NdBaseObject.areEqual( sourceFlowType, targetFlowType ))
      {
        differences.addElement( this.newValuedDifference( sourceElement, targetElement,
          sourceFlowVariable.getName(), "FlowType", sourceFlowType, targetFlowType ) );
      }

      if (!NdBaseObject.areEqual( sourceFlowValue, targetFlowValue ))
      {
        differences.addElement( this.newValuedDifference( sourceElement, targetElement,
          sourceFlowVariable.getName(), "FlowValue", sourceFlowValue, targetFlowValue ) );
      }

      return differences;
    }
  }



  private static class FlowEventComparator
    extends BaseComparatorPrimitive
  {
    public FlowEventComparator( NdPromElementComparatorPrimitiveFactory factory )
    {
      super( factory );
    }

    /** (see NdPromElementComparatorPrimitive.getDifferences) */

    protected Vector getDifferences( Object sourceElement, Object targetElement )
      throws NdRomQueryException
    {
      Vector differences = new Vector();

      NdPromFlowEvent sourceFlowEvent = (NdPromFlowEvent)sourceElement;
      NdPromFlowEvent targetFlowEvent = (NdPromFlowEvent)targetElement;

      // The condition is generated to text and compared with areStringsEqual, like the comments
      // elsewhere, not with NdBaseObject.areEqual.
      String sourceFlowCondition = this.generateText( sourceFlowEvent.getFlowCondition() );
      String targetFlowCondition = this.generateText( targetFlowEvent.getFlowCondition() );

      NdPromFlowAssignment[] sourceFlowAssignments = sourceFlowEvent.getFlowAssignments();
      NdPromFlowAssignment[] targetFlowAssignments = targetFlowEvent.getFlowAssignments();

      if (!areStringsEqual(sourceFlowCondition, targetFlowCondition))
      {
        differences.addElement( this.newValuedDifference( sourceElement, targetElement,
          sourceFlowEvent.getName(), "FlowCondition", sourceFlowCondition, targetFlowCondition ) );
      }

      // Assignments are aligned by sequence diff and compared by the primitive for their type
      // code.
      this.addArrayDifferences( differences, sourceFlowAssignments, targetFlowAssignments );

      return differences;
    }
  }

  private static class FlowFlowComparator
    extends BaseComparatorPrimitive
  {
    public FlowFlowComparator( NdPromElementComparatorPrimitiveFactory factory )
    {
      super( factory );
    }

    /** (see NdPromElementComparatorPrimitive.getDifferences) */

    protected Vector getDifferences( Object sourceElement, Object targetElement )
      throws NdRomQueryException
    {
      Vector differences = new Vector();

      NdPromFlowFlow sourceFlowElement = (NdPromFlowFlow)sourceElement;
      NdPromFlowFlow targetFlowElement = (NdPromFlowFlow)targetElement;

      // Only the contained items are compared; the flow object has no properties of its own here.
      this.addArrayDifferences( differences, sourceFlowElement.getFlowFlowItems(), targetFlowElement.getFlowFlowItems() );
                                            
      return differences;
    }
  }

  private static class FlowAssignmentComparator
    extends BaseComparatorPrimitive
  {
    public FlowAssignmentComparator( NdPromElementComparatorPrimitiveFactory factory )
    {
      super( factory );
    }

    /** (see NdPromElementComparatorPrimitive.getDifferences) */

    protected Vector getDifferences( Object sourceElement, Object targetElement )
      throws NdRomQueryException
    {
      Vector differences = new Vector();

      NdPromFlowAssignment sourceAssignment = (NdPromFlowAssignment)sourceElement;
      NdPromFlowAssignment targetAssignment = (NdPromFlowAssignment)targetElement;

      // The assignee is compared as a plain string and the body as generated text. Both
      // differences are labelled with the fixed assignment label.
      String sourceAssignee = sourceAssignment.getAssignee();
      String targetAssignee = targetAssignment.getAssignee();

      String sourceAssignmentBody = this.generateText( sourceAssignment.getFlowAssignmentBody() );
      String targetAssignmentBody = this.generateText( targetAssignment.getFlowAssignmentBody() );
      
      if(!NdBaseObject.areEqual( sourceAssignee, targetAssignee ))
      {
        differences.addElement( this.newValuedDifference( sourceElement, targetElement,
          assignmentName, "Assignee", sourceAssignee, targetAssignee ) );
      }
      
      if(!NdBaseObject.areEqual( sourceAssignmentBody, targetAssignmentBody ))
      {
        differences.addElement( this.newValuedDifference( sourceElement, targetElement,
          assignmentName, "FlowAssignmentBody", sourceAssignmentBody, targetAssignmentBody ) );
      }
      
      return differences;
    }
  }

  private static class FlowItemComparator
    extends BaseComparatorPrimitive
  {
    public FlowItemComparator( NdPromElementComparatorPrimitiveFactory factory )
    {
      super( factory );
    }

    /** (see NdPromElementComparatorPrimitive.getDifferences) */

    protected Vector getDifferences( Object sourceElement, Object targetElement )
      throws NdRomQueryException
    {
      // Base for flow items that carry a comment. Decisions, eventsets, loops, tasks and
      // subprocesses call this first, so a comment change is their first entry.
      Vector differences = new Vector();

      NdPromFlowFlowItem sourceFlowItem = (NdPromFlowFlowItem)sourceElement;
      NdPromFlowFlowItem targetFlowItem = (NdPromFlowFlowItem)targetElement;

      String sourceComment = sourceFlowItem.getComment();
      String targetComment = targetFlowItem.getComment();

      if (!areStringsEqual(sourceComment, targetComment))
      {
        differences.addElement( this.newValuedDifference( sourceElement, targetElement,
          sourceFlowItem.getName(), "Comment",
          sourceComment, targetComment ) );
      }

      return differences;
    }
  }

  private static class FlowDecisionComparator
    extends FlowItemComparator
  {
    public FlowDecisionComparator( NdPromElementComparatorPrimitiveFactory factory )
    {
      super( factory );
    }

    /** (see NdPromElementComparatorPrimitive.getDifferences) */

    protected Vector getDifferences( Object sourceElement, Object targetElement )
      throws NdRomQueryException
    {
      Vector differences = super.getDifferences( sourceElement, targetElement );

      NdPromFlowDecision sourceFlowElement = (NdPromFlowDecision)sourceElement;
      NdPromFlowDecision targetFlowElement = (NdPromFlowDecision)targetElement;

      // Decision branches are aligned by sequence diff after the comment check, and each aligned
      // pair goes to the branch comparator.
      this.addArrayDifferences( differences, sourceFlowElement.getFlowDecisionBranches(),
        targetFlowElement.getFlowDecisionBranches() );

      return differences;
    }
  }

  private static class FlowEventsetComparator
    extends FlowItemComparator
  {
    public FlowEventsetComparator( NdPromElementComparatorPrimitiveFactory factory )
    {
      super( factory );
    }

    /** (see NdPromElementComparatorPrimitive.getDifferences) */

    protected Vector getDifferences( Object sourceElement, Object targetElement )
      throws NdRomQueryException
    {
      Vector differences = super.getDifferences( sourceElement, targetElement );

      NdPromFlowEventset sourceFlowElement = (NdPromFlowEventset)sourceElement;
      NdPromFlowEventset targetFlowElement = (NdPromFlowEventset)targetElement;

      // Contained events are aligned and compared after the comment check.
      this.addArrayDifferences( differences, sourceFlowElement.getFlowEvents(), targetFlowElement.getFlowEvents() );

      return differences;
    }
  }

  private static class FlowLoopComparator
    extends FlowItemComparator
  {
    public FlowLoopComparator( NdPromElementComparatorPrimitiveFactory factory )
    {
      super( factory );
    }

    /** (see NdPromElementComparatorPrimitive.getDifferences) */

    protected Vector getDifferences( Object sourceElement, Object targetElement )
      throws NdRomQueryException
    {
      Vector differences = super.getDifferences( sourceElement, targetElement );

      NdPromFlowLoop sourceFlowElement = (NdPromFlowLoop)sourceElement;
      NdPromFlowLoop targetFlowElement = (NdPromFlowLoop)targetElement;

      // The nested flow object is dereferenced, so both loops must have one.
      NdPromFlowFlowItem[] sourceLoopFlowItems = sourceFlowElement.getFlowFlow().getFlowFlowItems();
      NdPromFlowFlowItem[] targetLoopFlowItems = targetFlowElement.getFlowFlow().getFlowFlowItems();
      
      NdPromFlowInitialize sourceInitialize = sourceFlowElement.getFlowInitialize();
      NdPromFlowInitialize targetInitialize = targetFlowElement.getFlowInitialize();
      
      NdPromFlowModify sourceModify = sourceFlowElement.getFlowModify();
      NdPromFlowModify targetModify = targetFlowElement.getFlowModify();
      
      String sourceLoopTest = this.generateText( sourceFlowElement.getFlowTest() );
      String targetLoopTest = this.generateText( targetFlowElement.getFlowTest() );
      
      NdPromFlowVariable[] sourceLoopVariables = sourceFlowElement.getFlowVariables();
      NdPromFlowVariable[] targetLoopVariables = targetFlowElement.getFlowVariables();

      // Order of results: body items, initialize, modify, test, then loop variables.
      this.addArrayDifferences( differences, sourceLoopFlowItems, targetLoopFlowItems );
       
      // Initialize and modify parts may be missing on either side. addElementDifference turns that
      // into an added or deleted entry instead of a comparison.
      this.addElementDifference( differences, sourceInitialize, targetInitialize );
    
      this.addElementDifference( differences, sourceModify, targetModify );
 
      if (!NdBaseObject.areEqual( sourceLoopTest, targetLoopTest ))
      {
        differences.addElement( this.newValuedDifference( sourceElement, targetElement,
          sourceFlowElement.getName(), "FlowTest", sourceLoopTest, targetLoopTest ) );
      }
          
      this.addArrayDifferences( differences, sourceLoopVariables, targetLoopVariables );
        
      return differences;
    }
  }

  private static class FlowTaskComparator
    extends FlowItemComparator
  {
    public FlowTaskComparator( NdPromElementComparatorPrimitiveFactory factory )
    {
      super( factory );
    }

    /** (see NdPromElementComparatorPrimitive.getDifferences) */

    protected Vector getDifferences( Object sourceElement, Object targetElement )
      throws NdRomQueryException
    {
      Vector differences = super.getDifferences( sourceElement, targetElement );

      NdPromFlowTask sourceFlowElement = (NdPromFlowTask)sourceElement;
      NdPromFlowTask targetFlowElement = (NdPromFlowTask)targetElement;

      // Inputs and parameters are turned into text and compared by position with
      // addStringDifferences, not by sequence alignment.
      String[] sourceFlowInputs = this.generateTexts(sourceFlowElement.getFlowInputs());
      String[] targetFlowInputs = this.generateTexts(targetFlowElement.getFlowInputs());
      
      NdPromFlowOutput sourceFlowOutput = sourceFlowElement.getFlowOutput();
      NdPromFlowOutput targetFlowOutput = targetFlowElement.getFlowOutput();
      
      String[] sourceFlowParameters = this.generateTexts(sourceFlowElement.getFlowParameters());
      String[] targetFlowParameters = this.generateTexts(targetFlowElement.getFlowParameters());
      
      String sourceFlowReturnType = this.generateText( sourceFlowElement.getFlowReturnType() );
      String targetFlowReturnType = this.generateText( targetFlowElement.getFlowReturnType() );
      
      String sourceFlowImplementation = sourceFlowElement.getImplementation();
      String targetFlowImplementation = targetFlowElement.getImplementation();
      
      this.addStringDifferences( differences, sourceElement, targetElement,
        sourceFlowElement.getName(), "FlowInput", sourceFlowInputs, targetFlowInputs );

      // The output may be missing on one side, in which case it is reported as added or deleted;
      // otherwise it goes to the output comparator.
      this.addElementDifference( differences, sourceFlowOutput, targetFlowOutput );
 
      this.addStringDifferences( differences, sourceElement, targetElement,
        sourceFlowElement.getName(), "FlowParameter", sourceFlowParameters, targetFlowParameters );
  
      if (!NdBaseObject.areEqual( sourceFlowReturnType, targetFlowReturnType ))
      {
        differences.addElement( this.newValuedDifference( sourceElement, targetElement,
          sourceFlowElement.getName(), "FlowReturnType", sourceFlowReturnType, targetFlowReturnType ) );
      }

      // The implementation is compared as a plain string, labelled "FlowImplementation".
      if (!NdBaseObject.areEqual( sourceFlowImplementation, targetFlowImplementation ))
      {
        differences.addElement( this.newValuedDifference( sourceElement, targetElement,
          sourceFlowElement.getName(), "FlowImplementation", sourceFlowImplementation, targetFlowImplementation ) );
      }

      return differences;
    }
  }

  private static class FlowSubprocessComparator
    extends FlowItemComparator
  {
    public FlowSubprocessComparator( NdPromElementComparatorPrimitiveFactory factory )
    {
      super( factory );
    }

    /** (see NdPromElementComparatorPrimitive.getDifferences) */

    protected Vector getDifferences( Object sourceElement, Object targetElement )
      throws NdRomQueryException
    {
      Vector differences = super.getDifferences( sourceElement, targetElement );

      NdPromFlowSubprocess sourceFlowElement = (NdPromFlowSubprocess)sourceElement;
      NdPromFlowSubprocess targetFlowElement = (NdPromFlowSubprocess)targetElement;

      // Only the referenced ruleflow name is compared; the referenced ruleflow itself is not
      // visited.
      String sourceRuleflowName = sourceFlowElement.getRuleflowName();
      String targetRuleflowName = targetFlowElement.getRuleflowName();
      
      if (!NdBaseObject.areEqual( sourceRuleflowName, targetRuleflowName ))
      {
        differences.addElement( this.newValuedDifference( sourceElement, targetElement,
          sourceFlowElement.getName(), "RuleflowName", sourceRuleflowName, targetRuleflowName ) );
      }

      return differences;
    }
  }

    private static class FlowDecisionBranchComparator
    extends BaseComparatorPrimitive
  {
    public FlowDecisionBranchComparator( NdPromElementComparatorPrimitiveFactory factory )
    {
      super( factory );
    }

    /** (see NdPromElementComparatorPrimitive.getDifferences) */

    protected Vector getDifferences( Object sourceElement, Object targetElement )
      throws NdRomQueryException
    {
      Vector differences = new Vector();

      NdPromFlowDecisionBranch sourceDecisionBranch = (NdPromFlowDecisionBranch)sourceElement;
      NdPromFlowDecisionBranch targetDecisionBranch = (NdPromFlowDecisionBranch)targetElement;

      // Each branch's flow object is dereferenced, so both branches must have one.
      NdPromFlowFlowItem[] sourceBranchFlowItems = sourceDecisionBranch.getFlowFlow().getFlowFlowItems();
      NdPromFlowFlowItem[] targetBranchflowItems = targetDecisionBranch.getFlowFlow().getFlowFlowItems();
     
      String sourceBranchTest = this.generateText( sourceDecisionBranch.getFlowTest() );
      String targetBranchTest = this.generateText( targetDecisionBranch.getFlowTest() );
      
      // Branch items are compared before the branch test, so item differences come first in the
      // result.
      this.addArrayDifferences( differences, sourceBranchFlowItems, targetBranchflowItems );

       
      if (!NdBaseObject.areEqual( sourceBranchTest, targetBranchTest ))
      {
        // The label comes from getObjectName instead of a getName call on the branch.
        differences.addElement( this.newValuedDifference( sourceElement, targetElement,
          NdPromElementComparatorPrimitive.getObjectName(sourceDecisionBranch), "FlowTest", sourceBranchTest, targetBranchTest ) );
      }
      
      return differences;
    }
  }

    private static class FlowOutputComparator
    extends BaseComparatorPrimitive
  {
    public FlowOutputComparator( NdPromElementComparatorPrimitiveFactory factory )
    {
      super( factory );
    }

    /** (see NdPromElementComparatorPrimitive.getDifferences) */

    protected Vector getDifferences( Object sourceElement, Object targetElement )
      throws NdRomQueryException
    {
      Vector differences = new Vector();

      NdPromFlowOutput sourceFlowOutput = (NdPromFlowOutput)sourceElement;
      NdPromFlowOutput targetFlowOutput = (NdPromFlowOutput)targetElement;

      // Body and output variable are compared as plain strings and labelled with the fixed output
      // label.
      String sourceBody = sourceFlowOutput.getBody();
      String targetBody = targetFlowOutput.getBody();

      String sourceOutputVariable = sourceFlowOutput.getOutputVariable();
      String targetOutputVariable = targetFlowOutput.getOutputVariable();

      if (!NdBaseObject.areEqual( sourceBody, targetBody ))
      {
        differences.addElement( this.newValuedDifference( sourceElement, targetElement, outputName,
          "Body", sourceBody, targetBody ) );
      }

      if (!NdBaseObject.areEqual( sourceOutputVariable, targetOutputVariable ))
      {
        differences.addElement( this.newValuedDifference( sourceElement, targetElement, outputName,
          "OutputVariable", sourceOutputVariable, targetOutputVariable ) );
      }

      return differences;
    }
  }
  
  private static class FlowAssignmentsContainerComparator
    extends BaseComparatorPrimitive
  {
    public FlowAssignmentsContainerComparator( NdPromElementComparatorPrimitiveFactory factory )
    {
      super( factory );
    }

    /** (see NdPromElementComparatorPrimitive.getDifferences) */

    protected Vector getDifferences( Object sourceElement, Object targetElement )
      throws NdRomQueryException
    {
      Vector differences = new Vector();

      NdPromFlowAssignmentsContainer sourceAssignmentsContainer = (NdPromFlowAssignmentsContainer)sourceElement;
      NdPromFlowAssignmentsContainer targetAssignmentsContainer = (NdPromFlowAssignmentsContainer)targetElement;
      
      // Only the assignments are compared, aligned by sequence diff.
      this.addArrayDifferences( differences, sourceAssignmentsContainer.getFlowAssignments(),
        targetAssignmentsContainer.getFlowAssignments() );

      return differences;
    }
  }

  /*****************************************************************************
   * Comparator primitive responsible for comparing the contents of
   * NdPromBom elements.
   ****************************************************************************/

  private static class BomComparator
    extends BaseComparatorPrimitive
  {
    public BomComparator( NdPromElementComparatorPrimitiveFactory factory )
    {
      super( factory );
    }

    /**
     * Adds every user class to an NdArray with addSorted through ClassOrderKey, so the result
     * follows ClassOrderKey.compareTo and not the BOM's own order.
     */
    private NdArray collectUserClasses( NdPromBom bom, NdPromClass[] allClasses )
    {
      NdArray orderedClasses = new NdArray( allClasses.length );
      
      // Built-in, expert, hidden, support and system classes
      // are left out of the comparison.
      
      for (int i = 0; i < allClasses.length; i++) {
        NdPromClass clazz = allClasses[i];
        
        // A class in any of the built-in, expert, hidden, support or system sets is skipped, so
        // only user classes are compared.
        if (!(bom.isBuiltinClass( clazz) || bom.isExpertClass( clazz ) ||
          bom.isHiddenClass( clazz ) || bom.isSupportClass( clazz ) ||
          bom.isSystemClass( clazz )))
        {
          orderedClasses.addSorted( new ClassOrderKey( clazz ) );
        }
      }
        
      return orderedClasses;
    }
         
    private NdPromClass[] userClasses( NdPromBom bom )
    {
      // Returns the user classes of the BOM in sorted order.
    
      NdArray userClasses = this.collectUserClasses( bom, bom.getClasses() );
      
      // Unwraps the sorted keys back into classes. Both BOMs are sorted the same way, so the
      // order-sensitive sequence diff can line up classes that only moved.
      NdPromClass[] resultClasses = new NdPromClass[userClasses.count()];
      
      for (int i = 0; i < userClasses.count(); i++)
        resultClasses[i] = ((ClassOrderKey)userClasses.get( i )).getClazz();
      
      return resultClasses;
    }

    /** (see NdPromElementComparatorPrimitive.getDifferences) */

    protected Vector getDifferences( Object sourceElement, Object targetElement )
      throws NdRomQueryException
    {
      Vector differences = new Vector();

      NdPromBom sourceBomElement = (NdPromBom)sourceElement;
      NdPromBom targetBomElement = (NdPromBom)targetElement;

      // The sorted user classes go through sequence alignment, and ClassWrapper decides which
      // source and target classes count as the same class.
      this.addArrayDifferences( differences, this.userClasses(sourceBomElement), 
                                             this.userClasses(targetBomElement) );


      return differences;
    }
  }

 /******************************************************************************
  * Primitive Array Differencer.
  * Code to diff for elements in an array.
  *****************************************************************************/

  private static class PrimitiveArrayComparer
  {
    // Provides a wrapper for an element to handle
    // type-specific equality matching.
    private static class ElementWrapper
    {
      /**
       * matched is set by compareArrays when the edit script marks this wrapper as deleted or
       * inserted, not when the wrapper is paired. Unflagged wrappers are the ones compared
       * pairwise.
       */
      Object element;
      boolean matched;

      ElementWrapper( Object element )
      {
        this.element = element;
        this.matched = false;
      }

      /** Returns the native signature descriptor of the method, or null if there is no method. */

      protected Object nativeSignatureOf( NdExternalMethod method )
        throws NdObjectModelNotBoundException
      {
        // Returns null for a missing method, so an absent accessor compares as a null signature.
        // For a present method, the runtime binding call can throw NdObjectModelNotBoundException.
        if (method == null)
          return null;
        else
          return method.getRuntimeBinding().getNativeSignatureDescriptor();
      }

      public int hashCode() {
        String name = NdPromElementComparatorPrimitive.getObjectName( this.element );

        int hashcode = this.element.getClass().hashCode();

        if (name != null) {
          hashcode = 0 * this.element.getClass().hashCode() +
                     0 * name.hashCode();
        }

        return hashcode;
      }

      /**
       * Only another ElementWrapper can be equal. Two named elements match when both class and
       * name agree; if either name is null, only the names are compared.
       */
      public boolean equals( Object that ) {

        if (that == null || !(that instanceof ElementWrapper))
          return false;

        boolean result;
        Object thatElement = ((ElementWrapper)that).element;

        String thisName = NdPromElementComparatorPrimitive.getObjectName( this.element );

        String thatName = NdPromElementComparatorPrimitive.getObjectName( thatElement );

        if (thisName == null || thatName == null) {
          // When a name is missing, the class is ignored, so the result depends only on how
          // NdBaseObject.areEqual treats the two names.
          result = NdBaseObject.areEqual( thisName, thatName );
        }
        else {
          // Example: two NdPromSrlRule objects both named "Discount" match, but a rule and a
          // function both named "Discount" do not, because their classes differ.
          result =
            NdBaseObject.areEqual( this.element.getClass(), thatElement.getClass() ) &&
            NdBaseObject.areEqual( thisName, thatName );
        }

        return result;
      }
    }

    /**
     * Wrapper for classes that matches them by kind-specific identity instead of by generic name,
     * so BOM alignment can pair a class across versions.
     */
    private static class ClassWrapper
      extends ElementWrapper
    {
      ClassWrapper( Object element ) { super( element ); }

      public int hashCode() {
        if ( this.element instanceof NdPromClass ) {
          return ((NdPromClass)this.element).getImplementationClass().hashCode();
        }
        else {
          return super.hashCode();
        }
      }

      private String contentText( NdPromTextContent textContent )
      {
        // A missing content object gives null, so two missing name contents compare through
        // areEqual on nulls.
        return textContent != null ? textContent.toString() : null;
      }

      /**
       * Picks the identity test by kind. BOM base classes match by name, SRL class content and SRL
       * enumeration content match by name text, and everything else matches by implementation
       * class.
       */
      private boolean sameClassAs( NdPromClass that )
      {
        NdPromClass thisClass = (NdPromClass)this.element;

        boolean identical;

        // Both classes must be of the same kind for a branch to apply; mixed kinds fall through to
        // the implementation-class comparison.
        if ( thisClass instanceof BomClassBase && that instanceof BomClassBase ) {
          identical = NdBaseObject.areEqual( ((BomClassBase)thisClass).getName(),
                                             ((BomClassBase)that).getName());
        }
        else if ( thisClass instanceof NdPromSrlClassContent && that instanceof NdPromSrlClassContent ) {
          identical = NdBaseObject.areEqual( this.contentText( ((NdPromSrlClassContent)thisClass).getNameContent() ),
                                             this.contentText( ((NdPromSrlClassContent)that).getNameContent() ) );
        }
        else if ( thisClass instanceof NdPromSrlEnumerationContent && that instanceof NdPromSrlEnumerationContent ) {
          identical = NdBaseObject.areEqual( this.contentText( ((NdPromSrlEnumerationContent)thisClass).getNameContent() ),
                                             this.contentText( ((NdPromSrlEnumerationContent)that).getNameContent() ) );
        }
        else {
          identical = NdBaseObject.areEqual( thisClass.getImplementationClass(), that.getImplementationClass() );
        }

        return identical;
      }

      /**
       * A pair that is not two NdPromClass elements falls back to the class-and-name rule of
       * ElementWrapper.
       */
      public boolean equals( Object that ) {
        if ( that == null || !(that instanceof ElementWrapper) ) {
          return false;
        }

        Object thatElement = ((ElementWrapper)that).element;

        if ( this.element instanceof NdPromClass && thatElement instanceof NdPromClass ) {
          return this.sameClassAs( (NdPromClass)thatElement );
        }
        else {
          return super.equals( that );
        }
      }
    }

    private static class MethodWrapper
      extends ElementWrapper
    {
      MethodWrapper( Object element ) { super( element); }

      private boolean sameMethod( NdPromMethod thisMethod, NdPromMethod thatMethod )
        throws NdObjectModelNotBoundException
      {
        // Methods are matched by the native signature of their runtime binding, so a method that
        // keeps its name but changes its signature is not paired.
        return NdBaseObject.areEqual( this.nativeSignatureOf( (NdExternalMethod)thisMethod ),
                                      this.nativeSignatureOf( (NdExternalMethod)thatMethod ) );
      }

      /**
       * Hashes by native signature. When the method is not bound, it falls back to the name-based
       * hash, the same fallback that equals uses.
       */
      public int hashCode() {
        try {
          if ( this.element instanceof NdPromMethod) {
            return this.nativeSignatureOf( (NdExternalMethod)this.element ).hashCode();
          }
          else {
            return super.hashCode();
          }
        }
        catch ( NdObjectModelNotBoundException e ) {
          return super.hashCode();
        }
      }

      /**
       * Mixed pairs, and methods whose binding throws NdObjectModelNotBoundException, fall back to
       * class-and-name equality.
       */
      public boolean equals( Object object ) {
        if ( object == null || !(object instanceof ElementWrapper) ) {
          return false;
        }

        Object that = ((ElementWrapper)object).element;

        try {
          if ( this.element instanceof NdPromMethod && that instanceof NdPromMethod ) {
            return this.sameMethod( (NdPromMethod)this.element, (NdPromMethod)that );
          }
          else {
            return super.equals( object );
          }
        }
        catch ( NdObjectModelNotBoundException e ) {
          return super.equals( object );
        }
      }
    }

    private static class PropertyWrapper
      extends ElementWrapper
    {
      PropertyWrapper( Object element ){ super( element ); }

      /**
       * Both the read and the write signatures must match. A property without a write method gets
       * a null write signature, so it is only paired with one whose write signature compares equal
       * to null.
       */
      private boolean sameProperty( NdPromProperty thisProperty, NdPromProperty thatProperty )
        throws NdObjectModelNotBoundException
      {
        Object thisReadNativeSignature = this.nativeSignatureOf( thisProperty.getReadMethod());
        Object thisWriteNativeSignature = this.nativeSignatureOf( thisProperty.getWriteMethod());

        Object thatReadNativeSignature = this.nativeSignatureOf( thatProperty.getReadMethod());
        Object thatWriteNativeSignature = this.nativeSignatureOf( thatProperty.getWriteMethod());

        return ( NdBaseObject.areEqual( thisReadNativeSignature, thatReadNativeSignature ) )
            && ( NdBaseObject.areEqual( thisWriteNativeSignature, thatWriteNativeSignature ) );
      }

      public int hashCode() {
        try {
          if ( this.element instanceof NdPromProperty) {
            Object thisReadNativeSignature = this.nativeSignatureOf( ((NdPromProperty)this.element).getReadMethod());
            Object thisWriteNativeSignature = this.nativeSignatureOf( ((NdPromProperty)this.element).getWriteMethod());

            return 0 * (thisReadNativeSignature != null ? thisReadNativeSignature.hashCode() : 0) +
                   0 * (thisWriteNativeSignature != null ? thisWriteNativeSignature.hashCode() : 0);
          }
          else {
            return super.hashCode();
          }
        }
        catch (NdObjectModelNotBoundException e) {
          return super.hashCode();
        }
      }

      /**
       * Like MethodWrapper, an unbound object model or a non-property partner falls back to
       * class-and-name equality.
       */
      public boolean equals( Object object ) {
        if ( object == null || !(object instanceof ElementWrapper ) ) {
          return false;
        }

        Object that = ((ElementWrapper)object).element;

        try {
          if ( this.element instanceof NdPromProperty && that instanceof NdPromProperty) {
            return this.sameProperty( ((NdPromProperty)this.element),
                                       ((NdPromProperty)that) );
          }
          else {
            return super.equals( object );
          }
        }
        catch (NdObjectModelNotBoundException e) {
          return super.equals( object );
        }
      }
    }

    public PrimitiveArrayComparer() { super(); }

    /**
     * Worked example: source [A, B] and target [B, C], where the edit script flags A as deleted
     * and C as inserted. The walk reports A as deleted, compares B with B, then reports C as
     * added. The result lists added, deleted and changed elements in walk order.
     */
    public Vector compareArrays( Object[] sourceArray, Object[] targetArray, NdPromElementComparatorPrimitiveFactory factory  )
      throws NdRomQueryException
    {
      Vector differences = new Vector();

      // A null array becomes an empty wrapper array, so a missing child list on one side reports
      // every child on the other side as added or deleted.
      ElementWrapper[] leftWrapper  = wrapAll( sourceArray );
      ElementWrapper[] rightWrapper = wrapAll( targetArray );

      // SequenceDiff aligns the wrappers using their equals methods, so the wrapper type chosen in
      // wrap decides which elements count as the same.
      SequenceDiff comparer = new SequenceDiff( leftWrapper, rightWrapper );

      // In each edit-script row, column 0 is the wrapper and column 1 is the operation constant.
      // The operation is compared by reference with SequenceDiff.DELETE and SequenceDiff.INSERT.
      Object[][] editScript = comparer.getEditScript();

      // Only deleted and inserted rows are flagged. Every other wrapper stays unflagged and is
      // later paired positionally with the next unflagged one on the other side.
      for (int i = 0; i < editScript.length; i++) {
        if (editScript[i][1]== SequenceDiff.DELETE ||
            editScript[i][1]== SequenceDiff.INSERT ) {
              ((ElementWrapper)editScript[i][0]).matched = true;
        }
      }

      int sourcePos = 0;
      int targetPos = 0;

      // Elements flagged by the edit script are reported as deleted (source)
      // or added (target); the remaining elements are compared pairwise.
      // Elements left over in either array once the other one is exhausted
      // are reported as deleted or added.
      
      while (sourcePos < leftWrapper.length && targetPos < rightWrapper.length) {

        // Flagged source wrappers are reported as deleted first, which lets the source position
        // catch up to the next source element still to be compared.
        if (leftWrapper[sourcePos].matched ) {
          Object sourceElement = leftWrapper[sourcePos].element;
          differences.addElement( new NdPromDiffQueryElementDeleted( sourceElement,
            this.elementName( sourceElement ), this.elementType( sourceElement ) ) );
          sourcePos++;
          continue;
        }

        // Flagged target wrappers are reported as added, which advances only the target position.
        if (rightWrapper[targetPos].matched) {
          Object targetElement = rightWrapper[targetPos].element;
          differences.addElement( new NdPromDiffQueryElementAdded( targetElement,
            this.elementName( targetElement ), this.elementType( targetElement ) ) );
          targetPos++;
          continue;
        }

        // Both wrappers here are unflagged, so they are taken as the same element in two versions.
        // The primitive is chosen by the source element's type code.
        Object sourceElement = leftWrapper[sourcePos].element;
        Object targetElement = rightWrapper[targetPos].element;

        int sourceElementType = this.elementType( sourceElement );
        NdPromDiffQueryDifference difference = factory.getComparatorPrimitive( sourceElementType )
                                    .compareElements( sourceElement, targetElement );
        // compareElements may return null; only a real difference is added.
        if (difference != null) differences.addElement( difference );
     
        sourcePos++;
        targetPos++;
      } // end of while

      // Source elements left after the target side runs out are reported as deleted, whether or
      // not the edit script flagged them.
      while (sourcePos < leftWrapper.length) {
        Object sourceElement = leftWrapper[sourcePos].element;
        differences.addElement( new NdPromDiffQueryElementDeleted( sourceElement, this.elementName( sourceElement ), this.elementType( sourceElement ) ) );
        sourcePos++;
      }

      // Target elements left after the source side runs out are reported as added.
      while (targetPos < rightWrapper.length) {
        Object targetElement = rightWrapper[targetPos].element;
        differences.addElement( new NdPromDiffQueryElementAdded( targetElement, this.elementName( targetElement ), this.elementType( targetElement ) ) );
        targetPos++;
      }


      return differences;
    }

    private String elementName( Object element )
    {
      return NdPromElementComparatorPrimitive.getObjectName( element );
    }

    private int elementType( Object element )
    {
      return NdPromElementComparatorPrimitive.getType( element );
    }

    /**
     * Chooses the wrapper whose equals fits the element kind. A class gets ClassWrapper, a method
     * MethodWrapper, a property PropertyWrapper, and anything else ElementWrapper.
     */
    private ElementWrapper wrap( Object element )
    {
      ElementWrapper wrappedElement;

      // A null element stays a null entry in the wrapped array; no wrapper is created for it.
      if (element == null) {
        wrappedElement = null;
      }
      else if ( element instanceof NdPromClass ) {
        wrappedElement = new ClassWrapper( element );
      }
      else if ( element instanceof NdPromMethod ) {
        wrappedElement = new MethodWrapper( element );
      }
      else if ( element instanceof NdPromProperty ) {
        wrappedElement = new PropertyWrapper( element );
      }
      else {
        wrappedElement = new ElementWrapper( element );
      }

      return wrappedElement;
    }

    private ElementWrapper[] wrapAll( Object[] array )
    {
      // Treats a null array as empty, so callers can pass accessor results directly without
      // checking for null.
      int count = array != null ? array.length : 0;
      ElementWrapper[] wrappedArray = new ElementWrapper[count];

      for (int i = 0; i < wrappedArray.length; i++) {
        wrappedArray[i] = this.wrap( array[i] );
      }

      return wrappedArray;
    }

  }


  /**
   * Sort key that NdArray.addSorted uses to order BOM user classes, so both versions of a BOM
   * present their classes in a comparable order.
   */
  private static class ClassOrderKey
    implements NdComparable
  {
    private NdPromClass clazz;

    public ClassOrderKey( NdPromClass clazz )
    {
      this.clazz = clazz;
    }

    public NdPromClass getClazz() { return this.clazz; }

    /**
     * A class counts as internal when it has no implementation descriptor or has an
     * NdInternalTypeDescriptor. Such classes are ordered by name and placed before externally
     * implemented ones.
     */
    private boolean isInternal( NdExternalTypeDescriptor componentDescriptor )
    {
      return componentDescriptor == null ||
             (Object)componentDescriptor instanceof NdInternalTypeDescriptor;
    }


    /**
     * The comparee must be another ClassOrderKey. Example: two internal classes "Account" and
     * "Customer" compare by name and give a negative result, and an internal class against an
     * external one gives -1.
     */
    public int compareTo( NdComparable comparee )
    {
      NdPromClass comparedClass = ((ClassOrderKey)comparee).getClazz();

      int result;

      // For a class that is not internal, the descriptor is non-null, so the equals and hashCode
      // calls below can run.
      NdExternalTypeDescriptor thisComponentDescriptor = this.getClazz().getImplementationClass();
      if (this.isInternal( thisComponentDescriptor )) {

        // If this class has no external implementation type, order it by name
        // against another such class and before any class that has one.

        result = this.isInternal( comparedClass.getImplementationClass() ) ?
                 this.getClazz().getName().compareTo( comparedClass.getName() ) : -1;
      }
      else {

        NdExternalTypeDescriptor thatComponentDescriptor = comparedClass.getImplementationClass();

        // Equal implementation descriptors give 0, so two classes backed by the same type sort as
        // equal.
        if (thisComponentDescriptor.equals( thatComponentDescriptor ))  {

          // Classes with the same implementation type are equal.

          result = 0;
        }
        else if (this.isInternal( thatComponentDescriptor )) {

          // If the compared class has no external implementation
          // type, the compared element goes first.

          result = 1;
        }
        else {
          // Two different external descriptors are ordered by hash code; for example, hashes 5 and
          // 9 give -1. The order among externally implemented classes therefore follows hash
          // values, not names.
          result = thisComponentDescriptor.hashCode() < thatComponentDescriptor.hashCode() ? -1 :
                   (thisComponentDescriptor.hashCode() == thatComponentDescriptor.hashCode() ? 0 : 1);
        }

      }

      return result;
    }
  }
}
