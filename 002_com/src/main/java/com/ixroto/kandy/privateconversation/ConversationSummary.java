/*
 * Immutable value with three counts stored exactly as passed. The constructor order (total,
 * groups, singles) differs from the getter order. Nothing checks that total equals groups plus
 * singles, or that any count is non-negative.
 */
package com.ixroto.kandy.privateconversation;

import com.ixroto.kandy.api.services.events.IKandySumOfConversation;

/**
 * Conversation counts as the server reports them (total, groups, singles).
 */
public final class ConversationSummary implements IKandySumOfConversation {

    private final int total;
    private final int groups;
    private final int singles;

    public ConversationSummary(int total, int groups, int singles) {
        this.total = total;
        this.groups = groups;
        this.singles = singles;
    }

    @Override
    public int getTotalNumOfSingleConversations() {
        return singles;
    }

    @Override
    public int getTotalNumOfGroupsConversations() {
        return groups;
    }

    @Override
    public int getTotalNumOfConversations() {
        return total;
    }
}
