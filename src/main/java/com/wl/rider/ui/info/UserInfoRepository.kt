package com.wl.rider.ui.info

/**
 * Holds only the data source, which the view model reads through getDataSource().
 */
class UserInfoRepository(private val dataSource: UserInfoDataSource) {
    fun getDataSource() = dataSource
}
