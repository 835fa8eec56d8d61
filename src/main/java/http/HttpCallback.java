package http;

/**
 * Callbacks of one HTTP transfer. Each does nothing here; callers override the ones they need.
 */
public class HttpCallback<T> {

    /**
     * @param errorNo the HTTP status code, or 0 when the failure is not an HTTP answer
     */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }

    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }
}
