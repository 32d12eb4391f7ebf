/*
 * Turns edit-panel callback maps into on-screen notices for the text design editor.
 * showTextEditCallbackNotice checks callbackMap key by key. For each key present, it either shows
 * a notice directly or passes a seek bar touch event to one of the showLetterTextEditSeekBarNotice
 * overloads. Those show a live value while dragging, hide all notices on release and show a reset
 * message on reset. Every notice that is shown goes through showNotice, which places it over the
 * commander's base and play layouts.
 */
package com.privodex.videolab.edit.commander.design;

import com.privodex.GlobalResource;
import com.privodex.av.edit.CommanderAddNotice;
import com.privodex.function.letter.LetterText;
import com.privodex.function.letter.LetterTextValueLabel;
import com.privodex.lang.OptionMap;
import com.privodex.ui.SeekBar;
import com.privodex.util.FormatUtil;

import java.util.Locale;

public class DesignCommanderAddNotice {

    /**
     * Reads a SeekBar touch event stored under eventKey and acts by its type; a null event or
     * TOUCH_DOWN does nothing. CHANGED shows a non-forced notice that is not removed
     * automatically, and TOUCH_UP hides every notice, so the drag notice is cleared when the
     * finger lifts. RESET shows the localized reset text, forced and removed automatically.
     */
    public static void showLetterTextEditSeekBarNotice(DesignCommander commander, OptionMap options, String eventKey, String eventOffsetLabel, String offsetLabel,
                                                       com.privodex.util.FormatUtil.Type formatType) {

        if (options.containsKey(eventKey)) {
            SeekBar.TouchEventType eventType = (SeekBar.TouchEventType) options.get(eventKey);
            if (eventType != null && eventType != SeekBar.TouchEventType.TOUCH_DOWN) {
                if (eventType == SeekBar.TouchEventType.CHANGED) {

                    if (options.containsKey(eventOffsetLabel)) {
                        // The value under eventOffsetLabel is cast to Float, so the callback must
                        // store a Float there, or the cast throws ClassCastException; the text is
                        // the label, a space, then the formatted value.
                        showNotice(commander, offsetLabel + " " + FormatUtil.getStringForAdditionalFormat((Float) options.get(eventOffsetLabel), formatType), false, false);
                    }

                } else if (eventType == SeekBar.TouchEventType.TOUCH_UP) {
                    CommanderAddNotice.hideAllNotice();
                } else if (eventType == SeekBar.TouchEventType.RESET) {
                    showNotice(commander, GlobalResource.getString("reset"), true, true);
                }
            }
        }
    }

    /**
     * Same event handling as the formatted overload, but CHANGED shows the caller's prebuilt
     * noticeString, so the caller computes the text before the event type is known.
     */
    public static void showLetterTextEditSeekBarNotice(DesignCommander commander, OptionMap options, String eventKey, String noticeString) {

        if (options.containsKey(eventKey)) {
            SeekBar.TouchEventType eventType = (SeekBar.TouchEventType) options.get(eventKey);
            if (eventType != null && eventType != SeekBar.TouchEventType.TOUCH_DOWN) {
                if (eventType == SeekBar.TouchEventType.CHANGED) {
                    showNotice(commander, noticeString, false, false);

                } else if (eventType == SeekBar.TouchEventType.TOUCH_UP) {
                    CommanderAddNotice.hideAllNotice();
                } else if (eventType == SeekBar.TouchEventType.RESET) {
                    showNotice(commander, GlobalResource.getString("reset"), true, true);
                }
            }
        }
    }

    /**
     * Passes forced and isAutomaticRemoval straight through; drag-value notices use false for
     * both, while one-off notices such as hex codes use true for both.
     */
    public static void showNotice(DesignCommander commander, String text, boolean forced, boolean isAutomaticRemoval) {

        CommanderAddNotice.showNotice(commander, commander.getBaseLayout(), commander.getPlayLayout(), text, false, forced, isAutomaticRemoval);
    }

