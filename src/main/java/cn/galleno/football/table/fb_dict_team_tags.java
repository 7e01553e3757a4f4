/*
 * Holds two public static String fields and no methods. None is given a value here.
 */
package cn.galleno.football.table;

public class fb_dict_team_tags {

    public static String tag_id;
    public static String tag;

}
