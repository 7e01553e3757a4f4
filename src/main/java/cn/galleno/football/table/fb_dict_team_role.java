/*
 * Holds three public static String fields, all null until assigned.
 */
package cn.galleno.football.table;

public class fb_dict_team_role {

    public static String role_id;
    public static String role;
    public static String update_time;

}
