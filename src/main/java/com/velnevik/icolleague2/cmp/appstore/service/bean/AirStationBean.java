/*
 * Serializable record for airport, station and port lookups; which of the code and city fields is
 * used depends on the kind of place.
 */
package com.velnevik.icolleague2.cmp.appstore.service.bean;

import java.io.Serializable;

/**
 * 机场、车站、港口查询模块
 * 描述：机场只用到airport_3code和city_ch_name，车站只用到airport_4code、city_ch_name和city_en_name，港口只用到airport_4code和city_ch_name
 *
 */
public class AirStationBean implements Serializable {

    public String airport_3code;	// 机场所在城市3字简码（只用做查询，不用保存）

    public String airport_4code;	// 车站代码（车站）
    public String city_ch_name;		// 机场中文所在城市（上海）
    public String city_en_name;		// 车站英文所在城市(CHONGQING)

    // airport_3code和city_ch_name做为查询依据
}
