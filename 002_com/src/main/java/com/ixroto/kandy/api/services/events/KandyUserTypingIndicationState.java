package com.ixroto.kandy.api.services.events;

/**
 * Provides the current typing status of a message-conversation participant.
 */
public enum KandyUserTypingIndicationState {
  /**
   * Each constant carries its own lowercase string, which toString and byState both use.
   */
  TYPING("typing"), IDLE("idle");

  private static final String TAG = KandyUserTypingIndicationState.class.getSimpleName();

  private KandyUserTypingIndicationState(String _state) {
    state = _state;
  }

  public final String getState() {
    return state;
  }

  private final String state;

  @Override
  public final String toString() {
    return state;
  }

  /**
   * Given the new state as string, return the KandyUserTypingIndicationState
   * @param state the state as string, compared ignoring case
   * @return KandyUserTypingIndicationState that represent the given state, IDLE if none matches
   */
  public static KandyUserTypingIndicationState byState(final String state){
    final KandyUserTypingIndicationState[] states = KandyUserTypingIndicationState.values();

    if(state != null) {
      for (KandyUserTypingIndicationState currState : states) {
        if (currState.getState().equalsIgnoreCase(state)) {
          return currState;
        }
      }
    }

    // Null input and unknown strings fall back to IDLE instead of throwing, so callers never
    // receive null.
    return IDLE;
  }
}
