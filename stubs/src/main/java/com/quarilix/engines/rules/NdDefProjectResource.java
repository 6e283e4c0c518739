// Stand-in for the rule engine's NdDefProjectResource: a project keeps the settings lines, resources and transient
// properties it is given; saving writes its own lines and saves each resource. Its attributes are its settings lines,
// "Key: value" in the form the project model describes its settings. Its class provider registry holds the class
// providers added to it.
package com.quarilix.engines.rules;

import com.quarilix.objects.base.NdExternalClassProviderProvider;
import com.quarilix.objects.base.NdSetOperationEngineInfo;
import com.quarilix.objects.base.OperationEngineInfo;
import com.quarilix.objects.java.NdCurrencyManager;
import com.quarilix.util.NdClassLoadingContext;

import java.util.EventObject;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class NdDefProjectResource extends NdDefResource implements NdProjectResource
{
    private static final String CLASSPATH_SEPARATOR = ";";

    private Vector resources = new Vector();
    private Hashtable transientProperties = new Hashtable();
    private Vector savedListeners = new Vector();
    private NdClassLoadingContext classLoadingContext;
    private OperationEngineInfo applicationEnvironment;
    private ProviderClassRegistry classProviderProvider;
    private String[] additionalExternalClasspathEntries;

    public NdDefProjectResource()
    {
    }

    /**
     * Joins the entries with ';'; null gives an empty string.
     */
    public static String getStringFromClasspathEntries(String[] entries)
    {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; entries != null && i < entries.length; i++) {
            if (i > 0) {
                buffer.append(CLASSPATH_SEPARATOR);
            }
            buffer.append(entries[i]);
        }
        return buffer.toString();
    }

    /**
     * Splits at ';' and drops empty entries; null gives no entries.
     */
    public static String[] getClasspathEntriesFromString(String entries)
    {
        Vector result = new Vector();
        if (entries != null) {
            String[] parts = entries.split(CLASSPATH_SEPARATOR);
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].trim().length() > 0) {
                    result.addElement(parts[i].trim());
                }
            }
        }
        String[] array = new String[result.size()];
        result.copyInto(array);
        return array;
    }

    /**
     * The additional classpath entries followed by the additional external ones.
     */
    public static String[] getAllAdditionalClasspathEntries(NdProjectAttributes attributes)
    {
        String[] own = attributes.getAdditionalClasspathEntries();
        String[] external = attributes.getAdditionalExternalClasspathEntries();
        own = own == null ? new String[0] : own;
        external = external == null ? new String[0] : external;
        String[] all = new String[own.length + external.length];
        System.arraycopy(own, 0, all, 0, own.length);
        System.arraycopy(external, 0, all, own.length, external.length);
        return all;
    }

    /**
     * The locale the attributes name; empty names give the default locale.
     */
    public static Locale getLocale(NdProjectAttributes attributes)
    {
        String language = attributes.getLanguageName();
        if (language == null || language.length() == 0) {
            return Locale.getDefault();
        }
        String country = attributes.getCountryName();
        String variant = attributes.getLocaleVariantName();
        return new Locale(language, country == null ? "" : country, variant == null ? "" : variant);
    }

    /**
     * The time zone the attributes name; an empty name gives the default time zone.
     */
    public static TimeZone getTimeZone(NdProjectAttributes attributes)
    {
        String name = attributes.getTimeZoneName();
        if (name == null || name.length() == 0) {
            return TimeZone.getDefault();
        }
        return TimeZone.getTimeZone(name);
    }

    public static NdCurrencyManager getCurrencyManager(NdProjectAttributes attributes)
    {
        return new NdCurrencyManager(getLocale(attributes));
    }

    /**
     * The sequential mode optimization a decision table gets when its project names none. The
     * stand-in knows one default, whether or not the project has the compiled mode setting.
     */
    public static String getDecisionTableCompatDefaultSequentialModeOptmization(boolean hasUseCompiledSetting)
    {
        return NdAdvisorProjectConstants.DEFAULT_DECISION_TABLE_SEQUENTIAL_MODE_OPTIMIZATION;
    }

    public static String getDecisionTreeCompatDefaultSequentialModeOptmization(boolean hasUseCompiledSetting)
    {
        return NdAdvisorProjectConstants.DEFAULT_DECISION_TREE_SEQUENTIAL_MODE_OPTIMIZATION;
    }

    public static String getDecisionGraphCompatDefaultSequentialModeOptmization(boolean hasUseCompiledSetting)
    {
        return NdAdvisorProjectConstants.DEFAULT_DECISION_GRAPH_SEQUENTIAL_MODE_OPTIMIZATION;
    }

    public void load() throws NdResourceException
    {
        load(this, getLocation());
    }

    /**
     * Saves the project's own lines, then each resource, then tells the listeners.
     */
    public void save() throws NdResourceException
    {
        super.save();
        NdResource[] all = getResources();
        for (int i = 0; i < all.length; i++) {
            all[i].save();
        }
        EventObject event = new EventObject(this);
        Vector listeners = (Vector) savedListeners.clone();
        for (int i = 0; i < listeners.size(); i++) {
            ((NdProjectResourceListener) listeners.elementAt(i)).projectSaved(event);
        }
    }

    public NdResource[] getResources()
    {
        NdResource[] array = new NdResource[resources.size()];
        resources.copyInto(array);
        return array;
    }

    public void addResource(NdResource resource)
    {
        insertResourceAt(resource, resources.size());
    }

    /**
     * The project's reader records the class of each resource under its location.
     */
    public void insertResourceAt(NdResource resource, int index)
    {
        resources.insertElementAt(resource, index);
        resource.setParent(this);
        String location = resource.getLocation();
        if (location != null) {
            try {
                getReader().addResource(location);
                getReader().setResourceProperty(location, "class", resource.getClass().getName());
            }
            catch (NdResourceException e) {
                throw new com.quarilix.util.NdWrappedRuntimeException(e);
            }
        }
    }

    public void removeResource(NdResource resource)
    {
        if (resources.removeElement(resource)) {
            resource.setParent(null);
        }
    }

    public Object getTransientProperty(Object key)
    {
        return transientProperties.get(key);
    }

    public void setTransientProperty(Object key, Object value)
    {
        if (value == null) {
            transientProperties.remove(key);
        }
        else {
            transientProperties.put(key, value);
        }
    }

    public void addProjectSavedListener(NdProjectResourceListener listener)
    {
        if (!savedListeners.contains(listener)) {
            savedListeners.addElement(listener);
        }
    }

    public void removeProjectSavedListener(NdProjectResourceListener listener)
    {
        savedListeners.removeElement(listener);
    }

    public NdClassLoadingContext getClassLoadingContext()
    {
        return classLoadingContext;
    }

    public void setClassLoadingContext(NdClassLoadingContext classLoadingContext)
    {
        this.classLoadingContext = classLoadingContext;
    }

    public void setApplicationEnvironment(OperationEngineInfo applicationEnvironment)
    {
        this.applicationEnvironment = applicationEnvironment;
    }

    /**
     * The registry of the project's class providers, made on first use for the project's
     * application environment and class loading context.
     */
    public NdExternalClassProviderProvider getClassProviderProvider()
    {
        if (classProviderProvider == null) {
            NdSetOperationEngineInfo engineInfo = applicationEnvironment instanceof NdSetOperationEngineInfo
                ? (NdSetOperationEngineInfo) applicationEnvironment
                : new RuleEngineSetOperationInfo(applicationEnvironment);
            classProviderProvider = new ProviderClassRegistry(engineInfo, classLoadingContext, null);
        }
        return classProviderProvider;
    }

    /**
     * The value of the settings line of the key, or null when there is none.
     */
    private String getSetting(String key)
    {
        String[] lines = getLines();
        String prefix = key + ":";
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith(prefix)) {
                return lines[i].substring(prefix.length()).trim();
            }
        }
        return null;
    }

    private long getNumberSetting(String key)
    {
        String value = getSetting(key);
        try {
            return value == null ? 0 : Long.parseLong(value);
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Replaces the settings line of the key, or adds one; a null value removes it.
     */
    private void setSetting(String key, String value)
    {
        String[] lines = getLines();
        String prefix = key + ":";
        Vector result = new Vector();
        boolean replaced = false;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith(prefix)) {
                if (value != null && !replaced) {
                    result.addElement(prefix + " " + value);
                }
                replaced = true;
            }
            else {
                result.addElement(lines[i]);
            }
        }
        if (!replaced && value != null) {
            result.addElement(prefix + " " + value);
        }
        String[] array = new String[result.size()];
        result.copyInto(array);
        setLines(array);
    }

    public String getRuleAgentClassName()
    {
        return getSetting("RuleAgent");
    }

    public void setRuleAgentClassName(String ruleAgentClassName)
    {
        setSetting("RuleAgent", ruleAgentClassName);
    }

    public String getLanguageName()
    {
        return getSetting("Language");
    }

    public void setLanguageName(String languageName)
    {
        setSetting("Language", languageName);
    }

    public String getCountryName()
    {
        return getSetting("Country");
    }

    public void setCountryName(String countryName)
    {
        setSetting("Country", countryName);
    }

    public String getLocaleVariantName()
    {
        return getSetting("LocaleVariant");
    }

    public void setLocaleVariantName(String variantName)
    {
        setSetting("LocaleVariant", variantName);
    }

    public String getTimeZoneName()
    {
        return getSetting("TimeZone");
    }

    public void setTimeZoneName(String timeZoneName)
    {
        setSetting("TimeZone", timeZoneName);
    }

    public String getMappingCurrencyName()
    {
        return getSetting("MappingCurrency");
    }

    public void setMappingCurrencyName(String currencyName)
    {
        setSetting("MappingCurrency", currencyName);
    }

    public boolean getUsesLocalizedNumbers()
    {
        return "true".equals(getSetting("UsesLocalizedNumbers"));
    }

    public void setUsesLocalizedNumbers(boolean b)
    {
        setSetting("UsesLocalizedNumbers", String.valueOf(b));
    }

    public int getGarbageCollectionLevel()
    {
        return (int) getNumberSetting("GarbageCollectionLevel");
    }

    public void setGarbageCollectionLevel(int level)
    {
        setSetting("GarbageCollectionLevel", String.valueOf(level));
    }

    public long getEngineOptimizations()
    {
        return getNumberSetting("EngineOptimizations");
    }

    public void setEngineOptimizations(long optimizations)
    {
        setSetting("EngineOptimizations", String.valueOf(optimizations));
    }

    public long getWarningOptions()
    {
        return getNumberSetting("CompilationWarnings");
    }

    public void setWarningOptions(long warningOptions)
    {
        setSetting("CompilationWarnings", String.valueOf(warningOptions));
    }

    public long getFlowOptions()
    {
        return getNumberSetting("FlowOptions");
    }

    public void setFlowOptions(long flowOptions)
    {
        setSetting("FlowOptions", String.valueOf(flowOptions));
    }

    public long getClockHeartbeat()
    {
        return getNumberSetting("ClockHeartbeat");
    }

    public void setClockHeartbeat(long clockHeartbeat)
    {
        setSetting("ClockHeartbeat", String.valueOf(clockHeartbeat));
    }

    public long getClockUpdateLevel()
    {
        return getNumberSetting("UpdateClock");
    }

    public void setClockUpdateLevel(long clockUpdateLevel)
    {
        setSetting("UpdateClock", String.valueOf(clockUpdateLevel));
    }

    public boolean getCloneUsingSerialization()
    {
        return "true".equals(getSetting("CloneUsingSerialization"));
    }

    public void setCloneUsingSerialization(boolean cloneUsingSerialization)
    {
        setSetting("CloneUsingSerialization", String.valueOf(cloneUsingSerialization));
    }

    public boolean isResourceCompressionEnabled()
    {
        return "true".equals(getSetting("IsResourceCompressionEnabled"));
    }

    public void setResourceCompressionEnabled(boolean isEnabled)
    {
        setSetting("IsResourceCompressionEnabled", String.valueOf(isEnabled));
    }

    public String getBuiltInsFactoryClassName()
    {
        return getSetting("BuiltInsFactoryClass");
    }

    public void setBuiltInsFactoryClassName(String factoryName)
    {
        setSetting("BuiltInsFactoryClass", factoryName);
    }

    public String getComment()
    {
        return getSetting("Comment");
    }

    public void setComment(String comment)
    {
        setSetting("Comment", comment);
    }

    public String[] getAdditionalClasspathEntries()
    {
        return getClasspathEntriesFromString(getSetting("ProjectAdditionalClasspath"));
    }

    public void setAdditionalClasspathEntries(String[] additionalClasspath)
    {
        setSetting("ProjectAdditionalClasspath", getStringFromClasspathEntries(additionalClasspath));
    }

    public String[] getPersistedAdditionalExternalClasspathEntries()
    {
        return getClasspathEntriesFromString(getSetting("ProjectAdditionalExternalClasspath"));
    }

    public void setPersistedAdditionalExternalClasspathEntries(String[] entries)
    {
        setSetting("ProjectAdditionalExternalClasspath", getStringFromClasspathEntries(entries));
        additionalExternalClasspathEntries = entries;
    }

    public String[] getExternalProjectReferences()
    {
        return getClasspathEntriesFromString(getSetting("ExternalProjectReferences"));
    }

    public void setExternalProjectReferences(String[] externalProjectReferences)
    {
        setSetting("ExternalProjectReferences", getStringFromClasspathEntries(externalProjectReferences));
    }

    public int getComEnabledRequest()
    {
        return (int) getNumberSetting("COM");
    }

    public void setComEnabledRequest(int comEnabled)
    {
        setSetting("COM", String.valueOf(comEnabled));
    }

    public int getCorbaEnabledRequest()
    {
        return (int) getNumberSetting("CORBA");
    }

    public void setCorbaEnabledRequest(int corbaEnabled)
    {
        setSetting("CORBA", String.valueOf(corbaEnabled));
    }

    public int getOrbixEnabledRequest()
    {
        return (int) getNumberSetting("Orbix");
    }

    public void setOrbixEnabledRequest(int orbixEnabled)
    {
        setSetting("Orbix", String.valueOf(orbixEnabled));
    }

    public int getOrbix2EnabledRequest()
    {
        return (int) getNumberSetting("Orbix2");
    }

    public void setOrbix2EnabledRequest(int orbix2Enabled)
    {
        setSetting("Orbix2", String.valueOf(orbix2Enabled));
    }

    public int getEjbEnabledRequest()
    {
        return (int) getNumberSetting("EJB");
    }

    public void setEjbEnabledRequest(int ejbEnabled)
    {
        setSetting("EJB", String.valueOf(ejbEnabled));
    }

    public int getJava2EnabledRequest()
    {
        return (int) getNumberSetting("Java2");
    }

    public void setJava2EnabledRequest(int java2Enabled)
    {
        setSetting("Java2", String.valueOf(java2Enabled));
    }

    public int getXmlEnabledRequest()
    {
        return (int) getNumberSetting("XmlDom");
    }

    public void setXmlEnabledRequest(int xmlEnabled)
    {
        setSetting("XmlDom", String.valueOf(xmlEnabled));
    }

    public boolean getSetOperationSpecialValueChecking()
    {
        return "true".equals(getSetting("SetOperationsSpecialValueChecking"));
    }

    public void setSetOperationSpecialValueChecking(boolean checking)
    {
        setSetting("SetOperationsSpecialValueChecking", String.valueOf(checking));
    }

    public boolean getSetOperationUseCompiledMode()
    {
        return "true".equals(getSetting("SetOperationsUseCompiledMode"));
    }

    public void setSetOperationUseCompiledMode(boolean checking)
    {
        setSetting("SetOperationsUseCompiledMode", String.valueOf(checking));
    }

    public NdExecutionModeOptions getExecutionModeOptions()
    {
        return new ExecutionModeOptions();
    }

    public long getNativeImperativeOptions()
    {
        return getNumberSetting("CompiledModeOptions");
    }

    public void setNativeImperativeOptions(long options)
    {
        setSetting("CompiledModeOptions", String.valueOf(options));
    }

    public int getMaxInlineNativeStatementsPerBlock()
    {
        return (int) getNumberSetting("MaxInlineCompiledStatementsPerBlock");
    }

    public void setMaxInlineNativeStatementsPerBlock(int max)
    {
        setSetting("MaxInlineCompiledStatementsPerBlock", String.valueOf(max));
    }

    public int getMaxInlineNativeStatementsPerPremiseEvaluator()
    {
        return (int) getNumberSetting("MaxInlineCompiledStatementsPerPremiseEvaluator");
    }

    public void setMaxInlineNativeStatementsPerPremiseEvaluator(int max)
    {
        setSetting("MaxInlineCompiledStatementsPerPremiseEvaluator", String.valueOf(max));
    }

    public int getMaxInlineDepth()
    {
        return (int) getNumberSetting("MaxInlineDepth");
    }

    public void setMaxInlineDepth(int depth)
    {
        setSetting("MaxInlineDepth", String.valueOf(depth));
    }

    public int getMaxNativeStatementsPerClass()
    {
        return (int) getNumberSetting("MaxCompiledStatementsPerClass");
    }

    public void setMaxNativeStatementsPerClass(int max)
    {
        setSetting("MaxCompiledStatementsPerClass", String.valueOf(max));
    }

    public int getMaxNativeCodeMBPerEvaluatorClass()
    {
        return (int) getNumberSetting("MaxNativeCodeMBPerEvaluatorClass");
    }

    public void setMaxNativeCodeMBPerEvaluatorClass(int megaBytes)
    {
        setSetting("MaxNativeCodeMBPerEvaluatorClass", String.valueOf(megaBytes));
    }

    public boolean getAllowDuplicatesInCollectionPatterns()
    {
        return "true".equals(getSetting("AllowDuplicatesInCollectionPatterns"));
    }

    public void setAllowDuplicatesInCollectionPatterns(boolean checking)
    {
        setSetting("AllowDuplicatesInCollectionPatterns", String.valueOf(checking));
    }

    public int getNativePatternCacheOption()
    {
        return (int) getNumberSetting("CompiledModePatternCacheOption");
    }

    public void setNativePatternCacheOption(int option)
    {
        setSetting("CompiledModePatternCacheOption", String.valueOf(option));
    }

    public int getAutoUpdateLevel()
    {
        return (int) getNumberSetting("AutoUpdateLevel");
    }

    public void setAutoUpdateLevel(int level)
    {
        setSetting("AutoUpdateLevel", String.valueOf(level));
    }

    public int getCalendarType()
    {
        return (int) getNumberSetting("CalendarType");
    }

    public void setCalendarType(int calendarType)
    {
        setSetting("CalendarType", String.valueOf(calendarType));
    }

    public String getCodeGenFactoryClass()
    {
        return getSetting("CodeGenFactoryClass");
    }

    public void setCodeGenFactoryClass(String factoryClass)
    {
        setSetting("CodeGenFactoryClass", factoryClass);
    }

    public int getIdeBuildOption()
    {
        return (int) getNumberSetting("IdeBuildOption");
    }

    public void setIdeBuildOption(int ideBuildOption)
    {
        setSetting("IdeBuildOption", String.valueOf(ideBuildOption));
    }

    /**
     * The additional external classpath in use, which is the persisted one until set apart.
     */
    public String[] getAdditionalExternalClasspathEntries()
    {
        return additionalExternalClasspathEntries != null ? additionalExternalClasspathEntries
                                                          : getPersistedAdditionalExternalClasspathEntries();
    }

    public void setAdditionalExternalClasspathEntries(String[] entries)
    {
        additionalExternalClasspathEntries = entries;
    }

    /**
     * The execution mode options of the project, kept among its settings; an option the project
     * does not name reads as its compatible default.
     */
    private class ExecutionModeOptions implements NdExecutionModeOptions
    {
        private boolean hasUseCompiledSetting()
        {
            return getSetting("UseCompiledExecutionModeByDefault") != null;
        }

        public boolean getUseCompiledExecutionModeByDefault()
        {
            return "true".equals(getSetting("UseCompiledExecutionModeByDefault"));
        }

        public void setUseCompiledExecutionModeByDefault(boolean useByDefault)
        {
            setSetting("UseCompiledExecutionModeByDefault", String.valueOf(useByDefault));
        }

        public String getRuleSetDefaultExecutionMode()
        {
            String value = getSetting("RuleSetDefaultExecutionMode");
            return value != null ? value : COMPAT_RULE_SET_EXECUTION_MODE;
        }

        public void setRuleSetDefaultExecutionMode(String defaultExecutionMode)
        {
            setSetting("RuleSetDefaultExecutionMode", defaultExecutionMode);
        }

        public String getFunctionDefaultExecutionMode()
        {
            String value = getSetting("FunctionDefaultExecutionMode");
            return value != null ? value : COMPAT_FUNCTION_EXECUTION_MODE;
        }

        public void setFunctionDefaultExecutionMode(String defaultExecutionMode)
        {
            setSetting("FunctionDefaultExecutionMode", defaultExecutionMode);
        }

        public String getEventRuleDefaultExecutionMode()
        {
            String value = getSetting("EventRuleDefaultExecutionMode");
            return value != null ? value : COMPAT_EVENT_RULE_EXECUTION_MODE;
        }

        public void setEventRuleDefaultExecutionMode(String defaultExecutionMode)
        {
            setSetting("EventRuleDefaultExecutionMode", defaultExecutionMode);
        }

        public String getDecisionTableDefaultExecutionMode()
        {
            String value = getSetting("DecisionTableDefaultExecutionMode");
            return value != null ? value : COMPAT_DECISION_TABLE_EXECUTION_MODE;
        }

        public void setDecisionTableDefaultExecutionMode(String defaultExecutionMode)
        {
            setSetting("DecisionTableDefaultExecutionMode", defaultExecutionMode);
        }

        public String getDecisionTreeDefaultExecutionMode()
        {
            String value = getSetting("DecisionTreeDefaultExecutionMode");
            return value != null ? value : COMPAT_DECISION_TREE_EXECUTION_MODE;
        }

        public void setDecisionTreeDefaultExecutionMode(String defaultExecutionMode)
        {
            setSetting("DecisionTreeDefaultExecutionMode", defaultExecutionMode);
        }

        public String getDecisionGraphDefaultExecutionMode()
        {
            String value = getSetting("DecisionGraphDefaultExecutionMode");
            return value != null ? value : COMPAT_DECISION_GRAPH_EXECUTION_MODE;
        }

        public void setDecisionGraphDefaultExecutionMode(String defaultExecutionMode)
        {
            setSetting("DecisionGraphDefaultExecutionMode", defaultExecutionMode);
        }

        public String getScoreModelDefaultExecutionMode()
        {
            String value = getSetting("ScoreModelDefaultExecutionMode");
            return value != null ? value : COMPAT_SCORE_MODEL_EXECUTION_MODE;
        }

        public void setScoreModelDefaultExecutionMode(String defaultExecutionMode)
        {
            setSetting("ScoreModelDefaultExecutionMode", defaultExecutionMode);
        }

        public String getSRLClassDefaultExecutionMode()
        {
            String value = getSetting("SRLClassDefaultExecutionMode");
            return value != null ? value : DEFAULT_SRL_CLASS_EXECUTION_MODE;
        }

        public void setSRLClassDefaultExecutionMode(String defaultExecutionMode)
        {
            setSetting("SRLClassDefaultExecutionMode", defaultExecutionMode);
        }

        public String getDecisionTableDefaultSequentialModeOptimization()
        {
            String value = getSetting("DecisionTableDefaultSequentialModeOptimization");
            return value != null ? value : NdDefProjectResource.getDecisionTableCompatDefaultSequentialModeOptmization(hasUseCompiledSetting());
        }

        public void setDecisionTableDefaultSequentialModeOptimization(String defaultSequentialModeOptimization)
        {
            setSetting("DecisionTableDefaultSequentialModeOptimization", defaultSequentialModeOptimization);
        }

        public String getDecisionTreeDefaultSequentialModeOptimization()
        {
            String value = getSetting("DecisionTreeDefaultSequentialModeOptimization");
            return value != null ? value : NdDefProjectResource.getDecisionTreeCompatDefaultSequentialModeOptmization(hasUseCompiledSetting());
        }

        public void setDecisionTreeDefaultSequentialModeOptimization(String defaultSequentialModeOptimization)
        {
            setSetting("DecisionTreeDefaultSequentialModeOptimization", defaultSequentialModeOptimization);
        }

        public String getDecisionGraphDefaultSequentialModeOptimization()
        {
            String value = getSetting("DecisionGraphDefaultSequentialModeOptimization");
            return value != null ? value : NdDefProjectResource.getDecisionGraphCompatDefaultSequentialModeOptmization(hasUseCompiledSetting());
        }

        public void setDecisionGraphDefaultSequentialModeOptimization(String defaultSequentialModeOptimization)
        {
            setSetting("DecisionGraphDefaultSequentialModeOptimization", defaultSequentialModeOptimization);
        }

        public String getScoreModelDefaultSequentialModeOptimization()
        {
            String value = getSetting("ScoreModelDefaultSequentialModeOptimization");
            return value != null ? value : COMPAT_SCORE_MODEL_SEQUENTIAL_MODE_OPTIMIZATION;
        }

        public void setScoreModelDefaultSequentialModeOptimization(String defaultSequentialModeOptimization)
        {
            setSetting("ScoreModelDefaultSequentialModeOptimization", defaultSequentialModeOptimization);
        }
    }
}
