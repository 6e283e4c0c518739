/*
 * Declares string constants, plus one char constant, that name attribute tags and fixed folder and
 * directory names. Interface fields are implicitly public static final, and no methods are
 * declared, so any class that uses or implements this interface shares exactly these values.
 */
package com.quarilix.repository.base;

/**
 * Information about the repository schema used to identify various attributes.
 */
public interface NdSchema {
    String NAME_ATTB_TAG = "innovatorName";
    String ENTRY_SHORT_DESC_ATTB_TAG = "innovatorShortDesc";
    String ITEM_TYPE_ATTB_TAG = "innovatorItemType";
    String TEMPLATE_REFERENCE_ATTB_TAG = "innovatorTemplateRef";
    String LAST_MODIFIED_ATTB_TAG = "innovatorLastModified";
    String LAST_MODIFIED_USER_ATTB_TAG = "innovatorLastModifiedUser";
    String ITEM_DELETED_FLAG_ATTB_TAG = "innovatorItemDeletedFlag";
    String ITEM_CREATION_ID_ATTB_TAG = "innovatorItemCreationId";
    String WORKSPACE_VERSION_ID_ATTB_TAG = "innovatorItemVersionId";
    String IS_SYSTEM_TEMPLATE_ATTB_TAG = "isSystemTemplate";
    String IS_SYSTEM_DIRECTORY_ATTB_TAG = "isSystemDirectory";
    String IS_RELEASED_TAG = "isReleased";
    String RELEASE_COMMENT_TAG = "releaseComment";
    String DISPLAY_NAME_ATTB_TAG = "innovatorDisplayName";
    String IS_NAME_LOCALIZED_TAG = "isNameLocalized";
    String RESOURCE_BUNDLE_TAG = "resourceBundle";
    String GUID_ATTB_TAG = "guid";
    String DOT_NET_ASSEMBLY_TAG = "dotNetAssembly";
    /**
     * The string form here and the char form on the next line hold the same character. Change both
     * together, or string-based and char-based handling of the separator will disagree.
     */
    String DOT_NET_ASSEMBLY_SEPARATOR = "$";
    char DOT_NET_ASSEMBLY_SEPARATOR_CHAR = '$';
    /**
     * The tags from here through the protected tag use a dotted package-style prefix, unlike the
     * shorter attribute tags above.
     */
    String CHECKED_OUT_ATTR_TAG = "com.quarilix.repository.local.checkedOut";
    String DIRECTORY_UNMODIFIED_TAG = "com.quarilix.repository.local.directoryUnmodified";
    String LOCALLY_CREATED_ATTR_TAG = "com.quarilix.repository.local.locallycreated";
    String PROMOTED_ITEM_ATTR_TAG = "com.quarilix.repository.promoted.item";
    String SAVED_VERSION_STATUS_ATTR_TAG = "com.quarilix.repository.local.savedversionstatus";
    String SAVED_WORKING_VERSION_ID_ATTR_TAG = "com.quarilix.repository.local.savedworkingversionid";
    String DELETED_ON_SERVER_FOLDER = "Globally Deleted Items";
    String LOCALLY_DELETED_FOLDER_NAME = "com_quarilix_deleted_folder";
    String PROTECTED_ATTR_TAG = "com.quarilix.repository.security.protected";
    String ENTRY_LAST_CHECKIN_TIME_ATTB_TAG = "entryLastCheckInTime";
    String ENTRY_LAST_CHECKIN_USER_ATTB_TAG = "entryLastCheckInUser";
    String SYSTEM_DIR = "system";
    String ADMIN_REPOSITORY_DIR = "Admin Repository";
    String LIB_DIR = "lib";
}
