/*
 * Opens a Flutter method channel named instrument_nav that reports the Android version and passes
 * start and stop navigation calls to an InstrumentNavDelegate. Attaching to the engine initialises
 * the EcManager singleton and opens the channel. Attaching to an activity builds the delegate and
 * registers it for activity results, and detaching undoes this, so navigation calls work only
 * while an activity is attached.
 */
package com.ixnelia.instrument_nav;

import android.app.Activity;
import android.app.Application;
import android.os.Build;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import net.fennora.sytaren.ec.EcManager;

public class InstrumentNavPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler,ActivityAware {
  public MethodChannel channel;
  public static final String CHANNEL = "instrument_nav";
  public InstrumentNavDelegate delegate;
  public ActivityPluginBinding activityPluginBinding;
  public Application application;

  public final void setupEngine(BinaryMessenger messenger) {
    channel = new MethodChannel(messenger, CHANNEL);
    channel.setMethodCallHandler(this);
  }

  public InstrumentNavDelegate setupActivity(Activity activity) {
      delegate = new InstrumentNavDelegate(activity);
      return delegate;

  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    // This call is answered without the delegate, so it works even when no activity is attached.
    if (call.method.equals("getPlatformVersion")) {
      result.success("Android " + android.os.Build.VERSION.RELEASE);
    } else if (delegate == null
        && (call.method.equals("startNavigation") || call.method.equals("stopNavigation"))) {
      // The delegate is null before any activity attaches and after a detach, so replying with an
      // error here keeps the branches below from dereferencing it.
      result.error("no_activity", "No activity is attached", null);
    } else if (call.method.equals("startNavigation")) {
      delegate.startNavigation(call, result);
      // Replies with success right away, before the launched screen returns, because the delegate
      // only stores the result.
      result.success("开始导航成功");
    } else if (call.method.equals("stopNavigation")) {
      delegate.stopNavigation(call, result);

    } else {
      result.notImplemented();
    }
  }

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
    application =(Application) binding.getApplicationContext();
    // The manager gets the application context and app key before logging is turned on and before
    // the channel can receive any call.
    EcManager.getManager().attachBaseContext(application);
    EcManager.getManager().preInit(application,"FENNORA_APP_KEY_PLACEHOLDER");
    EcManager.getManager().setPrintLog(true);
    EcManager.getManager().setPrintPxsjLog(true);
    setupEngine(binding.getBinaryMessenger());
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    channel.setMethodCallHandler(null);
    EcManager.getManager().onDestroy();
  }


    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        setupActivity(binding.getActivity());

        activityPluginBinding = binding;
        activityPluginBinding.addActivityResultListener(delegate);
    }

    @Override
    public void onDetachedFromActivity() {
        // This relies on onAttachedToActivity having set the binding first.
        activityPluginBinding.removeActivityResultListener(delegate);
        activityPluginBinding = null;
        delegate = null;
        EcManager.getManager().onDestroy();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // A configuration change is handled as a full detach, which also calls EcManager
        // onDestroy. It is followed by a fresh attach that builds a new delegate.
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }
}
