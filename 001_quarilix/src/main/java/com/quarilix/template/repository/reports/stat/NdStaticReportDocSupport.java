/*
 * Turns an entity's documentation comment into report text. It resolves @see references to report
 * links through NdReportUtility and drops @param tags that match no parameter or repeat one, and
 * @return tags on non-generic entities. Newlines and tabs become <BR/> and <TAB/> markers. The
 * public methods take an NdEntityAdapter that supplies the comment, the entity and the report
 * details. Lookup failures and unresolved targets are not thrown; they are recorded on the report
 * details as exceptions or doc-comment warnings.
 */
package com.quarilix.template.repository.reports.stat;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.doc.NdDocComment;
import com.quarilix.objects.doc.NdDocCommentSeeTag;
import com.quarilix.objects.doc.NdDocCommentTag;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.objects.NdPromNamed;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunction;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctional;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameter;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItem;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.reports.NdReportUtility;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Keeps no state beyond the report details, so one instance can render comments for many entities
 * one after another.
 */
public class NdStaticReportDocSupport implements NdStaticReportConstants
{
    /**
     * Supplies the multi-line separator, the configured doc labels and the flag that says whether
     * a tag kind may appear more than once.
     */
    private NdStaticReportDetails reportDetails;

    public NdStaticReportDocSupport( NdStaticReportDetails details )
    {
        reportDetails = details;
    }

    // full reference text: target#member followed by the label
    private String seeTagFullName( NdDocCommentSeeTag seeTag )
    {
        String targetName = seeTag.getReferencedName();
        String propName   = seeTag.getReferencedMember();
        String targetText = seeTag.getLabel();

        // For example, name "Order", member "total" and label "the total" give "Order#total the
        // total"; a null name with member "x" gives "#x".
        String fullName = "";

        if ( targetName != null )
        {
            fullName = targetName;
        }

        if ( propName != null && propName.length() > 0 )
            fullName = fullName + "#" + propName;

        if ( targetText != null )
        {
            fullName = fullName + " " + targetText;
        }

        return fullName;
    }


    /**
     * Treats null and "" alike; every emptiness test on names, members and labels in this class
     * goes through here.
     */
    private boolean isNonEmpty( String str )
    {
        return ( str != null && str.length() > 0 );
    }

    // label if present, otherwise target#member
    private String seeTagDisplayName( NdDocCommentSeeTag seeTag )
    {
        String targetName = seeTag.getReferencedName();
        String propName   = seeTag.getReferencedMember();
        String targetText = seeTag.getLabel();

        // A non-empty label wins outright, so name "Order", member "total", label "sum" gives
        // "sum"; with an empty label it gives "Order#total".
        String finalName = "";

        if ( isNonEmpty( targetText ) )
        {
            finalName = targetText;
        }
        else
        {
            if ( targetName != null )
                    finalName = targetName;

            if ( isNonEmpty( propName ) )
                finalName = finalName + "#" + propName;
        }

        return finalName;
    }

    /**
     * Returns the first rule whose name matches, or null; other items of that name, such as
     * variables, are skipped.
     */
    private NdPromSrlRule findRulesetRule( NdPromSrlRuleset ruleset, String ruleName )
    {
        NdPromSrlRule rule = null;

        NdPromSrlRulesetItem[] srlItems = ruleset.getSrlRulesetItems();
        // The loop stops at the first match, so a later rule with the same name is never returned.
        for ( int i = 0; i < srlItems.length &&  rule == null ; i++ )
        {
            NdPromSrlRulesetItem item = srlItems[i];
            if ( item instanceof NdPromSrlRule &&
                ( (NdPromNamed)item ).getName().equals( ruleName ) )
                rule = (NdPromSrlRule)item;
        }

        return rule;
    }

