package com.quarilix.verifier.prom;

import com.quarilix.template.repository.objects.rules.NdPromSrlReasonCode;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.type.NdModelReasonCodeListType;
import com.quarilix.verifier.type.NdModelReasonCodeType;

/**
 * Implementation of NdModelReasonCodeType interface that corresponds 
 * to the advisor's model (not the engine's).
 */
public class NdModelAdvisorReasonCodeTypeImpl 
	extends NdModelAdvisorAbstractTypeImpl 
	implements NdModelReasonCodeType 
{
	private final NdModelReasonCodeListType reasonCodeListType;
	private final String name;
	private final int rank;	
	private final String code;
	private final String message;
	
	/**
	 * Constructor.
	 */
	public NdModelAdvisorReasonCodeTypeImpl(NdModelAdvisorReasonCodeListTypeImpl reasonCodeListType, NdPromSrlReasonCode promReasonCode) {
		super(4096);
		
		NdBaseObject.advAssertNonNull(reasonCodeListType);
		NdBaseObject.advAssertNonNull(promReasonCode);

		this.reasonCodeListType = reasonCodeListType;
		this.name = promReasonCode.getName();
		// rank, together with the owning list, decides equality and the hash code; name, code and
		// message play no part.
		this.rank = promReasonCode.getRankNumber();
		this.code = promReasonCode.getCode();
		this.message = promReasonCode.getMessage();
	}

	// from NdModelReasonCodeType
	public String getTypeName() {
		// The name is qualified by the list name, e.g. list Denials with code Income gives
		// "Denials.Income".
		return this.reasonCodeListType.getTypeName() + '.' + this.name;
	}

	// from NdModelReasonCodeType
	public NdModelReasonCodeListType getReasonCodeListType() {
		return reasonCodeListType;
	}

	// from NdModelReasonCodeType
	public String getName() {
		return name;
	}

	// from NdModelReasonCodeType
	public String getCode() {
		return code;
	}

	// from NdModelReasonCodeType
	public String getMessage() {
		return message;
	}

	// from NdModelReasonCodeType
	public int getRank() {
		return rank;
	}
		
	/**
	 * Two reason codes are equal if they belong to the same list
	 * and have the same rank.
	 */
	public boolean equals(Object o) {
		boolean ret = false;
		
		try {
			NdModelReasonCodeType reasonCode = (NdModelReasonCodeType)o;
			// The list is compared by reference. Two codes of one list with the same rank are
			// equal even if their names differ. Anything that is not an NdModelReasonCodeType
			// returns false through the caught cast.
			ret = ((this.reasonCodeListType == reasonCode.getReasonCodeListType())  && (this.rank == reasonCode.getRank()));
		}
		catch(ClassCastException e) {}
		
		return ret;
	}
	
	/**
	 * Hash code based on the reason code list and the rank.
	 */
	public int hashCode() {
		return this.reasonCodeListType.hashCode() + this.rank;
	}	
	
	public String toString() {
		// Shows the code rather than the rank, e.g. "code Denials.Income(R12)".
		return "code " + getTypeName() + "(" + this.code + ")";
	}
}
