package com.quarilix.rma;

import com.quarilix.template.repository.reports.stat.NdStaticReportConstants;

/**
 * This is the factory class for an object that provides access to a object that manages
 * a static report configuration.
 */
public class NdRmaReportStaticConfigFactory implements NdStaticReportConstants
{
   /**
    * Creates a new instance of an object that represents the current configuration of RMA static reports (CONTENT)
    * @return a new instance of an object that represents the current configuration of RMA static reports (CONTENT)
    */
   public static NdRmaReportStaticConfig createRmaReportStaticContentConfig()
   {
       // The content and compiled factories differ only in the key and flag passed here. Keep each
       // pair matched, so a config built for content reports never carries the compiled key.
       return new ReportStaticConfig("contentReport", true);
   }
   
   /**
    * Creates a new instance of an object that represents the current configuration of RMA static reports (COMPILED)
    * @return a new instance of an object that represents the current configuration of RMA static reports (COMPILED)
    */
   public static NdRmaReportStaticConfig createRmaReportStaticCompiledConfig()
   {
       // Compiled counterpart of the content factory. The key and the false flag go together.
       return new ReportStaticConfig("compiledReport", false);
   }
}
