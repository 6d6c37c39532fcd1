package com.baidu.mobads.page;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for the device's web engine in one respect: a real WebView takes the frame its parent
 * lays it out in, but Robolectric's engine-less WebView drops it (setFrame goes to the engine).
 * This shadow, named in robolectric.properties, gives it View's own setFrame.
 */
@Implements(WebView.class)
public class FramedWebViewShadow extends ShadowWebView {
    @RealObject
    private WebView realView;

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return reflector(ViewReflector.class, realView).setFrame(left, top, right, bottom);
    }

    @ForType(View.class)
    interface ViewReflector {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }
}
