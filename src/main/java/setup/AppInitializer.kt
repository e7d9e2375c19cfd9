package setup

import android.app.Application
import app.prefs.SpHelper
import com.lzy.okgo.OkGo

/**
 * Start-up work the application hands over: the preferences file the app keeps its state in
 * (named by the caller) and the HTTP client.
 */
object AppInitializer {
    fun initialize(app: Application, name: String) {
        SpHelper.init(app, name)
        OkGo.getInstance().init(app)
    }
}