    private void warnIfSeeTargetMissing( NdEntityAdapter adapter, NdDocCommentSeeTag seeTag )
    {
        String targetName = seeTag.getReferencedName();
        // Reads the report details from the adapter rather than from the field, so warnings land
        // on whatever details the adapter carries.
        NdStaticReportDetails reportDetails = adapter.getReportDetails();
        NdPromProject prj = reportDetails.getPromProject();
        Object targetEntity = null;
        // A failed query is recorded and handled as "not found", which makes the check below warn.
        try
        {
            targetEntity = reportDetails.getLookup().lookupElement( targetName, prj );
        }
        catch ( NdRomQueryException ex )
        {
            reportDetails.addException( ex );
        }


        // Warns when a named target is either missing or resolves to something other than an
        // external class, ruleset or function; an empty name never warns.
        if ( isNonEmpty( targetName ) && (
            targetEntity == null ||
            !(
                (targetEntity instanceof NdExternalClass  ) ||
                (targetEntity instanceof NdPromSrlRuleset )  ||
                (targetEntity instanceof NdPromSrlFunction )
            )
        ))
        {
            // display missing class or not allowed target!

            reportDetails.addDocCommentWarning(
                NdStrings.formatMessage2(
                    "ClassRuleSetNotFound",
                    adapter.getDocComment().getPosition(),
                    targetName
                )
            );
        }
    }

