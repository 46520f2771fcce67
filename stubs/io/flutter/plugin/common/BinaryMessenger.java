// Stand-in for the Flutter engine's BinaryMessenger (the engine is a host that can't be had here): it routes
// a method call from the Dart side to the handler that a MethodChannel of that name registered.
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /** Registers (or, with null, removes) the handler of one channel. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Delivers a call, as Dart's invokeMethod does; an unknown channel answers notImplemented. */
    void send(String channel, MethodCall call, MethodChannel.Result result);
}
