package net.fennora.sytaren.system.inter;

public interface OnItemSwipeListener {
    void onItemMove(int fromPosition, int toPosition);
}
