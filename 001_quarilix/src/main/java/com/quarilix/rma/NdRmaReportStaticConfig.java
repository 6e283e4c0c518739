package com.quarilix.rma;

/**
 * The interface for a static report configuration object.
 */
public interface NdRmaReportStaticConfig 
{
   /**
    * Sets the report prefix.
    * @param reportPrefix The report prefix
    */
   public void setReportPrefix(String reportPrefix);
   
   /**
    * Gets the report prefix.
    * @return The report prefix
    */
   public String getReportPrefix();
   
   /**
    * Sets the report location (User Directory or RMI)
    * @param reportLocation The report location (User Directory or RMI)
    */
   public void setReportLocation(String reportLocation);
   
   /**
    * Gets the report location (User Directory or RMI)
    * @return The report location (User Directory or RMI)
    */
   public String getReportLocation();
   
   /**
    * Sets whether the cross reference report should be included with the static reports.
    * @param includeCrossReference true if the cross reference report should be included
    */
   public void setIsCrossReferenceIncluded(boolean includeCrossReference);
   
   /**
    * Gets whether the cross reference report will be included with the static reports.
    * @return true if the cross reference report will be included
    */
   public boolean isCrossReferenceIncluded();
   
   /**
    * Sets whether the rule SRL source should be included with the static reports.
    * @param includeRuleSource true if the rule SRL source should be included
    */
   public void setIsRuleSRLSourceIncluded(boolean includeRuleSource);
   
   /**
    * Gets whether the rule SRL source will be included with the static reports.
    * @return true if the rule SRL source will be included
    */
   public boolean isRuleSRLSourceIncluded();
   
   /**
    * Returns true if this object represents a CONTENT report
    * @return true if this object represents a CONTENT report
    */
   public boolean isContentReport();
   
   /**
    * Returns true if this object represents a COMPILED report
    * @return true if this object represents a COMPILED report
    */
   public boolean isCompiledReport();
}
