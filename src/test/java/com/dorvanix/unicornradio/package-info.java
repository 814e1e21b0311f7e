/**
 * The app's tests. The JDK's own TLS serves the stub server's HTTPS, so Robolectric leaves
 * Conscrypt out of the security providers (it cannot set up the JDK's elliptic-curve groups).
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
package com.dorvanix.unicornradio;

import org.robolectric.annotation.ConscryptMode;
