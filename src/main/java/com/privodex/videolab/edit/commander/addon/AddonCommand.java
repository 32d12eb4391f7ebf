/*
 * Applies one edit to an addon track group of a MultiTrack, chosen by the integer "type" option.
 * commandTo reads the type, addon and track group type through the option getters, then dispatches
 * to the add, remove, clear or change helper. A missing option falls back to NONE, null or -1
 * rather than failing. Most helpers catch and print exceptions, so the caller never sees those
 * failures.
 */
package com.privodex.videolab.edit.commander.addon;

import com.privodex.av.edit.Command;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.addon.Addon;
import com.privodex.av.multitrack.addon.AddonTrack;
import com.privodex.av.multitrack.addon.AddonTrackGroup;
import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;

import java.util.List;

public class AddonCommand extends Command {

    /**
     * String keys under which callers put values into the OptionMap; the operation type itself is
     * read from the literal "type" key instead.
     */
    public static class Key extends Command.Key {
    	public static class Option extends Command.Key.Option {
    		public static final String ADDON = "addon";
    		public static final String ADDONS = "addons";
    		public static final String TRACK_GROUP = "track_group";
    		public static final String TRACK_INDEX = "track_index";
    		public static final String TIME_RANGE = "time_range";
    	}
    }
	public enum Type
	{
		NONE				(0),
		ADD					(1),
		REMOVE				(2),
		REMOVE_ALL			(3),
		COPY				(4),
		CHANGE				(5),
		CHANGE_ALL			(6);

		final int value;

		private Type(final int value) {
			this.value = value;
		}

		/**
		 * Maps 1 to 6 onto their constants; any other value, such as 0, 9 or a negative number,
		 * yields NONE.
		 */
		static Type fromInt(int value) {
			if (value == 1)			return ADD;
			else if (value == 2)	return REMOVE;
			else if (value == 3)	return REMOVE_ALL;
			else if (value == 4)	return COPY;
			else if (value == 5)	return CHANGE;
			else if (value == 6)	return CHANGE_ALL;
			else return NONE;
		}

		public Integer toInt() {
			return value;
		}
	}
	
	public AddonCommand() {
		super();
	}

	@Override
	public void commandTo(MultiTrack track, OptionMap options) {
		// 타입 가져오기
		Type type = getType(options);
		Addon addon = getAddon(options);
		AddonTrackGroup.Type addonTrackGroupType = getAddonTrackGroupType(options);
		
		// COPY follows the same path as ADD, and NONE matches no branch, so the command then does
		// nothing.
		if (type == Type.ADD || type == Type.COPY)
		{
			addAddon(track, addon, getTrackIndex(options), addonTrackGroupType);
		}
		else if (type == Type.REMOVE)
		{
			removeAddon(track, addon, addonTrackGroupType);
		}
		else if (type == Type.REMOVE_ALL)
		{
			removeAllAddon(track, addonTrackGroupType);
		}
		else if (type == Type.CHANGE)
		{
			changeAddon(track, addon, getTrackIndex(options), addonTrackGroupType);
		}
		else if (type == Type.CHANGE_ALL)
		{
			// The addon list is read only for CHANGE_ALL; the other branches use the single addon.
			List<Addon> addons = getAddons(options);
			changeAllAddon(track, addons, addonTrackGroupType);
		}
	}
	
	protected void addAddon(MultiTrack track, Addon addon, int trackIndex, AddonTrackGroup.Type trackGroupType)
	{
		// The insertion position is the end of the addon's natural time range. This call has no
		// try block, so a null addon throws out of commandTo.
		track.getAddonTrackGroup(trackGroupType).addAddon(addon, addon.getNaturalTimeRange().getEnd());
	}

	protected void removeAddon(MultiTrack track, Addon addon, AddonTrackGroup.Type trackGroupType)
	{
		try {
			// Removal is by identifier, so only the addon's identifier needs to match an entry
			// already in the group.
			track.getAddonTrackGroup(trackGroupType).removeAddon(addon.getIdentifier());
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	protected void removeAllAddon(MultiTrack track, AddonTrackGroup.Type trackGroupType)
	{
		try {
			track.getAddonTrackGroup(trackGroupType).clear();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds each addon of a track in order, passing its loop position as the index; a null track
	 * adds nothing.
	 */
	protected void addAddonTrack(MultiTrack track, AddonTrack addonTrack, AddonTrackGroup.Type trackGroupType)
	{
		if ( addonTrack != null ) {
			int count = addonTrack.size();
			for ( int i = 0; i < count; i++ ) {
				addAddon(track, addonTrack.get(i), i, trackGroupType);
			}
		}
	}
	
	protected void changeAddon(MultiTrack track, Addon addon, int trackIndex, AddonTrackGroup.Type trackGroupType)
	{
		try {
			// trackIndex is -1 when the option was absent.
			track.getAddonTrackGroup(trackGroupType).change(addon, trackIndex);
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	protected void changeAllAddon(MultiTrack track, List<Addon> addons, AddonTrackGroup.Type trackGroupType)
	{
		Log.d("JBTEST", "CHANGE ALL ADDON");
		try {
			AddonTrackGroup addonTrackGroup = track.getAddonTrackGroup(trackGroupType);
			// Each addon's own layer tag serves as its index; a null list throws here and is only
			// printed.
			for ( Addon addon: addons )
				addonTrackGroup.change(addon, addon.getLayerTag());
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
	
	protected void copyAddon(MultiTrack track, Addon addon, AddonTrackGroup.Type trackGroupType)
	{
		try {
			track.getAddonTrackGroup(trackGroupType);
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
	
	// option info //
	
	protected Type getType(OptionMap options) {
		if ( options.containsKey("type") ) {
			// A value that is not an Integer throws ClassCastException, which is not caught.
			Integer type = (Integer) options.get("type");
			if ( type != null) {
				return Type.fromInt(type);
			}
		}
		return Type.NONE;
	}
	
	protected Addon getAddon(OptionMap options) {
		if ( options.containsKey(Key.Option.ADDON) )
			return (Addon) options.get(Key.Option.ADDON);
		return null;
	}
	
	protected List<Addon> getAddons(OptionMap options) {
		if ( options.containsKey(Key.Option.ADDONS) )
			return (List<Addon>) options.get(Key.Option.ADDONS);
		return null;
	}
	
	protected int getTrackIndex(OptionMap options) {
		if ( options.containsKey(Key.Option.TRACK_INDEX) ) {
			Integer trackIndex = (Integer) options.get(Key.Option.TRACK_INDEX);
			if (trackIndex != null ) {
				return trackIndex;
			}
		}
		// -1 signals that no usable index was supplied.
		return -1;
	}
	
	protected AddonTrackGroup.Type getAddonTrackGroupType(OptionMap options) {
		if ( options.containsKey(AddonCommand.Key.Option.TRACK_GROUP) ) {
			String trackGroupType = options.getString(AddonCommand.Key.Option.TRACK_GROUP);
			if ( trackGroupType != null ) {
				// Converts the stored string into a group type; a missing or null entry returns
				// null, which is then passed to getAddonTrackGroup.
				return AddonTrackGroup.Type.from(trackGroupType);
			}
		}
		
		return null;
	}

}
