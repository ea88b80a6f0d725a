/*
 * Maps each location status to a fixed integer code read by toInt. The first three override
 * toString with lowercase names, while UPDATING keeps the default enum name.
 */
package com.ixroto.kandy.api.services.location;

public enum KandyLocationStatus {
  ACTIVE(0) {
    public final String toString() {
      return "active";
    }
  },

  UNKNOWN(1) {
    public final String toString() {
      return "unknown";
    }
  },

  BLOCKED(2) {
    public final String toString() {
      return "blocked";
    }
  },

  UPDATING(3);

  private KandyLocationStatus(int value) {
    mValue = value;
  }

  public int toInt() {
    return mValue;
  }

  private final int mValue;

}
