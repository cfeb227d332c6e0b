/*
 * Callback that is handed an AnimationTypeSet when animation data changes.
 */
package com.belvaren.massistant.service;

import com.belvaren.massistant.animation.AnimationTypeSet;

public interface AnimationDataListener {

    void onDataChanged(AnimationTypeSet animationData);
}
