package com.tordanor.android.base_core.domain.media;

/**
 * Gives the position and duration of what is playing. Java, so that callers may use either
 * getCurrentMediaCondition() or currentMediaCondition.
 */
public interface MediaDataHolder {
    MediaDataCondition getCurrentMediaCondition();
}
