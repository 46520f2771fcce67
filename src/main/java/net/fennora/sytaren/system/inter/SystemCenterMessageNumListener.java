package net.fennora.sytaren.system.inter;

public interface SystemCenterMessageNumListener {
    void updateMessageNum(int num);
}
