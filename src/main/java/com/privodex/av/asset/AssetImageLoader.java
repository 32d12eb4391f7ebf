/*
 * Declares only the callback contract for picture loading: completion with a count, failure,
 * cancellation and a progress fraction.
 */
package com.privodex.av.asset;

/**
 * Loads an asset's pictures for a transition and reports through OnCompleteListener.
 */
public class AssetImageLoader {

    public interface OnCompleteListener {

        /** Loading finished; index is the number of pictures loaded. */
        void onComplete(int index);

        void onFailed();

        void onCanceled();

        void onProgress(double progress);
    }
}
