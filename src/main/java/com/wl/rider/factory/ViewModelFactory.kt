/*
 * Maps each requested ViewModel class to a constructor call with a fresh data source, wrapped in a
 * repository for six of the models. ViewModelProvider calls create only when its store has no
 * instance of that class yet, so each screen's dependencies are built once per store.
 */
package com.wl.rider.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.wl.rider.ui.bind.FastLoginDataSource
import com.wl.rider.ui.bind.FastLoginRepository
import com.wl.rider.ui.bind.FastLoginViewModel
import com.wl.rider.ui.center.UserCenterDataSource
import com.wl.rider.ui.center.UserCenterRepository
import com.wl.rider.ui.center.UserCenterViewModel
import com.wl.rider.ui.evaluate.EvaluationDataSource
import com.wl.rider.ui.evaluate.EvaluationViewModel
import com.wl.rider.ui.face.FaceDataSource
import com.wl.rider.ui.face.FaceRepository
import com.wl.rider.ui.face.FaceViewModel
import com.wl.rider.ui.info.UserInfoDataSource
import com.wl.rider.ui.info.UserInfoRepository
import com.wl.rider.ui.info.UserInfoViewModel
import com.wl.rider.ui.login.LoginDataSource
import com.wl.rider.ui.login.LoginRepository
import com.wl.rider.ui.login.LoginViewModel
import com.wl.rider.ui.main.MainDataSource
import com.wl.rider.ui.main.MainViewModel
import com.wl.rider.ui.order.OrderDataSource
import com.wl.rider.ui.order.OrderViewModel
import com.wl.rider.ui.order.grab.GrabDataSource
import com.wl.rider.ui.order.grab.GrabViewModel
import com.wl.rider.ui.performance.PerformanceDataSource
import com.wl.rider.ui.performance.PerformanceViewModel
import com.wl.rider.ui.register.RegisterDataSource
import com.wl.rider.ui.register.RegisterRepository
import com.wl.rider.ui.register.RegisterViewModel
import com.wl.rider.ui.verified.VerifiedDataSource
import com.wl.rider.ui.verified.VerifiedViewModel
import com.wl.rider.ui.withdraw.WithdrawDataSource
import com.wl.rider.ui.withdraw.WithdrawViewModel

/**
 * Builds every screen's ViewModel with the data source or repository its constructor takes.
 */
class ViewModelFactory : ViewModelProvider.Factory {
    /**
     * The when yields a concrete ViewModel that the compiler cannot tie to T, so the cast to T is
     * unchecked; it holds because each branch builds exactly the class it matched.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when (modelClass) {
        // Each call builds new data source and repository objects; none are shared between models.
        LoginViewModel::class.java -> LoginViewModel(LoginRepository(LoginDataSource()))
        RegisterViewModel::class.java -> RegisterViewModel(RegisterRepository(RegisterDataSource()))
        FastLoginViewModel::class.java -> FastLoginViewModel(FastLoginRepository(FastLoginDataSource()))
        MainViewModel::class.java -> MainViewModel(MainDataSource())
        GrabViewModel::class.java -> GrabViewModel(GrabDataSource())
        OrderViewModel::class.java -> OrderViewModel(OrderDataSource())
        UserCenterViewModel::class.java -> UserCenterViewModel(UserCenterRepository(UserCenterDataSource()))
        UserInfoViewModel::class.java -> UserInfoViewModel(UserInfoRepository(UserInfoDataSource()))
        VerifiedViewModel::class.java -> VerifiedViewModel(VerifiedDataSource())
        FaceViewModel::class.java -> FaceViewModel(FaceRepository(FaceDataSource()))
        PerformanceViewModel::class.java -> PerformanceViewModel(PerformanceDataSource())
        EvaluationViewModel::class.java -> EvaluationViewModel(EvaluationDataSource())
        // A new ViewModel needs a branch here, or requesting it throws IllegalArgumentException.
        WithdrawViewModel::class.java -> WithdrawViewModel(WithdrawDataSource())
        else -> throw IllegalArgumentException("Unknown ViewModel class: " + modelClass.name)
    } as T
}
