/*
 * Contract for views that can switch the shimmer on and off and report its first setup.
 */
package com.dalberex.iosdialer.appui.widgets.shimmer;

public interface Shimmerable {
    void setShimmering(boolean shimmering);

    boolean isShimmering();

    void setAnimationSetupCallback(ShimmerDrawer.AnimationSetupCallback animationSetupCallback);
}
