/*
 * No-op implementation of every SwipeListViewListener callback, so a subclass overrides only the
 * events it needs and inherits empty handling for the rest.
 */
package com.quarirex.view.swipelistview;

/**
 * SwipeListViewListener 的空实现，按需覆盖
 */
public class BaseSwipeListViewListener implements SwipeListViewListener {
	public void onOpened(int position, boolean toRight) {
	}

	public void onClosed(int position, boolean fromRight) {
	}

	public void onListChanged() {
	}

	public void onMove(int position, float x) {
	}

	public void onStartOpen(int position, int action, boolean right) {
	}

	public void onStartClose(int position, boolean right) {
	}

	public void onClickFrontView(int position) {
	}

	public void onClickBackView(int position) {
	}

	public void onDismiss(int[] reverseSortedPositions) {
	}

	public void onFirstListItem() {
	}

	public void onLastListItem() {
	}

	/**
	 * The one callback with a result; this default answers -1 for every position.
	 */
	public int onChangeSwipeMode(int position) {
		return -1;
	}

	public void onChoiceChanged(int position, boolean selected) {
	}

	public void onChoiceStarted() {
	}

	public void onChoiceEnded() {
	}
}
