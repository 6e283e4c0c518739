package com.quarilix.template.engine;

import com.quarilix.repository.base.NdWorkspaceListener;
import com.quarilix.repository.base.internal.Lockable;
import com.quarilix.util.NdHashMap;
import java.util.Enumeration;
import java.util.Vector;

public class NdTemplateManager implements NdWorkspaceListener, Lockable {

    /**
     Visitor used to perform validation.
     Errors found during validation are collected and, if there are any,
     reported together in a NdInvalidTemplateException.
      */

    private class TemplateValidator implements NdTemplateVisitor {

        /** Current template */
        private NdTemplate m_template;

        /** Mapping of parameters to arguments */
        private NdHashMap m_argumentsByParameter;

        /** Parameters containing errors */
        private Vector m_errorParameters;

        /** Errors */
        private Vector m_errors;

        /** List of parameters resulting from dynamic arg reference. One entry per template. */
        private Vector m_targetParameters;

        /** List of templates containing the targetParameters */
        private Vector m_targetTemplates;

        /** List of arrays containing elements comprising the traversal
            path from the root template to the respective m_targetParameters entry */
        private Vector m_targetPaths;

        /** Used to detect duplicate override argument names */
        private NdHashMap m_seenOverrideNames;

        /**
         Constructs the visitor for the given template.
         */
        TemplateValidator( NdTemplate template ) {
            m_template = template;
            m_argumentsByParameter = new NdHashMap( 21, 1.0f );
            m_seenOverrideNames = new NdHashMap( 11, 1.0f );
        }

        /**
         * The given vectors are not cleared here, so vectors passed in keep accumulating across
         * calls.
         */
        void validate( Vector errors, Vector errorParameters ) throws NdInvalidTemplateException {
            // Collect errors in the caller's vectors, or in fresh ones if none were given.
            m_errorParameters = ( errorParameters != null ? errorParameters : new Vector() );
            m_errors = ( errors != null ? errors : new Vector() );
            try {
                // An NdTemplateException that escapes the traversal stops it early. Errors
                // collected until then are still reported below, but that exception itself is not
                // added to the list.
                m_template.accept( this );
            } catch ( NdTemplateException e ) {}

            // Any entry in the error-parameter vector triggers the exception. This includes
            // entries a caller passed in before this call, so a reused vector that still holds old
            // errors makes every later validation fail. Parameter mappings are stored only when
            // the whole tree validated without errors.
            if ( m_errorParameters.size() != 0 ) {
                throw new NdInvalidTemplateException( m_template, m_errorParameters, m_errors );
            } else {
                NdHashMap argsMap = buildArgumentMap();
                if ( argsMap != null ) {
                    m_template.setParameterMappings( argsMap );
                }
            }
        }

        /** Adds a parameter/message pair to the list of invalid parameters. */
        private void addError( NdTemplateElement element, Exception e ) {
            // Keeps the two vectors parallel: the exception at each index belongs to the element
            // at the same index.
            m_errorParameters.addElement( element );
            m_errors.addElement( e );
        }

        /**
         Generates a hashtable containing
         the best candidate arguments for each parameter. Returns null if no arguments.
         */
        private NdHashMap buildArgumentMap() {
            NdHashMap map = null;
            int size = m_argumentsByParameter.size();
            if ( 0 != size ) {
                // Odd capacity derived from the entry count: 4 entries give 5, 5 give 5, 6 give 7.
                map = new NdHashMap( ( size / 2 * 2 + 1 ), 1.0f );
                Enumeration e = m_argumentsByParameter.keys();
                while ( e.hasMoreElements() ) {
                    NdAbstractParameter param = (NdAbstractParameter) e.nextElement();
                    Vector v = (Vector) m_argumentsByParameter.get( param );
                    // Each parameter maps to its dependencies in the order they were recorded.
                    Dependency[] pl = new Dependency[v.size()];
                    v.copyInto( pl );
                    map.put( param, pl );
                }
            }

            return map;
        }

