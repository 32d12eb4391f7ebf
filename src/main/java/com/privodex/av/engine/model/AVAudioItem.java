/*
 * Audio-only item that adds nothing to the identity, asset fields and ordering of its base.
 */
package com.privodex.av.engine.model;

public class AVAudioItem extends AVBaseItem {
}
