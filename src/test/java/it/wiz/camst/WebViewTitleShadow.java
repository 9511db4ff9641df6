/*
 * WebView's getTitle is shadowed so that the null title Robolectric reports before any page loads
 * reaches callers as an empty string, as it does on a device.
 */
package it.wiz.camst;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView has a null title until a page loads; a device's has an empty one, which the app's web screens set as their title. */
@Implements(WebView.class)
public class WebViewTitleShadow extends ShadowWebView {
    @Implementation
    @Override
    protected String getTitle() {
        return super.getTitle() == null ? "" : super.getTitle();
    }
}
