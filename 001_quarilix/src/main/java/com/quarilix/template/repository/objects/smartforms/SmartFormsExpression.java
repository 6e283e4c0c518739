/*
 * Wraps one instantiation element as a comparison expression, keeping each part in its own keyed
 * child list: opening and closing brackets, the connecting operator, the operator, up to two
 * operands and a position. Getters go through lookup and return null or 0 when a list is absent,
 * so reading never adds children. Setters go through create and then act on the list's current
 * element count. Operands are OperandWrapper views over list element 0 or 1, so setFirstOperand
 * should come before setSecondOperand because an empty slot is filled by appending. Bracket counts
 * are stored as that many list elements rather than as a number.
 */
package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;

public class SmartFormsExpression implements NdPromSmartFormsExpression
{

    /**
     * Child list names looked up and created in the wrapped element; getPostion and setPosition
     * both use positionKey exactly as spelled, so they stay in step.
     */
    public static final String closingBracketsKey = "ClosingBracketsVH";
    public static final String openingBracketsKey = "OpeningBracketsVH";
    public static final String connectingOperatorKey = "ConnectingOperatorVH";
    public static final String operatorKey = "OperatorVH";
    public static final String operandKey = "OperandVH";
    public static final String positionKey = "PostionVH";
    /**
     * Every accessor reads and writes through this element, so changes land on the element that
     * was passed in.
     */
    private NdInstantiationElement element;

    /**
    constructor .
    initializes to the passed  NdInstantiationElement
     */
    public SmartFormsExpression(NdInstantiationElement element)
    {
        this.element = element;
    }

    public NdInstantiationElement getInstance()
    {
        return this.element;
    }

    /** return number of ')' brackets for this expression*/
    public int getClosingBraces()
    {
        // The count is the number of list elements, not a stored number: three ")" elements give
        // 3, and a missing list gives 0.
        NdInstantiationList closingBracketsVH = (NdInstantiationList) element.lookup(closingBracketsKey);
        if (closingBracketsVH == null)
        {
            return 0;
        }
        return closingBracketsVH.getElementCount();
    }

    public String getConnectingOperator()
    {
        String connectingOperator = null;
        NdInstantiationList connectingOperatorArrayVH = (NdInstantiationList) element.lookup(connectingOperatorKey);
        if (connectingOperatorArrayVH == null)
        {
            return null;
        }

        // Each pass overwrites the result, so the value of the last element wins. With "AND" then
        // "OR" in the list it returns "OR"; with an empty list it returns null. Because
        // setConnectingOperator appends, this is the most recently set value.
        for (int i = 0; i < connectingOperatorArrayVH.getElementCount(); i++)
        {
            connectingOperator = ((NdValuedInstance) connectingOperatorArrayVH.getElement(i)).getValue();
        }
        return connectingOperator;


    }

    /**
    get the first operand of this expression.
    returns the first operand.
    returns null , if no operand exists.
     */
    public NdPromSmartFormsOperand getFirstOperand()
    {
        NdInstantiationList operandArrayVH = (NdInstantiationList) element.lookup(operandKey);
        // The count check keeps an existing but empty list from being indexed at element 0; that
        // case also returns null.
        if (operandArrayVH != null && operandArrayVH.getElementCount() > 0)
        {
            return new OperandWrapper(operandArrayVH.getElement(0));
        }
        else
        {
            return null;
        }

    }

    public NdPromSmartFormsOperand createOperand()
    {
        // Appends a new, empty operand form and wraps it, so the new operand already holds the
        // next slot. On an empty list it becomes the first operand, and after one operand it
        // becomes the second.
        NdInstantiationList operandArrayVH = (NdInstantiationList) element.create(operandKey);
        NdInstantiationElement operandForm = operandArrayVH.createItemOrSelectionForList();
        operandArrayVH.addElement(operandForm);
        return new OperandWrapper(operandForm);
    }

    public int getOpeningBraces()
    {
        NdInstantiationList openingBracketsVH = (NdInstantiationList) element.lookup(openingBracketsKey);
        if (openingBracketsVH == null)
        {
            return 0;
        }
        return openingBracketsVH.getElementCount();
    }

    public String getOperator()
    {
        String operator = null;
        NdInstantiationList connectingOperatorArrayVH = (NdInstantiationList) element.lookup(operatorKey);
        if (connectingOperatorArrayVH == null)
        {
            return null;
        }

        // Same last-element-wins reading as getConnectingOperator, over the operator list;
        // setOperator appends, so the latest call is what is returned.
        for (int i = 0; i < connectingOperatorArrayVH.getElementCount(); i++)
        {
            operator = ((NdValuedInstance) connectingOperatorArrayVH.getElement(i)).getValue();
        }
        return operator;
    }


