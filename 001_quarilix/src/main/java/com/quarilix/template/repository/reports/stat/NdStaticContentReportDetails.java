/*
 * Supplies the settings of a static report over repository items, covering instances, templates
 * and the entity types. Each resource type name becomes content type, type and subtype numbers.
 * ItemExtractionStrategy builds an item filter from these, applies it to a lazily created item
 * extractor of breadth 1, and clears it afterwards. In instance-only mode, only content type 3
 * yields items, matched by an any-of composite of fixed type filters. Otherwise a single
 * ItemTypeFilter matches all three numbers, where -1 or 0 act as wildcards. Sub-report generators
 * are registered after configuration because the instance-only and cross-reference flags decide
 * which are added.
 */
package com.quarilix.template.repository.reports.stat;

import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.deploy.NdPromDefaultItemExtractor;
import com.quarilix.template.repository.deploy.NdPromItemExtractor;
import com.quarilix.template.repository.deploy.NdPromItemFilter;
import com.quarilix.template.repository.deploy.NdRomExtractorFilter;
import com.quarilix.template.repository.reports.NdReportConfig;
import com.quarilix.template.repository.util.NdRomSchemaSupport;

import java.util.Enumeration;
import java.util.Vector;

public class NdStaticContentReportDetails
    extends NdStaticReportDetails
{

    /**
     * Created on first use by getItemExtractor and then reused for every extraction of this
     * report.
     */
    private NdPromItemExtractor itemExtractor;

    private NdContentExtractionStrategy contentStrategy;

    /**
     * The seventeen types of TOP_LEVEL_RES_TYPES, with instance and template moved to the front;
     * getReportableTypes returns this array itself.
     */
    private final static String[] REPORTABLE_TYPES = {RES_INSTANCE,
                                                      RES_TEMPLATE,
                                                      RES_RULEFLOW,
                                                      RES_DECTABLE,
                                                      RES_DECTREE,
                                                      RES_DECGRAPH,
                                                      RES_SCOREMODEL,
                                                      RES_RULESET,
                                                      RES_RULE,
                                                      RES_EVENT_RULE,
                                                      RES_FUNCTION,
                                                      RES_CLASS,
                                                      RES_REASON_CODE_LIST,
                                                      RES_NAMED_OBJECT,
                                                      RES_ENUMERATION,
                                                      RES_VARIABLE,
                                                      RES_PATTERN};

    /**
     * Constructor for NdStaticContentReportDetails.
     * @param inProject
     * @param inReportConfig
     */
    public NdStaticContentReportDetails(
        NdPromProject inProject,
        NdReportConfig inReportConfig
    ) {
        super(inProject);
        this.contentStrategy = new ItemExtractionStrategy();
        // Configuration has to be in place first, because initializeSubReportGenerators reads the
        // instance-only and cross-reference flags.
        configure(inReportConfig);
        initializeSubReportGenerators();
    }

    /**
     * Instance and SRL generators are always registered. The template generator is left out in
     * instance-only mode, and cross-reference is added only when enabled.
     */
    protected void initializeSubReportGenerators() {
        addSubReportGenerator(
            SUB_REP_GEN_INSTANCE,
            new NdInstanceSubReportGenerator(this)
        );
        addSubReportGenerator(
            SUB_REP_GEN_SRL,
            new NdSrlSubReportGenerator(this)
        );
        if (!((Boolean)getConfig().getBooleanProperty(
                CONF_INSTANCE_ONLY)).booleanValue()) {
            addSubReportGenerator(
                SUB_REP_GEN_TEMPLATE,
                new NdTemplateSubReportGenerator(this)
            );
        }
        if (((Boolean)getConfig().getBooleanProperty(
                CONF_REPORT_XREF)).booleanValue()) {
            addSubReportGenerator(
                SUB_REP_GEN_XREF,
                new NdXRefSubReportGenerator(this)
            );
        }
    }

    /**
     * The first call builds the extractor from the project's schema manager; breadth is set to 1
     * only here, so every later extraction shares that setting.
     */
    protected NdPromItemExtractor getItemExtractor() {
        if (itemExtractor == null) { // lazy creation
            itemExtractor = new NdPromDefaultItemExtractor(
                new NdRomSchemaSupport(
                getPromProject().getRomConnectionContext()
                    .getSchemaManager()));
            // Set the breadth to 1
            ((NdPromDefaultItemExtractor)itemExtractor).setBreadth(1);
        }
        return itemExtractor;
    }

    protected NdContentExtractionStrategy getContentExtractionStrategy() {
        return contentStrategy;
    }

    protected String[] getReportableTypes() {
        return REPORTABLE_TYPES;
    }

    /**
     * Turns a resource type name into an item filter and runs the report's item extractor with it.
     */
    private static class ItemExtractionStrategy
        extends NdContentExtractionStrategy
    {
        /**
         * The instance-only composite, built by the first getTemplateFilter call and reused
         * afterwards.
         */
        private NdPromItemFilter typeFilter;

        // Resource type ids whose instances are reported in instance-only mode
        private final static int[] RESOURCE_TYPE_IDS = {
                32,
                16,
                15,
                11,
                12,
                18,
                13,
                19,
                17,
                14,
                24
        };

        /**
         * Casts to the content report details because getItemExtractor is declared there. The
         * filter stays set only for this extraction and is reset in the finally block even when
         * extraction throws. A repository error is recorded and gives an empty array.
         */
        private Object[] extractItems(
            NdStaticReportDetails inReportDetails,
            NdRomExtractorFilter inFilter
        ) {
            NdStaticContentReportDetails reportDetails =
                (NdStaticContentReportDetails) inReportDetails;
            NdPromProject project =
                reportDetails.getPromProject();
            NdPromDefaultItemExtractor itemExtractor =
                (NdPromDefaultItemExtractor) reportDetails.getItemExtractor();
            if (inFilter != null) {
                itemExtractor.setFilter((NdPromItemFilter)inFilter);
            }
            Object[] result = new Object[0];
            try {
                return itemExtractor.extract(project);
            } catch (NdRomException e) {
                reportDetails.addException(e);
                return result;
            } finally {
                itemExtractor.resetFilter();
            }
        }

        private NdPromItemFilter buildFilter(
            NdStaticReportDetails inReportDetails,
            int inContentType,
            int inType,
            int inSubType
        ) {
            NdPromItemFilter filter = null;

            final boolean instanceOnly = ((Boolean)inReportDetails
                .getConfig().getBooleanProperty(CONF_INSTANCE_ONLY)
                ).booleanValue();
            // In instance-only mode the requested type and subtype are ignored. Content type 3
            // gets the cached composite, and any other content type gets a filter that rejects
            // every item, so such a request yields an empty list.
            if (instanceOnly) {
                if (inContentType != 3) {
                    filter = new NdPromItemFilter() {
                        public boolean isPromItemIncluded(NdPromItem inItem)
                            throws NdRomException
                        {
                            return false;
                        }
                    };
                } else {
                    filter = getTemplateFilter(inReportDetails);
                }
            } else {
                // Outside instance-only mode all three numbers must match, subject to
                // ItemTypeFilter's wildcards.
                filter = new ItemTypeFilter(getSchemaSupport(inReportDetails),
                    inType, inSubType, inContentType);
            }

            return filter;
        }

        /**
         * Each id becomes an ItemTypeFilter with subtype 0, which matches any subtype, and content
         * type 3. The composite uses any-of matching, so an item passes when its content type is 3
         * and its type is one of the listed ids. The schema support from the first report details
         * passed in stays in the cached filter.
         */
        protected NdPromItemFilter getTemplateFilter(
            NdStaticReportDetails inReportDetails
        ) {
            if (typeFilter == null) {
                typeFilter = new CompositeItemFilter();

                NdRomSchemaSupport schemaSupport =
                    getSchemaSupport(inReportDetails);
                for (int ndx = 0; ndx < RESOURCE_TYPE_IDS.length; ndx++) {
                    ((CompositeItemFilter)typeFilter).addFilter(
                        new ItemTypeFilter(schemaSupport,
                            RESOURCE_TYPE_IDS[ndx],
                            0,
                            3)
                    );
                }
            }
            return typeFilter;
        }

        protected Object[] extractByTypes(
            NdStaticReportDetails inReportDetails,
            int inContentType,
            int inType,
            int inSubType
        ) {
            return extractItems(inReportDetails,
                buildFilter(inReportDetails, inContentType,
                    inType, inSubType));
        }

        /**
         * extractByTypes takes content type, type, subtype in that order, while ItemTypeFilter's
         * constructor takes type, subtype, content type; buildFilter does the reordering.
         */
        public Object[] getContentByResType(
            NdStaticReportDetails inReportDetails,
            final String inResType
        ) {
            return extractByTypes(inReportDetails,
                getContentType(inResType),
                getType(inResType),
                getSubType(inResType));
        }
    }

    /**
     * Combines filters with AND when matchAll is set and with OR otherwise; the no-argument
     * constructor picks OR. With no filters added, OR mode rejects every item and AND mode accepts
     * every item.
     */
    private static class CompositeItemFilter
        implements NdPromItemFilter
    {
        private Vector filters;
        private boolean matchAll;

        public CompositeItemFilter(
            boolean inMatchAll
        ) {
            filters = new Vector();
            this.matchAll = inMatchAll;
        }

        public CompositeItemFilter() {
            this(false);
        }

        /**
         * Stops at the first accepting filter, so later filters are not consulted; an
         * NdRomException from a filter propagates.
         */
        private boolean anyAccepts(
            NdPromItem inItem
        ) throws NdRomException {
            for (Enumeration e = filters.elements(); e.hasMoreElements(); ) {
                NdPromItemFilter f = (NdPromItemFilter)e.nextElement();
                if (f.isPromItemIncluded(inItem)) {
                    return true;
                }
            }
            return false;
        }


        /**
         * Stops at the first filter that rejects the item.
         */
        private boolean allAccept(
            NdPromItem inItem
        ) throws NdRomException {
            for (Enumeration e = filters.elements(); e.hasMoreElements(); ) {
                if (!((NdPromItemFilter)e.nextElement()).isPromItemIncluded(inItem)) {
                    return false;
                }
            }
            return true;
        }

        public void addFilter(
            NdPromItemFilter inFilter
        ) {
            filters.addElement(inFilter);
        }

        /**
         * @see com.quarilix.template.repository.deploy.NdPromItemFilter#isPromItemIncluded(NdPromItem)
         */
        public boolean isPromItemIncluded(
            NdPromItem inItem
        ) throws NdRomException {

            return matchAll ? allAccept(inItem) : anyAccepts(inItem);
        }
    }

    /**
     * Compares an item's type, subtype and content type, read through the schema support, with
     * fixed values. Type -1, subtype 0 and content type 0 each mean "any": (-1, 0, 3) accepts any
     * item whose content type is 3.
     */
    private static class ItemTypeFilter
        implements NdPromItemFilter
    {

        private int type;
        private int subType;
        private int contentType;
        private NdRomSchemaSupport schemaSupport;

        public ItemTypeFilter(
            NdRomSchemaSupport inSchemaSupport,
            int inType,
            int inSubType,
            int inContentType
        ) {
            this.schemaSupport = inSchemaSupport;
            this.type = inType;
            this.subType = inSubType;
            this.contentType = inContentType;
        }

        /**
         * @see com.quarilix.template.repository.deploy.NdPromItemFilter#isPromItemIncluded(NdPromItem)
         */
        public boolean isPromItemIncluded(
            NdPromItem inItem
        ) throws NdRomException {
            // Short-circuits in order, so subtype and content type are read only when the type
            // matches.
            return matchesType(inItem)
                && matchesSubType(inItem)
                && matchesContentType(inItem);
        }

        private boolean matchesType(
            NdPromItem inItem
        ) {
            final int itemType = schemaSupport.getType(inItem);
            return this.type == -1
                || itemType == this.type;
        }

        private boolean matchesSubType(
            NdPromItem inItem
        ) {
            final int itemSubType = schemaSupport.getSubType(inItem);
            return this.subType == 0
                || itemSubType == this.subType;
        }

        private boolean matchesContentType(
            NdPromItem inItem
        ) {
            final int itemContentType = schemaSupport.getContentType(inItem);
            return this.contentType == 0
                || itemContentType == this.contentType;
        }
    }

}
