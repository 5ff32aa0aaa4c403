/*
 * Holds the data source that RegisterViewModel calls directly.
 */
package com.wl.rider.ui.register

class RegisterRepository(val dataSource: RegisterDataSource) {
}
