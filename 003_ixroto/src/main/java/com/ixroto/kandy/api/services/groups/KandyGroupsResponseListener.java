package com.ixroto.kandy.api.services.groups;

import com.ixroto.kandy.api.services.common.KandyBaseResponseListener;

import java.util.List;

/**
 * Receives the result of retrieving the user's groups. On success all groups arrive in one list.
 */
public abstract class KandyGroupsResponseListener extends KandyBaseResponseListener {

    /**
     * Invoked upon successful retrieval of the user's groups.
     * @param groups List of all user groups.
     */
    abstract public void onRequestSucceded(List<KandyGroup> groups);

}
