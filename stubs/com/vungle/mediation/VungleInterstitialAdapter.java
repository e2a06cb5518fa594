// Stand-in for the Vungle mediation adapter for interstitials (only its class is named).
package com.vungle.mediation;

public final class VungleInterstitialAdapter {
}
