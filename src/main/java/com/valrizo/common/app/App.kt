package com.valrizo.common.app

import android.app.Application
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.launcher.ARouter
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.valrizo.common.util.SPUtils
import com.wl.rider.ui.login.LoginActivity
import com.wl.rider.ui.main.MainActivity

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        SPUtils.getInstance().put("application_attach_time", System.currentTimeMillis())
        Logger.addLogAdapter(AndroidLogAdapter())
        ARouter.init(this)
        // The routes are registered here: ARouter's scan of the dex files for generated route
        // tables finds none where the app is not run from a dex (Robolectric).
        ARouter.getInstance().addRouteGroup { it["/user/login"] = route(LoginActivity::class.java, "/user/login") }
        ARouter.getInstance().addRouteGroup { it["/app/main"] = route(MainActivity::class.java, "/app/main") }
    }

    private fun route(activity: Class<*>, path: String) =
        RouteMeta.build(RouteType.ACTIVITY, activity, path, path.split("/")[1], -1, Int.MIN_VALUE)

    companion object {
        private lateinit var instance: App

        @JvmStatic
        fun get(): App = instance
    }
}
