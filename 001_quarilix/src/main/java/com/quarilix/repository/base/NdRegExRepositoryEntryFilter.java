package com.quarilix.repository.base;

import com.quarilix.patterns.NdRegExOptions;
import com.quarilix.patterns.NdRegExSyntaxException;
import com.quarilix.patterns.NdRegularExpression;
import com.quarilix.util.NdSystemProperties;

/**
 * Generic filter implementation using regular expressions to filter entries.
 *
 * @see com.quarilix.repository.base.NdRepositoryEntryFilter
 */
public class NdRegExRepositoryEntryFilter implements NdRepositoryEntryFilter
{
  private NdRegExOptions regExOptions = new NdRegExOptions(true, true);
  private boolean itemIncluded = false;
  private String pattern;
  /**
   * Built on the first accepts call that needs it, then reused for later calls.
   */
  private NdRegularExpression regularExpression;

  /**
   * Indicate if items are candidate for this filter. If false, entries that are
   * items are always accepted.
   */
  public boolean isItemIncluded()
  {
      return itemIncluded;
  }

  public void setItemIncluded(boolean include)
  {
      itemIncluded = include;
  }


  public boolean isCaseSensitive()
  {
      return regExOptions.isCaseSensitive();
  }

  public void setCaseSensitive(boolean caseSensitive)
  {
      regExOptions.setCaseSensitive(caseSensitive);
      regularExpression = null;
  }

  /**
   * Retrieve the pattern used by this filter.
   */
  public String getPattern()
  {
      return pattern;
  }

  /**
   * Assign the filtering pattern.
   */
  public void setPattern(String pattern)
  throws NdRepositoryException
  {
    this.pattern = pattern;
    regularExpression = null;
  }

  /**
   * Test if the provided entry pass the filter.
   *
   * @param entry the repository entry on which the filter must apply.
   * @return true if the entry is accepted, false otherwise.
   */
  public boolean accepts(NdRepositoryEntry entry)
  throws NdRepositoryException
  {
    boolean result = true;

    // A null or empty pattern accepts every entry.
    if (pattern != null && pattern.length() != 0)
    {
      // Items bypass the pattern and are accepted unless itemIncluded is set.
      if (itemIncluded || !(entry instanceof NdRepositoryItem))
      {
        // A bad pattern is reported here on first use, not by setPattern.
        if (regularExpression == null)
        {
          try
          {
            regularExpression = new NdRegularExpression(pattern, regExOptions);
          }
          catch (NdRegExSyntaxException e)
          {
            String message = NdStrings.formatWithArray("FilterRegExError",
                                                       null);
            throw new NdRepositoryException(message, e);
          }
        }
        // The whole name must match, and a match rejects the entry, so the pattern lists names to
        // exclude.
        result = !regularExpression.exactMatch(entry.getName());
      }
    }

    return result;
  }

  /**
   * Returns a string representation of this object.
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    String lineSep = NdSystemProperties.getLineSeparator();
    sb.append("Pattern:").append(pattern).append(lineSep);
    sb.append("isCaseSensitive:").append(regExOptions.isCaseSensitive()).append(lineSep);
    sb.append("isIncludeItem:").append(itemIncluded).append(lineSep);
    return sb.toString();
  }

}
