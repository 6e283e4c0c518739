/*
 * Defines three fixed sort options as constants; the constructor is private, so no others exist
 * and options can be compared with ==. Each option pairs its stored name with two flags that
 * sorting code reads, and its shown name comes from the strings loader.
 */
package com.quarilix.util;

/**
 * How a list of items offered to the user is ordered: as it comes, sorted with regard to
 * case, or sorted without regard to case. The name of an option is what templates store.
 */
public class NdItemSortOption
{
    private static final NdStringsLoader strings = new NdStringsLoader(NdItemSortOption.class);

    public static final NdItemSortOption SORT_NONE = new NdItemSortOption("none", false, false);
    public static final NdItemSortOption SORT_CASE_SENSITIVE = new NdItemSortOption("caseSensitive", true, false);
    /**
     * The case-insensitive flag matters only when sorting is on; SORT_NONE keeps it false.
     */
    public static final NdItemSortOption SORT_CASE_INSENSITIVE = new NdItemSortOption("caseInsensitive", true, true);

    /** The options the user can choose from. */
    public static final NdItemSortOption[] SORT_OPTIONS = { SORT_NONE, SORT_CASE_SENSITIVE, SORT_CASE_INSENSITIVE };

    private final String name;
    private final boolean sorting;
    private final boolean caseInsensitive;

    private NdItemSortOption(String name, boolean sorting, boolean caseInsensitive)
    {
        this.name = name;
        this.sorting = sorting;
        this.caseInsensitive = caseInsensitive;
    }

    public String getName()
    {
        return name;
    }

    public String getDisplayName()
    {
        // The key is built from the stored name, as in SortOption.caseSensitive, so renaming an
        // option also needs a new string entry.
        return strings.get("SortOption." + name);
    }

    public boolean isSorting()
    {
        return sorting;
    }

    public boolean isCaseInsensitive()
    {
        return caseInsensitive;
    }
}
