package com.calrofen.retrofit

/**
 * 基本数据模型 - 统一API返回格式
 * 确保code、msg、data结构能映射到BaseModel中，用于解析所有请求格式的JSON
 */
data class BaseModel<T>(
    // 接口编码
    val code: Int,
    // 错误信息
    val msg: String,
    // 数据 - 使用泛型支持不同类型的数据
    val data: T?
)
