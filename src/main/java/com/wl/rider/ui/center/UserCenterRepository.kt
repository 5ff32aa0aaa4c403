/*
 * Holds the personal center data source so the ViewModel can reach it.
 */
package com.wl.rider.ui.center

class UserCenterRepository (val dataSource: UserCenterDataSource)
