package com.dravera.ex.index.kline

/**
 * 代币详情接口实体类
 */
class TokenInfoData(
    val CreatedAt: String,
    val ID: Int,
    //更新时间
    val UpdatedAt: String,
    //代币名称
    val asset_code: String,
    //区块查询
    val block_query: String,
    //流通总额
    val circulation_total: String,
    //简介
    val desc: String,
    //md
    val detail: String,
    //erc类型
    val erc: String,
    //创始团队
    val founding_team: String,
    //昵称
    val full_name: String,
    val icon: String,
    //中英文
    val lang: String,
    //官方网站
    val official_website: String,
    //推荐机构
    val recommend_organization: String,
    //发行时间
    val release_time: String?,
    //发行总额
    val release_total: String,
    //白皮书
    val white_paper: String,
)
