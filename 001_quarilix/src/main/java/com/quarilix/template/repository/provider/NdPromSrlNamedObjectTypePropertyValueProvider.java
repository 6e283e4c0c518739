/*
 * Computes the allowed values for a template argument by reading one member of a rule-language
 * class or reason code list in a repository project. getAllowedInstantiationValues works from the
 * subproject, class, member and property state that reset and setArgs leave in the fields. It
 * extracts named objects and reason code lists from the resolved project and reads the requested
 * member from each one that matches the class. It then resolves the items the extractor could not
 * turn into entities through the template manager. NamedObjectContentFinder picks the matching
 * definitions and NamedObjectPropertyReader reads the property from each one's initializer. Values
 * from both passes come back in one array, extracted entities first.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdMissingAllowedValuesException;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.engine.NamedContentExtractor;
import com.quarilix.template.engine.provider.NdClassPropertiesProvider;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.engine.provider.NdDesignProviderSelectableArg;
import com.quarilix.template.engine.provider.NdDesignProviderSrlEntityArg;
import com.quarilix.template.engine.provider.NdNamedObjectInitializerSupport;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.deploy.NdPromDefaultEntityExtractor;
import com.quarilix.template.repository.deploy.NdPromEntityFilter;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlReasonCode;
import com.quarilix.template.repository.objects.rules.NdPromSrlReasonCodeList;
import com.quarilix.template.repository.objects.rules.SrlNodeFactory;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdHashMap;

import java.util.Enumeration;
import java.util.Vector;

public class NdPromSrlNamedObjectTypePropertyValueProvider extends NdClassPropertiesProvider
{
    /**
     * Descriptors for the four accepted argument names, looked up by getDescriptor; the static
     * block fills the map once and all instances share it.
     */
    private static NdHashMap argDescriptors12;


    public final static String ARG_MEMBER = "member";
    public final static String ARG_PROPERTY = "property";

    /**
     * Returned when no project can be resolved, so callers get a single empty choice rather than
     * an empty array.
     */
    private final static String EMPTY_VALUES[] = {""};

    private String subProject;
    /**
     * Set from the subproject argument when its value is empty; getAllowedInstantiationValues then
     * reports the argument through missingDynamicArgument with the stored reason.
     */
    private boolean subProjectNotAvailable;
    private NdTemplateException subProjectNotAvailableReason;

    /**
     * Class, member and property names are written only by setArgs, and only with non-empty
     * values, and reset does not clear them, so an earlier value stays until a new non-empty one
     * replaces it.
     */
    private String className;
    private String memberName;
    private String propertyName;


    static
    {
        argDescriptors12 = new NdHashMap(11, 1f);
        argDescriptors12.put("subproject", new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors12.put(ARG_MEMBER, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors12.put("class", new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
        argDescriptors12.put(ARG_PROPERTY, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, true));
    }


    public NdProviderArgDescriptor getDescriptor(String argName)
        throws NdTemplateException
    {
        // An unknown name raises NdUnsupportedProviderArgException, so this method never returns
        // null.
        NdProviderArgDescriptor descriptor = (NdProviderArgDescriptor) argDescriptors12.get(argName);
        if (descriptor == null)
        {
            throw new NdUnsupportedProviderArgException(
                NdStrings.formatWithTwo("InvalidArgumentName", argName, getClass().getName()));
        }
        return descriptor;
    }


    public void reset(NdProviderContext context) throws NdTemplateException
    {
        super.reset(context);
        subProject = null;
        subProjectNotAvailable = false;
        subProjectNotAvailableReason = null;
    }


    /**
     * Arguments with other names are ignored. For subproject, an empty or null value does not
     * clear an earlier subProject; it only records whether the argument was marked not available
     * and why.
     */
    public void setArgs(NdProviderContext context, NdProviderStaticArg[] args)
        throws NdTemplateException
    {
        for (int i = 0; i < args.length; i++)
        {
            String name = args[i].getName();
            String value = args[i].getValue();
            if (name.equals("subproject"))
            {
                if (value == null || value.length() == 0)
                {
                    subProjectNotAvailable = args[i].isNotAvailable();
                    subProjectNotAvailableReason = args[i].getNotAvailableReason();
                }
                else
                {
                    subProject = args[i].getValue();
                }
            }
            else
            if (name.equals(ARG_MEMBER))
            {
                // An empty member value is ignored and the previous member stays; class and
                // property below follow the same rule.
                if (value != null && value.length() != 0)
                {
                    memberName = value;
                }

            }

            else
            if (name.equals("class"))
            {
                if (value != null && value.length() != 0)
                {
                    className = value;
                }

            }
            else
            if (name.equals(ARG_PROPERTY))
            {
                if (value != null && value.length() != 0)
                {
                    propertyName = value;
                }
            }


        }
    }


    public String[] getAllowedInstantiationValues(NdProviderContext context)
        throws NdTemplateException
    {
        // These locals shadow the fields for the rest of the method and are also what the finder
        // and reader built later receive.
        String className = this.className;
        String memberName = this.memberName;
        String propertyName = this.propertyName;
        // matchingEntities holds extracted entities whose type or name equals className; values
        // gathers results from the extracted entities and then from the unextracted items.
        Vector matchingEntities = new Vector();
        Vector values = new Vector();

        if (subProjectNotAvailable)
        {
            missingDynamicArgument("subproject", context, subProjectNotAvailableReason);
        }

        NdPromProject promProject = NdPromProviderUtil.getPromProject(context);

        try
        {
            // The subproject is looked up only when it is non-empty and differs from the current
            // project's location string. Example: if the context project's location prints as "P"
            // and subproject is "P", no lookup happens and the context project is used.
            if (subProject != null && subProject.length() > 0 &&
                !promProject.getLocation().toString().equals(subProject))
            {
                promProject = NdPromProjectUtil.lookupSubProject(promProject, subProject);
            }

            // A null project, including a subproject that lookupSubProject could not find, gives a
            // single empty string as the only allowed value.
            if (promProject == null)
            {
                return EMPTY_VALUES;
            }

            NdRomSchemaManager manager = promProject.getRomConnectionContext().getSchemaManager();
            NdRomSchemaSupport support = new NdRomSchemaSupport(manager);
            NdPromDefaultEntityExtractor extractor = new NdPromDefaultEntityExtractor(support);
            // Items the extractor cannot turn into entities are kept so that the second pass over
            // getUnextractedItems can resolve them through templates.
            extractor.reportUnextractedItems();
            // Only entities whose type code is 13 or 34 pass the filter; no other entity type
            // reaches the matching loop.
            extractor.setFilter(new NdPromEntityFilter()
            {
                public boolean isEntityIncluded(NdPromEntity entity)
                {
                    int type = entity.getType();
                    return type == 13 || type == 34;
                }
            });
            NdPromEntity entities[] = extractor.extract(promProject);

            if (entities != null)
            {
                /**
                 * Keep the named objects of the requested class and the reason code list of that name
                 */
                for (int i = 0; i < entities.length; i++)
                {
                    // className is checked inside the loop, so a missing class is reported only
                    // when the project yields at least one entity; with none, the result holds
                    // only what the unextracted items produce.
                    if(className ==null)
                    {
                        missingArgument("class",context);
                    }
                    // Matching is an exact comparison between the string form of the generic type
                    // and className, or between a reason code list's name and className.
                    if (((entities[i] instanceof NdPromSrlNamedObject)&&
                        ((NdPromSrlNamedObject) entities[i]).getSrlGenericType().toString().equals(className))
                        || ((entities[i] instanceof NdPromSrlReasonCodeList) &&
                        ((NdPromSrlReasonCodeList) entities[i]).getName().equals(className)))
                    {
                        matchingEntities.addElement(entities[i]);
                    }

                }
            }

            // value is declared outside the loop and not reset for each entity, so an entity that
            // sets nothing appends the value left by the previous entity, or null for the first
            // one.
            String value = null;

            int size = matchingEntities.size();
            for (int i = 0; i < size; i++)
            {
                NdPromEntity entity = (NdPromEntity) matchingEntities.elementAt(i);
                if (entity instanceof NdPromSrlNamedObject)
                {        if(memberName== null)
                         {
                             missingArgument(ARG_MEMBER,context);
                         }
                    // For a named object the member is read as a constant through SrlNodeFactory;
                    // propertyName plays no part on this path.
                    value = SrlNodeFactory.getConstantValue(((NdPromSrlNamedObject) entity), memberName);
                }
                else if(entity instanceof NdPromSrlReasonCodeList)
                {
                       NdPromSrlReasonCode[] srlReasonCodes = ((NdPromSrlReasonCodeList)entity).getSrlReasonCodes();
                       if(srlReasonCodes != null)
                       {
                           // Every code whose name equals memberName is read, so when names repeat
                           // the last match decides value.
                           for(int j =0;j< srlReasonCodes.length;j++)
                           {
                                if(memberName== null)
                                {
                                 missingArgument(ARG_MEMBER,context);
                                }

                               if(srlReasonCodes[j].getName().equals(memberName))
                               {
                                   NdPromSrlReasonCode reasonCode = srlReasonCodes[j];

                                   // The recognized properties are code, message, name and rank;
                                   // any other name leaves value unchanged. Example: property
                                   // "rank" on a code whose rank number is 3 yields "3".
                                   if(propertyName == null) missingArgument(ARG_PROPERTY,context);
                                   else
                                   if(propertyName.equals("code")){
                                        value = reasonCode.getCode();

                                   } else
                                   if(propertyName.equals("message")){
                                        value = reasonCode.getMessage();

                                   }else
                                   if(propertyName.equals("name")){
                                       value = reasonCode.getName();

                                   }else
                                   if(propertyName.equals("rank")){
                                       value = Integer.toString(reasonCode.getRankNumber());

                                   }
                               }
                           }
                       }



                }

                // Exactly one element is appended for each matching entity, even when value is
                // null.
                values.addElement(value);
            }

            // Second pass: definitions not extracted as entities are resolved through templates
            // for the "srl" section and filtered by className, memberName and propertyName.
            NdPromItem items[] = extractor.getUnextractedItems();
            if (items != null)
            {
                ItemTemplateResolver resolver = new ItemTemplateResolver(context.getTemplateManager());
                for (int i = 0; i < items.length; i++)
                {
                    // A RuntimeException from one item aborts the whole call; any other exception
                    // makes that item contribute no values, and the loop moves on to the next
                    // item.
                    try
                    {
                        String moreValues[] = resolver.resolveItems(items[i], support,
                            new NamedObjectContentFinder(className, memberName,propertyName),
                            new NamedObjectPropertyReader(className, memberName,propertyName));
                        for (int j = 0; j < moreValues.length; j++)
                        {
                            values.addElement(moreValues[j]);
                        }
                    }
                    catch (RuntimeException ex)
                    {
                        // do not handle this one
                        throw ex;
                    }
                    catch (Exception ex)
                    {
                        ;
                    }
                }
            }
            // Result order is the extracted entities in extraction order, then each unextracted
            // item's values in turn.
            String allValues[] = new String[values.size()];
            values.copyInto(allValues);
            return allValues;
        }
        catch (NdRomException ex)
        {
            // Repository errors are reported as missing allowed values for the template element
            // currently being processed, with the original exception attached.
            throw new NdMissingAllowedValuesException(context.getCurrentElement(), ex);
        }

    }


    /**
     * Picks the named-object definitions in a template container whose type text equals className
     * or still holds a placeholder, and returns each one as a name, type and initializer triple.
     * equals compares all three names, so two finders built from the same arguments count as
     * equal.
     */
    private static class NamedObjectContentFinder implements DefinitionSource
    {
        private String className;
        private String memberName;
        private String propertyName;


        NamedObjectContentFinder(String className, String memberName, String propertyName)
        {
            this.className = className;
            this.memberName = memberName;
            this.propertyName = propertyName;
        }

        public String getSectionName()
        {
            return "srl";
        }


        public ResolvedDefinition[] findDefinitions(NdContentContainer container)
        {

            // An empty class name matches nothing.
            if (className.length() == 0)
            {
                return new ResolvedDefinition[0];
            }

            // Without a member name there is nothing to read, so no definitions are returned.
            if (memberName != null && memberName.length() != 0)
            {
                NamedContentExtractor extractor = new NamedContentExtractor();
                String names[] = {"named-object"};
                Enumeration enumeration = extractor.findContentsByName(container, names, null).elements();
                Vector outputVector = new Vector();
                while (enumeration.hasMoreElements())
                {
                    NdNamedContent items[] = (NdNamedContent[]) enumeration.nextElement();
                    for (int i = 0; i < items.length; i++)
                    {
						// Only the first type element is inspected; a named object without one is
						// skipped.
						NdNamedContent typeElems[] = extractor.findNamedContents(items[i], "type");

						if (typeElems.length != 0)
						{
							TextCollector collector = new TextCollector();
							try
							{
								// A template exception while collecting text is ignored, so the
								// comparison below uses whatever text was gathered before it.
								typeElems[0].accept(collector);
							}
							catch (NdTemplateException ex)
							{
								;
							}
							// A type holding a placeholder is accepted whatever its text, because
							// its real value is known only after resolution;
							// NamedObjectPropertyReader compares the resolved type with className
							// again.
							if (collector.isPlaceholderFound() || className.equals(collector.getText()))
							{
								NdNamedContent initElems[] = extractor.findNamedContents(items[i], "initializer");
								// Definitions without an initializer are dropped, since the
								// property value is read from it.
								if (initElems.length != 0)
								{
									NdNamedContent nameElems[] = extractor.findNamedContents(items[i], "name");
									// NamedObjectPropertyReader relies on this name, type,
									// initializer order when it reads elements 0, 1 and 2.
									NdNamedContent itemElems[] = {nameElems[0], typeElems[0], initElems[0]};
									outputVector.addElement(new ResolvedDefinition(itemElems));
								}

							}
						}
                    }
                }
                ResolvedDefinition newItems[] = new ResolvedDefinition[outputVector.size()];
                outputVector.copyInto(newItems);
                return newItems;
            }
            else
            {
                return new ResolvedDefinition[0];
            }

        }


        /**
         * Uses only className; finders that are equal by equals share className and therefore
         * share the hash.
         */
        public int hashCode()
        {
            return className.hashCode();
        }


		public boolean equals(Object obj)
		{
			if (obj == this)
			{
				return true;
			}
			else if (obj instanceof NamedObjectContentFinder)
			{
				NamedObjectContentFinder otherFinder = (NamedObjectContentFinder) obj;
				return NdBaseObject.areEqual(className, otherFinder.className) &&
						NdBaseObject.areEqual(memberName, otherFinder.memberName) &&
						NdBaseObject.areEqual(propertyName, otherFinder.propertyName);
			}
			else
			{
				return false;
			}
		}
    }


    /**
     * Reads the requested property from a name, type and initializer triple built by
     * NamedObjectContentFinder.
     */
    private static class NamedObjectPropertyReader implements EntityInfoProvider
    {

        private String className;
        private String memberName;
        private String propertyName;

        NamedObjectPropertyReader(String className, String memberName, String propertyName)
        {
            this.className = className;
            this.memberName = memberName;
            this.propertyName = propertyName;
        }


        public String getEntityInfo(ResolvedDefinition item, PlaceholderResolver resolver)
            throws NdTemplateException
        {
            NdNamedContent objectType = (NdNamedContent) item.getElementAt(1);
            // Checks the type again after placeholder resolution, so a triple accepted earlier
            // only because it held a placeholder is dropped unless it resolves to className.
            if (className.equals(resolver.extractText(objectType)))
            {
				String entityName = resolver.extractText((NdNamedContent)item.getElementAt(0));
				String initializerText = resolver.extractText((NdNamedContent) item.getElementAt(2));
				// Reading the property out of the initializer text is left to
				// NdNamedObjectInitializerSupport, keyed by the object's name, the member and the
				// property.
				return NdNamedObjectInitializerSupport.getNamedObjectPropertyValue(initializerText, entityName, memberName, propertyName);
            }

            // null marks a definition whose resolved type is not the requested class.
            return null;


        }


    }


	/**
	 * Describes the four arguments for design tools in the order subproject, class, member,
	 * property. Dependencies are declared along that chain: class on subproject, member on
	 * subproject and class, property on member.
	 */
	public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context)
		throws NdTemplateException
	{
		NdDesignProviderSelectableArg subprojectArgDesc = new NdDesignProviderSelectableArg("subproject");
		subprojectArgDesc.setDisplayName(NdStrings.getString("SubProjectArgDisplayName"));
		subprojectArgDesc.setDescription(NdStrings.getString("SubProjectArgDescription"));
		// Choices start empty and the default is the empty string, which setArgs treats as no
		// subproject, so the context project is used.
		subprojectArgDesc.setChoices(new String[0]);
		subprojectArgDesc.setDefaultValue("");

		NdDesignProviderSrlEntityArg classNameArgDesc = new NdDesignProviderSrlEntityArg("class");
		classNameArgDesc.setDisplayName(NdStrings.getString("ClassPropertyTypeTemplateArgDisplayName"));
		classNameArgDesc.setDescription(NdStrings.getString("ClassPropertyTypeTemplateArgDescription"));
		classNameArgDesc.setTypes(new String[] {"class",
                "resonCodelist"});
		classNameArgDesc.setDependentArgNames(new String[]{"subproject"});
		classNameArgDesc.setMandatory(true);

		NdDesignProviderSrlEntityArg memberArgDesc = new NdDesignProviderSrlEntityArg(ARG_MEMBER);
		memberArgDesc.setDisplayName(NdStrings.getString("NamedObjectMemberClassArgDisplayName"));
		memberArgDesc.setDescription(NdStrings.getString("NamedObjectMemberClassArgDescription"));
		memberArgDesc.setTypes(new String[]{"property",
                                            "resonCode"});
		memberArgDesc.setDependentArgNames(new String[]{"subproject", "class"});
		memberArgDesc.setMandatory(true);

		NdDesignProviderSrlEntityArg propertyArgDesc = new NdDesignProviderSrlEntityArg(ARG_PROPERTY);
		propertyArgDesc.setDisplayName(NdStrings.getString("ClassPropertyTypePropertyArgDisplayName"));
		propertyArgDesc.setDescription(NdStrings.getString("ClassPropertyTypePropertyArgDescription"));
        propertyArgDesc.setTypes(new String[]{"property"});
        propertyArgDesc.setDependentArgNames(new String[]{ARG_MEMBER});
		propertyArgDesc.setMandatory(true);

		return new NdDesignProviderArg[] {subprojectArgDesc, classNameArgDesc, memberArgDesc, propertyArgDesc};
	}

}
