package activityresult;

import androidx.annotation.NonNull;

/**
 * Implemented by types that expose an ActivityResultRegistry; per the annotation it is never null.
 */
public interface ActivityResultRegistryOwner {
    /**
     * Get activity result registry associated with this object.
     */
    @NonNull
    ActivityResultRegistry getActivityResultRegistry();
}
