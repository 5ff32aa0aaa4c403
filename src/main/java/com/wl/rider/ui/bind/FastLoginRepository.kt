/*
 * Holds a FastLoginDataSource and adds no behaviour of its own.
 */
package com.wl.rider.ui.bind

class FastLoginRepository(val dataSource: FastLoginDataSource) {
}
