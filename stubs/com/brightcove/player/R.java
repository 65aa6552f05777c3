// Stand-in for com.brightcove.player.R, the resource class of the Brightcove player SDK, which no registry here
// serves. The list code reads only R.color.white from it: the app's own white.
package com.brightcove.player;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int white = com.kansascity.extratime.R.color.white;

        private color() {
        }
    }
}
