/*
 * Holds whether the display has a cutout, plus its safe-area insets; -1 marks an inset that has
 * not been filled in.
 */
package com.netease.harrypotter.tw;

class CutOutInfo {
	public boolean mIsCutOut;
	public int mSafeAreaLeft;
	public int mSafeAreaRight;
	public int mSafeAreaTop;
	public int mSafeAreaBottom;

	public CutOutInfo() {
		mIsCutOut = false;
		mSafeAreaLeft = -1;
		mSafeAreaRight = -1;
		mSafeAreaTop = -1;
		mSafeAreaBottom = -1;
	}
}
