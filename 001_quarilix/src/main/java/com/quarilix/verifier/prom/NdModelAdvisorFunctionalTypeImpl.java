package com.quarilix.verifier.prom;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdVerificationContextException;
import com.quarilix.verifier.type.NdModelFormalParameter;
import com.quarilix.verifier.type.NdModelFunctionalType;
import com.quarilix.verifier.type.NdModelType;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of NdModelFunctionalType interface that corresponds 
 * to the advisor's model (not the engine's).
 */
public class NdModelAdvisorFunctionalTypeImpl
	extends NdModelAdvisorAbstractTypeImpl 
	implements NdModelFunctionalType 
{
	private final NdModelFormalParameter[] formalParameters; 
	private final String name;
	private final NdModelPromAdapterType returnType;
	private final Signature signature;
	private final NdVerificationContext context;
	private int hash;
		
	private final Map parametersByName;
		
	public NdModelAdvisorFunctionalTypeImpl(NdVerificationContext context, NdModelPromAdapterType returnType, String name, NdModelAdvisorFormalParameterImpl[] formalParameters) {
		
		super(64, returnType);
		
		NdBaseObject.advAssertNonNull(formalParameters);
		NdBaseObject.advAssertNonNull(context);
		
		this.context = context;
		
		this.formalParameters = formalParameters;
		this.name = name;
		this.returnType = returnType;
		
		// Each parameter type's hash is ORed in, so the result does not depend on parameter order.
		// Equal instances have parameter types that match by reference, so they always hash alike.
		this.hash = name.hashCode();
		this.parametersByName = new HashMap();
		
		for (int i = 0; i < formalParameters.length; i++) {			
			this.hash |= formalParameters[i].getType().hashCode();
			// A repeated parameter name keeps only the last parameter in parametersByName, and
			// findFormalParameter returns null for an unknown name.
			this.parametersByName.put(formalParameters[i].getName(), formalParameters[i]);
		}
		
		this.signature = new Signature(this.context, name, formalParameters);
	}	

	// from NdModelFunctionalType
	public Signature getSignature() {		
		return this.signature;		
	}	

	// from NdModelFunctionalType
	public NdModelType getReturnType() {		
		return this.returnType;		
	}
	
	// from NdModelType
	public String getTypeName() {		
		// This is the return type's name, so functions with the same return type report the same
		// type name.
		return returnType.getTypeName();		
	}	

	public String getName() {		
		return this.name;		
	}	

	// from NdModelFunctionalType
	public NdModelFormalParameter[] getFormalParameters() {		
		return this.formalParameters;		
	}

	// from NdModelFunctionalType
	public  NdModelFormalParameter findFormalParameter(String name) {
		return (NdModelFormalParameter)this.parametersByName.get(name);
	}

	
	/**
	 * Hash code combining the name and the parameter types.
	 */
	public int hashCode() {
		return this.hash;
	}	
	
	/**
	 * Two functional types are equal if they have the same name
	 * and the same parameter types.
	 */
	public boolean equals(Object o) {

		boolean ret = false;
		
		if (o instanceof NdModelFunctionalType) {
			NdModelAdvisorFunctionalTypeImpl symbol = (NdModelAdvisorFunctionalTypeImpl)o;
			
			// The return type takes no part here. Parameter types are compared by reference,
			// position by position, with no implicit cast as Signature allows.
			if (this.name.equals(symbol.name)) {
				if (this.formalParameters.length == symbol.formalParameters.length) {
				
					ret = true;
					
					for (int i = 0; i < this.formalParameters.length; i++) {					
						if (this.formalParameters[i].getType() != symbol.formalParameters[i].getType()) {
							ret = false;
							break;
						}
					}
				}
			}					
		}

		return ret;
	}

	public String toString() {
		// Parameters are not listed, e.g. "total(): integer".
		return getName() + "(): " + getTypeName();
	}
	
	/**
	 * Class that verifies that an overloading doesn't exists, based on types of arguments,
	 * allowing implicit cast as well.
	 *
	 * An overloading can exist if a signature has at least one different type of parameter (i.e. 
	 * does not satisfy the implicit cast)
	 */
	static class Signature {
		private final String name;
		private final NdModelType[] types; 
		private int hash;
		private final NdVerificationContext context;
		private final boolean fromFormalParameters;
		
		public Signature(NdVerificationContext context, String name, NdModelType[] types) {		
			super();
			this.name = name;
			// The array is kept as passed, not copied.
			this.types = types;
			// Only the name and the parameter count go into the hash. Signatures whose types
			// differ but may be cast-compatible therefore share a bucket and reach equals.
			this.hash = name.hashCode() * 31 + types.length;
			this.context = context;
			fromFormalParameters = false;
		}		
		
		Signature(NdVerificationContext context, String name, NdModelFormalParameter[] types) {
			this.name = name;
			this.types = new NdModelType[types.length];			
			this.hash = name.hashCode() * 31 + types.length;
			this.context = context;
			for (int i=0; i<types.length; i++) {
				this.types[i] = types[i].getType();
			}
			// Marks this signature as built from declared parameters, which decides its side when
			// compared in equals.
			fromFormalParameters = true;
		}
		
		/**
		 * Hash code based on the name and the length of the parameters.
		 */
		public int hashCode() {		
			return this.hash;			
		}
		
		/**
		 * Two signatures are equal if they have the same name and compatible parameter types.
		 */
		public boolean equals(Object o) {		
			boolean ret = false;
			
			if (this == o) {
				ret = true;
			} else {
				try {
					Signature from;
					Signature to;
					
					// If this signature comes from formal parameters, it is the cast source and o
					// is the target. Otherwise o is the source and this is the target.
					if (fromFormalParameters) {
						from = this;
						to = (Signature)o;
					} else {
						from = (Signature)o;
						to = this;
					}
				
					if ((to.name.equals(from.name)) && (to.types.length == from.types.length)) {
						ret = true;
						
						// differing types must allow an implicit cast, unless both come from formal parameters
						for(int i=0; i<to.types.length; i++) {
							if (to.types[i] != from.types[i]) {
								// Two formal-parameter signatures must match exactly, so overloads
								// that differ in any parameter type never collide.
								if ((from.fromFormalParameters) && (to.fromFormalParameters)) {
									ret = false;						
									break;
								} else {
									if (context.isImplicitCastAllowed(from.types[i], to.types[i]) == false) {
										ret = false;
										break;
									}
								}
							}
						}
					}
				}
				catch(ClassCastException e) {
					// o is not a Signature.
					ret = false;
				}
				catch(NdVerificationContextException e) {
					// If the context cannot decide the cast, the signatures count as unequal.
					ret = false;
				}					
			}

			
			return ret;
		}				
		
		/**
		 * Gives the name and the parameter types, e.g. "total(integer, real)".
		 */
		public String toString() {
			StringBuffer ret = new StringBuffer();
			
			ret.append(this.name);
			ret.append('(');
			
			for (int i=0; i<this.types.length; i++) {
				ret.append(this.types[i]);
				
				if (i<this.types.length - 1) {
					ret.append(", ");
				}
			}
			
			ret.append(')');
			
			return ret.toString();
		}
	}
}
