/*
 * Maps each music command to a four-character hexadecimal string returned by getOp; the codes skip
 * 0002, 0007 and 0011, so an ordinal does not match its code.
 */
package cn.pelderel.app.bean;

public enum MusicOperate {
	MUSIC_PLAY("0000"), MUSIC_STOP("0001"), MUSIC_BEFORE("0003"), MUSIC_NEXT(
			"0004"), MUSIC_VOICE_UP("0005"), MUSIC_VOICE_DOWN("0006"), MUSIC_SINGLE_CIRCLE(
			"0008"), MUSIC_ORDER("0009"), MUSIC_LIST("000a"), MUSIC_RANDOM_PLAY(
			"000b"), MUSIC_OPEN("000c"), MUSIC_CLOSE("000d"), MUSIC_MUTE_CLOSE(
			"000e"), MUSIC_MUTE_OPEN("000f"), MUSIC_PLAY_STATUS("0010"), MUSIC_NUMBER_MUSIC(
			"0012"), ;

	private String op;

	private MusicOperate(String op) {
		this.op = op;
	}

	public String getOp() {
		return op;
	}

}