        /**
         Logs the fact that origParam is affected by
         dynamicArg argument present on the path passadd.
         */
        private void recordDynamicArg( NdAbstractParameter origParam,
                                       NdAbstractParameter targetParam,
                                       NdProviderDynamicArg dynamicArg,
                                       NdAbstractParameter[] passadd ) {
            // Keyed by the target parameter, so dependencies from different arguments that reach
            // the same target share one list.
            Vector v = (Vector) m_argumentsByParameter.get( targetParam );
            if ( null == v ) {
                v = new Vector();
                m_argumentsByParameter.put( targetParam, v );
            }
            // Each dependency keeps the originating parameter, the path and whether the reference
            // was relative. Several can accumulate for one target.
            Dependency dp = new Dependency( origParam, passadd, dynamicArg.isRelative() );
            v.addElement( dp );
        }

        /**
         Registers an dynamic argument with the
         root template (so that it will be set by other templates in the hierarchy).
         */
        private void registerTemplateArgument( NdAbstractParameter param, NdProviderDynamicArg dynamicArg ) {
            // Registered with the root of the source parameter's own template, not with the
            // template being validated.
            param.getContainingTemplate().getRootTemplate().addDynamicArg( param, dynamicArg );
        }

        /**
         Validates the parameters, override arguments, content sections
         and child templates of a structured template.
         */
        public void visit( NdStructuredTemplate template ) throws NdTemplateException {
            NdAbstractParameter[] params = template.getParameters();
            for ( int i = 0; i < params.length; i++ ) {
                NdAbstractParameter parameter = params[i];
                NdProviderArg[] osr = parameter.getOverrideArguments();
                NdTemplate parameterTemplate;
                try {
                    parameterTemplate = parameter.getTemplate();

                    // Check value of min and max
                    if ( parameter.isList() && parameter.isInstantiable() ) {
                        NdTemplateParameterList listParam = (NdTemplateParameterList) parameter;

                        int min = listParam.getMinimum();
                        if ( min < 0 ) {
                            addError( listParam, new NdTemplateException(
                                NdStrings.format3( "IllegalMinimumListValue",
                                                   String.valueOf( min ),
                                                   listParam.getNameForErrorMessage(),
                                                   TemplateLocationNames.describeTemplate( template ) ) ) );
                        }

                        // An unlimited maximum leaves max at 0, so it always passes the check
                        // below.
                        int max = 0;
                        if ( !listParam.hasUnlimitedMaximum() ) {
                            max = listParam.getMaximum();
                        }
                        if ( max < 0 ) {
                            addError( listParam, new NdTemplateException(
                                NdStrings.format3( "IllegalMaximumListValue",
                                                   String.valueOf( max ),
                                                   listParam.getNameForErrorMessage(),
                                                   TemplateLocationNames.describeTemplate( template ) ) ) );
                        }
                    }

                    //  Continue processing with the next parameter
                    //  when something is found.
                    //  This helps to find more than one error.
                    if ( !parameter.isInstantiable() ) {
                        // A non-instantiable parameter is an error only if it is neither a
                        // template argument nor valued. Otherwise it goes on to the override
                        // checks.
                        if ( !parameter.isTemplateArgument() && !parameterTemplate.isValued() ) {
                            String path = TemplateLocationNames.describeParameter( parameter );
                            addError( parameter, new NdTemplateException(
                                NdStrings.format2( "ParameterNotValued",
                                                   parameter.getNameForErrorMessage(), path ) ) );
                            continue;
                        }
                    } else if ( osr.length != 0 ) {
                        // Short-circuit: checkOverrideArguments runs only for structured
                        // templates, and it records its own errors. The block below only does work
                        // for valued templates.
                        if ( parameterTemplate.isValued() ||
                             !checkOverrideArguments( parameter, osr, template, parameterTemplate ) ) {
                            if ( parameterTemplate.isValued() ) {
                                if ( !( (NdValuedTemplate) parameterTemplate ).valueIsTemplateReference() ) {
                                    // Make sure no argument has a target
                                    int startErrors = m_errors.size();
                                    for ( int j = 0; j < osr.length; j++ ) {
                                        if ( osr[j].getTarget() != null ) {
                                            String location = TemplateLocationNames.describeTemplate( template );
                                            addError( parameter, new NdTemplateException(
                                                NdStrings.format3( "InvalidOverrideTarget",
                                                                   osr[j].getName(),
                                                                   parameter.getNameForErrorMessage(),
                                                                   location ) ) );
                                        }
                                    }
                                    if ( startErrors != m_errors.size() ) {
                                        continue;
                                    }
                                }

                                for ( int j = 0; j < osr.length; j++ ) {
                                    propagateDynamicArg( osr[j], parameter );
                                }
                            }
                        }
                    }
                } catch ( NdInvalidTemplateException e ) {
                    // If the template is invalid, then report the error.
                    addError( parameter, e );
                    continue;
                } catch ( NdNullTemplateReferenceException e ) {
                    // Attach the parameter whose template reference is null.
                    e.setParameter( parameter );
                    addError( parameter, e );
                    continue;
                } catch ( NdTemplateException e ) {
                    addError( parameter, e );
                    continue;
                }

                // parameterTemplate is always assigned here, because every catch above continues.
                // Only valued templates with override arguments get the per-argument checks.
                if ( osr.length != 0 && parameterTemplate.isValued() ) {
                    NdValuedTemplate vt = (NdValuedTemplate) parameterTemplate;
                    NdTemplateValueProvider provider;
                    try {
                        provider = getValueProvider( vt );
                    } catch( NdTemplateException e ) {
                        m_errorParameters.addElement( parameter );
                        m_errors.addElement( e );
                        continue;
                    }
                    // Without argument info from the provider, only dynamic arguments are checked.
                    // The single, multi and repeat checks all need descriptors.
                    NdProviderArgInfo argInfo = provider instanceof NdProviderArgInfo
                                                          ? (NdProviderArgInfo) provider : null;
                    // Duplicate detection is per parameter, so the same name under two different
                    // parameters is allowed.
                    m_seenOverrideNames.clear();
                    for ( int j = 0; osr != null && j < osr.length; j++ ) {
                        NdProviderArg arg = osr[j];
                        String argName = arg.getName();
                        // A missing descriptor surfaces as a NullPointerException and an
                        // unsupported argument as NdUnsupportedProviderArgException. Both skip the
                        // remaining checks for this argument without an error, including the
                        // repeat check.
                        try {
                            if ( arg.isSingleValue() ) {
                                if ( arg.isDynamic() ) {
                                    // The index lets a single value that is converted to a list
                                    // replace the argument in the same slot of the parameter.
                                    processSingleDynamicArg( template, parameter,
                                                             (NdProviderDynamicArg) arg, j, argInfo );
                                } else if ( argInfo != null &&
                                            !argInfo.getDescriptor( argName ).isSingleValue() ) {
                                    throw new NdTemplateException(
                                        NdStrings.format3(
                                            "OverrideArgNotSingleValue",
                                            argName, parameter.getNameForErrorMessage(),
                                            TemplateLocationNames.describeTemplate( template ) ) );
                                }
                            } else if ( arg.isMultiValue() ) {
                                if ( arg.isDynamic() ) {
                                    processMultiDynamicArg( template, parameter,
                                                            (NdProviderDynamicMultiArg) arg );
                                } else if ( argInfo != null
                                            && !argInfo.getDescriptor(
                                    argName ).isMultiValue() ) {
                                    throw new NdTemplateException(
                                        NdStrings.format3( "OverrideArgNotMultiValue",
                                                           argName, parameter.getNameForErrorMessage(), TemplateLocationNames.describeTemplate( template ) ) );
                                }
                            }
                            if ( argInfo != null &&
                                 !argInfo.getDescriptor( argName ).isRepeatable() ) {
                                if ( null != m_seenOverrideNames.get( argName ) ) {
                                    throw new NdTemplateException(
                                        NdStrings.format3(
                                            "OverrideArgNotRepeatable", argName,
                                            parameter.getNameForErrorMessage(), 
                                            TemplateLocationNames.describeTemplate( template ) ) );
                                }
                                // Recorded after the check, so the first occurrence passes and the
                                // second one fails. Only names that are not repeatable are
                                // tracked.
                                m_seenOverrideNames.put( argName, argName );
                            }
                        } catch ( NullPointerException e ) {
                            // The custom provider did not supply descriptor.
                        } catch ( NdUnsupportedProviderArgException e ) {
                        } catch ( NdTemplateException e ) {
                            addError( parameter, e );
                        }
                    }
                }
            }

            // Check content sections.
            NdContentSection[] sections = template.getContentSections();
            for ( int i = 0; i < sections.length; i++ ) {
                try {
                    // Content section errors are charged to the template, not to a parameter.
                    new ContentValidator( sections[i] ).validateSection();
                } catch ( NdContentNodesException cne ) {
                    addError( template, new NdTemplateException( cne,
                                                                 NdStrings.format2(
                        "ErrorInContentSection", sections[i].getSectionName(),
                        TemplateLocationNames.describeTemplate( template ) ) ) );
                }
            }

            NdTemplate[] templates = template.getTemplates();
            for ( int i = 0; i < templates.length; i++ ) {
                // Children are validated after this template's own parameters and sections, and
                // they add to the same error lists.
                templates[i].accept( this );
            }
        }

