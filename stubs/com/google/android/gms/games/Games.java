// Stand-in for Google Play Games' Games: the API and scope names a sign-in client asks for.
package com.google.android.gms.games;

public final class Games {
    /**
     * A string here; the real API is an Api object.
     */
    public static final String API = "Games.API";
    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";
}
