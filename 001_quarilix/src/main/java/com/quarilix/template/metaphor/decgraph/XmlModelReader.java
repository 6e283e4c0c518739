package com.quarilix.template.metaphor.decgraph;

import com.quarilix.dynobj.NdDynObjClass;
import com.quarilix.dynobj.NdDynObjMethod;
import com.quarilix.dynobj.NdDynObjModel;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.NdDynObjProperty;
import com.quarilix.dynobj.xml.NdDynObjModelXMLException;
import com.quarilix.dynobj.xml.sax.NdDynObjModelXMLSAXFactory;
import com.quarilix.util.NdWrappedRuntimeException;

/**
 * Defines the method for reading a model into a dynamic object of a given
 * model's class, whatever it may be.
 */
public
class XmlModelReader
{// {{{
   /**
    * Read a model.
    * @param aNdvText the XML source of the model.
    */
   public NdDynObjObject readModel( String aNdvText )
   {// {{{
      NdDynObjModel model = null;
      NdDynObjModelXMLSAXFactory factory =
      new NdDynObjModelXMLSAXFactory();

      try
        {// {{{
           model =  factory.newDynObjectModelFromXML( aNdvText );
           // At least one root object is expected. Only NdDynObjModelXMLException is wrapped
           // below; other failures propagate unchanged. When the first root is FSML, any other
           // roots are not returned.
           NdDynObjObject[] temp = model.getDynObjObjects();
           // CASE ONE -- the first root object is an FSML object, so just
           // return that one.
           if ( temp[0].getDynObjClass().getName().equalsIgnoreCase( "FSML" ) )
          return temp[0];
           // CASE TWO -- otherwise generate one object encompassing all the
           // root objects.
           else
             {// {{{
            // One property per root object, named after its class, so a root of class STRATEGY is
            // found as property STRATEGY. These are plain, not indexed, properties, so loaders
            // take their single-value branch.
            NdDynObjProperty[] properties = new NdDynObjProperty[temp.length];
            for ( int i = 0; i < temp.length; i++ )
              properties[i] =
                   new NdDynObjProperty( 8,
                     temp[i].getDynObjClass().getName() );
            NdDynObjClass masterClass =
                new NdDynObjClass( model, null, "FSML",
                    properties, null,
                    new NdDynObjMethod[0] );
            NdDynObjObject cluster = new NdDynObjObject( masterClass );
            for ( int i = 0; i < temp.length; i++ )
                cluster.setPropertyValue(
                   temp[i].getDynObjClass().getName(),
                   temp[i] );
            return cluster;
             }// }}}
        }// }}}
      catch ( NdDynObjModelXMLException ex )
        {// {{{
           throw new NdWrappedRuntimeException( ex );
        }// }}}
   }// }}}

}// }}}
