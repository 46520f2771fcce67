package net.fennora.sytaren.system.inter;

public interface OnListMoveListener {
    void toStart();

    void toEnd();

    void moveToVisible(int position);
}
