/*
 * Runnable that marks its chest opened and removes it once the single-coin reward animation ends.
 */
package com.taltaro.marble.legend.effects;

final class ChestCloser implements Runnable{
    private TreasureChest chest;

    ChestCloser(TreasureChest chest) {
        this.chest = chest;
    }

    @Override
    public void run() {
        this.chest.opened = true;
        this.chest.remove();
    }
}
