package com.galvato.miaokong

import com.example.amap_flutter_search.AmapFlutterSearchPlugin
import com.ixnelia.instrument_nav.InstrumentNavPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

/**
 * The launcher. It registers the project's Flutter plugins, as Flutter's generated registrant would.
 */
class MainActivity : FlutterActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        flutterEngine.plugins.add(InstrumentNavPlugin())
        flutterEngine.plugins.add(AmapFlutterSearchPlugin())
    }
}
