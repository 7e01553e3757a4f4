/*
 * Holds three public static String fields, all null until assigned.
 */
package cn.galleno.football.table;

public class fb_dict_clothes_color {
    public static String clothes_color_id;
    public static String clothes_color;
    public static String update_time;

}
