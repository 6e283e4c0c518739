package com.quarilix.repository.naming;

import com.quarilix.dynobj.NdDynObjConfigurationItem;
import com.quarilix.repository.config.NdAbstractRepositoryConfigItem;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.template.repository.NdRomProject;

/**
 *  Working set of a project location and the locations of items contained by it.
 *  Includes the ability to turn NdRomItems and NdRomProjects into project
 *  working sets.
 *  <p>
 *  This class implements {@link NdDynObjConfigurationItem NdDynObjConfigurationItem}
 *  in order to be used in dynamic object configurations.
 *
 *@see NdRepositoryWorkingSet
 *@see NdDynObjConfigurationItem
 */
public class NdProjectWorkingSet extends NdAbstractRepositoryConfigItem implements NdDynObjConfigurationItem
{
	/**
	 * Arrays are stored and returned by reference, not copied, so later changes show through in
	 * both directions.
	 */
	private String projectLocation;
	private String projectDisplayName;
	private String itemLocations[];

	/**
	 *  Creates an empty working set.
	 */
	public NdProjectWorkingSet()
	{
		// The display name stays null, and the item array starts empty rather than null.
		projectLocation = null;
		itemLocations = new String[0];
	}

	/**
	 *  Can be used to create a new working set.
	 *
	 *  @param project String representation of the root location of the project folder.
	 *  @param name Display name of the project.
	 *  @param items The item locations in this working set.
	 */
	public NdProjectWorkingSet(String project, String name, String items[])
	{
		projectLocation = project;
		projectDisplayName = name;
		// No checks are made here; null values are kept as given.
		itemLocations = items;
	}

	/**
	 *  Can be used to create a new working set.
	 *
	 *  @param projectFolder The project folder from which the new working set is made.
	 *  @param items The items in this working set.
	 */
	public NdProjectWorkingSet(NdRomProject projectFolder, NdRomItem items[])
		throws NdRomException
	{
		// The project location is kept as the toString form of the folder's location.
		this(projectFolder.getLocation().toString(), projectFolder.getDisplayName(), items);
	}

	/**
	 *  Can be used to create a new working set.
	 *
	 *  @param location String representation of the root location of the project folder.
	 *  @param displayName Display name of the project.
	 *  @param items The items in this working set.
	 */
	public NdProjectWorkingSet(String location, String displayName, NdRomItem items[])
	{
		projectLocation = location;
		projectDisplayName = displayName;
		// Locations are turned into strings once, here, so later changes to the items are not
		// reflected. An empty array gives an empty location list.
		itemLocations = new String[items.length];
		for(int i = 0; i < items.length; i++)
			itemLocations[i] = items[i].getLocation().toString();
	}

	/**
	 *  Always returns true.
	 *
	 *  @param context Ignored.
	 *  @return Always true.
	 */
	public boolean useInConfig(String context)
	{
		return true;
	}

	/**
	 *  The location string for our project folder.
	 *
	 *  @return Location string for our project folder.
	 */
	public String getProjectLocation()
	{
		return projectLocation;
	}

	/**
	 *  Set the location string of the project folder.
	 *
	 *  @param location Project folders location string.
	 */
	public void setProjectLocation(String location)
	{
		projectLocation = location;
	}

	/**
	 *  Get the display name of the project folder.
	 *
	 *  @return Display name of the project folder.
	 */
	public String getProjectDisplayName()
	{
		return projectDisplayName;
	}

	/**
	 *  Set the display name of the project folder.
	 *
	 *  @param name Name of the project folder.
	 */
	public void setProjectDisplayName(String name)
	{
		projectDisplayName = name;
	}

	/**
	 *  Get an array of string locations all of which reside in the project folder.
	 *
	 *  @return Array of item location strings.
	 */
	public String[] getItemLocation()
	{
		return itemLocations;
	}

	/**
	 *  Set the array of item locations which compose our working set.
	 *
	 *  @param locations Array of locations that make up the items working set.
	 */
	public void setItemLocation(String locations[])
	{
		itemLocations = locations;
	}

	/**
	 *  Get a single item location.
	 *
	 *  @param index Index of the item location.
	 *  @return Item location at the given index.
	 */
	public String getItemLocation(int index)
	{
		// Out-of-range indexes throw ArrayIndexOutOfBoundsException.
		return itemLocations[index];
	}

	/**
	 *  Set a single item location.
	 *
	 *  @param index Index of the item location to replace.
	 *  @param location String location we want to alter in this working set.
	 */
	public void setItemLocation(int index, String location)
	{
		// This writes into the same array that getItemLocation() returned.
		itemLocations[index] = location;
	}
}
