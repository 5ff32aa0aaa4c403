/*
 * Wraps the rider and common network services: each method builds a request, subscribes an
 * RxNetObserver or RxNetObserverString through the io_main_OT scheduler transformer, records the
 * subscription in dis and hands back the observer's MutableLiveData at once. Callers observe that
 * LiveData for the Result instead of waiting on the call. JSON request bodies are made with Gson
 * from a bean or a map.
 */
package com.wl.rider.ui.order

import androidx.lifecycle.MutableLiveData

import com.valrizo.common.CommonService
import com.valrizo.common.bean.Result
import com.valrizo.common.net.NetWorkManager
import com.valrizo.common.net.RxNetObserver
import com.valrizo.common.net.RxNetObserverString
import com.valrizo.common.net.RxSchedulersHelper
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.wl.rider.api.RiderService
import com.wl.rider.bean.PreSettlement
import com.wl.rider.bean.ResRule
import com.wl.rider.bean.Settlement

import io.reactivex.disposables.CompositeDisposable

import java.io.File
import java.util.HashMap

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class OrderDataSource{
    /**
     * Collects every subscription started by this instance; disposing or clearing it cancels those
     * still in flight, and no method here does so.
     */
    var dis = CompositeDisposable()

    fun getResRule(): MutableLiveData<Result<List<ResRule>>> {
        val observer : RxNetObserver<List<ResRule>> = RxNetObserver()
        val apiService = NetWorkManager.getService(RiderService::class.java)
        apiService.getResourceRule()
                .compose(RxSchedulersHelper.io_main_OT())
                .subscribe(observer)

        // The disposable is added only when the observer holds one after subscribing; a null one
        // is skipped without error.
        observer.disposable?.let {
            dis.add(it)
        }

        // Returned straight after subscribing, so the LiveData may still be empty when the caller
        // gets it; the Result arrives through it later.
        return observer.get()
    }

    fun getSettlementRules(): MutableLiveData<Result<HashMap<String, Any>>> {
        val observer : RxNetObserver<HashMap<String, Any>> = RxNetObserver()
        val apiService = NetWorkManager.getService(RiderService::class.java)
        apiService.getSettlementRules()
                .compose(RxSchedulersHelper.io_main_OT())
                .subscribe(observer)

        observer.disposable?.let {
            dis.add(it)
        }

        return observer.get()
    }

    /**
     * Returns null, with no request made, when nothing exists at path; otherwise the file is sent
     * as multipart part "formFile" under its own name, typed image/jpg whatever its real format.
     */
    fun upload(path : String): MutableLiveData<Result<Any>>? {
        val file = File(path)
        if (file.exists()) {
            //MultipartBody类支持任何类型数据
            val requestFile = RequestBody.create(MediaType.parse("image/jpg"),file)
            val body =  MultipartBody.Part.createFormData("formFile",file.name,requestFile)
            //file upload
            val observer : RxNetObserver<Any> = RxNetObserver()
            val apiService = NetWorkManager.getService(CommonService::class.java)
            apiService.uploadFile(body)
                    .compose(RxSchedulersHelper.io_main_OT())
                    .subscribe(observer)

            observer.disposable?.let {
                dis.add(it)
            }
            return observer.get()
        }
        return null

    }

    fun preSettlement(preSettlement : PreSettlement): MutableLiveData<Result<HashMap<String, Any>>>  {
        // Gson turns the bean into the JSON body field by field; settlementOrder below does the
        // same with a Settlement.
        val body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(preSettlement))

        val observer : RxNetObserver<HashMap<String, Any>> = RxNetObserver()
        val apiService = NetWorkManager.getService(RiderService::class.java)
        apiService.preSettlement(body)
                .compose(RxSchedulersHelper.io_main_OT())
                .subscribe(observer)

        observer.disposable?.let {
            dis.add(it)
        }

        return observer.get()
    }

    fun settlementOrder(settlement : Settlement): MutableLiveData<Result<Any>>  {
        val body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(settlement))

        val observer : RxNetObserver<Any> = RxNetObserver()
        val apiService = NetWorkManager.getService(RiderService::class.java)
        apiService.settlementOrder(body)
                .compose(RxSchedulersHelper.io_main_OT())
                .subscribe(observer)

        observer.disposable?.let {
            dis.add(it)
        }

        return observer.get()
    }



    /**
     * Pages are fixed at 10 items. The tab title picks stateForQuery: 全部 gives 0, 已完成 1 and 已取消 2,
     * so page 3 of 已取消 sends pageIndex 3, pageSize 10, stateForQuery 2. Any other title leaves the
     * key out of the map.
     */
    fun getOrderList(title : String, pageIndex : Int): MutableLiveData<Result<String>> {
        val map = hashMapOf<String, Any> ()
        map["pageIndex"] = pageIndex
        map["pageSize"] = 10

        when(title){
            "全部" ->   map["stateForQuery"] = 0
            "已完成" -> map["stateForQuery"] = 1
            "已取消" ->  map["stateForQuery"] = 2
        }

        val json = Gson().toJson(map)

        Logger.json(json)

        val body = RequestBody.create(MediaType.parse("application/json"), json)

        // The string observer hands back the raw response text as Result<String>, so parsing is
        // left to the caller.
        val observer : RxNetObserverString = RxNetObserverString()
        val apiService = NetWorkManager.getService(RiderService::class.java)
        apiService.getOrderList(body)
                .compose(RxSchedulersHelper.io_main_OT())
                .subscribe(observer)

        observer.disposable?.let {
            dis.add(it)
        }

        return observer.get()
    }


}
