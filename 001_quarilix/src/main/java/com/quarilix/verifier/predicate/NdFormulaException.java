/*
 * Checked exception for formula building and evaluation that carries a message key with argument
 * objects up to NdVerificationException, and optionally the formula and top-level predicate
 * involved. The String-argument constructors wrap each string in NdVerificationMessageArgImpl in
 * order and chain to the array constructor; the formula constructors take a private path with no
 * cause. The predicate can be attached later with setPredicate.
 */
package com.quarilix.verifier.predicate;

import com.quarilix.verifier.NdVerificationException;
import com.quarilix.verifier.NdVerificationMessageArg;
import com.quarilix.verifier.NdVerificationMessageArgImpl;

/**
 * Exception class indicating errors during predicate formula
 * construction.
 */

public class NdFormulaException

			extends NdVerificationException
			{
	private NdTopLevelPredicate predicate;
	private final NdFormula formula;
	
	/**
	 * The original's template becomes this exception's key and its parameters are reused; the
	 * original is not kept as the cause.
	 */
	public NdFormulaException( NdVerificationException original )
		{ this( original.getMessageTemplate(), original.getMessageParameters(), null ); }
	
	public
	NdFormulaException( String messageKey, NdVerificationMessageArg[] messageParameters, Throwable cause )
		{ super( messageKey, messageParameters, cause); formula=null; predicate=null; }
	
	public
	NdFormulaException( String messageKey, String mp0, String mp1, String mp2 )
		{ this( messageKey, new NdVerificationMessageArg[] { new NdVerificationMessageArgImpl(mp0), new NdVerificationMessageArgImpl(mp1), new NdVerificationMessageArgImpl(mp2) }, null ); }
	
	public
	NdFormulaException( String messageKey, String mp0, String mp1 )
		{ this( messageKey, new NdVerificationMessageArg[] { new NdVerificationMessageArgImpl(mp0), new NdVerificationMessageArgImpl(mp1) }, null ); }
	
	public
	NdFormulaException( String messageKey, String mp0, Throwable cause )
		{ this( messageKey, new NdVerificationMessageArg[] { new NdVerificationMessageArgImpl(mp0) }, cause ); }
	
	public
	NdFormulaException( String messageKey, String mp0 )
		{ this( messageKey, new NdVerificationMessageArg[] { new NdVerificationMessageArgImpl(mp0) }, null ); }
	
	/**
	 * The cast picks the array overload; a bare null here would match both this and the (String,
	 * String, Throwable) constructor and not compile.
	 */
	public
	NdFormulaException( String messageKey )
		{ this( messageKey, (NdVerificationMessageArg[]) null, null); }


	public NdFormulaException(NdFormula formula, String messageKey) {
		 this( null,formula, messageKey, null);
		}
	public NdFormulaException(NdTopLevelPredicate topLevelPredicate, NdFormula formula, String messageKey) {
	this( topLevelPredicate,formula, messageKey, null);
	}
		
	/**
	 * Both public callers pass null parameters, so these exceptions carry a key but no message
	 * arguments.
	 */
	private NdFormulaException(NdTopLevelPredicate topLevelPredicate,NdFormula formula, String messageKey, NdVerificationMessageArg[] messageParameters) {
		super(messageKey, messageParameters);
		this.formula = formula;
		this.predicate=topLevelPredicate;
	}

	
	public NdFormula getFormula () {
			return formula;
			}
	public NdTopLevelPredicate getPredicate () {
		return predicate;
		}

	public void setPredicate(NdTopLevelPredicate ndPredicate) {
		this.predicate = ndPredicate;
	}

			}
