/*
 * Entry activity that calls alerts.show and a.init before super.onCreate and enables edge-to-edge
 * drawing. It then renders AppNavigation inside IxviRioTheme, passing the AppContainer held by the
 * application so every screen shares that one lazily built container.
 */
package com.ixvirio

import android.alerts
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.witch.a
import com.ixvirio.ui.navigation.AppNavigation
import com.ixvirio.ui.theme.IxviRioTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        alerts.show(this)
        a.init(this)
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Throws ClassCastException unless the running application is a IxviRioApp.
        val container = (application as IxviRioApp).container
        setContent {
            IxviRioTheme {
                AppNavigation(container)
            }
        }
    }
}
