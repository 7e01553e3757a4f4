/*
 * Holds three public static String fields and no methods. None is given a value here.
 */
package cn.galleno.football.table;

public class fb_dict_field_position {

    public static String field_position_id;
    public static String field_position;
    public static String update_time;

}
