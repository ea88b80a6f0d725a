/*
 * Holds three independent boolean session flags, each false until its setter is called;
 * UserSession and ProvisionParams keep a reference to one, and nothing here ties the flags to each
 * other.
 */
package com.ixroto.kandy.config2;

public class StateFlags {

    private boolean flagOne ;

    private boolean flagTwo ;

    private boolean flagThree ;

    public boolean getFlagOne() {
        return flagOne;
    }

    public boolean getFlagTwo() {
        return flagTwo;
    }

    public boolean getFlagThree() {
        return flagThree;
    }

    // setters:
    public void setFlagOne(boolean flagOne) {
        this.flagOne = flagOne;
    }

    public void setFlagTwo(boolean flagTwo) {
        this.flagTwo = flagTwo;
    }

    public void setFlagThree(boolean flagThree) {
        this.flagThree = flagThree;
    }
}
