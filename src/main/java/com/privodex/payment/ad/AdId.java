/*
 * Immutable value that pairs an ad unit id string with its network and its AdLocation.
 */
package com.privodex.payment.ad;

/**
 * One ad unit: its network, its unit id and where it is shown.
 */
public class AdId {

    public final AdType type;
    public final String id;
    public final AdLocation location;

    public AdId(AdType type, String id, AdLocation location) {
        this.type = type;
        this.id = id;
        this.location = location;
    }
}
