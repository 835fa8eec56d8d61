// Stand-in support shared by the stand-ins of the maker's client SDKs in this folder (not a class
// of those SDKs): keeps the application context that the SDK init calls hand over, and makes the
// SDKs' device ids locally (a random id, kept in the app's SharedPreferences so it stays the same).
package standin.tapsdk

import android.content.Context
import java.util.UUID

object TapStandIn {

    private const val PREFS = "tap_stand_in_ids"

    @Volatile
    private var appContext: Context? = null

    @JvmStatic
    fun attach(context: Context) {
        appContext = context.applicationContext ?: context
    }

    @JvmStatic
    fun context(): Context? = appContext

    /** The id stored under [name], made on first use; null while no context is known. */
    @JvmStatic
    fun stableId(name: String, context: Context? = appContext): String? {
        val prefs = (context ?: return null).getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        synchronized(this) {
            prefs.getString(name, null)?.let { return it }
            val id = UUID.randomUUID().toString().replace("-", "")
            prefs.edit().putString(name, id).apply()
            return id
        }
    }
}
