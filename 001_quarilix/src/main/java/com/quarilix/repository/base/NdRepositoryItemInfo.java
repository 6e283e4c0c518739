package com.quarilix.repository.base;

import java.io.Serializable;
import java.util.Date;

/**
 * Information about a repository item, consisting of the repository item name,
 * parent location, checkout information, lock information, etc.
 */
public interface NdRepositoryItemInfo extends Serializable {

    /**
     * Gets the display name of the repository item.
     *
     * @return The display name.
     */
    String getItemDisplayName();

    /**
     * Gets the server path of the repository item in the following form:
     * &lt;repository&gt;/&lt;parent path&gt;/&lt;display name&gt;
     *
     * @return The server path of the repository item.
     */
    String getItemPath();

    /**
     * Gets the repository key associated with the repository item.
     *
     * @return The repository key.
     */
    String getRepositoryKey();

    /**
     * Indicates whether the associated repository item is checked out.
     *
     * @return <code>true</code> if checked out; <code>false</code> if not checked out.
     */
    boolean isCheckedOut();

    /**
     * Indicates whether the associated repository item is locked.
     *
     * @return <code>true</code> if locked; <code>false</code> if not locked.
     */
    boolean isLocked();

    /**
     * Gets the user ID of the user who checked out the repository item.
     *
     * @return The user ID of the checking user.
     */
    String getCheckoutUser();

    /**
     * Gets the user ID of the user who locked the repository item.
     *
     * @return The user ID of the locking user.
     */
    String getLockUser();

    /**
     * Gets the checkout time.
     *
     * @return The checkout time.
     */
    Date getCheckoutTime();

    /**
     * Gets the timestamp when the associated repository item was locked.
     *
     * @return The lock timestamp.
     */
    Date getLockTime();
}
