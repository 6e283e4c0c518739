/*
 * Each flowFunc overload handles one kind of vertex that the data-flow framework visits, and each
 * one funnels into assign, which writes one variable into a copy of the incoming token. newToken
 * supplies the empty token the analysis starts from. Vertices that assign through an expression
 * name their target in the OP1_VAR annotation, while declarations, variables and parameters carry
 * the name themselves. The decidable flag fixes, per vertex kind, whether a write may take a
 * constant at all. The incoming token is never changed in place: changes go to the token returned
 * by cloneOnSegment or cloneOnJoin.
 */
package com.quarilix.verifier.dfa;

import com.quarilix.template.repository.objects.rules.NdPromSrlArithmeticAssignment;
import com.quarilix.template.repository.objects.rules.NdPromSrlAssignment;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameter;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariable;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableDeclaration;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.cfa.NdModelVariable;
import com.quarilix.verifier.cfg.NdEndState;
import com.quarilix.verifier.cfg.NdStateVertex;
import com.quarilix.verifier.predicate.NdConstantTerm;
import com.quarilix.verifier.prom.NdStrategyAdapter;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.promx.NdModelSrlInstantiationAssignmentStatement;
import com.quarilix.verifier.util.NdVerifierLog;

/**
 * Forward data-flow strategy that tracks which variables hold a known constant. A declaration or
 * assignment whose value the semantic pass folded to a constant (the CONSTANT_VALUE annotation of
 * its vertex) makes the variable that constant; any other value, a parameter and an arithmetic
 * assignment make it undecidable. At joins the lattice of NdConstantPropagationToken meets the
 * values, so a variable stays constant only when every path gives it the same constant. Leaving a
 * scope kills its variables.
 */
public class NdConstantPropagationStrategy extends NdStrategyAdapter {

    public static final String COMPONENT_ID = "ConstantPropagationStrategy";

    public NdToken newToken() {
        return new NdConstantPropagationToken();
    }

    public void setContext(NdVerificationContext context) {
        NdBaseObject.advAssert(context != null);
    }

    public String getComponentName() {
        return COMPONENT_ID;
    }

    /**
     * The folded constant of the vertex, or undecidable.
     */
    private NdIsConstantLatticeElement valueOf(NdStateVertex vertex, NdConstantPropagationToken token) {
        // A missing annotation means the pass found no constant, so the variable becomes
        // undecidable rather than keeping an older value.
        NdConstantTerm constValue = (NdConstantTerm) vertex.getAnnotation("CONSTANT_VALUE");
        return constValue != null ? token.makeConstant(constValue) : token.makeUndecidable();
    }

    /**
     * A null name passes t through untouched. Otherwise the name is written into the token from
     * cloneOnSegment, and with decidable false the value is undecidable whatever the vertex
     * carries. Example: a declaration of x annotated with constant 5 maps x to 5, while an
     * arithmetic assignment to x annotated the same way still maps x to undecidable.
     */
    private NdToken assign(String varName, NdStateVertex vertex, NdToken t, boolean decidable) {
        NdToken result = t;
        if (varName != null) {
            NdConstantPropagationToken token = (NdConstantPropagationToken) t.cloneOnSegment(varName);
            NdIsConstantLatticeElement value = decidable ? valueOf(vertex, token) : token.makeUndecidable();
            token.assignVar(varName, value);
            // Checked first so the message string is only built when tracing is on.
            if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
                NdVerifierLog.trace(COMPONENT_ID, "Assign: " + varName + "=" + value);
            }
            result = token;
        }
        return result;
    }

    public NdToken flowFunc(NdEndState vx, NdToken inToken) {
        NdToken result = inToken;
        // An empty scope returns the incoming token itself and skips the clone.
        if (!vx.getNamingScope().isEmpty()) {
            NdConstantPropagationToken token = (NdConstantPropagationToken) inToken.cloneOnJoin();
            token.killScopeVariables(vx.getNamingScope());
            result = token;
        }
        return result;
    }

    public NdToken flowFunc(NdPromSrlParameter vx, NdStateVertex sv, NdToken t) {
        return assign(vx.getName(), sv, t, false);
    }

    public NdToken flowFunc(NdPromSrlVariable vx, NdStateVertex sv, NdToken t) {
        return assign(vx.getName(), sv, t, true);
    }

    public NdToken flowFunc(NdPromSrlVariableDeclaration vx, NdStateVertex sv, NdToken t) {
        return assign(vx.getVariableName(), sv, t, true);
    }

    public NdToken flowFunc(NdPromSrlAssignment vx, NdStateVertex sv, NdToken t) {
        return assign(((NdModelVariable) sv.getAnnotation("OP1_VAR")).getName(), sv, t, true);
    }

    public NdToken flowFunc(NdModelSrlInstantiationAssignmentStatement statement, NdStateVertex sv, NdToken t) {
        return assign(((NdModelVariable) sv.getAnnotation("OP1_VAR")).getName(), sv, t, true);
    }

    public NdToken flowFunc(NdPromSrlArithmeticAssignment vx, NdStateVertex sv, NdToken t) {
        // Arithmetic results are never taken as constants, so x = x + 1 leaves x undecidable.
        return assign(((NdModelVariable) sv.getAnnotation("OP1_VAR")).getName(), sv, t, false);
    }
}
