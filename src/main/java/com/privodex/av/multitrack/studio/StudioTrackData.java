/*
 * Holds one saved project's listing data and formats it for display: the modified date in two
 * patterns and the duration through Time. All fields are fixed at construction except the name,
 * the list position and the opened flag. Renaming also passes the identifier and the new name to
 * StudioManager, so the stored project follows the in-memory name.
 */
package com.privodex.av.multitrack.studio;

import android.util.Size;

import com.privodex.lang.time.Time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One saved project as the studio lists it: identifier, name, duration, size and the date it was
 * last saved. setProjectName renames the project on disk.
 */
public class StudioTrackData {

    /**
     * Public, and never set here, so it is false until a caller sets it.
     */
    public boolean mIsOpened;

    private final long mIdentifier;
    private String mProjectName;
    private final double mTotalDurationSeconds;
    private final Size mSize;
    private final Date mModifiedDate;
    /**
     * Not set by the constructor, so it is 0 until setPosition is called.
     */
    private int mPosition;

    StudioTrackData(long identifier, String projectName, double totalDurationSeconds, Size size, Date modifiedDate) {
        mIdentifier = identifier;
        mProjectName = projectName;
        mTotalDurationSeconds = totalDurationSeconds;
        mSize = size;
        mModifiedDate = modifiedDate;
    }

    public long getIdentifier() { return mIdentifier; }

    /**
     * Derived from the numeric identifier by StudioManager.projectIdString rather than stored.
     */
    public String getProjectId() { return StudioManager.projectIdString(mIdentifier); }

    public String getProjectName() { return mProjectName; }

    public void setProjectName(String projectName) {
        // The field changes first, and then StudioManager.renameProject gets the identifier and
        // the new name.
        mProjectName = projectName;
        StudioManager.renameProject(mIdentifier, projectName);
    }

    public Size getSize() { return mSize; }

    public Date getModifiedDate() { return mModifiedDate; }

    public String getModifiedDateString() {
        // Year.month.day followed by a 24-hour hour and minute. A new formatter is made on each
        // call because SimpleDateFormat keeps mutable state and is not thread-safe.
        return new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault()).format(mModifiedDate);
    }

    /**
     * The date for the home screen, e.g. "Mar 5".
     */
    public String getHomeTimeFormattedString() {
        return new SimpleDateFormat("MMM d", Locale.getDefault()).format(mModifiedDate);
    }

    public String getTotalDurationTimeString() {
        // The seconds are turned into a Time and printed in the NORMAL string type.
        return Time.valueOf(mTotalDurationSeconds).toTimeString(Time.TimeStringType.NORMAL);
    }

    public int getPosition() { return mPosition; }

    public void setPosition(int position) { mPosition = position; }
}
