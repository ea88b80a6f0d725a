package com.ixroto.kandy.api.services.events;

/**
 * The type of the Conversation
 */
public enum KandyConversationType {
	/**
	 * These strings are the names matched by fromString and returned by toString. Changing one
	 * breaks parsing of that name.
	 */
	GROUP ("group_chat"),
	SINGLE("single_chat");
	
	private final String type;
	
	private KandyConversationType(String conveersationType){
		this.type = conveersationType;
	}

	@Override
	public String toString() {
		return this.type.toString();
	}
	
	/**
	 * Convert the conversation type string to its corresponding, if both don't fit return null
	 *
	 * @param conversationTypeString
	 * @return corresponding conversation type or null, if there's no corresponding value
	 */
	public static KandyConversationType fromString(String conversationTypeString){
		// The match ignores case. Null or unknown input falls through and returns null, so callers
		// must check the result.
		for(int i=0; i<KandyConversationType.values().length;i++){
			if(KandyConversationType.values()[i].type.equalsIgnoreCase(conversationTypeString)){
				return KandyConversationType.values()[i];
			}
		}
		return null;
	}
	
}
