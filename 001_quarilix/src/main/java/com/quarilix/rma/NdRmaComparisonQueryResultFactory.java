/*
 * Static entry points that each return a new RmaComparisonQueryResultImpl. One takes a query
 * instance; the other takes a query name with source, target, version and base version strings,
 * and passes on NdRMAException from that constructor.
 */
package com.quarilix.rma;

public class NdRmaComparisonQueryResultFactory 
{
   public static NdRmaComparisonQueryResult createRmaComparisonQueryResult(NdRmaProject rmaProject, NdRmaComparisonQueryInstance instance) {
      return ( new RmaComparisonQueryResultImpl(rmaProject, instance) );
   }

   public static NdRmaComparisonQueryResult createRmaComparisonQueryResult(NdRmaProject rmaProject, String queryName, String source, String target, String version, String BaseVersion) throws NdRMAException{
      return ( new RmaComparisonQueryResultImpl(rmaProject, queryName, source, target, version, BaseVersion) );
   }

}
