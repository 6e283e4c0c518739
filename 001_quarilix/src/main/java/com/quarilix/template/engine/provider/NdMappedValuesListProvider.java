/*
 * Holds an ordered list of key/info pairs set through design arguments and offers the keys as the
 * allowed values of a constrained list. getArgumentDescriptors describes one repeatable "entry"
 * argument with keyValue and infoValue sub-arguments. setArgs turns each supplied entry into a
 * MappedEntry and appends it to the per-instance list, and reset empties that list. The three
 * allowed-value getters all return the same key array, and getInfoValue looks up the info paired
 * with a given key.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdTemplateException;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Provider of a list of key values, each mapped to an info value.
 */
 
public class NdMappedValuesListProvider
	extends NdDefaultConstrainedListProvider
	implements NdDesignProvider {

	public static final String ARG_ENTRY = "entry";

	public static final String SUBARG_KEYVAL = "keyValue";
	public static final String SUBARG_INFOVAL = "infoValue";

	/**
	 * Each instance keeps its own list. reset or setArgs changes only what this instance sees.
	 */
	private ArrayList entries = new ArrayList();

	public void reset(NdProviderContext designContext)
		throws NdTemplateException {
		super.reset(designContext);
		// Clears the list of this instance only.
		entries.clear();
	}

	public String[] getAllowedInstantiationValues(NdProviderContext runContext)
		throws NdTemplateException {
		return getKeyValues();
	}

	public Object[] getAllowedDisplayValues(NdProviderContext runContext)
		throws NdTemplateException {
		return getKeyValues();
	}

	public Object[] getAllowedJavaValues(NdProviderContext runContext)
		throws NdTemplateException {
		return getKeyValues();
	}

	/**
	 * Copies keys in insertion order, so the array length equals the number of entries. Duplicate
	 * keys are kept, and an entry built without a keyValue sub-arg contributes null.
	 */
	private String[] getKeyValues() {
		String[] keyValues = new String[entries.size()];
		Iterator iter = entries.iterator();
		int i=0;
		while(iter.hasNext()) {
			keyValues[i++] = ((MappedEntry)iter.next()).getKeyValue();
		}
		
		return keyValues;
	}

	/**
	 * Appends to the list and never clears it, so calling this twice without reset keeps
	 * both sets of entries. Null or empty args change nothing, and args not named "entry" are
	 * ignored.
	 */
	public void setArgs(NdProviderContext designContext, NdProviderStaticArg[] args)
		throws NdTemplateException {
		boolean bProcess = (args != null && args.length > 0);
		if (bProcess) {
			for (int i=0; i<args.length; i++) {
				if (ARG_ENTRY.equals(args[i].getName())) {
					NdProviderStaticSingleArg argVals[] = args[i].getMultiValue( );
					// Both start as null for each entry, so a missing sub-arg leaves that side of
					// the pair null rather than the empty-string default of the MappedEntry field.
					String keyVal=null;
					String inVal=null;	
					for (int j=0; j<argVals.length; j++) {
						// Sub-arg names are matched ignoring case, and if one name appears twice
						// the later value wins. Example: sub-args "KEYVALUE"="A" and
						// "infoValue"="x" add the pair A→x.
						if (argVals[j].getName().equalsIgnoreCase(SUBARG_KEYVAL)) {
							keyVal = argVals[j].getValue();
						} else if (argVals[j].getName().equalsIgnoreCase(SUBARG_INFOVAL)) {
							inVal = argVals[j].getValue();
						}
					}
					// One MappedEntry is added for each "entry" arg, even when neither sub-arg was
					// found in it.
					entries.add(new MappedEntry(keyVal, inVal));
				} 
			}
		}

	}

	public String getProviderType(NdProviderContext designContext)
		throws NdTemplateException {
		return "Mapped Values List Provider";
	}

	public String getDisplayName(NdProviderContext designContext)
		throws NdTemplateException {
		return NdStrings.getString("MappedValuesListProviderDisplayName");
	}

	public String getDescription(NdProviderContext designContext)
		throws NdTemplateException {
		return NdStrings.getString("MappedValuesListProviderDescription");
	}

	public String getDisplayKey(NdProviderContext providerContext)
		throws NdTemplateException {
		return "CustomProvider";
	}

	/**
	 * Builds new descriptor objects on each call. The sub-argument names are the same constants
	 * that setArgs reads, so renaming one side without the other would make setArgs skip those
	 * values.
	 */
	public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext designContext)
		throws NdTemplateException {

		NdDesignProviderTypedArg keyArg = new NdDesignProviderTypedArg(SUBARG_KEYVAL);
		keyArg.setDisplayName(NdStrings.getString("MappedValuesListProviderKeyValue"));
		keyArg.setDescription(NdStrings.getString("MappedValuesListProviderKeyValue"));
		keyArg.setType(5);
		keyArg.setDefaultValue("");

		NdDesignProviderTypedArg infoArg = new NdDesignProviderTypedArg(SUBARG_INFOVAL );
		infoArg.setDisplayName(NdStrings.getString("MappedValuesListProviderInfoValue"));
		infoArg.setDescription(NdStrings.getString("MappedValuesListProviderInfoValue"));
		infoArg.setType(5);
		infoArg.setDefaultValue("");

		// setMultiple(true) lets the designer add several entries, and each one reaches setArgs as
		// a separate arg named "entry".
		NdDesignProviderMultiArg entryArg = new NdDesignProviderMultiArg(ARG_ENTRY);
		entryArg.setDisplayKey("Value");
		entryArg.setDisplayName( NdStrings.getString("ListElementArgDisplayName") );
		entryArg.setNewCmdName( NdStrings.getString("NewListElementArgDisplayName") );
		entryArg.setDescription(NdStrings.getString("ListElementArgDescription") );
		entryArg.setGroup("Entry");
		entryArg.setMultiple(true);
		
		entryArg.setArgumentDescriptors(new NdDesignProviderArg[] {keyArg, infoArg});

		return new NdDesignProviderArg[] {entryArg};
	}

	/**
	 * Returns the info of the first entry whose key equals keyVal, so with duplicate keys the
	 * later entries are never reached. A null key or no match returns null. Example: entries A→x
	 * and A→y give "x" for "A".
	 */
	public String getInfoValue(String keyVal ) {
		String infoVal = null;
		MappedEntry mappedEntry = null;
		if (keyVal != null) {
			Iterator iter = entries.iterator();
			while(iter.hasNext()) {
				mappedEntry = (MappedEntry)iter.next();
				if (keyVal.equals(mappedEntry.getKeyValue())) {
					infoVal = mappedEntry.getInfoValue();
					break;
				}
			}
		} 

		return infoVal;
		
	}

	/**
	 * The constructor always overwrites the field initialisers and stores the given values as they
	 * are, including null.
	 */
	private static class MappedEntry {
		private String keyValue="";
		private String infoValue="";

		MappedEntry(String k, String i) {
			keyValue = k;
			infoValue= i;
		}

		public String getKeyValue() {
			return keyValue;

		}

		public String getInfoValue() {
			return infoValue;
		}
	}

}
