package com.privodex.zlegacy.glio.capture.service;

/**
 * Tells whether a kind of locked capture content has been freed. Nothing in the app frees
 * content (reviews are not tracked), so every kind stays locked.
 */
public class GLIOCapturePremiumService {

    /** Kinds of content that a review can free. */
    public enum FreeType {
        FILTER
    }

    private static GLIOCapturePremiumService sharedService;

    public static GLIOCapturePremiumService getService() {
        if (sharedService == null) {
            sharedService = new GLIOCapturePremiumService();
        }
        return sharedService;
    }

    public boolean getFreed(FreeType type) {
        return false;
    }
}
