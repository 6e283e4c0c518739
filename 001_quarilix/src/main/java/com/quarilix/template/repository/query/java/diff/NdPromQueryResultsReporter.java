package com.quarilix.template.repository.query.java.diff;

import com.quarilix.template.repository.query.NdRomQueryResultSet;

import java.io.Writer;

/**
 *  This interface represents a reporter that writes the
 *  results of a query.
 **/
public interface NdPromQueryResultsReporter {

/**
 *  Writes a report of the given result set to the writer
 **/
  public abstract void generateReport(
      Writer resultsStream, NdRomQueryResultSet context);
}
