package com.quarilix.smartforms;

/**************************************************
 * <p/>
 * This factory creates page model, form model, component model,
 * page style factory and i18n strings section objects.
 **/
public class NdDevSmartFormsPageModelFactory {

    /**
     * Implementations are loaded by name at run time, so this package compiles without them. A
     * wrong name is only noticed when its factory method runs, and it then surfaces as
     * NdSmartFormsInitializationException.
     */
    private final static String pageModelImplClassName = "com.quarilix.smartform.model.NdDevSmartFormsPageModelImpl";
    private final static String formModelImplClassName = "com.quarilix.smartform.model.NdDevSmartFormsFormModelImpl";
    private final static String pageStyleFactoryImplClassName = "com.quarilix.smartform.core.NdDevSmartFormsPageStyleFactoryImpl";
    private final static String componentModelImplClassName = "com.quarilix.smartform.model.NdDevComponentModelImpl";
    private final static String fixedResourceI18NSectionClassName = "com.quarilix.smartform.i18n.NdFixedResourceI18NStringsSection";
    private final static String ruleResourceI18NSectionClassName = "com.quarilix.smartform.i18n.NdSmartFormsRuleI18NStringsSection";


    /**
     * This method attempts to instantiate the <code>NdDevSmartFormsPageModelImpl
     * </code> class.
     *
     * @return an instance of {@link com.quarilix.smartforms.NdDevSmartFormsPageModel} interface
     * @throws NdSmartFormsInitializationException if the implementation cannot be instantiated
     */

    public static NdDevSmartFormsPageModel tryGetSmartFormPageModelInstance() throws NdSmartFormsInitializationException {
        // The cast is checked only when it runs. A class that loads but does not implement the
        // interface throws ClassCastException, not the declared exception.
        return (NdDevSmartFormsPageModel) instantiateClass(pageModelImplClassName);
    }

    /**
     * This method attempts to instantiate the <code>NdDevSmartFormsFormModelImpl
     * </code> class.
     *
     * @return an instance of {@link com.quarilix.smartforms.NdDevSmartFormsFormModel} interface
     * @throws NdSmartFormsInitializationException if the implementation cannot be instantiated
     */

    public static NdDevSmartFormsFormModel tryGetFormSetPageModelInstance() throws NdSmartFormsInitializationException {
        return (NdDevSmartFormsFormModel) instantiateClass(formModelImplClassName);
    }

    /**
     * This method attempts to instantiate the <code>NdDevComponentModelImpl
     * </code> class.
     *
     * @return an instance of {@link com.quarilix.smartforms.NdSmartFormsComponentModel} interface
     * @throws NdSmartFormsInitializationException if the implementation cannot be instantiated
     */

    public static NdSmartFormsComponentModel tryGetComponentModelInstance() throws NdSmartFormsInitializationException {
        return (NdSmartFormsComponentModel) instantiateClass(componentModelImplClassName);
    }

    /**
     * Creates a new instance through the public no-argument constructor and wraps each reflective
     * failure with the original as cause. Exceptions thrown by the constructor itself pass through
     * unwrapped, because Class.newInstance rethrows them unchanged, checked ones included.
     */
    private static Object instantiateClass(String className) throws NdSmartFormsInitializationException {
        Class clazz;
        try
        {
            // Resolved through the class loader that loaded this factory.
            clazz = Class.forName(className);
        }
        catch (ClassNotFoundException cnfe)
        {
            throw new NdSmartFormsInitializationException(cnfe);
        }

        try
        {
            return clazz.newInstance();
        }
        catch (InstantiationException ie)
        {
            throw new NdSmartFormsInitializationException(ie);
        }
        catch (IllegalAccessException iae)
        {
            throw new NdSmartFormsInitializationException(iae);
        }
    }

    /**
     * Uses the same loading steps as instantiateClass, written inline. Each call returns a new
     * factory.
     */
    public static NdDevSmartFormsPageStyleFactory getPageStyleFactory() throws NdSmartFormsInitializationException {
        Object factoryInstance = null;
        try
        {
            factoryInstance = Class.forName(pageStyleFactoryImplClassName).newInstance();
        }
        catch (ClassNotFoundException cnfe)
        {
            throw new NdSmartFormsInitializationException(cnfe);
        }
        catch (InstantiationException ie)
        {
            throw new NdSmartFormsInitializationException(ie);
        }
        catch (IllegalAccessException iae)
        {
            throw new NdSmartFormsInitializationException(iae);
        }
        return (NdDevSmartFormsPageStyleFactory) factoryInstance;

    }

    /**
     * Each call returns a new section. This factory never calls initialize on it, so the caller
     * must.
     */
    public static NdI18NStringsSection tryGetFixedResourceI18NSectionInstance() throws NdSmartFormsInitializationException {
        return (NdI18NStringsSection) instantiateClass(fixedResourceI18NSectionClassName);
    }

    public static NdI18NStringsSection tryGetRuleResourceI18NSectionInstance() throws NdSmartFormsInitializationException {
        return (NdI18NStringsSection) instantiateClass(ruleResourceI18NSectionClassName);
    }
}
