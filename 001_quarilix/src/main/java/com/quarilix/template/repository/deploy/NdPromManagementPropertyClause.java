/*
 * Plain bean for one clause: a property name, an operator and a value, all null until set.
 * NdPromManagementPropertyFilter reads the named property from each item and hands the item's
 * value, this value and this operator to a string filter evaluator.
 */
package com.quarilix.template.repository.deploy;

/**
 * One condition of a management property filter: the named management property of an item,
 * compared with the given value by the given string filter operator.
 */
public class NdPromManagementPropertyClause
{
    private String name;
    private String operator;
    private String value;

    /**
     * No-argument constructor; the clause is filled only through its setters.
     */
    public NdPromManagementPropertyClause()
    {
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getOperator()
    {
        return operator;
    }

    public void setOperator(String operator)
    {
        this.operator = operator;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
}
