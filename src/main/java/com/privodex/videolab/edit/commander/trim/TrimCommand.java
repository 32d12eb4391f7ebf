/*
 * Applies a trim, cut or split edit to one clip of a MultiTrack. The clip is chosen by the
 * identifier under CURRENT_CLIP_OPTION_KEY, and the mode by whichever option key is present,
 * checked in the order split, trim, cut. Each key maps to a map whose "values" entry is a list of
 * PassRange. The clip's transition is detached first and then reattached to one resulting clip.
 * The track is refreshed at the end in every case.
 */
package com.privodex.videolab.edit.commander.trim;

import com.privodex.av.edit.Command;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.ClipBase;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.av.multitrack.transition.Transition;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.PassRange;
import com.privodex.lang.time.Time;
import com.privodex.preset.animation.AnimationPresetData;

import java.util.ArrayList;
import java.util.HashMap;

public class TrimCommand extends Command {

	/**
	 * The keys below name the three edit modes; each maps to a HashMap holding a "values" list of
	 * PassRange.
	 */
	public static final String CUT_OPTION_KEY = "cut_clip_options";
	public static final String TRIM_OPTION_KEY = "trim_clip_options";
	public static final String SPLIT_OPTION_KEY = "split_clip_options";
	
	public static final String CURRENT_CLIP_OPTION_KEY = "current_clip"; // Clip identifier stored as Integer
	
	public TrimCommand() {
		super();
	}

	@Override
	public void commandTo(MultiTrack multiTrack, OptionMap options) {
		super.commandTo(multiTrack, options);

		// With null options or no current clip, nothing is edited, but the track is still
		// refreshed.
		if (options != null && options.containsKey(CURRENT_CLIP_OPTION_KEY)) {
			
			// Unboxing the Integer throws NullPointerException if the key maps to null.
			int currentClip = (Integer) options.get(CURRENT_CLIP_OPTION_KEY);
			
			// Running start time for the pieces, beginning at zero; each piece adds its ranged
			// duration.
			Time justClipStart = Time.zero();
			
			ArrayList<Clip> clipList = multiTrack.getClips();
			for (int ii = 0; ii < clipList.size(); ii++) {

				Clip clip = clipList.get(ii);
				if (clip.getIdentifier() == currentClip) {
					
					Transition transition = clip.getTransition();
					// The transition is taken off the clip here so that each branch can decide
					// which piece receives it.
					multiTrack.setTransitionToClip(clip.getIdentifier(), null);
					
					if (options.containsKey(SPLIT_OPTION_KEY)) {
						
						HashMap<String, Object> clipSplitOptions = (HashMap<String, Object>) options.get(SPLIT_OPTION_KEY);
						
						if (clipSplitOptions.containsKey("values")) {

							// Set Trimed Ranges
							ArrayList<PassRange> clipOptionsRangeList = (ArrayList<PassRange>) clipSplitOptions.get("values");
							if (!clipOptionsRangeList.isEmpty()) {
								
								// The first range stays on the original clip; later ranges become
								// clones. With ranges of 2 s and 3 s, the original gets 2 s
								// starting at 0, and the clone starts at 2.
								PassRange passRange = clipOptionsRangeList.get(0);
								clip.setPassRange(passRange);
								clip.setStart(justClipStart);
								clip.setTransition(null);
								
								justClipStart = justClipStart.add(clip.getDurationPassRanged());
								
								int index = ii;
								for (int jj = 1; jj < clipOptionsRangeList.size(); jj++) {
									
									PassRange splitedRange = clipOptionsRangeList.get(jj);
									// Each clone gets a fresh identifier so it does not share the
									// original's.
									Clip splitedClip = clip.clone();

									splitedClip.setIdentifier(ClipBase.generateClipIdentifier());
									splitedClip.setPassRange(splitedRange);
									
									multiTrack.insertClip(splitedClip, index);
									
									splitedClip.setStart(justClipStart);
									splitedClip.setTransition(null);
									
									splitedClip.setAnimationValue(AnimationPresetData.noneValue());
									
									justClipStart = justClipStart.add(splitedClip.getDurationPassRanged());
									
									if (jj == (clipOptionsRangeList.size() - 1)) {

										if (transition != null) {

											// The saved transition goes only to the last piece,
											// after Transition.validateDuration checks it against
											// that piece.
											Transition validateTransition = Transition.validateDuration(splitedClip, transition);
											multiTrack.setTransitionToClip(splitedClip.getIdentifier(), validateTransition);
											
										}
										
									}
									
									index ++;

								}
							}
						}
						
					} else if (options.containsKey(TRIM_OPTION_KEY)) {
						
						HashMap<String, Object> clipTrimOptions = (HashMap<String, Object>) options.get(TRIM_OPTION_KEY);
						
						if (clipTrimOptions.containsKey("values")) {

							// Set Trimed Ranges
							ArrayList<PassRange> clipOptionsRangeList = (ArrayList<PassRange>) clipTrimOptions.get("values");
							
							if (!clipOptionsRangeList.isEmpty()) {
								
								// Each range overwrites the previous one, so the clip keeps the
								// last range in the list.
								for (PassRange passRange : clipOptionsRangeList) {
									clip.setPassRange(passRange);
								}
								
							}
							
						}
						
						// Trim keeps a single clip, so its own transition is restored.
						clip.setTransition(transition);
						
					} else if (options.containsKey(CUT_OPTION_KEY)) {
						
						HashMap<String, Object> clipCutOption = (HashMap<String, Object>) options.get(CUT_OPTION_KEY);
						
						if (clipCutOption.containsKey("values")) {

							// Set Trimed Ranges
							ArrayList<PassRange> clipOptionsRangeList = (ArrayList<PassRange>) clipCutOption.get("values");

							// Every range becomes a new clone, and the original clip is removed
							// afterwards.
							for (int jj = 0; jj < clipOptionsRangeList.size(); jj++) {

								PassRange passRange = clipOptionsRangeList.get(jj);
								
								Clip addedClip = clip.clone();
								addedClip.setIdentifier(ClipBase.generateClipIdentifier());
								addedClip.setPassRange(passRange);
								addedClip.setStart(justClipStart);
								
								// Only the last clone keeps the original transition, and its
								// animation is reset.
								if (jj == clipOptionsRangeList.size() - 1) {

									addedClip.setTransition(transition);
									addedClip.setAnimationValue(AnimationPresetData.noneValue());
									
								} else {
									
									addedClip.setTransition(null);
									
								}
								
								if (jj == 0) {

									// Points the current-clip option at the first clone, stored as
									// an Integer to match the cast on read.
									options.put(CURRENT_CLIP_OPTION_KEY, (int)(long) addedClip.getIdentifier());
									
								}
								
								// Clones go into consecutive positions starting at the original
								// clip's index, so they keep their list order.
								multiTrack.insertClip(addedClip, ii + jj);
								
								justClipStart = justClipStart.add(addedClip.getDurationPassRanged());
								
							}
							
						}
						
						multiTrack.removeClip(clip);

					}
					
				}
				
			}
			
		}
		
		multiTrack.refresh();

	}
	
	/**
	 * Returns a fixed constant in seconds; being static, it needs no instance.
	 */
	public static double getVideoLimitSeconds() {
		return 0.14333333333333334;
	}

}
