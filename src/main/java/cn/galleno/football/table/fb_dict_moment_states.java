/*
 * Holds three public static String fields and no methods. None is given a value here.
 */
package cn.galleno.football.table;

public class fb_dict_moment_states {

    public static String moment_states_id;
    public static String moment_states;
    public static String update_time;

}