    private String seeTagLink( NdEntityAdapter adapter, NdDocCommentSeeTag seeTag )
    {
        // Stays empty until a link is built; an empty result later selects the plain-text
        // fallback.
        String lnk = "";

        String targetEntityName = seeTag.getReferencedName();
        String memberName = seeTag.getReferencedMember();

        NdStaticReportDetails reportDetails = adapter.getReportDetails();

        // get target class
        if ( !targetEntityName.startsWith( "<" ) &&
             !targetEntityName.startsWith( "\"" ) )
        {
            // This display text, not the raw name, is the text every link below is built with.
            String targetName = seeTagDisplayName( seeTag );

            Object targetEntity = null;
            try
            {
                targetEntity = reportDetails.getLookup().lookupElement( targetEntityName, reportDetails.getPromProject() );
            }
            catch ( NdRomQueryException ex )
            {
                reportDetails.addException( ex );
            }

            // if the target class exists or the member is one of this page ...
            if ( targetEntity != null || !isNonEmpty( targetEntityName ) )
            {
                // A named target plus a member links to the member's anchor; if the class has no
                // such property or the ruleset no such rule, nothing is built and the reference
                // falls back to plain text.
                if ( isNonEmpty( targetEntityName ) && isNonEmpty( memberName) )
                {
                    if ( ( targetEntity instanceof NdExternalClass) &&
                        ((NdExternalClass)targetEntity).lookupProperty( memberName ) != null )
                    {
                        // it's a property
                        lnk = NdReportUtility.createComplexEntityPageInnerLink(
                            reportDetails,
                            targetName,
                            "class",
                            targetEntityName,
                            "property",
                            memberName );
                    }
                    else if ( targetEntity instanceof NdPromSrlRuleset )
                    {
                        NdPromSrlRuleset tRuleset = (NdPromSrlRuleset)targetEntity;
                        // Only rules count as members here; a ruleset item of another kind with
                        // the same name leaves the link empty.
                        NdPromSrlRule rule = findRulesetRule( tRuleset, memberName );

                        if ( rule != null )
                        {
                            // Each sub-type code picks the page kind used in the link, 11 giving
                            // "dectable", 12 "dectree", 14 "decgraph" and 13 "scoremodel"; any
                            // other code links as an ordinary "ruleset".
                            if ( tRuleset.getSubType() == 11 )
                                lnk = NdReportUtility.createComplexEntityPageInnerLink(
                                    reportDetails,
                                    targetName,
                                    "dectable",
                                    NdReportUtility.getCleanSignature( tRuleset ),
                                    "rule",
                                    memberName );
                            else if ( tRuleset.getSubType() == 12 )
                                lnk = NdReportUtility.createComplexEntityPageInnerLink(
                                    reportDetails,
                                    targetName,
                                    "dectree",
                                    NdReportUtility.getCleanSignature( tRuleset ),
                                    "rule",
                                    memberName );
                            else if ( tRuleset.getSubType() == 14 )
                                lnk = NdReportUtility.createComplexEntityPageInnerLink(
                                    reportDetails,
                                    targetName,
                                    "decgraph",
                                    NdReportUtility.getCleanSignature( tRuleset ),
                                    "rule",
                                    memberName );
                            else if ( tRuleset.getSubType() == 13 )
                                lnk = NdReportUtility.createComplexEntityPageInnerLink(
                                    reportDetails,
                                    targetName,
                                    "scoremodel",
                                    NdReportUtility.getCleanSignature( tRuleset ),
                                    "rule",
                                    memberName );
                            else
                                lnk = NdReportUtility.createComplexEntityPageInnerLink(
                                    reportDetails,
                                    targetName,
                                    "ruleset",
                                    NdReportUtility.getCleanSignature( tRuleset ),
                                    "rule",
                                    memberName );
                        }
                    }
                }
                else if ( !isNonEmpty( targetEntityName ) && isNonEmpty( memberName) )
                {
                    // link within the same page

                    if ( adapter.getType().equals( "class" ) &&
                         ((NdExternalClass)(adapter.getEntity())).lookupProperty( memberName) != null )
                    {
                        // it's a property
                        lnk = NdReportUtility.createComplexEntityPageInnerLink(
                            reportDetails,
                            targetName,
                            adapter.getType(),
                            adapter.getName(),
                            "property",
                            memberName );
                    }
                    else if ( adapter.getType().equals( "ruleset" ) )
                    {
                        // For the ruleset-like page types the member must name a rule of the
                        // current entity; the adapter's own type and name address the page, so the
                        // entity is expected to be an NdPromSrlRuleset.
                        if ( findRulesetRule( (NdPromSrlRuleset)adapter.getEntity() , memberName ) != null )
                            lnk = NdReportUtility.createComplexEntityPageInnerLink(
                                reportDetails,
                                targetName,
                                adapter.getType(),
                                adapter.getName(),
                                "rule",
                                memberName );
                    }
                    else if ( adapter.getType().equals( "dectable" ) )
                    {
                        if ( findRulesetRule( (NdPromSrlRuleset)adapter.getEntity() , memberName ) != null )
                            lnk = NdReportUtility.createComplexEntityPageInnerLink(
                                reportDetails,
                                targetName,
                                adapter.getType(),
                                adapter.getName(),
                                "rule",
                                memberName );
                    }
                    else if ( adapter.getType().equals( "dectree" ) )
                    {
                        if ( findRulesetRule( (NdPromSrlRuleset)adapter.getEntity() , memberName ) != null )
                            lnk = NdReportUtility.createComplexEntityPageInnerLink(
                                reportDetails,
                                targetName,
                                adapter.getType(),
                                adapter.getName(),
                                "rule",
                                memberName );
                    }
                    else if ( adapter.getType().equals( "scoremodel" ) )
                    {
                        if ( findRulesetRule( (NdPromSrlRuleset)adapter.getEntity() , memberName ) != null )
                            lnk = NdReportUtility.createComplexEntityPageInnerLink(
                                reportDetails,
                                targetName,
                                adapter.getType(),
                                adapter.getName(),
                                "rule",
                                memberName );
                    }
                }
                else if ( isNonEmpty( targetEntityName ) && !isNonEmpty( memberName) )
                {
                    // A named target without a member links to the whole entity page, chosen by
                    // the looked-up object's type.
                    if ( targetEntity instanceof NdExternalClass )
                    {
                        lnk = NdReportUtility.createComplexEntityPageLink(
                            reportDetails,
                            targetName,
                            "class",
                            targetEntityName	);
                    }
                    else if ( targetEntity instanceof NdPromSrlRuleset )
                    {
                        NdPromSrlRuleset ruleset = (NdPromSrlRuleset)targetEntity;
                        // Sub-type 14 has no case here, so such a ruleset links with the "ruleset"
                        // page kind.
                        if ( ruleset.getSubType() == 11 )
                            lnk = NdReportUtility.createComplexEntityPageLink(
                                reportDetails,
                                targetName,
                                "dectable",
                                NdReportUtility.getCleanSignature( ruleset )	);
                        else if ( ruleset.getSubType() == 12 )
                            lnk = NdReportUtility.createComplexEntityPageLink(
                                reportDetails,
                                targetName,
                                "dectree",
                                NdReportUtility.getCleanSignature( ruleset )	);
                        else if ( ruleset.getSubType() == 13 )
                            lnk = NdReportUtility.createComplexEntityPageLink(
                                reportDetails,
                                targetName,
                                "scoremodel",
                                NdReportUtility.getCleanSignature( ruleset )	);
                        else
                            lnk = NdReportUtility.createComplexEntityPageLink(
                                reportDetails,
                                targetName,
                                "ruleset",
                                NdReportUtility.getCleanSignature( ruleset )	);
                    }
                    else if ( targetEntity instanceof NdPromSrlFunction )
                    {
                        // Functions get a simple inner link keyed by their clean signature instead
                        // of a complex entity page.
                        lnk = NdReportUtility.createSimpleEntityPageInnerLink(
                            reportDetails,
                            targetName,
                            "function",
                            NdReportUtility.getCleanSignature( (NdPromSrlFunction)targetEntity )	);
                    }
                }
            }
            // Any reference that was not found or could not be linked is shown as plain text,
            // and a warning may be issued.
            if ( lnk.length() == 0 )
            {
                // The full name keeps the label and the member visible even though no link could
                // be made.
                lnk = seeTagFullName( seeTag );
                // An existing target whose member could not be matched does not warn, because the
                // target type itself is allowed.
                warnIfSeeTargetMissing( adapter, seeTag );
            }
        }
        else
        {
            // Quoted or markup references are shown as written, with no lookup and no warning.
            lnk = seeTagFullName( seeTag );
        }

        return lnk;
    }