        /** Registers a dynamic argument with each template argument it references. */
        private void propagateDynamicArg( NdProviderArg arg,
                                          NdAbstractParameter parameter ) throws NdTemplateException {
            if ( arg.isDynamic() ) {
                NdProviderDynamicArg ddarg = (NdProviderDynamicArg) arg;
                NdTemplate argTemplate = parameter.getContainingTemplate();
                NdAbstractParameter[] sourceParams =
                    resolveDynamicArgParameters( ddarg, argTemplate );
                for ( int j = 0; j < sourceParams.length; j++ ) {
                    // Sources that are not template arguments are skipped without an error.
                    if ( sourceParams[j].isTemplateArgument() ) {
                        // The source param is a template argument so register
                        //  this arg with the template that has the source param.
                        registerTemplateArgument( sourceParams[j], ddarg );
                    }
                }
            }
        }

        /**
         Resolves the parameters that the reference of a dynamic argument
         points to; throws if the path is empty or matches nothing.
         */
        private NdAbstractParameter[] resolveDynamicArgParameters( NdProviderDynamicArg dinfo,
                                                                   NdTemplate contextTemplate ) throws NdTemplateException {
            String arg = dinfo.getReference();
            TemplatePath[] args = TemplatePath.parse( arg, null, getReferenceFactory() );
            NdTemplate rootTemplate = contextTemplate;
            // Absolute references start at the root; relative ones start at the given template.
            if ( !dinfo.isRelative() ) {
                rootTemplate = rootTemplate.getRootTemplate();
            }
            if ( args.length == 0 ) {
                throw new NdTemplateException(
                    NdStrings.format4( "InvalidParameterPath",
                                       dinfo.getReference(), dinfo.getName(),
                                       dinfo.getTemplateParameter().getNameForErrorMessage(),
                                       rootTemplate.getFullNameForErrorMessage() ) );
            }

            NdAbstractParameter[] sourceParams = rootTemplate.lookupParametersByPath( args );
            // An empty path and a path matching nothing produce the same message.
            if ( sourceParams.length == 0 ) {
                throw new NdTemplateException( NdStrings.format4(
                    "InvalidParameterPath", dinfo.getReference(), dinfo.getName(),
                    dinfo.getTemplateParameter().getNameForErrorMessage(),
                    rootTemplate.getFullNameForErrorMessage() ) );
            }
            return sourceParams;
        }

