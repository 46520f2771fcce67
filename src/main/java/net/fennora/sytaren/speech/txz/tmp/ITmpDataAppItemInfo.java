package net.fennora.sytaren.speech.txz.tmp;

/**
 * An installed app as the engine lists it.
 */
public class ITmpDataAppItemInfo {
    public String name;
    public String packageName;
}