    /** get the second operand of this expression
    if there is atleast two operands.
    returns the second operand.
    returns null , if there is no second operand
     */
    public NdPromSmartFormsOperand getSecondOperand()
    {
        NdInstantiationList operandArrayVH = (NdInstantiationList) element.lookup(operandKey);
        // Needs at least two elements, because a single operand is the first operand and is not
        // reported here.
        if (operandArrayVH != null && operandArrayVH.getElementCount() > 1)
        {
            return new OperandWrapper(operandArrayVH.getElement(1));
        }
        else
        {
            return null;
        }

    }

    /** set the number of ')' braces required. */
    public void setClosingBraces(String closingBraces)
    {
        int numberOfClosingBraces = 0;
        try
        {
            // A null or non-numeric string makes parseInt throw NumberFormatException. That is
            // rethrown as IllegalArgumentException with the localized brace-count message, before
            // the list is touched.
            numberOfClosingBraces = Integer.parseInt(closingBraces);
        }
        catch (NumberFormatException exception)
        {
            throw new IllegalArgumentException(NdStrings.getString("InvalidBraceCount"));
        }
        NdInstantiationList closingBracketsArrayVH = (NdInstantiationList) element.create(closingBracketsKey);
        NdValuedInstance closingBracketsVH = null;
        // if there are already some braces, you have increase,
        // or decrease the braces
        if (closingBracketsArrayVH.getElementCount() > 0 && numberOfClosingBraces > closingBracketsArrayVH.getElementCount())
        {
            closingBracketsVH = (NdValuedInstance) closingBracketsArrayVH.getElement(0);
            int bracesToAdd = numberOfClosingBraces - closingBracketsArrayVH.getElementCount();
            for (int i = 0; i < bracesToAdd; i++)
            {
                closingBracketsArrayVH.addElement((NdValuedInstance) closingBracketsVH.clone());
            }
        }
        // if the number of braces has to be lesser than existing
        else if (closingBracketsArrayVH.getElementCount() > 0 && numberOfClosingBraces < closingBracketsArrayVH.getElementCount())
        {
            int bracesToRemove = closingBracketsArrayVH.getElementCount() - numberOfClosingBraces;
            for (int i = 0; i < bracesToRemove; i++)
            {
                closingBracketsVH = (NdValuedInstance) closingBracketsArrayVH.getElement(0);
                closingBracketsArrayVH.removeChild(closingBracketsVH);
            }
        }
        // no braces, just add
        else if (closingBracketsArrayVH.getElementCount() == 0)
        {
            closingBracketsVH = (NdValuedInstance) closingBracketsArrayVH.createItemOrSelectionForList();
            closingBracketsVH.setValue(")");
            for (int i = 0; i < numberOfClosingBraces; i++)
            {

                closingBracketsArrayVH.addElement(closingBracketsVH);
            }
        }

    }

    public void setConnectingOperator(String operator)
    {
        // Appends rather than replaces, so earlier values stay in the list and
        // getConnectingOperator reports only this newest one.
        NdInstantiationList connectingOperatorArrayVH = (NdInstantiationList) element.create(connectingOperatorKey);
        NdValuedInstance connectingOperatorVH = (NdValuedInstance) connectingOperatorArrayVH.createItemOrSelectionForList();
        connectingOperatorVH.setValue(operator);
        connectingOperatorArrayVH.addElement(connectingOperatorVH);

    }

    /**
    sets the first operand of this expression.
     */
    public void setFirstOperand(NdPromSmartFormsOperand operand)
    {
        NdInstantiationList operandArrayVH = (NdInstantiationList) element.create(operandKey);
        // With any operand present, the instance currently at element 0 is swapped for the new
        // one. Otherwise the new one is appended and becomes element 0.
        if (operandArrayVH.getElementCount() > 0)
        {
            operandArrayVH.replaceElement(getFirstOperand().getInstance(), operand.getInstance());
        }
        else
        {
            operandArrayVH.addElement(operand.getInstance());
        }

    }

