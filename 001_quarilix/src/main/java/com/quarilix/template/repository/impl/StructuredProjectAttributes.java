/*
 * Exposes a rule project's settings as typed getters and setters over an NdStructuredInstance,
 * where every setting is stored as the string value of a named NdValuedInstance element. Most
 * accessors look an element up by key and convert its string to a boolean, int, long or classpath
 * array. Newer settings go through getOrCreateValuedInstance, so setting them can add a missing
 * element, and reading a missing one yields a default. The inner ExecutionModeOptionsImpl reads
 * and writes the same structured instance, so all views see one store. The additional external
 * classpath is also cached in a field that can diverge from its persisted element.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.engines.rules.NdAdvisorProjectConstants;
import com.quarilix.engines.rules.NdDefProjectResource;
import com.quarilix.engines.rules.NdExecutionModeOptions;
import com.quarilix.engines.rules.NdProjectAttributes;
import com.quarilix.repository.naming.NdParameterReference;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateParameter;
import com.quarilix.template.engine.NdTemplateRuntimeException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.util.NdBaseObject;

public class StructuredProjectAttributes implements NdProjectAttributes, NdAdvisorProjectConstants
{
	/**
	 * The only strings the boolean setters ever write; the boolean getters compare ignoring case,
	 * so a stored "TRUE" also reads as true.
	 */
	private static final String TRUE_VALUE = "true";

	private static final String FALSE_VALUE = "false";

	/**
	 * Element keys inside the structured instance, visible to the rest of the package; several
	 * other settings use inline string literals as their keys instead.
	 */
	static final String COMMENT_KEY = "Comment";

	static final String ADDITIONAL_CLASSPATH_KEY = "AdditionalClasspathEntries";

	static final String RULE_AGENT_CLASS_NAME_KEY = "RuleAgentClassName";

	static final String LANGUAGE_NAME_KEY = "LanguageName";

	static final String COUNTRY_NAME_KEY = "CountryName";

	static final String LOCALE_VARIANT_NAME_KEY = "LocaleVariantName";

	static final String TIME_ZONE_NAME_KEY = "TimeZoneName";

	static final String MAPPING_CURRENCY_NAME_KEY = "MappingCurrencyName";

	static final String WARNING_OPTIONS_KEY = "WarningOptions";

	static final String RESOURCE_COMPRESSION_ENABLED_KEY = "ResourceCompressionEnabled";

	static final String BUILT_INS_FACTORY_CLASS_NAME_KEY = "BuiltInsFactoryClassName";

	static final String COM_ENABLED_REQUEST_KEY = "ComEnabledRequest";

	static final String CORBA_ENABLED_REQUEST_KEY = "CorbaEnabledRequest";

	static final String ORBIX_ENABLED_REQUEST_KEY = "OrbixEnabledRequest";

	static final String ORBIX2_ENABLED_REQUEST_KEY = "Orbix2EnabledRequest";

	static final String EJB_ENABLED_REQUEST_KEY = "EjbEnabledRequest";

	static final String JAVA2_ENABLED_REQUEST_KEY = "Java2EnabledRequest";

	static final String XML_ENABLED_REQUEST_KEY = "XmlEnabledRequest";

	static final String SET_OPERATION_SPECIAL_VALUE_CHECKING_KEY = "SetOperationSpecialValueChecking";

	static final String SET_OPERATION_USE_COMPILED_MODE_KEY = "SetOperationUseCompiledMode";

	static final String NATIVE_IMPERATIVE_OPTIONS_KEY = "NativeImperativeOptions";

	static final String MAX_INLINE_NATIVE_STATEMENTS_PER_BLOCK_KEY = "MaxInlineNativeStatementsPerBlock";

	static final String MAX_NATIVE_STATEMENTS_PER_CLASS_KEY = "MaxNativeStatementsPerClass";

	static final String NATIVE_PATTERN_CACHE_OPTION_KEY = "NativePatternCacheOption";

	/**
	 * Single backing store for every persisted setting; all accessors, including the inner
	 * execution-mode view, read and write through it.
	 */
	private NdStructuredInstance structuredInstance;
	/**
	 * In-memory external classpath that getAdditionalExternalClasspathEntries returns; it changes
	 * only through the two setters that assign it, not when the persisted element is edited
	 * directly.
	 */
	private String[] additionalExternalClasspath;

	/**
	 * The structured instance must be assigned before the persisted classpath is read, because
	 * that read looks the element up through the field.
	 */
	StructuredProjectAttributes(NdStructuredInstance structuredInstance)
	{
		this.structuredInstance = structuredInstance;
		// cache the persisted external classpath
		this.additionalExternalClasspath = this.getPersistedAdditionalExternalClasspathEntries();
	}

	/**
	 * The setters that use a plain lookup need their elements to exist already, or they throw
	 * NullPointerException; only the getOrCreateValuedInstance-based setters and the
	 * execution-mode options can add missing elements here.
	 */
	protected void resetDefaults()
	{
		setRuleAgentClassName("");

		setLanguageName("");
		setCountryName("");
		setLocaleVariantName("");
		setTimeZoneName("");
		setBuiltInsFactoryClassName("");
		setMappingCurrencyName("USD");
		setUsesLocalizedNumbers(false);

    setGarbageCollectionLevel(2);

		setEngineOptimizations(19);

		setWarningOptions(339);

		setFlowOptions(0);

		setClockHeartbeat(0);
		setClockUpdateLevel(7);

		setCloneUsingSerialization(true);

		setComment("");

		// An empty array is non-null, so it passes the null guard in setAdditionalClasspathEntries
		// and really overwrites the stored classpath string.
		setAdditionalClasspathEntries(new String[0]);
		// Besides writing the persisted element, this call also replaces the cached external
		// classpath with the same empty array.
		setPersistedAdditionalExternalClasspathEntries(new String[0]);
		setExternalProjectReferences(new String[0]);

		setComEnabledRequest(0);
		setCorbaEnabledRequest(0);
		setOrbixEnabledRequest(0);
		setOrbix2EnabledRequest(0);
		setEjbEnabledRequest(0);
		setJava2EnabledRequest(0);
		setXmlEnabledRequest(0);

		// A fresh view object is returned, but its setters write straight into the shared
		// structured instance, so holding it in a local variable is enough.
		NdExecutionModeOptions executionModeOptions = getExecutionModeOptions();
		executionModeOptions.setUseCompiledExecutionModeByDefault(false);
		executionModeOptions.setRuleSetDefaultExecutionMode(DEFAULT_RULE_SET_EXECUTION_MODE);
		executionModeOptions.setFunctionDefaultExecutionMode(DEFAULT_FUNCTION_EXECUTION_MODE);
		executionModeOptions.setEventRuleDefaultExecutionMode(DEFAULT_EVENT_RULE_EXECUTION_MODE);
		executionModeOptions.setDecisionTableDefaultExecutionMode(DEFAULT_DECISION_TABLE_EXECUTION_MODE);
		executionModeOptions.setDecisionTreeDefaultExecutionMode(DEFAULT_DECISION_TREE_EXECUTION_MODE);
		executionModeOptions.setDecisionGraphDefaultExecutionMode(DEFAULT_DECISION_GRAPH_EXECUTION_MODE);
		executionModeOptions.setScoreModelDefaultExecutionMode(DEFAULT_SCORE_MODEL_EXECUTION_MODE);
		executionModeOptions.setSRLClassDefaultExecutionMode(DEFAULT_SRL_CLASS_EXECUTION_MODE);
		executionModeOptions.setDecisionTableDefaultSequentialModeOptimization(DEFAULT_DECISION_TABLE_SEQUENTIAL_MODE_OPTIMIZATION);
		executionModeOptions.setDecisionTreeDefaultSequentialModeOptimization(DEFAULT_DECISION_TREE_SEQUENTIAL_MODE_OPTIMIZATION);
		executionModeOptions.setDecisionGraphDefaultSequentialModeOptimization(DEFAULT_DECISION_GRAPH_SEQUENTIAL_MODE_OPTIMIZATION);
		executionModeOptions.setScoreModelDefaultSequentialModeOptimization(DEFAULT_SCORE_MODEL_SEQUENTIAL_MODE_OPTIMIZATION);

		setSetOperationSpecialValueChecking(true);
		setSetOperationUseCompiledMode(false);
		setNativeImperativeOptions(0);
		setMaxInlineNativeStatementsPerBlock(200);
		setMaxInlineNativeStatementsPerPremiseEvaluator(1000);
		setMaxInlineDepth(8);
		setMaxNativeStatementsPerClass(10000);
		setMaxNativeCodeMBPerEvaluatorClass(20);
		setAllowDuplicatesInCollectionPatterns(true);
		setNativePatternCacheOption(2);
		setAutoUpdateLevel(1);
		setCalendarType(0);
		setResourceCompressionEnabled(true);
		// Stores a null value in the CodeGenFactoryClass element, creating that element if it is
		// missing.
		setCodeGenFactoryClass(null);
		setIdeBuildOption(14);
	}

	/**
	 * Returns the live backing instance, so changes made through it are seen by every accessor
	 * here.
	 */
	NdStructuredInstance getStructuredInstance()
	{
		return structuredInstance;
	}

	/**
	 * Existing elements are returned unchanged; otherwise a new valued instance is named by a
	 * parameter reference from the manager's reference factory, bound to the matching template
	 * parameter, and only then added. Any failure to bind, whether a missing parameter, an
	 * NdTemplateException or a template that is not an NdPromTemplate, is rethrown as
	 * NdTemplateRuntimeException with the same message key. Because addElement comes after the
	 * binding, a failed call leaves the structured instance unchanged.
	 */
	private NdValuedInstance getOrCreateValuedInstance(String key)
	{
		NdValuedInstance ret;
		// The cast sits outside the try block, so an element under this key that is not an
		// NdValuedInstance fails with an unwrapped ClassCastException.
		ret = (NdValuedInstance) structuredInstance.lookup(key);
		if (ret == null)
		{
			NdParameterReference ref = structuredInstance.getManager().getReferenceFactory().createParameterReference(
					key);
			ret = new NdValuedInstance(ref);
			try
			{
				// The cast to NdPromTemplate can throw ClassCastException, which the second catch
				// turns into NdTemplateRuntimeException.
				NdTemplateParameter templateParameter = ((NdPromTemplate) structuredInstance.getParameter()
						.getTemplate()).lookupInstantiableParameter(key);
				// A template without this parameter cannot hold the attribute, so the method fails
				// here instead of adding an element that no template parameter describes.
				if (templateParameter == null)
				{
					throw new NdTemplateRuntimeException(NdStrings.formatString(
							"UnableToFindTemplateParameterForProjectAttribute", key));
				}
				// The template element is attached before the element is added, so the structured
				// instance never holds an unbound valued instance.
				ret.setTemplateElement(templateParameter);
				structuredInstance.addElement(ret);
			}
			catch (NdTemplateException ex)
			{
				throw new NdTemplateRuntimeException(ex, NdStrings.formatString(
						"UnableToFindTemplateParameterForProjectAttribute", key));
			}
			catch (ClassCastException ex2)
			{
				throw new NdTemplateRuntimeException(ex2, NdStrings.formatString(
						"UnableToFindTemplateParameterForProjectAttribute", key));
			}
		}
		return ret;
	}

	/**
	 * Like the other plain string accessors, this needs the element to exist: lookup returning
	 * null makes the call throw NullPointerException. The value is returned as stored and may be
	 * null.
	 */
	public String getRuleAgentClassName()
	{
		return ((NdValuedInstance) structuredInstance.lookup(RULE_AGENT_CLASS_NAME_KEY)).getValue();
	}

	public void setRuleAgentClassName(String ruleAgentClassName)
	{
		((NdValuedInstance) structuredInstance.lookup(RULE_AGENT_CLASS_NAME_KEY)).setValue(ruleAgentClassName);
	}

	public String getLanguageName()
	{
		return ((NdValuedInstance) structuredInstance.lookup(LANGUAGE_NAME_KEY)).getValue();
	}

	public void setLanguageName(String languageName)
	{
		((NdValuedInstance) structuredInstance.lookup(LANGUAGE_NAME_KEY)).setValue(languageName);
	}

	public String getCountryName()
	{
		return ((NdValuedInstance) structuredInstance.lookup(COUNTRY_NAME_KEY)).getValue();
	}

	public void setCountryName(String countryName)
	{
		((NdValuedInstance) structuredInstance.lookup(COUNTRY_NAME_KEY)).setValue(countryName);
	}

	public String getLocaleVariantName()
	{
		return ((NdValuedInstance) structuredInstance.lookup(LOCALE_VARIANT_NAME_KEY)).getValue();
	}

	public void setLocaleVariantName(String variantName)
	{
		((NdValuedInstance) structuredInstance.lookup(LOCALE_VARIANT_NAME_KEY)).setValue(variantName);
	}

	public String getTimeZoneName()
	{
		return ((NdValuedInstance) structuredInstance.lookup(TIME_ZONE_NAME_KEY)).getValue();
	}

	public void setTimeZoneName(String timeZoneName)
	{
		((NdValuedInstance) structuredInstance.lookup(TIME_ZONE_NAME_KEY)).setValue(timeZoneName);
	}

	public String getMappingCurrencyName()
	{
		return ((NdValuedInstance) structuredInstance.lookup(MAPPING_CURRENCY_NAME_KEY)).getValue();
	}

	public void setMappingCurrencyName(String currencyName)
	{
		((NdValuedInstance) structuredInstance.lookup(MAPPING_CURRENCY_NAME_KEY)).setValue(currencyName);
	}

	/**
	 * Reads true only when the stored string equals "true" ignoring case; null, "yes" or "1" all
	 * read as false.
	 */
	public boolean getUsesLocalizedNumbers()
	{
		if (TRUE_VALUE.equalsIgnoreCase(((NdValuedInstance) structuredInstance.lookup("UsesLocalizedNumbers"))
				.getValue()))
		{
			return true;
		}

		return false;
	}

	/**
	 * Always writes lowercase "true" or "false", so a value written here reads back as the same
	 * boolean.
	 */
	public void setUsesLocalizedNumbers(boolean b)
	{
		if (b)
		{
			((NdValuedInstance) structuredInstance.lookup("UsesLocalizedNumbers")).setValue(TRUE_VALUE);
		}
		else
		{
			((NdValuedInstance) structuredInstance.lookup("UsesLocalizedNumbers")).setValue(FALSE_VALUE);
		}
	}

	/**
	 * The stored string is parsed with Integer.valueOf and auto-unboxed; a null value or
	 * non-numeric text throws NumberFormatException. For example, "2" reads as 2.
	 */
	public int getGarbageCollectionLevel()
	{
		return Integer.valueOf(((NdValuedInstance) structuredInstance.lookup("GarbageCollectionLevel")).getValue());
	}

	public void setGarbageCollectionLevel(int level)
	{
		((NdValuedInstance) structuredInstance.lookup("GarbageCollectionLevel")).setValue(String.valueOf(level));
	}

	/**
	 * Parsed with Long.valueOf, so values beyond the int range are kept; a null or non-numeric
	 * stored value throws NumberFormatException.
	 */
	public long getEngineOptimizations()
	{
		return Long.valueOf(((NdValuedInstance) structuredInstance.lookup("EngineOptimizations")).getValue());
	}

	public void setEngineOptimizations(long optimizations)
	{
		((NdValuedInstance) structuredInstance.lookup("EngineOptimizations")).setValue(String.valueOf(optimizations));
	}

	public long getWarningOptions()
	{
		return Long.valueOf(((NdValuedInstance) structuredInstance.lookup(WARNING_OPTIONS_KEY)).getValue());
	}

	public void setWarningOptions(long warningOptions)
	{
		((NdValuedInstance) structuredInstance.lookup(WARNING_OPTIONS_KEY)).setValue(String.valueOf(warningOptions));
	}

	public long getFlowOptions()
	{
		return Long.valueOf(((NdValuedInstance) structuredInstance.lookup("FlowOptions")).getValue());
	}

	public void setFlowOptions(long flowOptions)
	{
		((NdValuedInstance) structuredInstance.lookup("FlowOptions")).setValue(String.valueOf(flowOptions));
	}

	public long getClockHeartbeat()
	{
		return Long.valueOf(((NdValuedInstance) structuredInstance.lookup("ClockHeartbeat")).getValue());
	}

	public void setClockHeartbeat(long clockHeartbeat)
	{
		((NdValuedInstance) structuredInstance.lookup("ClockHeartbeat")).setValue(String.valueOf(clockHeartbeat));
	}

	public long getClockUpdateLevel()
	{
		return Long.valueOf(((NdValuedInstance) structuredInstance.lookup("ClockUpdateLevel")).getValue());
	}

	public void setClockUpdateLevel(long clockUpdateLevel)
	{
		((NdValuedInstance) structuredInstance.lookup("ClockUpdateLevel")).setValue(String
				.valueOf(clockUpdateLevel));
	}

	public boolean getCloneUsingSerialization()
	{
		if (TRUE_VALUE.equalsIgnoreCase(((NdValuedInstance) structuredInstance.lookup("CloneUsingSerialization"))
				.getValue()))
		{
			return true;
		}

		return false;
	}

	public void setCloneUsingSerialization(boolean cloneUsingSerialization)
	{
		if (cloneUsingSerialization)
		{
			((NdValuedInstance) structuredInstance.lookup("CloneUsingSerialization")).setValue(TRUE_VALUE);
		}
		else
		{
			((NdValuedInstance) structuredInstance.lookup("CloneUsingSerialization")).setValue(FALSE_VALUE);
		}
	}

	public boolean isResourceCompressionEnabled()
	{
		if (TRUE_VALUE.equalsIgnoreCase(((NdValuedInstance) structuredInstance
				.lookup(RESOURCE_COMPRESSION_ENABLED_KEY)).getValue()))
		{
			return true;
		}

		return false;
	}

	public void setResourceCompressionEnabled(boolean isEnabled)
	{
		if (isEnabled)
		{
			((NdValuedInstance) structuredInstance.lookup(RESOURCE_COMPRESSION_ENABLED_KEY)).setValue(TRUE_VALUE);
		}
		else
		{
			((NdValuedInstance) structuredInstance.lookup(RESOURCE_COMPRESSION_ENABLED_KEY)).setValue(FALSE_VALUE);
		}
	}

	public String getBuiltInsFactoryClassName()
	{
		return ((NdValuedInstance) structuredInstance.lookup(BUILT_INS_FACTORY_CLASS_NAME_KEY)).getValue();
	}

	public void setBuiltInsFactoryClassName(String factoryName)
	{
		((NdValuedInstance) structuredInstance.lookup(BUILT_INS_FACTORY_CLASS_NAME_KEY)).setValue(factoryName);
	}

	/**
	 * The only string getter that maps a stored null to "", so callers such as copySettings never
	 * receive null from it.
	 */
	public String getComment()
	{
		String comment = ((NdValuedInstance) structuredInstance.lookup(COMMENT_KEY)).getValue();
		return comment != null ? comment : "";
	}

	public void setComment(String comment)
	{
		((NdValuedInstance) structuredInstance.lookup(COMMENT_KEY)).setValue(comment);
	}

	/**
	 * The raw string is turned into entries by NdDefProjectResource, the inverse of the conversion
	 * the setter uses, so a written array reads back through the same format.
	 */
	public String[] getAdditionalClasspathEntries()
	{
		String rawEntryString = ((NdValuedInstance) structuredInstance.lookup(ADDITIONAL_CLASSPATH_KEY)).getValue();
		return NdDefProjectResource.getClasspathEntriesFromString(rawEntryString);
	}

	/**
	 * A null array is ignored and leaves the stored string untouched, rather than clearing it.
	 */
	public void setAdditionalClasspathEntries(String[] additionalClasspath)
	{
		if (additionalClasspath != null)
		{
			String asString = NdDefProjectResource.getStringFromClasspathEntries(additionalClasspath);
			((NdValuedInstance) structuredInstance.lookup(ADDITIONAL_CLASSPATH_KEY)).setValue(asString);
		}
	}

	/**
	 * Returns the cached field itself, not the persisted element, and not a copy; a caller that
	 * changes the array changes the cache.
	 */
	public String[] getAdditionalExternalClasspathEntries()
	{
		return additionalExternalClasspath;
	}

	/**
	 * Changes only the in-memory cache; the persisted element keeps its old value until
	 * setPersistedAdditionalExternalClasspathEntries is called. The caller's array is kept by
	 * reference.
	 */
	public void setAdditionalExternalClasspathEntries(String[] cp)
	{
		NdBaseObject.advAssertNonNull(cp);
		additionalExternalClasspath = cp;
	}

	/**
	 * Unlike most getters this tolerates a missing element: the raw string stays null and is still
	 * passed to the parser.
	 */
	public String[] getPersistedAdditionalExternalClasspathEntries()
	{
		String rawEntryString = null;
		NdValuedInstance ndValuedInstance = (NdValuedInstance) structuredInstance
				.lookup("ProjectAdditionalExternalClasspath");
		if (null != ndValuedInstance)
		{
			rawEntryString = ndValuedInstance.getValue();
		}
		return NdDefProjectResource.getClasspathEntriesFromString(rawEntryString);
	}

	/**
	 * Writes both the cache and the persisted element from the same array, so right after this
	 * call both getters return the same entries; the element is created if missing.
	 */
	public void setPersistedAdditionalExternalClasspathEntries(String[] entries)
	{
		NdBaseObject.advAssertNonNull(entries);
		// also refreshes the cached external classpath
		additionalExternalClasspath = entries;
		String asString = NdDefProjectResource.getStringFromClasspathEntries(entries);
		getOrCreateValuedInstance("ProjectAdditionalExternalClasspath").setValue(asString);
	}

	/**
	 * A missing element is tolerated; the null raw string goes to the same parser used for
	 * classpath entries.
	 */
	public String[] getExternalProjectReferences()
	{
		String rawEntryString = null;
		NdValuedInstance ndValuedInstance = (NdValuedInstance) structuredInstance
				.lookup("ExternalProjectReferences");
		if (null != ndValuedInstance)
		{
			rawEntryString = ndValuedInstance.getValue();
		}
		return NdDefProjectResource.getClasspathEntriesFromString(rawEntryString);
	}

	/**
	 * Project references are stored in the classpath string format, and the element is created on
	 * first write.
	 */
	public void setExternalProjectReferences(String[] externalProjectReferences)
	{
		NdBaseObject.advAssertNonNull(externalProjectReferences);
		String asString = NdDefProjectResource.getStringFromClasspathEntries(externalProjectReferences);
		getOrCreateValuedInstance("ExternalProjectReferences").setValue(asString);
	}

	/**
	 * Each support-library request is an int parsed from a required element;
	 * getSupportLibraryRequest selects one of these seven by index.
	 */
	public int getComEnabledRequest()
	{
		return Integer.valueOf(((NdValuedInstance) structuredInstance.lookup(COM_ENABLED_REQUEST_KEY)).getValue());
	}

	public void setComEnabledRequest(int comEnabled)
	{
		((NdValuedInstance) structuredInstance.lookup(COM_ENABLED_REQUEST_KEY)).setValue(String.valueOf(comEnabled));
	}

	public int getCorbaEnabledRequest()
	{
		return Integer.valueOf(((NdValuedInstance) structuredInstance.lookup(CORBA_ENABLED_REQUEST_KEY)).getValue());
	}

	public void setCorbaEnabledRequest(int corbaEnabled)
	{
		((NdValuedInstance) structuredInstance.lookup(CORBA_ENABLED_REQUEST_KEY)).setValue(String
				.valueOf(corbaEnabled));
	}

	public int getOrbixEnabledRequest()
	{
		return Integer.valueOf(((NdValuedInstance) structuredInstance.lookup(ORBIX_ENABLED_REQUEST_KEY)).getValue());
	}

	public void setOrbixEnabledRequest(int orbixEnabled)
	{
		((NdValuedInstance) structuredInstance.lookup(ORBIX_ENABLED_REQUEST_KEY)).setValue(String
				.valueOf(orbixEnabled));
	}

	public int getOrbix2EnabledRequest()
	{
		return Integer.valueOf(((NdValuedInstance) structuredInstance.lookup(ORBIX2_ENABLED_REQUEST_KEY)).getValue());
	}

	public void setOrbix2EnabledRequest(int orbix2Enabled)
	{
		((NdValuedInstance) structuredInstance.lookup(ORBIX2_ENABLED_REQUEST_KEY)).setValue(String
				.valueOf(orbix2Enabled));
	}

	public int getEjbEnabledRequest()
	{
		return Integer.valueOf(((NdValuedInstance) structuredInstance.lookup(EJB_ENABLED_REQUEST_KEY)).getValue());
	}

	public void setEjbEnabledRequest(int ejbEnabled)
	{
		((NdValuedInstance) structuredInstance.lookup(EJB_ENABLED_REQUEST_KEY)).setValue(String.valueOf(ejbEnabled));
	}

	public int getJava2EnabledRequest()
	{
		return Integer.valueOf(((NdValuedInstance) structuredInstance.lookup(JAVA2_ENABLED_REQUEST_KEY)).getValue());
	}

	public void setJava2EnabledRequest(int java2Enabled)
	{
		((NdValuedInstance) structuredInstance.lookup(JAVA2_ENABLED_REQUEST_KEY)).setValue(String
				.valueOf(java2Enabled));
	}

	public int getXmlEnabledRequest()
	{
		return Integer.valueOf(((NdValuedInstance) structuredInstance.lookup(XML_ENABLED_REQUEST_KEY)).getValue());
	}

	public void setXmlEnabledRequest(int xmlEnabled)
	{
		((NdValuedInstance) structuredInstance.lookup(XML_ENABLED_REQUEST_KEY)).setValue(String.valueOf(xmlEnabled));
	}

	public boolean getSetOperationSpecialValueChecking()
	{
		if (TRUE_VALUE.equalsIgnoreCase(((NdValuedInstance) structuredInstance
				.lookup(SET_OPERATION_SPECIAL_VALUE_CHECKING_KEY)).getValue()))
		{
			return true;
		}

		return false;
	}

	public void setSetOperationSpecialValueChecking(boolean checking)
	{
		if (checking)
		{
			((NdValuedInstance) structuredInstance.lookup(SET_OPERATION_SPECIAL_VALUE_CHECKING_KEY)).setValue(TRUE_VALUE);
		}
		else
		{
			((NdValuedInstance) structuredInstance.lookup(SET_OPERATION_SPECIAL_VALUE_CHECKING_KEY))
					.setValue(FALSE_VALUE);
		}
	}

	public boolean getSetOperationUseCompiledMode()
	{
		if (TRUE_VALUE.equalsIgnoreCase(((NdValuedInstance) structuredInstance
				.lookup(SET_OPERATION_USE_COMPILED_MODE_KEY)).getValue()))
		{
			return true;
		}

		return false;
	}

	public void setSetOperationUseCompiledMode(boolean checking)
	{
		if (checking)
		{
			((NdValuedInstance) structuredInstance.lookup(SET_OPERATION_USE_COMPILED_MODE_KEY)).setValue(TRUE_VALUE);
		}
		else
		{
			((NdValuedInstance) structuredInstance.lookup(SET_OPERATION_USE_COMPILED_MODE_KEY)).setValue(FALSE_VALUE);
		}
	}

	/**
	 * Holds no state of its own; every method reads or writes the enclosing instance's structured
	 * instance, so several option objects see the same values. Getters return a fallback constant
	 * when an element is missing, and setters create the element if needed.
	 */
	private final class ExecutionModeOptionsImpl implements NdExecutionModeOptions
	{
		/**
		 * A missing element and any stored value other than "true" ignoring case both read as
		 * false.
		 */
		public boolean getUseCompiledExecutionModeByDefault()
		{
			NdValuedInstance valuedInstance = (NdValuedInstance) structuredInstance.lookup("UseCompiledExecutionModeByDefault");
			if (null != valuedInstance)
			{
				if (TRUE_VALUE.equalsIgnoreCase(valuedInstance.getValue()))
				{
					return true;
				}

				return false;
			}
			return false;
		}

		/**
		 * Creates the element if needed; its mere presence afterwards also changes the fallback
		 * used by three of the sequential-mode-optimization getters.
		 */
		public void setUseCompiledExecutionModeByDefault(boolean useByDefault)
		{
			getOrCreateValuedInstance("UseCompiledExecutionModeByDefault").setValue((
					useByDefault ? TRUE_VALUE : FALSE_VALUE));
		}

		/**
		 * A missing element yields the COMPAT_ constant rather than the DEFAULT_ one written by
		 * resetDefaults, so older projects without the element keep a compatible mode.
		 */
		public String getRuleSetDefaultExecutionMode()
		{
			String executionMode;
			NdValuedInstance valuedInstance = (NdValuedInstance) structuredInstance.lookup("RuleSetDefaultExecutionMode");
			if (null != valuedInstance)
			{
				executionMode = valuedInstance.getValue();
			}
			else
			{
				executionMode = COMPAT_RULE_SET_EXECUTION_MODE;
			}
			return executionMode;
		}

		public void setRuleSetDefaultExecutionMode(String defaultExecutionMode)
		{
			getOrCreateValuedInstance("RuleSetDefaultExecutionMode").setValue(defaultExecutionMode);
		}

		public String getFunctionDefaultExecutionMode()
		{
			String executionMode;
			NdValuedInstance valuedInstance = (NdValuedInstance) structuredInstance.lookup("FunctionDefaultExecutionMode");
			if (null != valuedInstance)
			{
				executionMode = valuedInstance.getValue();
			}
			else
			{
				executionMode = COMPAT_FUNCTION_EXECUTION_MODE;
			}
			return executionMode;
		}

		public void setFunctionDefaultExecutionMode(String defaultExecutionMode)
		{
			getOrCreateValuedInstance("FunctionDefaultExecutionMode").setValue(defaultExecutionMode);
		}

		public String getEventRuleDefaultExecutionMode()
		{
			String executionMode;
			NdValuedInstance valuedInstance = (NdValuedInstance) structuredInstance.lookup("EventRuleDefaultExecutionMode");
			if (null != valuedInstance)
			{
				executionMode = valuedInstance.getValue();
			}
			else
			{
				executionMode = COMPAT_EVENT_RULE_EXECUTION_MODE;
			}
			return executionMode;
		}

		public void setEventRuleDefaultExecutionMode(String defaultExecutionMode)
		{
			getOrCreateValuedInstance("EventRuleDefaultExecutionMode").setValue(defaultExecutionMode);
		}

		public String getDecisionTableDefaultExecutionMode()
		{
			String executionMode;
			NdValuedInstance valuedInstance = (NdValuedInstance) structuredInstance.lookup("DecisionTableDefaultExecutionMode");
			if (null != valuedInstance)
			{
				executionMode = valuedInstance.getValue();
			}
			else
			{
				executionMode = COMPAT_DECISION_TABLE_EXECUTION_MODE;
			}
			return executionMode;
		}

		public void setDecisionTableDefaultExecutionMode(String defaultExecutionMode)
		{
			getOrCreateValuedInstance("DecisionTableDefaultExecutionMode").setValue(
					defaultExecutionMode);
		}

		public String getDecisionTreeDefaultExecutionMode()
		{
			String executionMode;
			NdValuedInstance valuedInstance = (NdValuedInstance) structuredInstance.lookup("DecisionTreeDefaultExecutionMode");
			if (null != valuedInstance)
			{
				executionMode = valuedInstance.getValue();
			}
			else
			{
				executionMode = COMPAT_DECISION_TREE_EXECUTION_MODE;
			}
			return executionMode;
		}

		public void setDecisionTreeDefaultExecutionMode(String defaultExecutionMode)
		{
			getOrCreateValuedInstance("DecisionTreeDefaultExecutionMode").setValue(
					defaultExecutionMode);
		}

		public String getDecisionGraphDefaultExecutionMode()
		{
			String executionMode;
			NdValuedInstance valuedInstance = (NdValuedInstance) structuredInstance.lookup("DecisionGraphDefaultExecutionMode");
			if (null != valuedInstance)
			{
				executionMode = valuedInstance.getValue();
			}
			else
			{
				executionMode = COMPAT_DECISION_GRAPH_EXECUTION_MODE;
			}
			return executionMode;
		}

		public void setDecisionGraphDefaultExecutionMode(String defaultExecutionMode)
		{
			getOrCreateValuedInstance("DecisionGraphDefaultExecutionMode").setValue(
					defaultExecutionMode);
		}

		public String getScoreModelDefaultExecutionMode()
		{
			String executionMode;
			NdValuedInstance valuedInstance = (NdValuedInstance) structuredInstance.lookup("ScoreModelDefaultExecutionMode");
			if (null != valuedInstance)
			{
				executionMode = valuedInstance.getValue();
			}
			else
			{
				executionMode = COMPAT_SCORE_MODEL_EXECUTION_MODE;
			}
			return executionMode;
		}

		public void setScoreModelDefaultExecutionMode(String defaultExecutionMode)
		{
			getOrCreateValuedInstance("ScoreModelDefaultExecutionMode").setValue(defaultExecutionMode);
		}

		/**
		 * Falls back to DEFAULT_SRL_CLASS_EXECUTION_MODE, the same constant resetDefaults writes,
		 * so a missing and a reset element read the same.
		 */
		public String getSRLClassDefaultExecutionMode()
		{
			String executionMode;
			NdValuedInstance valuedInstance = (NdValuedInstance) structuredInstance.lookup("SRLClassDefaultExecutionMode");
			if (null != valuedInstance)
			{
				executionMode = valuedInstance.getValue();
			}
			else
			{
				executionMode = DEFAULT_SRL_CLASS_EXECUTION_MODE;
			}
			return executionMode;
		}

		public void setSRLClassDefaultExecutionMode(String defaultExecutionMode)
		{
			getOrCreateValuedInstance("SRLClassDefaultExecutionMode").setValue(defaultExecutionMode);
		}

		/**
		 * The fallback is chosen first and then replaced by any stored value. For example, with no
		 * stored optimization element, the result depends only on whether
		 * UseCompiledExecutionModeByDefault exists; once an optimization is stored, that flag no
		 * longer matters.
		 */
		public String getDecisionTableDefaultSequentialModeOptimization()
		{
			// the compatible default depends on whether the execution mode attribute exists at all
			boolean hasUseCompiledSetting = (NdValuedInstance) structuredInstance.lookup("UseCompiledExecutionModeByDefault") != null;
			String defaultSequentialModeOptimization = NdDefProjectResource.getDecisionTableCompatDefaultSequentialModeOptmization(hasUseCompiledSetting);

			// A present element wins even when its value is null, because the value is copied
			// without a null check.
			NdValuedInstance valuedInstance = (NdValuedInstance) structuredInstance.lookup("DecisionTableDefaultSequentialModeOptimization");
			if (null != valuedInstance)
			{
				defaultSequentialModeOptimization = valuedInstance.getValue();
			}
			return defaultSequentialModeOptimization;
		}

		public void setDecisionTableDefaultSequentialModeOptimization(String defaultSequentialModeOptimization)
		{
			getOrCreateValuedInstance("DecisionTableDefaultSequentialModeOptimization").setValue(
					defaultSequentialModeOptimization);
		}

		/**
		 * Same scheme as the decision-table variant: a compatibility fallback from
		 * NdDefProjectResource depends on whether the compiled-mode element exists, and a stored
		 * value overrides it.
		 */
		public String getDecisionTreeDefaultSequentialModeOptimization()
		{
			boolean hasUseCompiledSetting = (NdValuedInstance) structuredInstance.lookup("UseCompiledExecutionModeByDefault") != null;
			String defaultSequentialModeOptimization = NdDefProjectResource.getDecisionTreeCompatDefaultSequentialModeOptmization(hasUseCompiledSetting);

			NdValuedInstance valuedInstance = (NdValuedInstance) structuredInstance.lookup("DecisionTreeDefaultSequentialModeOptimization");
			if (null != valuedInstance)
			{
				defaultSequentialModeOptimization = valuedInstance.getValue();
			}
			return defaultSequentialModeOptimization;
		}

		public void setDecisionTreeDefaultSequentialModeOptimization(String defaultSequentialModeOptimization)
		{
			getOrCreateValuedInstance("DecisionTreeDefaultSequentialModeOptimization").setValue(
					defaultSequentialModeOptimization);
		}

		/**
		 * Same scheme again, using the decision-graph compatibility fallback from
		 * NdDefProjectResource.
		 */
		public String getDecisionGraphDefaultSequentialModeOptimization()
		{
			boolean hasUseCompiledSetting = (NdValuedInstance) structuredInstance.lookup("UseCompiledExecutionModeByDefault") != null;
			String defaultSequentialModeOptimization = NdDefProjectResource.getDecisionGraphCompatDefaultSequentialModeOptmization(hasUseCompiledSetting);

			NdValuedInstance valuedInstance = (NdValuedInstance) structuredInstance.lookup("DecisionGraphDefaultSequentialModeOptimization");
			if (null != valuedInstance)
			{
				defaultSequentialModeOptimization = valuedInstance.getValue();
			}
			return defaultSequentialModeOptimization;
		}

		public void setDecisionGraphDefaultSequentialModeOptimization(String defaultSequentialModeOptimization)
		{
			getOrCreateValuedInstance("DecisionGraphDefaultSequentialModeOptimization").setValue(
					defaultSequentialModeOptimization);
		}

		/**
		 * Unlike the three variants above, the fallback here is a fixed constant and does not
		 * depend on the compiled-mode element.
		 */
		public String getScoreModelDefaultSequentialModeOptimization()
		{
			String defaultSequentialModeOptimization;
			NdValuedInstance valuedInstance = (NdValuedInstance) structuredInstance.lookup("ScoreModelDefaultSequentialModeOptimization");
			if (null != valuedInstance)
			{
				defaultSequentialModeOptimization = valuedInstance.getValue();
			}
			else
			{
				defaultSequentialModeOptimization = COMPAT_SCORE_MODEL_SEQUENTIAL_MODE_OPTIMIZATION;
			}
			return defaultSequentialModeOptimization;
		}

		public void setScoreModelDefaultSequentialModeOptimization(String defaultSequentialModeOptimization)
		{
			getOrCreateValuedInstance("ScoreModelDefaultSequentialModeOptimization").setValue(
					defaultSequentialModeOptimization);
		}
	}

	/**
	 * A new option object per call is cheap because it holds no state; callers may keep or discard
	 * it freely.
	 */
	public NdExecutionModeOptions getExecutionModeOptions()
	{
		return new ExecutionModeOptionsImpl();
	}

	/**
	 * Stored under NATIVE_IMPERATIVE_OPTIONS_KEY and parsed as a long; the element must exist.
	 */
	public long getNativeImperativeOptions()
	{
		return Long.valueOf(((NdValuedInstance) structuredInstance.lookup(NATIVE_IMPERATIVE_OPTIONS_KEY)).getValue());
	}

	public void setNativeImperativeOptions(long options)
	{
		((NdValuedInstance) structuredInstance.lookup(NATIVE_IMPERATIVE_OPTIONS_KEY)).setValue(String.valueOf(options));
	}

	public int getMaxInlineNativeStatementsPerBlock()
	{
		return Integer.valueOf(((NdValuedInstance) structuredInstance.lookup(MAX_INLINE_NATIVE_STATEMENTS_PER_BLOCK_KEY)).getValue());
	}

	public void setMaxInlineNativeStatementsPerBlock(int max)
	{
		((NdValuedInstance) structuredInstance.lookup(MAX_INLINE_NATIVE_STATEMENTS_PER_BLOCK_KEY)).setValue(String.valueOf(max));
	}

	/**
	 * The element key says "Compiled" while the method says "Native"; both the getter and the
	 * setter use that same key. A missing element reads as 1000, the value resetDefaults also
	 * writes.
	 */
	public int getMaxInlineNativeStatementsPerPremiseEvaluator()
	{
		int value = 1000;
		NdValuedInstance instance = (NdValuedInstance) structuredInstance.lookup("MaxInlineCompiledStatementsPerPremiseEvaluator");
		if (null != instance)
		{
			value = Integer.valueOf(instance.getValue());
		}
		return value;
	}

	public void setMaxInlineNativeStatementsPerPremiseEvaluator(int max)
	{
		getOrCreateValuedInstance("MaxInlineCompiledStatementsPerPremiseEvaluator").setValue(String.valueOf(max));
	}

	/**
	 * A missing element reads as 8; a present but non-numeric value throws NumberFormatException.
	 */
	public int getMaxInlineDepth()
	{
		int depth = 8;
		NdValuedInstance instance = (NdValuedInstance) structuredInstance.lookup("MaxInlineDepth");
		if (null != instance)
		{
			depth = Integer.valueOf(instance.getValue());
		}
		return depth;
	}

	public void setMaxInlineDepth(int depth)
	{
		getOrCreateValuedInstance("MaxInlineDepth").setValue(String.valueOf(depth));
	}

	/**
	 * Unlike the per-block and per-premise limits, this one has no fallback and needs the element
	 * to exist.
	 */
	public int getMaxNativeStatementsPerClass()
	{
		return Integer.valueOf(((NdValuedInstance) structuredInstance.lookup(MAX_NATIVE_STATEMENTS_PER_CLASS_KEY)).getValue());
	}

	public void setMaxNativeStatementsPerClass(int max)
	{
		((NdValuedInstance) structuredInstance.lookup(MAX_NATIVE_STATEMENTS_PER_CLASS_KEY)).setValue(String.valueOf(max));
	}

	/**
	 * A missing element reads as 20 megabytes; the setter creates the element on first write.
	 */
	public int getMaxNativeCodeMBPerEvaluatorClass()
	{
		int megaBytes = 20;
		NdValuedInstance instance = (NdValuedInstance) structuredInstance.lookup("MaxNativeCodeMBPerEvaluatorClass");
		if (null != instance)
		{
			megaBytes = Integer.valueOf(instance.getValue());
		}
		return megaBytes;
	}

	public void setMaxNativeCodeMBPerEvaluatorClass(int megaBytes)
	{
		getOrCreateValuedInstance("MaxNativeCodeMBPerEvaluatorClass").setValue(String.valueOf(megaBytes));
	}

	/**
	 * Plain lookup with no fallback, so a missing element throws NullPointerException even though
	 * the value is boolean.
	 */
	public boolean getAllowDuplicatesInCollectionPatterns()
	{
		if (TRUE_VALUE.equalsIgnoreCase(((NdValuedInstance) structuredInstance.lookup("AllowDuplicatesInCollectionPatterns")).getValue()))
		{
			return true;
		}

		return false;
	}

	public void setAllowDuplicatesInCollectionPatterns(boolean checking)
	{
		if (checking)
		{
			((NdValuedInstance) structuredInstance.lookup("AllowDuplicatesInCollectionPatterns")).setValue(TRUE_VALUE);
		}
		else
		{
			((NdValuedInstance) structuredInstance.lookup("AllowDuplicatesInCollectionPatterns")).setValue(FALSE_VALUE);
		}
	}

	/**
	 * Parsed as an int from a required element; resetDefaults stores 2.
	 */
	public int getNativePatternCacheOption()
	{
		return Integer.valueOf(((NdValuedInstance) structuredInstance.lookup(NATIVE_PATTERN_CACHE_OPTION_KEY)).getValue());
	}

	public void setNativePatternCacheOption(int option)
	{
		((NdValuedInstance) structuredInstance.lookup(NATIVE_PATTERN_CACHE_OPTION_KEY)).setValue(String.valueOf(option));
	}

	/**
	 * A missing element reads as 0, while resetDefaults writes 1, so a reset project and one
	 * lacking the element read differently.
	 */
	public int getAutoUpdateLevel()
	{
		int level = 0;
		NdValuedInstance valuedInstance = (NdValuedInstance) structuredInstance.lookup("AutoUpdateLevel");
		if (null != valuedInstance)
		{
			level = Integer.valueOf(valuedInstance.getValue());
		}
		return level;
	}

	public void setAutoUpdateLevel(int level)
	{
		getOrCreateValuedInstance("AutoUpdateLevel").setValue(String.valueOf(level));
	}

	/**
	 * A missing element reads as 0, which matches the value resetDefaults writes.
	 */
	public int getCalendarType()
	{
		int calendarType = 0;
		NdValuedInstance valuedInstance = (NdValuedInstance) structuredInstance.lookup("CalendarType");
		if (null != valuedInstance)
		{
			calendarType = Integer.valueOf(valuedInstance.getValue());
		}
		return calendarType;
	}

	public void setCalendarType(int calendarType)
	{
		getOrCreateValuedInstance("CalendarType").setValue(String.valueOf(calendarType));
	}

	/**
	 * Indexes 0 to 6 map in order to COM, CORBA, Orbix, Orbix2, EJB, Java2 and XML; for example,
	 * index 4 returns getEjbEnabledRequest().
	 */
	public int getSupportLibraryRequest(int supportLibraryIndex)
	{
		int request = 2;
		switch (supportLibraryIndex)
		{
			case 0:
				request = getComEnabledRequest();
				break;
			case 1:
				request = getCorbaEnabledRequest();
				break;
			case 2:
				request = getOrbixEnabledRequest();
				break;
			case 3:
				request = getOrbix2EnabledRequest();
				break;
			case 4:
				request = getEjbEnabledRequest();
				break;
			case 5:
				request = getJava2EnabledRequest();
				break;
			case 6:
				request = getXmlEnabledRequest();
				break;
			default:
				// Any other index reaches the assertion with false; should the assertion return,
				// request keeps its initial 2.
				NdBaseObject.advAssert(false);
		}

		return request;
	}

	/**
	 * Reading has side effects: a legacy CodeGenTarget element is removed on the first call, and a
	 * CodeGenFactoryClass value may be written. Later calls find no CodeGenTarget, so the
	 * conversion runs at most once for each instance.
	 */
	public String getCodeGenFactoryClass()
	{
		String factoryClass = null;
		NdInstantiationElement element = structuredInstance.lookup("CodeGenFactoryClass");
		if (null != element)
		{
			factoryClass = ((NdValuedInstance) element).getValue();
		}
		// a legacy code generation target is converted to a factory class and removed
		NdInstantiationElement elementX = structuredInstance.lookup("CodeGenTarget");
		// The target is removed before its value is checked, so even a null target value is
		// dropped and nothing else is written.
		if (null != elementX)
		{
			String cgTargetName = ((NdValuedInstance) elementX).getValue();
			structuredInstance.removeElement("CodeGenTarget");
			if (null != cgTargetName)
			{
				// "none" in any case, or an empty string, means no code generator, so a null
				// factory class is stored.
				if (cgTargetName.equalsIgnoreCase("none") || cgTargetName.length() == 0)
				{
					setCodeGenFactoryClass(null);
				}
				else
				{
					// Any other target name maps to this single fixed factory class; for example,
					// a target of "X" stores and returns this name.
					factoryClass = "com.quarilix.engines.rules.expressions.NdSRLExpressionTreeToCobolCodeGeneratorFactory";
					setCodeGenFactoryClass(factoryClass);
				}
			}
		}
		return factoryClass;
	}

	/**
	 * Creates the element if missing; a null argument stores a null value, which the getter
	 * returns as null.
	 */
	public void setCodeGenFactoryClass(String factoryClass)
	{
		getOrCreateValuedInstance("CodeGenFactoryClass").setValue(factoryClass);
	}

	/**
	 * A missing element reads as 16; resetDefaults writes 14, so it is the stored element that
	 * decides the value after a reset.
	 */
	public int getIdeBuildOption()
	{
		int ideBuildOption = 16;
		NdValuedInstance valuedInstance = (NdValuedInstance) structuredInstance.lookup("IdeBuildOption");
		if (null != valuedInstance)
		{
			ideBuildOption = Integer.valueOf(valuedInstance.getValue());
		}
		return ideBuildOption;
	}
	
	public void setIdeBuildOption(int ideBuildOption)
	{
		getOrCreateValuedInstance("IdeBuildOption").setValue(String.valueOf(ideBuildOption));
	}

	/**
	 * Writes one "key: value" line; a null value becomes empty, so appendLine(sb, "Language",
	 * null) yields "Language: \n".
	 */
	private void appendLine(StringBuffer sb, String key, String value)
	{
		sb.append(key);
		sb.append(": ");
		sb.append((null == value) ? "" : value);
		sb.append("\n");
	}

	/**
	 * Boolean.toString gives lowercase "true" or "false", matching the stored format.
	 */
	private void appendBooleanLine(StringBuffer sb, String key, boolean value)
	{
		appendLine(sb, key, (value ? Boolean.TRUE : Boolean.FALSE).toString());
	}

	/**
	 * Int getters passed here widen to long, so a value of 200 prints as "200".
	 */
	private void appendLongLine(StringBuffer sb, String key, long value)
	{
		appendLine(sb, key, Long.toString(value));
	}

	/**
	 * The entries are turned back into the stored string format, so the line shows what the
	 * element would hold.
	 */
	private void appendAdditionalClasspath(StringBuffer sb)
	{
		appendLine(sb, "ProjectAdditionalClasspath", NdDefProjectResource.getStringFromClasspathEntries(getAdditionalClasspathEntries()));
	}

	/**
	 * Uses the persisted entries, not the cached ones, so a cache changed only through
	 * setAdditionalExternalClasspathEntries does not show here.
	 */
	private void appendPersistedExternalClasspath(StringBuffer sb)
	{
		appendLine(sb, "ProjectAdditionalExternalClasspath", NdDefProjectResource
				.getStringFromClasspathEntries(getPersistedAdditionalExternalClasspathEntries()));
	}

	private void appendExternalProjectReferences(StringBuffer sb)
	{
		appendLine(sb, "ExternalProjectReferences", NdDefProjectResource
				.getStringFromClasspathEntries(getExternalProjectReferences()));
	}

	/**
	 * Builds one line per setting in a fixed order, and some labels differ from the storage keys,
	 * for example "CompilationWarnings" for WarningOptions and "UpdateClock" for ClockUpdateLevel.
	 * The comment is not included. Every required element must exist or the matching getter
	 * throws, and the getCodeGenFactoryClass call can change the structured instance.
	 */
	public String describeSettings()
	{
		StringBuffer sb = new StringBuffer();
		appendLine(sb, "NDVersion", "1.0");
		appendLine(sb, "RuleAgent", getRuleAgentClassName());
		appendLine(sb, "Language", getLanguageName());
		appendLine(sb, "Country", getCountryName());
		appendLine(sb, "LocaleVariant", getLocaleVariantName());
		appendLine(sb, "TimeZone", getTimeZoneName());
		appendLine(sb, "BuiltInsFactoryClass", getBuiltInsFactoryClassName());
		appendLine(sb, "MappingCurrency", getMappingCurrencyName());
		appendBooleanLine(sb, "UsesLocalizedNumbers", getUsesLocalizedNumbers());
		appendLongLine(sb, "GarbageCollectionLevel", getGarbageCollectionLevel());
		appendLongLine(sb, "EngineOptimizations", getEngineOptimizations());
		appendLongLine(sb, "CompilationWarnings", getWarningOptions());
		appendLongLine(sb, "FlowOptions", getFlowOptions());
		appendLongLine(sb, "ClockHeartbeat", getClockHeartbeat());
		appendLongLine(sb, "UpdateClock", getClockUpdateLevel());
		appendBooleanLine(sb, "CloneUsingSerialization", getCloneUsingSerialization());
		appendAdditionalClasspath(sb);
		appendPersistedExternalClasspath(sb);
		appendExternalProjectReferences(sb);
		appendLongLine(sb, "COM", getComEnabledRequest());
		appendLongLine(sb, "CORBA", getCorbaEnabledRequest());
		appendLongLine(sb, "Orbix", getOrbixEnabledRequest());
		appendLongLine(sb, "Orbix2", getOrbix2EnabledRequest());
		appendLongLine(sb, "EJB", getEjbEnabledRequest());
		appendLongLine(sb, "Java2", getJava2EnabledRequest());
		appendLongLine(sb, "XmlDom", getXmlEnabledRequest());
		appendBooleanLine(sb, "SetOperationsSpecialValueChecking", getSetOperationSpecialValueChecking());
		appendBooleanLine(sb, "SetOperationsUseCompiledMode", getSetOperationUseCompiledMode());
		// One option object serves all the execution-mode lines, since every call reads the shared
		// structured instance directly.
		NdExecutionModeOptions executionModeOptions = getExecutionModeOptions();
		appendBooleanLine(sb, "UseCompiledExecutionModeByDefault", executionModeOptions.getUseCompiledExecutionModeByDefault());
		appendLine(sb, "RuleSetDefaultExecutionMode", executionModeOptions.getRuleSetDefaultExecutionMode());
		appendLine(sb, "FunctionDefaultExecutionMode", executionModeOptions.getFunctionDefaultExecutionMode());
		appendLine(sb, "EventRuleDefaultExecutionMode", executionModeOptions.getEventRuleDefaultExecutionMode());
		appendLine(sb, "DecisionTableDefaultExecutionMode", executionModeOptions.getDecisionTableDefaultExecutionMode());
		appendLine(sb, "DecisionTreeDefaultExecutionMode", executionModeOptions.getDecisionTreeDefaultExecutionMode());
		appendLine(sb, "DecisionGraphDefaultExecutionMode", executionModeOptions.getDecisionGraphDefaultExecutionMode());
		appendLine(sb, "ScoreModelDefaultExecutionMode", executionModeOptions.getScoreModelDefaultExecutionMode());
		appendLine(sb, "SRLClassDefaultExecutionMode", executionModeOptions.getSRLClassDefaultExecutionMode());
		appendLine(sb, "DecisionTableDefaultSequentialModeOptimization", executionModeOptions.getDecisionTableDefaultSequentialModeOptimization());
		appendLine(sb, "DecisionTreeDefaultSequentialModeOptimization", executionModeOptions.getDecisionTreeDefaultSequentialModeOptimization());
		appendLine(sb, "DecisionGraphDefaultSequentialModeOptimization", executionModeOptions.getDecisionGraphDefaultSequentialModeOptimization());
		appendLine(sb, "ScoreModelDefaultSequentialModeOptimization", executionModeOptions.getScoreModelDefaultSequentialModeOptimization());
		appendLongLine(sb, "CompiledModeOptions", getNativeImperativeOptions());
		appendLongLine(sb, "MaxInlineCompiledStatementsPerBlock", getMaxInlineNativeStatementsPerBlock());
		appendLongLine(sb, "MaxInlineCompiledStatementsPerPremiseEvaluator", getMaxInlineNativeStatementsPerPremiseEvaluator());
		appendLongLine(sb, "MaxInlineDepth", getMaxInlineDepth());
		appendLongLine(sb, "MaxCompiledStatementsPerClass", getMaxNativeStatementsPerClass());
		appendLongLine(sb, "MaxNativeCodeMBPerEvaluatorClass", getMaxNativeCodeMBPerEvaluatorClass());
		appendBooleanLine(sb, "AllowDuplicatesInCollectionPatterns", getAllowDuplicatesInCollectionPatterns());
		appendLongLine(sb, "CompiledModePatternCacheOption", getNativePatternCacheOption());
		appendLongLine(sb, "AutoUpdateLevel", getAutoUpdateLevel());
		appendLongLine(sb, "CalendarType", getCalendarType());
		appendBooleanLine(sb, "IsResourceCompressionEnabled", isResourceCompressionEnabled());
		// Calling this getter may remove CodeGenTarget and write CodeGenFactoryClass, so producing
		// the description can change stored state.
		appendLine(sb, "CodeGenFactoryClass", getCodeGenFactoryClass());
		appendLongLine(sb, "IdeBuildOption", getIdeBuildOption());
		return sb.toString();
	}

	/**
	 * Delegates to the static copier with this object as the source; other may be any
	 * NdProjectAttributes implementation.
	 */
	public void copyTo(NdProjectAttributes other)
	{
		// The settings of this object are read and written into other, overwriting its values.
		copySettings(this, other);
	}

	/**
	 * Every value is read from the original and written into the target through the interface, so
	 * the two may be different implementations. Getters that fall back on defaults copy the
	 * fallback value, which turns it into a stored element on the target. Reading
	 * getCodeGenFactoryClass can also change the original's structured instance.
	 */
	public static void copySettings(NdProjectAttributes originalProjectAttributes, NdProjectAttributes newProjectAttributes)
	{
		newProjectAttributes.setRuleAgentClassName(originalProjectAttributes.getRuleAgentClassName());

		newProjectAttributes.setLanguageName(originalProjectAttributes.getLanguageName());
		newProjectAttributes.setCountryName(originalProjectAttributes.getCountryName());
		newProjectAttributes.setLocaleVariantName(originalProjectAttributes.getLocaleVariantName());
		newProjectAttributes.setTimeZoneName(originalProjectAttributes.getTimeZoneName());
		newProjectAttributes.setBuiltInsFactoryClassName(originalProjectAttributes.getBuiltInsFactoryClassName());
		newProjectAttributes.setMappingCurrencyName(originalProjectAttributes.getMappingCurrencyName());
		newProjectAttributes.setUsesLocalizedNumbers(originalProjectAttributes.getUsesLocalizedNumbers());
		newProjectAttributes.setGarbageCollectionLevel(originalProjectAttributes.getGarbageCollectionLevel());

		newProjectAttributes.setEngineOptimizations(originalProjectAttributes.getEngineOptimizations());
		newProjectAttributes.setWarningOptions(originalProjectAttributes.getWarningOptions());

		newProjectAttributes.setFlowOptions(originalProjectAttributes.getFlowOptions());
		newProjectAttributes.setClockHeartbeat(originalProjectAttributes.getClockHeartbeat());
		newProjectAttributes.setClockUpdateLevel(originalProjectAttributes.getClockUpdateLevel());
		newProjectAttributes.setCloneUsingSerialization(originalProjectAttributes.getCloneUsingSerialization());

		newProjectAttributes.setComment(originalProjectAttributes.getComment());
		newProjectAttributes.setAdditionalClasspathEntries(originalProjectAttributes.getAdditionalClasspathEntries());
		// The order here matters: this call sets the target's cache to the persisted entries, and
		// the next call then replaces it with the original's cached entries. Swapping the two
		// would leave the target's cache equal to the persisted list.
		newProjectAttributes.setPersistedAdditionalExternalClasspathEntries(originalProjectAttributes.getPersistedAdditionalExternalClasspathEntries());
		// make sure the cached external classpath is set too
		newProjectAttributes.setAdditionalExternalClasspathEntries(originalProjectAttributes.getAdditionalExternalClasspathEntries());
		newProjectAttributes.setExternalProjectReferences(originalProjectAttributes.getExternalProjectReferences());

		newProjectAttributes.setComEnabledRequest(originalProjectAttributes.getComEnabledRequest());
		newProjectAttributes.setCorbaEnabledRequest(originalProjectAttributes.getCorbaEnabledRequest());
		newProjectAttributes.setOrbixEnabledRequest(originalProjectAttributes.getOrbixEnabledRequest());
		newProjectAttributes.setOrbix2EnabledRequest(originalProjectAttributes.getOrbix2EnabledRequest());
		newProjectAttributes.setEjbEnabledRequest(originalProjectAttributes.getEjbEnabledRequest());
		newProjectAttributes.setJava2EnabledRequest(originalProjectAttributes.getJava2EnabledRequest());
		newProjectAttributes.setXmlEnabledRequest(originalProjectAttributes.getXmlEnabledRequest());

		// Reading the original's options before any target options are written means a target
		// sharing the same store still copies consistent values; writing the compiled-mode flag
		// first also fixes the presence check that three of the optimization getters depend on.
		NdExecutionModeOptions oldExecutionModeOptions = originalProjectAttributes.getExecutionModeOptions();
		NdExecutionModeOptions newExecutionModeOptions = newProjectAttributes.getExecutionModeOptions();
		newExecutionModeOptions.setUseCompiledExecutionModeByDefault(oldExecutionModeOptions.getUseCompiledExecutionModeByDefault());
		newExecutionModeOptions.setRuleSetDefaultExecutionMode(oldExecutionModeOptions.getRuleSetDefaultExecutionMode());
		newExecutionModeOptions.setFunctionDefaultExecutionMode(oldExecutionModeOptions.getFunctionDefaultExecutionMode());
		newExecutionModeOptions.setEventRuleDefaultExecutionMode(oldExecutionModeOptions.getEventRuleDefaultExecutionMode());
		newExecutionModeOptions.setDecisionTableDefaultExecutionMode(oldExecutionModeOptions.getDecisionTableDefaultExecutionMode());
		newExecutionModeOptions.setDecisionTreeDefaultExecutionMode(oldExecutionModeOptions.getDecisionTreeDefaultExecutionMode());
		newExecutionModeOptions.setDecisionGraphDefaultExecutionMode(oldExecutionModeOptions.getDecisionGraphDefaultExecutionMode());
		newExecutionModeOptions.setScoreModelDefaultExecutionMode(oldExecutionModeOptions.getScoreModelDefaultExecutionMode());
		newExecutionModeOptions.setSRLClassDefaultExecutionMode(oldExecutionModeOptions.getSRLClassDefaultExecutionMode());
		newExecutionModeOptions.setDecisionTableDefaultSequentialModeOptimization(oldExecutionModeOptions.getDecisionTableDefaultSequentialModeOptimization());
		newExecutionModeOptions.setDecisionTreeDefaultSequentialModeOptimization(oldExecutionModeOptions.getDecisionTreeDefaultSequentialModeOptimization());
		newExecutionModeOptions.setDecisionGraphDefaultSequentialModeOptimization(oldExecutionModeOptions.getDecisionGraphDefaultSequentialModeOptimization());
		newExecutionModeOptions.setScoreModelDefaultSequentialModeOptimization(oldExecutionModeOptions.getScoreModelDefaultSequentialModeOptimization());

		newProjectAttributes.setSetOperationSpecialValueChecking(originalProjectAttributes.getSetOperationSpecialValueChecking());
		newProjectAttributes.setSetOperationUseCompiledMode(originalProjectAttributes.getSetOperationUseCompiledMode());
		newProjectAttributes.setNativeImperativeOptions(originalProjectAttributes.getNativeImperativeOptions());
		newProjectAttributes.setMaxInlineNativeStatementsPerBlock(originalProjectAttributes.getMaxInlineNativeStatementsPerBlock());
		newProjectAttributes.setMaxInlineNativeStatementsPerPremiseEvaluator(originalProjectAttributes.getMaxInlineNativeStatementsPerPremiseEvaluator());
		newProjectAttributes.setMaxInlineDepth(originalProjectAttributes.getMaxInlineDepth());
		newProjectAttributes.setMaxNativeStatementsPerClass(originalProjectAttributes.getMaxNativeStatementsPerClass());
		newProjectAttributes.setMaxNativeCodeMBPerEvaluatorClass(originalProjectAttributes.getMaxNativeCodeMBPerEvaluatorClass());
		newProjectAttributes.setAllowDuplicatesInCollectionPatterns(originalProjectAttributes.getAllowDuplicatesInCollectionPatterns());
		newProjectAttributes.setNativePatternCacheOption(originalProjectAttributes.getNativePatternCacheOption());
		newProjectAttributes.setAutoUpdateLevel(originalProjectAttributes.getAutoUpdateLevel());
		newProjectAttributes.setCalendarType(originalProjectAttributes.getCalendarType());
		newProjectAttributes.setResourceCompressionEnabled(originalProjectAttributes.isResourceCompressionEnabled());
		// The original's getter runs its one-time CodeGenTarget conversion first, so the target
		// receives the converted factory class rather than the legacy target.
		newProjectAttributes.setCodeGenFactoryClass(originalProjectAttributes.getCodeGenFactoryClass());
		newProjectAttributes.setIdeBuildOption(originalProjectAttributes.getIdeBuildOption());
	}

}
