/*
 * Wraps each rider-account network call in the same pattern: build a request body, get a service
 * from NetWorkManager, apply the io_main_OT scheduler transformer, subscribe an observer, record
 * its disposable in the shared dis container, and return the observer's live data. Callers observe
 * that MutableLiveData for a Result instead of receiving a value directly. Most bodies are a
 * HashMap serialized by Gson into JSON, while upload sends a multipart file. Every subscription of
 * one instance shares dis, so disposing that container cancels all of its pending calls.
 */
package com.wl.rider.ui.info

import androidx.lifecycle.MutableLiveData

import com.valrizo.common.CommonService
import com.valrizo.common.bean.Result
import com.valrizo.common.net.NetWorkManager
import com.valrizo.common.net.RxNetObserver
import com.valrizo.common.net.RxNetObserverString
import com.valrizo.common.net.RxSchedulersHelper
import com.google.gson.Gson
import com.wl.rider.api.RiderService
import com.wl.rider.bean.UserInfo
import com.wl.rider.bean.WxInfo

import io.reactivex.disposables.CompositeDisposable

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class UserInfoDataSource {

    /**
     * Collects the disposable of every subscription made below. Nothing in this class clears it,
     * so whoever owns the instance must dispose it to stop pending requests.
     */
    val dis = CompositeDisposable()

    fun getUserInfo():MutableLiveData<Result<UserInfo>>{
        // The same observer both consumes the stream and supplies the live data returned at the
        // end, so results reach the caller only through that live data.
        val observer = RxNetObserver<UserInfo>()
        NetWorkManager.getService(RiderService::class.java).getUserInfo()
                .compose(RxSchedulersHelper.io_main_OT())
                .subscribe(observer)
        // The safe call skips registration when the observer holds no disposable, and that
        // subscription then cannot be cancelled through dis.
        observer.disposable?.let {
            dis.add(it)
        }
        return observer.get()
    }

    /**
     * Returns null instead of live data when the path names no existing file, so callers must
     * check for null before observing. A deleted image path yields null and sends no request.
     */
    fun upload(path:String): MutableLiveData<Result<Any>>? {
        val file = File(path)
        if (!file.exists()) {
            return null
        }
        // The part is always labelled image/jpg, whatever the file's extension; a .png path is
        // sent with the same type.
        val requestFile = RequestBody.create(
                MediaType.parse("image/jpg"),
                file
        )
        // The field name is fixed as formFile, and file.name keeps only the last path segment, so
        // /sdcard/a/b.jpg is sent as b.jpg.
        val body = MultipartBody.Part.createFormData("formFile", file.name, requestFile)
        val observer = RxNetObserver<Any>()
        NetWorkManager.getService(CommonService::class.java).uploadFile(body)
                .compose(RxSchedulersHelper.io_main_OT())
                .subscribe(observer)
        observer.disposable?.let {
            dis.add(it)
        }
        return observer.get()
    }

    fun updateUserInfo(nickname:String,headImage:String,realName:String):MutableLiveData<Result<Any>>{
        // Keys must match the server's JSON field names; nickname "Tom" is serialized as
        // "nickName":"Tom" alongside the other two fields.
        val map = HashMap<String, Any>()
        map["nickName"]=nickname
        map["headImage"] = headImage
        map["realName"] = realName
        val body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(map))
        val observer = RxNetObserver<Any>()
        NetWorkManager.getService(RiderService::class.java).updateUserInfo(body)
                .compose(RxSchedulersHelper.io_main_OT())
                .subscribe(observer)
        observer.disposable?.let {
            dis.add(it)
        }
        return observer.get()
    }

    fun getSmsCode(phone:String):MutableLiveData<Result<Boolean>> {
        val map = HashMap<String, Any>()
        map["phoneNumber"] = phone
        val body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(map))
        val observer = RxNetObserver<Boolean>()
        NetWorkManager.getService(RiderService::class.java).getSmsCode(body)
                .compose(RxSchedulersHelper.io_main_OT())
                .subscribe(observer)
        observer.disposable?.let {
            dis.add(it)
        }
        return observer.get()
    }

    /**
     * There is no check here that pwd equals pwd2; both values go to the server as given.
     */
    fun changePassword(oldPwd:String,pwd:String,pwd2:String):MutableLiveData<Result<Any>> {
        val map = HashMap<String, Any>()
        map["oldPassword"] = oldPwd
        map["newPassword"] = pwd
        map["newRePassword"] = pwd2
        val body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(map))
        val observer = RxNetObserver<Any>()
        NetWorkManager.getService(RiderService::class.java).changePassword(body)
                .compose(RxSchedulersHelper.io_main_OT())
                .subscribe(observer)
        observer.disposable?.let {
            dis.add(it)
        }
        return observer.get()
    }

    /**
     * Sends both the old and the new number, each with its own code, in one request.
     */
    fun changePhone(oldPhone:String,oldCode:String,newPhone:String,newCode:String):MutableLiveData<Result<Any>> {
        val map = HashMap<String, Any>()
        map["oldPhoneNumber"] = oldPhone
        map["oldCode"] = oldCode
        map["newPhoneNumber"] = newPhone
        map["newCode"] = newCode
        val body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(map))
        val observer = RxNetObserver<Any>()
        NetWorkManager.getService(RiderService::class.java).changePhone(body)
                .compose(RxSchedulersHelper.io_main_OT())
                .subscribe(observer)
        observer.disposable?.let {
            dis.add(it)
        }
        return observer.get()
    }

    fun setServiceArea(province:String,city:String,district:String,code:String): MutableLiveData<Result<Any>> {
        val map = HashMap<String, Any>()
        map["serviceAreaProv"] = province
        map["serviceAreaCity"] = city
        map["serviceAreaDist"] = district
        // The code arrives as a single string under a plural key and is passed through unchanged.
        map["serviceAreaCodes"] = code
        val body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(map))
        val observer = RxNetObserver<Any>()
        NetWorkManager.getService(RiderService::class.java).setServiceArea(body)
                .compose(RxSchedulersHelper.io_main_OT())
                .subscribe(observer)
        observer.disposable?.let {
            dis.add(it)
        }
        return observer.get()
    }

    fun getAliAuthInfo():MutableLiveData<Result<String>> {
        // Uses the string-specific observer because this call's result type is String rather than
        // a bean.
        val observer = RxNetObserverString()
        NetWorkManager.getService(RiderService::class.java).getAliAuthInfo()
                .compose(RxSchedulersHelper.io_main_OT())
                .subscribe(observer)
        observer.disposable?.let {
            dis.add(it)
        }
        return observer.get()
    }

    fun getWxUserInfo(authCode: String): MutableLiveData<Result<WxInfo>> {
        val map = HashMap<String, Any>()
        map["code"] = authCode
        // userType is stored as an Int, so Gson writes it as a JSON number, giving "userType":1
        // rather than "1".
        map["userType"] = 1
        val observer = RxNetObserver<WxInfo>()
        val body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(map))
        NetWorkManager.getService(RiderService::class.java).getWXUserInfo(body)
                .compose(RxSchedulersHelper.io_main_OT())
                .subscribe(observer)
        observer.disposable?.let {
            dis.add(it)
        }
        return observer.get()
    }
}