    private String renderTags( NdEntityAdapter adapter, NdDocCommentTag[] tags )
    {
        // A null or empty tag array renders as "".
        StringBuffer result = new StringBuffer( "" );

        if ( tags != null && tags.length > 0 )
        {
            for ( int i = 0; i < tags.length; i++ )
            {
                if ( tags[i] instanceof NdDocCommentSeeTag )
                {
                    result.append( seeTagLink( adapter, (NdDocCommentSeeTag)tags[i] ) );
                }
                else
                {
                    // An @link tag's inline tags are rendered recursively, so nested @see tags
                    // become links; any other tag contributes its value text unchanged.
                    if ( tags[i].getName().equals( "@link" ) )
                        result.append( renderTags( adapter, tags[i].getInlineTags() ) );
                    else
                        result.append( tags[i].getValue() );
                }
            }
        }

        return result.toString();
    }

    private void appendDocSeparator( StringBuffer result, String docType, int i )
    {
        // The separator goes only between pieces: not before index 0, and not when every earlier
        // tag was rejected and nothing has been appended yet.
        if ( i > 0 && result.length() > 0 )
        {
            result.append( reportDetails.getDocMultiLineSeparator( docType ) );
        }
    }

    private NdPromSrlParameter findParameter( NdPromSrlFunctional entity, String paramName )
    {
        NdPromSrlParameter[] params = entity.getSrlParameters();
        NdPromSrlParameter param = null;

        // Stops at the first parameter with an equal name; null means the tag names no declared
        // parameter.
        for ( int i = 0; i < params.length && ( param == null ); i++ )
        {
            if ( params[i].getName().equals( paramName ) )
            {
                param = params[i];
            }
        }
        return param;
    }

    private String parseParamName( String tagText )
    {
        String paramName;
        // For "<code>amount</code> rest", splitting on "<" gives "code>amount", and splitting that
        // on ">" leaves "amount" after the tag name is skipped.
        if ( tagText.startsWith( "<" ) )
        {
            // skip the leading html tag and take the text after it
            StringTokenizer st = new StringTokenizer( tagText, "<" );
            String candidateName = st.nextToken();
            st = new StringTokenizer( candidateName, ">" );
            st.nextToken();
            paramName = st.nextToken();
        }
        else
        {
            // Plain text takes its first whitespace-separated word, so "amount the value" gives
            // "amount".
            StringTokenizer st = new StringTokenizer( tagText );
            paramName = st.nextToken();
        }

        return paramName;
    }

