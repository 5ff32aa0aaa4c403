package com.valrizo.common.app

object Constant {
    /**
     * The back end's address, without a trailing slash; the API lies under "$HOST/api/" and uploaded
     * files under "$HOST/upload/". Set by the system property "rider.host".
     */
    val HOST: String = System.getProperty("rider.host") ?: "http://127.0.0.1:8001"
}