    /**
     * Each block below checks its own key independently, so a single callback can show several
     * notices in the order written. Nothing happens unless the canvas has a selected transform
     * view.
     */
    public static void showTextEditCallbackNotice(DesignCommander commander,
                                                  LetterText text,
                                                  OptionMap optionMap,
                                                  OptionMap callbackMap) {

        if (commander.mCanvasLayout.getSelectedTransformView() != null) {

            // ITEM SPACING.
            // LINE SPACING.
            // STRENGTH.
            showLetterTextEditSeekBarNotice(commander, callbackMap, "item_spacing_seek_bar_event_type", "item-spacing", GlobalResource.getString("text_character_spacing"), FormatUtil.Type.HUNDRED_NORMAL2);
            showLetterTextEditSeekBarNotice(commander, callbackMap, "line_spacing_seek_bar_event_type", "line-spacing", GlobalResource.getString("text_line_spacing"), FormatUtil.Type.HUNDRED_NORMAL2);
            showLetterTextEditSeekBarNotice(commander, callbackMap, "strength_seek_bar_event_type", "strength", GlobalResource.getString("general_opacity2"), FormatUtil.Type.HUNDRED_NORMAL2);

            // FILL.
            // FILL PALETTE.
            if (callbackMap.containsKey("hex_text")) {
                // A hex value entered directly is uppercased and shown forced and auto-removed,
                // e.g. "ff8800" shows as "FF8800".
                showNotice(commander, callbackMap.getString("hex_text").toUpperCase(), true, true);
            }
            if (callbackMap.containsKey("hex_text_from_palette")) {
                // Palette drags show a notice that stays up, then clear all notices once
                // is_drag_end is true; if is_drag_end is absent, the notice is left showing.
                showNotice(commander, callbackMap.getString("hex_text_from_palette").toUpperCase(), false, false);
                if (callbackMap.containsKey("is_drag_end") && callbackMap.getBoolean("is_drag_end")) {
                    CommanderAddNotice.hideAllNotice();
                }
            }

            // FILL PATTERN.
            if (callbackMap.containsKey("fill_pattern_notice_string") && callbackMap.get("fill_pattern_notice_string") != null) {
                // Pattern notices are skipped when the key is present but mapped to null.
                showNotice(commander, callbackMap.getString("fill_pattern_notice_string"), true, true);
            }
            // LABEL PATTERN.
            if (callbackMap.containsKey("label_pattern_notice_string") && callbackMap.get("label_pattern_notice_string") != null) {
                showNotice(commander, callbackMap.getString("label_pattern_notice_string"), true, true);
            }

            // SHADOW.
            // SHADOW HEX.
            if (callbackMap.containsKey("shadow_type_notice") && callbackMap.getString("shadow_type_notice") != null && !callbackMap.getString("shadow_type_notice").isEmpty()) {
                // The shadow type is skipped when it is null or empty.
                showNotice(commander, callbackMap.getString("shadow_type_notice").toUpperCase(), true, true);
            }
            showLetterTextEditSeekBarNotice(commander, callbackMap, "shadow_distance_seek_bar_event_type", "shadow_distance", GlobalResource.getString("general_distance"), FormatUtil.Type.HUNDRED_NORMAL2);
            if (callbackMap.containsKey("shadow_color_hex_string") && callbackMap.getString("shadow_color_hex_string") != null) {
                showNotice(commander, callbackMap.getString("shadow_color_hex_string").toUpperCase(), true, true);
            }

            // OUTLINE.
            // OUTLINE HEX.
            showLetterTextEditSeekBarNotice(commander, callbackMap, "outline_length_seek_bar_event_type", "outline_length", GlobalResource.getString("general_thickness"), FormatUtil.Type.HUNDRED_NORMAL2);
            if (callbackMap.containsKey("outline_color_hex_string") && callbackMap.getString("outline_color_hex_string") != null) {
                showNotice(commander, callbackMap.getString("outline_color_hex_string").toUpperCase(), true, true);
            }

            // LABEL TYPE TEXT.
            if (callbackMap.containsKey("label_color_hex_string") && callbackMap.getString("label_color_hex_string") != null) {
                showNotice(commander, callbackMap.getString("label_color_hex_string").toUpperCase(), true, true);
            }
            if (callbackMap.containsKey("label_type")) {
                // Shows the no-label notice when label_type matches NONE's name ignoring case and
                // label-type-event is either absent or true; a false label-type-event suppresses
                // it.
                if (callbackMap.getString("label_type").equalsIgnoreCase(LetterTextValueLabel.Type.NONE.getName())
                        && (!callbackMap.containsKey("label-type-event") || callbackMap.getBoolean("label-type-event"))) {
                    showNotice(commander, GlobalResource.getString("text_label_none"), true, true);
                }
            }
            // These label seek bars are only consulted when their value key is also present,
            // unlike the spacing, shadow and outline seek bars above.
            if (callbackMap.containsKey("label_shadow")) {
                showLetterTextEditSeekBarNotice(commander, callbackMap, "label_shadow_seek_bar_event_type", "label_shadow", GlobalResource.getString("general_shadow"), FormatUtil.Type.HUNDRED_NORMAL2);
            }
            if (callbackMap.containsKey("label_roundness")) {
                showLetterTextEditSeekBarNotice(commander, callbackMap, "label_round_seek_bar_event_type", "label_roundness", GlobalResource.getString("general_label_roundness"), FormatUtil.Type.HUNDRED_NORMAL2);
            }
            if (callbackMap.containsKey("label_thickness")) {
                showLetterTextEditSeekBarNotice(commander, callbackMap, "label_size_seek_bar_event_type", "label_thickness", GlobalResource.getString("general_thickness"), FormatUtil.Type.HUNDRED_NORMAL2);
            }
            if (callbackMap.containsKey("label_opacity")) {
                showLetterTextEditSeekBarNotice(commander, callbackMap, "label_opacity_seek_bar_event_type", "label_opacity", GlobalResource.getString("general_opacity2"), FormatUtil.Type.HUNDRED_NORMAL2);
            }
            if (callbackMap.containsKey("label_position")) {
                showLetterTextEditSeekBarNotice(commander, callbackMap, "label_position_seek_bar_event_type", "label_position", GlobalResource.getString("general_position"), FormatUtil.Type.HUNDRED_NORMAL2);
            }

            // SPEED.
            if (callbackMap.containsKey("animation-speed")) {
                // The speed text is built from animation-speed before the event type is checked,
                // because this overload takes a finished string.
                showLetterTextEditSeekBarNotice(commander, callbackMap, "animation_speed_seek_bar_event_type"
                        , getNoticeSpeedString(commander, callbackMap.getFloat("animation-speed")));
            }
        }
    }

    /**
     * Formats with Locale.US so the decimal separator is always a dot and keeps one decimal, e.g.
     * 1.5 gives the speed label plus " x1.5" and 0.75 gives " x0.8".
     */
    public static String getNoticeSpeedString(DesignCommander commander, float speed) {

        return GlobalResource.getString("general_speed1") + " " + String.format(Locale.US, "x%.1f", speed);
    }

}
