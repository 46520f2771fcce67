package net.fennora.sytaren.music.view;

/**
 * A page that follows QQ Music through QQMusicListener while it is registered.
 */
public interface IQPlay {
}
