package com.quarilix.template.engine.provider;

/**
 * Relational operator provider for numeric operators (=, !=, <, >, <=, >=).
 * <p>
 * The allowed operators are:
 * <ul>
 *    <li><code>equal-to</code> (content string <code>is equal to</code>).
 *    <li><code>different-from</code> (content string <code>is different from</code>).
 *    <li><code>larger-than</code> (content string <code>is larger than</code>).
 *    <li><code>smaller-than</code> (content string <code>is smaller than</code>).
 *    <li><code>larger-than-or-equal</code> (content string <code>is larger than or equal to</code>).
 *    <li><code>smaller-than-or-equal</code> (content string <code>is smaller than or equal to</code>).
 * </ul>
 * 
 */
public class NdNumericOperatorsProvider extends NdOperatorsProvider
{
   /** Operator: equal to */
   public static final String OP_EQUAL_TO = "equal-to";

   /** Operator: different from */
   public static final String OP_DIFFERENT_FROM = "different-from";

   /** Operator: larger than. */
   public static final String OP_LARGER_THAN = "larger-than";

   /** Operator: smaller than. */
   public static final String OP_SMALLER_THAN = "smaller-than";

   /** Operator: larger than or equal to. */
   public static final String OP_LARGER_THAN_OR_EQUAL = "larger-than-or-equal";

   /** Operator: smaller than or equal to. */
   public static final String OP_SMALLER_THAN_OR_EQUAL = "smaller-than-or-equal";

   /** Content generated for equal to operator. */
   public static final String OP_CONTENT_EQUAL_TO = "is equal to";

   /** Content generated for different from operator. */
   public static final String OP_CONTENT_DIFFERENT_FROM = "is different from";

   /** Content generated for larger than operator. */
   public static final String OP_CONTENT_LARGER_THAN = "is larger than";

   /** Content generated for smaller than operator. */
   public static final String OP_CONTENT_SMALLER_THAN = "is smaller than";

   /** Content generated for larger than or equal to operator. */
   public static final String OP_CONTENT_LARGER_THAN_OR_EQUAL = "is larger than or equal to";

   /** Content generated for smaller than or equal to operator. */
   public static final String OP_CONTENT_SMALLER_THAN_OR_EQUAL = "is smaller than or equal to";

   /** Display operator: equal to */
   public static final String OP_DISPLAY_EQUAL_TO = NdStrings.getText("EqualTo");

   /** Display operator: different from. */
   public static final String OP_DISPLAY_DIFFERENT_FROM = NdStrings
         .getText("DifferentFrom");

   /** Display operator: larger than. */
   public static final String OP_DISPLAY_LARGER_THAN = NdStrings.getText("LargerThan");

   /** Display operator: smaller than. */
   public static final String OP_DISPLAY_SMALLER_THAN = NdStrings.getText("SmallerThan");

   /** Display operator: larger than or equal to. */
   public static final String OP_DISPLAY_LARGER_THAN_OR_EQUAL = NdStrings
         .getText("LargerThanOrEqual");

   /** Display operator: smaller than or equal to. */
   public static final String OP_DISPLAY_SMALLER_THAN_OR_EQUAL = NdStrings
         .getText("SmallerThanOrEqual");


   /**
    * The order of these calls sets the order of the allowed values. It also sets which key wins in
    * convertFromDisplayValue when two display texts are equal. Each key maps to the content string
    * that is emitted and the display text that is shown.
    */
   public NdNumericOperatorsProvider()
   {
      // The display texts are static finals looked up through NdStrings when the class is
      // initialized. They are not looked up again afterwards.
      addOperator(OP_EQUAL_TO, OP_CONTENT_EQUAL_TO, OP_DISPLAY_EQUAL_TO);
      addOperator(OP_DIFFERENT_FROM, OP_CONTENT_DIFFERENT_FROM, OP_DISPLAY_DIFFERENT_FROM);
      addOperator(OP_LARGER_THAN, OP_CONTENT_LARGER_THAN, OP_DISPLAY_LARGER_THAN);
      addOperator(OP_SMALLER_THAN, OP_CONTENT_SMALLER_THAN, OP_DISPLAY_SMALLER_THAN);
      addOperator(OP_LARGER_THAN_OR_EQUAL, OP_CONTENT_LARGER_THAN_OR_EQUAL,
            OP_DISPLAY_LARGER_THAN_OR_EQUAL);
      addOperator(OP_SMALLER_THAN_OR_EQUAL, OP_CONTENT_SMALLER_THAN_OR_EQUAL,
            OP_DISPLAY_SMALLER_THAN_OR_EQUAL);
   }
}
