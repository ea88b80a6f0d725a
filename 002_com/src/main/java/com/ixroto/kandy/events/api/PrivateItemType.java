package com.ixroto.kandy.events.api;

/**
 * The types of private item request.
 */
public enum PrivateItemType {

    UNKNOWN("unknown"),
    WAKEUP("wakeup"),
    TYPING("typing");

    private final String label;

    PrivateItemType(String label){
        this.label = label;
    }

    @Override
    public final String toString(){
        return label;
    }

    /**
     * Returns the type corresponding to the input string.<br>
     * If no matching type exists, returns UNKNOWN
     *
     * @param type the type label
     * @return type.
     */
    public static PrivateItemType fromString( String type ){
        // Matching ignores case, so "TYPING" and "typing" both give TYPING. A null or unlisted
        // label falls through to UNKNOWN.
        if( type != null ){
            for( PrivateItemType v : values() ){
                if( v.label.equalsIgnoreCase(type) ){
                    return v;
                }
            }
        }
        return UNKNOWN;
    }
}
