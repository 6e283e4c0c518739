// Stand-in for the rule engine's NdRuleAgent: it keeps its project and the rule bases added to it, but compiles and
// loads nothing, runs no rules and reports no messages.
package com.quarilix.engines.rules;

import com.quarilix.objects.base.NdExternalClassMapper;
import com.quarilix.objects.base.NdExternalTypeConversionDescriptor;
import com.quarilix.objects.base.NdTypeConverter;
import com.quarilix.objects.base.NdTypeConverterProvider;
import com.quarilix.objects.java.NdCalendar;
import com.quarilix.objects.java.NdCurrencyManager;

import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class NdRuleAgent implements NdTypeConverterProvider
{
    private NdProjectResource projectResource;
    private Vector ruleBases = new Vector();
    private Vector errorListeners = new Vector();
    private Vector functionalItemListeners = new Vector();
    private String executionEnvironmentDescriptor;
    private int propertyMappingLevel;
    private int collectionIndexesMappingLevel;
    private boolean useSystemScript;
    private Object builtInsExecutionSupportFactory;
    private RulesServiceScriptContext rulesServiceScriptContext = new RulesServiceScriptContext();
    private NdRulesScriptExecutionContext rulesScriptExecutionContext = new NdRulesScriptExecutionContext();

    public NdRuleAgent()
    {
        this(new NdStringProjectResource());
    }

    public NdRuleAgent(NdProjectResource projectResource)
    {
        this.projectResource = projectResource;
    }

    public static NdRuleAgent createRuleAgent(NdProjectResource projectResource)
    {
        return new NdRuleAgent(projectResource);
    }

    public NdProjectResource getProjectResource()
    {
        return projectResource;
    }

    /**
     * Loads nothing: the agent knows no rule bases but those added to it.
     */
    public void loadProject() throws NdResourceException
    {
    }

    public void add(BooleanInitRule ruleBase)
    {
        ruleBases.addElement(ruleBase);
    }

    public BooleanInitRule[] getRuleBases()
    {
        BooleanInitRule[] array = new BooleanInitRule[ruleBases.size()];
        ruleBases.copyInto(array);
        return array;
    }

    /**
     * Compiles nothing and so reports no messages.
     */
    public void compile() throws NdResourceException, NdCompilationException
    {
    }

    public void compile(Object progressMonitor) throws NdResourceException, NdCompilationException
    {
        compile();
    }

    /**
     * There is no compilation, so there is no compilation exception.
     */
    public NdCompilationException getCompilationException()
    {
        return null;
    }

    public void initialize() throws NdResourceException
    {
    }

    public void terminate()
    {
    }

    public boolean isRunning()
    {
        return false;
    }

    /**
     * Nothing is compiled, so no function is found.
     */
    public NdFunction lookupFunction(String name)
    {
        return null;
    }

    /**
     * No rule runs, so the agent holds no variable values.
     */
    public boolean getVariableBooleanValue(String name) throws NdResourceException
    {
        throw new NdResourceException("The rule engine stand-in runs no rules and holds no value of " + name + ".");
    }

    public NdCalendar getCalendar()
    {
        return new NdCalendar(TimeZone.getDefault(), Locale.getDefault(), 0);
    }

    public NdCurrencyManager getCurrencyManager()
    {
        return new NdCurrencyManager(Locale.getDefault());
    }

    public RulesServiceScriptContext getRulesServiceScriptContext()
    {
        return rulesServiceScriptContext;
    }

    public NdRulesScriptExecutionContext getRulesScriptExecutionContext()
    {
        return rulesScriptExecutionContext;
    }

    public void addNdErrorListener(NdErrorListener listener)
    {
        errorListeners.addElement(listener);
    }

    public void addFunctionalItemListener(FunctionalItemListener listener)
    {
        functionalItemListeners.addElement(listener);
    }

    public void setExecutionEnvironmentDescriptor(String descriptor)
    {
        executionEnvironmentDescriptor = descriptor;
    }

    public void setPropertyMappingLevel(int level)
    {
        propertyMappingLevel = level;
    }

    public void setCollectionIndexesMappingLevel(int level)
    {
        collectionIndexesMappingLevel = level;
    }

    public void setUseSystemScript(boolean useSystemScript)
    {
        this.useSystemScript = useSystemScript;
    }

    public void setBuiltInsExecutionSupportFactory(Object factory)
    {
        builtInsExecutionSupportFactory = factory;
    }

    /**
     * No rule runs, so the agent converts no types.
     */
    public NdTypeConverter getImplicitTypeConverter(NdExternalClassMapper mapper,
                                                    NdExternalTypeConversionDescriptor descriptor)
    {
        return null;
    }

    public NdTypeConverter getExplicitTypeConverter(NdExternalClassMapper mapper,
                                                    NdExternalTypeConversionDescriptor descriptor)
    {
        return null;
    }
}