    private boolean claimParameterTag(
        NdEntityAdapter adapter,
        String tagText,
        Vector alreadyUsed )
    {
        // Entities that are not NdPromSrlFunctional never accept a @param tag.
        boolean accept = false;

        // accept the text only if a parameter exists
        if ( adapter.getEntity() instanceof NdPromSrlFunctional )
        {
            NdPromSrlFunctional entity = (NdPromSrlFunctional)adapter.getEntity();
            String paramName = parseParamName( tagText );
            NdPromSrlParameter param = findParameter( entity, paramName );
            // The shared vector lets each parameter be claimed once; a second @param for the same
            // name is rejected.
            if ( param != null && ( ! alreadyUsed.contains( paramName ) ) )
            {
                accept = true;
                // claim the parameter usage
                alreadyUsed.addElement( paramName );
            }
        }

        return accept;
    }

    private boolean hasGenericReturnType( NdEntityAdapter adapter )
    {
        boolean generic = false;

        // A non-null generic type is the only thing that allows a @return tag through.
        if ( adapter.getEntity() instanceof NdPromSrlFunctional &&
             (((NdPromSrlFunctional)adapter.getEntity()).getSrlGenericType() != null) )
            generic = true;

        return generic;
    }

    private boolean acceptsTagText(
        NdEntityAdapter adapter,
        String docType,
        Vector alreadyUsed,
        String tagText )
    {
        // Short-circuiting means a parameter is claimed only when the tag is @param; every tag
        // kind other than @param and @return is accepted without checks.
        return
          ( // accept the @param tag only if a parameter can be found for it
            ( docType.equals( "@param"  ) && claimParameterTag( adapter, tagText, alreadyUsed ) ) ||
            // accept the @return tag only if the function is generic
            ( docType.equals( "@return" ) && hasGenericReturnType( adapter ) ) ||
            !( docType.equals( "@param" ) || docType.equals( "@return" ) )
          );
    }

    private boolean isOneOf( String tag, String[] tagList )
    {
        boolean result = false;
        // A linear scan that stops at the first equal entry; an empty list gives false.
        for ( int i = 0; i < tagList.length; i++ )
        {
            if ( tag.equals( tagList[i] ) )
            {
                result = true;
                break;
            }
        }
        return result;
    }

    private String replaceDelimiter( String original, String dlmtr, String separator )
    {
        // StringTokenizer skips empty tokens, so consecutive delimiters collapse: "a\n\nb" becomes
        // "a<BR/>b", and a leading or trailing delimiter disappears.
        StringTokenizer st = new StringTokenizer( original, dlmtr );
        StringBuffer result = new StringBuffer();

        // With no tokens at all, as for "" or text made only of delimiters, the input is returned
        // unchanged.
        if ( st.hasMoreElements() )
            result.append( st.nextToken() );
        else
            result.append( original );

        while ( st.hasMoreElements() )
        {
            result.append( separator + st.nextToken() );
        }
        return result.toString();
    }

    private String toHtmlLines( String original )
    {
        // Newlines are converted before tabs; each pass runs on the whole string.
        String result = replaceDelimiter( original, "\n", "<BR/>" );
        result = replaceDelimiter( result, "\t", "<TAB/>" );

        return result;
    }

    protected String convertTagToLabel( String docType )
    {
        // A null or empty doc type is returned unchanged.
        String result = docType;
        if ( docType != null && docType.length() > 0 )
        {
            // Drops the leading character and appends a colon, so "@author" becomes "author:".
            result = docType.substring( 1 ) + ":";
        }

        return result;
    }

