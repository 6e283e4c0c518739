package com.quarilix.template.repository.query.java.analysis;

import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.checker.analysis.NdPromAnalysisActionConflictQueryPrimitive;

/**
 * Analysis query that finds rules whose actions conflict
 * with each other.
 */
public class NdPromJavaAnalysisActionConflictQuery extends NdPromJavaAnalysisBinaryQuery
{
  /**
   * Creates a new <code>NdPromJavaAnalysisActionConflictQuery</code> object
   *
   * @param manager The query manager linked to this query
   */
  public NdPromJavaAnalysisActionConflictQuery( NdRomQueryManager manager )
    throws NdRomQueryException
  {
    super( manager );

    // The name is a fixed identifier. The descriptions come from the localized strings under the
    // ids below.
    setName( "actionConflict" );

    setShortDescription( NdStrings.getString( "actionConflictShortDescription" ) );

    setDescription( NdStrings.getString( "actionConflictDescription" ) );

    // This must be set here, because isApplicable asserts that the primitive is non-null.
    setQueryPrimitive( new NdPromAnalysisActionConflictQueryPrimitive() );

  }


}
