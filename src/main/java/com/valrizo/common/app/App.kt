package com.valrizo.common.app

import android.app.Application
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.routes.`ARouter$$Group$$arouter`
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
        // ARouter looks for route tables by scanning the app's dex files and finds none where the
        // app is not run from a dex (Robolectric): its own services' routes and the app's two
        // screens are handed to it before it starts.
        LogisticsCenter.addRouteGroupDynamic("arouter", `ARouter$$Group$$arouter`())
        LogisticsCenter.addRouteGroupDynamic("user") { it["/user/login"] = route(LoginActivity::class.java, "/user/login") }
        LogisticsCenter.addRouteGroupDynamic("app") { it["/app/main"] = route(MainActivity::class.java, "/app/main") }
        ARouter.init(this)
    }

    private fun route(activity: Class<*>, path: String) =
        RouteMeta.build(RouteType.ACTIVITY, activity, path, path.split("/")[1], -1, Int.MIN_VALUE)

    companion object {
        private lateinit var instance: App

        @JvmStatic
        fun get(): App = instance
    }
}
