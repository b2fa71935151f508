/*
 * Declares the two upload calls, both posting to the same log path; each body is Gson-serialized
 * and then encrypted by the shared client's interceptor.
 */
package com.ralvalor.statics.http;

import com.ralvalor.statics.bean.http.LogRequestBean;
import com.ralvalor.statics.bean.http.ResponseBean;
import com.ralvalor.statics.bean.http.UserActionRequestBean;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface StatUploadApi {


    /**
     * 上传用户信息给服务器
     */
    @POST("lsms/sdkdata/api/log/save")
    Call<ResponseBean> sendToServer(@Body UserActionRequestBean userActionRequestBean);

    /***
     * 上传 Log 信息
     */
    @POST("lsms/sdkdata/api/log/save")
    Call<ResponseBean> submitLog(@Body LogRequestBean logRequestBean);

}