    public void setOpeningBraces(String openingBraces)
    {
        // Mirrors setClosingBraces with "(" items: invalid text throws IllegalArgumentException, a
        // higher count clones element 0, a lower count removes from the front, and an empty list
        // gets the requested number of additions.
        int numberOfOpeningBraces = 0;
        try
        {
            numberOfOpeningBraces = Integer.parseInt(openingBraces);
        }
        catch (NumberFormatException exception)
        {
            throw new IllegalArgumentException(NdStrings.getString("InvalidBraceCount"));
        }
        NdInstantiationList openingBracketsArrayVH = (NdInstantiationList) element.create(openingBracketsKey);
        NdValuedInstance openingBracketsVH = null;
        // if there are already some braces, you have increase, or decrease the braces
        if (openingBracketsArrayVH.getElementCount() > 0 && numberOfOpeningBraces > openingBracketsArrayVH.getElementCount())
        {
            openingBracketsVH = (NdValuedInstance) openingBracketsArrayVH.getElement(0);
            int bracesToAdd = numberOfOpeningBraces - openingBracketsArrayVH.getElementCount();
            for (int i = 0; i < bracesToAdd; i++)
            {
                openingBracketsArrayVH.addElement((NdValuedInstance) openingBracketsVH.clone());
            }
        }
        // if the number of braces has to be lesser than existing
        else if (openingBracketsArrayVH.getElementCount() > 0 && numberOfOpeningBraces < openingBracketsArrayVH.getElementCount())
        {
            int bracesToRemove = openingBracketsArrayVH.getElementCount() - numberOfOpeningBraces;
            for (int i = 0; i < bracesToRemove; i++)
            {
                openingBracketsVH = (NdValuedInstance) openingBracketsArrayVH.getElement(0);
                openingBracketsArrayVH.removeChild(openingBracketsVH);
            }
        }
        // no braces, just add
        else if (openingBracketsArrayVH.getElementCount() == 0)
        {
            openingBracketsVH = (NdValuedInstance) openingBracketsArrayVH.createItemOrSelectionForList();
            openingBracketsVH.setValue("(");
            for (int i = 0; i < numberOfOpeningBraces; i++)
            {
                openingBracketsArrayVH.addElement(openingBracketsVH);
            }
        }
    }

    /**      sets the operator for this expression.  */
    public void setOperator(String operator)
    {
        // Appends like setConnectingOperator, so getOperator returns the last operator added.
        NdInstantiationList OperatorArrayVH = (NdInstantiationList) element.create(operatorKey);
        NdValuedInstance OperatorVH = (NdValuedInstance) OperatorArrayVH.createItemOrSelectionForList();
        OperatorVH.setValue(operator);
        OperatorArrayVH.addElement(OperatorVH);
    }

    /**
    sets the second operand of this expression.
     */
    public void setSecondOperand(NdPromSmartFormsOperand operand)
    {
        NdInstantiationList operandArrayVH = (NdInstantiationList) element.create(operandKey);
        // Replacement needs two operands. With exactly one, the new operand is appended as the
        // second. With none, it is appended as element 0, so getFirstOperand returns it and this
        // getter still returns null.
        if (operandArrayVH.getElementCount() > 1)
        {
            operandArrayVH.replaceElement(getSecondOperand().getInstance(), operand.getInstance());
        }
        else
        {
            operandArrayVH.addElement(operand.getInstance());
        }
    }

    public int getPostion()
    {
        // The position is element 0's value parsed as an int. It is 0 when the list is missing or
        // empty, and a non-numeric stored value throws NumberFormatException.
        int postionValue = 0;
        NdInstantiationList PostionArrayVH = (NdInstantiationList) element.lookup(positionKey);
        if (PostionArrayVH != null && PostionArrayVH.getElementCount() > 0)
        {
            NdValuedInstance postionVH = (NdValuedInstance) PostionArrayVH.getElement(0);
            postionValue = Integer.parseInt(postionVH.getValue());
        }
        return postionValue;
    }

    public void setPosition(int postion)
    {
        NdValuedInstance ruleOrderNumberPropertyVH = null;
        NdInstantiationList PostionArrayVH = (NdInstantiationList) element.lookup(positionKey);
        // A missing list is created with one empty item, so there is an element 0 to write.
        // setPosition(4) then stores the text "4" there, which getPostion parses back to 4.
        if (PostionArrayVH == null)
        {
            PostionArrayVH = (NdInstantiationList) element.create(positionKey);
            PostionArrayVH.addElement(PostionArrayVH.createItemOrSelectionForList());
        }
        ruleOrderNumberPropertyVH = (NdValuedInstance) PostionArrayVH.getElement(0);
        ruleOrderNumberPropertyVH.setValue(new Integer(postion).toString());
    }

    public String toString()
    {

        // Builds debug text by calling every getter, so operands print through OperandWrapper's
        // toString and missing parts print as null or 0.
        StringBuffer buf = new StringBuffer();
        buf.append(" \n connecting operator:" + this.getConnectingOperator());
        buf.append(" \n  operator:" + this.getOperator());
        buf.append(" \n 1st operand:" + this.getFirstOperand());
        buf.append(" \n 2nd operand:" + this.getSecondOperand());
        buf.append(" \n opening B operator:" + this.getOpeningBraces());
        buf.append(" \n closing b:" + this.getClosingBraces());
        return buf.toString();
    }

    /** return a clone of the object,
    wrapping a clone of its instance.
     */
    public Object clone()
    {
        // Wraps the element's clone in a new expression, instead of sharing this wrapper's
        // element.
        NdInstantiationElement forcedClone = 
            (NdInstantiationElement)getInstance().clone();
        return new SmartFormsExpression(forcedClone);
    }
}
