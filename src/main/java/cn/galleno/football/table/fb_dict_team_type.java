/*
 * Holds three public static String fields, all null until assigned.
 */
package cn.galleno.football.table;

public class fb_dict_team_type {

    public static String team_type_id;
    public static String team_type;
    public static String update_time;

}
