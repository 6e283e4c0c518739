/*
 * Reports definitions whose values are never read later, using the live-variables token's lattice
 * as it stands at each visited statement. Each verify overload handles one kind of rule or flow
 * element: it picks a name and an anomaly type, then hands them to reportIfNeverRead. That method
 * fires a message through the callback only for a definition whose lattice element was never
 * raised to the read state and whose name is not a temporary. The identifier, member-property and
 * arithmetic-assignment handlers read the name and kind from the token's current reference, so
 * setCurrentRef must already have been called on that token. The verifier keeps no state of its
 * own; all analysis state lives in the tokens passed in.
 */
package com.quarilix.verifier.dfa;

import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.flow.NdPromFlowAssignment;
import com.quarilix.template.repository.objects.flow.NdPromFlowOutput;
import com.quarilix.template.repository.objects.flow.NdPromFlowTask;
import com.quarilix.template.repository.objects.flow.NdPromFlowVariable;
import com.quarilix.template.repository.objects.rules.NdPromSrlArithmeticAssignment;
import com.quarilix.template.repository.objects.rules.NdPromSrlIdentifier;
import com.quarilix.template.repository.objects.rules.NdPromSrlLocalNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlMemberProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameter;
import com.quarilix.template.repository.objects.rules.NdPromSrlPattern;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariable;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableDeclaration;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdAnomalyType;
import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.NdVerificationMessage;
import com.quarilix.verifier.NdVerifierCallback;
import com.quarilix.verifier.cfg.NdStateVertex;
import com.quarilix.verifier.er.NdExternalAstNode;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.prom.NdVerifierAdapter;
import com.quarilix.verifier.util.NdVerifierLog;

