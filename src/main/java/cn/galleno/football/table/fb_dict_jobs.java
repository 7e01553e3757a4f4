/*
 * Holds five public static String fields, all null until assigned.
 */
package cn.galleno.football.table;

public class fb_dict_jobs {

    public static String job_id;
    public static String job;
    public static String sort;
    public static String status;
    public static String update_time;

}