        /**
         Returns true if an error occurred for some parameter.
         */
        private boolean checkOverrideArguments( NdAbstractParameter containingParameter,
                                                NdProviderArg[] osr,
                                                NdTemplate containingTemplate,
                                                NdTemplate overriddenTemplate ) throws
            NdTemplateException, NdInvalidTemplateException {
            int startErrors = m_errors.size();

            // Validate that each target reference has not already been overridden.
            //  Also check any dynamic arguments that are used in the
            //  process.
            int args = osr.length;
            // Odd capacity from the argument count: 3 arguments give 3, 4 give 5, 5 give 5.
            int mapSize = args / 2 * 2 + 1;
            NdHashMap nameToParamMap = new NdHashMap( mapSize, 1.0f );
            for ( int j = 0; j < args; j++ ) {
                // Keyed by full name. A second override with the same full name finds the cached
                // parameter and goes to the repeatable check instead of a new lookup.
                String pname = osr[j].getFullName();
                NdAbstractParameter targetParam =
                    (NdAbstractParameter) nameToParamMap.get( pname );

                if ( targetParam == null ) {
                    targetParam = overriddenTemplate.lookupParameterForArg( osr[j] );
                    if ( targetParam == null ) {
                        m_errorParameters.addElement( containingParameter );
                        m_errors.addElement(
                            new NdTemplateException( NdStrings.format4(
                                "TargetDoesNotContainParameter",
                                targetOrTemplateName( osr[j], overriddenTemplate ),
                                containingParameter.getNameForErrorMessage(),
                                TemplateLocationNames.describeTemplate( containingTemplate ),
                                osr[j].getName() ) ) );
                    } else if ( !targetParam.isTemplateArgument() ) {
                        m_errorParameters.addElement( containingParameter );
                        m_errors.addElement(
                            new NdTemplateException( NdStrings.format3(
                                "InvalidParamReference",
                                containingParameter.getNameForErrorMessage(),
                                TemplateLocationNames.describeTemplate( containingTemplate ),
                                targetOrTemplateName( osr[j], overriddenTemplate ) ) ) );
                    } else {
                        // Only valid template arguments are cached, so an invalid name is looked
                        // up and reported again for each occurrence.
                        nameToParamMap.put( pname, targetParam );
                    }
                } else {
                    // The cast relies on the map holding only template arguments, which are
                    // treated as structured template arguments here.
                    NdStructuredTemplateArgument sta = (NdStructuredTemplateArgument) targetParam;
                    if ( !sta.isRepeatable() ) {
                        m_errorParameters.addElement( containingParameter );
                        m_errors.addElement( new NdTemplateException( NdStrings.format4(
                            "MoreThanOneOverrideForSTA",
                            targetParam.getNameForErrorMessage(),
                            targetOrTemplateName( osr[j], overriddenTemplate ),
                            containingParameter.getNameForErrorMessage(),
                            TemplateLocationNames.describeTemplate( containingTemplate ) ) ) );
                    }
                }

                // Dynamic arguments are resolved even if the target lookup above failed. A bad
                // reference throws out of this method and skips the remaining arguments; the catch
                // in visit reports it.
                if ( osr[j].isDynamic() ) {
                    NdProviderDynamicArg dyArg = (NdProviderDynamicArg) osr[j];
                    // Get the source parameter(s) so we can remember them
                    NdAbstractParameter[] sourceParams =
                        resolveDynamicArgParameters( dyArg, containingTemplate );
                    // A single-value argument registers with each source parameter directly. A
                    // multi-value argument registers with the valued, non-reference parameters
                    // inside each structured source template, and valued source templates are
                    // skipped.
                    if ( !dyArg.isMultiValue() ) {
                        for ( int k = 0; k < sourceParams.length; k++ ) {
                            registerTemplateArgument( sourceParams[k], dyArg );
                        }
                    } else {

                        // For a multi-value argument, register it with every
                        //  valued parameter of each structured source template.

                        for ( int k = 0; k < sourceParams.length; k++ ) {
                            NdTemplate argTemplate = sourceParams[k].getTemplate();
                            if ( !argTemplate.isValued() ) {
                                NdAbstractParameter[] argParams = ( (NdStructuredTemplate) argTemplate
                                                                                     ).getParameters();
                                for ( int ii = 0; ii < argParams.length; ii++ ) {
                                    NdTemplate pTemplate = argParams[ii].getTemplate();
                                    if ( pTemplate.isValued() &&
                                         !pTemplate.valueIsTemplateReference() ) {
                                        registerTemplateArgument( argParams[ii], dyArg );
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // True means this call added at least one error.
            return ( startErrors != m_errors.size() );
        }

        /** Returns the argument's target, or the template's description if it has none. */
        private String targetOrTemplateName( NdProviderArg arg, NdTemplate template ) {
            String targetName = arg.getTarget();
            if ( null == targetName ) {
                targetName = TemplateLocationNames.describeTemplate( template );
            }
            return targetName;
        }

        /** Resolves a single-value dynamic argument and records it for each valued target. */
        private void processSingleDynamicArg( NdStructuredTemplate containingTemplate,
                                              NdAbstractParameter containingParameter,
                                              NdProviderDynamicArg dynamicArg,
                                              int index, NdProviderArgInfo argInfo ) throws NdTemplateException {
            // The descriptor decides the shape. A single dynamic argument whose descriptor is
            // list-valued is wrapped as a list argument and written back, and the wrapped one is
            // what gets resolved and recorded. The cast assumes single dynamic arguments are
            // NdProviderDynamicSingleArg.
            if ( argInfo != null &&
                 argInfo.getDescriptor( dynamicArg.getName() )
                        .isListValue() ) {
                // Convert a single value to a list value.
                dynamicArg = new NdProviderDynamicListArg( (NdProviderDynamicSingleArg) dynamicArg );
                // Store the converted argument on the parameter.
                containingParameter.setOverrideArgumentAt(dynamicArg, index);
            }
            try {
                resolveDynamicReference( containingTemplate, dynamicArg );
            } catch ( NdTemplateException lie ) {
                throw new NdTemplateException( lie, NdStrings.format3(
                    "BadDynamicArgReference",
                    dynamicArg.getName(), containingParameter.getNameForErrorMessage(),
                    TemplateLocationNames.describeTemplate( containingTemplate ) ) );
            }
            // The first target that is not valued throws. Dependencies already recorded for
            // earlier targets in this loop remain recorded.
            for ( int k = 0, len = m_targetParameters.size(); k < len; k++ ) {
                // Check that the target is valued.
                if ( !( (NdTemplate) m_targetTemplates.elementAt( k ) ).isValued() ) {
                    // This exception will be shipped as an errorParameter
                    throw new NdTemplateException(
                        NdStrings.format1( "ParameterReferenceNotValued", dynamicArg.getReference() ) );
                }
                recordDynamicArg( containingParameter, (NdAbstractParameter) m_targetParameters.elementAt( k ),
                                  dynamicArg,
                                  (NdAbstractParameter[]) m_targetPaths.elementAt( k ) );
            }
        }

        /** Resolves a multi-value dynamic argument and checks its parameter mappings. */
        private void processMultiDynamicArg( NdStructuredTemplate containingTemplate,
                                             NdAbstractParameter containingParameter,
                                             NdProviderDynamicMultiArg dynamicMultiArg )
            throws NdTemplateException {
            try {
                resolveDynamicReference( containingTemplate, dynamicMultiArg );
            } catch ( NdTemplateException lie ) {
                throw new NdTemplateException( lie, NdStrings.format3(
                    "BadDynamicArgReference",
                    dynamicMultiArg.getName(), containingParameter.getNameForErrorMessage(),
                    TemplateLocationNames.describeTemplate( containingTemplate ) ) );
            }
            for ( int k = 0, len = m_targetParameters.size(); k < len; k++ ) {
                NdTemplate target = (NdTemplate) m_targetTemplates.elementAt( k );
                // A multi-value argument needs structured targets, because its mappings name
                // parameters inside them.
                if ( target.isValued() ) {
                    // This exception will be shipped as an errorParameter
                    throw new NdTemplateException(
                        NdStrings.format1( "ParameterReferenceNotStructured",
                                           dynamicMultiArg.getReference() ) );
                }

                // Check that the remap clauses are valid.
                NdParameterMapping[] mappings = dynamicMultiArg.getMappings();
                for ( int j = 0; j < mappings.length; j++ ) {
                    resolveMappedParameter( target, containingTemplate, containingParameter,
                                            dynamicMultiArg, mappings[j],
                                            (NdAbstractParameter[]) m_targetPaths.elementAt( k ) );
                }
            }
        }

        /** Checks one parameter mapping and records the mapped parameter as a target. */
        private void resolveMappedParameter( NdTemplate targetTemplate,
                                             NdTemplate containingTemplate,
                                             NdAbstractParameter
                                                     containingParameter,
                                             NdProviderDynamicArg dynamicArg,
                                             NdParameterMapping
                                                     mapping,
                                             NdAbstractParameter[]
                                                     targetPath ) {
            // Mapping errors are added rather than thrown, so every mapping of every target is
            // checked.
            NdAbstractParameter targetParameter =
                targetTemplate.lookupParameter( mapping.getParameterName() );
            if ( targetParameter == null ) {
                addError( targetTemplate,
                          new NdTemplateException( NdStrings.format3(
                                  "UnableToLocateReferencedParam",
                                  mapping.getParameterName(),
                                  TemplateLocationNames.describeTemplate( targetTemplate ),
                                  TemplateLocationNames.describeTemplate( containingTemplate ) ) ) );
            } else {
                if ( targetParameter.isList() && dynamicArg.isMultiValue() ) {
                    addError( targetParameter, new NdTemplateException(
                        NdStrings.format2( "ParameterCannotSupplyValueBecauseList",
                                           targetParameter.getNameForErrorMessage(),
                                           mapping.getArgName() ) ) );
                } else if ( !targetParameter.isInstantiable() && dynamicArg.isMultiValue() ) {
                    addError( targetParameter, new NdTemplateException(
                        NdStrings.format2(
                            "ParameterCannotSupplyValueBecauseNonInstantiable",
                            targetParameter.getNameForErrorMessage(),
                            mapping.getArgName() ) ) );
                } else {
                    // Extends the path to the mapped parameter in a new array, leaving the path
                    // stored in m_targetPaths unchanged. For example, a path of two parameters
                    // becomes three.
                    NdAbstractParameter[] aPath = new NdAbstractParameter[targetPath.length + 1];
                    System.arraycopy( targetPath, 0, aPath, 0, targetPath.length );
                    aPath[targetPath.length] = targetParameter;
                    recordDynamicArg( containingParameter, targetParameter, dynamicArg, aPath );
                }
            }
        }

        /**
         Resolves the parameter(s) referenced in a dynamic
         argument and makes sure it resolves or else throws an exception.
         Fills in targetParameters, targetTemplates and targetPaths.
         */
        private void resolveDynamicReference( NdStructuredTemplate containingTemplate, NdProviderDynamicArg dynamicArg ) throws NdTemplateException {

            String dynamicPathString = dynamicArg.getReference();
            TemplatePath[] paths = TemplatePath.parse( dynamicPathString, null, getReferenceFactory() );
            if ( paths.length == 0 ) {
                throw new NdTemplateException(
                    NdStrings.getString( "NullDynamicArgReference" ) );
            }

            // One slot per path element. walkPath fills it in order and stores this same array as
            // the target path, so it must not be reused for another resolution.
            NdAbstractParameter[] params = new NdAbstractParameter[paths.length];
            NdTemplate startingTemplate;
            if ( dynamicArg.isRelative() ) {
                startingTemplate = containingTemplate;
            } else {
                startingTemplate = containingTemplate.getRootTemplate();
            }

            // Walk the path and rebuild path errors as template exceptions.

            m_targetParameters = new Vector();
            m_targetTemplates = new Vector();
            m_targetPaths = new Vector();

            try {
                walkPath( 0, paths, startingTemplate, params, false );
            } catch ( NdInvalidPathElementException e ) {
                throw new NdTemplateException( TemplatePath.formatError( dynamicPathString, e ) );
            } catch ( NdTemplateInvalidPathException e ) {
                throw new NdTemplateException( NdStrings.format2(
                    "NoTemplateSupportsPath", e.getSubPath(), e.getPath() ) );
            }

        }

        /**
         Sub method of resolveDynamicReference.
         */
        private void walkPath( int level, TemplatePath[] paths, NdTemplate currentTemplate,
                               NdAbstractParameter[] params, boolean directFound ) throws NdTemplateException,
                                                                                          NdInvalidPathElementException {
            boolean direct = directFound;
            NdTemplate template = currentTemplate;
            for ( int i = level; i < paths.length; i++ ) {
                // Only a direct previous element can stop the walk, and this reads params[i - 1].
                // When directFound is true, the caller must therefore start at a level of at least
                // 1.
                if ( direct ) {
                    if ( template.supportsParameter( params[i - 1] ) ) {
                        // The target cannot be determined here,
                        // so return without adding anything.
                        return;
                    }
                }

                // The parameter is looked up in the current template before descending, so
                // params[i] belongs to the template reached after i steps.
                params[i] = paths[i].lookup( template );
                template = paths[i].resolveTemplate( template );
                direct = paths[i].isDirect();
            }

            // The last path element is the target. The template stored with it is the one that
            // element resolves to, which callers test for being valued or structured.
            m_targetParameters.addElement( params[params.length - 1] );
            m_targetTemplates.addElement( template );
            m_targetPaths.addElement( params );
        }

        // The visitor interface
        //  requires that all the methods be implemented

        public void visit( NdTemplateParameter parameterTemplate ) {
        }

        /**
         * Leaf templates need no checks of their own. Validating a valued root template therefore
         * reports no errors.
         */
        public void visit( NdTemplateParameterList parameterTemplate ) {
        }

        public void visit( NdNonInstantiableParameter parameterTemplate ) {
        }

        public void visit( NdValuedTemplate template ) {
        }
    } // End of validity checker

}