public class NdLiveVariablesVerifier
    extends NdVerifierAdapter
{
    public static final String COMPONENT_ID = "LiveVariablesVerifier";
    /**
     * Anomaly types this verifier can raise; OBJECT_IS_NEVER_READ is not listed here, although the
     * object handlers below report it.
     */
    public static final NdAnomalyType [] SUPPORTED_ANOMALIES =
        new NdAnomalyType [] {
            NdLiveVariablesToken.VARIABLE_IS_NEVER_READ,
            NdLiveVariablesToken.FORMAL_PARAMETER_IS_NEVER_READ,
            NdLiveVariablesToken.PROPERTY_IS_NEVER_READ,
            NdLiveVariablesToken.PATTERN_IS_NEVER_READ,
        };

    /**
     * Only checks that a context is supplied; nothing from it is stored, since every check works
     * from the tokens alone.
     */
    public void setContext(NdVerificationContext context)
    {
        NdBaseObject.advAssert(context != null);
    }

    public NdAnomalyType [] getSupportedAnomalies()
    {
        return SUPPORTED_ANOMALIES;
    }

    public static String getStaticName()
    {
        return COMPONENT_ID;
    }

    public String getComponentName()
    {
        return getStaticName();
    }

    /**
     * Shared reporting path; all three conditions must hold before makeMessage is asked, and
     * makeMessage may still return null.
     */
    private void reportIfNeverRead(
        NdAnomalyType anomalyType,
        NdToken token,
        int varKind,
        String varName,
        NdExternalAstNode astToken,
        NdVerifierCallback fallback)
    {
        // Only definitions are reported, and only if the token does not yet see the name as read
        // (lattice element not top). Names starting with the temporary prefix "0" are skipped.
        // Example: kind KIND_DEF, name "total", element bottom passes this test; the same name
        // with kind KIND_USE_VAL, or the name "0t1", does not.
        if ((varKind == NdLiveVariablesToken.KIND_DEF) &&
            (token.isValid(varName) == false) &&
            (! varName.startsWith(NdLiveVariablesToken.TEMP_INSTANCE_NAME_PREFIX)))
        {
            // The cast is needed because makeMessage exists only on the live-variables token, not
            // on the NdToken interface.
            final NdVerificationMessage msg =
                ((NdLiveVariablesToken) token).makeMessage(anomalyType, varName, astToken);

            // A null message means the element was not bottom or the anomaly is disabled, so
            // nothing is fired.
            if (msg != null)
            {
                // The trace text is built only when tracing is on, avoiding string concatenation
                // on every report.
                if (NdVerifierLog.isTraceEnabled(NdLiveVariablesVerifier.COMPONENT_ID))
                {
                    NdVerifierLog.trace(NdLiveVariablesVerifier.COMPONENT_ID, "Added anomaly " + msg);
                }

                fallback.fireAnomaly(msg);
            }
        }
    }

    public void verify(
        NdPromSrlArithmeticAssignment arithmeticAssignment,
        NdStateVertex context,
        NdToken preToken,
        NdToken postToken,
        NdVerifierCallback fallback)
    {
        if (NdVerifierLog.isTraceEnabled(NdLiveVariablesVerifier.COMPONENT_ID))
        {
            NdVerifierLog.trace(NdLiveVariablesVerifier.COMPONENT_ID, "ArithmeticAssigment");
        }

        // Works on the token state before the statement; the current reference carries the
        // assigned target's name and kind.
        final NdLiveVariablesToken currentToken = (NdLiveVariablesToken) preToken;
        final NdLiveVariablesToken.LiveVariableRef ref = currentToken.getCurrentRef();

        // A dotted name is a property path and is reported as a property anomaly. Example:
        // "order.total" gives PROPERTY_IS_NEVER_READ, while "total" gives VARIABLE_IS_NEVER_READ.
        if (ref.name.indexOf('.') != -1)
        {
            reportIfNeverRead(
                NdLiveVariablesToken.PROPERTY_IS_NEVER_READ,
                currentToken,
                ref.kind,
                ref.name,
                context.getAstToken(),
                fallback);
        }
        else
        {
            reportIfNeverRead(
                NdLiveVariablesToken.VARIABLE_IS_NEVER_READ,
                currentToken,
                ref.kind,
                ref.name,
                context.getAstToken(),
                fallback);
        }
    }

    public void verify(
        NdPromSrlIdentifier srlIdentifier,
        NdStateVertex context,
        NdToken preToken,
        NdToken postToken,
        NdVerifierCallback fallback)
    {
        if (NdVerifierLog.isTraceEnabled(NdLiveVariablesVerifier.COMPONENT_ID))
        {
            NdVerifierLog.trace(NdLiveVariablesVerifier.COMPONENT_ID, "Identifier: "+srlIdentifier.getName());
        }

        // Same split as for arithmetic assignment: the name and kind come from the current
        // reference, not from the identifier node itself.
        final NdLiveVariablesToken currentToken = (NdLiveVariablesToken) preToken;
        final NdLiveVariablesToken.LiveVariableRef ref = currentToken.getCurrentRef();

        // The dot test is the only thing that separates property reports from plain variable
        // reports here.
        if (ref.name.indexOf('.') != -1)
        {
            reportIfNeverRead(
                NdLiveVariablesToken.PROPERTY_IS_NEVER_READ,
                currentToken,
                ref.kind,
                ref.name,
                context.getAstToken(),
                fallback);
        }
        else
        {
            reportIfNeverRead(
                NdLiveVariablesToken.VARIABLE_IS_NEVER_READ,
                currentToken,
                ref.kind,
                ref.name,
                context.getAstToken(),
                fallback);
        }
    }

    public void verify(
        NdPromSrlMemberProperty srlMemberProperty,
        NdStateVertex context,
        NdToken preToken,
        NdToken postToken,
        NdVerifierCallback fallback)
    {
        if (NdVerifierLog.isTraceEnabled(NdLiveVariablesVerifier.COMPONENT_ID))
        {
            NdVerifierLog.trace(
                NdLiveVariablesVerifier.COMPONENT_ID,
                "Member property: "+srlMemberProperty.getPropertyName());
        }

        // A member property is always reported as a property, whatever its name looks like; the
        // reference kind still has to be KIND_DEF to report.
        final NdLiveVariablesToken currentToken = (NdLiveVariablesToken) preToken;
        final NdLiveVariablesToken.LiveVariableRef ref = currentToken.getCurrentRef();

        reportIfNeverRead(
            NdLiveVariablesToken.PROPERTY_IS_NEVER_READ,
            currentToken,
            ref.kind,
            ref.name,
            context.getAstToken(),
            fallback);
    }

    public void verify(
        NdPromSrlVariableDeclaration srlVarDecl,
        NdStateVertex context,
        NdToken preToken,
        NdToken postToken,
        NdVerifierCallback fallback)
    {
        if (NdVerifierLog.isTraceEnabled(NdLiveVariablesVerifier.COMPONENT_ID))
        {
            NdVerifierLog.trace(
                NdLiveVariablesVerifier.COMPONENT_ID,
                "Local variable declaration  statement: "+srlVarDecl.getVariableName());
        }

        // This handler reads the token after the declaration, while the other handlers in this
        // class read the token before their statement.
        final NdLiveVariablesToken currentToken = (NdLiveVariablesToken) postToken;
        boolean hasInitialValue = false;

        // Reading the initial value can throw NdRomRuntimeException. In that case hasInitialValue
        // stays false and no report is made.
        try
        {
            hasInitialValue =
                (srlVarDecl.getSrlInitialValue() != null) &&
                (srlVarDecl.getSrlInitialValue().getSrlExpression() != null);
        }
        catch (NdRomRuntimeException exc)
        {
            // Treated as having no initial value.
        }

        // A declaration without an initial value defines nothing to read, so only initialised
        // declarations are checked as definitions.
        if (hasInitialValue)
        {
            reportIfNeverRead(
                NdLiveVariablesToken.VARIABLE_IS_NEVER_READ,
                currentToken,
                NdLiveVariablesToken.KIND_DEF,
                srlVarDecl.getVariableName(),
                context.getAstToken(),
                fallback);
        }
    }

    public void verify(
        NdPromSrlVariable srlVariable,
        NdStateVertex context,
        NdToken preToken,
        NdToken postToken,
        NdVerifierCallback fallback)
    {
        if (NdVerifierLog.isTraceEnabled(NdLiveVariablesVerifier.COMPONENT_ID))
        {
            NdVerifierLog.trace(
                NdLiveVariablesVerifier.COMPONENT_ID,
                "Local ruleset variable definition statement: "+srlVariable.getName());
        }

        // The same pattern as the declaration handler, but evaluated on the token before the
        // statement.
        final NdLiveVariablesToken currentToken = (NdLiveVariablesToken) preToken;
        boolean hasInitialValue = false;

        try
        {
            hasInitialValue =
                (srlVariable.getSrlInitialValue() != null) &&
                (srlVariable.getSrlInitialValue().getSrlExpression() != null);
        }
        catch (NdRomRuntimeException exc)
        {
            // Treated as having no initial value.
        }

        // The name is passed as an explicit KIND_DEF, so any initialised ruleset variable not yet
        // marked read can be reported.
        if (hasInitialValue)
        {
            reportIfNeverRead(
                NdLiveVariablesToken.VARIABLE_IS_NEVER_READ,
                currentToken,
                NdLiveVariablesToken.KIND_DEF,
                srlVariable.getName(),
                context.getAstToken(),
                fallback);
        }
    }

    public void verify(
        NdPromFlowVariable flowVariable,
        NdStateVertex context,
        NdToken preToken,
        NdToken postToken,
        NdVerifierCallback fallback)
    {
        if (NdVerifierLog.isTraceEnabled(NdLiveVariablesVerifier.COMPONENT_ID))
        {
            NdVerifierLog.trace(
                NdLiveVariablesVerifier.COMPONENT_ID,
                "Flow variable definition  statement: "+flowVariable.getName());
        }

        // Flow variables take their initial value from the flow value rather than an SRL initial
        // value; failures are handled the same way.
        final NdLiveVariablesToken currentToken = (NdLiveVariablesToken) preToken;
        boolean hasInitialValue = false;

        try
        {
            hasInitialValue =
                (flowVariable.getFlowValue() != null) &&
                (flowVariable.getFlowValue().getSrlExpression() != null);
        }
        catch (NdRomRuntimeException exc)
        {
            // Treated as having no initial value.
        }

        // Only a flow variable with a value expression counts as a definition here.
        if (hasInitialValue)
        {
            reportIfNeverRead(
                NdLiveVariablesToken.VARIABLE_IS_NEVER_READ,
                currentToken,
                NdLiveVariablesToken.KIND_DEF,
                flowVariable.getName(),
                context.getAstToken(),
                fallback);
        }
    }

    public void verify(
        NdPromFlowTask flowDefinition,
        NdStateVertex context,
        NdToken preToken,
        NdToken postToken,
        NdVerifierCallback fallback)
    {
        if (NdVerifierLog.isTraceEnabled(NdLiveVariablesVerifier.COMPONENT_ID))
        {
            NdVerifierLog.trace(NdLiveVariablesVerifier.COMPONENT_ID, "Flow variable definition  statement");
        }

        final NdLiveVariablesToken currentToken = (NdLiveVariablesToken) preToken;
        // The task's output variable is treated as a definition; either a missing output or a
        // missing output variable name yields null and skips the check.
        final NdPromFlowOutput promFlowOutput = flowDefinition.getFlowOutput();
        final String outputName = promFlowOutput != null ? promFlowOutput.getOutputVariable() : null;

        if (outputName != null)
        {
            reportIfNeverRead(
                NdLiveVariablesToken.VARIABLE_IS_NEVER_READ,
                currentToken,
                NdLiveVariablesToken.KIND_DEF,
                outputName,
                context.getAstToken(),
                fallback);
        }
    }

    public void verify(
        NdPromFlowAssignment assignment,
        NdStateVertex context,
        NdToken preToken,
        NdToken postToken,
        NdVerifierCallback fallback)
    {
        if (NdVerifierLog.isTraceEnabled(NdLiveVariablesVerifier.COMPONENT_ID))
        {
            NdVerifierLog.trace(NdLiveVariablesVerifier.COMPONENT_ID, "Flow assignment statement");
        }

        final NdLiveVariablesToken currentToken = (NdLiveVariablesToken) preToken;
        // The assignee name is the defined variable; a null assignee means there is nothing to
        // check.
        final String assignmentName = assignment.getAssignee();

        if (assignmentName != null)
        {
            reportIfNeverRead(
                NdLiveVariablesToken.VARIABLE_IS_NEVER_READ,
                currentToken,
                NdLiveVariablesToken.KIND_DEF,
                assignmentName,
                context.getAstToken(),
                fallback);
        }
    }

    public void verify(
        NdPromSrlLocalNamedObject localObjectDefinition,
        NdStateVertex context,
        NdToken preToken,
        NdToken postToken,
        NdVerifierCallback fallback)
    {
        if (NdVerifierLog.isTraceEnabled(NdLiveVariablesVerifier.COMPONENT_ID))
        {
            NdVerifierLog.trace(NdLiveVariablesVerifier.COMPONENT_ID, "Local variable declaration  statement");
        }

        // Local named objects are reported as objects, not variables, using the token as given
        // without a cast.
        reportIfNeverRead(
            NdLiveVariablesToken.OBJECT_IS_NEVER_READ,
            preToken,
            NdLiveVariablesToken.KIND_DEF,
            localObjectDefinition.getObjectName(),
            context.getAstToken(),
            fallback);
    }

    public void verify(
        NdPromSrlNamedObject globalObjectDefinition,
        NdStateVertex context,
        NdToken preToken,
        NdToken postToken,
        NdVerifierCallback fallback)
    {
        if (NdVerifierLog.isTraceEnabled(NdLiveVariablesVerifier.COMPONENT_ID))
        {
            NdVerifierLog.trace(NdLiveVariablesVerifier.COMPONENT_ID, "Global object definition  statement");
        }

        // Global object reports are gated on VARIABLE_IS_NEVER_READ being enabled, and makeMessage
        // then also checks the object anomaly itself.
        if (NdLiveVariablesToken.VARIABLE_IS_NEVER_READ.isEnabled())
        {
            reportIfNeverRead(
                NdLiveVariablesToken.OBJECT_IS_NEVER_READ,
                preToken,
                NdLiveVariablesToken.KIND_DEF,
                globalObjectDefinition.getName(),
                context.getAstToken(),
                fallback);
        }
    }

    public void verify(
        NdPromSrlPattern pattern,
        NdStateVertex context,
        NdToken preToken,
        NdToken postToken,
        NdVerifierCallback fallback)
    {
        if (NdVerifierLog.isTraceEnabled(NdLiveVariablesVerifier.COMPONENT_ID))
        {
            NdVerifierLog.trace(NdLiveVariablesVerifier.COMPONENT_ID, "Pattern definition  statement");
        }

        // Patterns always count as definitions; they are reported only if the pattern name's
        // element is still bottom.
        reportIfNeverRead(
            NdLiveVariablesToken.PATTERN_IS_NEVER_READ,
            preToken,
            NdLiveVariablesToken.KIND_DEF,
            pattern.getName(),
            context.getAstToken(),
            fallback);
    }

    public void verify(
        NdPromSrlParameter parameter,
        NdStateVertex context,
        NdToken preToken,
        NdToken postToken,
        NdVerifierCallback fallback)
    {
        if (NdVerifierLog.isTraceEnabled(NdLiveVariablesVerifier.COMPONENT_ID))
        {
            NdVerifierLog.trace(NdLiveVariablesVerifier.COMPONENT_ID, "Formal Parameter  statement");
        }

        final NdLiveVariablesToken currentToken = (NdLiveVariablesToken) preToken;

        // Formal parameters use their own anomaly type, so they can be enabled or disabled apart
        // from ordinary variables.
        reportIfNeverRead(
            NdLiveVariablesToken.FORMAL_PARAMETER_IS_NEVER_READ,
            currentToken,
            NdLiveVariablesToken.KIND_DEF,
            parameter.getName(),
            context.getAstToken(),
            fallback);
    }
}
