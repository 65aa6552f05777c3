// Stand-in for com.brightcove.player.event.EventEmitter of the Brightcove player SDK, which no registry here serves.
// The code only passes it on (the video player session's parameter); it has no members.
package com.brightcove.player.event;

public interface EventEmitter {
}
