// Stand-in for Unity's FMOD audio output: it plays nothing and logs when it stops and starts.
package org.fmod;

import android.util.Log;

public class FMODAudioDevice {
    public void start() {
        Log.i("FMOD", "start");
    }

    public void stop() {
        Log.i("FMOD", "stop");
    }
}
