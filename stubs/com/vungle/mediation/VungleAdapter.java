// Stand-in for the Vungle mediation adapter for rewarded video (only its class is named).
package com.vungle.mediation;

public final class VungleAdapter {
}
