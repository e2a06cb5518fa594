/*
 * Kinds of item a marble can carry, each paired with an integer code. fromValue maps 0–6 to their
 * kinds and any other code to NOMARL.
 */
package com.taltaro.marble.legend.marbles;

public enum ItemType {
    NOMARL(-1),
    BACK(0),
    CAIQIU(1),
    BOOM(2),
    LASER(3),
    STOP(4),
    ARROW(5),
    SLOWLYSPEED(6);


    /**
     * The code is not stored, so fromValue is the only mapping from numbers to kinds.
     */
    ItemType(int value) {
    }

    public static ItemType fromValue(int value) {
        switch (value) {
            case 0:return BACK;
            case 1:return CAIQIU;
            case 2:return BOOM;
            case 3:return LASER;
            case 4:return STOP;
            case 5:return ARROW;
            case 6:return SLOWLYSPEED;
            default:
                return NOMARL;
        }
    }
}
