// Stand-in for Flutter's MethodChannel (the engine is a host that can't be had here). As in Flutter, each call
// is answered once: a second answer to the same call throws IllegalStateException.
package io.flutter.plugin.common;

public class MethodChannel {

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (call, result) -> handler.onMethodCall(call, once(call, result)));
    }

    private static Result once(MethodCall call, Result reply) {
        return new Result() {
            private boolean answered;

            private void answer() {
                if (answered) {
                    throw new IllegalStateException("Reply already submitted for " + call.method);
                }
                answered = true;
            }

            @Override
            public void success(Object result) {
                answer();
                reply.success(result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                answer();
                reply.error(errorCode, errorMessage, errorDetails);
            }

            @Override
            public void notImplemented() {
                answer();
                reply.notImplemented();
            }
        };
    }
}
