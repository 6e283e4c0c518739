/*
 * Analyzer that walks one control-flow graph or a list of graphs within a verification context,
 * reporting through a callback.
 */
package com.quarilix.verifier.cfa;

import com.quarilix.verifier.NdStaticAnalyzer;
import com.quarilix.verifier.NdVerifierCallback;
import com.quarilix.verifier.cfg.NdControlFlowGraph;
import com.quarilix.verifier.prom.NdVerificationContext;

import java.util.List;

public interface NdControlFlowGraphTraverser extends NdStaticAnalyzer
{
    public boolean traverse(NdVerificationContext ctx, NdControlFlowGraph graph, NdVerifierCallback callback);
    /**
     * Same walk over a raw list of graphs; both variants return a boolean result.
     */
    public boolean traverse(NdVerificationContext ctx, List graphs, NdVerifierCallback callback);
}
