// Stand-in for the rule engine's NdProjectAttributes: the settings of a rule project, as its implementor in the
// project model holds them.
package com.quarilix.engines.rules;

public interface NdProjectAttributes
{
    String getRuleAgentClassName();

    void setRuleAgentClassName(String ruleAgentClassName);

    String getLanguageName();

    void setLanguageName(String languageName);

    String getCountryName();

    void setCountryName(String countryName);

    String getLocaleVariantName();

    void setLocaleVariantName(String variantName);

    String getTimeZoneName();

    void setTimeZoneName(String timeZoneName);

    String getMappingCurrencyName();

    void setMappingCurrencyName(String currencyName);

    boolean getUsesLocalizedNumbers();

    void setUsesLocalizedNumbers(boolean b);

    int getGarbageCollectionLevel();

    void setGarbageCollectionLevel(int level);

    long getEngineOptimizations();

    void setEngineOptimizations(long optimizations);

    long getWarningOptions();

    void setWarningOptions(long warningOptions);

    long getFlowOptions();

    void setFlowOptions(long flowOptions);

    long getClockHeartbeat();

    void setClockHeartbeat(long clockHeartbeat);

    long getClockUpdateLevel();

    void setClockUpdateLevel(long clockUpdateLevel);

    boolean getCloneUsingSerialization();

    void setCloneUsingSerialization(boolean cloneUsingSerialization);

    boolean isResourceCompressionEnabled();

    void setResourceCompressionEnabled(boolean isEnabled);

    String getBuiltInsFactoryClassName();

    void setBuiltInsFactoryClassName(String factoryName);

    String getComment();

    void setComment(String comment);

    String[] getAdditionalClasspathEntries();

    void setAdditionalClasspathEntries(String[] additionalClasspath);

    String[] getAdditionalExternalClasspathEntries();

    void setAdditionalExternalClasspathEntries(String[] cp);

    String[] getPersistedAdditionalExternalClasspathEntries();

    void setPersistedAdditionalExternalClasspathEntries(String[] entries);

    String[] getExternalProjectReferences();

    void setExternalProjectReferences(String[] externalProjectReferences);

    int getComEnabledRequest();

    void setComEnabledRequest(int comEnabled);

    int getCorbaEnabledRequest();

    void setCorbaEnabledRequest(int corbaEnabled);

    int getOrbixEnabledRequest();

    void setOrbixEnabledRequest(int orbixEnabled);

    int getOrbix2EnabledRequest();

    void setOrbix2EnabledRequest(int orbix2Enabled);

    int getEjbEnabledRequest();

    void setEjbEnabledRequest(int ejbEnabled);

    int getJava2EnabledRequest();

    void setJava2EnabledRequest(int java2Enabled);

    int getXmlEnabledRequest();

    void setXmlEnabledRequest(int xmlEnabled);

    boolean getSetOperationSpecialValueChecking();

    void setSetOperationSpecialValueChecking(boolean checking);

    boolean getSetOperationUseCompiledMode();

    void setSetOperationUseCompiledMode(boolean checking);

    NdExecutionModeOptions getExecutionModeOptions();

    long getNativeImperativeOptions();

    void setNativeImperativeOptions(long options);

    int getMaxInlineNativeStatementsPerBlock();

    void setMaxInlineNativeStatementsPerBlock(int max);

    int getMaxInlineNativeStatementsPerPremiseEvaluator();

    void setMaxInlineNativeStatementsPerPremiseEvaluator(int max);

    int getMaxInlineDepth();

    void setMaxInlineDepth(int depth);

    int getMaxNativeStatementsPerClass();

    void setMaxNativeStatementsPerClass(int max);

    int getMaxNativeCodeMBPerEvaluatorClass();

    void setMaxNativeCodeMBPerEvaluatorClass(int megaBytes);

    boolean getAllowDuplicatesInCollectionPatterns();

    void setAllowDuplicatesInCollectionPatterns(boolean checking);

    int getNativePatternCacheOption();

    void setNativePatternCacheOption(int option);

    int getAutoUpdateLevel();

    void setAutoUpdateLevel(int level);

    int getCalendarType();

    void setCalendarType(int calendarType);

    String getCodeGenFactoryClass();

    void setCodeGenFactoryClass(String factoryClass);

    int getIdeBuildOption();

    void setIdeBuildOption(int ideBuildOption);
}
