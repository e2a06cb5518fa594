// Stand-in for the Vungle mediation adapter's VungleExtrasBuilder: puts the placements into an ad request's extras.
package com.vungle.mediation;

import android.os.Bundle;

public final class VungleExtrasBuilder {
    private final Bundle bundle = new Bundle();

    public VungleExtrasBuilder(String[] placements) {
        bundle.putStringArray("allPlacements", placements);
    }

    public VungleExtrasBuilder setPlayingPlacement(String placement) {
        bundle.putString("playPlacement", placement);
        return this;
    }

    public Bundle build() { return bundle; }
}
