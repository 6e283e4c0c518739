package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.query.NdPromQueryUtil;

/**
 * An item filter / entity filter that parses the SRL content of the item /
 * entity and determines whether the value contained within matches a given
 * value. This class allows a text value to be entered, and it uses a string
 * filter evaluator.
 * 
 * @see NdStringFilterExpressionEvaluator
 */
public class NdPromSrlContentFilter
        implements
            NdPromEntityContentFilter,
            NdPromEntityFilter,
            NdPromItemFilter {
    private String text;

    private String operator;

    /**
     * Config and context are ignored. The text and operator must be set through the setters, or
     * every match attempt that reaches matchesText throws.
     */
    public NdPromSrlContentFilter(NdRomExtractorFilterConfig config,
            NdRomExtractorFilterContext filterContext) {}

    /**
     * Determines whether the given input text evaluates to true through applying
     * the text and operator values to the string filter evaluator.
     * 
     * @param inputText the string to be tested.
     * @return true if the string evaluates to true, false otherwise.
     * @see NdStringFilterExpressionEvaluator
     */
	private boolean matchesText(String inputText) throws NdRomException {
        // A null SRL text is compared as the empty string, so the evaluator always receives
        // non-null input.
        if (inputText == null) {
            inputText = "";
        }

        // Only the text is required. The operator is passed on as it is, even when null.
        if (text != null) {
            // A new evaluator is created for each test, so no state is shared between calls.
            NdStringFilterExpressionEvaluator evaluator = new NdStringFilterExpressionEvaluator();
            return evaluator.evaluate(inputText, text, operator);
        }

        throw new NdRomException(NdStrings.getString("SrlContentFilterConfiguredWithoutTextValue"));
    }

    /**
     * Gets the text content that should be passed to the string filter evaluator.
     * @return the text, or null if it has not been set.
     * @see #setText
     */
    public String getText() {
        return text;
    }

    /**
     * Sets the text content that should be passed to the string filter evaluator.
     * @param text the text to set.
     * @see #getText
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Gets the operator.
     * @return the operator, or null if it has not been set.
     * @see #setOperator
     */
    public String getOperator() {
        return operator;
    }

    /**
     * Sets the operator.
     * @param operator the operator to set.
     * @see #getOperator
     */
    public void setOperator(String operator) {
        this.operator = operator;
    }

    /**
     * Determines if the given entity content matches the text and operator.  This
     * method returns false if the given content is not an entity.
     *
     * @param content the content to check.
     * @return true if the entity matches the text and operator, false otherwise.
     */
    public boolean isEntityContentIncluded(NdPromEntityContent content)
            throws NdRomException {
        // Content that is not an entity, including null, is excluded without reading any SRL.
        if (content instanceof NdPromEntity) {
            return isEntityIncluded((NdPromEntity) content);
        }

        return false;
    }

    /**
     * Determines whether the given entity matches the text and operator.  This
     * method returns false if the entity does not have a NdPromItem associated
     * with it.  Otherwise the entity's SRL text is retrieved through
     * NdPromQueryUtil.getSrlText and compared.
     * 
     * @param entity the entity to check.
     * @return false if the entity does not have an NdPromItem associated with
     *         it or if the entity SRL does not match the text and operator.
     *         Otherwise it returns true.
     * @see NdPromQueryUtil
     */
	public boolean isEntityIncluded(NdPromEntity entity) throws NdRomException {
        // An entity without an item is excluded before its SRL is read. For it, no exception is
        // thrown even if no text is set.
        if (entity.getItem() != null) {
            return matchesText(NdPromQueryUtil.getSrlText(entity));
        }

        return false;
    }

    /**
     * Determines whether the given NdPromItem matches the text and operator.
     * This method returns whether the item's SRL content matches the input text
     * and operator.  It retrieves the SRL text of the item's content through
     * NdPromQueryUtil.getSrlText.
     * @param item the NdPromItem to check.
     * @return the result of comparing the SRL text to the text and operator.
     * Returns false if the item is null.
     */
	public boolean isPromItemIncluded(NdPromItem item) throws NdRomException {
        // A null item is excluded, so no exception is thrown for it even if no text is set.
        if (item != null) {
            return matchesText(NdPromQueryUtil.getSrlText(item.getItemContent()));
        }
        return false;
    }
}
