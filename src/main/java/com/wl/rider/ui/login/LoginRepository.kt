package com.wl.rider.ui.login

import androidx.lifecycle.MutableLiveData

import com.valrizo.common.bean.Result
import com.wl.rider.bean.UserInfo

/**
 * Class that requests authentication and user information from the remote data source.
 */

class LoginRepository(val dataSource: LoginDataSource) {

    /**
     * Forwards straight to the data source; nothing is cached here.
     */
    fun login(username: String, password: String): MutableLiveData<Result<UserInfo>> {
        return dataSource.login(username, password)
    }
}
