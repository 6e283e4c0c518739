package com.quarilix.verifier.cfa.consistency;

import com.quarilix.verifier.cfa.NdRuleModel;
import com.quarilix.verifier.prom.NdVerificationContext;

import java.util.List;

/**
 * An <code>NdOPSJInferenceModel</code> extends the default inference model; refraction testing is delegated to the
 * default model.
 */
public class NdOPSJInferenceModel extends NdDefaultInferenceModel
{
	/**
	 * The context is passed to the default model unchanged.
	 */
	public NdOPSJInferenceModel(NdVerificationContext verificationContext)
	{
		super(verificationContext);
	}
	
   /**
    * Refraction is decided exactly as in the default model; this override only delegates.
    */
   @Override
   public boolean isRefractable(List egTransitions, NdRuleModel rule)
	{
		return super.isRefractable(egTransitions, rule);
	}

}
