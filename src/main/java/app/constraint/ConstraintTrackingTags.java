package app.constraint;

import androidx.work.Logger;

public final class ConstraintTrackingTags {

    /**
     * Built once when the class loads; Logger adds its prefix to the short name.
     */
    public static final String TAG = Logger.tagWithPrefix("ConstraintTrkngWrkr");
}
