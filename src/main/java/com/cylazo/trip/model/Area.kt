package com.cylazo.trip.model

// 国际区号数据模型
data class Area(
    // 国际区号：如+86
    var value: String,
    // 国际区号名称：如中国大陆
    var label: String
)
