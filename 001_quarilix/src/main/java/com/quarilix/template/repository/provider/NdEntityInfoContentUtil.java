/*
 * Static helpers that read an entity's type and name from a prototype content element through a
 * caller-supplied NamedContentExtractor. getEntityType tries three lookups in fixed order: "type"
 * with array and association tags excluded, then "array", then "association". It formats the first
 * hit with ContentTypeSpecs. getEntityName returns the text of the first "name" content. Both
 * return null when nothing matches.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdTypeParsingException;
import com.quarilix.template.engine.ContentTypeSpecs;
import com.quarilix.template.engine.NamedContentExtractor;

class NdEntityInfoContentUtil
{
private NdEntityInfoContentUtil()
{
  super();
}

/**
 * Retrieves entity type from entity instantiation element
 */
public static String getEntityType(NdContentElement prototypeElement,
                                   NamedContentExtractor extractor)
{
  String type = null;
  // Exclusions for the first lookup only; array and association contents are tried separately as
  // the later fallbacks.
  String[] excludedTags = new String[]
    {
    "array",
    "association"
    };

  try
  {
    NdNamedContent[] namedContents =
      extractor.findNamedContentsExcluding(prototypeElement,
                                                "type",
                                                excludedTags);
    // entity element
    if (namedContents.length != 0)
    {
      // Only the first match is formatted; any further matches are ignored.
      type = ContentTypeSpecs.formatSpec(namedContents[0]);
    }
    else
    {
      // array element of entity type
      namedContents = extractor.findNamedContents(prototypeElement,
                                                       "array");
      if (namedContents.length != 0)
      {
        type = ContentTypeSpecs.formatSpec(namedContents[0]);
      }
      else
      {
        // association element of entity type
        namedContents = extractor.findNamedContents(prototypeElement,
                                                         "association");
        if (namedContents.length != 0)
        {
          type = ContentTypeSpecs.formatSpec(namedContents[0]);
        }
      }
    }
  }
  // no parsable content found: there is no type to extract
  catch (NdTypeParsingException ex)
  {
    // A parse failure anywhere in the lookups gives null, the same result as finding no content.
    type = null;
  }
  return type;
}

/**
 * Retrieves entity name from instantiation
 */
public static String getEntityName(NdContentElement prototypeElement,
                                   NamedContentExtractor extractor)
{
  // With an empty exclusion list any "name" content qualifies; with none found, null is returned.
  String name = null;
  // extract instance name
  NdNamedContent[] namedContents =
    extractor.findNamedContentsExcluding(prototypeElement,
                                              "name", new
                                              String[]
                                              {}
                                              );
  // entity element
  if (namedContents.length != 0)
  {
    name =
      extractor.extractText(namedContents[0]);
  }
  return name;
}
}
