/*
 * Declares twelve public static String fields with no initial values, so each reads null until
 * assigned. Being static, every field is shared by all code that reads this class.
 */
package cn.galleno.football.table;

/**
 * 区域表
 */
public class fb_region {

    public static String region_id;
    public static String parent_id;
    public static String region_name;

    public static String short_name;
    public static String sort;
    public static String region_code;
    public static String region_level;
    public static String region_num;
    public static String display;
    public static String hot;
    public static String update_time;
    public static String weather_num;

}
