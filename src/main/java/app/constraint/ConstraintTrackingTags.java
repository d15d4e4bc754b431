package app.constraint;

import work.WorkLogger;

public final class ConstraintTrackingTags {

    /**
     * Built once when the class loads; WorkLogger adds its prefix to the short name.
     */
    public static final String TAG = WorkLogger.tagWithPrefix("ConstraintTrkngWrkr");
}
