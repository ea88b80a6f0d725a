package com.ixroto.kandy.api.services.addressbook;

/**
 * A contact that also has a string ID and a type string.
 */
public interface IKandySyncedContact extends IKandyContact
{
    String TAG = "IKandySyncedContact";

    /**
     * Sets the contact's identifier.<br>
     */
    void setId(String id);
    
    /**
     * Gets the contact's identifier.<br>
     */
    String getId();

    /**
     * Gets the contact's type.<br>
     */
    String getType();
    
    /**
     * Sets the contact's type.<br>
     */
    void setType(String type);

}
