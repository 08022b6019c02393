// Stand-in for the Flutter embedding: keeps each channel's handler by name and delivers calls to it
// directly, without encoding them, in place of the messages the app's Dart code would send.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /**
     * Sends a call on the named channel, as the app's Dart code would. A channel that nothing
     * registered fails, as a missing plugin does on the Dart side.
     */
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            throw new IllegalStateException("No handler registered on channel " + channel);
        }
        handler.onMethodCall(call, result);
    }
}
