/*
 * Base for repository entries that are also instantiations: each entry keeps its parent directory
 * and raw source text, and turns that text into its own instantiation content only when
 * instantiate() runs. setSourceText marks the entry stale. instantiate then parses the source in
 * the context of the repository reached through the parent directory and marks the entry current
 * again. Attributes are converted between the repository's entry-attribute form and the
 * template-repository form, and save hands the entry to its parent directory.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.template.engine.InstantiationParser;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInvalidInstantiationException;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.repository.base.NdTemplateRepositoryException;
import com.quarilix.template.repository.base.NdTemplateRepositoryVisitor;

abstract class RepositoryEntryBase extends NdInstantiation 
	implements NdTemplateRepositoryEntity, SourceTextHolder {
	private TemplateDirectory parentDirectory;
	private String source;
	/**
	 * True when the parsed content matches the stored source; it starts true because a new entry
	 * has no source to parse, and setSourceText clears it.
	 */
	private boolean upToDate;
	
	protected RepositoryEntryBase(String entryName,
		TemplateDirectory parentDirectory) throws NdTemplateRepositoryException {

		// The entry itself is later passed to the parser as the target of parseInContext, which
		// fills in its content.
		super(entryName, null);
		this.parentDirectory = parentDirectory;
		this.source = null;
		this.upToDate = true;
	}

	// Stores the source; it is parsed lazily by instantiate()
	public void setSourceText(String source) {
		this.source = source;
		this.upToDate = false;
	}

	public String getSourceText() {
		return (null);
	}

    /**
     * Parses only when stale. upToDate is set only after parseInContext returns, so a failed parse
     * leaves the entry stale and the next call tries again. Both parser exception types are
     * wrapped in NdTemplateRepositoryException.
     */
    protected final void instantiate() throws NdTemplateRepositoryException {
    	if (! upToDate) {
    		try {
    			InstantiationParser parser = new InstantiationParser();
        		NdRepository parentRepository = getRepository();
        		parser.parseInContext(source, parentRepository, this);
        		upToDate = true;
    		} catch (NdInvalidInstantiationException e) {
    			throw new NdTemplateRepositoryException(e);
    		} catch (NdTemplateException e) {
    			throw new NdTemplateRepositoryException(e);
    		}
    	}
    }

	public NdTemplateRepositoryDirectory getParentDirectory() {
		return (parentDirectory);
 	}

	/**
	 * The repository is reached only through the parent directory, so a null parentDirectory makes
	 * both this method and instantiate throw.
	 */
	protected NdRepository getRepository() {
		return (parentDirectory.getRepository());
	}

	public String getElementName() {
		return (getName());
	}

	/**
	 * Copies each entry attribute's id and value into a new array. When repositoryEntryAttributes
	 * returns null, an empty array is returned, so callers never receive null from this method.
	 */
	public NdTemplateRepositoryAttribute[] getAttributes() {
		NdRepositoryEntryAttribute[] rea =
			repositoryEntryAttributes();
		if (rea != null) {
			NdTemplateRepositoryAttribute[] result =
				new NdTemplateRepositoryAttribute[rea.length];
			for (int i=0; i < rea.length; i++) {
				result[i] =
					new NdTemplateRepositoryAttribute(rea[i].getAttbId(),
						rea[i].getAttbValue());
			}
			return (result);
		} else {
			return (new NdTemplateRepositoryAttribute[0]);
		}
	}

	/**
	 * Converts in the opposite direction and stores the whole array at once; a null argument
	 * throws when attributes.length is read.
	 */
	public void setAttributes(NdTemplateRepositoryAttribute[] attributes) {
		NdRepositoryEntryAttribute[] rea =
			new NdRepositoryEntryAttribute[attributes.length];
		for (int i=0; i < attributes.length; i++) {
			rea[i] = new NdRepositoryEntryAttribute(
				attributes[i].getName(), attributes[i].getValue());
		}
		storeRepositoryEntryAttributes(rea);
	}

	public NdTemplateRepositoryManagementProperty[] getManagementProperties() {
		return (null);
	}

	public void setManagementProperties(
		NdTemplateRepositoryManagementProperty[] properties) {
	}
	
    /**
     * Saving goes through the parent directory, which receives this entry.
     */
    public void save() throws NdTemplateRepositoryException {
        parentDirectory.saveElement(this);
    }
	
    public void accept(NdTemplateRepositoryVisitor visitor)
        throws NdTemplateRepositoryException {

        visitor.visit(this);
    }

}
