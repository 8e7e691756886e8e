/*
 * Callback set for a swipeable list, covering open and close events with direction, move offsets,
 * front and back view clicks, dismissals, reaching the first or last item, and choice mode start,
 * change and end; onChangeSwipeMode returns an int for a position.
 */
package com.quarirex.view.swipelistview;

public interface SwipeListViewListener {

	public void onOpened(int position, boolean toRight);

	public void onClosed(int position, boolean fromRight);

	public void onListChanged();

	public void onMove(int position, float x);

	public void onStartOpen(int position, int action, boolean right);

	public void onStartClose(int position, boolean right);

	public void onClickFrontView(int position);

	public void onClickBackView(int position);
	
	public void onDismiss(int[] reverseSortedPositions);

	public void onFirstListItem();

	public void onLastListItem();

	public int onChangeSwipeMode(int position);

	public void onChoiceChanged(int position, boolean selected);

	public void onChoiceStarted();

	public void onChoiceEnded();

}
