/*
 * Pairs a track with the list of events that produced it. get is the only way to build one, and
 * both values are stored as given and never reassigned.
 */
package com.privodex.av.multitrack;

import java.util.List;

/**
 * A track handed to the editor with the events that made it ("new_track", "load_track").
 */
public class MultiTrackResult {

    private final MultiTrack mTrack;
    private final List<String> mEvents;

    private MultiTrackResult(MultiTrack track, List<String> events) {
        mTrack = track;
        mEvents = events;
    }

    public static MultiTrackResult get(MultiTrack track, List<String> events) {
        return new MultiTrackResult(track, events);
    }

    public MultiTrack getTrack() { return mTrack; }

    public List<String> getEvents() { return mEvents; }
}
