package com.valrizo.common

import com.valrizo.common.bean.HttpResult
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * Calls shared by the maker's apps. The upload answers the stored file's path.
 */
interface CommonService {
    @Multipart
    @POST("SystemCommon/UploadFile")
    fun uploadFile(@Part file: MultipartBody.Part): Observable<HttpResult<Any>>
}
