/*
 * Holds one sticker's file name and lock type and, for the sticker a view shows, its material path
 * and whether decoding has finished; decodeOver starts false.
 */
package com.renvozo.facemytest1.gif;

/**
 * One sticker of a theme (its file name in the theme folder and its lock type: 0 or -1 free, 1
 * WeChat share, 2 Weibo share, 4 myxj), and the decode state of the sticker shown in a view.
 */
public class GifItem {

	public String fileName;
	public short type;
	private String materialPath;
	private boolean decodeOver = false;

	public String getMaterialPath() {
		return materialPath;
	}

	public void setMaterialPath(String materialPath) {
		this.materialPath = materialPath;
	}

	public boolean isDecodeOver() {
		return decodeOver;
	}

	public void setDecodeOver(boolean decodeOver) {
		this.decodeOver = decodeOver;
	}
}
