/*
 * Holds three public static String fields, all null until assigned.
 */
package cn.galleno.football.table;

public class fb_dict_match_type {

    public static String match_type_id;
    public static String match_type;
    public static String update_time;

}
