/*
 * Forwards each single tap on the carousel to its basement hatch toggle and returns that call's
 * result as the tap's handled flag.
 */
package com.belvaren.massistant.dock;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class CarouselTapListener extends GestureDetector.SimpleOnGestureListener {

    private CarouselView carousel;

    CarouselTapListener(CarouselView carousel) {
        this.carousel = carousel;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        return carousel.toggleBasementHatch();
    }

}
