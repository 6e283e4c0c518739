// Stand-in for the rule engine's NdClassMappingInfo: how a class provider resource imports its classes; it keeps
// what it is given.
package com.quarilix.engines.rules;

public class NdClassMappingInfo
{
    private boolean allowUnusedValues;
    private String baseFilePath;
    private NdClassNameCustomizingInfo[] classNameCustomizingInfo = new NdClassNameCustomizingInfo[0];

    public NdClassMappingInfo()
    {
    }

    public boolean getAllowUnusedValues()
    {
        return allowUnusedValues;
    }

    protected void setAllowUnusedValues(boolean allowUnusedValues)
    {
        this.allowUnusedValues = allowUnusedValues;
    }

    public String getBaseFilePath()
    {
        return baseFilePath;
    }

    protected void setBaseFilePath(String baseFilePath)
    {
        this.baseFilePath = baseFilePath;
    }

    public NdClassNameCustomizingInfo[] getClassNameCustomizingInfo()
    {
        return classNameCustomizingInfo;
    }

    public void setClassNameCustomizingInfo(NdClassNameCustomizingInfo[] classNameCustomizingInfo)
    {
        this.classNameCustomizingInfo = classNameCustomizingInfo;
    }
}
