/*
 * Finds the deepest content element in a template tree whose range covers a given line or text
 * offset, reading each element's range from a PositionIndex. Each of the four public lookups
 * resets found and offset, then starts a recursive search. The search stores every element it
 * enters in found and descends into the first child whose range holds the offset, or the last such
 * child in the Last variants. Every search path ends by throwing the shared STOP_SIGNAL, which the
 * lookup catches to unwind the whole recursion at once, so found holds the last element reached.
 * Because found and offset are instance fields, one finder must not run two lookups at the same
 * time.
 */
package com.quarilix.template.engine;

class ElementFinder
{
    /**
     * One preallocated exception used only to stop a search; the lookups compare it by identity,
     * so any other RuntimeException from the tree or the index is rethrown unchanged.
     */
    private static final RuntimeException STOP_SIGNAL = new RuntimeException();

    private PositionIndex positions;
    private NdContentElement found;
    private int offset;

    ElementFinder(PositionIndex positions)
    {
        this.positions = positions;
    }

    NdContentElement findByLine(NdContentElement template, int line)
    {
        try
        {
            found = null;
            offset = line;
            searchLine(template);
        }
        catch (RuntimeException e)
        {
            if (e != STOP_SIGNAL)
            {
                throw e;
            }
        }
        return found;
    }

    NdContentElement findByText(NdContentElement template, int position)
    {
        try
        {
            found = null;
            offset = position;
            searchText(template);
        }
        catch (RuntimeException e)
        {
            if (e != STOP_SIGNAL)
            {
                throw e;
            }
        }
        return found;
    }

    NdContentElement findByLineLast(NdContentElement template, int line)
    {
        try
        {
            found = null;
            offset = line;
            searchLineLast(template);
        }
        catch (RuntimeException e)
        {
            if (e != STOP_SIGNAL)
            {
                throw e;
            }
        }
        return found;
    }

    NdContentElement findByTextLast(NdContentElement template, int position)
    {
        try
        {
            found = null;
            offset = position;
            searchTextLast(template);
        }
        catch (RuntimeException e)
        {
            if (e != STOP_SIGNAL)
            {
                throw e;
            }
        }
        return found;
    }

    private void searchLine(NdContentElement template)
    {
        // Only the root can fail this test, because children are entered only after their own
        // range check passes.
        if (positions.getLineStart(template) > offset)
        {
            throw STOP_SIGNAL;
        }
        found = template;
        if (template.isContentContainer())
        {
            NdContentContainer container = (NdContentContainer)template;
            int count = container.getElementCount();
            for (int i = 0; i < count; i++)
            {
                NdContentElement child = container.getElementAt(i);
                // Elements missing from the index report -1 for both ends, so for a non-negative
                // offset they are never entered.
                if (positions.getLineStart(child) <= offset && positions.getLineEnd(child) >= offset)
                {
                    searchLine(child);
                }
            }
        }
        // Reached after recursing into the first matching child, or when none matches; either way
        // the throw ends the loop, so later siblings are never visited.
        throw STOP_SIGNAL;
    }

    private void searchText(NdContentElement template)
    {
        if (positions.getTextStart(template) > offset)
        {
            throw STOP_SIGNAL;
        }
        found = template;
        if (template.isContentContainer())
        {
            NdContentContainer container = (NdContentContainer)template;
            int count = container.getElementCount();
            for (int i = 0; i < count; i++)
            {
                NdContentElement child = container.getElementAt(i);
                if (positions.getTextStart(child) <= offset && positions.getTextEnd(child) >= offset)
                {
                    searchText(child);
                }
            }
        }
        throw STOP_SIGNAL;
    }

    private void searchLineLast(NdContentElement template)
    {
        if (positions.getLineEnd(template) < offset)
        {
            throw STOP_SIGNAL;
        }
        found = template;
        if (template.isContentContainer())
        {
            NdContentContainer container = (NdContentContainer)template;
            int count = container.getElementCount();
            // Counts down with a pre-decrement, so indices run from count-1 to 0.
            for (int i = count; i > 0;)
            {
                NdContentElement child = container.getElementAt(--i);
                if (positions.getLineStart(child) <= offset && positions.getLineEnd(child) >= offset)
                {
                    searchLineLast(child);
                }
            }
        }
        throw STOP_SIGNAL;
    }

    private void searchTextLast(NdContentElement template)
    {
        if (positions.getTextEnd(template) < offset)
        {
            throw STOP_SIGNAL;
        }
        found = template;
        if (template.isContentContainer())
        {
            NdContentContainer container = (NdContentContainer)template;
            int count = container.getElementCount();
            for (int i = count; i > 0;)
            {
                NdContentElement child = container.getElementAt(--i);
                if (positions.getTextStart(child) <= offset && positions.getTextEnd(child) >= offset)
                {
                    searchTextLast(child);
                }
            }
        }
        throw STOP_SIGNAL;
    }
}
