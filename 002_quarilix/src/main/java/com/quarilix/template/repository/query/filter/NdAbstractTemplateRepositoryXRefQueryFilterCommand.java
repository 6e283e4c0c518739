package com.quarilix.template.repository.query.filter;

import com.quarilix.template.repository.objects.NdTemplateRepositoryElement;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlGenericType;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryResultItem;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryResultItemImpl;

import java.util.Vector;

/**
 * Base for filter commands. execute fixes the subject and scope, clears the results, runs
 * executeInternal if isValid agrees, then wraps foundElements into result items.
 */
public abstract class NdAbstractTemplateRepositoryXRefQueryFilterCommand implements NdTemplateRepositoryXRefQueryFilterCommand {

	/**
	 * Template Repository Query Filter Command classes can nest inside other classes.
	 * Therefore a root command can launch a subcommand. The parent command data structure
	 * follows that chain. Shared data such as query result items are held by parent commands.
	 * If a command is invoked and it references its parent, it will receive that parent's shared data.
	 */
	private Vector foundElements;
	private Object subject;
	private NdTemplateRepositoryElement scope;
	private NdAbstractTemplateRepositoryXRefQueryFilterCommand parentCommand;

	// Constants
	private final static String collectionName = "collection";
	private final static String systemName = "System";

public NdAbstractTemplateRepositoryXRefQueryFilterCommand(NdAbstractTemplateRepositoryXRefQueryFilterCommand aParentCommand) {
	
	parentCommand = aParentCommand;
	initQuery();
}
public NdAbstractTemplateRepositoryXRefQueryFilterCommand() {
	
	this(null);
}
/**
 * This will lookup an element in the document scope.
 */
protected Object lookupElement(String name)
	throws NdTemplateRepositoryQueryException {
	
	// scope is whatever the last execute or setScope set. Before either, it is null.
	return NdTemplateRepositoryQueryFilterCommandUtilities.lookupElement(name, scope);
}
/**
 * This will lookup an element given an SRL generic
 */
protected Object lookupElement(NdTemplateRepositorySrlGenericType srlGenericType)
	throws NdTemplateRepositoryQueryException {
	
	return NdTemplateRepositoryQueryFilterCommandUtilities.lookupElement(srlGenericType, scope);
}
protected Vector getFoundElements() {

	Vector retval = foundElements;
	// With a parent, the whole chain shares the root command's vector.
	if (parentCommand != null) {
		retval = parentCommand.getFoundElements();
	}
	return retval;
}
protected void initQuery() {

	foundElements = new Vector();
}
protected boolean isValid(Object aSubject, NdTemplateRepositoryElement aScope)
	throws NdTemplateRepositoryQueryException {

	return true;
}
protected abstract void executeInternal(Object aSubject, NdTemplateRepositoryElement aScope)
	throws NdTemplateRepositoryQueryException;
protected NdTemplateRepositoryQueryResultItem[] constructResultSet() {
	
	// Reads this command's own vector, not getFoundElements. A command with a parent therefore
	// gets an empty array here, because its elements went into the root's vector.
	int length = foundElements.size();
	NdTemplateRepositoryQueryResultItem[] retval = new NdTemplateRepositoryQueryResultItem[length];
	for (int i = 0; i < length; i++) {
		retval[i] = new NdTemplateRepositoryQueryResultItemImpl(foundElements.elementAt(i));
	}
	
	return retval;
}
protected void setSubject(Object aSubject) {

	subject = aSubject;
}
protected Object getSubject() {

	return subject;
}
protected void setScope(NdTemplateRepositoryElement aScope) {

	scope = aScope;
}
public NdTemplateRepositoryElement getScope() {

	return scope;
}
/**
 * Ok, here is the generic outline of how a query goes down.
 * Step 1: check the target object is valid
 * Step 2: execute
 * Step 3: construct results
 */
public NdTemplateRepositoryQueryResultItem[] execute(Object aSubject, NdTemplateRepositoryElement aScope)
	throws NdTemplateRepositoryQueryException {

	setSubject(aSubject);
	setScope(aScope);
	// Clearing on each call keeps results of an earlier execute out of this one. For a parent it
	// also empties the vector its children write into.
	initQuery();								// Initialise stuff
	// When the subject is rejected, the result is an empty array, never null.
	if (isValid(aSubject, aScope)) {
		executeInternal(aSubject, aScope);
	}
	return constructResultSet();
}
}
