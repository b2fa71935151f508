package com.ralvalor.statics.http;

import com.ralvalor.statics.bean.http.SettingResponseBean;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 独立的设置服务组件的api 接口
 */
public interface StatSettingApi {

    /**
     *  获取应用开启状态，0 表示关闭 1 表示开启
     * @param appId 这里为 String 类型
     * @return 应用开启状态
     */
    @GET("udcms/public/getAppStatus")
    Observable<SettingResponseBean<Integer>> getSdkEnable(@Query("appId")String appId);

    //获取部门ID
    @GET("udcms/public/getDeptIdByUserId")
    Call<SettingResponseBean<String>> getDeptIdByUserId(@Query("userId") String userId);

}
