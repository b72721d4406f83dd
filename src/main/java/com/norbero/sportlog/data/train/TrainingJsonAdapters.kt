package com.norbero.sportlog.data.train

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/** 训练数据（流水、用户设置）的 JSON 读写配置。 */
object TrainingJsonAdapters {
    fun createGson(): Gson = GsonBuilder().create()
}
