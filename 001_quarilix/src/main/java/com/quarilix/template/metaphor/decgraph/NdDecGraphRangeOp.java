package com.quarilix.template.metaphor.decgraph;

import java.util.HashMap;
import java.util.StringTokenizer;

/** Symbolic operators used by Decision Graphs, with their numeric codes.
	 A code can be either <em>simple</em>, or <em>compound</em>.
   <p>Simple codes belong to each simple operator, e.g.
	 an EQ operator has a simple code of 2; a LT operator has a simple code of 4, etc.</p>
	 <p>Compound codes are the encoding resulting from the combination of the
	 codes of two simple operators, <em>LeftComparator</em> and <em>RightComparator</em>,
	 where <em>LeftComparator</em> is one of {LT, LE} and <em>RightComparator</em> is one of {LT, LE}.
	 For example, LT as <em>LeftComparator</em> and LE as <em>RightComparator</em> have
	 simple codes of 4 and 8, respectively. So the range operator LT_LE is represented with the
	 (compound) code of 1032, resulting from a left shift of the LT code by 8 (giving 1024),
	 combined with the LE code.
 </p> */
public class NdDecGraphRangeOp
{

  /** Operator to indicate <em>equality</em> between two quantities.
    <p>Symbol is =, and code is 2</p> */
  public static final NdDecGraphRangeOp EQ	    = new NdDecGraphRangeOp(2, "=");

  /** Operator to indicate <em>less than</em> relationship between two quantities.
    <p>Symbol is &lt;, and code is 4</p> */
  public static final NdDecGraphRangeOp LT			= new NdDecGraphRangeOp(4, "<");

  /** Operator to indicate <em>less than or equal</em> relationship between two quantities.
    <p>Symbol is &lt;=, and code is 8</p> */
  public static final NdDecGraphRangeOp LE			= new NdDecGraphRangeOp(8, "<=");

  /** Operator to indicate <em>greater than</em> relationship between two quantities.
    <p>Symbol is &gt;, and code is 16</p> */
  public static final NdDecGraphRangeOp GT			= new NdDecGraphRangeOp(16, ">");

  /** Operator to indicate <em>greater than or equal</em> relationship between two quantities.
    <p>Symbol is &gt;=, and code is 32</p> */
  public static final NdDecGraphRangeOp GE			= new NdDecGraphRangeOp(32, ">=");

  /** Operator to indicate <em>low less than, high less than</em> semi-open interval between two quantities.
    <p>Symbol is &lt; .. &lt;, and code is 1028</p> */
  public static final NdDecGraphRangeOp LT_LT	= new NdDecGraphRangeOp((LT.opCode << 8) | LT.opCode, "< .. <");

  /** Operator to indicate <em>low less than, high less than or equal</em> semi-open interval between two quantities.
    <p>Symbol is &lt; .. &lt;=, and code is 1032</p> */
  public static final NdDecGraphRangeOp LT_LE	= new NdDecGraphRangeOp((LT.opCode << 8) | LE.opCode, "< .. <=");

  /** Operator to indicate <em>low less than or equal, high less than</em> semi-open interval between two quantities.
    <p>Symbol is &lt;= .. &lt;, and code is 2052</p> */
  public static final NdDecGraphRangeOp LE_LT	= new NdDecGraphRangeOp((LE.opCode << 8) | LT.opCode, "<= .. <");

  /** Operator to indicate <em>low less than or equal, high less than or equal</em> semi-open interval
	between two quantities.
    <p>Symbol is &lt;= .. &lt;=, and code is 2056</p> */
  public static final NdDecGraphRangeOp LE_LE	= new NdDecGraphRangeOp((LE.opCode << 8) | LE.opCode, "<= .. <=");

  /**
   * A compound code puts the left operator in the high byte and the right in the low byte. All
   * simple codes are at most 32, so the bytes never overlap: LT_LE = 4<<8 | 8 = 1032.
   */
  private static final int LT_LT_CODE = ((LT.opCode << 8) | LT.opCode);
  // 1028
  private static final int LT_LE_CODE = ((LT.opCode << 8) | LE.opCode);
  // 1032
  private static final int LE_LT_CODE = ((LE.opCode << 8) | LT.opCode);
  // 2052
  private static final int LE_LE_CODE = ((LE.opCode << 8) | LE.opCode);
  // 2056
  private static final int EQ_CODE    = EQ.opCode;		// 2
  private static final int LT_CODE    = LT.opCode;		//	4
  private static final int LE_CODE    = LE.opCode;		//8
  private static final int GT_CODE    = GT.opCode;		// 16
  private static final int GE_CODE    = GE.opCode;		//32

