package com.ixroto.kandy.api.services.events;

/**
 * The sum of the specific KandyConversation
 */
public interface IKandySumOfConversation {

    /**
     * Counts per conversation type, passed alongside a conversation list.
     */
    public int getTotalNumOfSingleConversations();

    public int getTotalNumOfGroupsConversations();

    public int getTotalNumOfConversations();

}