    protected String[] getCustomTags( NdDocComment docComment )
    {
        String[] customTags = new String[0];

        if ( docComment != null )
        {
            // Collects tag kinds outside the standard doc types without duplicates, in the order
            // they first occur.
            Vector custTagVector = new Vector();
            NdDocCommentTag[] tags = docComment.getTags();
            for ( int i = 0; i < tags.length; ++i )
            {
                String currTagName = tags[i].getKind();
                if ( !isOneOf( currTagName, NdStaticReportDetails.DOC_TYPE_ARRAY ) &&
                     ! custTagVector.contains( currTagName ) )
                {
                    custTagVector.addElement( currTagName );
                }
            }
            // With no custom kinds, the empty array created above is returned, never null.
            if ( custTagVector.size() > 0 )
            {
                customTags = new String[custTagVector.size()];
                custTagVector.copyInto( customTags );
            }
        }

        return customTags;
    }

    public String getDocLabelForDocType( String docType )
    {
        String result = "";
        // A configured label takes priority; only an empty label falls back to the derived one.
        String temp = reportDetails.getDocLabel( docType );
        if ( temp.length() == 0 )
        {
            temp = convertTagToLabel( docType );
        }

        return temp;
    }

    public String[] getTopLevelTagList()
    {
        // Returns the shared array itself, so callers see the same standard doc types used to
        // filter custom tags.
        return NdStaticReportDetails.DOC_TYPE_ARRAY;
    }

    public String getDocContentsForDocType(
        NdEntityAdapter adapter,
        String docType )
    {
        NdDocComment docComment = adapter.getDocComment();
        StringBuffer result = new StringBuffer( "" );
        if ( docComment != null )
        {
            // Only tags of the requested kind are considered, for example only the @param tags.
            NdDocCommentTag[] tags = docComment.getTags( docType );

            if ( tags.length > 0 )
            {
                // One vector per call, so parameter claims do not carry over between doc types or
                // entities.
                Vector customTagsSet = new Vector();
                // When the doc type does not allow multiple entries, the condition stops after
                // index 0, so only the first tag of that kind is used.
                for ( int i = 0;
                      i < tags.length &&
                      ( i <= 0 || reportDetails.isMultipleDocPossible( docType ) );
                      i++ )
                {
                    // A @see tag becomes a link or its plain-text fallback; whitespace-only
                    // results are skipped so they add no separator.
                    if ( tags[i] instanceof NdDocCommentSeeTag )
                    {
                        String tText = seeTagLink( adapter, (NdDocCommentSeeTag)tags[i] );
                        if ( tText.trim().length() > 0 )
                        {
                            appendDocSeparator( result, docType, i );
                            result.append( tText );
                        }
                    }
                    else
                    {
                        // Other tags are rendered from their inline tags; a tag with none
                        // contributes nothing.
                        NdDocCommentTag[] mTags = tags[i].getInlineTags();
                        if ( mTags.length > 0 )
                        {
                            String tText = renderTags( adapter, mTags );
                            // Acceptance is checked only after the text is known to be non-blank,
                            // so a blank @param never claims a parameter.
                            if ( tText.trim().length() > 0 &&
                                 acceptsTagText( adapter, docType, customTagsSet, tText ) )
                            {
                                appendDocSeparator( result, docType, i );
                                result.append( tText.toString() );
                            }
                        }
                    }
                }
            }
        }

        return result.toString();
    }

    public String commentFullText( NdEntityAdapter adapter )
    {
        NdDocComment docComment = adapter.getDocComment();
        StringBuffer result = new StringBuffer( "" );
        if ( docComment != null )
        {
            // The first sentence comes before the body tags; the first sentence has already been
            // converted, so the final pass below only changes the body.
            result.append( commentFirstLine( adapter ) );
            result.append( renderTags( adapter, docComment.getBodyTags() ) );
        }
        // A missing comment still goes through the conversion and yields "".
        return toHtmlLines( result.toString() );
    }

    public String commentFirstLine( NdEntityAdapter adapter )
    {
        NdDocComment docComment = adapter.getDocComment();
        StringBuffer result = new StringBuffer( "" );

        if ( docComment != null )
        {
            // Renders only the first-sentence tags, with links resolved the same way as in the
            // full text.
            result.append( renderTags( adapter, docComment.getFirstSentenceTags() ) );
        }
        return toHtmlLines( result.toString() );
    }
}
