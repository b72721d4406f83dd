package com.norbero.sportlog.net.api

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/** 健身动作库接口。筛选参数为 null 时不带上。 */
interface FitnessApi {
    @GET("fitness/exercises")
    fun exercises(
        @Query("muscle") muscle: String?,
        @Query("equipment") equipment: String?,
        @Query("type") type: String?,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int,
        @Query("appId") appId: String,
    ): Call<FitEnvelope>
}

/** code 1 means success; data is the requested page. */
data class FitEnvelope(val code: Int, val data: List<FitExercise>?)

data class FitExercise(
    val id: String?,
    val name: String?,
    val nameZh: String?,
    val coverUrl: String?,
    val muscle: String?,
    val equipment: String?,
    val type: String?,
)
