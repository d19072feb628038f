// Stand-in for the Prime31 Play Games plugin: authenticate() is the call with which Unity's scripts
// sign the player in.
package com.prime31;

public class PlayGameServicesPlugin {
    private static PlayGameServicesPlugin instance;
    public GameHelper helper = new GameHelper();

    public static PlayGameServicesPlugin instance() {
        if (instance == null)
            instance = new PlayGameServicesPlugin();
        return instance;
    }

    public void authenticate() {
        helper.signIn();
    }
}