  /** The array containing all different combinations of the Range operator
	 defined for simple and compound codes. */
  private static NdDecGraphRangeOp[] ALL_OPERATORS =
	{ EQ, LT, GT, GE, LE, LT_LT, LT_LE, LE_LT, LE_LE };

  /** The Hash Table used to link
	 a simple operator <em>symbol</em> (Key), e.g. '=', to an instance of
	 <i>Operator</i> describing the simple operator with that symbol. The
	 class prepares a default table upon loading with the defaults: EQ, LT, GT, GE, LE.
	*/
  private static HashMap symbolToOperator = new HashMap();

  /** The operator's numeric code. */
  final int opCode;		// scope is package-protected

  /** The symbol that is displayed for this operator (e.g. &lt;=).  Will be used to
	 extract a range operator from a Display Name (in <tt>parseDisplayName(String)</tt>). */
  final String symbol;		// scope is package-protected

  // Static Initialization
  static 
	{
	  // Only simple symbols are mapped. Compound display names are resolved in parseDisplayName by
	  // combining two simple symbols.
	  symbolToOperator.put(EQ.symbol, EQ);
	  symbolToOperator.put(GT.symbol, GT);
	  symbolToOperator.put(LT.symbol, LT);
	  symbolToOperator.put(GE.symbol, GE);
		symbolToOperator.put(LE.symbol, LE);
	}

	// Private Constructor
  private NdDecGraphRangeOp(int opCode, String symbol)
	{
 	  // The constructor is private, so the nine constants are the only instances and identity
 	  // comparison holds between them.
 	  this.opCode = opCode;
	  this.symbol  = symbol;
	}

  // Public Method
  /** Gets the numeric code of this operator. */
  public final int getOpCode(){ return opCode; }


		/** Using the reference to various built-in <i>Operator</i>,
			gets the actual operator object that matches
			the provided <em>opCode</em> if it exists; <b>null</b> otherwise.
			@param opCode the simple or compound operator code
			@return The <i>Operator</i> corresponding to the <i>opCode</i>, or <b>null</b> if it does not match
							any simple or compound operator.
		*/
	  public final static NdDecGraphRangeOp toOperator(int opCode)
		{
	   	// Codes are unique, so the scan order does not matter. An unknown code such as 3 yields
	   	// null.
	   	NdDecGraphRangeOp result = null;

		  for (int i = 0; i < ALL_OPERATORS.length; ++i)
			{
	  	  if (ALL_OPERATORS[i].opCode == opCode)
				{
		  	  result = ALL_OPERATORS[i];
			    break;
				}
			}

			return result;
	 } // end method


		/** Gets the appropriate Range operator from the <em>display name</em> of a range table cell's content,
			<em>content</em> is as it would be displayed in a range table cell (or referencing same), irrespectively
			of any format template applied.
		 	@param dispName The span display name (does not include format template info)
		 	@return one of the recognized Range Operators ({EQ, LT, GT, GE, LE,< .. <, < .. <=, <= .. <, <= .. <=}
		 		if <em>dispName</em> matches any of these; otherwise returns <b>null</b>. */
	  public final static NdDecGraphRangeOp parseDisplayName(String dispName)
		{
			// Space, tab and dot are delimiters, so "<=..<" splits into "<=" and "<". Operators
			// must be separated by one of these; "<<=" is a single unknown token. dispName must be
			// non-null.
			StringTokenizer ops = new StringTokenizer(dispName, " \t.");
			int opCode = 0x0000;
			int opCount = 0;
			while (ops.hasMoreTokens() && opCount < 2)
			{
				// Tokens that are not operator symbols, such as operands, are skipped, so "x < 5"
				// yields LT.
				NdDecGraphRangeOp op = (NdDecGraphRangeOp) symbolToOperator.get(ops.nextToken());
				if (op != null)
				{
					// The first operator found moves into the high byte. For example, "<= .. <"
					// gives 8<<8 | 4 = 2052, which is LE_LT.
					opCode = (opCode << 8) | op.opCode;
					opCount++;
				}
			}
			// No operator gives code 0. Pairs that are not in the compound set, such as "> .. <"
			// giving 4100, also yield null.
			NdDecGraphRangeOp result = null;

			for (int i = 0; i < ALL_OPERATORS.length; ++i)
			{
				if (ALL_OPERATORS[i].opCode == opCode)
				{
					result = ALL_OPERATORS[i];
					break;
				}
			}

			return result;
		} // end method

		/** Gets a textual representation of this <i>Operator</i>, that
		 	includes its <em>symbol</em> and <i>opCode</i>.
		*/
	  public String toString()
 		{
   	  // For example, LE_LT prints as "<= .. < (2052)".
   	  return symbol + " (" + opCode + ")";
     }

}
