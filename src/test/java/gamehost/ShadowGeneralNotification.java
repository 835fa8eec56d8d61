package gamehost;

import com.xd.kvpush.common.GeneralNotification;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine's side of GeneralNotification's native callback: each permission status it is sent
 * is kept in order.
 */
@Implements(GeneralNotification.class)
public class ShadowGeneralNotification {

    public static final List<Integer> STATUSES = new CopyOnWriteArrayList<>();

    @Implementation
    protected static void onNotificationPermission(int status) {
        STATUSES.add(status);
    }
}
