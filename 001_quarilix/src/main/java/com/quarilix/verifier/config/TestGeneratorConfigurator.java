package com.quarilix.verifier.config;

import com.quarilix.verifier.NdVerifierComponent;
import com.quarilix.verifier.dfa.testgen.NdTestShapeGenerator;
import com.quarilix.verifier.query.interpreter.BuiltinClauses;
import com.quarilix.verifier.query.interpreter.QueryContext;

/**
* Configurator used to configure the test generator components.
* The configurator runs a query and uses the results to create a
* list of components.
*/
public class TestGeneratorConfigurator extends DynamicConfigurator 
{
  protected String getResourceName()
  {
    // Loaded relative to NdComponentRegistry by DynamicConfigurator.configure.
    return "NdTestGeneratorConfigurator.nql";
  }
  protected void addQueries(QueryContext interp, NdVerifierComponent[] verifiers)
  {
    // Adds the enabledClause for the test-case generator report id before the query runs;
    // verifiers is not used.
    interp.addClause(BuiltinClauses.enabledClause(interp, NdTestShapeGenerator.TEST_CASE_GENERATOR_REPORT.getId()));
  }
      

}
