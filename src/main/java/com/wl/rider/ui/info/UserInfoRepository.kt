package com.wl.rider.ui.info

/**
 * Holds only the data source; it declares no members of its own.
 */
class UserInfoRepository(val dataSource: UserInfoDataSource) {
}
