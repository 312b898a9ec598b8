package com.brirodex.enums;

/**
 * Whether the user was asked to rate the app, and the answer; the value is what the preferences
 * store.
 */
public enum RatingState {
    /**
     * These numbers are what the preferences keep, so renumbering a state changes the meaning of
     * answers already saved.
     */
    NOT_YET(0),
    RATED(1),
    LATER(2);

    private final int value;

    RatingState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * An unknown value gives NOT_YET.
     */
    public static RatingState fromValue(int value) {
        for (RatingState state : values()) {
            if (state.value == value) {
                return state;
            }
        }
        return NOT_YET;
    }
}
