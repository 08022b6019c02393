/*
 * Plays the Dart side in tests. send puts the path under the single argument "file" and builds a
 * MethodCall. It hands the call to the messenger of the activity's engine on
 * "gizmo.apps.dev/ringtone", and this object records whichever Result callback the handler fires.
 * The messenger calls the handler synchronously, so a handler that answers during the call has
 * filled the fields by the time send returns.
 */
package com.veltanex.rooster.sound.ringtones.ringtones_app;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Does the Dart side's part: sends one call with a "file" argument on the app's channel and keeps
 * what came back.
 */
class ChannelReply implements MethodChannel.Result {

    /**
     * Only the callback that fired sets its field. The other two keep their defaults, which
     * toString relies on.
     */
    Object value;
    String errorCode;
    boolean notImplemented;

    static ChannelReply send(MainActivity activity, String method, String file) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("file", file);
        ChannelReply reply = new ChannelReply();
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger()
                .send("gizmo.apps.dev/ringtone", new MethodCall(method, arguments), reply);
        return reply;
    }

    @Override
    public void success(Object result) {
        value = result;
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        this.errorCode = errorCode;
    }

    @Override
    public void notImplemented() {
        notImplemented = true;
    }

    @Override
    public String toString() {
        // notImplemented wins, then an error, then the value. For example, success("status") gives
        // "status", error("UNAVAILABLE", ...) gives "error UNAVAILABLE", and no callback gives
        // "null".
        return notImplemented ? "notImplemented" : errorCode != null ? "error " + errorCode : String.valueOf(value);
    }
}
